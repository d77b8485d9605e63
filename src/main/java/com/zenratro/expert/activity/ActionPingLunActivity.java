/*
 * Shows the comment list for one event, named by the "event_id" intent extra, lets the user post a
 * new comment, and offers a paged emoji panel for the input box. initData sets up the adapter, the
 * emoji pages and the footer load-more listener, then getFocusActionList fetches page 1; fillData
 * merges each page into mActionPinglun, and onFooterLoad asks for the next page. Posting goes
 * startPinglun, then sendPinglun, then sendSuc, which puts the new comment at the top and raises
 * mCount. Both back paths return mCount as "count" with result code 168, and isSending blocks a
 * second post while one is still pending.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.zenratro.expert.adapter.FaceAdapter;
import com.zenratro.expert.adapter.FacePageAdeapter;
import com.zenratro.expert.adapter.ProfressorPinglunAdapter;
import com.zenratro.expert.data.ProfessorPinglun;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.actionpinglun)
public class ActionPingLunActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mImageViewFace)
	private ImageView mImageViewFace;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mEditTextPingLun)
	private EditText mEditTextPingLun;
	@ViewInject(R.id.mTextVuewSend)
	private TextView mTextVuewSend;
	@ViewInject(R.id.mRelativeLayoutSendPinglun)
	private RelativeLayout mRelativeLayoutSendPinglun;
	@ViewInject(R.id.face_ll)
	private LinearLayout mFaceRoot;
	@ViewInject(R.id.face_pager)
	private ViewPager mFaceViewPager;
	@ViewInject(R.id.indicator)
	private CirclePageIndicator indicator;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.iv_biaoqing)
	private ImageView iv_biaoqing;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;// 网络出错了，或者空数据占位
	@ViewInject(R.id.mListViewSMS)
	private ListView mListViewSMS;

	/**
	 * Face keys copied in map iteration order; an absolute face index (page * 17 + grid position)
	 * selects both the key text and, in getGridView, the drawable from the values array.
	 */
	private List<String> mFaceMapKeys;

	private int PAGESIZE = 10;
	/**
	 * Page numbers start at 1; onFailure steps PAGE back after a failed load-more so the same page
	 * is asked for again.
	 */
	private int PAGE = 1;
	private boolean mIsFaceShow = false;
	private InputMethodManager mInputMethodManager;
	/**
	 * Kept current by the indicator listener and used to turn a grid position into an absolute
	 * face index.
	 */
	private int mEmotionPage = 0;
	protected boolean isFocus = false;
	private Context mContext;
	private String mEventId;
	private Handler mHandler = new Handler();
	/**
	 * True while the emoji panel is open; the face button toggles it and notFace clears it.
	 */
	private boolean isFace = false;

	private ProfressorPinglunAdapter mPinglunAdapter;
	private ArrayList<ProfessorPinglun> mActionPinglun;
	private UserInfo mUserInfo;
	/**
	 * Set at the start of a post and cleared on every outcome (server error, bad JSON, network
	 * failure, success), so taps on send are ignored only while a request is pending.
	 */
	private boolean isSending = false;
	private DsShareUtils mDsShareUtils;

	// 触摸列表时收起键盘，触摸输入框时弹出键盘
	View.OnTouchListener mOntoucher = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.mListViewSMS:
				pingEnd(true);
				break;

			case R.id.mEditTextPingLun:
				pingEnd(false);
				break;
			}
			// Returns false so the list still scrolls and the edit box still takes focus and
			// cursor taps after the keyboard is handled.
			return false;
		}
	};
	/**
	 * Number of comments posted on this screen; returned to the caller and subtracted in
	 * onFooterLoad so local additions do not upset the page count.
	 */
	private int mCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "detail";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();

	}

	private void startHideKeyboard() {
		// Resize mode keeps the input bar above the keyboard, and the hidden state keeps the
		// keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private DsHttpUtils http;

	private void initData() {
		// mContext must be set first, because initFacePage uses it for the input service and to
		// build the grids; the adapter wraps mActionPinglun itself, so later changes show after
		// notifyDataSetChanged.
		mContext = this;
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		mEventId = getIntent().getStringExtra("event_id");
		mActionPinglun = new ArrayList<ProfessorPinglun>();
		mPinglunAdapter = new ProfressorPinglunAdapter(mContext,
				mActionPinglun);
		mTVtitle.setText("评论");
		startHideKeyboard();
		initFacePage();
		// The send bar stays hidden until the first list request succeeds.
		mRelativeLayoutSendPinglun.setVisibility(View.GONE);
		mPullRefreshView.setOnFooterLoadListener(this);
		// Only footer load-more is used; pull-down refresh is off.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		mListViewSMS.setAdapter(mPinglunAdapter);
		mEditTextPingLun.setOnTouchListener(mOntoucher);
		mListViewSMS.setOnTouchListener(mOntoucher);
		getFocusActionList();

	}

	@OnClick({ R.id.mIVBack, R.id.mImageViewFace, R.id.mTextVuewSend })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			Intent intent = new Intent();
			// Result code 168 with "count" lets the caller add the posted comments to its own
			// total.
			intent.putExtra("count", mCount);
			setResult(168, intent);
			finish();
			break;
		case R.id.mImageViewFace:
			// When the panel is open, close it and toggle the keyboard back; otherwise hide the
			// keyboard and show the panel 300 ms later, after the keyboard has had time to go
			// away.
			if (isFace) {
				notFace();
				welcomeKeyboard();
			} else {
				mEditTextPingLun.requestFocus();
				mImageViewFace.setBackgroundResource(R.drawable.jianpanselecter);
				cancelkeyboard();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mFaceRoot.setVisibility(View.VISIBLE);
					}
				}, 300);
				isFace = true;
			}
			break;
		case R.id.mTextVuewSend:
			// Only an empty box is rejected; text of spaces alone still passes, since only the
			// length is checked.
			if (mEditTextPingLun.getText().toString().length() == 0) {
				Toast.makeText(mContext, "评论不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (isSending) {
					break;
				} else {
					mTextVuewSend.setClickable(true);
					startPinglun();
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 按下BACK
			Intent intent = new Intent();
			intent.putExtra("count", mCount);
			setResult(168, intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 开始评论
	 */
	private void startPinglun() {
		// 取出本地token，判断用户登录状态，登录则获取用户信息，没有登录，跳转登录界面
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		// With no stored user info the login screen opens; onActivityResult only calls super, so
		// the user must tap send again after logging in.
		if (mUserInfo == null) {
			toLogin();
		} else {
			sendPinglun();
		}
	}

	private void sendPinglun() {
		isSending = true;
		RequestParams params = new RequestParams();
		// The stored session token goes in a header and the event id and text go in the body.
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("event_id", mEventId);
		params.addBodyParameter("content", mEditTextPingLun.getText().toString());
		http.send(HttpRequest.HttpMethod.POST, "https://api.zenratro.example/event/comment", params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							JSONObject jsonObject = new JSONObject(result);
							LogUtils.e("onSuccess---" + result);
							// The server reports status in "res"; any value other than "success"
							// is shown as-is in a toast.
							if ("success".equals(jsonObject.getString("res"))) { // 提示成功，刷新数据
								sendSuc(responseInfo);
							} else {
								isSending = false;
								Toast.makeText(ActionPingLunActivity.this,
										jsonObject.getString("res"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							isSending = false;
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						isSending = false;
					}

				});
	}

	private void sendSuc(ResponseInfo<String> responseInfo) {
		try {
			LogUtils.e("onSuccess---focus" + responseInfo.result);
			LogUtils.e("onSuccess---" + responseInfo.result);
			List<String> list = new ArrayList<String>();
			list.add("data");
			list.add("event_comment");
			// The new comment is read from data.event_comment in the response and put at index 0,
			// with the list scrolled to 0 so it is in view.
			ProfessorPinglun result = JsonUtils.getBean(
					responseInfo.result, list, "",
					ProfessorPinglun.class);
			mActionPinglun.add(0, result);
			mPinglunAdapter.notifyDataSetChanged();
			pingEnd(true);
			// Counted here only after the comment has been parsed and added, so a parse failure
			// does not change the count returned to the caller.
			mCount++;
			mIncludeNull.setVisibility(View.GONE);
			mEditTextPingLun.setText("");
			isSending = false;
			mListViewSMS.setSelection(0);
		} catch (Exception e) {
			isSending = false;
			e.printStackTrace();
		}

	}

	/**
	 * Always closes the emoji panel; ishide true then hides the keyboard, false shows it.
	 */
	private void pingEnd(boolean ishide) {
		notFace();
		if (ishide)
			cancelkeyboard();
		else
			comekeyboard();
	}

	/** 唤醒键盘 */
	private void welcomeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 隐藏表情菜单 */
	private void notFace() {
		isFace = false;
		mImageViewFace.setBackgroundResource(R.drawable.biaoqing_selecter);
		mFaceRoot.setVisibility(View.GONE);
	}

	/**
	 * 登录
	 */
	public void toLogin() {
		startActivityForResult(new Intent(ActionPingLunActivity.this,
				LoginActivity.class), 168);
	}

	/**
	 * 隐藏键盘
	 */
	private void cancelkeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTextPingLun.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 */
	private void comekeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 2 is InputMethodManager.SHOW_FORCED.
		imm.showSoftInput(mEditTextPingLun, 2);
	}

	private void getFocusActionList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", PAGE + "");
		params.addBodyParameter("pagesize", PAGESIZE + "");
		http.send(HttpRequest.HttpMethod.POST, "https://api.zenratro.example/event/" + mEventId
				+ "/commentlist", params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---" + responseInfo.result);
				// A successful list response shows the send bar and hides the empty placeholder
				// before parsing.
				mRelativeLayoutSendPinglun.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.GONE);
				fillData(responseInfo.result);
			}

			@Override
			public void onStart() {
				LogUtils.e("onStart---");
				mTextViewWord.setText("");
				mRelativeLayoutSendPinglun.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("onFailure-----msg--" + msg);
				mPullRefreshView.onFooterLoadFinish();
				// Example: a load-more that moved PAGE from 1 to 2 fails, PAGE returns to 1, and
				// the next footer load asks for page 2 again.
				if (PAGE > 1)
					PAGE--;
				mTextViewWord.setText("请检查网络连接");
				mRelativeLayoutSendPinglun.setVisibility(View.GONE);
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
			}
		});
	}

	protected void fillData(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			// Page 1 replaces the list; later pages append to it.
			if (PAGE == 1) {
				mActionPinglun.clear();
				mPinglunAdapter.notifyDataSetChanged();
			}
			ArrayList<ProfessorPinglun> mActionListCur = JsonUtils
					.getBeanList(result, list, "comments", ProfessorPinglun.class);
			mActionPinglun.addAll(mActionListCur);
			if (PAGE == 1) {
				// The "no comments" placeholder shows only when page 1 comes back empty.
				if (mActionPinglun.size() == 0) {
					mIncludeNull.setVisibility(View.VISIBLE);
					mDSloadview.setVisibility(View.GONE);
					rl_nodataornetwork.setVisibility(View.VISIBLE);
					mTextViewWord.setText("暂时没有评论");
					iv_nodata.setBackgroundResource(R.drawable.nodata);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse error on a later page keeps the rows already shown; only page 1 shows the
			// failure placeholder.
			if (PAGE == 1) {
				mIncludeNull.setVisibility(View.VISIBLE);
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mTextViewWord.setText("加载失败");
			}
		}
		// Runs on both paths so the footer loading state always ends.
		mPullRefreshView.onFooterLoadFinish();
		mPinglunAdapter.notifyDataSetChanged();

		handler.sendEmptyMessage(0);
	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 初始化表情index */
	private void initFacePage() {
		// The map's keys are copied here, while getGridView reads its values by position, so both
		// follow the same iteration order.
		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		List<View> views = new ArrayList<View>();

		// Four grid pages feed the pager.
		for (int i = 0; i < 4; i++) {
			views.add(getGridView(i));
		}

		FacePageAdeapter adapter = new FacePageAdeapter(views);
		mFaceViewPager.setAdapter(adapter);
		// Opens at the last page the user picked.
		mFaceViewPager.setCurrentItem(mEmotionPage);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();

		mFaceRoot.setVisibility(View.GONE);
		// Stores the selected page so onItemClick can offset positions by page.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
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

	/** 表情页的gridview */
	private GridView getGridView(int i) {
		GridView gv = new GridView(mContext);
		// Six columns per page.
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));// 选中的时候不要背景色的填充
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		// Move events are consumed so the grid itself cannot scroll.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				int selection = mEditTextPingLun.getSelectionStart();
				String text = mEditTextPingLun.getText().toString();
				// Position 17 on every page acts as delete.
				if (arg2 == 17) {
					if (selection > 0) {
						// Example: text "hi[abc]" with the cursor at 7 has "]" before it, the last
						// "[" before index 6 is at 2, and delete(2, 7) leaves "hi"; with no "["
						// only one character goes.
						String text2 = text.substring(selection - 1, selection);
						if ("]".equals(text2)) {
							int start = text.lastIndexOf("[", selection - 1);
							int end = selection;

							if (start >= 0) {
								mEditTextPingLun.getText().delete(start, end);
								return;
							}
						}
						mEditTextPingLun.getText().delete(selection - 1,
								selection);
					}
				} else {
					// 这里直接就是 string了
					int count = mEmotionPage * 17 + arg2;
					// A face whose drawable decodes is inserted as its key text and re-rendered
					// through StringUtils.addStringLight; if it does not decode, the key is
					// inserted as plain text.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							(Integer) ZenraTroApplication.getInstance().getFaceMap()
									.values().toArray()[count]);
					if (bitmap != null) {
						// 特殊表情动漫表情，字符串替换
						String emojiStr = mFaceMapKeys.get(count);
						String content = mEditTextPingLun.getText().toString();
						String content1 = content.substring(0, selection);
						String content2 = content.substring(selection,
								content.length());
						String all = content1 + emojiStr + content2;
						mEditTextPingLun.setText(StringUtils
								.addStringLight(mContext, all));
						// The cursor moves just past the inserted key: inserting a 5-character key
						// at 2 leaves it at 7.
						mEditTextPingLun.setSelection(selection
								+ (mFaceMapKeys.get(count)).length());
					} else {
						// emoji替换
						String ori = mEditTextPingLun.getText().toString();
						int index = mEditTextPingLun.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						mEditTextPingLun.setText(stringBuilder.toString());
						mEditTextPingLun.setSelection(index
								+ mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/** 禁止乱滑 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for move events stops the grid from acting on drags.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Pages hold 10 rows, so server rows (total minus posted) at a multiple of 10 mean there
		// may be more; 22 rows with 2 posted gives 20 and asks for the next page, 17 gives 7 and
		// stops.
		if ((mActionPinglun.size() - mCount) % 10 == 0) {
			PAGE++;
			getFocusActionList();
		} else {
			// The duration is passed as the raw value 1000, not as one of the Toast constants.
			Toast.makeText(this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}
}
