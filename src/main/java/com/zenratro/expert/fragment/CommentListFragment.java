/*
 * Shows and posts the comments of the video held by the hosting VideoDetailActivity. onCreateView
 * looks up the views, then initData builds the picture grid and emoji pager and fetches page one,
 * and registerListener wires the clicks, touches and pull-to-refresh. getCommentList fetches a
 * page and parseCommentImage merges it into mQueryResult, whose list the CommentAdapter shows;
 * mCurrentPage, read by both, decides whether a response replaces or extends that list. Posting
 * goes through uploadThenComment, which uploads each chosen picture in turn before mCommentCard
 * sends the comment and puts the result at the top. selectPics holds the chosen picture paths plus
 * an empty-string entry that acts as the grid's add tile.
 */
package com.zenratro.expert.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.ImageGridActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.adapter.CommentAdapter;
import com.zenratro.expert.adapter.FaceAdapter;
import com.zenratro.expert.adapter.FacePageAdeapter;
import com.zenratro.expert.adapter.SelectedImageGridAdapter;
import com.zenratro.expert.data.CommentImage;
import com.zenratro.expert.data.QueryResult;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.Video;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.ImageTools;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.photo.Bimp;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.MyGridView;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情的评论
 */
public class CommentListFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Accumulated comments. After it is first created, its list is only cleared and extended in
	 * place, because the CommentAdapter is built over that same list object.
	 */
	private QueryResult<CommentImage> mQueryResult;
	private CommentAdapter mCommentAdapter;
	private ListView lv_Comment;
	private View view;
	private AbPullToRefreshView mPullRefreshView;
	private DsHttpUtils mDsHttpUtils;
	/**
	 * Taken from the activity in onCreateView; every request reads video_id from its getmVideo().
	 */
	private QueryResult<Video> mResult;

	// 发送
	private TextView mSendTv;
	/**
	 * Window attributes captured in initData; the back-key handler and onActivityResult compare
	 * their softInputMode with SOFT_INPUT_STATE_VISIBLE.
	 */
	private WindowManager.LayoutParams mWindowNanagerParams;
	private InputMethodManager mInputMethodManager;
	public EditText mChatEditText;
	private ImageView mFaceSwitchBtn;
	private RelativeLayout mOtherFunctionLayout;
	private ImageView mOtherFunctionBtn;
	private LinearLayout mFaceRoot;
	/**
	 * Current emoji page, kept up to date by the indicator listener and passed with the grid
	 * position to handleBiaoQing.
	 */
	private int mEmotionPage = 0;
	private List<String> mFaceMapKeys;
	private ViewPager mFaceViewPager;
	/**
	 * True while the emoji panel is meant to be open. The emoji button toggles it; touching the
	 * input or list, focusing the input and the back key clear it.
	 */
	private boolean mIsFaceShow = false;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private Context mContext;
	private MyGridView gv_images;
	private SelectedImageGridAdapter mSelectedImageGridAdapter;
	/**
	 * Chosen picture paths. While fewer than three are chosen the list ends with "", the add tile,
	 * so two pictures give ["a","b",""] and three give ["a","b","c"].
	 */
	public ArrayList<String> selectPics = new ArrayList<String>();
	private CirclePageIndicator indicator;
	private TextView tv_no_data;
	/**
	 * Sent as pagesize. parseCommentImage treats a page whose count is not a multiple of 10 as the
	 * last one, which matches this value.
	 */
	private int pageSize = 10;
	private boolean isBiaoQing = false;
	private VideoDetailActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a VideoDetailActivity, or this cast throws ClassCastException.
		mActivity = (VideoDetailActivity) getActivity();
		mContext = mActivity;
		view = inflater.inflate(R.layout.fragment_comment_list, null);
		mResult = mActivity.mResult;
		// Views are looked up first, because initData and registerListener both use them.
		initViews();
		initData();
		registerListener();
		return view;
	}

	private void initViews() {
		lv_Comment = (ListView) view.findViewById(R.id.lv_Comment);
		mPullRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);

		mFaceSwitchBtn = (ImageView) view.findViewById(R.id.iv_biaoqing);
		mOtherFunctionBtn = (ImageView) view.findViewById(R.id.ivZhaopian);

		mSendTv = (TextView) view.findViewById(R.id.send_message_tv);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		mFaceViewPager = (ViewPager) view.findViewById(R.id.face_pager);

		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		mOtherFunctionLayout = (RelativeLayout) view.findViewById(R.id.other_function_layout);
		mChatEditText = (EditText) view.findViewById(R.id.circle_publicd_discuss_edit_input);
		mFaceRoot = (LinearLayout) view.findViewById(R.id.face_ll);
		gv_images = (MyGridView) view.findViewById(R.id.gv_images);

	}

	private void registerListener() {
		mFaceSwitchBtn.setOnClickListener(mOnClickListener);
		mOtherFunctionBtn.setOnClickListener(mOnClickListener);
		mSendTv.setOnClickListener(mOnClickListener);

		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(true);
		mPullRefreshView.setLoadMoreEnable(true);
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the "" add tile opens the picker; taps on real pictures do nothing here.
				if (StringUtils.isNullOrEmpty(selectPics.get(position))) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("datalist", selectPics);
					// 相册页读的是已选张数和上限（最多3张）
					intent.putExtra("size", selectPics.size() - 1).putExtra("maxNum", 3);
					intent.setClass(getActivity(), ImageGridActivity.class);
					// The chosen paths come back in onActivityResult under result code 10001.
					startActivityForResult(intent, 0);
				}
			}
		});
		mChatEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击输入框的时候 隐藏表情和radio
				mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
				mFaceRoot.setVisibility(View.GONE);
				mOtherFunctionLayout.setVisibility(View.GONE);
				mIsFaceShow = false;
				// Returning false lets the EditText still take the touch, so it keeps its focus
				// and cursor handling.
				return false;
			}
		});
		mChatEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 输入框获得焦点的时候 隐藏表情和radio
				mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
				mOtherFunctionLayout.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
			}
		});
		mChatEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back is consumed only while the keyboard state is visible or the panel is
					// open, so the first press closes the emoji panel instead of leaving the
					// screen.
					if (mWindowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
							|| mIsFaceShow) {
						// 隐藏表情键盘
						mFaceRoot.setVisibility(View.GONE);
						mIsFaceShow = false;
						return true;
					}
				}
				return false;
			}
		});
		lv_Comment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list closes every input. Returning false keeps the list scrollable.
				mChatEditText.clearFocus();
				mIsFaceShow = false;
				mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
				StringUtils.hideSoftKeyBoard(mActivity);
				mFaceRoot.setVisibility(View.GONE);
				return false;
			}
		});

	}

	private void initData() {
		mWindowNanagerParams = mActivity.getWindow().getAttributes();
		// The add tile is added before the adapter is built, so the grid starts with only that
		// tile.
		selectPics.add("");
		mSelectedImageGridAdapter = new SelectedImageGridAdapter(getActivity(), selectPics, mHandler);
		gv_images.setAdapter(mSelectedImageGridAdapter);
		// The emoji keys are copied in the key set's iteration order; handleBiaoQing receives this
		// list together with the page and position.
		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 我的工具类
		mDsHttpUtils = new DsHttpUtils(mContext);
		// 分享缓存
		mDsShareUtils = new DsShareUtils(mContext);
		// 禁止键盘在push的时候弹出
		cancelKeyboard();
		initFacePage();
		// The first page is only requested when the activity already holds a video.
		if (mResult != null && mResult.getmVideo() != null) {
			getCommentList(mResult.getmVideo().video_id, "1", pageSize + "");
		}

	}

	/**
	 * 切换视频时调用，重新请求第一页评论
	 */
	public void changeData() {
		// Resetting the page makes the response count as page one, so the parser clears the old
		// video's comments.
		mCurrentPage = 1;
		getCommentList(mResult.getmVideo().video_id, "1", pageSize + "");
	}

	private void cancelKeyboard() {
		// 禁止键盘在push的时候弹出
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private int mCurrentPage = 1;

	/**
	 * The callbacks read mCurrentPage when the response arrives, not when the request was made, to
	 * choose between replacing and appending.
	 */
	private void getCommentList(String id, String page, String pagesize) {
		String url = "https://api.videoapp.example/video/" + id + "/commentlist";
		RequestParams params = new RequestParams();
		params.addBodyParameter("video_id", id);
		params.addBodyParameter("pagesize", pagesize);
		params.addBodyParameter("page", page);
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mCurrentPage == 1) {
					parseCommentImage(responseInfo.result);
					// The adapter is built once over mQueryResult's list; later pages and new
					// comments only need notifyDataSetChanged.
					if (mCommentAdapter == null) {
						mCommentAdapter = new CommentAdapter(mQueryResult.getList(), mContext);
					}
					lv_Comment.setAdapter(mCommentAdapter);
					mCommentAdapter.notifyDataSetChanged();
					// With no comments the list is hidden and both pulls are turned off. They come
					// back only when a later first page has items or a comment is posted.
					if (mQueryResult.getList().size() == 0) {
						lv_Comment.setVisibility(View.GONE);
						tv_no_data.setVisibility(View.VISIBLE);
						mPullRefreshView.setPullRefreshEnable(false);
						mPullRefreshView.setLoadMoreEnable(false);
					} else {
						lv_Comment.setVisibility(View.VISIBLE);
						tv_no_data.setVisibility(View.GONE);
						mPullRefreshView.setPullRefreshEnable(true);
						mPullRefreshView.setLoadMoreEnable(true);
					}
					mPullRefreshView.onHeaderRefreshFinish();
				} else {
					// For pages after the first, the parser appends to the shared list before the
					// adapter is told.
					parseCommentImage(responseInfo.result);
					mCommentAdapter.notifyDataSetChanged();
					mPullRefreshView.onFooterLoadFinish();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mCurrentPage == 1) {
					mPullRefreshView.onHeaderRefreshFinish();
				} else {
					// The increment from onFooterLoad is undone, so a failed page 3 sets
					// mCurrentPage back to 2 and the next pull asks for 3 again.
					mCurrentPage--;
					mPullRefreshView.onFooterLoadFinish();
				}
				Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Reads the data.comments array into CommentImage objects. Each item's author field holds a
	 * JSON string whose fields are copied onto the item.
	 */
	private void parseCommentImage(String json) {
		List<CommentImage> mCommentImages = new ArrayList<CommentImage>();
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			mCommentImages = JsonUtils.getBeanList(json, list, "comments", CommentImage.class);
			for (int i = 0; i < mCommentImages.size(); i++) {
				// An author value that is not valid JSON throws here and jumps to the catch, which
				// drops the whole page.
				JSONObject jsonObject = new JSONObject(mCommentImages.get(i).author);
				mCommentImages.get(i).user_id = jsonObject.optString("user_id");
				mCommentImages.get(i).name = jsonObject.optString("name");
				mCommentImages.get(i).gender = jsonObject.optString("gender");
				mCommentImages.get(i).role = jsonObject.optString("role");
				mCommentImages.get(i).location = jsonObject.optString("location");
				mCommentImages.get(i).avatar = jsonObject.optString("avatar");
			}
			// A short or empty page ends the list: 7 items gives 7 % 10 = 7. The toast is skipped
			// on page one; a last page of exactly 10 is noticed only when the next page comes back
			// empty.
			if (mCommentImages.size() == 0 || mCommentImages.size() % 10 != 0) {

				if (mCurrentPage != 1) {
					Toast.makeText(mContext, "已经加载完毕", Toast.LENGTH_LONG).show();
				}
				mPullRefreshView.onFooterLoadFinish();
			}

			// On the first parse the new list itself becomes the store. After that, page one
			// clears the store and the items are appended.
			if (mQueryResult == null) {
				mQueryResult = new QueryResult<CommentImage>();
				mQueryResult.setList(mCommentImages);
			} else {
				if (mCurrentPage == 1) {
					mQueryResult.getList().clear();
				}
				mQueryResult.getList().addAll(mCommentImages);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Makes sure mQueryResult exists, because the success callback calls getList() on it
			// right after parsing.
			if (mQueryResult == null) {
				mQueryResult = new QueryResult<CommentImage>();
				mQueryResult.setList(new ArrayList<CommentImage>());
			}
		}
	}

	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// Four emoji pages, each a grid given its page index.
		for (int i = 0; i < 4; ++i) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mEmotionPage);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		// The panel starts hidden; the emoji button shows it through handler message 6601.
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The indicator reports page changes, and the chosen page is stored so item clicks
				// know which page they belong to.
				mEmotionPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	// 获取表情区域的每个页的GridView
	private GridView getGridView(final int i) {
		GridView gv = new GridView(mContext);
		// Six columns per page, with 23 px of spacing in each direction.
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		// Move events are consumed so the grid itself does not scroll. Down and up events still
		// pass, so item clicks still fire.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The page comes from mEmotionPage, not from the captured index i.
				StringUtils.handleBiaoQing(mChatEditText, position, mEmotionPage, mContext, mFaceMapKeys);
			}
		});
		return gv;
	}

	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE is consumed; every other action returns false.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Compared with resultCode in onActivityResult; a match posts the comment currently in the
	 * input.
	 */
	private static final int CAM_CAPTURE_RESULT = 50005;

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 50001:
				// 删除已选图片，满3张时补回添加按钮
				if (selectPics.size() == 3 && !selectPics.contains("")) {
					selectPics.remove(msg.arg1);
					selectPics.add("");
				} else {
					selectPics.remove(msg.arg1);
				}
				mSelectedImageGridAdapter.notifyDataSetChanged();
				break;
			case 6601:
				// Posted 200 ms after the keyboard is hidden, so the panel appears once the
				// keyboard is gone.
				mFaceRoot.setVisibility(View.VISIBLE);
				break;
			case 6602:
				// Scrolls to the top, where a newly posted comment is inserted.
				lv_Comment.setSelection(0);
				break;
			case 6603:
				// Posted 200 ms after the keyboard is opened, to give focus back to the input.
				mChatEditText.requestFocus();
				mChatEditText.requestLayout();
				break;
			}

		};
	};
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.iv_biaoqing:
				// The input is made focusable first, so both branches below act on a focused
				// field.
				mChatEditText.setFocusable(true);
				mChatEditText.setFocusableInTouchMode(true);
				mChatEditText.requestFocus();
				
					// Switches between the emoji panel and the keyboard; the button image shows
					// which one a tap will open next.
					if (!mIsFaceShow) {
						mFaceViewPager.setCurrentItem(0);
						mFaceSwitchBtn.setImageResource(R.drawable.jianpanselecter);
						// 隐藏键盘
						mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);

						mHandler.sendEmptyMessageDelayed(6601, 200);
						mIsFaceShow = true;

					} else {
						// 显示键盘;
						mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
						StringUtils.openKeybord(mChatEditText, mActivity);
						mFaceRoot.setVisibility(View.GONE);
						mHandler.sendEmptyMessageDelayed(6603, 200);
						mIsFaceShow = false;
					}
				

				break;

			case R.id.ivZhaopian:
				// Hides the keyboard and the emoji panel and toggles the extra function layout.
				mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
				if (mOtherFunctionLayout.getVisibility() == View.GONE) {
					mOtherFunctionLayout.setVisibility(View.VISIBLE);
				} else {
					mOtherFunctionLayout.setVisibility(View.GONE);
				}
				mFaceRoot.setVisibility(View.GONE);
				break;

			case R.id.send_message_tv:
				// The user is read again from the share cache on each send; null means nobody is
				// logged in.
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
				if (mUserInfo == null) {// 跳转到登陆界面
					// The login screen is opened with request code 0; a return with
					// CAM_CAPTURE_RESULT posts the typed text in onActivityResult.
					startActivityForResult(new Intent(mContext, LoginActivity.class), 0);
					DsLogUtil.e("info", "--0000--" + mChatEditText.getText().toString());
				} else {
					// An empty key list makes the upload start at the first picture.
					uploadThenComment(mResult.getmVideo().video_id, mChatEditText.getText().toString(), new ArrayList<String>());
					DsLogUtil.e("info", "--0000--" + mChatEditText.getText().toString());
				}

				break;
			}

		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == CAM_CAPTURE_RESULT) {
			// Closes the emoji panel and keyboard before posting, and reads the user again since a
			// login may have just happened.
			if (mWindowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
					|| mIsFaceShow) {
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
			}
			mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);

			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
			uploadThenComment(mResult.getmVideo().video_id, mChatEditText.getText().toString(), new ArrayList<String>());
		} else if (resultCode == 10001) {
			// 相册选好的图片放到添加按钮前面，满3张时去掉添加按钮
			selectPics.remove("");
			selectPics.addAll(data.getStringArrayListExtra("datalist"));
			if (selectPics.size() < 3) {
				selectPics.add("");
			}
			mSelectedImageGridAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 选了图片时先逐张上传（uploadtoken + 七牛），keys收齐后再发评论 */
	private void uploadThenComment(final String video_id, final String content, final ArrayList<String> keys) {
		// keys.size() is the index of the next picture to upload. Each successful upload adds its
		// key and calls this again. The chain stops at the first "" or at the end of selectPics
		// and then posts: ["a","b",""] uploads a, then b, then posts with two keys.
		final int i = keys.size();
		// With no pictures chosen, selectPics is just [""], so the comment is posted at once.
		if (i >= selectPics.size() || StringUtils.isNullOrEmpty(selectPics.get(i))) {
			mCommentCard(video_id, content, keys);
			return;
		}
		// A new upload token is requested for each picture.
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.videoapp.example/uploadtoken", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result).getJSONObject("data");
					// The image at index i is loaded through Bimp.revitionImageSize, turned into
					// bytes and uploaded under the key and token the server returned.
					new UploadManager().put(ImageTools.bitmapToBytes(Bimp.revitionImageSize(selectPics.get(i))),
							data.optString("qiniu_key"), data.optString("upload_token"), new UpCompletionHandler() {
								@Override
								public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject res) {
									// An empty error counts as success. On any failure the chain
									// stops with a toast and the comment is not sent.
									if (StringUtils.isNullOrEmpty(info.error)) {
										keys.add(key);
										uploadThenComment(video_id, content, keys);
									} else {
										Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_LONG).show();
									}
								}
							}, null);
				} catch (Exception e) {
					Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Needs mUserInfo to be set, because its sesstoken is sent as a header.
	 */
	private void mCommentCard(String post_id, String content, List<String> keys) {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("video_id", post_id);
		params.addBodyParameter("content", content);
		for (int i = 0; i < keys.size(); i++) {
			// Picture keys go in upload order as images[0], images[1] and so on.
			params.addBodyParameter("images[" + i + "]", keys.get(i));
		}
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.videoapp.example/video/comment", params,
				new RequestCallBack<String>() {
					public void onStart() {
						DsLogUtil.e("info", "onStart");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DsLogUtil.e("info", "responseInfo.result----" + responseInfo.result);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(responseInfo.result.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "评论失败", Toast.LENGTH_LONG).show();
							return;
						}
						List<String> list = new ArrayList<String>();
						List<String> listso = new ArrayList<String>();
						list.add("data");
						list.add("video_comment");
						listso.add("data");
						listso.add("video_comment");
						listso.add("author");

						CommentImage commentImage1 = new CommentImage();
						CommentImage commentImage2 = new CommentImage();
						String msg = jsonObject.optString("msg");
						String res = jsonObject.optString("res");
						// Any res other than "success" shows the server's msg and leaves the input
						// and pictures as they are.
						if ("success".equals(res)) {
							try {
								// The comment comes from data.video_comment and its author from
								// data.video_comment.author. The author fields are copied onto the
								// comment, which is put first in the list.
								commentImage1 = JsonUtils.getBean(responseInfo.result, list, "", CommentImage.class);
								commentImage2 = JsonUtils.getBean(responseInfo.result, listso, "", CommentImage.class);
								commentImage1.user_id = commentImage2.user_id;
								commentImage1.name = commentImage2.name;
								commentImage1.gender = commentImage2.gender;
								commentImage1.is_expert = commentImage2.is_expert;
								commentImage1.role = commentImage2.role;
								commentImage1.avatar = commentImage2.avatar;
								commentImage1.is_pro = commentImage2.is_pro;
								commentImage1.location = commentImage2.location;
								mQueryResult.getList().add(0, commentImage1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Undoes the empty-list state set by getCommentList, so the new
							// comment is visible and both pulls work again.
							lv_Comment.setVisibility(View.VISIBLE);
							tv_no_data.setVisibility(View.GONE);
							mPullRefreshView.setPullRefreshEnable(true);
							mPullRefreshView.setLoadMoreEnable(true);
							mChatEditText.setText("");
							// The grid goes back to only the add tile.
							selectPics.clear();
							selectPics.add("");
							mSelectedImageGridAdapter.notifyDataSetChanged();
							mChatEditText.clearFocus();
							hideInput(mActivity, mChatEditText);
							mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
							// The adapter is null until a first page has loaded.
							if (mCommentAdapter != null) mCommentAdapter.notifyDataSetChanged();
							mHandler.sendEmptyMessage(6602);
						} else {
							Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DsLogUtil.e("info", "onFailure");
						Toast.makeText(mContext, "评论失败", Toast.LENGTH_LONG).show();
					}
				});

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Pages after the first are only requested once a first-page response has been parsed;
		// otherwise the footer is just closed.
		if (mQueryResult != null) {
			mCurrentPage++;
			getCommentList(mResult.getmVideo().video_id, mCurrentPage + "", pageSize + "");
		} else
			mPullRefreshView.onFooterLoadFinish();

	}

	private void hideInput(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Going back to page one makes the callback and parser replace the list.
		mCurrentPage = 1;
		getCommentList(mResult.getmVideo().video_id, "1", pageSize + "");
	}

}
