/*
 * Robolectric tests drive the expert's live voice class screen and the multi-expert meeting screen
 * against the in-process backend in AppHost, a DeviceMedia content provider and a scripted
 * microphone. Each test logs in, opens a screen through open(), which records its controller so
 * tearDown can destroy it, then waits with AppHost.until, clicks views and checks the HTTP and
 * socket calls that AppHost.calls recorded, along with toasts and the main looper's clock. Meeting
 * tests call voiceServer() before opening the screen so its bind resolves, and connectVoice() only
 * after the screen has asked the service to connect. The micFailsOnce flag is the only state that
 * the recording thread and the test thread share.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.morlunk.jumble.IJumbleObserver;
import com.morlunk.jumble.JumbleService;
import com.morlunk.jumble.model.IMessage;
import com.morlunk.jumble.model.IUser;
import com.morlunk.jumble.model.Server;
import com.morlunk.jumble.util.JumbleException;
import com.morlunk.jumble.util.JumbleObserver;
import com.zenratro.expert.activity.VoiceAllVideosActivity;
import com.zenratro.expert.activity.VoiceMeetingRecordActivity;
import com.zenratro.expert.activity.VoiceRecordExpertActivity;
import com.zenratro.expert.data.MeetingExpert;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoLocal;
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.meeting.PlumbleService;
import com.zenratro.expert.meeting.PlumbleTrustStore;
import com.zenratro.expert.view.FlakeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;

/** The expert's live voice class and the multi-expert meeting. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {
	/**
	 * The Robolectric application, used to build intents, to reach the shadow that records bound
	 * and started services, and as the base for external files.
	 */
	private Application app;
	/**
	 * Provider registered under the MediaStore authority; tests add rows to its images and videos
	 * lists before a picker screen queries them.
	 */
	private DeviceMedia media;
	/**
	 * Every controller created by open(), so that tearDown can end each screen's timers and
	 * sockets once its test is done.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/** The microphone's next read fails (a stream error). */
	private volatile boolean micFailsOnce;

	/**
	 * The backend reset comes first, so each test sees only the calls its own screens make.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// roomSocketReconnectsAfterClose calls this again in mid-test to make the server drop the
		// room's socket.
		AppHost.resetBackend();
		// Registered under MediaStore.AUTHORITY, so the app's media queries land on the test's
		// rows.
		media = Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		// the microphone: 3200 samples (0.2 s at 16 kHz) per read, at the pace a real one gives them
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Each read waits sizeInShorts / 16 ms, because 16 kHz means 16 samples per
			// millisecond: a 3200-sample read waits 200 ms and then reports all 3200 samples as
			// filled.
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				// The flag is cleared before returning -1, so only one read fails and the
				// recorder's next read after reconnecting succeeds.
				if (micFailsOnce) {
					micFailsOnce = false;
					return -1;
				}
				try {
					Thread.sleep(sizeInShorts / 16);
				} catch (InterruptedException e) {
					// An interrupted read reports zero samples and does not throw, so a recording
					// thread that is being stopped ends quietly.
					return 0;
				}
				return sizeInShorts;
			}
		});
	}

	/**
	 * A screen the test already closed itself is removed from opened first, so no controller is
	 * destroyed twice.
	 */
	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			// Pause, stop and destroy run in lifecycle order, so each screen's onPause, onStop and
			// onDestroy can release what it holds.
			c.pause().stop().destroy();
		}
	}

	/** The state check, start, streaming with the socket's tick, then stop closes the room. */
	@Test
	public void expertStartsStreamsAndStopsALiveClass() throws Exception {
		// Expert account; the screen reads the vid extra set by open().
		AppHost.login("13800000101");
		Activity room = open(VoiceRecordExpertActivity.class, "32");
		// The no-data placeholder hides once the class detail has loaded, and only then is the
		// start button tried.
		AppHost.until(() -> room.findViewById(R.id.include_nodate).getVisibility() == View.GONE);
		// A visible online label is the sign that streaming began after the state check and the
		// start call.
		room.findViewById(R.id.iv_start_record).performClick();
		AppHost.until(() -> room.findViewById(R.id.tv_isonline).getVisibility() == View.VISIBLE);
		assertEquals(1, AppHost.calls("/voice/state/tec/32").size());
		assertEquals(1, AppHost.calls("/voice/start/32").size());
		// Each pass moves the clock on 1 s so the screen's timer can send its socket tick, until
		// one message with act 1 and body 1 is recorded.
		AppHost.until(() -> {
			later(1000);
			return !socket("/voice/32", "1", "1").isEmpty();
		});
		// A second tap on the same button asks to stop, and mBtnPhoto in the dialog confirms it.
		room.findViewById(R.id.iv_start_record).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		AppHost.until(room::isFinishing);
		assertEquals(1, AppHost.calls("/voice/stop/32").size());
		// Stopping sends exactly one act 1 message with body 2 over the room's socket.
		assertEquals(1, socket("/voice/32", "1", "2").size());
		assertEquals(999, shadowOf(room).getResultCode());
		// This test closes the room itself, and the controller leaves opened so tearDown does not
		// destroy it again.
		opened.remove(0).pause().stop().destroy();
		later(2000);
		// After 2 s more, a next task time of zero means the main looper has nothing queued, so no
		// timer of the closed room is left running.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** A stream error reconnects the recording once, and the clock still counts one second a second; while it is down a question can't be picked. */
	@Test
	public void aStreamErrorReconnectsAndTheClockKeepsTime() throws Exception {
		AppHost.login("13800000101");
		Activity room = open(VoiceRecordExpertActivity.class, "31");
		ListView questions = (ListView) room.findViewById(R.id.lv_questions);
		// Waits for the room's detail call and for both of its questions to be listed before
		// starting.
		AppHost.until(() -> !AppHost.calls("/voice/31").isEmpty() && questions.getCount() == 2);
		room.findViewById(R.id.iv_start_record).performClick();
		AppHost.until(() -> room.findViewById(R.id.tv_isonline).getVisibility() == View.VISIBLE);
		// Set only once streaming is up, so the failing read hits a live recording and the screen
		// shows its reconnect toast.
		micFailsOnce = true;
		AppHost.until(() -> "网络连接错误,正在进行重连!".equals(ShadowToast.getTextOfLatestToast()));
		// iv_comment opens the question panel; AppHost.frames lays the room out for 100 frames so
		// the list has child views before getChildAt.
		room.findViewById(R.id.iv_comment).performClick();
		AppHost.frames(room, 100);
		// While the recording is reconnecting, picking a question is refused with the not-started
		// toast.
		questions.getChildAt(0).findViewById(R.id.iv_select).performClick();
		assertEquals("亲，课程还没开始哦！不要着急", ShadowToast.getTextOfLatestToast());
		// Two seconds let the reconnect settle before the clock is read; 3 s later the shown time
		// must be exactly 3 s on, for example "00:07" becoming "00:10".
		later(2000);
		TextView time = (TextView) room.findViewById(R.id.tv_time);
		String before = time.getText().toString();
		later(3000);
		assertEquals(seconds(before) + 3, seconds(time.getText().toString()));
	}

	/** A parent's question arrives over the socket, the expert answers it back; a paid gift and the online count show. */
	@Test
	public void questionsGiftsAndOnlineCountComeOverTheSocket() throws Exception {
		AppHost.login("13800000101");
		// A parent account whose token signs the socket question and pays for gifts.
		String parent = AppHost.signIn("13900000502").sesstoken;
		VoiceRecordExpertActivity room = open(VoiceRecordExpertActivity.class, "31");
		AppHost.until(() -> !AppHost.calls("/voice/31").isEmpty() && ((ListView) room.findViewById(R.id.lv_questions)).getCount() == 2);
		room.findViewById(R.id.iv_start_record).performClick();
		AppHost.until(() -> room.findViewById(R.id.tv_isonline).getVisibility() == View.VISIBLE);
		List<String> heard = new CopyOnWriteArrayList<String>();
		// An outside client joins the room's socket; java.net.http delivers one more message only
		// after request(1), and returning null finishes each message at once.
		WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://td.voice-app.example/voice/31"), new WebSocket.Listener() {
			@Override
			public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
				heard.add(data.toString());
				w.request(1);
				return null;
			}
		}).get();
		TextView online = (TextView) room.findViewById(R.id.tv_online_num);
		// Waits for the online count to read 2 once this client has joined.
		AppHost.until(() -> online.getText().toString().equals("在线人数:2"));
		// Act 2, type 1 is the parent's question, signed with the parent's token.
		ws.sendText("{\"vid\":\"31\",\"uid\":\"502\",\"act\":\"2\",\"type\":\"1\",\"body\":\"宝宝几个月可以吃辅食？\",\"token\":\"" + parent + "\"}", true).get();
		ListView questions = (ListView) room.findViewById(R.id.lv_questions);
		// A third entry means the question arrived, and it is checked at position 0, so a new
		// question is listed first.
		AppHost.until(() -> questions.getCount() == 3);
		assertEquals("宝宝几个月可以吃辅食？", ((VoiceAnswer) questions.getItemAtPosition(0)).que);
		// The unread badge counts the one new question.
		assertEquals("1", ((TextView) room.findViewById(R.id.iv_xiaoxi)).getText().toString());
		room.findViewById(R.id.iv_comment).performClick();
		AppHost.frames(room, 100);
		questions.getChildAt(0).findViewById(R.id.iv_select).performClick();
		// Picking the question makes the app send it over the socket as act 5, which the outside
		// client must hear, and shows it in tv_text.
		AppHost.until(() -> heard.stream().anyMatch(m -> m.contains("\"act\":\"5\"") && m.contains("宝宝几个月可以吃辅食")));
		assertEquals("宝宝几个月可以吃辅食？", ((TextView) room.findViewById(R.id.tv_text)).getText().toString());
		// Two leaves paid for add one gift row with lnum "2" and set the gift badge to 1.
		giveLeaves("31", 2, parent);
		ListView gifts = (ListView) room.findViewById(R.id.lv_gifts);
		AppHost.until(() -> gifts.getCount() == 1);
		assertEquals("2", ((VoiceAnswer) gifts.getItemAtPosition(0)).lnum);
		assertEquals("1", ((TextView) room.findViewById(R.id.iv_gifts_num)).getText().toString());
		nextGiftsLeavesFall(room, "31", parent);
		// abort closes the client's socket at once.
		ws.abort();
	}

	/** The outline panel opens the editor with the outline; the stored outline comes back to the panel. */
	@Test
	public void expertEditsTheOutline() throws Exception {
		// The expert's session token is kept to read the stored outline back from the server.
		UserInfo expert = AppHost.login("13800000101");
		VoiceRecordExpertActivity room = open(VoiceRecordExpertActivity.class, "32");
		AppHost.until(() -> room.findViewById(R.id.include_nodate).getVisibility() == View.GONE);
		// iv_tigang opens the outline panel filled with the class's stored outline.
		room.findViewById(R.id.iv_tigang).performClick();
		assertEquals("一、概述\n二、要点\n三、答疑", ((TextView) room.findViewById(R.id.et_content)).getText().toString());
		room.findViewById(R.id.iv_edit_content).performClick();
		// AppHost.next gives the activity the room started, here the text editor.
		Activity editor = AppHost.next(room);
		EditText input = (EditText) editor.findViewById(R.id.mEditTextInput);
		assertEquals("一、概述\n二、要点\n三、答疑", input.getText().toString());
		input.setText("一、发烧的判断\n二、物理降温");
		// mLinearLayoutShare saves the text and finishes the editor.
		editor.findViewById(R.id.mLinearLayoutShare).performClick();
		AppHost.until(editor::isFinishing);
		// Robolectric does not route results on its own, so the editor's result is handed to the
		// room as deliver() does.
		shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("一、发烧的判断\n二、物理降温", ((TextView) room.findViewById(R.id.et_content)).getText().toString());
		// The outline the server now stores must be the edited text, read through the class's
		// source listing.
		assertEquals("一、发烧的判断\n二、物理降温", new JSONObject(AppHost.post("/voice/32/source", "page=1", expert.sesstoken)).getJSONObject("data").getString("outline"));
	}

	/** A photo picked from the album and a local video are uploaded and listed by the class. */
	@Test
	public void expertUploadsAPhotoAndAVideo() throws Exception {
		// The picture must be a real PNG so it can be decoded; the video is 2048 zero bytes.
		String photo = file("slide.png", true), video = file("clip.mp4", false);
		// Provider rows start with an id and the path; for videos the fourth value is the size in
		// bytes, which the 100 MB check reads.
		media.images.add(new Object[] { 7, photo });
		media.videos.add(new Object[] { 8, video, 15000L, new File(video).length() });
		AppHost.login("13800000101");
		VoiceRecordExpertActivity room = open(VoiceRecordExpertActivity.class, "32");
		AppHost.until(() -> room.findViewById(R.id.include_nodate).getVisibility() == View.GONE);
		room.findViewById(R.id.iv_upsource).performClick();
		// In the upload dialog mBtnPhoto opens the album, and mBtnCarmera below opens the local
		// video list.
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		Activity album = AppHost.next(room);
		AppHost.frames(album, 100);
		((GridView) album.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.image).performClick();
		// Idling runs what the tap on the picture posted before the album is finished.
		shadowOf(Looper.getMainLooper()).idle();
		album.findViewById(R.id.mTVFinish).performClick();
		// Only once the album's result reaches the room does the room upload the photo.
		deliver(room, album);
		AppHost.frames(room, 100);
		AppHost.until(() -> AppHost.calls("/voice/32/upload").size() == 1);
		room.findViewById(R.id.iv_upsource).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnCarmera).performClick();
		Activity videos = AppHost.next(room);
		AppHost.frames(videos, 100);
		GridView grid = (GridView) videos.findViewById(R.id.gridview);
		// Tapping the first video opens its preview; tv_upload there returns to the video list,
		// which then returns to the room, so results are delivered in that order.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity preview = AppHost.next(videos);
		preview.findViewById(R.id.tv_upload).performClick();
		deliver(videos, preview);
		deliver(room, videos);
		AppHost.frames(room, 100);
		AppHost.until(() -> AppHost.calls("/voice/32/upload").size() == 2);
		// The server's listing keeps upload order: the photo with tp 1, then the video with tp 2,
		// whose url ends in "_2.mp4".
		JSONArray listed = new JSONObject(AppHost.post("/voice/32/source", "page=1", AppConstant.TOKEN)).getJSONObject("data").getJSONArray("source");
		assertEquals(2, listed.length());
		assertEquals("1", listed.getJSONObject(0).getString("tp"));
		assertEquals("2", listed.getJSONObject(1).getString("tp"));
		assertTrue(listed.getJSONObject(1).getString("url").endsWith("_2.mp4"));
		GridView sources = (GridView) room.findViewById(R.id.grid);
		// The second tile's progress label hides once the video upload is done.
		AppHost.until(() -> sources.getChildAt(1) != null && sources.getChildAt(1).findViewById(R.id.tv_progress).getVisibility() == View.GONE);
	}

	/** The host joins the voice room, sees the members come online, starts the meeting and ends it. */
	@Test
	public void hostRunsTheMeeting() throws Exception {
		AppHost.login("13800000105");
		// The service must be bindable before the screen opens, because the screen binds to it
		// without creating it.
		PlumbleService voice = voiceServer();
		VoiceMeetingRecordActivity room = open(VoiceMeetingRecordActivity.class, "51");
		GridView members = (GridView) room.findViewById(R.id.grid_experts);
		// The meeting's detail lists two members.
		AppHost.until(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
		// The volume panel shows once the voice connection is up.
		connectVoice(voice);
		AppHost.until(() -> room.findViewById(R.id.include_volume).getVisibility() == View.VISIBLE);
		// The host's own tile comes first and is online; the second member stays offline until it
		// joins the voice room.
		assertEquals("刘芳", ((MeetingExpert) members.getAdapter().getItem(0)).name);
		assertEquals("1", ((MeetingExpert) members.getAdapter().getItem(0)).online);
		assertEquals("0", ((MeetingExpert) members.getAdapter().getItem(1)).online);
		// A remote user joins the meeting channel, and idling runs the observer callback that
		// marks its tile online.
		IUser guest = voice.addRemoteUser("u104", "meeting");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((MeetingExpert) members.getAdapter().getItem(1)).online);
		ImageView button = (ImageView) room.findViewById(R.id.iv_start_record);
		button.performClick();
		AppHost.until(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.end_meeting);
		assertEquals(1, AppHost.calls("/meeting/start/51").size());
		AppHost.until(() -> {
			later(1000);
			return !socket("/meeting/51", "1", "1").isEmpty();
		});
		// the host passes the mic (交麦) to the muted guest by tapping the avatar: act 10 on the voice channel
		List<String> channel = new CopyOnWriteArrayList<String>();
		// Every message logged on the voice channel is recorded so the pass can be read back.
		voice.registerObserver(new JumbleObserver() {
			@Override
			public void onMessageLogged(IMessage m) {
				channel.add(m.getMessage());
			}
		});
		// The guest is muted first; tapping its avatar then must send act 10 naming it.
		voice.setSelfMuted(guest.getSession(), true);
		AppHost.frames(room, 100);
		members.getChildAt(1).findViewById(R.id.mIVMAuthor).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject pass = new JSONObject(channel.get(0));
		// The pass carries the meeting id, act 10, the host's name as uid and the guest's id as
		// body.
		assertEquals(Arrays.asList("51", "10", "赵敏", "u104"), Arrays.asList(pass.getString("vid"), pass.getString("act"), pass.getString("uid"), pass.getString("body")));
		// After passing the mic the host is muted, and iv_shoumai is shown.
		assertTrue(voice.getSessionUser().isSelfMuted());
		assertEquals(View.VISIBLE, room.findViewById(R.id.iv_shoumai).getVisibility());
		// Tapping the button again and confirming in the dialog ends the meeting, and the button
		// turns back to the start picture.
		button.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		AppHost.until(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.start_meeting);
		// One second lets the end tick go out on the socket before the screen finishes.
		later(1000);
		AppHost.until(room::isFinishing);
		assertEquals(1, socket("/meeting/51", "1", "2").size());
		assertEquals(999, shadowOf(room).getResultCode());
		// Ending also has the voice service stop itself, and 2 s later the looper has no task
		// left.
		assertTrue(shadowOf(voice).isStoppedBySelf());
		later(2000);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** An ended meeting's room gets no detail, so it offers no start button to tap. */
	@Test
	public void anEndedMeetingOffersNoStart() {
		AppHost.login("13800000101");
		voiceServer();
		VoiceMeetingRecordActivity room = open(VoiceMeetingRecordActivity.class, "52");
		// The ended meeting's server call is made and the placeholder hides, yet without detail
		// the start button is never shown.
		AppHost.until(() -> !AppHost.calls("/meeting/server/52").isEmpty() && room.findViewById(R.id.include_nodate).getVisibility() == View.GONE);
		assertFalse(room.findViewById(R.id.iv_start_record).isShown());
	}

	/** Before anyone is in the voice room, the host answers a question that came over the room's socket. */
	@Test
	public void hostAnswersBeforeTheVoiceRoomFills() throws Exception {
		AppHost.login("13800000105");
		voiceServer();
		VoiceMeetingRecordActivity room = open(VoiceMeetingRecordActivity.class, "51");
		// The start button's visibility shows the meeting detail has loaded, while nobody has
		// joined the voice room.
		AppHost.until(() -> room.findViewById(R.id.iv_start_record).getVisibility() == View.VISIBLE);
		// An empty listener is enough, since this client only sends.
		WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://ws.talkroom.example/meeting/51"), new WebSocket.Listener() {
		}).get();
		ws.sendText("{\"vid\":\"51\",\"act\":\"2\",\"type\":\"1\",\"body\":\"怎么给宝宝讲故事？\",\"token\":\"" + AppHost.signIn("13900000503").sesstoken + "\"}", true).get();
		ListView questions = (ListView) room.findViewById(R.id.lv_questions);
		AppHost.until(() -> questions.getCount() == 1);
		room.findViewById(R.id.iv_comment).performClick();
		AppHost.frames(room, 100);
		questions.getChildAt(0).findViewById(R.id.iv_select).performClick();
		assertEquals("怎么给宝宝讲故事？", ((TextView) room.findViewById(R.id.tv_text)).getText().toString());
		// The answer goes out as an act 5 call recorded on the meeting's path.
		AppHost.until(() -> AppHost.calls("/meeting/51").stream().anyMatch(c -> "5".equals(c.optJSONObject("params").optString("act"))));
		ws.abort();
	}

	/** A gift to the meeting comes to its list, and the next one's leaves fall once the leaf picture is here. */
	@Test
	public void meetingGiftsShowTheirLeaves() throws Exception {
		AppHost.login("13800000105");
		voiceServer();
		VoiceMeetingRecordActivity room = open(VoiceMeetingRecordActivity.class, "51");
		// A filled online label shows the room's socket is live before the gift is paid.
		AppHost.until(() -> ((TextView) room.findViewById(R.id.tv_online_num)).getText().toString().startsWith("在线人数:"));
		String parent = AppHost.signIn("13900000502").sesstoken;
		giveLeaves("51", 2, parent);
		AppHost.until(() -> ((ListView) room.findViewById(R.id.lv_gifts)).getCount() == 1);
		nextGiftsLeavesFall(room, "51", parent);
	}

	/** A microphone fault while the host speaks ends the meeting, and its clock stops with it. */
	@Test
	public void anAudioFaultEndsTheRunningMeeting() throws Exception {
		AppHost.login("13800000105");
		PlumbleService voice = voiceServer();
		VoiceMeetingRecordActivity room = open(VoiceMeetingRecordActivity.class, "51");
		connectVoice(voice);
		AppHost.until(() -> room.findViewById(R.id.include_volume).getVisibility() == View.VISIBLE);
		ImageView button = (ImageView) room.findViewById(R.id.iv_start_record);
		button.performClick();
		AppHost.until(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.end_meeting);
		// Every observer the service holds is told of the audio fault, as the service would tell
		// them.
		for (IJumbleObserver o : voice.getObservers()) {
			o.onAudioException();
		}
		// Two seconds let the screen end the meeting and finish.
		later(2000);
		assertTrue(room.isFinishing());
		assertEquals("录音功能出错！", ShadowToast.getTextOfLatestToast());
	}

	/** A guest asks for the mic (抢麦) on the voice channel; when the host passes it, the guest speaks. */
	@Test
	public void guestAsksForTheMicAndGetsIt() throws Exception {
		// A guest account: the host is u105 and this user is u104.
		AppHost.login("13800000104");
		PlumbleService voice = voiceServer();
		VoiceMeetingRecordActivity room = open(VoiceMeetingRecordActivity.class, "51");
		GridView members = (GridView) room.findViewById(R.id.grid_experts);
		AppHost.until(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
		connectVoice(voice);
		// A guest joins muted, so the wait ends only once the session user exists and is muted.
		AppHost.until(() -> voice.getSessionUser() != null && voice.getSessionUser().isSelfMuted());
		// For a guest the start button asks for the mic, which marks the guest's own tile with
		// isqianmai "1".
		room.findViewById(R.id.iv_start_record).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((MeetingExpert) members.getAdapter().getItem(1)).isqianmai);
		// The host's act 10 naming u104 arrives on the channel; 600 ms let the screen's delayed
		// handling run.
		voice.receiveChannelMessage("{\"vid\":\"51\",\"uid\":\"u105\",\"act\":\"10\",\"type\":\"1\",\"body\":\"u104\"}");
		later(600);
		// The guest can now speak: the volume panel shows, the guest is unmuted and the request
		// mark is cleared.
		assertEquals(View.VISIBLE, room.findViewById(R.id.include_volume).getVisibility());
		assertFalse(voice.getSessionUser().isSelfMuted());
		assertEquals("0", ((MeetingExpert) members.getAdapter().getItem(1)).isqianmai);
	}

	/** PlumbleService is started with the server and trust store; an accepted certificate is kept; a lost connection ends the meeting. */
	@Test
	public void voiceServiceConnectsKeepsTrustAndEndsOnLoss() throws Exception {
		AppHost.login("13800000105");
		PlumbleService voice = voiceServer();
		VoiceMeetingRecordActivity room = open(VoiceMeetingRecordActivity.class, "51");
		// The screen starts the service with a connect intent carrying the trust store's path and
		// a Server whose username is u105.
		AppHost.until(() -> connectIntent() != null);
		Intent connect = connectIntent();
		assertEquals(PlumbleTrustStore.getTrustStorePath(app), connect.getStringExtra("trust_store"));
		Server server = connect.getParcelableExtra("server");
		assertEquals("u105", server.getUsername());
		connectVoice(voice);
		AppHost.until(voice::isConnectionEstablished);
		// The keystore path comes from the stub.keystore system property, and its first
		// certificate stands for the server's.
		KeyStore stub = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			stub.load(in, "changeit".toCharArray());
		}
		X509Certificate cert = (X509Certificate) stub.getCertificate(stub.aliases().nextElement());
		// A failed handshake sent to every observer makes the screen ask whether to trust the
		// certificate.
		for (IJumbleObserver o : voice.getObservers()) {
			o.onTLSHandshakeFailed(new X509Certificate[] { cert });
		}
		// Accepting it stores the certificate in the app's trust store under the server's host
		// name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(cert, PlumbleTrustStore.getTrustStore(app).getCertificate(server.getHost()));
		// A lost connection finishes the room with the network toast, and the service records that
		// an error was shown.
		voice.loseConnection(new JumbleException("lost", JumbleException.JumbleDisconnectReason.OTHER_ERROR));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(room.isFinishing());
		assertEquals("请检查网络连接！", ShadowToast.getTextOfLatestToast());
		assertTrue(voice.isErrorShown());
	}

	/** The start check: too early a class does not start, an ended one cannot start again. */
	@Test
	public void classStartsOnlyInItsTime() throws Exception {
		AppHost.login("13800000103");
		// Each pair is a class id and the toast its state check must give: one class not yet
		// begun, one already ended.
		for (String[] c : new String[][] { { "33", "课程还没有开始哦，请耐心等待！" }, { "35", "课程已经结束，请新建课程！" } }) {
			VoiceRecordExpertActivity room = open(VoiceRecordExpertActivity.class, c[0]);
			room.findViewById(R.id.iv_start_record).performClick();
			AppHost.until(() -> AppHost.calls("/voice/state/tec/" + c[0]).size() == 1 && c[1].equals(ShadowToast.getTextOfLatestToast()));
			// A refused start leaves the online label hidden, and the start call is never made.
			assertEquals(View.GONE, room.findViewById(R.id.tv_isonline).getVisibility());
		}
		assertTrue(AppHost.calls("/voice/start/33").isEmpty());
		assertTrue(AppHost.calls("/voice/start/35").isEmpty());
	}

	/** A local video of 100 MB may be uploaded, one byte more may not. */
	@Test
	public void videosOver100MbAreRefused() {
		// The limit is 100 * 1024 * 1024 = 104857600 bytes; the first video is exactly that size,
		// the second one byte more.
		media.videos.add(new Object[] { 1, "/sdcard/DCIM/a.mp4", 1000L, 100L * 1024 * 1024 });
		media.videos.add(new Object[] { 2, "/sdcard/DCIM/b.mp4", 1000L, 100L * 1024 * 1024 + 1 });
		Activity videos = AppHost.start(new Intent(app, VoiceAllVideosActivity.class));
		AppHost.frames(videos, 100);
		GridView grid = (GridView) videos.findViewById(R.id.gridview);
		// The oversized video is tapped first: it must give the toast and start nothing.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("上传的视频不能大于100M", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(videos).getNextStartedActivity());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The allowed video starts the preview with a VideoLocal extra holding its path.
		assertEquals("/sdcard/DCIM/a.mp4", ((VideoLocal) shadowOf(videos).getNextStartedActivity().getSerializableExtra("VideoLocal")).path);
	}

	/** When the server drops the room's socket, the screen connects again and questions reach it. */
	@Test
	public void roomSocketReconnectsAfterClose() throws Exception {
		AppHost.login("13800000102");
		VoiceRecordExpertActivity room = open(VoiceRecordExpertActivity.class, "34");
		// After the reset the recorded calls are empty, so a new call on /voice/34 shows the
		// screen has connected again.
		AppHost.until(() -> !AppHost.calls("/voice/34").isEmpty());
		AppHost.resetBackend();
		AppHost.until(() -> !AppHost.calls("/voice/34").isEmpty());
		WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://td.voice-app.example/voice/34"), new WebSocket.Listener() {
		}).get();
		// A question sent after the reconnect must still reach the room's list.
		ws.sendText("{\"vid\":\"34\",\"act\":\"2\",\"type\":\"1\",\"body\":\"还有回放吗？\",\"token\":\"" + AppHost.signIn("13900000503").sesstoken + "\"}", true).get();
		ListView questions = (ListView) room.findViewById(R.id.lv_questions);
		AppHost.until(() -> questions.getCount() == 1);
		assertEquals("还有回放吗？", ((VoiceAnswer) questions.getItemAtPosition(0)).que);
		ws.abort();
	}

	/** Once the first gift's leaf picture is downloaded, one more gift's leaves fall over the room for 5 s. */
	private static void nextGiftsLeavesFall(Activity room, String vid, String parent) throws Exception {
		// The count before the extra gift, so the wait below sees exactly one more.
		ListView gifts = (ListView) room.findViewById(R.id.lv_gifts);
		int given = gifts.getCount();
		// The leaf picture for product 1001 is saved under external storage; leaves can only fall
		// once it is there.
		AppHost.until(new File(Environment.getExternalStorageDirectory(), "zenratro/zenratro1001")::exists);
		giveLeaves(vid, 1, parent);
		AppHost.until(() -> gifts.getCount() == given + 1);
		// The leaves show at once and are gone 5 s later.
		assertTrue(leavesFall(room));
		later(5000);
		assertFalse(leavesFall(room));
	}

	/** A parent orders num 月桂叶 (leaf 1001) for the room and the order is paid. */
	private static void giveLeaves(String vid, int num, String parent) throws Exception {
		// Creates an order for the room with product 1001 of type leaf and num pieces, signed with
		// the parent's token.
		JSONObject order = new JSONObject(AppHost.post("/wxpay/order", "vid=" + vid + "&product_id=1001&product_type=leaf&product_num=" + num, parent)).getJSONObject("data");
		// The stub pay call with the order's out_trade_no marks that order paid.
		AppHost.stub("POST", "/__stub/pay?out_trade_no=" + order.getString("out_trade_no"));
	}

	/** Whether the falling leaves of a gift lie over the room. */
	private static boolean leavesFall(Activity room) {
		// The leaves lie over the room only while a FlakeView is the last, top-most child of
		// mRoot.
		ViewGroup root = (ViewGroup) room.findViewById(R.id.mRoot);
		return root.getChildAt(root.getChildCount() - 1) instanceof FlakeView;
	}

	/** "mm:ss" or "hh:mm:ss" as seconds. */
	private static int seconds(String time) {
		// Each part shifts the total by 60, for example "01:02:03" gives ((0*60+1)*60+2)*60+3 =
		// 3723 and "05:07" gives 307.
		int n = 0;
		for (String part : time.split(":")) {
			n = n * 60 + Integer.parseInt(part);
		}
		return n;
	}

	/** Lets the main looper's clock run on (the screens' 1 s timers). */
	private static void later(long ms) {
		// Runs every main looper task that falls due within ms of the paused clock, so the
		// screens' 1 s timers fire ms / 1000 times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private <T extends Activity> T open(Class<T> c, String vid) {
		// setup() carries the screen through create, start and resume until it is visible, with
		// the class id as the vid extra.
		ActivityController<T> controller = Robolectric.buildActivity(c, new Intent(app, c).putExtra("vid", vid)).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The voice service as the system keeps it: bound at once (the screen binds without creating it), started when asked. */
	private PlumbleService voiceServer() {
		// The service is created at once; onStartCommand runs only when connectVoice calls it.
		PlumbleService voice = Robolectric.buildService(PlumbleService.class).create().get();
		// bindService on this component hands back the service's binder right away.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlumbleService.class), voice.onBind(new Intent()));
		return voice;
	}

	/**
	 * Waits for the screen's connect intent, then runs it on the service with flags 0 and start id
	 * 1.
	 */
	private void connectVoice(PlumbleService voice) {
		AppHost.until(() -> connectIntent() != null);
		voice.onStartCommand(connectIntent(), 0, 1);
	}

	/** The connect request the screen started the voice service with (ServerConnectTask). */
	private Intent connectIntent() {
		// The first started intent whose action is ACTION_CONNECT; null until the screen has asked
		// to connect.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (JumbleService.ACTION_CONNECT.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** Hands a finished activity's result to the one that started it, as the system would. */
	private static void deliver(Activity to, Activity from) {
		// Pairs the next intent that to started for a result with from's result code and data;
		// each call uses up one such start, so deliveries must follow the order of starts.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** A picture (a real PNG) or a video file on the device. */
	private String file(String name, boolean png) throws Exception {
		// Files go in the app's external files folder; the picture is a 40 by 30 PNG.
		File f = new File(app.getExternalFilesDir(null), name);
		if (png) {
			AppHost.png(f, 40, 30);
		} else {
			Files.write(f.toPath(), new byte[2048]);
		}
		return f.getAbsolutePath();
	}

	/** What the app sent over the room's socket with this act and body. */
	private static List<JSONObject> socket(String room, String act, String body) {
		// Of the calls recorded on a room path, keeps only those with method WS whose act and body
		// match, and returns their params in recorded order.
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject call : AppHost.calls(room)) {
			JSONObject p = call.optJSONObject("params");
			if ("WS".equals(call.optString("method")) && act.equals(p.optString("act")) && body.equals(p.optString("body"))) {
				out.add(p);
			}
		}
		return out;
	}
}
