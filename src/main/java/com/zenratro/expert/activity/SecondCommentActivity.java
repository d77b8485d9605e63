/*
 * Shows one top-level comment of a post with its paged replies, and lets the user reply to that
 * comment or to one of its replies. onCreate reads the comment, the post detail and display
 * options from the launching intent, fills the header and fetches page 1. parseSecondComment
 * merges each page into the subcomments list, which the adapter shares, so notifyDataSetChanged
 * shows every change. A bottom bar with a text field, an emoji panel and a send button builds the
 * reply, and toSubComment posts it and puts the server's copy at the top. mSubcomment sets the
 * target: null means the comment itself, otherwise that reply's author. When leaving, backCard
 * hands the updated comment and up to two leading replies back to the caller.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.FaceAdapter;
import com.zenratro.expert.adapter.FacePageAdeapter;
import com.zenratro.expert.adapter.SecondCommentAdapter;
import com.zenratro.expert.data.Author;
import com.zenratro.expert.data.CardComment;
import com.zenratro.expert.data.QueryResult;
import com.zenratro.expert.data.Subcomment;
import com.zenratro.expert.data.TZDetail;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.LVForSV;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级评论
 */
public class SecondCommentActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, SecondCommentAdapter.ToSecondCommListenner {
	private ScrollView sv_all;// 内容区域
	private LVForSV lv_Sub_Comment;
	private ImageView iv_second_touxiang;// 头像
	private TextView tv_second_comment_name;// 昵称
	private TextView mTVtitle;// 标题
	private ImageView mIVBack;// 返回
	private ImageView iv_second_huifu;// 回复
	private TextView tv_second_card_content;// 评论内容
	private TextView tv_second_pub_time;// 时间
	private BitmapUtils mBitmapUtils;
	private CardComment mCardComment;
	private Context mContext;
	private SecondCommentAdapter mSecondCommentAdapter;
	private QueryResult<Subcomment> mQueryResult;
	private RelativeLayout rl_bottom;// 底部输入栏
	private LayoutInflater mInflater;
	private View include_nodate;// 无数据
	private RelativeLayout rl_nodataornetwork;// 无数据或网络
	private View mDSloadview;
	private TextView mTextViewWord;
	private DsHttpUtils mDsHttpUtils;
	/**
	 * Page size sent to the server; a page holding fewer items than this marks the end of the
	 * list.
	 */
	private int pagesize = 20;
	/**
	 * Page number counted from 1; page 1 means a first load or a refresh, and higher pages are
	 * appended.
	 */
	private int mCurrentPage = 1;
	/**
	 * Recomputed from each parsed page and checked by onFooterLoad before it asks for the next
	 * page.
	 */
	private boolean mHasMore = true;
	private EditText mChatEditText;
	private ImageView mFaceSwitchBtn;
	private TextView mSendTv;
	private RelativeLayout mOtherFunctionLayout;
	private LinearLayout mFaceRoot;
	private ViewPager mFaceViewPager;
	private CirclePageIndicator indicator;
	private List<String> mFaceMapKeys;
	private int mEmotionPage = 0;
	private InputMethodManager mInputMethodManager;
	private LinearLayout mPullRefreshView;
	/**
	 * The same list instance given to the adapter in initData; it is changed in place so the
	 * adapter sees every change without being rebuilt.
	 */
	private ArrayList<Subcomment> subcomments;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	/**
	 * Reply target: null sends the reply to the top-level comment, a value also sends that reply's
	 * user id as reply_user_id.
	 */
	private Subcomment mSubcomment;
	/**
	 * Position received from the caller; it is not used here and is only sent back in backCard's
	 * result.
	 */
	private int positon;
	private TZDetail mTZDetail;
	private String post_comment_id;
	private String reply_user_id;
	/**
	 * Set from the intent; 1 keeps the input bar hidden after the first load, and any other value
	 * opens it with the keyboard.
	 */
	private int type;
	private WindowManager.LayoutParams mWindowNanagerParams;
	/**
	 * Tracks whether the emoji panel, rather than the soft keyboard, is the current input.
	 */
	private boolean mIsFaceShow = false;
	/**
	 * Runs panel and keyboard changes on the main thread after a delay: one code shows the emoji
	 * panel, one closes soft input, one opens the keyboard on the text field.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x19C9:
				mFaceRoot.setVisibility(View.VISIBLE);
				break;
			case 0x19CA:
				StringUtils.closeInputSoftState(SecondCommentActivity.this);
				break;
			case 0x19CB:
				StringUtils.openKeybord(mChatEditText, SecondCommentActivity.this);
				break;
			}
		};
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mIVBack:// 返回
				StringUtils.hideSoftKeyBoard(SecondCommentActivity.this);
				backCard();
				finish();
				break;
			// Toggles between the emoji panel and the keyboard; the text field takes focus either
			// way so picked emoji land in it.
			case R.id.iv_biaoqing:
				mChatEditText.setFocusable(true);
				mChatEditText.setFocusableInTouchMode(true);
				mChatEditText.requestFocus();
				if (!mIsFaceShow) {
					mFaceViewPager.setCurrentItem(0);
					mFaceSwitchBtn.setImageResource(R.drawable.jianpanselecter);
					// The keyboard is hidden first, and the panel is shown by a message 200 ms
					// later, so the panel appears after the hide request.
					mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
					mHandler.sendEmptyMessageDelayed(0x19C9, 200);
					mIsFaceShow = true;
				} else {
					mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
					StringUtils.openKeybord(mChatEditText, SecondCommentActivity.this);
					mFaceRoot.setVisibility(View.GONE);
					mIsFaceShow = false;
				}
				break;
			case R.id.send_message_tv:
				if (StringUtils.isNullOrEmpty(mChatEditText.getText().toString().trim())) {
					Toast.makeText(mContext, "回复内容不能为空", 2000).show();
				} else {
					// Login state is read again on every send, so a login that finished after
					// onCreate is seen here.
					mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
					if (mUserInfo == null) {
						// Not logged in: opens login with request code 0, and onActivityResult
						// sends the reply if login returns result code 50005.
						startActivityForResult(new Intent(mContext, LoginActivity.class), 0);
					} else {
						if (!isRunning) {// 防止重复提交
							toSubComment();
						}
					}
				}
				break;
			case R.id.iv_second_huifu:// 输入二级评论
				// Clearing the target makes the next send a reply to the top-level comment, not to
				// a reply picked earlier.
				mSubcomment = null;
				rl_bottom.setVisibility(View.VISIBLE);
				mChatEditText.requestFocus();
				if (mCardComment != null) {
					mChatEditText.setHint("回复" + mCardComment.getmAuthor().name);
				}
				StringUtils.openKeybord(mChatEditText, SecondCommentActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_comment_activity);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Views must be found before initData, which sets the list adapter and builds the emoji
		// pager on them.
		initViews();
		initData();
		registerListener();
		// Runs after initData because it reads mCardComment and mTZDetail from the intent.
		fillHeaderData();
		cancelKeyboard();
	}

	/** 隐藏软键盘并随输入法调整布局 */
	private void cancelKeyboard() {
		// Keeps the keyboard closed on entry and resizes the window when it opens, so the bottom
		// input bar stays above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void initViews() {
		lv_Sub_Comment = (LVForSV) findViewById(R.id.lv_Sub_Comment);
		include_nodate = findViewById(R.id.include_nodate);
		rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
		mDSloadview = findViewById(R.id.mDSloadview);
		mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
		mTextViewWord.setText("请检查网络连接");
		sv_all = (ScrollView) findViewById(R.id.sv_all);
		mPullRefreshView = (LinearLayout) findViewById(R.id.mPullRefreshView);
		iv_second_touxiang = (ImageView) findViewById(R.id.iv_second_touxiang);
		mIVBack = (ImageView) findViewById(R.id.mIVBack);
		iv_second_huifu = (ImageView) findViewById(R.id.iv_second_huifu);
		tv_second_comment_name = (TextView) findViewById(R.id.tv_second_comment_name);
		tv_second_card_content = (TextView) findViewById(R.id.tv_second_card_content);
		tv_second_pub_time = (TextView) findViewById(R.id.tv_second_pub_time);
		mTVtitle = (TextView) findViewById(R.id.mTVtitle);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		mSendTv = (TextView) findViewById(R.id.send_message_tv);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mOtherFunctionLayout = (RelativeLayout) findViewById(R.id.other_function_layout);
		mChatEditText = (EditText) findViewById(R.id.circle_publicd_discuss_edit_input);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceSwitchBtn = (ImageView) findViewById(R.id.iv_biaoqing);
	}

