package com.zenratro.expert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric and no more: starts the manifest's launcher, draws frames
 * so that view animations run, and starts the activity an activity asked for.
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
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
			c.setRequestMethod(method);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				out.write(b);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
