package com.zenratro.expert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric and no more: starts the manifest's launcher, draws frames
 * so that view animations run, and starts the activity an activity asked for. Below that, the
 * helpers the tests share: the backend stand-in's calls and logins, what the start-up stores, views.
 */
public final class AppHost {
	private AppHost() {
	}

	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		return start(main.setClassName(app, launcher.activityInfo.name));
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws the window for ms milliseconds of clock time, a frame each 16 ms. */
	public static void frames(Activity a, long ms) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (long t = 0; t < ms && !a.isFinishing(); t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	/** Starts, as the system would, the activity that the given one asked for last; null if none. */
	public static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : start(i);
	}

	/** Runs the main looper until cond holds (the HTTP callbacks come back on it), for at most 10 s. */
	public static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts a person sees on the activity's window. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Reseeds the backend stand-in and forgets the calls it recorded. */
	public static void resetBackend() {
		stub("POST", "/__stub/reset");
		// The app keeps the last login's token in a static; a new test starts with none.
		AppConstant.TOKEN = null;
	}

	/** The calls the backend stand-in received for this path, oldest first, with their params. */
	public static List<JSONObject> calls(String path) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		try {
			JSONArray all = new JSONArray(stub("GET", "/__stub/requests"));
			for (int i = 0; i < all.length(); i++) {
				if (path.equals(all.getJSONObject(i).getString("path"))) {
					out.add(all.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return out;
	}

	static String stub(String method, String path) {
		return send(method, path, null, null);
	}

	/** Posts a form to the backend stand-in, with the sesstoken header when token is not null; returns the answer's body. */
	public static String post(String path, String form, String token) {
		return send("POST", path, form, token);
	}

	private static String send(String method, String path, String form, String token) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
			c.setRequestMethod(method);
			if (token != null) {
				c.setRequestProperty("sesstoken", token);
			}
			if (form != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The seed account's user as the stand-in's login answers it, with a new sesstoken; nothing is stored. */
	public static UserInfo signIn(String mobile) {
		String json = post("/user/expert/login", "mobile=" + mobile + "&password=123456", null);
		return JsonUtils.getBean(json, Arrays.asList("data", "user"), "", UserInfo.class);
	}

	/** Signs the seed account in and stores the user ("Userinfo"); AppConstant.TOKEN is left as it is. */
	public static UserInfo storeUser(String mobile) {
		UserInfo user = signIn(mobile);
		new DsShareUtils(RuntimeEnvironment.getApplication()).setShareForEntry("Userinfo", user);
		return user;
	}

	/** Signs the seed account in as LoginActivity does: the user stored and AppConstant.TOKEN set to its sesstoken. */
	public static UserInfo login(String mobile) {
		UserInfo user = storeUser(mobile);
		AppConstant.TOKEN = user.sesstoken;
		return user;
	}

	/** Stores the "download" entry as the start-up does when nothing is unread: every badge "0". */
	public static void storeNoBadges() {
		VersionDownLoad v = new VersionDownLoad();
		v.consult_badge = v.consult2_badge = v.dialog_badge = v.sns_badge = v.message_badge = "0";
		new DsShareUtils(RuntimeEnvironment.getApplication()).setShareForEntry("download", v);
	}

	/** Stores the position ("location") as StartupActivity does after a fix. */
	public static void place(String lat, String lng, String city) {
		Location location = new Location();
		location.Latitude = lat;
		location.Longitude = lng;
		location.SelectCity = city;
		new DsShareUtils(RuntimeEnvironment.getApplication()).setShareForEntry("location", location);
	}

	/** Clicks the i-th tab of MainTabActivity. */
	public static void tab(Activity main, int i) {
		((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(i).performClick();
	}

	/** Types the word into the screen's search box and presses Enter, as the keyboard does. */
	public static void enter(Activity a, String word) {
		EditText box = (EditText) a.findViewById(R.id.mEditTextSearch);
		box.setText(word);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The list's adapter items. */
	public static List<Object> items(ListView list) {
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(list.getAdapter().getItem(i));
		}
		return out;
	}

	/** Scrolls the list to its end, then drags the pull-to-refresh view up past its footer and lets go. */
	public static void pullUp(View v, ListView list) {
		list.scrollListBy(10000);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 0, 0));
	}

	/** Writes a w×h picture, a real PNG, to the file; returns the file. */
	public static File png(File f, int w, int h) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
