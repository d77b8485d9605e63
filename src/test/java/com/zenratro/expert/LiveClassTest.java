package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.zenratro.expert.activity.VoiceRecordExpertActivity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.utils.DsShareUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 22–27: the expert's live voice class and the multi-expert meeting. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {
	private Application app;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHost.resetBackend();
		// the microphone: 3200 samples (0.2 s at 16 kHz) per read, at the pace a real one gives them
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				try {
					Thread.sleep(sizeInShorts / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				return sizeInShorts;
			}
		});
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	/** Job 22: the state check, start, streaming with the socket's tick, then stop closes the room. */
	@Test
	public void expertStartsStreamsAndStopsALiveClass() throws Exception {
		login("13800000101");
		Activity room = open(VoiceRecordExpertActivity.class, "32");
		AppHost.until(() -> AppHost.calls("/voice/32/source").size() == 1 && !AppHost.calls("/voice/32").isEmpty());
		room.findViewById(R.id.iv_start_record).performClick();
		AppHost.until(() -> room.findViewById(R.id.tv_isonline).getVisibility() == View.VISIBLE);
		assertEquals(1, AppHost.calls("/voice/state/tec/32").size());
		assertEquals(1, AppHost.calls("/voice/start/32").size());
		later(1000);
		AppHost.until(() -> !socket("/voice/32", "1", "1").isEmpty());
		room.findViewById(R.id.iv_start_record).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		AppHost.until(room::isFinishing);
		assertEquals(1, AppHost.calls("/voice/stop/32").size());
		assertEquals(1, socket("/voice/32", "1", "2").size());
		assertEquals(999, shadowOf(room).getResultCode());
	}

	/** Lets the main looper's clock run on (the screens' 1 s timers). */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private <T extends Activity> T open(Class<T> c, String vid) {
		ActivityController<T> controller = Robolectric.buildActivity(c, new Intent(app, c).putExtra("vid", vid)).setup();
		opened.add(controller);
		return controller.get();
	}

	/** What the app sent over the room's socket with this act and body. */
	private static List<JSONObject> socket(String room, String act, String body) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject call : AppHost.calls(room)) {
			JSONObject p = call.optJSONObject("params");
			if ("WS".equals(call.optString("method")) && act.equals(p.optString("act")) && body.equals(p.optString("body"))) {
				out.add(p);
			}
		}
		return out;
	}

	/** Signs in as LoginActivity does: the user with its sesstoken stored, and AppConstant.TOKEN. */
	private UserInfo login(String mobile) throws Exception {
		JSONObject res = new JSONObject(post("/user/expert/login", "mobile=" + mobile + "&password=123456", null));
		UserInfo user = JSON.parseObject(res.getJSONObject("data").getJSONObject("user").toString(), UserInfo.class);
		new DsShareUtils(app).setShareForEntry("Userinfo", user);
		AppConstant.TOKEN = user.sesstoken;
		return user;
	}

	private static String post(String path, String form, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
		c.setDoOutput(true);
		if (token != null) {
			c.setRequestProperty("sesstoken", token);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return body.toString("UTF-8");
		}
	}
}
