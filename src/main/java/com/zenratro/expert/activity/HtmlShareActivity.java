/*
 * Shows a lecture, article or book page in a WebView and lets the user share it to QQ, WeChat
 * chat, WeChat Moments or Weibo. onCreate reads the intent extra "from" to decide which of the
 * three entities holds the data and loads that entity's jump_link. The fields from, lectures,
 * articles, books and mProfessor set there are read again by every share path. Tapping the share
 * bar opens ShreDialog with mOnclcker, whose item ids route to toShareQQ, toShareWeixin or
 * toShareWeibo. Each of these builds its SDK message from the entity's share_link, title and HTML
 * introduction, with the professor's avatar as the image.
 */
package com.zenratro.expert.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Articles;
import com.zenratro.expert.data.Books;
import com.zenratro.expert.data.Lectures;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.data.Version;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ShreDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

@ContentView(R.layout.html)
public class HtmlShareActivity extends BaseActivity {
	
	@ViewInject(R.id.webView)
	private WebView mWebView;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mLinearLayoutShare)
	private LinearLayout mLinearLayoutShare;
	/**
	 * Selects the content type: "1" for lectures, "2" for articles and "3" for books; any other
	 * value leaves all three entities null and url empty.
	 */
	private String from="";
	private String title="";
	private DsShareUtils mDsShareUtils;
	private Version version;
	@ViewInject(R.id.include_nodate)
	private View notData;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	/**
	 * Page loaded in the WebView, taken from the entity's jump_link; shares use share_link
	 * instead, and an empty value blocks both loading and the share dialog.
	 */
	String url="";
	private Lectures lectures;
	private Articles articles;
	private Books books;
	private ProfresorEntity mProfessor;
	private DSLocationManager mLocation;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private ShreDialog dialog;
	/**
	 * Read only by qqShareListener.onCancel, which stays silent when this is 5; the QQ path sets
	 * it to 1.
	 */
	private int shareType=1;
	private Tencent mTencent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		from=getIntent().getStringExtra("from");
		mProfessor=(ProfresorEntity) getIntent().getSerializableExtra("mProfessor");
		// The "url" extra holds a serialized entity, not a string, and its class must match the
		// from value for the cast to succeed.
		if ("1".equals(from)) {
			lectures=(Lectures) getIntent().getSerializableExtra("url");
			url=lectures.jump_link;
		}else if ("2".equals(from)) {
			articles=(Articles) getIntent().getSerializableExtra("url");
			url=articles.jump_link;
		}else if ("3".equals(from)) {
			books=(Books) getIntent().getSerializableExtra("url");
			url=books.jump_link;
		}
		title=getIntent().getStringExtra("title");
		if (!StringUtils.isNullOrEmpty(title)) {
			mTVtitle.setText(title);
		}
		// With an unknown from value or an empty jump_link, nothing is loaded and the page stays
		// blank.
		if (!StringUtils.isNullOrEmpty(url)) {
			mWebView.loadUrl(url);
		}
		mDsShareUtils=new DsShareUtils(this);
		//微博
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConstant.SINA_APP_KEY);
		//qq
		mTencent=Tencent.createInstance(AppConstant.QQ_APP_ID, this);
		version=mDsShareUtils.getEntryForShare("Version", Version.class);
		// Text for the no-data view, which is shown when a page load reports an error.
		mTextViewWord.setText("请检查网络连接");
		mIVBack.setOnClickListener(mOnClickListener);
		notData.setOnClickListener(mOnClickListener);
		mLinearLayoutShare.setOnClickListener(mOnClickListener);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			// On a load error the WebView is hidden and the no-data view shown; tapping that view
			// reloads url through the include_nodate case.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				notData.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}
			// Returning the default result lets the WebView follow the link itself; the views are
			// reset first so a page that failed earlier does not leave the error view up.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				notData.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mLinearLayoutShare:
				// Without a url there is nothing to share, so the dialog is not opened.
				if (!StringUtils.isNullOrEmpty(url)) {
					share();
				}
				break;
			case R.id.mIVBack:
				finish();
				break;
			// Retry swaps the error view back to the WebView before reloading, so a second failure
			// shows it again through onReceivedError.
			case R.id.include_nodate:
				notData.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl(url);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * qq
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			// Result callback passed to shareToQQ: each outcome shows a toast, except a cancel
			// while shareType is 5.
			if (shareType != 5) {
				Toast.makeText(HtmlShareActivity.this, "分享取消", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onComplete(Object response) {
			Toast.makeText(HtmlShareActivity.this, "分享完成", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onError(UiError e) {
			Toast.makeText(HtmlShareActivity.this, "分享失败", Toast.LENGTH_LONG).show();
		}
	};
	private void share() {
		// A new dialog is created on each tap and kept in the dialog field so that mOnclcker can
		// dismiss it after a choice.
		dialog=new ShreDialog(HtmlShareActivity.this, mOnclcker);
		dialog.show();
	}
	/**
	 * 分享
	 */
	View.OnClickListener mOnclcker=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Each platform branch dismisses the dialog after handing off the share; the cancel
			// button only dismisses.
			switch (arg0.getId()) {
			case R.id.mLinearLayoutQq:
				shareType = 1;
				final Bundle params = new Bundle();
				// These locals shadow the activity's url and title fields; QQ receives share_link,
				// not the jump_link that the WebView loaded.
				String url="";
				String title="";
				if ("1".equals(from)) {
					url=lectures.share_link;
					title=lectures.titile;
					// Html.fromHtml strips the markup so QQ gets a plain-text summary.
					params.putString("summary",Html.fromHtml(lectures.introduction).toString());
				}else if ("2".equals(from)) {
					url=articles.share_link;
					title=articles.titile;
					params.putString("summary",Html.fromHtml(articles.introduction).toString());
				}else if ("3".equals(from)) {
					url=books.share_link;
					title=books.title;
					params.putString("summary",Html.fromHtml(books.introduction).toString());
				}
				params.putString("title", title);
				params.putString("targetUrl",url);
				// mProfessor must be present in the intent, because every share path reads its
				// avatar.
				params.putString("imageUrl",mProfessor.avatar);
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
			case R.id.mLinearLayoutWeixinfri:
				toShareWeixin(false);
				dialog.dismiss();
				break;
			case R.id.mBtnCancel:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * QQ
	 * @param params
	 */
	private void toShareQQ(final Bundle params) {
		// Posted to Tencent's main-thread handler so that shareToQQ runs on the UI thread;
		// mTencent is null-checked before use.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(HtmlShareActivity.this, params, qqShareListener);
				}
			}
		});
	}
	/**
	 * 微博
	 */
	protected void toShareWeibo() {
		// Proceeds only when the installed Weibo client supports the SDK API; otherwise a toast
		// explains and nothing is sent.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			TextObject mTextObject = new TextObject();
			WebpageObject mediaObject = new WebpageObject();
			// Each share gets a fresh GUID as the webpage object's identifier.
			mediaObject.identify = Utility.generateGUID();
			if ("1".equals(from)) {
				mTextObject.text=lectures.titile;
				mediaObject.title = lectures.titile;
				// The length test uses the raw HTML, but the cut applies to the stripped text. For
				// example, an 80-character raw introduction that strips to 60 characters is cut to
				// 49. A 40-character raw introduction is used whole.
				if (lectures.introduction.length()>50) {
					mediaObject.description =cut(Html.fromHtml(lectures.introduction).toString(), 49);
				}else {
					mediaObject.description =Html.fromHtml(lectures.introduction).toString();
				}
				mediaObject.actionUrl = lectures.share_link;
				mediaObject.defaultText = lectures.titile;
			}else if ("2".equals(from)) {
				mTextObject.text=articles.titile;
				mediaObject.title = articles.titile;
				if (articles.introduction.length()>50) {
					mediaObject.description = cut(Html.fromHtml(articles.introduction).toString(), 49);
				}else {
					mediaObject.description = Html.fromHtml(articles.introduction).toString();
				}
				mediaObject.actionUrl = articles.share_link;
				mediaObject.defaultText = articles.titile;
			}else if ("3".equals(from)) {
				mTextObject.text=books.title;
				mediaObject.title = books.title;
				if (books.introduction.length()>50) {
					mediaObject.description = cut(Html.fromHtml(books.introduction).toString(), 49);
				}else {
					mediaObject.description = Html.fromHtml(books.introduction).toString();
				}
				mediaObject.actionUrl = books.share_link;
				mediaObject.defaultText = books.title;
			}
			// BitmapHelp builds the thumbnail from the avatar URL, and its result is passed
			// straight to the SDK.
			mediaObject.setThumbImage(BitmapHelp.getAuthorImage(mProfessor.avatar,this));
			weiboMessage.mediaObject = mediaObject;
			weiboMessage.textObject=mTextObject;
			// 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(this, request);
		}else {
			Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * 微信
	 */
	protected void toShareWeixin(boolean isPeople) {
		// Same entity selection as in onCreate, but it picks share_link as the webpage target.
		String url="";
		if ("1".equals(from)) {
			url=lectures.share_link;
		}else if ("2".equals(from)) {
			url=articles.share_link;
		}else if ("3".equals(from)) {
			url=books.share_link;
		}
		WXWebpageObject webpage = new WXWebpageObject(url);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.setThumbImage(BitmapHelp.getAuthorImage(mProfessor.avatar,this));
		msg.mediaObject = webpage;
		if ("1".equals(from)) {
			// When isPeople is true the share goes to a chat, with title and description kept
			// separate. When it is false the share goes to Moments, where the title and
			// introduction are joined by a newline into the title alone.
			if (isPeople) {
				msg.title=lectures.titile;
				// Example: a 150-character raw introduction triggers the cut, and the stripped
				// text is cut to 99 characters. At 100 raw characters or fewer, the whole stripped
				// text is used.
				if (lectures.introduction.length()>100) {
					msg.description = cut(Html.fromHtml(lectures.introduction).toString(), 99);
				}else {
					msg.description = Html.fromHtml(lectures.introduction).toString();
				}
			}else {
				if (lectures.introduction.length()>100) {
					msg.title = cut(Html.fromHtml(lectures.titile+"\n"+lectures.introduction).toString(), 99);
				}else {
					msg.title = Html.fromHtml(lectures.titile+"\n"+lectures.introduction).toString();
				}
			}
		}else if ("2".equals(from)) {
			if (isPeople) {
				msg.title=Html.fromHtml(articles.titile).toString();
				if (articles.introduction.length()>100) {
					msg.description = cut(Html.fromHtml(articles.introduction).toString(), 99);
				}else {
					msg.description =Html.fromHtml(articles.introduction).toString();
				}
			}else {
				if (articles.introduction.length()>100) {
					msg.title = cut(Html.fromHtml(articles.titile+"\n"+articles.introduction).toString(), 99);
				}else {
					msg.title = Html.fromHtml(articles.titile+"\n"+articles.introduction).toString();
				}
			}
		}else if ("3".equals(from)) {
			if (isPeople) {
				msg.title=Html.fromHtml(books.title).toString();
				if (books.introduction.length()>100) {
					msg.description = cut(Html.fromHtml(books.introduction).toString(), 99);
				}else {
					msg.description =Html.fromHtml(books.introduction).toString();
				}
			}else {
				if (books.introduction.length()>100) {
					msg.title = cut(Html.fromHtml(books.title+"\n"+books.introduction).toString(), 99);
				}else {
					msg.title = Html.fromHtml(books.title+"\n"+books.introduction).toString();
				}
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// isPeople selects a chat session; otherwise the share goes to the Moments timeline.
		req.scene =  isPeople? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		// A fresh IWXAPI is created for each send, using the app's WeChat id.
		IWXAPI api=WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID);
		api.sendReq(req);
	}
	/**
	 * Appends the current time in milliseconds to type, giving for example "webpage" plus the
	 * time; a null type gives the time alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * Returns the first n characters when s is longer than n, and s unchanged otherwise.
	 */
	private static String cut(String s, int n) {
		return s.length() > n ? s.substring(0, n) : s;
	}
}
