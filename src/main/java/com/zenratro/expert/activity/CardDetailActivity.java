/*
 * Shows one post's detail page. It fetches the post by id with paged comments, draws a header
 * (author, badges, title, content, comment count) above a list that holds the post's images first
 * and its comments after them, and lets a logged-in user send a top-level comment from an input
 * bar with an emoji pager. getCardDetail loads page 1 on first open and on pull refresh, and later
 * pages on footer load. parseTZDetail turns the response into a TZDetail and also saves badge
 * counts through setNewSms, and fillHeaderData paints the header. The isRunning flag is set in
 * each request's onStart and cleared when it ends, and the refresh, load-more, retry and send
 * paths check it before starting another request. Sharing opens a dialog for WeChat, QQ or Weibo,
 * and mBack hands the updated comment count and list position back to the caller.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import com.zenratro.expert.adapter.CardDetailHeaderAdapter;
import com.zenratro.expert.adapter.FaceAdapter;
import com.zenratro.expert.adapter.FacePageAdeapter;
import com.zenratro.expert.adapter.TZDetailAapter;
import com.zenratro.expert.data.Author;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.CardComment;
import com.zenratro.expert.data.Circle;
import com.zenratro.expert.data.Subcomment;
import com.zenratro.expert.data.TZDetail;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.ShreDialog;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 帖子的详情页
 */
@ContentView(R.layout.activity_tzdetail)
public class CardDetailActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, TZDetailAapter.ToSecondInfomationListenner, IWeiboHandler.Response {
	/**
	 * Created only during the first successful page-1 load in getCardDetail, so it stays null
	 * until the post has loaded once.
	 */
	private TZDetailAapter mTzDetailAapter;
	private TextView tv_tz_title;// 帖子标题
	/**
	 * These views live inside the inflated include_title header, not in the activity layout, so
	 * they are looked up on include_title.
	 */
	private ImageView iv_louzhu_header, iv_header_daren, iv_header_pro,iv_xin,iv_tu,iv_jing;//楼主头像 ，达人和专家标志   精 图 新
	@ViewInject(R.id.iv_share)
	private ImageView iv_share;
	/**
	 * Shows the comment count in the header; both fillHeaderData and the 2008 handler case write
	 * it in the same "共N条评论" form.
	 */
	private TextView tv_comment_num;

	/**
	 * Set to this at the start of initData; the listeners and request callbacks use it for toasts
	 * and for starting activities.
	 */
	private android.content.Context mContext;
	private LayoutInflater mInflater;
	private boolean isHasCircle = false;
	/**
	 * 帖子的详情一级评论
	 */
	private ArrayList<CardComment> mCardComments;
	/**
	 * 圈子详情的页的头部
	 */
	private View include_title;// 圈子详情的
	/**
	 * 加载圈子详情的页的头部
	 */
	private CardDetailHeaderAdapter mCardDetailHeaderAdapter;
	/**
	 * 没有数据或者网络不好的
	 */
	private View include_nodate;
	/**
	 * 发布讨论的ET
	 */
	private EditText mChatEditText;
	/**
	 * 发送TV
	 */
	private TextView mSendTv;
	/**
	 * 网络请求的工具类
	 */
	private DsHttpUtils mDsHttpUtils;
	/**
	 * 评论列表
	 */
	@ViewInject(R.id.lv_Card_Comment)
	private ListView lv_Card_Comment;
	/**
	 * 下拉刷新的控件
	 */
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	/**
	 * Loading indicator, shown only while the very first page loads and no post is held yet.
	 */
	private View mDSloadview;
	private CirclePageIndicator indicator;
	private ViewPager mFaceViewPager;
	private InputMethodManager mInputMethodManager;
	private LinearLayout mFaceRoot;
	/**
	 * Keys of the application's face map in keySet order; handleBiaoQing gets this list with the
	 * page and cell index to pick the emoji to insert.
	 */
	private List<String> mFaceMapKeys;// 表情键
	private ImageView mFaceSwitchBtn;// 表情开关按钮
	/**
	 * 贴吧的实体类
	 */
	private TZDetail mTZDetail;
	/************************ 表情 *****************************/
	private int mEmotionPage = 0;
	
	/**
	 * 请求的页码
	 */
	private int mCurrentPage = 1;

	/**
	 * 存储评论的实体类
	 */
	private CardComment mCardComment;
	/**
	 * Saved with mCardComment by toSecondInfomation and read back in onActivityResult once login
	 * returns for request 10001.
	 */
	private Subcomment mSubcomment;

