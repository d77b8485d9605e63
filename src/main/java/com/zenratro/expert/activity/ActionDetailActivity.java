/*
 * Shows the detail screen for one event. On create it reads the event id from the launching
 * intent, requests the event's poster list and detail record over HTTP, and fills a looping poster
 * pager, a WebView of the event's introduction page, the price, title, address, comment count and
 * a follow button from the parsed Tree. Once the detail record is loaded, buttons open the map,
 * the comment list, the phone dialer and a share dialog that sends the event's link, title,
 * introduction and image to WeChat, QQ or Weibo. Following and unfollowing are POST requests that
 * carry the stored session token. On success they update the button and notify the static SmsChage
 * listener with the position the caller passed in. A scroll listener fades the top bar and swaps
 * the back and share icons, and location callbacks only refresh the cached location that the
 * detail request reads.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ActionDetailAdapter;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.Shuffling;
import com.zenratro.expert.data.Tree;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CtroSrollViewPager;
import com.zenratro.expert.view.NewScrollView;
import com.zenratro.expert.view.ShreDialog;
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

/**
 * The layout named in ContentView is applied by ViewUtils.inject in onCreate, which also fills
 * every ViewInject field and binds onclick. The activity acts as its own location listener,
 * page-change listener and Weibo response handler.
 */
