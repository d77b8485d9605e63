/*
 * Robolectric tests that drive MainTabActivity through the AppHost helpers and check what each tab
 * shows and what its rows open. setUp resets the backend, marks the app as already run in
 * "first_pref", and stores an empty VersionDownLoad under "download". A test logs a user in (or
 * not), starts the main screen from the launcher or directly, switches tabs with AppHost.tab, and
 * waits with AppHost.until for recorded backend calls or view state. It then checks titles, badge
 * visibility and the intents that rows send, mostly through assertOpens, which also starts each
 * requested screen.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zenratro.expert.activity.FocusActionActivity;
import com.zenratro.expert.activity.FocusFensi;
import com.zenratro.expert.activity.FocusPostActivity;
import com.zenratro.expert.activity.FocusProfressorActivity;
import com.zenratro.expert.activity.FocusTreeActivity;
import com.zenratro.expert.activity.IncomeOrPayListActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.MainTabActivity;
import com.zenratro.expert.activity.MyInformationActivity;
import com.zenratro.expert.activity.SettingActivity;
import com.zenratro.expert.activity.SmsConsultActivity;
import com.zenratro.expert.activity.SmsQuanActivity;
import com.zenratro.expert.activity.VideoClassHistroyActivity;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.utils.DsShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** The five tabs, the shared title bar, the unread badges, the Messages and Me pages. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
	/**
	 * Refreshed before every test; its shared preferences are where this test writes the flags and
	 * entries the app reads at start-up.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each test starts from a reset backend, so call counts such as exactly one /voice/index4
		// call count only this test's calls.
		AppHost.resetBackend();
		// commit() writes synchronously, so the flag is stored before any activity reads it.
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		// The badge test reads this entry back and edits it, so it has to exist before
		// MainTabActivity starts.
		new DsShareUtils(app).setShareForEntry("download", new VersionDownLoad()); // as the start-up stores it
	}

	/** From the launcher, each tab shows its page, title and first calls; each row opens its screen. */
	@Test
	public void tabsShowTheirPagesAndEveryRowOpensItsScreen() {
		AppHost.login("13800000101");
		Activity startup = AppHost.launch();
		// Runs the start-up screen for 5000 ms of frames before taking the screen it went on to
		// start.
		AppHost.frames(startup, 5000);
		Activity main = AppHost.next(startup);
		assertEquals(MainTabActivity.class, main.getClass());
		ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
		assertEquals(5, tabs.getChildCount());
		// Both first-page calls are awaited in one condition, because they may arrive in either
		// order.
		AppHost.until(() -> !AppHost.calls("/voice/expert/index").isEmpty() && !AppHost.calls("/user/101/fansnum").isEmpty());
		assertEquals("成长学堂", title(main));
		AppHost.tab(main, 1);
		// The title check sits inside the wait with the call count, since the title ending is only
		// expected once that call has been made.
		AppHost.until(() -> AppHost.calls("/voice/index4").size() == 1 && title(main).endsWith("的学堂"));
		AppHost.tab(main, 2);
		assertEquals("专家", title(main));
		AppHost.until(() -> AppHost.texts(main).contains("王丽华"));
		AppHost.tab(main, 3);
		assertEquals("消息", title(main));
		// These two rows open the same screen; only the "type" extra, "900" or "1000", tells them
		// apart.
		assertOpens(main, R.id.mRelativeLayoutZixun, SmsConsultActivity.class, "900");
		assertOpens(main, R.id.mRelativeLayoutLiuYan, SmsConsultActivity.class, "1000");
		assertOpens(main, R.id.mRelativeLayoutQuanAction, SmsQuanActivity.class, null);
		AppHost.tab(main, 4);
		assertEquals("我的", title(main));
		assertOpens(main, R.id.mRelativeLayoutHeader, MyInformationActivity.class, null);
		assertOpens(main, R.id.mRelativeLayoutZhuanjia, FocusProfressorActivity.class, null);
		assertOpens(main, R.id.mRelativeLayoutZenratroDaren, FocusProfressorActivity.class, "800");
		assertOpens(main, R.id.rl_guanzhu, FocusTreeActivity.class, null);
		assertOpens(main, R.id.tv_fensi_num, FocusFensi.class, null);
		assertOpens(main, R.id.mRelativeLayoutHuati, FocusPostActivity.class, null);
		assertOpens(main, R.id.mRelativeLayoutHuodong, FocusActionActivity.class, null);
		// These extras are Integers 1 and 2, not strings: assertEquals on Object uses equals, so
		// "1" would not match.
		assertOpens(main, R.id.mTextViewpay, IncomeOrPayListActivity.class, 1);
		assertOpens(main, R.id.tv_shouru, IncomeOrPayListActivity.class, 2);
		assertOpens(main, R.id.mHistory, VideoClassHistroyActivity.class, null);
		assertOpens(main, R.id.mRelativeLayoutShezhi, SettingActivity.class, null);
	}

	/** The badge rule: zero counts hide the tab badge and the dots; the stand-in's counts show after the broadcast. */
	@Test
	public void badgesFollowTheCountsTheStandInSends() {
		AppHost.login("13800000102"); // expert 102: nothing unread
		DsShareUtils share = new DsShareUtils(app);
		Activity main = AppHost.start(new Intent(app, MainTabActivity.class));
		// Child 3 of the tab widget is the Messages tab's indicator, which holds the badge views
		// checked below.
		View badge = ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(3);
		// Waits until the main screen has stored its own zero count, so the "3" written next is
		// not replaced by that first store.
		AppHost.until(() -> "0".equals(share.getEntryForShare("download", VersionDownLoad.class).consult_badge));
		VersionDownLoad unread = share.getEntryForShare("download", VersionDownLoad.class);
		unread.consult_badge = "3"; // stored by another screen, which then broadcasts
		share.setShareForEntry("download", unread);
		// Only the broadcast makes the main screen re-read the stored counts; writing the entry
		// alone changes nothing on screen.
		app.sendBroadcast(new Intent("login_success"));
		AppHost.until(() -> badge.findViewById(R.id.mMainXiaoiTiaoshu).getVisibility() == View.VISIBLE);
		assertEquals("3", ((TextView) badge.findViewById(R.id.mTextViewMessageNumber)).getText().toString());
		AppHost.tab(main, 3); // the Messages page asks the stand-in: zero counts hide the badge and the dots
		AppHost.until(() -> badge.findViewById(R.id.mMainXiaoiTiaoshu).getVisibility() == View.GONE);
		assertEquals(View.GONE, main.findViewById(R.id.mImageViewNewZixun).getVisibility());
		// Switching the user alone does not refresh the badge; leaving tab 3 and coming back makes
		// the Messages page ask again.
		AppHost.login("13800000101"); // expert 101: one unanswered question, one comment on his post
		AppHost.tab(main, 0);
		AppHost.tab(main, 3);
		AppHost.until(() -> badge.findViewById(R.id.mMainXiaoiTiaoshu).getVisibility() == View.VISIBLE);
		assertEquals("2", ((TextView) badge.findViewById(R.id.mTextViewMessageNumber)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.mImageViewNewZixun).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mImageViewNewLiuyan).getVisibility());
		// The circle count has its own number view, separate from the consult and message dots.
		assertEquals("1", ((TextView) main.findViewById(R.id.mTextViewQuanActionNumber)).getText().toString());
	}

	/** Logged out: the rows that need a user open the login; settings and the history still open. */
	@Test
	public void loggedOutRowsOpenTheLogin() {
		// No AppHost.login call here, so every row below behaves as for a visitor.
		Activity main = AppHost.start(new Intent(app, MainTabActivity.class));
		AppHost.tab(main, 3);
		assertOpens(main, R.id.mRelativeLayoutZixun, LoginActivity.class, null);
		AppHost.tab(main, 4);
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.mTVName)).getText().toString());
		assertOpens(main, R.id.mRelativeLayoutHeader, LoginActivity.class, null);
		assertOpens(main, R.id.tv_fensi_num, LoginActivity.class, null);
		assertOpens(main, R.id.mRelativeLayoutShezhi, SettingActivity.class, null);
	}

	/** An Easemob login conflict: the tabs close and the login opens; rebuilt from its saved state, the tabs go to the login again. */
	@Test
	public void easemobConflictOpensTheLogin() {
		AppHost.login("13800000101");
		// Built through a controller so that its instance state can be saved after the conflict.
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
		Activity main = c.get();
		EMChatManager.getInstance().conflict();
		AppHost.until(main::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Bundle saved = new Bundle();
		// The state is saved from the finished activity and handed to a fresh one, which must
		// finish at once and ask for the login again.
		c.saveInstanceState(saved);
		Activity restored = Robolectric.buildActivity(MainTabActivity.class).setup(saved).get();
		assertTrue(restored.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Every tab writes its title into the same mTVtitle view on the main screen, so one reader
	 * serves all five.
	 */
	private static String title(Activity main) {
		return ((TextView) main.findViewById(R.id.mTVtitle)).getText().toString();
	}

	/** Clicks the row, checks the screen it asks for and its "type", and starts that screen. */
	private static void assertOpens(Activity main, int row, Class<?> screen, Object type) {
		main.findViewById(row).performClick();
		// peek leaves the intent queued, so AppHost.next(main) can still start the requested
		// screen afterwards.
		Intent i = shadowOf(main).peekNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// A null type skips the extra check, for rows whose screen takes no "type".
		if (type != null) {
			assertEquals(type, i.getExtras().get("type"));
		}
		Activity opened = AppHost.next(main);
		// The opened screen must not close itself straight away, as a redirect to another screen
		// would.
		assertFalse(opened.isFinishing());
	}
}