	/**
	 * Expects the intent to carry a non-null CardComment with an author and a non-null TZDetail;
	 * each text or image is set only when its value is not empty, so the layout default stays
	 * otherwise.
	 */
	private void fillHeaderData() {
		if (!StringUtils.isNullOrEmpty(mCardComment.mAuthor.avatar)) {
			BitmapHelp.getBitmapUtils(mContext, 3).display(iv_second_touxiang, mCardComment.mAuthor.avatar);
		}
		if (!StringUtils.isNullOrEmpty(mCardComment.mAuthor.name)) {
			tv_second_comment_name.setText(mCardComment.mAuthor.name);
		}
		if (!StringUtils.isNullOrEmpty(mCardComment.content)) {
			tv_second_card_content.setText(StringUtils.addStringLight(mContext, mCardComment.content));
		}
		if (!StringUtils.isNullOrEmpty(mCardComment.friendly_time)) {
			tv_second_pub_time.setText(mCardComment.friendly_time);
		}
		if (!StringUtils.isNullOrEmpty(mTZDetail.title)) {
			mTVtitle.setText(mTZDetail.title);
		}
	}

	private void initData() {
		mContext = this;
		// The CardComment comes from the caller and identifies which comment's replies to load and
		// where replies are posted.
		mCardComment = (CardComment) getIntent().getSerializableExtra("CardComment");
		mSubcomment = (Subcomment) getIntent().getSerializableExtra("Subcomment");
		positon = getIntent().getIntExtra("positon", 0);
		type = getIntent().getIntExtra("type", 0);
		mTZDetail = (TZDetail) getIntent().getSerializableExtra("mTZDetail");
		subcomments = new ArrayList<Subcomment>();
		mDsHttpUtils = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(mContext);
		// mTZDetail.post_id is read here, so the launching intent must include "mTZDetail".
		mSecondCommentAdapter = new SecondCommentAdapter(subcomments, mContext, mCardComment, mTZDetail.post_id);
		mSecondCommentAdapter.setToSecondCommListenner(this);
		lv_Sub_Comment.setAdapter(mSecondCommentAdapter);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		initFacePage();
		getHttpData();
	}