	/**
	 * True while the emoji panel is shown in place of the keyboard. The emoji button toggles it;
	 * touching the input, the back key and a sent comment clear it.
	 */
	private boolean mIsFaceShow = false;
	/**
	 * The window attributes are captured once in initData; the back-key handler and the 10002
	 * result read softInputMode from them.
	 */
	private WindowManager.LayoutParams mWindowNanagerParams;
	private BitmapUtils mBitmapUtils;
	private RelativeLayout rl_nodataornetwork;
	/**
	 * Sent as "pagesize" on each detail request. parseTZDetail's end-of-list check uses a literal
	 * 10, so the two must change together.
	 */
	private int pagesize = 10;
	/**
	 * post_id is part of the detail request URL; mCircle_id is only read from the intent.
	 */
	private String mCircle_id, post_id;
	private Circle mCircle;
	/**
	 * 进行评论的用户信息实体类
	 */
	private UserInfo mUserInfo;
	/**
	 * Backing store for the "Userinfo" and "download" entries read in initData and written by
	 * setNewSms.
	 */
	private DsShareUtils mDsShareUtils;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	/**
	 * Taken from the "mFromtype" extra. When it is 168, mBack finishes with result 168 and no data
	 * instead of returning the comment count.
	 */
	private int requestCode;
	/**
	 * Taken from the "position" extra and returned unchanged by mBack, so the caller can find
	 * which row to update.
	 */
	private int position;
	/** 标签个数**/
	private int xtj;
	/**
	 * The stored "download" entry. setNewSms overwrites its badge fields and saves it back under
	 * the same key.
	 */
	private VersionDownLoad mVersion;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	private int mShareType = 1;
	/**
	 * 是否有请求正在进行
	 */
	private boolean isRunning = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册
		ViewUtils.inject(this);
		//加载layout
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//初始化Header
		initHeaderView();
		// Starts with the keyboard hidden. ADJUST_RESIZE makes the window shrink when the keyboard
		// opens, so the input bar stays visible above it.
		cancelKeyboard();
		//初始化数据
		initData();
		//注册监听
		registerListener();
		
