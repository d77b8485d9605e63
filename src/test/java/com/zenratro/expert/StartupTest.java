/*
 * Robolectric tests of app start-up. Each test first writes whatever state should steer the
 * splash, then launches it. One test checks the two fetches and the heartbeat service it starts;
 * one checks the guide that runs on first start. The splash reads the `first_pref` flag
 * `isFirstIn` and a stored `Userinfo` entry to choose what opens after its delay. AppHost advances
 * the clock with `frames` and `until`, records backend calls, and reports the activity started
 * next.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenratro.expert.activity.GuideActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.MainTabActivity;
import com.zenratro.expert.activity.StartupActivity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.service.StatisticService;
import com.zenratro.expert.utils.DsShareUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Opening the app, the heartbeat, the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	/**
	 * The Robolectric application, used for shared preferences, the started-service queue and
	 * building intents.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Called before each test, so the exact call counts asserted later (the `/update` call
		// read at index 0, one and then two heartbeats) assume a record that starts empty here.
		AppHost.resetBackend();
	}

	/** The splash fetches the version and leaf prices, starts the heartbeat, then shows the guide. */
	@Test
	public void firstRunFetchesVersionAndLeafsThenShowsTheGuide() {
		Activity startup = AppHost.launch();
		// The launcher activity comes from the manifest, so this checks that the manifest points
		// at the splash.
		assertEquals(StartupActivity.class, startup.getClass());
		DsShareUtils share = new DsShareUtils(app);
		// Waits until both values are in shared storage; reading the version after waiting on the
		// leaf prices alone could find it not yet written.
		AppHost.until(() -> share.getStringForShare("leafs", "leafs") != null
				&& share.getEntryForShare("download", VersionDownLoad.class) != null);
		VersionDownLoad version = share.getEntryForShare("download", VersionDownLoad.class);
		assertNotNull(version.version);
		assertEquals("0", version.consult_badge);
		assertEquals("android", AppHost.calls("/update").get(0).optJSONObject("params").optString("platform"));
		assertTrue(AppHost.calls("/update").get(0).optBoolean("tls"));
		// The splash queued the heartbeat service; `getNextStartedService` takes the first intent
		// from Robolectric's queue of started services.
		assertEquals(StatisticService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Runs 5000 ms of the splash's delay, after which the splash has finished itself and
		// started the next screen.
		AppHost.frames(startup, 5000);
		assertTrue(startup.isFinishing());
		// No `isFirstIn` value is stored in this test, so the splash treats the run as the first
		// one and routes to the guide.
		assertEquals(GuideActivity.class, AppHost.next(startup).getClass());
	}

	/** The route after the splash: a seen guide and no stored user lead to the login. */
	@Test
	public void seenGuideWithoutUserOpensLogin() {
		// Mode 0 is `MODE_PRIVATE`. `commit` writes synchronously, so the flag is stored before
		// the splash reads it at launch.
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		Activity startup = AppHost.launch();
		AppHost.frames(startup, 5000);
		assertEquals(LoginActivity.class, AppHost.next(startup).getClass());
	}

	/** The route after the splash: a stored user goes straight to the tabs. */
	@Test
	public void storedUserOpensMainTabs() {
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		UserInfo user = new UserInfo();
		user.user_id = "501";
		// A stored `Userinfo` entry with a `user_id` is what sends the splash past the login.
		new DsShareUtils(app).setShareForEntry("Userinfo", user);
		Activity startup = AppHost.launch();
		AppHost.frames(startup, 5000);
		assertEquals(MainTabActivity.class, AppHost.next(startup).getClass());
	}

	/** The heartbeat goes out at once with the device fields, then once a minute. */
	@Test
	public void heartbeatPostsDeviceFieldsEveryMinute() throws Exception {
		// Set before the service starts, so the first heartbeat already carries this id as `did`.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Robolectric.buildService(StatisticService.class).create().startCommand(0, 1);
		// The first heartbeat is sent at once on start, so exactly one call is expected before any
		// clock advance.
		AppHost.until(() -> AppHost.calls("/tj/hb").size() == 1);
		JSONObject params = AppHost.calls("/tj/hb").get(0).getJSONObject("params");
		assertEquals("android", params.getString("os"));
		assertEquals("9774d56d682e549c", params.getString("did"));
		assertEquals(app.getString(R.string.channel_id), params.getString("pf"));
		// Advances the main looper's clock by 60 s, so the repeat the service scheduled for one
		// minute later runs and a second call appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		AppHost.until(() -> AppHost.calls("/tj/hb").size() == 2);
	}

	/** Three pages, the start button on the last one only, and it opens the login marked first-in. */
	@Test
	public void guideStartButtonOnLastPageOpensLogin() {
		Activity guide = AppHost.start(new Intent(app, GuideActivity.class));
		// `getBoolean`'s default `true` makes this fail unless the guide wrote `false` when it
		// opened.
		assertFalse(app.getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.mViewPagerGuide);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Idling the main looper lets the page-change callbacks for the third page (index 2) run
		// before the views are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, guide.findViewById(R.id.mViewGroup).getVisibility());
		View start = null;
		// The pager keeps neighbouring pages as children, and each one has an `mBtnStart`. The
		// null check fails on a second visible button. A missing visible button leaves `start`
		// null, so the click below fails too; together they prove there is exactly one.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.mBtnStart);
			if (b.getVisibility() == View.VISIBLE) {
				assertEquals(null, start);
				start = b;
			}
		}
		start.performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login is told it follows the guide through the `isFirstIn` extra, and the guide
		// finishes so that Back does not return to it.
		assertTrue(next.getBooleanExtra("isFirstIn", false));
		assertTrue(guide.isFinishing());
	}
}