	/**
	 * Builds a four-page emoji pager; each page is a grid, and a tapped cell is mapped to an emoji
	 * using its position, the current page and the ordered emoji keys.
	 */
	private void initFacePage() {

		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap().keySet();
		mWindowNanagerParams = getWindow().getAttributes();
		mFaceMapKeys = new ArrayList<String>();
		// The key set is copied into a list so handleBiaoQing can look up emoji by index; the
		// order follows the face map's key set.
		mFaceMapKeys.addAll(keySet);
		this.mInputMethodManager = ((InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 4; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mEmotionPage);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Remembered so that a grid click knows which page its position belongs to.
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

	private GridView getGridView(int page) {
		GridView gv = new GridView(mContext);
		// Six columns per page; spacing and gravity only affect layout.
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(0));
		gv.setBackgroundColor(0);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, page));
		// Each grid swallows move events so only the pager reacts to swipes.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StringUtils.handleBiaoQing(mChatEditText, position, mEmotionPage, mContext, mFaceMapKeys);
			}
		});
		return gv;
	}

	/**
	 * Returns true only for ACTION_MOVE, which consumes drags; down and up events pass on, so cell
	 * clicks still work.
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Posts page and pagesize to the reply endpoint of the current comment; nothing is sent when
	 * mCardComment is null.
	 */
	private void getHttpData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", mCurrentPage + "");
		params.addBodyParameter("pagesize", pagesize + "");
		if (mCardComment != null) {
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.app.example/comment/" + mCardComment.post_comment_id, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException mHttpException, String msg) {
					DsLogUtil.e("info", "onFailure---");
					// On page 1 the content is replaced by a network-error message, and a tap on
					// that view retries through include_nodate's listener.
					if (mCurrentPage == 1) {
						sv_all.setVisibility(View.GONE);// 无数据或无网络的时候显示
						include_nodate.setVisibility(View.VISIBLE);
						mDSloadview.setVisibility(View.GONE);// 如果网络出错就不显示加载，显示提示文字
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						mTextViewWord.setText("请检查网络连接");
					} else {
						// A failed later page rolls the counter back, so the next footer load asks
						// for the same page: page 3 fails, mCurrentPage returns to 2, the next
						// load asks for 3 again.
						mCurrentPage--;
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					// Only the first page hides the content behind a loading view; later pages
					// load while the list stays on screen.
					if (mCurrentPage == 1) {
						sv_all.setVisibility(View.GONE);// 加载中隐藏内容
						rl_nodataornetwork.setVisibility(View.GONE);
						mDSloadview.setVisibility(View.VISIBLE);
						include_nodate.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					DsLogUtil.e("info", "responseInfo.result--" + responseInfo.result);
					parseSecondComment(responseInfo.result);
				}
			});
		}
	}

	/**
	 * Reads the comment at data.comment, its author from the nested author JSON, and the replies
	 * at data.subcomments; any parse error returns before the list or mHasMore change.
	 */
	private void parseSecondComment(String result) {
		sv_all.setVisibility(View.VISIBLE);// 显示内容
		include_nodate.setVisibility(View.GONE);
		List<String> list1 = new ArrayList<String>();
		List<String> list2 = new ArrayList<String>();
		List<Subcomment> mSubcomments = new ArrayList<Subcomment>();
		list1.add("data");
		list1.add("comment");
		list2.add("data");
		// Shadows the field: the parsed comment is only stored in mQueryResult and used for the
		// input hint, while the header still shows the intent's comment.
		CardComment mCardComment = new CardComment();
		try {
			mCardComment = JsonUtils.getBean(result, list1, "", CardComment.class);
			Author author_subActivitys = JsonUtils.getBean(mCardComment.author, null, "", Author.class);
			mCardComment.setmAuthor(author_subActivitys);
			mSubcomments = JsonUtils.getBeanList(result, list2, "subcomments", Subcomment.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Full page means more may follow: 20 replies with pagesize 20 gives true, 13 gives false.
		mHasMore = mSubcomments.size() >= pagesize;
		// mQueryResult stays null until the first successful parse, so this branch sets up the
		// screen once and later responses go to the else branch.
		if (mQueryResult == null) {
			mQueryResult = new QueryResult<Subcomment>();
			mQueryResult.setList(mSubcomments);
			mQueryResult.setmCardComment(mCardComment);
			subcomments.addAll(mSubcomments);
			if (subcomments.size() == 0) {
				// The list area is hidden when the comment has no replies yet; a successful send
				// shows it again.
				mPullRefreshView.setVisibility(View.GONE);
			} else {
				mPullRefreshView.setVisibility(View.VISIBLE);
			}
			if (type == 1) {// 不显示输入栏
				rl_bottom.setVisibility(View.GONE);
				mSecondCommentAdapter.notifyDataSetChanged();
			} else {
				mSecondCommentAdapter.notifyDataSetChanged();
				// The hint names the user who will receive the reply: the reply passed in by the
				// caller if there is one, else the comment's author, or an empty name when no
				// author was parsed.
				if (mSubcomment != null) {
					mChatEditText.setHint("回复" + mSubcomment.subcomment_user_name);
				} else {
					mChatEditText.setHint("回复" + (mCardComment.getmAuthor() == null ? "" : mCardComment.getmAuthor().name));
				}
				mChatEditText.requestFocus();
				rl_bottom.setVisibility(View.VISIBLE);
				// The keyboard is opened 200 ms later through the handler, after focus and bar
				// visibility are set.
				mHandler.sendEmptyMessageDelayed(0x19CB, 200);
			}

		} else {
			mQueryResult.getList().addAll(mSubcomments);
			// Page 1 after the first load is a pull refresh, so the visible list is replaced, not
			// added to.
			if (mCurrentPage == 1) {
				subcomments.clear();
				subcomments.addAll(mSubcomments);
			} else {
				if (mSubcomments.size() != 0) {// 如果加载出来的数据有则更新界面
					subcomments.addAll(mSubcomments);
				} else {
					// An empty later page leaves the list unchanged and only tells the user
					// everything has loaded.
					Toast.makeText(mContext, "数据加载完成", Toast.LENGTH_LONG).show();
				}
			}
			mSecondCommentAdapter.notifyDataSetChanged();
		}

	}

	/** 注册监听器 */
	private void registerListener() {
		iv_second_huifu.setOnClickListener(mOnClickListener);
		mFaceSwitchBtn.setOnClickListener(mOnClickListener);
		mSendTv.setOnClickListener(mOnClickListener);
		mChatEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the text field switches back to keyboard input; returning false lets the
				// field still take focus and open the keyboard.
				mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
				mFaceRoot.setVisibility(View.GONE);
				mOtherFunctionLayout.setVisibility(View.GONE);
				mIsFaceShow = false;
				return false;
			}
		});
		mChatEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mOtherFunctionLayout.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
			}
		});

		mChatEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isOVer = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back first closes the emoji panel and is consumed; otherwise it reaches
					// onKeyDown.
					if (mWindowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE || mIsFaceShow) {
						mFaceRoot.setVisibility(View.GONE);
						mIsFaceShow = false;
						isOVer = true;
					}
				}
				return isOVer;
			}
		});
		lv_Sub_Comment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the reply list resets the reply target and collapses the input bar;
				// returning false keeps scrolling and item clicks working.
				mSubcomment = null;
				rl_bottom.setVisibility(View.GONE);
				mChatEditText.clearFocus();
				mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
				mFaceRoot.setVisibility(View.GONE);
				mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
				return false;
			}
		});
		mIVBack.setOnClickListener(mOnClickListener);
		include_nodate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries with the current page number, which is 1 after a failed first load.
				getHttpData();
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Asks for the next page only while the last page was full; the counter is rolled back by
		// getHttpData if the request fails.
		if (mHasMore) {
			mCurrentPage++;
			getHttpData();
		} else {
			Toast.makeText(this, "已经加载完毕", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Resets to page 1 so parseSecondComment replaces the visible list.
		mCurrentPage = 1;
		getHttpData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any child returning this code triggers a send.
		if (resultCode == 50005) {// 返回码为50005时提交评论
			if (!isRunning) {// 防止重复提交
				toSubComment();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set in the request's onStart and cleared in both callbacks, so while a reply is in flight
	 * the send button and login return do not post it twice.
	 */
	private boolean isRunning = false;

	/**
	 * Dereferences the stored user info, so a logged-in user must be saved before this runs.
	 */
	private void toSubComment() {
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		// The reply_user_id parameter is added only when replying to a specific reply.
		if (mSubcomment == null) {
			params.addBodyParameter("post_comment_id", mCardComment.post_comment_id);
		} else {
			params.addBodyParameter("post_comment_id", mCardComment.post_comment_id);
			params.addBodyParameter("reply_user_id", mSubcomment.subcomment_user_id);
		}
		params.addBodyParameter("post_id", mTZDetail.post_id);
		params.addBodyParameter("content", mChatEditText.getText().toString());
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.app.example/post/comment", params, new RequestCallBack<String>() {
			public void onStart() {
				super.onStart();
				isRunning = true;
			};

			@Override
			public void onFailure(HttpException mHttpException, String msg) {
				isRunning = false;
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isRunning = false;
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String msg = jsonObject.optString("msg");
					String res = jsonObject.optString("res");
					jsonObject.optString("data");
					List<String> list = new ArrayList<String>();
					list.add("data");
					list.add("post_comment");
					// Only a "success" result adds the server's copy of the reply, read from
					// data.post_comment, at index 0 and clears the field; any other result shows
					// the server message and keeps the text.
					if ("success".equals(res)) {
						Subcomment subcomment = JsonUtils.getBean(responseInfo.result, list, "", Subcomment.class);
						subcomments.add(0, subcomment);
						mChatEditText.setText("");
						lv_Sub_Comment.setSelection(1);
						mSecondCommentAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, msg, 2000).show();
					}
					// Runs for both success and server error, collapsing the bar and keyboard; a
					// JSON parse error skips all of it and leaves the bar open.
					mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
					mIsFaceShow = false;
					rl_bottom.setVisibility(View.GONE);
					mFaceRoot.setVisibility(View.GONE);
					mPullRefreshView.setVisibility(View.VISIBLE);
					mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	};

	@Override
	public void toSecondComm(Subcomment sub) {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mSubcomment = sub;
		rl_bottom.setVisibility(View.VISIBLE);
		mChatEditText.setHint("回复" + sub.subcomment_user_name);
		mChatEditText.requestFocus();
		StringUtils.openKeybord(mChatEditText, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// backCard sets the result and finishes before the default back handling runs.
			backCard();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Copies the current list into the comment and returns result code 100 with the comment,
	 * position, count and the first replies, for example 5 replies give size 5 plus subcomment1
	 * and subcomment2, 1 reply gives only subcomment1.
	 */
	private void backCard() {
		StringUtils.hideInput(mContext, mChatEditText);
		mCardComment.setmSubcomments(subcomments);
		if (subcomments.size() >= 2) {
			setResult(100, new Intent().putExtra("mCardComment", mCardComment).putExtra("positon", positon).putExtra("size", subcomments.size())
					.putExtra("subcomment1", subcomments.get(0)).putExtra("subcomment2", subcomments.get(1)));
		} else if (subcomments.size() == 1) {
			setResult(100, new Intent().putExtra("mCardComment", mCardComment).putExtra("positon", positon).putExtra("size", subcomments.size())
					.putExtra("subcomment1", subcomments.get(0)));
		} else {
			setResult(100, new Intent().putExtra("mCardComment", mCardComment).putExtra("positon", positon).putExtra("size", subcomments.size()));
		}
		finish();

	}
}