@ContentView(R.layout.actiondetail)
public class ActionDetailActivity extends BaseActivity implements
		DSLocationManager.LocationListener, ViewPager.OnPageChangeListener,IWeiboHandler.Response {
	
	/**
	 * Static, so one listener is shared by every instance of this screen. It is set from outside
	 * through setmSmsChage and is called by the follow and unfollow callbacks only when the intent
	 * carried a position.
	 */
	static SmsChage mSmsChageAll;
	public static SmsChage getmSmsChage() {
		return mSmsChageAll;
	}

	public static void setmSmsChage(SmsChage mSmsChage) {
		ActionDetailActivity.mSmsChageAll = mSmsChage;
	}
	@ViewInject(R.id.mViewPagerVideo)
	private CtroSrollViewPager mViewPagerVideo;

	@ViewInject(R.id.mViewGroup)
	private LinearLayout mViewGroup;

	@ViewInject(R.id.mWebViewActionDetail)
	private WebView mWebViewActionDetail;

	@ViewInject(R.id.mTextViewActionPrice)
	private TextView mTextViewActionPrice;

	@ViewInject(R.id.mTextViewActionTitle)
	private TextView mTextViewActionTitle;

	@ViewInject(R.id.mTextViewActionAddress)
	private TextView mTextViewActionAddress;

	@ViewInject(R.id.mTextViewPingLunNum)
	private TextView mTextViewPingLunNum;

	@ViewInject(R.id.mImageViewPingLun)
	private ImageView mImageViewPingLun;

	@ViewInject(R.id.mImageViewdaohang)
	private ImageView mImageViewdaohang;
	@ViewInject(R.id.mScrollViewProfessor)
	private NewScrollView mScrollViewProfessor;

	@ViewInject(R.id.mFrameLayoutHeader)
	private FrameLayout mFrameLayoutHeader;
	@ViewInject(R.id.mImageViewShare)
	private ImageView mImageViewShare;

	@ViewInject(R.id.mImageViewBack)
	private ImageView mImageViewBack;
	@ViewInject(R.id.mLine)
	private View mLine;
	@ViewInject(R.id.mTopBac)
	private View mTopBac;

	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;

	private UserInfo mUserInfo;

	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	private List<View> views;// 视频页面集合
	private List<ImageView> tips;// 底部点点集合

	private ArrayList<Shuffling> mShuffing;
	
	/**
	 * Holds a page index of the padded pager, where 1 to mShuffing.size() are real posters, not a
	 * zero-based poster index; toScanImage passes it on unchanged.
	 */
	private int mSelectPosition = 0;

	/**
	 * Read from the intent extra "event_id" and built into the poster, detail, follow and unfollow
	 * URLs, so a missing extra yields paths ending in "null".
	 */
	private String event_id;

	private DsHttpUtils http;

	private DsShareUtils mDsShareUtils;

	private DSLocationManager mLocation;

	@ViewInject(R.id.mBtnFocus)
	private TextView mBtnFocus;

	/**
	 * Stays null until the detail response parses. Call, share, comment and map actions check it
	 * first because each of them reads its fields.
	 */
	private Tree mTree;
	
	@ViewInject(R.id.mBtnCall)
	private TextView mBtnCall;

	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;

	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	private ActionDetailAdapter mViewPagerAdapter;

	/**
	 * The QQ cancel toast is suppressed when this equals 5; the QQ share path sets it to 1 before
	 * sharing.
	 */
	private int shareType = 1;

	/**
	 * One handler for all six header and bottom buttons, bound by ViewUtils.inject through the
	 * OnClick annotation, so the ids here must match those listed in the annotation.
	 */
	@OnClick(value = { R.id.mImageViewShare, R.id.mImageViewBack,R.id.mBtnFocus,R.id.mBtnCall,R.id.mImageViewdaohang,R.id.mImageViewPingLun})
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mImageViewdaohang:
			daohaoDialog();
			break;
		case R.id.mImageViewPingLun:
			toPinglun();
			break;
		case R.id.mBtnFocus:
			startFocus();
			break;
		case R.id.mBtnCall:
			// toCall builds the dial URI from mTree.contact, so the call button does nothing until
			// the detail record has loaded; the consult request is sent right after the dialer
			// opens.
			if (mTree == null) break;
			toCall();
			TOConsult();
			break;
		case R.id.mImageViewShare:
			if (mTree!=null) {
				share();
			}
			break;
		case R.id.mImageViewBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Hands the poster list and the current padded page index to ScanImage; the list travels as an
	 * intent extra, so Shuffling must be serializable or parcelable.
	 */
	private void toScanImage() {
		Intent intent = new Intent();
		intent.setClass(this, ScanImage.class);
		intent.putExtra("iamges", mShuffing);
		intent.putExtra("position", mSelectPosition);
		startActivity(intent);
	}

	private void toPinglun() {
		if (mTree == null) return;
		Intent intent = new Intent();
		intent.putExtra("event_id", mTree.event_id);
		intent.setClass(this, ActionPingLunActivity.class);
		// Request code 168 marks the comment screen; onActivityResult adds the returned "count"
		// extra to the displayed comment total.
		startActivityForResult(intent, 168);
	}

	private void daohaoDialog() {
		Intent intent = new Intent();
		intent.setClass(this, DSMapActivity.class);
		if (mTree!=null) {
			// The coordinates are compared as strings, so only null or the exact text "0.0" counts
			// as missing; in that case the map screen is not opened at all.
			if (mTree.latitude!=null&&!"0.0".equals(mTree.latitude)&&mTree.longitude!=null&&!"0.0".equals(mTree.longitude)) {
				intent.putExtra("Address", mTree.event_address);
				intent.putExtra("lat", mTree.latitude);
				intent.putExtra("lng", mTree.longitude);
				startActivity(intent);
			}
		}
	}

	private ShreDialog dialog;
	
	/**
	 * The dialog is kept in a field so the share listener and the Weibo onResponse can dismiss it
	 * later.
	 */
	private void share() {
		dialog = new ShreDialog(this, mOnclcker);
		dialog.show();
		
	} 
	/**
	 * Every share branch reads mTree, which is safe only because the share button opens the dialog
	 * only when mTree is non-null.
	 */
	View.OnClickListener mOnclcker=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.mBtnCancel:
				dialog.dismiss();
				break;
			case R.id.mLinearLayoutWeixinfri:
				toShareWeixin(false);
				dialog.dismiss();
				break;
			case R.id.mLinearLayoutQq:
				shareType = 1;
				// The QQ SDK takes its share fields as Bundle keys: title, targetUrl, summary and
				// imageUrl, filled from the event's share link, introduction and share image.
				final Bundle params = new Bundle();
				params.putString("title",mTree.title );
				params.putString("targetUrl",
						mTree.share_link);
				params.putString("summary", mTree.introduction
						);
				params.putString("imageUrl", mTree.share_image);
				toShareQQ(params);
				dialog.dismiss();
				break;
			case R.id.mLinearLayoutWeixin:
				toShareWeixin(true);
				dialog.dismiss();
				break;
			case R.id.mLinearLayoutWeibo:
				toShareWeibo();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives the QQ SDK's share outcome and only shows a toast; the dialog was already dismissed
	 * when the share started.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5) {
				Toast.makeText(ActionDetailActivity.this, "分享取消", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(ActionDetailActivity.this, "分享完成", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(ActionDetailActivity.this, "分享失败", Toast.LENGTH_LONG).show();
		}
	};
	private Tencent mTencent;

	protected void toShareWeibo() {
		// When the installed Weibo client cannot take SDK shares, only a toast is shown and
		// nothing is sent.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			TextObject mTextObject=new TextObject();
			mTextObject.text=mTree.title;
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title =mTree.title;
			// Introductions longer than 50 characters are cut to their first 49; for example, a
			// 60-character text becomes characters 0 to 48.
			if (mTree.introduction.length()>50) {
				mediaObject.description = mTree.introduction.substring(0, 49);
			}else {
				mediaObject.description = mTree.introduction;
			}
			// The thumbnail comes from BitmapHelp using the share image reference, so it is loaded
			// while this method runs.
			mediaObject.setThumbImage(BitmapHelp.getAuthorImage(mTree.share_image, ActionDetailActivity.this));
			mediaObject.actionUrl = mTree.share_link;
			mediaObject.defaultText = mTree.title;
			weiboMessage.mediaObject = mediaObject;
			weiboMessage.textObject=mTextObject;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as the transaction id that tags this
			// request.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(ActionDetailActivity.this, request);
		} else {
			Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * isPeople picks the WeChat scene: true sends to a chat session, false posts to the timeline;
	 * the share dialog maps its two WeChat rows to these two values.
	 */
	protected void toShareWeixin(boolean isPeople) {
		WXWebpageObject webpageObject = new WXWebpageObject(
				mTree.share_link
				);
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.mediaObject = webpageObject;
		msg.title = mTree.title;
		if (mTree.introduction.length()>50) {
			msg.description = mTree.introduction.substring(0, 49);
		}else {
			msg.description = mTree.introduction;
		}
		msg.setThumbImage(BitmapHelp.getAuthorImage(mTree.share_image, ActionDetailActivity.this));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// For example, with a clock reading of 123456 the transaction becomes "webpage123456".
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isPeople ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		// A WeChat API object is created for each share with the app id from AppConstant, so no
		// shared instance or registration state is kept in this class.
		WXAPIFactory.createWXAPI(ActionDetailActivity.this, AppConstant.WX_APP_ID).sendReq(req);
	}
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * Prefixes the current millisecond time with the type so that each request gets a distinct
	 * transaction string; a null type yields only the time.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String
				.valueOf(System.currentTimeMillis()) : type+ System.currentTimeMillis();
	}

	private void toCall() {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mTree.contact));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * -168 is the default when the intent has no "postion" or "comeType" extra; the follow
	 * callbacks treat that value as "no caller position to update".
	 */
	protected int mComePostion = -168;

	private int mComeType = -168;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 这个控制打印
		LogUtils.customTagPrefix = "detail";
		LogUtils.allowI = false;
		// Must run before initData, which touches the injected views; until then every ViewInject
		// field is null.
		ViewUtils.inject(this); // 注入view和事件
		initData(savedInstanceState);
	}

	public void toLogin() {
		Intent mIntent = new Intent(this, LoginActivity.class);
		startActivityForResult(mIntent, 0);
	}

	/**
	 * The user record is reloaded from shared storage on each tap, so a login done since onCreate
	 * is picked up. Without one, the login screen opens instead.
	 */
	private void startFocus() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo == null) {
			toLogin();
		} else {
			// With no loaded record, mTree is null and the tap is treated as a follow request.
			if (mTree!=null&&"1".equals(mTree.is_focused)) {
				deleFocus();
			} else {
				toFocus();
			}
		}
	}

	/**
	 * Sends the event id and the device's own line number to the dialog endpoint, plus the session
	 * token when a user is stored; the response is only logged.
	 */
	private void TOConsult(){
		RequestParams params = new RequestParams();
		if (mUserInfo!=null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null or an empty string, in which case the mobile parameter is
		// left out.
		String mobile = tm.getLine1Number();
		if (mTree!=null&&!StringUtils.isNullOrEmpty(mTree.event_id)) {
			params.addBodyParameter("event_id", mTree.event_id);
		}
		if (!StringUtils.isNullOrEmpty(mobile)) {
			params.addBodyParameter("mobile", mobile);
		}
		http.send(HttpRequest.HttpMethod.POST, "https://api.events.example/"
				+ "event/dialog", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				DsLogUtil.e("info" + responseInfo.result);
				DsLogUtil.e("info" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	/**
	 * Uses event_id from the intent rather than mTree.event_id, and reads mUserInfo, which
	 * startFocus has just checked is non-null.
	 */
	private void toFocus() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "https://api.events.example/"
				+ "event/focus" + "/" + event_id, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---focus" + responseInfo.result);
						LogUtils.e("onSuccess---" + responseInfo.result);
						try {
							Result result = JsonUtils.getBean(
									responseInfo.result, null, "",
									Result.class);
							// Only a "success" reply changes the state. An exception such as a
							// null res field or unparseable JSON is caught and printed, and the
							// button stays as it was.
							if (result.res.equals("success")) {

								mTree.is_focused = "1";
								mBtnFocus.setTextColor(getResources()
										.getColor(R.color.dsa4a4a4));
								mBtnFocus.setText("已关注");
								// Only when the caller passed a position is the shared listener
								// told that this item is now followed.
								if (mComePostion != -168) {
									mSmsChageAll.changeNomal(mComePostion);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});
	}

	/**
	 * Mirror of toFocus for the unfollow endpoint: on success it sets is_focused to "0", restores
	 * the main colour and label, and calls changeVoice on the shared listener.
	 */
	private void deleFocus() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "https://api.events.example/"
				+ "event/notfocus" + "/" + event_id, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.e("onSuccess---del" + responseInfo.result);
							Result result = JsonUtils.getBean(
									responseInfo.result, null, "",
									Result.class);
							if (result.res.equals("success")) {
								mTree.is_focused = "0";
								mBtnFocus.setTextColor(getResources().getColor(
										R.color.main));
								mBtnFocus.setText("关注");
								if (mComePostion != -168) {
									mSmsChageAll.changeVoice(mComePostion);
									// When the caller passed comeType 168, the stored position
									// becomes 0 after the first unfollow, so later follow changes
									// report position 0.
									if (mComeType==168) {
										mComePostion=0;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});
	}

	/**
	 * Default "0" strings, replaced in initData by the cached location before the detail request
	 * is built.
	 */
	private String Latitude = "0";
	private String Longitude = "0";

	private void initData(Bundle bundle) {
		// Location lookup is started here, but its callbacks only store a Location in shared
		// storage; the detail request below reads the value cached earlier, not this new fix.
		mLocation = new DSLocationManager(this);
		mLocation.startLocationAndSendMessage();
		mLocation.setSoufunLocationListener(this);
		mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, this);
		http = new DsHttpUtils(this);
		views = new ArrayList<View>();
		tips = new ArrayList<ImageView>();
		mShuffing = new ArrayList<Shuffling>();
		mDsShareUtils = new DsShareUtils(this);
		// Both extras fall back to -168 when absent.
		mComeType = getIntent().getIntExtra("comeType", -168);
		mComePostion = getIntent().getIntExtra("postion", -168);
		mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, this);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConstant.SINA_APP_KEY);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		mWeiboShareAPI.registerApp();
		// A non-null bundle means the activity is being recreated, so the intent may carry a Weibo
		// share response to deliver to onResponse; registerApp runs first.
		if (bundle != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		mViewPagerVideo.setOnPageChangeListener(this);
		event_id = getIntent().getStringExtra("event_id");
		WebSettings webSettings = mWebViewActionDetail.getSettings();
		// 自适应手机屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		getShuffingData();
		// The cached location must exist here because its fields are read directly; it is written
		// by locationSuccess and locationError.
		mLocationCache=mDsShareUtils.getEntryForShare("location", Location.class);
		Latitude=mLocationCache.Latitude;
		Longitude=mLocationCache.Longitude;
		// Poster and detail requests run at the same time, so either response may arrive first;
		// they fill separate views and do not depend on each other.
		getActionDetailData();
		mScrollViewProfessor.setOnScrollListener(mScroll);
	}
    private Location mLocationCache;
	/**
	 * Requests the event's posters without parameters or session token and passes the raw body to
	 * fillDataShuff; on failure it only logs.
	 */
	private void getShuffingData() {
		http.send(HttpRequest.HttpMethod.POST, "https://api.events.example/" + "event/"
				+ event_id + "/posters", new RequestCallBack<String>() {
			@Override
			public void onStart() {
				LogUtils.e("onStart---");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---" + responseInfo.result);
				fillDataShuff(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("onFailure-----msg--" + msg);
			}
		});
	}

	/**
	 * The session token is optional here, while longitude and latitude always go as headers; the
	 * reply sets is_focused, which would otherwise show as not followed.
	 */
	private void getActionDetailData() {
		RequestParams params = new RequestParams();
		if (mUserInfo!=null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addHeader("longitude", "" + Longitude);
		params.addHeader("latitude", "" + Latitude);
		http.send(HttpRequest.HttpMethod.POST, "https://api.events.example/" + "event/"
				+ event_id, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				LogUtils.e("onStart---");
				mTextViewWord.setText("");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---" + responseInfo.result);
				// The empty-state include is hidden as soon as any response arrives, before
				// parsing, so a body that fails to parse leaves the views unfilled without an
				// error view.
				mIncludeNull.setVisibility(View.GONE);
				fillData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("onFailure-----msg--" + msg);
				mTextViewWord.setText("请检查网络连接");
				// On network failure the no-data view is shown, the loading view is hidden and the
				// hint text reports the network problem.
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mDSloadview.setVisibility(View.GONE);
			}
		});
	}

	protected void fillData(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data"); 
		list.add("event");
		try {
			// The event object sits under data.event in the JSON; an exception anywhere in this
			// block is caught, so the fields after the failing step stay as they were.
			mTree = JsonUtils.getBean(result, list, "", Tree.class);
			mWebViewActionDetail.loadUrl(mTree.intro_link);
			String price = mTree.price;
			// The price must parse as a number. Zero shows as free, and anything else gets
			// the currency suffix. If parsing fails, the price is left blank and the rest is filled.
			try {
				if (Double.parseDouble(price) == 0) {
					mTextViewActionPrice.setText("免费");
				} else {
					mTextViewActionPrice.setText(price + "元");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mTextViewActionTitle.setText(mTree.title);
			// For example, event_address "Hall A" with distance "2km" shows as "Hall A(2km)"; an
			// empty distance shows only the address.
			if(StringUtils.isNullOrEmpty(mTree.distance)){
				mTextViewActionAddress.setText(mTree.event_address);
			}else {
				mTextViewActionAddress.setText(mTree.event_address+"("+mTree.distance+")");
			}
		
			// The line-count check is sent to the handler instead of running here, so it runs in a
			// later message rather than within this callback.
			handler.sendEmptyMessage(0);
			mTextViewPingLunNum.setText("共" + mTree.comment_count + "条评论");
			if ("1".equals(mTree.is_focused)) {
				mBtnFocus.setTextColor(getResources().getColor(R.color.dsa4a4a4));
				mBtnFocus.setText("已关注");
			} else {
				mBtnFocus.setTextColor(getResources().getColor(R.color.main));
				mBtnFocus.setText("关注");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posters are read from the "posters" array under data. An empty list builds no pager, and a
	 * parse failure leaves mShuffing as it was.
	 */
	protected void fillDataShuff(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			mShuffing = JsonUtils.getBeanList(result, list, "posters",
					Shuffling.class);
            // An empty poster list builds no pager, so the header shows no pages and no dots.
            if (mShuffing.size()!=0) {
            	addVedioToVP();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a looping carousel of size plus two pages, where page 0 and the last page are extra
	 * ends that onPageSelected jumps away from.
	 */
	private void addVedioToVP() {
		if (mShuffing != null&&mShuffing.size()!=0) {
			// With 3 posters, 5 header views are inflated for pages 0 to 4; the adapter maps them
			// to poster data.
			for (int i = 0; i < mShuffing.size() + 2; i++) {
				LayoutInflater mFlater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = mFlater.inflate(R.layout.actiondetail_header,
						null);
				views.add(view);
			}
		}
		// One dot per page so that dot indices match page indices; the dots for the two extra end
		// pages are hidden, and dot 1 starts selected.
		for (int j = 0; j < views.size(); j++) {
			ImageView water = new ImageView(this);// 创建一个点的图片视图
			LinearLayout.LayoutParams layoutWater = new LinearLayout.LayoutParams(
					32, 32);
			layoutWater.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutWater.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			tips.add(water);
			if (j == 0) {
				water.setVisibility(View.GONE);
			} else if (j == 1) {
				water.setVisibility(View.VISIBLE);
				water.setBackgroundResource(R.drawable.lunbo_p);
			} else if (j > 1 && j < views.size() - 1) {
				water.setVisibility(View.VISIBLE);
				water.setBackgroundResource(R.drawable.lunbo);
			} else {
				water.setVisibility(View.GONE);
			}
			mViewGroup.addView(water);
			// Copies the layout params the container gave the dot on addView and adds a left
			// margin; these params are applied last.
			ViewGroup.MarginLayoutParams waterParem = new ViewGroup.MarginLayoutParams(
					water.getLayoutParams());
			waterParem.setMargins((int) getResources().getDimension( R.dimen.dd_dimen_8px),
					0, 0, 0);
			LinearLayout.LayoutParams parem = new LinearLayout.LayoutParams(
					waterParem);
			water.setLayoutParams(layoutWater);
			water.setLayoutParams(parem);
		}

		mViewPagerAdapter = new ActionDetailAdapter(this, mShuffing, views);
		mViewPagerVideo.setAdapter(mViewPagerAdapter);
		// Starts on page 1, the first real poster, since page 0 is the extra end page.
		mViewPagerVideo.setCurrentItem(1);
		// With one poster the dots are hidden and swiping is turned off, so the extra end pages
		// cannot be reached.
		if (mShuffing.size()==1) {
			mViewGroup.setVisibility(View.GONE);
			mViewPagerVideo.setScrollable(false);
		}
	}
	


	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Maps the extra end pages back to real ones: with 3 posters, page 0 jumps to page 3 and page
	 * 4 jumps to page 1, and pages 1 to 3 stay where they are.
	 */
	@Override
	public void onPageSelected(int position) {
		int realPos = position;
		if (position == 0) {
			realPos = mShuffing.size();
		} else if (position == mShuffing.size() + 1) {
			realPos = 1;
		}
		if (position != realPos)
			mSelectPosition = realPos;
		else
			mSelectPosition = position;
		// Passing false jumps without animation, so the wrap from an end page to its twin is not
		// visible; the jump to an unchanged page triggers no further wrap.
		mViewPagerVideo.setCurrentItem(mSelectPosition, false);
	
		setImageBackground(mSelectPosition);
	}

	/**
	 * Highlights only the dot whose index equals the padded page index and resets every other dot,
	 * hidden end dots included.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.size(); i++) {
			if (i == selectItems) {
				tips.get(i).setBackgroundResource(R.drawable.lunbo_p);
			} else {
				tips.get(i).setBackgroundResource(R.drawable.lunbo);
			}
		}
	}

	/**
	 * Runs for every returned result, the login screen's included; without result data, or without
	 * a "count" extra, the increment is 0 and the total only redisplays.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			String num = mTree.comment_count;
			int mPlus = 0;
			if (data == null) {
				mPlus = 0;
			} else {
				mPlus = data.getIntExtra("count", 0);
			}
			// For example, a stored count of "5" and a returned count of 2 shows 7 comments; an
			// empty count is treated as 0, and a null mTree is caught and ignored.
			if (StringUtils.isNullOrEmpty(num)) {
				num = "0";
			}
			mTree.comment_count = "" + (Integer.parseInt(num) + mPlus);
			mTextViewPingLunNum.setText("共" + mTree.comment_count + "条评论");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every known result code closes the share dialog if one was opened; any other code leaves it
	 * and shows nothing.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: 成功, 1: 取消, 2: 失败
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
			Toast.makeText(this,
					"分享失败" + "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			if (dialog != null) dialog.dismiss();
			break;
		default:
			break;
		}
	}
	private void toShareQQ(final Bundle params){
		// The QQ share is posted to the SDK's main-thread handler instead of running inline; a
		// null Tencent instance skips it silently.
		ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
        		if (mTencent != null) {
        			mTencent.shareToQQ(ActionDetailActivity.this, params,
        					qqShareListener);
        		}
            }
        });
	}

	/**
	 * Handles the message posted by fillData. When the address wraps to two lines, the
	 * comment-count view is also given two lines.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (mTextViewActionAddress.getLineCount()==2) {
				mTextViewPingLunNum.setLines(2);
			}
			return false;
		}
	});

	/**
	 * Opens the full-size image viewer for the current poster page.
	 */
	View.OnClickListener mOnclckerItem = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			toScanImage();
		}
	};

	/**
	 * Stores the fix as strings in shared storage under "location" for later detail requests; a
	 * missing city name falls back to a fixed default city.
	 */
	@Override
	public void locationSuccess(BDLocation locationInfo, boolean hasCity) {
		Location location=new Location();
		location.Latitude=""+locationInfo.getLatitude();
		location.Longitude =""+locationInfo.getLongitude();
		String mSelectCity = locationInfo.getCity();
		if (mSelectCity == null) {
			mSelectCity = "北京";
		}
		location.SelectCity=mSelectCity;
		mDsShareUtils.setShareForEntry("location", location);
	}
	/**
	 * On failure fixed fallback coordinates and city are cached instead, so a cached location is
	 * always written after a lookup ends.
	 */
	@Override
	public void locationError() {
		Location location=new Location();
		location.Latitude="39.5427";
		location.Longitude ="116.2317";
		String mSelectCity ="北京";
		location.SelectCity=mSelectCity;
		mDsShareUtils.setShareForEntry("location", location);
	}
	/**
	 * 状态监听
	 */
	NewScrollView.OnScrollListener mScroll = new NewScrollView.OnScrollListener() {
		@Override
		public void onScroll(int scrolly) {
			// all is the scroll span over which the top bar fades in. For example, with all 300:
			// third is 200 and ThirdAll is 100.
			float distance = mScrollViewProfessor.getScrollY();
			float all = mFrameLayoutHeader.getHeight()- mTopBac.getHeight();
			float third = 2.0f * all / 3.0f;
			float ThirdAll = 1.0f * all / 3.0f;
			float alpha = (1.0f) * (distance - third) / ThirdAll;
			// Past the full span the divider line shows and the alphas keep their last values,
			// since they are set only inside this branch.
			if (all > distance) {
				mLine.setVisibility(View.GONE);
				// The top background fades in linearly, for example 150 of 300 pixels gives alpha
				// 0.5.
				mTopBac.setAlpha(distance / all);
				// In the last third the back_2 and share_html icons fade in: at 250 the alpha is
				// (250 − 200) / 100 = 0.5.
				if (distance > third) {
					mImageViewBack.setImageDrawable(getResources().getDrawable(R.drawable.back_2));
					mImageViewShare.setImageDrawable(getResources().getDrawable(R.drawable.share_html));
					mImageViewBack.setAlpha(alpha);
					mImageViewShare.setAlpha(alpha);
				} else {
					// In the first two thirds the back_3 and share_2 icons fade out: at 50 the
					// alpha is (200 − 50) / 200 = 0.75.
					distance = (third - distance);
					alpha = distance / third;
					mImageViewBack.setAlpha(alpha);
					mImageViewShare.setAlpha(alpha);
					mImageViewShare.setImageDrawable(getResources().getDrawable(R.drawable.share_2));
					mImageViewBack
							.setImageDrawable(getResources().getDrawable(R.drawable.back_3));
				}

			} else {
				mLine.setVisibility(View.VISIBLE);
			}
		}

	};
}