		// The Weibo API is registered here. handleWeiboResponse, called here on re-creation and in
		// onNewIntent, passes the client's reply to onResponse.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConstant.SINA_APP_KEY);
		mWeiboShareAPI.registerApp();	// 将应用注册到微博客户端
		// 当 Activity 被重新初始化时，
        // 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

	}

	/**
	 * The header is inflated with no parent so that getCardDetail can later attach it with
	 * addHeaderView. The empty, loading and comment-bar views come from the activity's own layout.
	 */
	private void initHeaderView() {
		include_title = mInflater.inflate(R.layout.carddetail_title, null);
		include_nodate = findViewById(R.id.include_nodate);// 没有网的情况
		rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);//
		mDSloadview = findViewById(R.id.mDSloadview);
		iv_louzhu_header = (ImageView) include_title.findViewById(R.id.iv_louzhu_header);
		iv_header_daren = (ImageView) include_title.findViewById(R.id.iv_header_daren);
		iv_header_pro = (ImageView) include_title.findViewById(R.id.iv_header_pro);
		//精新图
		iv_xin = (ImageView) include_title.findViewById(R.id.iv_xin);
		iv_tu = (ImageView) include_title.findViewById(R.id.iv_tu);
		iv_jing = (ImageView) include_title.findViewById(R.id.iv_jing);
		tv_tz_title = (TextView) include_title.findViewById(R.id.tv_tz_title);
		tv_comment_num = (TextView) include_title.findViewById(R.id.tv_comment_num);
		
		
		tv_author_name = (TextView) include_title.findViewById(R.id.tv_author_name);
		tv_header_time = (TextView) include_title.findViewById(R.id.tv_header_time);
		tv_card_content = (TextView) include_title.findViewById(R.id.tv_card_content);
		/*************** 评论 *********************/
		mSendTv = (TextView) findViewById(R.id.send_message_tv);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		mChatEditText = (EditText) findViewById(R.id.circle_publicd_discuss_edit_input);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceSwitchBtn = (ImageView) findViewById(R.id.iv_biaoqing);
	}
	/**
	 * Sets the soft input mode for the whole window before any view takes focus.
	 */
	private void cancelKeyboard() {
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
	}
	/**
	 * 从圈子的详情页UI的显示表情
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 6601 and 2008 are sent from this class: 6601 by the emoji button with a delay, 2008
			// by a successful comment send.
			switch (msg.what) {

			// Arrives 200 ms after the keyboard was told to hide, so the panel appears once the
			// keyboard is gone rather than both at once.
			case 6601:// 从UI线程显示表情
				mFaceRoot.setVisibility(View.VISIBLE);
				break;
			case 2008:// 评论发布成功
				// Scrolls to the new comment. toSubComment inserted it at index images.size(), and
				// the header view takes list position 0, so its list position is images.size()+1.
				// For example, with 3 images the comment sits at data index 3 and list position 4;
				// with no images it sits at position 1.
				if (mTZDetail.getmImages() != null && mTZDetail.getmImages().size() != 0) {
					lv_Card_Comment.setSelection(mTZDetail.getmImages().size() + 1);
				} else {
					lv_Card_Comment.setSelection(1);
				}
				// comment_count must be empty or a decimal integer string here, because
				// Integer.valueOf throws on anything else; empty counts as 0. It is kept as a
				// string because mBack returns it as the "comment_num" extra.
				int a = (StringUtils.isNullOrEmpty(mTZDetail.comment_count) ? 0
						: Integer.valueOf(mTZDetail.comment_count).intValue()) + 1;
				mTZDetail.comment_count = a + "";
				// Uses the same "共N条评论" text as fillHeaderData, so the header matches after a
				// refresh.
				tv_comment_num.setText("共" + mTZDetail.comment_count + "条评论");
				StringUtils.closeInputSoftState(CardDetailActivity.this);
				break;
			case 6602:
				StringUtils.closeInputSoftState(CardDetailActivity.this);
				break;

			default:
				break;
			}
		}
	};
	private TextView tv_author_name;
	/*************************** UI触发 **************************************/
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// One listener serves the toolbar buttons and the share dialog, which gets this
			// listener in share(); that is why the dialog button ids are handled here.
			switch (v.getId()) {
			case R.id.mIVBack:
				StringUtils.hideInput(mContext, mChatEditText);
				mBack();
				break;
			case R.id.iv_share:
				if (mTZDetail != null) {
					share();
				}
				break;
			// 评论中的表情
			case R.id.iv_biaoqing:
				// The input gets focus before the switch so that emoji picked from the panel go
				// into it.
				mChatEditText.setFocusable(true);
				mChatEditText.setFocusableInTouchMode(true);
				mChatEditText.requestFocus();
				if (!mIsFaceShow) { // 显示表情
					mFaceViewPager.setCurrentItem(0);
					mFaceSwitchBtn.setImageResource(R.drawable.jianpanselecter);
					// The keyboard is hidden now, and the panel is shown later through message
					// 6601, so the two do not overlap on screen.
					mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
					mHandler.sendEmptyMessageDelayed(6601, 200);
					mIsFaceShow = true;
				} else { // 显示键盘
					// Switching back to the keyboard hides the panel and restores the emoji icon
					// on the button.
					mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
					StringUtils.openKeybord(mChatEditText, CardDetailActivity.this);
					mFaceRoot.setVisibility(View.GONE);
					mIsFaceShow = false;
				}
				break;
			case R.id.send_message_tv:
				// Text that is blank after trimming is rejected. Without a stored user,
				// LoginActivity opens with 10002, and onActivityResult sends the comment after a
				// successful login.
				if (StringUtils.isNullOrEmpty(mChatEditText.getText().toString().trim())) {
					Toast.makeText(mContext, "回复内容不能为空", 2000).show();
				} else {
					// 登录
					if (mUserInfo == null) {
						startActivityForResult(new Intent(mContext, LoginActivity.class), 10002);

					} else {
						// Skipped while another request is running, so a double tap cannot post
						// the same comment twice.
						if (!isRunning) {
							toSubComment();
						}
					}
				}
				break;
				/***分享的布局*/
				case R.id.mBtnCancel:
					// Each share target closes the dialog first, then hands off to its SDK.
					dialog.dismiss();
					break;
				case R.id.mLinearLayoutWeixinfri:// 微信朋友圈
					dialog.dismiss();
					toShareWeixin(false);
					break;
				case R.id.mLinearLayoutQq:// QQ
					dialog.dismiss();
					// Setting 1 here means qqShareListener.onCancel shows its cancel toast; that
					// toast is skipped only when shareType is 5.
					shareType = 1;
					// The QQ share bundle uses the post's title, content, share_link and
					// share_image; the post must already be loaded, which the iv_share check
					// ensures before the dialog opens.
					final Bundle params = new Bundle();
					params.putString("title", mTZDetail.title);//标题
					params.putString("summary", mTZDetail.content);//摘要
					params.putString("targetUrl", mTZDetail.share_link);//分享的链接地址
					params.putString("imageUrl",mTZDetail.share_image);//图片地址
					
					toShareQQ(params);
					break;
				case R.id.mLinearLayoutWeixin:// 微信
					dialog.dismiss();
					toShareWeixin(true);
					break;
				case R.id.mLinearLayoutWeibo:// Weibo
					dialog.dismiss();
					toShareWeibo();
					break;
			default:
				break;

			}
		}
	};
	
	// qq分享
	private Tencent mTencent;
	@SuppressWarnings("unused")
	private void registerListener() {
		// The empty or network-error view doubles as a retry button. It is only made visible after
		// a page-1 failure, so the retry asks for page 1 again.
		rl_nodataornetwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries only when the device reports a network and no request is running;
				// otherwise it shows a toast.
				if (DSDeviceUtil.isNetworkAvailable(mContext)) {
					if (!isRunning) {
						getCardDetail();
					}
				} else {
					Toast.makeText(mContext, "请检查网络设置", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Both pull directions are enabled: header refresh resets to page 1 and footer load asks
		// for the next page.
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setLoadMoreEnable(true);
		mPullRefreshView.setPullRefreshEnable(true);
		mFaceSwitchBtn.setOnClickListener(mOnClickListener);
		iv_share.setOnClickListener(mOnClickListener);
		mIVBack.setOnClickListener(mOnClickListener);
		mSendTv.setOnClickListener(mOnClickListener);
		// Touching the input returns to keyboard mode. It returns false so the EditText still gets
		// the touch and places the cursor.
		mChatEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
				return false;
			}
		});

		// Any focus change, gained or lost, hides the emoji panel.
		mChatEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mFaceRoot.setVisibility(View.GONE);
			}
		});

		mChatEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back with the keyboard up or the emoji panel shown is consumed to close the
				// panel; otherwise it returns false and the activity's back handling runs.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mWindowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
							|| mIsFaceShow) {
						mFaceRoot.setVisibility(View.GONE);
						mIsFaceShow = false;
						return true;
					}
				}
				return false;
			}
		});

		// Touching the comment list clears focus and closes both the keyboard and the panel. It
		// returns false so the list still scrolls.
		lv_Card_Comment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mChatEditText.clearFocus();
				mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
				StringUtils.closeInputSoftState(CardDetailActivity.this);
				mFaceRoot.setVisibility(View.GONE);
				return false;
			}
		});
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Needed when the Weibo client returns to this existing activity instead of creating a new
		// one.
		super.onNewIntent(intent);
		
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	/**************************** 分享 ****************************/
	/**
	 * 分享到微信
	 */
	@SuppressWarnings("deprecation")
	protected void toShareWeixin(boolean flag) {

		// flag true shares to a chat session with title and description. false shares to the
		// timeline, where the title field carries title and content joined by a newline. Content
		// longer than 50 characters is cut to its first 49; content of 50 or fewer goes whole.
		WXWebpageObject webpage = new WXWebpageObject(mTZDetail.share_link);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.mediaObject = webpage;
		// The thumbnail comes from share_image through BitmapHelp; the same helper makes the Weibo
		// thumbnail.
		msg.setThumbImage(BitmapHelp.getAuthorImage(mTZDetail.share_image, this));
		if(flag){//微信好友
			msg.title = mTZDetail.title;
			if(mTZDetail.content.length()>50){
				msg.description = mTZDetail.content.substring(0, 49);
			}else{
				msg.description = mTZDetail.content;
			}
		}else{//朋友圈
			if (mTZDetail.content.length() > 50) {
				msg.title = mTZDetail.title + "\n" + mTZDetail.content.substring(0, 49);
			} else {
				msg.title = mTZDetail.title + "\n" + mTZDetail.content;
			}	
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// The scene follows flag: WXSceneSession for a chat, WXSceneTimeline for the timeline.
		req.scene = flag ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID).sendReq(req);

	}
	/**
	 * Gives each request a transaction string of the type followed by the current time in
	 * milliseconds, or only the milliseconds when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * 分享的布局集合
	 */
	private ShreDialog dialog;
	/**
	 * 分享弹出对话框
	 */
	@SuppressWarnings("deprecation")
	private void share() {
		// A new dialog is made on each share tap and kept in the field, so the click handlers,
		// onResponse and onActivityResult can dismiss it.
		dialog = new ShreDialog(this, mOnClickListener);
		dialog.show();
	}

	/**
	 * Receives the outcome of shareToQQ and reports it with a toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5) {
				Toast.makeText(CardDetailActivity.this, "分享取消", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(CardDetailActivity.this, "分享完成", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(CardDetailActivity.this, "分享失败", Toast.LENGTH_LONG).show();
		}

	};
	/**
	 * The QQ call is posted to the SDK's main-thread handler. Nothing happens if mTencent is null;
	 * initData creates it.
	 */
	private void toShareQQ(final Bundle params) {
		ThreadManager.getMainHandler().post(new Runnable() {  
			public void run() {  
				if (null != mTencent) {  
					mTencent.shareToQQ(CardDetailActivity.this, params, qqShareListener);  
				}  
			}  
		});  
	}
	/**
	 * QQ分享类型
	 */
	private int shareType = 1;
	/**
	 * 微博的分享接口
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * 微博回调接口
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// The Weibo result codes 0, 1 and 2 map to the success, cancel and failure toasts. Each of
		// these three also closes the share dialog if one exists.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			if (dialog != null) dialog.dismiss();
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			if (dialog != null) dialog.dismiss();
			break;
		case 2:
			Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
			if (dialog != null) dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 去分享到微博
	 */
	protected void toShareWeibo() {
		// 检查微博客户端环境是否正常，不支持时提示用户
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			// Shares only when the installed client supports the API; otherwise a toast explains
			// why and nothing is sent.
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
			TextObject mTextObject = new TextObject();
			// The text object carries the title. The webpage object carries title, description,
			// thumbnail and link, with the same 49-character cut as the WeChat share.
			mTextObject.text = mTZDetail.title;
			
			WebpageObject mediaObject = new WebpageObject();
			// A fresh GUID for each share identifies this webpage object.
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = mTZDetail.title;
			if(mTZDetail.content.length()>50){
				mediaObject.description = mTZDetail.content.substring(0, 49);	
			}else{
				mediaObject.description = mTZDetail.content;
			}
			
			mediaObject.setThumbImage(BitmapHelp.getAuthorImage(mTZDetail.share_image, this));
			mediaObject.actionUrl = mTZDetail.share_link;
			mediaObject.defaultText = mTZDetail.title;
			weiboMessage.mediaObject = mediaObject;
			weiboMessage.textObject=mTextObject;
			
			
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			mWeiboShareAPI.sendRequest(this, request);
		} else {
			Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
		}
	}





	/**
	 * 加载
	 */
	private void initData() {
		// mContext is set first because every later step in initData uses it.
		mContext = this;
		this.mTextViewWord.setText("");
		// The intent supplies post_id for the request URL, plus the list position and caller type
		// that mBack returns.
		post_id = getIntent().getStringExtra("post_id");
		position = getIntent().getIntExtra("position", 0);
		mCircle_id = getIntent().getStringExtra("mCircle_id");
		isHasCircle = getIntent().getBooleanExtra("isHasCircle", false);
		requestCode = getIntent().getIntExtra("mFromtype", 0);
		mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, CardDetailActivity.this); 
		mWindowNanagerParams = getWindow().getAttributes();
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mDsHttpUtils = new DsHttpUtils(this);
		mBitmapUtils = new BitmapUtils(this);
		mCardComments = new ArrayList<CardComment>();
		mDsShareUtils = new DsShareUtils(this);
		// Null when no user is logged in. getCardDetail then sends no sesstoken header, and
		// sending a comment goes through login first.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
		// The emoji pager must be built before the first request so the input bar is ready when
		// the page shows.
		initFacePage();

		getCardDetail();
	}

	/**
	 * Posts a top-level comment with the user's session token. It needs mUserInfo and mTZDetail to
	 * be set, which the send button and the 10002 login path ensure.
	 */
	private void toSubComment() {
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addHeader("sesstoken", mUserInfo.sesstoken);
		mRequestParams.addBodyParameter("post_id", mTZDetail.post_id);
		// The raw text is sent; only the emptiness check trims it.
		mRequestParams.addBodyParameter("content", mChatEditText.getText().toString());
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.app.example/post/comment", mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException mHttpException, String msg) {
				// On failure the flag is released so the user can try again. The typed text stays
				// in the input.
				isRunning = false;
			}

			@Override
			public void onStart() {
				super.onStart();
				// Set when the request actually starts; the callers test it before calling, so a
				// second tap while this runs is ignored.
				isRunning = true;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isRunning = false;
				mFaceRoot.setVisibility(View.GONE);
				mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String msg = jsonObject.optString("msg");
					String res = jsonObject.optString("res");
					String data = jsonObject.optString("data");
					// The path data.post_comment locates the new comment object inside the
					// response.
					List<String> list = new ArrayList<String>();
					list.add("data");
					list.add("post_comment");
					// This is an exact test: it passes only when res equals "success".
					if ("success".equals(res)) {
						CardComment comment = JsonUtils.getBean(responseInfo.result, list, "", CardComment.class);
						// The stored user is read again so the comment shows the latest saved
						// profile; the author is built from it, not from the response.
						mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
						Author author = new Author();
						author.avatar = mUserInfo.avatar;
						author.gender = mUserInfo.gender;
						author.name = mUserInfo.name;
						author.user_id = mUserInfo.user_id;
						comment.setmAuthor(author);
						// The new comment goes right after the post's images, making it the first
						// comment. With 2 images it lands at index 2; with none at index 0.
						if (mTZDetail.getmImages() == null || mTZDetail.getmImages().size() == 0) {
							mCardComments.add(0, comment);
						} else {
							mCardComments.add(mTZDetail.getmImages().size(), comment);
						}
						mChatEditText.setText("");
						mChatEditText.clearFocus();
						mFaceSwitchBtn.setImageResource(R.drawable.biaoqing_selecter);
						mIsFaceShow = false;
						mTzDetailAapter.notifyDataSetChanged();
						// Hands off to message 2008, which scrolls to the comment and adds one to
						// the count.
						mHandler.sendEmptyMessage(2008);
						DsLogUtil.e("info", "comment-----"+comment.toString());
					} else {
						// Any res other than "success" shows the server's msg as the error.
						Toast.makeText(mContext, msg, 2000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * 获取帖子的详情
	 */
	private void getCardDetail() {
		// Each call asks for mCurrentPage with pagesize items. The session header is added only
		// when a user is logged in.
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("page", mCurrentPage + "");
		mRequestParams.addBodyParameter("pagesize", pagesize + "");
		if (mUserInfo != null) {
			mRequestParams.addHeader("sesstoken", mUserInfo.sesstoken);
		}

		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.app.example/post/" + post_id, mRequestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String string) {
						isRunning = false;
						// Only a page-1 failure replaces the list with the error view; a failed
						// later page keeps what is shown and only stops the spinners.
						if (mCurrentPage == 1) {// 当第一请求没有数据的时候显示为网络不好的
							lv_Card_Comment.setVisibility(View.GONE);
							mTextViewWord.setText("请检查网络连接");
							mDSloadview.setVisibility(View.GONE);
							rl_nodataornetwork.setVisibility(View.VISIBLE);
							include_nodate.setVisibility(View.VISIBLE);
						}
						mPullRefreshView.onHeaderRefreshFinish();
						mPullRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onStart() {
						super.onStart();
						// The loading view appears only for the very first load; a pull refresh
						// with a post already held keeps the list on screen.
						if (mCurrentPage == 1 && mTZDetail == null) {
							mDSloadview.setVisibility(View.VISIBLE);
							rl_nodataornetwork.setVisibility(View.GONE);
							include_nodate.setVisibility(View.VISIBLE);
						}
						isRunning = true;
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isRunning = false;
						// Page 1 covers both the first load and pull refresh. The branch below
						// tells them apart by whether mTZDetail is set.
						if (mCurrentPage == 1) {
							lv_Card_Comment.setVisibility(View.VISIBLE);
							mDSloadview.setVisibility(View.GONE);
							rl_nodataornetwork.setVisibility(View.GONE);
							include_nodate.setVisibility(View.GONE);
							// The adapter is built only on the very first successful load.
							// addHeaderView comes before setAdapter, which older platform
							// versions require.
							if (mTZDetail == null) {
								mTZDetail = parseTZDetail(responseInfo.result);
								if (mTZDetail != null && mTZDetail.getmCardComments() != null) {
									mTzDetailAapter = new TZDetailAapter(CardDetailActivity.this, mCardComments,
											mTZDetail);
									lv_Card_Comment.addHeaderView(include_title);
									mTzDetailAapter.setToSecondInfomationListenner(CardDetailActivity.this);
									lv_Card_Comment.setAdapter(mTzDetailAapter);
									// Images go in before comments. toSubComment's insert index
									// and the 2008 scroll position both depend on this order.
									if (mTZDetail.getmImages() != null && mTZDetail.getmImages().size() != 0) {
										mCardComments.addAll(mTZDetail.getmImages());
									}
									mCardComments.addAll(mTZDetail.getmCardComments());
								}
							} else {
								// On refresh the list is rebuilt from the stored post's images
								// plus the fresh comments. mTZDetail itself is not replaced, so
								// the header and images keep their first-load values.
								mCardComments.clear();
								TZDetail tz = parseTZDetail(responseInfo.result);
								if (mTZDetail.getmImages() != null && mTZDetail.getmImages().size() != 0) {
									mCardComments.addAll(mTZDetail.getmImages());
								}
								mCardComments.addAll(tz.getmCardComments());
							}
							fillHeaderData();
							if (mTzDetailAapter != null) {
								mTzDetailAapter.notifyDataSetChanged();
							}
							mPullRefreshView.onHeaderRefreshFinish();
							mPullRefreshView.onFooterLoadFinish();
						} else {
							// Later pages only append comments; images and header are left alone.
							TZDetail tz = parseTZDetail(responseInfo.result);
							mCardComments.addAll(tz.getmCardComments());
							if (mTzDetailAapter != null) {
								mTzDetailAapter.notifyDataSetChanged();
							}
							mPullRefreshView.onFooterLoadFinish();
						}
					}

				});
	}

	/**
	 * 解析帖子详情、图片和评论
	 * 
	 * @param json
	 * @return
	 */
	private TZDetail parseTZDetail(String json) {

		// Parses the post from data.post and the comments from the array under data. The post's
		// author and images, and each comment's author and subcomments, arrive as nested JSON
		// strings and are parsed one by one.
		TZDetail mTzDetail = new TZDetail();
		List<String> list1 = new ArrayList<String>();
		List<String> list2 = new ArrayList<String>();
		ArrayList<CardComment> mCardComments = new ArrayList<CardComment>();
		list2.add("data");
		list1.add("data");
		list1.add("post");

		try {
			// This runs first. If the badges cannot be read, the error is logged and post
			// parsing still goes on.
			try {
				setNewSms(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// getBean reads the object at data.post; its author field is a JSON string parsed into
			// Author on the next line.
			mTzDetail = JsonUtils.getBean(json, list1, "", TZDetail.class);
			Author author1 = JsonUtils.getBean(mTzDetail.author, null, "", Author.class);
			mTzDetail.setmAuthor(author1);
			com.alibaba.fastjson.JSONObject mJsonObject = new com.alibaba.fastjson.JSONObject();
			// Images are parsed as CardComment items so they can sit in the same list as the
			// comments.
			List<CardComment> photos = com.alibaba.fastjson.JSONObject.parseArray(mTzDetail.images, CardComment.class);
			mTzDetail.setmImages(photos);// 解析出图片的URLS
			// Reads the comments array under data; each entry is then given its parsed subcomments
			// and author, when those strings are non-empty.
			mCardComments = JsonUtils.getBeanList(json, list2, "comments", CardComment.class);
			for (int i = 0; i < mCardComments.size(); i++) {
				// 解析subcomments
				if (!StringUtils.isNullOrEmpty(mCardComments.get(i).subcomments)) {
					List<Subcomment> mSubcomments = com.alibaba.fastjson.JSONObject.parseArray(mCardComments.get(i).subcomments,
							Subcomment.class);
					mCardComments.get(i).setmSubcomments(mSubcomments);
				}
				// 解析评论人
				if (!StringUtils.isNullOrEmpty(mCardComments.get(i).author)) {
					Author author = JsonUtils.getBean(mCardComments.get(i).author, null, "", Author.class);
					mCardComments.get(i).setmAuthor(author);
				}
				
			}
			mTzDetail.setmCardComments(mCardComments);

		} catch (Exception e) {
			// After any parse error the method still returns a TZDetail with a non-null comment
			// list: the comments parsed so far, or an empty list if none were.
			e.printStackTrace();
			if (mTzDetail == null) {
				mTzDetail = new TZDetail();
			}
			if (mCardComments == null) {
				mCardComments = new ArrayList<CardComment>();
			}
			mTzDetail.setmCardComments(mCardComments);
		}
		// A page with fewer comments than a multiple of 10, or none, counts as the last page, and
		// the toast shows only for pages after the first. For example, 7 comments on page 3 gives
		// 7%10 = 7 and the toast; exactly 10 gives no toast.
		if (mCardComments.size() % 10 != 0 || mCardComments.size() == 0) {
			if (mCurrentPage != 1) {
				Toast.makeText(this, "已经加载完毕", Toast.LENGTH_LONG).show();
			}
		}
		return mTzDetail;
	}
	/**
	 * 重写小红点的逻辑
	 * @param json 
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	private void setNewSms(String json) throws Exception {
		List<String> listso1 = new ArrayList<String>();
		listso1.add("data");
		listso1.add("badges");
		Badges mBadges = JsonUtils.getBean(json, listso1, "", Badges.class);
		
		mVersion.dialog_badge=mBadges.dialog_badge;
		mVersion.sns_badge= mBadges.sns_badge;
		mVersion.message_badge=mBadges.message_badge;
		mVersion.consult_badge=mBadges.consult_badge;
		mVersion.consult2_badge=mBadges.consult2_badge;
		// Saved before the broadcast goes out, so anything that reads the entry on receipt sees
		// the new counts.
		mDsShareUtils.setShareForEntry("download", mVersion);
		Intent mIntent = new Intent("login_success");
		sendBroadcast(mIntent);
	}

	private TextView tv_header_time;
	private TextView tv_card_content;

	/**
	 * Paints the header from mTZDetail. It needs mTZDetail to be non-null; getCardDetail calls it
	 * only on page 1.
	 */
	private void fillHeaderData() {
		//1楼主的数据
		if(mTZDetail.mAuthor!=null){
			BitmapHelp.getBitmapUtils(mContext,3).display(iv_louzhu_header,mTZDetail.mAuthor.avatar);
			//2.0是否是达人
			if(!StringUtils.isNullOrEmpty(mTZDetail.mAuthor.is_pro)){
				// One icon shows when is_pro and is_expert are both 1. The next block shows the
				// other icon when is_expert is 1 and is_pro is not. For example, is_pro=1 with
				// is_expert=0 shows neither. Each test parses both fields, so both must be decimal
				// strings.
				if(Integer.valueOf(mTZDetail.mAuthor.is_pro)==1 && Integer.valueOf(mTZDetail.mAuthor.is_expert)==1){//达人与专家都有
					iv_header_daren.setVisibility(View.VISIBLE);
				}else{
					iv_header_daren.setVisibility(View.GONE);
				}
			}
			//2.0是否是否是专家
			if(!StringUtils.isNullOrEmpty(mTZDetail.mAuthor.is_expert)){
				if(Integer.valueOf(mTZDetail.mAuthor.is_expert)==1 && Integer.valueOf(mTZDetail.mAuthor.is_pro)!=1){//有
					iv_header_pro.setVisibility(View.VISIBLE);
				}else{
					iv_header_pro.setVisibility(View.GONE);//
				}
			}
			if(!StringUtils.isNullOrEmpty(mTZDetail.mAuthor.name)){
				tv_author_name.setText(mTZDetail.mAuthor.name);
			}
			// The name and the avatar do the same thing: is_expert 1 opens ProfessorActivity,
			// anything else opens PersonInfomationActivity, both with the user id and name.
			tv_author_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Integer.valueOf(mTZDetail.mAuthor.is_expert)==1){//是专家直接跳转到专家的页面
						mContext.startActivity(new Intent(mContext, ProfessorActivity.class).putExtra("userid", mTZDetail.mAuthor.user_id).putExtra("username", mTZDetail.mAuthor.name));
					}else{
						mContext.startActivity(new Intent(mContext,PersonInfomationActivity.class).putExtra("userid", mTZDetail.mAuthor.user_id).putExtra("username", mTZDetail.mAuthor.name));
					}
				}
			});
			//图标
			iv_louzhu_header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(Integer.valueOf(mTZDetail.mAuthor.is_expert)==1){//是专家直接跳转到专家的页面
						mContext.startActivity(new Intent(mContext, ProfessorActivity.class).putExtra("userid", mTZDetail.mAuthor.user_id).putExtra("username", mTZDetail.mAuthor.name));
					}else{
						mContext.startActivity(new Intent(mContext,PersonInfomationActivity.class).putExtra("userid", mTZDetail.mAuthor.user_id).putExtra("username", mTZDetail.mAuthor.name));
					}
				}
			});
		}
		//弄一个小标签计数器
		xtj=0;
		//精新图
		if(!StringUtils.isNullOrEmpty(mTZDetail.is_latest)){
			// is_latest is parsed as an integer and must equal 1, while has_images and is_selected
			// below use Boolean.valueOf, which is true only for "true" in any case; a "1" in those
			// two fields shows no icon.
			if(Integer.valueOf(mTZDetail.is_latest)==1){
				iv_xin.setVisibility(View.VISIBLE);
				xtj++;
			}else{
				iv_xin.setVisibility(View.GONE);
			}
		}else{
			iv_xin.setVisibility(View.GONE);
		}
		//是否有图
		if(!StringUtils.isNullOrEmpty(mTZDetail.has_images)){
			if(Boolean.valueOf(mTZDetail.has_images)){
				xtj++;
				iv_tu.setVisibility(View.VISIBLE);
			}else{
				iv_tu.setVisibility(View.GONE);
			}
		}else{
			iv_tu.setVisibility(View.GONE);
		}
		//精
		if(!StringUtils.isNullOrEmpty(mTZDetail.is_selected)){
			if(Boolean.valueOf(mTZDetail.is_selected)){
				xtj++;
				iv_jing.setVisibility(View.VISIBLE);
			}else{
				iv_jing.setVisibility(View.GONE);
			}
		}else{
			iv_jing.setVisibility(View.GONE);
		}
		//2. 内容
		if(!StringUtils.isNullOrEmpty(mTZDetail.content)){
			tv_card_content.setText(StringUtils.addStringLight(mContext, mTZDetail.content));
		}
		
		//帖子标题
		if(!StringUtils.isNullOrEmpty(mTZDetail.title)){
			// The more badges, the longer the run of leading spaces before the title, so the text
			// starts after the badge icons.
			if(xtj==0){
				tv_tz_title.setText(mTZDetail.title);
				}else if(xtj==1){	
				tv_tz_title.setText("    "+mTZDetail.title);
			}else if(xtj==2){
				tv_tz_title.setText("         "+mTZDetail.title);
			}else if(xtj==3){
				tv_tz_title.setText("             "+mTZDetail.title);
			}
		}
		//评论个数
		if(!StringUtils.isNullOrEmpty(mTZDetail.comment_count)){
			// An empty comment_count shows as 0, matching how the 2008 handler treats it.
			tv_comment_num.setText("共"+mTZDetail.comment_count+"条评论");
		}else{
			tv_comment_num.setText("共0条评论");
		}
		if(!StringUtils.isNullOrEmpty(mTZDetail.created_at)){
			tv_header_time.setText(mTZDetail.created_at);
			
		}
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Moves to the next page only when no request is running; otherwise it just stops the
		// footer spinner.
		if (!isRunning) {
			mCurrentPage++;
			getCardDetail();
		} else
			mPullRefreshView.onFooterLoadFinish();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		if (!isRunning) {
			// Resetting to page 1 makes getCardDetail take its refresh branch.
			mCurrentPage = 1;
			getCardDetail();
		} else
			mPullRefreshView.onHeaderRefreshFinish();
	}

	/**
	 * 回调函数
	 * 
	 * @param mCardComment
	 * @param mSubcomment
	 */
	@Override
	public void toSecondInfomation(CardComment mCardComment, Subcomment mSubcomment) {
		// Called by the adapter. The comment and subcomment are kept in fields, and the reply
		// screen opens only after LoginActivity returns with 50005 for request 10001.
		this.mCardComment = mCardComment;
		this.mSubcomment = mSubcomment;
		startActivityForResult(new Intent(this, LoginActivity.class), 10001);
	}

	/**
	 * 分享 评论
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 257:
				dialog.dismiss();
				break;
			default:
				break;
		}
		//进行评论
		if (requestCode == 10001) {
			// After login, SecondCommentActivity opens with request 10003. It gets the comment,
			// subcomment, the comment's position under the extra key "positon", type 2 and the
			// post.
			if (resultCode == 50005) {// 登录成功后请求
				startActivityForResult(
						new Intent(this, SecondCommentActivity.class).putExtra("CardComment", mCardComment)
								.putExtra("Subcomment", mSubcomment).putExtra("positon", mCardComment.position)
								.putExtra("type", 2)//两级或者一级模式
								.putExtra("mTZDetail", mTZDetail),
						10003);
			}
		} else if (requestCode == 10002) {
			// The comment the user typed before logging in is sent now. mUserInfo is reloaded
			// because it was null when login started.
			if (resultCode == 50005) {
				if (mWindowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						|| mIsFaceShow) {
					mFaceRoot.setVisibility(View.GONE);
					mIsFaceShow = false;
				}
				mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
				if (!isRunning) {
					toSubComment();
				}
			}
		} else if (requestCode == 10003) {// 刷新2级列表
			// The reply screen returns the updated comment, its list index, the new total and up
			// to two subcomments. A total of 1 keeps only subcomment1, and a total of 0 changes
			// nothing.
			CardComment mCardComment = (CardComment) data.getSerializableExtra("mCardComment");
			List<Subcomment> mSubcomments = new ArrayList<Subcomment>();
			int posi = data.getIntExtra("positon", 0);
			int total = data.getIntExtra("size", 0);
			Subcomment subcomment1 = (Subcomment) data.getSerializableExtra("subcomment1");
			Subcomment subcomment2 = (Subcomment) data.getSerializableExtra("subcomment2");
			if (mCardComments != null && mCardComments.size() != 0 && total != 0) {
				if (total == 1) {// 只能添加一条
					mSubcomments.add(subcomment1);
					mCardComment.setmSubcomments(mSubcomments);
					mCardComment.subcomments_total = "" + total;
					// The entry is swapped at posi and the list scrolls to posi+1 to allow for the
					// header; for example, posi 4 ends at list position 5.
					mCardComments.remove(posi);
					mCardComments.add(posi, mCardComment);
					mTzDetailAapter.notifyDataSetChanged();
					lv_Card_Comment.setSelection(posi + 1);
				} else {// 可以添加两条
					mSubcomments.add(subcomment1);
					mSubcomments.add(subcomment2);
					mCardComment.setmSubcomments(mSubcomments);
					mCardComment.subcomments_total = "" + total;
					mCardComments.remove(posi);
					mCardComments.add(posi, mCardComment);
					mTzDetailAapter.notifyDataSetChanged();
					lv_Card_Comment.setSelection(posi + 1);
				}
			}

		}

	}

	/**
	 * 表情的加载和转换
	 */
	private void initFacePage() {
		// Builds a fixed set of four emoji pages. Each page's GridView gets its page index, and
		// the pager's selected page is kept in mEmotionPage for handleBiaoQing.
		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 4; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mEmotionPage);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		// The panel starts hidden; only the emoji button makes it visible.
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mEmotionPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/***
	 * 添加内容到GridView
	 * 
	 * @param i
	 * @return
	 */
	private GridView getGridView(final int i) {
		// A six-column grid of faces for page i with a transparent selector and background.
		GridView gv = new GridView(mContext);
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		gv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(android.view.Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		// Move events are consumed so the grid does not scroll inside the pager; taps still reach
		// the item click listener.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// handleBiaoQing gets the cell index and the current page, so the same cell on
				// different pages inserts different emoji.
				StringUtils.handleBiaoQing(mChatEditText, arg2, mEmotionPage, mContext, mFaceMapKeys);
			}
		});
		return gv;
	}

	/**
	 * 防止滑动
	 * 
	 * @return
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns true only for ACTION_MOVE, which consumes drags and lets down and up
				// events through.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		};
	}

	/**
	 * 触发回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs mBack, which sets the result and finishes, and the event then still goes to
		// super.onKeyDown.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 回退键
				mBack();
			break;
			default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void mBack() {
		// A 168 caller gets result 168 with no data. Any other caller gets 10088 with comment_num
		// and position once the post has loaded, or -1 (the value of Activity.RESULT_OK) if it
		// never loaded.
		if (requestCode == 168) {
			setResult(168);
			finish();
		} else {
			if (mTZDetail != null) {
				Intent intent = new Intent();
				intent.putExtra("comment_num", mTZDetail.comment_count);
				intent.putExtra("position", position);
				setResult(10088, intent);
				finish();
			} else {
				setResult(-1);
				finish();
			}
		}
	}
}
