package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ListView;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenratro.expert.activity.ActionDetailActivity;
import com.zenratro.expert.activity.CardDetailActivity;
import com.zenratro.expert.activity.HtmlShareActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.ProfessorActivity;
import com.zenratro.expert.activity.SettingActivity;
import com.zenratro.expert.activity.ThridLoginActivity;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.activity.VoiceClassIntroActivity;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.ThirdModel;
import com.zenratro.expert.impl.WXEntryImpl;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Sharing a post, an event, an expert, an article, a class, a video and the app; the answers back from WeChat, QQ and Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	static final String SHARE = "http://app.sharehost.example/";
	static final String WEIBO_ACTION = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHost.resetBackend();
		WXAPIFactory.getSentRequests().clear();
		Tencent.getCalls().clear();
		WeiboShareSDK.getSentRequests().clear();
		// what the start-up leaves behind: the default location and the version entry
		AppHost.place("39.5427", "116.2317", "北京");
		AppHost.storeNoBadges();
	}

	/** Each of the seven screens shares its own content to a WeChat friend, moments, QQ and Weibo; cancel closes. */
	@Test
	public void everyScreenSharesItsOwnContent() {
		shareAll(AppHost.start(new Intent(app, SettingActivity.class)), R.id.mTextViewTuijiang, SHARE);
		shareAll(AppHost.start(new Intent(app, ActionDetailActivity.class).putExtra("event_id", "11")), R.id.mImageViewShare, SHARE + "event/11");
		Activity expert = AppHost.start(new Intent(app, ProfessorActivity.class).putExtra("userid", "101").putExtra("username", "王丽华"));
		shareAll(expert, R.id.mLinearLayoutShare, SHARE + "expert/101");
		shareAll(lecture(expert), R.id.mLinearLayoutShare, SHARE + "lecture/1");
		shareAll(AppHost.start(new Intent(app, VoiceClassIntroActivity.class).putExtra("voice", "34").putExtra("owner", "102")), R.id.iv_share,
				SHARE + "voice/34");
		Slide video = new Slide();
		video.jumptype = "video";
		video.jumpto = "21";
		shareAll(AppHost.start(new Intent(app, VideoDetailActivity.class).putExtra("vedio", video)), R.id.iv_share, SHARE + "video/21");
		shareAll(AppHost.start(new Intent(app, CardDetailActivity.class).putExtra("post_id", "202").putExtra("mCircle_id", "2")), R.id.iv_share,
				SHARE + "post/202");
	}

	/** A friend gets the title and the text apart, moments get them in one title; the thumbnail is the share image the screen loaded, or the app icon when it is not on the device. */
	@Test
	public void friendVersusMomentsAndThumbnail() {
		Activity intro = AppHost.start(new Intent(app, VoiceClassIntroActivity.class).putExtra("voice", "34").putExtra("owner", "102"));
		open(intro, R.id.iv_share).findViewById(R.id.mLinearLayoutWeixin).performClick();
		// the image cache is emptied before sharing to moments
		for (File f : new File(Environment.getExternalStorageDirectory(), BitmapHelp.CACHE_DIR_PATH).listFiles()) {
			f.delete();
		}
		open(intro, R.id.iv_share).findViewById(R.id.mLinearLayoutWeixinfri).performClick();
		SendMessageToWX.Req friend = wx(0), moments = wx(1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals("如何应对宝宝的情绪", friend.message.title);
		assertEquals(friend.message.title + "\n" + friend.message.description, moments.message.title);
		int icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.app_icon).getWidth();
		assertEquals(96, thumbWidth(friend));
		assertEquals(icon, thumbWidth(moments));
	}

	private static int thumbWidth(SendMessageToWX.Req req) {
		return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth();
	}

	/** The answers come back the way each screen waits for them: the QQ listener, and Weibo's codes 0, 1, 2 through onNewIntent (0 as Weibo sends it). */
	@Test
	public void qqAndWeiboAnswersReachTheScreen() {
		List<String> weiboScreens = new ArrayList<String>();
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(new Intent(WEIBO_ACTION).setPackage(app.getPackageName()), 0)) {
			assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, r.activityInfo.launchMode);
			weiboScreens.add(r.activityInfo.name);
		}
		assertEquals(4, weiboScreens.size());
		assertTrue(weiboScreens.contains(VoiceClassIntroActivity.class.getName()));
		ActivityController<VoiceClassIntroActivity> c = Robolectric.buildActivity(VoiceClassIntroActivity.class,
				new Intent(app, VoiceClassIntroActivity.class).putExtra("voice", "34").putExtra("owner", "102")).setup();
		Dialog dialog = open(c.get(), R.id.iv_share);
		dialog.findViewById(R.id.mLinearLayoutQq).performClick();
		AppHost.until(() -> Tencent.getCalls().size() == 1);
		Tencent.getCalls().get(0).listener.onComplete(null);
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
		Tencent.getCalls().get(0).listener.onCancel();
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		String[] toasts = { "分享成功", "取消分享", "分享失败Error Message: 网络异常" };
		open(c.get(), R.id.iv_share).findViewById(R.id.mLinearLayoutWeibo).performClick();
		Intent answer = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(VoiceClassIntroActivity.class.getName(), answer.getComponent().getClassName());
		c.newIntent(answer);
		assertEquals(toasts[0], ShadowToast.getTextOfLatestToast());
		for (int code = 1; code < 3; code++) {
			dialog = open(c.get(), R.id.iv_share);
			c.newIntent(new Intent(WEIBO_ACTION).putExtra("_weibo_resp_errcode", code).putExtra("_weibo_resp_errstr", "网络异常"));
			assertEquals(toasts[code], ShadowToast.getTextOfLatestToast());
			assertFalse(dialog.isShowing());
		}
	}

	/** WeChat's sign-in answer goes through WXEntryActivity and WXEntryImpl to the login screen's listener, which signs in with WeChat. */
	@Test
	public void wechatSignInAnswerReachesLogin() throws Exception {
		Activity login = AppHost.start(new Intent(app, LoginActivity.class));
		Activity entry = AppHost.start(wechatAnswer(1, 0).putExtra("_wxapi_sendauth_resp_token", "code-1"));
		assertTrue(entry.isFinishing());
		AppHost.until(() -> AppHost.calls("/user/thirdlogin2").size() == 1);
		JSONObject sent = AppHost.calls("/user/thirdlogin2").get(0).getJSONObject("params");
		String openid = AppHost.calls("/sns/userinfo").get(0).getJSONObject("params").getString("openid");
		assertEquals("weixin", sent.getString("login_type"));
		assertEquals(openid, sent.getString("open_id"));
		assertEquals("微信用户" + openid.substring(openid.length() - 4), sent.getString("name"));
		// a WeChat account not bound yet goes on to bind a phone
		AppHost.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent bind = shadowOf(login).getNextStartedActivity();
		assertEquals(ThridLoginActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(openid, ((ThirdModel) bind.getSerializableExtra("ThirdModel")).openid);
	}

	/** A sign-in answer with no login screen waiting (the app restarted by it), a share answer, a cancelled sign-in and a used code sign nobody in. */
	@Test
	public void shareAnswerCancelledSignInAndUsedCodeSignNobodyIn() {
		WXEntryImpl.getInstance().setThridLoginListener(null);
		assertTrue(AppHost.start(wechatAnswer(1, 0).putExtra("_wxapi_sendauth_resp_token", "code-0")).isFinishing());
		AppHost.frames(AppHost.start(new Intent(app, SettingActivity.class)), 200);
		assertEquals(0, AppHost.calls("/sns/oauth2/access_token").size());
		AppHost.start(new Intent(app, LoginActivity.class));
		assertTrue(AppHost.start(wechatAnswer(2, 0)).isFinishing());
		AppHost.start(wechatAnswer(1, -2).putExtra("_wxapi_sendauth_resp_token", "code-2"));
		AppHost.start(wechatAnswer(1, 0).putExtra("_wxapi_sendauth_resp_token", "code-3"));
		AppHost.until(() -> AppHost.calls("/user/thirdlogin2").size() == 1);
		AppHost.start(wechatAnswer(1, 0).putExtra("_wxapi_sendauth_resp_token", "code-3"));
		AppHost.until(() -> AppHost.calls("/sns/oauth2/access_token").size() == 2);
		AppHost.frames(AppHost.start(new Intent(app, SettingActivity.class)), 200);
		assertEquals(1, AppHost.calls("/user/thirdlogin2").size());
		assertEquals(1, AppHost.calls("/sns/userinfo").size());
	}

	/** The intent the WeChat app opens WXEntryActivity with: a sign-in (1) or share (2) answer with its error code. */
	private Intent wechatAnswer(int type, int errCode) {
		return new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", type).putExtra("_wxapi_baseresp_errcode", errCode);
	}

	/** From the expert's page, the first lecture of the details list opens as an article. */
	private Activity lecture(Activity expert) {
		ListView list = (ListView) expert.findViewById(R.id.mListViewProfessor);
		AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		AppHost.frames(expert, 32);
		list.getChildAt(1).performClick();
		Activity article = AppHost.next(expert);
		assertEquals(HtmlShareActivity.class, article.getClass());
		return article;
	}

	/** Opens the screen's share dialog once its content is there. */
	private static Dialog open(Activity a, int button) {
		Dialog[] shown = { null };
		AppHost.until(() -> {
			a.findViewById(button).performClick();
			shown[0] = ShadowDialog.getLatestDialog();
			return shown[0] != null && shown[0].isShowing();
		});
		return shown[0];
	}

	/** Picks each target in turn and checks what reached WeChat, QQ and Weibo; then cancel. */
	private void shareAll(Activity a, int button, String link) {
		WXAPIFactory.getSentRequests().clear();
		Tencent.getCalls().clear();
		open(a, button).findViewById(R.id.mLinearLayoutWeixin).performClick();
		open(a, button).findViewById(R.id.mLinearLayoutWeixinfri).performClick();
		open(a, button).findViewById(R.id.mLinearLayoutQq).performClick();
		AppHost.until(() -> Tencent.getCalls().size() == 1);
		assertEquals(link, Tencent.getCalls().get(0).params.getString("targetUrl"));
		assertFalse(Tencent.getCalls().get(0).params.getString("title").isEmpty());
		for (int scene = 0; scene < 2; scene++) {
			assertEquals(scene, wx(scene).scene);
			assertEquals(link, ((WXWebpageObject) wx(scene).message.mediaObject).webpageUrl);
			assertFalse(wx(scene).message.title.isEmpty());
			assertNotNull(wx(scene).message.thumbData);
		}
		Dialog d = open(a, button);
		d.findViewById(R.id.mLinearLayoutWeibo).performClick();
		AppHost.until(() -> WeiboShareSDK.getSentRequests().size() == 1);
		assertEquals(link, ((WebpageObject) ((SendMultiMessageToWeiboRequest) WeiboShareSDK.getSentRequests().remove(0)).multiMessage.mediaObject).actionUrl);
		d = open(a, button);
		d.findViewById(R.id.mBtnCancel).performClick();
		assertFalse(d.isShowing());
	}

	private static SendMessageToWX.Req wx(int i) {
		return (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(i);
	}
}
