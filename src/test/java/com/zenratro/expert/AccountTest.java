/*
 * Drives the account screens end to end under Robolectric, using AppHost to start activities, pump
 * the main looper and read the request log the HTTP backend keeps. Before every test, setUp
 * reseeds the backend, nulls the static token, resets the chat manager and stores isFirstIn as
 * false. Screens are driven by typing into EditTexts and clicking views, and dialogs are reached
 * through ShadowDialog. Robolectric starts no activity and delivers no result on its own, so each
 * hand-off is replayed with next or receiveResult. Outcomes are checked in the stored Userinfo and
 * download entries, the chat manager's current user and the recorded calls.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.MainTabActivity;
import com.zenratro.expert.activity.RegisterActivity;
import com.zenratro.expert.activity.ThridLoginActivity;
import com.zenratro.expert.activity.UserActivity;
import com.zenratro.expert.data.ThirdModel;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.TouXiangUtils;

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

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Log in, reset a password, register, complete a profile, third-party sign-in, phone binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Set fresh in each setUp and used for intents and for reading stored entries.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Empties the request log, so calls(...).size() counts only this test's requests.
		AppHost.resetBackend();
		// Reset because several tests compare the chat manager's current user with the stored user
		// id.
		EMChatManager.getInstance().reset();
		// commit() writes synchronously, so the flag is in place before launch() creates the first
		// activity.
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
	}

	/** From the launcher with no stored user, an expert logs in, is stored and signed in to chat, and lands on the tabs. */
	@Test
	public void loginFromLauncherStoresUserAndOpensTabs() {
		Activity login = toLogin();
		type(login, R.id.mEditPhone, "13800000101");
		type(login, R.id.mEditPass, "123456");
		login.findViewById(R.id.mBtnLogin).performClick();
		// Login finishes itself on success; until pumps the main looper, where the HTTP callback
		// arrives.
		AppHost.until(login::isFinishing);
		assertEquals(MainTabActivity.class, AppHost.next(login).getClass());
		// The stored user id must be the one the backend answered for this phone.
		UserInfo user = new DsShareUtils(app).getEntryForShare("Userinfo", UserInfo.class);
		assertEquals("101", user.user_id);
		assertEquals("101", EMChatManager.getInstance().getCurrentUser());
		// Start-up stores this entry before the login screen appears (toLogin waits for it), and
		// its badge must still read 1 after the login.
		assertEquals("1", new DsShareUtils(app).getEntryForShare("download", VersionDownLoad.class).consult_badge);
		Activity again = AppHost.launch();
		// 5000 ms in 16 ms steps is 313 draws, so the start-up animation can end and request the
		// next screen without a login.
		AppHost.frames(again, 5000);
		assertEquals(MainTabActivity.class, AppHost.next(again).getClass());
	}

	/** A wrong password: the stand-in's message is shown, nothing is stored; empty fields send nothing. */
	@Test
	public void wrongPasswordShowsMessageAndEmptyFieldsSendNothing() {
		Activity login = toLogin();
		type(login, R.id.mEditPhone, "13800000101");
		// This first click has an empty password and must send nothing, so the single call counted
		// below comes from the second click.
		login.findViewById(R.id.mBtnLogin).performClick();
		type(login, R.id.mEditPass, "654321");
		login.findViewById(R.id.mBtnLogin).performClick();
		// The error arrives asynchronously as a toast, so the test waits for it rather than
		// asserting at once.
		AppHost.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, AppHost.calls("/user/expert/login").size());
		assertNull(new DsShareUtils(app).getEntryForShare("Userinfo", UserInfo.class));
		assertFalse(login.isFinishing());
	}

	/** The forgot-password link opens the reset screen; code, countdown, new password; the new one logs in, the old one no longer does. */
	@Test
	public void resetPasswordWithCodeThenNewPasswordLogsIn() throws Exception {
		Activity login = toLogin();
		login.findViewById(R.id.mTVForgetPass).performClick();
		// peek leaves the intent queued, so next() below still starts the reset screen, and the
		// same Intent is reused for receiveResult.
		Intent toReset = shadowOf(login).peekNextStartedActivity();
		// The extra defaults to true here, so the check fails both when the extra is missing and
		// when it is true.
		assertFalse(toReset.getBooleanExtra("isRegister", true));
		Activity reset = AppHost.next(login);
		String code = requestCode(reset, "13800000101");
		Button getCode = (Button) reset.findViewById(R.id.mBtnGetCode);
		assertFalse(getCode.isEnabled());
		// Advancing the main looper by 60 s runs the whole countdown, after which the button must
		// be enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(getCode.isEnabled());
		type(reset, R.id.mEditCode, code);
		type(reset, R.id.mEditPass, "abcdef");
		reset.findViewById(R.id.mBtnSureOrRegister).performClick();
		AppHost.until(reset::isFinishing);
		// Hands the reset screen's result code back to login, which must then request the tabs.
		shadowOf(login).receiveResult(toReset, shadowOf(reset).getResultCode(), null);
		assertEquals(MainTabActivity.class, AppHost.next(login).getClass());
		// The old password now gets the wrong-password message, while the new one reaches the tabs
		// (null).
		assertEquals("密码错误", login(app, "13800000101", "123456"));
		assertEquals(null, login(app, "13800000101", "abcdef"));
	}

	/** Started with isRegister=true, a parent registers with a code, a password and a baby, then completes the profile. */
	@Test
	public void registerWithBabyOpensProfileAndAccountLogsIn() throws Exception {
		Activity reg = AppHost.start(new Intent(app, RegisterActivity.class).putExtra("isRegister", true));
		String code = requestCode(reg, "13700000001");
		type(reg, R.id.mEditCode, code);
		type(reg, R.id.mEditPass, "secret1");
		addBaby(reg);
		reg.findViewById(R.id.mBtnSureOrRegister).performClick();
		// A successful register is seen as a started activity, not as the screen finishing.
		AppHost.until(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(UserActivity.class, AppHost.next(reg).getClass());
		// Each logged call carries a tls flag, and the register call's flag must be true.
		assertTrue(AppHost.calls("/user/register").get(0).optBoolean("tls"));
		JSONObject sent = AppHost.calls("/user/register").get(0).getJSONObject("params");
		// Babies are sent as flattened form keys, and the boy chosen in addBaby must arrive as
		// gender 1.
		assertEquals("1", sent.getString("babies[0]['gender']"));
		assertEquals(new DsShareUtils(app).getEntryForShare("Userinfo", UserInfo.class).user_id, EMChatManager.getInstance().getCurrentUser());
		assertEquals(null, login(app, "13700000001", "secret1"));
	}

	/** A new user picks an album photo (cropped), a nickname, a sex and a baby (shown with its age); the avatar goes up through Qiniu and the profile is saved with the baby. */
	@Test
	public void completeProfileUploadsAvatarAndSaves() throws Exception {
		// The profile screen needs a stored user, so the seed account logs in first.
		storeUser("13900000502");
		Activity user = AppHost.start(new Intent(app, UserActivity.class));
		user.findViewById(R.id.mCircleImage).performClick();
		// mBtnPhoto in the avatar dialog takes the album path, which starts an ACTION_PICK.
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		Intent pick = shadowOf(user).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with a media URI, and the next request must be a crop of that same URI.
		shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(user).getNextStartedActivityForResult().intent;
		assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
		// A 4×4 bitmap in the data extra is the cropped picture the screen receives.
		shadowOf(user).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		type(user, R.id.mEditName, "小明妈妈");
		user.findViewById(R.id.mEditSex).performClick();
		// In the sex dialog, mBtnCarmera is the choice that must be saved as gender 2, as asserted
		// below.
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnCarmera).performClick();
		addBaby(user);
		GridView grid = (GridView) user.findViewById(R.id.mMyGridView);
		// Builds the first baby's grid cell straight from the adapter to check that its age label
		// is visible and not empty.
		TextView age = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.mTVBirth);
		assertEquals(View.VISIBLE, age.getVisibility());
		assertFalse(age.getText().toString().isEmpty());
		user.findViewById(R.id.mBtnSave).performClick();
		AppHost.until(user::isFinishing);
		// Saving ends with result code 50005 on the activity.
		assertEquals(50005, shadowOf(user).getResultCode());
		UserInfo saved = new DsShareUtils(app).getEntryForShare("Userinfo", UserInfo.class);
		assertEquals("小明妈妈", saved.name);
		assertEquals("2", saved.gender);
		JSONObject sent = AppHost.calls("/user/update").get(0).getJSONObject("params");
		assertEquals("1", sent.getString("babies[0]['gender']"));
		// addBaby picks no date, so the sent birthday is today's, formatted yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), sent.getString("babies[0]['birthday']"));
		String key = sent.getString("avatar");
		// The upload key sent as avatar must be the tail of the stored avatar URL.
		assertTrue(saved.avatar.endsWith(key));
		// The stored URL must serve a PNG, whose first byte is 0x89.
		assertEquals(0x89, fetch(saved.avatar)[0] & 0xff);
	}

	/** Branches: saving with nothing entered, or skipping after a camera photo was cropped, closes the screen and saves nothing. */
	@Test
	public void emptySaveAndSkipAfterCameraPhotoSaveNothing() throws Exception {
		storeUser("13900000503");
		// Done before any activity starts, so the camera branch finds external storage mounted and
		// a MediaStore provider at its authority.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		Activity empty = AppHost.start(new Intent(app, UserActivity.class));
		empty.findViewById(R.id.mBtnSave).performClick();
		// With every field empty, save finishes the screen within the click itself, with no looper
		// pump.
		assertTrue(empty.isFinishing());
		assertEquals(50005, shadowOf(empty).getResultCode());
		Activity user = AppHost.start(new Intent(app, UserActivity.class));
		user.findViewById(R.id.mCircleImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnCarmera).performClick();
		Intent shot = shadowOf(user).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The file is created so that the screen finds a captured photo, and the crop must then
		// target this file's URI.
		TouXiangUtils.tempFile.createNewFile();
		// The camera result carries null data, so the screen has to work from tempFile alone.
		shadowOf(user).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = shadowOf(user).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(TouXiangUtils.tempFile), crop.getData());
		shadowOf(user).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		// Once the crop returns, the temp photo must already be deleted.
		assertFalse(TouXiangUtils.tempFile.exists());
		user.findViewById(R.id.tv_skip_activity).performClick();
		assertEquals(50005, shadowOf(user).getResultCode());
		// Idling first lets any queued upload or update run before both counts are checked for
		// zero.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, AppHost.calls("/uploadtoken").size() + AppHost.calls("/user/update").size());
	}

	/** Register and log in take a 199 number and an 18-character password, which the form's 6-18 allows. */
	@Test
	public void registerAndLoginTakeA199NumberAndAnEighteenCharacterPassword() throws Exception {
		Activity reg = AppHost.start(new Intent(app, RegisterActivity.class).putExtra("isRegister", true));
		// requestCode types the phone itself, so it runs before the code is typed.
		type(reg, R.id.mEditCode, requestCode(reg, "19900000001"));
		// Eighteen letters, the upper end of the 6-18 range.
		type(reg, R.id.mEditPass, "abcdefghijklmnopqr");
		addBaby(reg);
		reg.findViewById(R.id.mBtnSureOrRegister).performClick();
		AppHost.until(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(null, login(app, "19900000001", "abcdefghijklmnopqr"));
	}

	/** Register rules: a short password, no baby and a wrong code each stop the register with a message. */
	@Test
	public void registerRejectsShortPasswordMissingBabyAndWrongCode() throws Exception {
		Activity reg = AppHost.start(new Intent(app, RegisterActivity.class).putExtra("isRegister", true));
		String code = requestCode(reg, "13700000002");
		// Always four digits and never the real code: 0042 becomes 0043, and 9999 wraps to 0000.
		String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
		type(reg, R.id.mEditCode, wrong);
		type(reg, R.id.mEditPass, "12345");
		// The disabled button still runs its listener on performClick, which is how the length
		// message appears.
		assertFalse(reg.findViewById(R.id.mBtnSureOrRegister).isEnabled());
		reg.findViewById(R.id.mBtnSureOrRegister).performClick();
		assertEquals("请输入6-18位的密码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.mEditPass, "123456");
		// The checks run in order, length first and then babies, so each toast appears only after
		// the earlier rule passes.
		reg.findViewById(R.id.mBtnSureOrRegister).performClick();
		assertEquals("至少添加一个宝宝", ShadowToast.getTextOfLatestToast());
		addBaby(reg);
		reg.findViewById(R.id.mBtnSureOrRegister).performClick();
		AppHost.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Only the third click reaches the server, and with the wrong code no account exists, so
		// login reports the phone as unregistered.
		assertEquals(1, AppHost.calls("/user/register").size());
		assertEquals("该手机号尚未注册", login(app, "13700000002", "123456"));
	}

	/** WeChat sign-in asks WeChat for the user's info; QQ sign-in of an account not bound yet sends thirdlogin2 and opens the phone binding with what QQ told. */
	@Test
	public void qqSignInOfNewAccountOpensPhoneBinding() throws Exception {
		Activity login = toLogin();
		signIn(login, "loginWX");
		// The last request WeChat's API recorded must be a SendAuth.Req, or the cast fails.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.getSentRequests().get(WXAPIFactory.getSentRequests().size() - 1)).scope);
		signIn(login, "loginQQ");
		Tencent.Call qq = Tencent.getCalls().get(Tencent.getCalls().size() - 1);
		// Answers the last recorded Tencent call with a QQ profile, and the gender 男 must be sent
		// as 1.
		qq.listener.onComplete(new JSONObject().put("openid", "QQ42").put("nickname", "小鱼").put("figureurl_qq_2", "http://q.example/a.png").put("gender", "男"));
		AppHost.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(1, AppHost.calls("/user/thirdlogin2").size());
		JSONObject sent = AppHost.calls("/user/thirdlogin2").get(0).getJSONObject("params");
		assertEquals("qq", sent.getString("login_type"));
		assertEquals("1", sent.getString("gender"));
		// get, unlike peek, takes the intent off the queue.
		Intent bind = shadowOf(login).getNextStartedActivity();
		assertEquals(ThridLoginActivity.class.getName(), bind.getComponent().getClassName());
		// The binding screen receives the QQ data as a serializable ThirdModel extra.
		ThirdModel model = (ThirdModel) bind.getSerializableExtra("ThirdModel");
		assertEquals("QQ42", model.openid);
		assertEquals("小鱼", model.name);
	}

	/** After a first Weibo sign-in the phone and a baby are bound; the login goes on to the tabs, and the next Weibo sign-in goes straight in. */
	@Test
	public void bindPhoneAfterWeiboSignInThenSignInGoesStraightIn() throws Exception {
		Activity login = toLogin();
		weibo(login, "WB7");
		AppHost.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Kept so the binding screen's result can be handed back to this same login below.
		Intent toBind = shadowOf(login).peekNextStartedActivity();
		Activity bind = AppHost.next(login);
		String code = requestCode(bind, "15800000009");
		type(bind, R.id.mEditCode, code);
		bind.findViewById(R.id.mBtnSureOrRegister).performClick();
		// Without a baby the bind is refused locally, with the same message as on register.
		assertEquals("至少添加一个宝宝", ShadowToast.getTextOfLatestToast());
		addBaby(bind);
		bind.findViewById(R.id.mBtnSureOrRegister).performClick();
		AppHost.until(bind::isFinishing);
		JSONObject sent = AppHost.calls("/user/thirdregister2").get(0).getJSONObject("params");
		assertEquals("weibo", sent.getString("login_type"));
		// Binding sends the Weibo uid as open_id.
		assertEquals("WB7", sent.getString("open_id"));
		shadowOf(login).receiveResult(toBind, shadowOf(bind).getResultCode(), null);
		assertEquals(MainTabActivity.class, AppHost.next(login).getClass());
		String uid = new DsShareUtils(app).getEntryForShare("Userinfo", UserInfo.class).user_id;
		assertEquals(uid, EMChatManager.getInstance().getCurrentUser());
		Activity again = AppHost.start(new Intent(app, LoginActivity.class));
		// Same uid again: the account is now bound, so login must finish and go straight to the
		// tabs without binding.
		weibo(again, "WB7");
		AppHost.until(again::isFinishing);
		assertEquals(MainTabActivity.class, AppHost.next(again).getClass());
	}

	private Activity toLogin() {
		Activity startup = AppHost.launch();
		// Waits until start-up has stored the download entry, then draws frames so it moves on to
		// login.
		AppHost.until(() -> new DsShareUtils(app).getEntryForShare("download", VersionDownLoad.class) != null);
		AppHost.frames(startup, 5000);
		Activity login = AppHost.next(startup);
		assertEquals(LoginActivity.class, login.getClass());
		return login;
	}

	/** Types the phone, taps 获取验证码 and returns the code the stand-in kept for it. */
	private static String requestCode(Activity a, String phone) throws Exception {
		type(a, R.id.mEditPhone, phone);
		a.findViewById(R.id.mBtnGetCode).performClick();
		// The button text starting with 重新获取 shows the code request has come back.
		AppHost.until(() -> ((Button) a.findViewById(R.id.mBtnGetCode)).getText().toString().startsWith("重新获取"));
		// Reads the code the backend issued for this phone from its own query path.
		return new JSONObject(AppHost.stub("GET", "/__stub/code?mobile=" + phone)).getString("code");
	}

	/** Adds a boy born today through the add-baby dialog. */
	private static void addBaby(Activity a) {
		a.findViewById(R.id.mEditBaby).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Chooses a boy and confirms without picking a date.
		d.findViewById(R.id.ll_boy).performClick();
		d.findViewById(R.id.mBtnSureBaby).performClick();
	}

	/** Logs in on a fresh login screen; null when it lands on the tabs, else the message shown. */
	private static String login(Application app, String phone, String pass) {
		Activity login = AppHost.start(new Intent(app, LoginActivity.class));
		type(login, R.id.mEditPhone, phone);
		type(login, R.id.mEditPass, pass);
		// Clears old toasts, so an earlier message is not taken as this login's answer.
		ShadowToast.reset();
		login.findViewById(R.id.mBtnLogin).performClick();
		AppHost.until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		// A finished screen means success (null); otherwise the latest toast is returned.
		return login.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
	}

	/** Logs the seed account in against the stand-in and stores it, as a finished login leaves it. */
	private void storeUser(String phone) {
		// Uses the seed password 123456 and fails the test if the login does not reach the tabs.
		assertEquals(null, login(app, phone, "123456"));
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Calls one of the login screen's sign-in methods, which no view of this version calls. */
	private static void signIn(Activity login, String method) throws Exception {
		// getDeclaredMethod with setAccessible reaches a private method by name, and a misspelled
		// name throws NoSuchMethodException.
		Method m = LoginActivity.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(login);
	}

	/** Signs in with Weibo and answers as Weibo does, for the given uid. */
	private static void weibo(Activity login, String uid) throws Exception {
		signIn(login, "loginWB");
		List<WeiboAuthListener> calls = SsoHandler.getAuthorizeCalls();
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("userName", "微博用户");
		values.putString("gender", "w");
		// Answers the last authorize call with uid, userName and gender in a Bundle, as the login
		// screen reads them.
		calls.get(calls.size() - 1).onComplete(values);
	}

	/**
	 * setText fires the field's text watchers, so screens that react to typing see the change.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
