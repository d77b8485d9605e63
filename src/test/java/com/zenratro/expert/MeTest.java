/*
 * Robolectric tests for the screens the Me tab opens: profile editing with an album or camera
 * avatar, the province and city picker, the followed lists, payments and income, class history,
 * and the settings with update, logout and feedback. setUp resets the backend, stores an empty
 * VersionDownLoad and the leaves list from GET /wxpay/leafs. Most tests log a user in, reach a
 * screen through open(), drive dialogs with click(), feed activity results with
 * shadowOf(...).receiveResult or back(), and wait with AppHost.until. They then check the params
 * of recorded calls through param() and the UserInfo stored under "Userinfo". post() sends extra
 * requests with the stored user's token to set up data beforehand.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.zenratro.expert.activity.ClientActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.MainTabActivity;
import com.zenratro.expert.activity.MyInformationActivity;
import com.zenratro.expert.activity.SelectProvinceActivity;
import com.zenratro.expert.activity.SettingActivity;
import com.zenratro.expert.data.ProfessorAction;
import com.zenratro.expert.data.Province;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The screens the Me page opens. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	private Application app;
	/**
	 * Reads and writes the same stored entries the app uses, such as "download" and "Userinfo".
	 */
	private DsShareUtils share;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		share = new DsShareUtils(app);
		AppHost.resetBackend();
		share.setShareForEntry("download", new VersionDownLoad()); // as the start-up stores them
		// The leaves list is stored as a string under "leafs", taken from the GET /wxpay/leafs
		// response.
		share.setStringForShare("leafs", "leafs", AppHost.stub("GET", "/wxpay/leafs"));
	}

	/** A new avatar (album, crop), nickname and baby are uploaded, stored and shown on the next visit. */
	@Test
	public void editProfileUploadsAvatarAndStoresTheUser() throws Exception {
		AppHost.login("13800000103");
		Activity main = AppHost.start(new Intent(app, MainTabActivity.class));
		Activity my = open(main, 4, R.id.mRelativeLayoutHeader);
		my.findViewById(R.id.iv_touxiang).performClick();
		// The album button in the photo dialog; the screen answers it with an ACTION_PICK intent.
		click(R.id.mBtnPhoto);
		Intent pick = shadowOf(my).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A content uri stands in as the picked image; the screen reacts by asking for a crop of
		// it.
		shadowOf(my).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(my).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 250x250 bitmap in the "data" extra, which becomes the avatar
		// to upload.
		shadowOf(my).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
		((EditText) my.findViewById(R.id.et_nichen)).setText("李老师");
		((EditText) my.findViewById(R.id.et_qianming)).setText("绘本阅读推广");
		my.findViewById(R.id.rl_gender).performClick();
		click(R.id.mBtnCarmera); // 女
		GridView babies = (GridView) my.findViewById(R.id.mMyGridView);
		// Tapping the first baby cell opens the dialog in which the baby's gender is chosen.
		babies.performItemClick(null, 0, 0);
		Dialog baby = ShadowDialog.getLatestDialog();
		baby.findViewById(R.id.ll_gril).performClick();
		baby.findViewById(R.id.mBtnSureBaby).performClick();
		// Saving uploads the avatar, sends /user/update and finishes the screen once stored.
		my.findViewById(R.id.mTVSave).performClick();
		AppHost.until(my::isFinishing);
		// The first recorded /user/update call; its "params" hold the form fields sent.
		JSONObject sent = AppHost.calls("/user/update").get(0).getJSONObject("params");
		assertEquals("李老师", sent.getString("name"));
		// "2" follows the second dialog button pressed in the gender dialog above.
		assertEquals("2", sent.getString("gender"));
		assertEquals("绘本阅读推广", sent.getString("introduction"));
		// Babies are sent as flattened keys, one per field, here babies[0]['gender'].
		assertEquals("2", sent.getString("babies[0]['gender']"));
		UserInfo stored = share.getEntryForShare("Userinfo", UserInfo.class);
		assertEquals("李老师", stored.name);
		assertTrue(sent.getString("avatar").startsWith("u/"));
		// The server gets the uploaded key starting "u/", while the stored user keeps that key
		// with a base address in front.
		assertEquals("http://cdn.sharehost.example/" + sent.getString("avatar"), stored.avatar);
		assertTrue(stored.babies.contains("\"gender\":\"2\""));
		// A fresh main screen and profile show the name read back from storage, not from the
		// screen that edited it.
		main = AppHost.start(new Intent(app, MainTabActivity.class));
		AppHost.tab(main, 4);
		assertEquals("李老师", ((TextView) main.findViewById(R.id.mTVName)).getText().toString());
		my = open(main, 4, R.id.mRelativeLayoutHeader);
		assertEquals("李老师", ((EditText) my.findViewById(R.id.et_nichen)).getText().toString());
	}

	/** The camera: the photo taken is handed to the crop. */
	@Test
	public void cameraPhotoGoesToTheCrop() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage
		// Registers the DeviceMedia provider under MediaStore.AUTHORITY, so the camera path has a
		// media store to write into.
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		AppHost.login("13800000103");
		Activity my = AppHost.start(new Intent(app, MyInformationActivity.class));
		my.findViewById(R.id.iv_touxiang).performClick();
		click(R.id.mBtnCarmera);
		Intent camera = shadowOf(my).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result carries no data: the photo is expected in the file the screen chose, which
		// the crop must then receive.
		shadowOf(my).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(my).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg")), crop.getData());
	}

	/** A province and a city from the shipped list come back into the profile and are saved. */
	@Test
	public void chosenCityComesBackIntoTheProfile() throws Exception {
		AppHost.login("13900000501"); // a parent with a baby
		Activity my = open(AppHost.start(new Intent(app, MainTabActivity.class)), 4, R.id.mRelativeLayoutHeader);
		my.findViewById(R.id.rl_address).performClick();
		Activity provinces = AppHost.next(my);
		ListView list = (ListView) provinces.findViewById(R.id.lv_province);
		// The list fills asynchronously; six provinces means the shipped list is loaded.
		AppHost.until(() -> list.getAdapter().getCount() == 6);
		assertEquals("北京", ((TextView) provinces.findViewById(R.id.mTVLocation)).getText().toString());
		list.performItemClick(null, 3, 0); // 广东
		Activity cities = AppHost.next(provinces);
		((ListView) cities.findViewById(R.id.lv_province)).performItemClick(null, 1, 1); // 深圳
		// Each picker closes itself once a choice is made.
		assertTrue(cities.isFinishing());
		// The innermost result is handed on first, so the province screen can pass the city back
		// to the profile.
		back(cities, provinces);
		assertTrue(provinces.isFinishing());
		back(provinces, my);
		// Province and city are joined by a single space.
		assertEquals("广东 深圳", ((TextView) my.findViewById(R.id.tv_address)).getText().toString());
		my.findViewById(R.id.mTVSave).performClick();
		AppHost.until(my::isFinishing);
		UserInfo stored = share.getEntryForShare("Userinfo", UserInfo.class);
		assertEquals("109", stored.city_id);
		assertEquals("深圳", stored.city_name);
		assertEquals("广东", stored.province_name);
	}

	/** In a municipality, tapping the located city returns its district at once. */
	@Test
	public void locatedMunicipalityReturnsItsDistrict() {
		// The fixed location is reset in finally, so later tests do not start with it.
		LocationClient.setDefaultLocation(new BDLocation(39.96, 116.3, "北京市", "北京市", "海淀区", "131", "北京市海淀区"));
		try {
			Activity provinces = AppHost.start(new Intent(app, SelectProvinceActivity.class));
			ListView list = (ListView) provinces.findViewById(R.id.lv_province);
			AppHost.until(() -> list.getAdapter().getCount() == 6);
			TextView located = (TextView) provinces.findViewById(R.id.mTVLocation);
			assertEquals("北京市", located.getText().toString());
			located.performClick();
			// Tapping the located city returns result code 10001 and a Province at once, without
			// opening the city list.
			assertEquals(10001, shadowOf(provinces).getResultCode());
			Province p = (Province) shadowOf(provinces).getResultIntent().getSerializableExtra("Province");
			assertEquals("104", p.city_id);
			assertEquals("北京", p.province_name);
		} finally {
			LocationClient.resetDefaultLocation();
		}
	}

	/** The experts I follow, and (type "800") the talents: none followed yet. */
	@Test
	public void followedExpertsAndTalents() {
		AppHost.login("13900000501");
		Activity main = AppHost.start(new Intent(app, MainTabActivity.class));
		Activity experts = open(main, 4, R.id.mRelativeLayoutZhuanjia);
		ListView list = (ListView) experts.findViewById(R.id.mListViewSMS);
		AppHost.until(() -> list.getAdapter().getCount() == 2);
		String both = ((ProfessorAction) list.getAdapter().getItem(0)).expert + ((ProfessorAction) list.getAdapter().getItem(1)).expert;
		assertTrue(both.contains("王丽华") && both.contains("李静"));
		// The experts row asks with expert_type "1"; the talents row below sends "2" in the second
		// call.
		assertEquals("1", param("/user/focusexperts", 0, "expert_type"));
		Activity talents = open(main, 4, R.id.mRelativeLayoutZenratroDaren);
		AppHost.until(() -> AppHost.calls("/user/focusexperts").size() == 2);
		AppHost.until(() -> "达人支招，分享成功教育经验".equals(((TextView) talents.findViewById(R.id.mTextViewWord)).getText().toString()));
		assertEquals("关注的达人", ((TextView) talents.findViewById(R.id.mTVtitle)).getText().toString());
		assertEquals("2", param("/user/focusexperts", 1, "expert_type"));
	}

	/** My posts; deleting one removes it from the list and from its circle's feed. */
	@Test
	public void myPostsAndDeletingOne() throws Exception {
		AppHost.login("13900000501");
		Activity posts = open(AppHost.start(new Intent(app, MainTabActivity.class)), 4, R.id.mRelativeLayoutHuati);
		ListView list = (ListView) posts.findViewById(R.id.mListViewSMS);
		AppHost.until(() -> list.getAdapter().getCount() == 3);
		assertTrue(((ProfessorAction) list.getAdapter().getItem(0)).post.contains("一岁宝宝辅食食谱"));
		// Lays the list out so getChildAt(0) has a row view; before a layout pass it returns null.
		frames(posts);
		list.getChildAt(0).findViewById(R.id.mTextViewDelete).performClick();
		// The confirm button of the delete dialog.
		click(R.id.mButtonExit);
		AppHost.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("206", param("/post/delete", 0, "post_id"));
		// The circle's feed is fetched after the delete, to show the post is gone on the server
		// side too.
		assertFalse(post("/post/index", "circle_id=4&type=all&page=1").contains("一岁宝宝辅食食谱"));
	}

	/** The events I follow. */
	@Test
	public void followedEvents() {
		AppHost.login("13900000501");
		Activity events = open(AppHost.start(new Intent(app, MainTabActivity.class)), 4, R.id.mRelativeLayoutHuodong);
		ListView list = (ListView) events.findViewById(R.id.mListViewSMS);
		AppHost.until(() -> list.getAdapter().getCount() == 1);
		assertTrue(((ProfessorAction) list.getAdapter().getItem(0)).event.contains("亲子绘本阅读会"));
	}

	/** The people I follow, ten a page; pulling up loads the rest. */
	@Test
	public void followedPeoplePage() throws Exception {
		UserInfo me = AppHost.login("13900000501"); // follows 101 and 103, and nine more here
		// Nine more follows plus the two already there make eleven people: a first page of 10,
		// then 1.
		for (String id : new String[] { "102", "104", "105", "106", "107", "209", "3060", "502", "503" }) {
			post("/user/focus/" + id, "");
		}
		Activity people = open(AppHost.start(new Intent(app, MainTabActivity.class)), 4, R.id.rl_guanzhu);
		ListView list = (ListView) people.findViewById(R.id.mListViewNearTree);
		AppHost.until(() -> list.getAdapter().getCount() == 10);
		// Selecting the last row and laying out puts the list at its end, where a pull up asks for
		// the next page.
		list.setSelection(9);
		frames(people);
		pullUp(people.findViewById(R.id.mPullRefreshView));
		AppHost.until(() -> list.getAdapter().getCount() == 11);
		// The second focuslist call asks for page 2.
		assertEquals("2", param("/user/" + me.user_id + "/focuslist", 1, "page"));
	}

	/** My payments and an expert's income, each total in yuan from the paid orders' cents. */
	@Test
	public void paymentsAndIncomeTotalsInYuan() throws Exception {
		AppHost.login("13900000501"); // paid 1000 cents in tips; orders class 32 (990) and pays it
		// Orders class 32 and marks that order paid through the stub, using the out_trade_no from
		// the order response.
		String order = post("/wxpay/order", "vid=32&product_id=32&product_type=voice&product_num=1");
		AppHost.stub("POST", "/__stub/pay?out_trade_no=" + JsonUtils.getString(order, "out_trade_no"));
		Activity pay = open(AppHost.start(new Intent(app, MainTabActivity.class)), 4, R.id.mTextViewpay);
		ListView payments = (ListView) pay.findViewById(R.id.mListViewAllPro);
		AppHost.until(() -> payments.getAdapter().getCount() == 2);
		// Two paid orders, 1000 cents of tips plus 990, give 1990 cents, shown as 19.9 yuan.
		assertEquals("总花费：¥19.9", ((TextView) pay.findViewById(R.id.mRlToCircle)).getText().toString());
		View tip = payments.getAdapter().getView(1, null, payments);
		assertEquals("类型：打赏 棕榈叶* 2", ((TextView) tip.findViewById(R.id.tv_type)).getText().toString());
		// Row 1 is the tip of 1000 cents, shown negative as 10.0 yuan.
		assertEquals("-¥ 10.0", ((TextView) tip.findViewById(R.id.tv_price)).getText().toString());
		AppHost.login("13800000102"); // class 34: one replay bought for 590
		Activity income = open(AppHost.start(new Intent(app, MainTabActivity.class)), 4, R.id.tv_shouru);
		ListView classes = (ListView) income.findViewById(R.id.mListViewAllPro);
		AppHost.until(() -> classes.getAdapter().getCount() == 1);
		// One replay at 590 cents gives 5.9 yuan, both as the total and as that class's sum.
		assertEquals("总收入：¥5.9", ((TextView) income.findViewById(R.id.mRlToCircle)).getText().toString());
		View row = classes.getAdapter().getView(0, null, classes);
		assertEquals("累计收入：¥5.9", ((TextView) row.findViewById(R.id.tv_allshouru)).getText().toString());
	}

	/** An expert's past classes with the leaves they got, a parent's listening history; a row opens the class. */
	@Test
	public void pastClassesAndListeningHistory() {
		AppHost.login("13800000101");
		Activity mine = open(AppHost.start(new Intent(app, MainTabActivity.class)), 4, R.id.mHistory);
		ListView classes = (ListView) mine.findViewById(R.id.lv_histroy);
		AppHost.until(() -> classes.getAdapter().getCount() == 3);
		assertEquals("往期课程", ((TextView) mine.findViewById(R.id.mTVtitle)).getText().toString());
		GridView leaves = (GridView) mine.findViewById(R.id.gv_leaves);
		// The third cell of the leaves grid shows a count of "2".
		assertEquals("2", ((TextView) leaves.getAdapter().getView(2, null, leaves).findViewById(R.id.tv_num)).getText().toString());
		AppHost.login("13900000502");
		Activity heard = open(AppHost.start(new Intent(app, MainTabActivity.class)), 4, R.id.mHistory);
		ListView history = (ListView) heard.findViewById(R.id.lv_histroy);
		AppHost.until(() -> history.getAdapter().getCount() == 1);
		assertEquals("收听记录", ((TextView) heard.findViewById(R.id.mTVtitle)).getText().toString());
		history.performItemClick(null, 0, 0);
		Intent open = shadowOf(heard).getNextStartedActivity();
		assertEquals(ClientActivity.class.getName(), open.getComponent().getClassName());
		// The class id is passed as a string extra "mClassId".
		assertEquals("34", open.getStringExtra("mClassId"));
	}

	/** A newer release from the stand-in shows the dot in the settings and downloads; About opens. */
	@Test
	public void settingsShowAndDownloadANewerRelease() throws Exception {
		AppHost.login("13800000101");
		// Makes /update report 1.3.0, newer than the installed 1.2.0 checked at the end.
		AppHost.stub("POST", "/__stub/version?version=1.3.0");
		// Unlike MainTabTest, this class does not set the flag in setUp, so it is set here before
		// launching.
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		Activity startup = AppHost.launch();
		// Waits both for the /update call and for its version to be stored, since the settings
		// screen reads the stored entry.
		AppHost.until(() -> !AppHost.calls("/update").isEmpty() && "1.3.0".equals(share.getEntryForShare("download", VersionDownLoad.class).version));
		AppHost.frames(startup, 5000);
		Activity setting = open(AppHost.next(startup), 4, R.id.mRelativeLayoutShezhi);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.mImageViewUpdate).getVisibility());
		setting.findViewById(R.id.mLinearLayoutUpdate).performClick();
		// The download runs asynchronously; the install intent is started on the application, not
		// the screen.
		AppHost.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer holds the body served for that release.
		assertEquals("release 1.3.0", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
		setting.findViewById(R.id.mTextViewGuanyu).performClick();
		assertTrue(((TextView) AppHost.next(setting).findViewById(R.id.mTextViewVersion)).getText().toString().endsWith(" 1.2.0"));
	}

	/** The version rule: the installed release shows no dot and downloads nothing. */
	@Test
	public void installedReleaseIsUpToDate() {
		VersionDownLoad same = new VersionDownLoad();
		same.version = "1.2.0";
		// A stored version equal to the installed 1.2.0 means nothing newer is known.
		share.setShareForEntry("download", same);
		Activity setting = AppHost.start(new Intent(app, SettingActivity.class));
		assertEquals(View.GONE, setting.findViewById(R.id.mImageViewUpdate).getVisibility());
		setting.findViewById(R.id.mLinearLayoutUpdate).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// null shows that no install or download screen was started.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** Logout ends the session and clears the user, so the next start opens the login; the button then logs in. */
	@Test
	public void logoutClearsTheUserAndTheNextStartLogsIn() {
		UserInfo me = AppHost.login("13800000101");
		// Logs in to the chat service too, so the logout can be seen clearing its current user.
		EMChatManager.getInstance().login("101", "hx101", null);
		Activity setting = open(AppHost.start(new Intent(app, MainTabActivity.class)), 4, R.id.mRelativeLayoutShezhi);
		setting.findViewById(R.id.mTextViewExit).performClick();
		// The confirm button of the logout dialog.
		click(R.id.mButtonExit);
		assertTrue(setting.isFinishing());
		assertEquals(null, share.getEntryForShare("Userinfo", UserInfo.class));
		assertEquals(null, EMChatManager.getInstance().getCurrentUser());
		AppHost.until(() -> AppHost.calls("/user/logout").size() == 1);
		// The logout call still carries the old session token in its "Sesstoken" header, read
		// before the user was cleared.
		assertEquals(me.sesstoken, AppHost.calls("/user/logout").get(0).optJSONObject("headers").optString("Sesstoken"));
		// Set again before launching, so the start-up goes straight to its check for a stored
		// user.
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		Activity startup = AppHost.launch();
		AppHost.frames(startup, 5000);
		assertEquals(LoginActivity.class, AppHost.next(startup).getClass());
		setting = AppHost.start(new Intent(app, SettingActivity.class));
		// With no user stored, the same button reads "login" and opens the login screen.
		assertEquals("登录", ((TextView) setting.findViewById(R.id.mTextViewExit)).getText().toString());
		setting.findViewById(R.id.mTextViewExit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	/** Feedback from the settings reaches the stand-in; an empty one is refused and the screen stays. */
	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() {
		AppHost.login("13800000101");
		Activity setting = open(AppHost.start(new Intent(app, MainTabActivity.class)), 4, R.id.mRelativeLayoutShezhi);
		setting.findViewById(R.id.mTextViewFankui).performClick();
		Activity feedback = AppHost.next(setting);
		// Sent with the input still empty.
		feedback.findViewById(R.id.mLinearLayoutShare).performClick();
		AppHost.until(() -> AppHost.calls("/feedback/new").size() == 1);
		long answered = System.currentTimeMillis() + 300; // the stand-in's refusal comes back meanwhile
		// Waits 300 ms of wall time so any answer has come back; the screen must still be open.
		AppHost.until(() -> System.currentTimeMillis() > answered);
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.mEditTextInput)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.mLinearLayoutShare).performClick();
		AppHost.until(feedback::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		// Call 1 is the second /feedback/new call, the one with text; call 0 was the empty one.
		assertEquals("希望增加夜间模式", param("/feedback/new", 1, "content"));
	}

	/** Hands the finished screen's result to the screen that opened it. */
	private static void back(Activity from, Activity to) {
		// receiveResult finds the request code by the intent the opener started, which is the
		// finished screen's own intent.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Shows the tab, clicks the row and starts the screen it asks for. */
	private static Activity open(Activity main, int tab, int row) {
		AppHost.tab(main, tab);
		main.findViewById(row).performClick();
		// Returns the screen the row asked for, after AppHost.next has started it.
		return AppHost.next(main);
	}

	private static void click(int button) {
		// Dialogs are not in the activity's views, so buttons are found through the latest dialog
		// Robolectric recorded.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** A body parameter of the n-th call the stand-in recorded for the path. */
	private static String param(String path, int n, String name) {
		// optString gives "" when the parameter is absent, so a missing value fails the assertion
		// rather than throwing.
		return AppHost.calls(path).get(n).optJSONObject("params").optString(name);
	}

	/** Lays out and draws the screen, so that its list has rows. */
	private static void frames(Activity a) {
		// 100 ms of frames is enough to lay out and draw the list rows.
		AppHost.frames(a, 100);
	}

	/** Drags the pull-to-refresh view upwards, as a finger does at the end of the list. */
	private static void pullUp(View v) {
		// All events share one timestamp; only the coordinates matter to the drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
		// Seven moves, y = 650, 550, ... 50, drag 650 px upward from the down point at 700.
		for (int y = 650; y >= 50; y -= 100) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50, 0));
	}

	/** Posts a form to the stand-in with the stored user's token, as the app's other screens do; returns the body. */
	private String post(String path, String form) {
		// Uses the token of the user stored now, so calls made after a login act for that user.
		return AppHost.post(path, form, share.getEntryForShare("Userinfo", UserInfo.class).sesstoken);
	}
}
