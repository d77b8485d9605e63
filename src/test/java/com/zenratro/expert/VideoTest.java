/*
 * Robolectric tests of `VideoDetailActivity`. `open` starts it as a banner video slide would and
 * waits until the title and at least two pages are in. The test then drives the player, the
 * comments page and the hot-videos page by clicks, synthetic touches and picker results. AppHost's
 * recorded backend calls confirm what was sent. `controller` keeps the controller of the screen
 * opened last, so `rotate` only works after an `open` and acts on that screen. Tests that send
 * comments store a user before opening.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.data.CommentImage;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.view.DSVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** A video with its intro, its comments, and the hot videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private Application app;
	/**
	 * Replaced by each call to `open`, so in a test that opens twice, `rotate` would reach the
	 * second screen.
	 */
	private ActivityController<VideoDetailActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each test starts from a fresh backend record, so index 0 of a call list is this test's
		// first call.
		AppHost.resetBackend();
	}

	/** A banner's video slide plays the video's URL with its title and intro; pause, play and fullscreen. */
	@Test
	public void bannerVideoPlaysPausesAndGoesFullscreen() {
		VideoDetailActivity video = open("21");
		DSVideoView player = (DSVideoView) video.findViewById(R.id.sf_play);
		// Robolectric's shadow of the player records the path it was given, which lets the test
		// check the URL without any real playback.
		assertEquals("http://cdn.sharehost.example/media/video21.mp4", shadowOf(player).getVideoPath());
		assertTrue(player.isPlaying());
		View page = video.findViewById(R.id.vp_fragment);
		assertEquals("新生儿抚触", ((TextView) page.findViewById(R.id.mTVVideoTitle)).getText().toString());
		assertEquals("新生儿抚触视频教程", ((TextView) page.findViewById(R.id.mTVIntroduction)).getText().toString());
		// The same button toggles between play and pause; the two clicks pause and then resume.
		video.findViewById(R.id.iv_recordcourse_start).performClick();
		assertFalse(player.isPlaying());
		video.findViewById(R.id.iv_recordcourse_start).performClick();
		assertTrue(player.isPlaying());
		// Recorded so the landscape and portrait-again widths can be compared with it.
		int portraitWidth = player.getLayoutParams().width;
		video.findViewById(R.id.iv_stretch).performClick();
		// The click only requests landscape; the layout changes once the configuration change
		// arrives through `rotate`, which is why the width is checked after that call.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		assertEquals(View.GONE, video.findViewById(R.id.iv_share).getVisibility());
		rotate("land");
		assertNotEquals(portraitWidth, player.getLayoutParams().width);
		// In fullscreen, back returns to portrait instead of finishing the screen.
		video.findViewById(R.id.iv_back).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
		assertFalse(video.isFinishing());
		rotate("port");
		// After rotating back, the width is exactly the recorded portrait value again.
		assertEquals(portraitWidth, player.getLayoutParams().width);
		assertEquals(View.VISIBLE, video.findViewById(R.id.iv_share).getVisibility());
	}

	/** The player's gestures: up and down on the left half sets the brightness, sideways seeks, a tap toggles the controls. */
	@Test
	public void verticalSwipeSetsBrightnessSidewaysSeeksTapTogglesControls() {
		VideoDetailActivity video = open("21");
		DSVideoView player = (DSVideoView) video.findViewById(R.id.sf_play);
		TextView time = (TextView) video.findViewById(R.id.play_time);
		float before = video.getWindow().getAttributes().screenBrightness;
		// x = 40 is on the player's left half, and the finger moves 200 px down.
		swipe(player, 40, 100, 40, 300);
		// The default `screenBrightness` of -1 means no override, so the bound is at least 1; the
		// swipe has to set a value below it.
		assertTrue(video.getWindow().getAttributes().screenBrightness < Math.max(before, 1f));
		// An empty time label shows that the vertical swipe did not seek.
		assertEquals("", time.getText().toString());
		float dimmed = video.getWindow().getAttributes().screenBrightness;
		// A 200 px move sideways at the same height must leave the brightness exactly unchanged
		// (delta 0) and fill the time label by seeking.
		swipe(player, 40, 100, 240, 100);
		assertEquals(dimmed, video.getWindow().getAttributes().screenBrightness, 0f);
		assertNotEquals("", time.getText().toString());
		View controls = video.findViewById(R.id.top_layout);
		assertEquals(View.VISIBLE, controls.getVisibility());
		// Equal start and end points make a tap. The 1000 ms of frames let the controls' hiding
		// run, so the visible controls end up hidden.
		swipe(player, 40, 100, 40, 100);
		AppHost.frames(video, 1000);
		assertEquals(View.GONE, controls.getVisibility());
	}

	/** The video's comments, and a new one with an emoji listed first and stored. */
	@Test
	public void commentWithEmojiAndImageIsListedFirstAndStored() throws Exception {
		// Stored before opening, so the comment is sent as this user, whose name the list shows.
		AppHost.storeUser("13900000502");
		VideoDetailActivity video = open("21");
		video.findViewById(R.id.mTVComment).performClick();
		View page = video.findViewById(R.id.vp_fragment);
		ListView list = (ListView) page.findViewById(R.id.lv_Comment);
		// The backend holds one comment for video 21 to begin with.
		AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		EditText edit = (EditText) page.findViewById(R.id.circle_publicd_discuss_edit_input);
		edit.setText("很实用");
		// The cursor is moved to the end, so the emoji's bracketed tag is inserted after the typed
		// text, as the expected content shows.
		edit.setSelection(edit.length());
		page.findViewById(R.id.iv_biaoqing).performClick();
		AppHost.frames(video, 300);
		assertEquals(View.VISIBLE, page.findViewById(R.id.face_ll).getVisibility());
		GridView faces = (GridView) ((ViewPager) page.findViewById(R.id.face_pager)).getChildAt(0);
		// Picks the first emoji on the first grid page of the emoji pager.
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		GridView pics = (GridView) page.findViewById(R.id.gv_images);
		// The first cell of the image grid opens the picker, which is allowed at most three
		// pictures (`maxNum`).
		pics.performItemClick(pics.getChildAt(0), 0, 0);
		Intent pick = shadowOf(video).getNextStartedActivity();
		assertEquals(3, pick.getIntExtra("maxNum", 0));
		File png = AppHost.png(new File(app.getCacheDir(), "pick.png"), 8, 8);
		// Delivers an 8×8 PNG as the picker's result, with request code 10001 and the paths under
		// `datalist`.
		shadowOf(video).receiveResult(pick, 10001, new Intent().putStringArrayListExtra("datalist", new ArrayList<String>(Arrays.asList(png.getPath()))));
		// One picked picture takes the grid from one cell to two. After sending, the count drops
		// back to one, so the picked list is cleared.
		assertEquals(2, pics.getAdapter().getCount());
		page.findViewById(R.id.send_message_tv).performClick();
		AppHost.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("很实用[微笑]", ((CommentImage) list.getAdapter().getItem(0)).content);
		assertEquals("李爸爸", ((CommentImage) list.getAdapter().getItem(0)).name);
		assertEquals(1, pics.getAdapter().getCount());
		// A second `open` builds a new screen whose list comes from the backend, so the new
		// comment must come back first and with an uploaded picture URL.
		ListView again = (ListView) open("21").findViewById(R.id.lv_Comment);
		AppHost.until(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
		CommentImage stored = (CommentImage) again.getAdapter().getItem(0);
		assertEquals("很实用[微笑]", stored.content);
		assertTrue(stored.photos.get(0).url.startsWith("http://cdn.sharehost.example/"));
	}

	/** A comment with the three pictures it takes at most: all three go up and are sent with it. */
	@Test
	public void commentWithThreePicturesSendsAllThree() throws Exception {
		AppHost.storeUser("13900000502");
		VideoDetailActivity video = open("21");
		video.findViewById(R.id.mTVComment).performClick();
		View page = video.findViewById(R.id.vp_fragment);
		ListView list = (ListView) page.findViewById(R.id.lv_Comment);
		AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		((EditText) page.findViewById(R.id.circle_publicd_discuss_edit_input)).setText("三张图");
		GridView pics = (GridView) page.findViewById(R.id.gv_images);
		pics.performItemClick(pics.getChildAt(0), 0, 0);
		ArrayList<String> three = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			three.add(AppHost.png(new File(app.getCacheDir(), "pick" + i + ".png"), 8, 8).getPath());
		}
		shadowOf(video).receiveResult(shadowOf(video).getNextStartedActivity(), 10001, new Intent().putStringArrayListExtra("datalist", three));
		page.findViewById(R.id.send_message_tv).performClick();
		AppHost.until(() -> list.getAdapter().getCount() == 2);
		// One upload token is fetched per picture, so three pictures make three calls.
		assertEquals(3, AppHost.calls("/uploadtoken").size());
		// Image keys count from 0, so `images[2]` is the third picture.
		assertTrue(AppHost.calls("/video/comment").get(0).getJSONObject("params").has("images[2]"));
		assertTrue(AppHost.calls("/video/comment").get(0).optBoolean("tls"));
	}

	/** The comments rest on text and on paging: an empty comment is refused with the server's reason; the page after the last says so. */
	@Test
	public void emptyCommentIsRefusedAndPagingEnds() {
		AppHost.storeUser("13900000502");
		VideoDetailActivity video = open("21");
		View page = video.findViewById(R.id.vp_fragment);
		ListView list = (ListView) page.findViewById(R.id.lv_Comment);
		AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Sent with no text; the screen shows the server's refusal message as a toast and adds
		// nothing to the list.
		page.findViewById(R.id.send_message_tv).performClick();
		AppHost.until(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
		// Pulling up asks for the next page. The second `commentlist` call carries page 2; the
		// reply ends the paging and the list stays at one item.
		AppHost.pullUp(page.findViewById(R.id.mPullRefreshView), list);
		AppHost.until(() -> "已经加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", AppHost.calls("/video/21/commentlist").get(1).optJSONObject("params").optString("page"));
		assertEquals(1, list.getAdapter().getCount());
	}

	/** The hot videos leave out the one playing; choosing one plays it in the same screen with its intro and comments. */
	@Test
	public void hotVideoOpensInTheSameScreen() {
		VideoDetailActivity video = open("21");
		video.findViewById(R.id.mTVConnect).performClick();
		View pages = video.findViewById(R.id.vp_fragment);
		GridView hot = (GridView) pages.findViewById(R.id.gv_videos);
		// The request carries the playing video's id, 21, and the two results are the other hot
		// videos.
		AppHost.until(() -> hot.getAdapter().getCount() == 2);
		assertEquals("21", AppHost.calls("/video/hot").get(0).optJSONObject("params").optString("video_id"));
		// The item's view is built through the adapter, so the click does not depend on the grid's
		// children.
		hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
		DSVideoView player = (DSVideoView) video.findViewById(R.id.sf_play);
		assertEquals("如何给宝宝读绘本", ((TextView) video.findViewById(R.id.iv_title)).getText().toString());
		assertEquals("http://cdn.sharehost.example/media/video23.mp4", shadowOf(player).getVideoPath());
		assertTrue(player.isPlaying());
		// Choosing a hot video fetches that video's comments once, in the same screen.
		AppHost.until(() -> AppHost.calls("/video/23/commentlist").size() == 1);
		video.findViewById(R.id.mTVIntroduction).performClick();
		// After switching to the intro page, 100 ms of frames let the new video's intro show.
		AppHost.frames(video, 100);
		assertEquals("如何给宝宝读绘本视频教程", ((TextView) pages.findViewById(R.id.mTVIntroduction)).getText().toString());
	}

	/** Opens the video screen as a banner's video slide does, and waits until its pages are in. */
	private VideoDetailActivity open(String id) {
		Slide slide = new Slide();
		slide.jumptype = "video";
		slide.jumpto = id;
		// `setup` runs the activity through create, start, resume and visible. The slide goes
		// under the extra key `vedio`, the name the screen reads.
		controller = Robolectric.buildActivity(VideoDetailActivity.class, new Intent(app, VideoDetailActivity.class).putExtra("vedio", slide)).setup();
		VideoDetailActivity video = controller.get();
		ViewPager pages = (ViewPager) video.findViewById(R.id.vp_fragment);
		// A non-empty title shows that the video's details have loaded; the pager is waited on
		// after that.
		AppHost.until(() -> ((TextView) video.findViewById(R.id.iv_title)).getText().length() > 0);
		AppHost.frames(video, 300);
		AppHost.until(() -> pages.getChildCount() >= 2);
		return video;
	}

	/** Turns the device as the system does for an activity that handles its own orientation changes. */
	private void rotate(String orientation) {
		// The leading `+` changes only the orientation qualifier and keeps the others.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		// The configuration is copied after `setQualifiers`, so it already carries the new
		// orientation.
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
	}

	/**
	 * Sends down, one move straight to the end point and up, 10 ms apart, with a down time of 0.
	 * The gesture therefore sees the whole distance in a single step, and equal start and end
	 * points make a tap.
	 */
	private static void swipe(View v, float x0, float y0, float x1, float y1) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
