/*
 * Drives the app's circle screens end to end under Robolectric: each test logs a user in or stays
 * a guest, starts real activities, clicks their views, then checks the lists on screen and the
 * requests recorded by AppHost. setUp resets the backend and registers DeviceMedia, the provider
 * the album reads. photo() adds files to that provider, and pickFromAlbum() and returnResult()
 * carry one album round trip through the shared grid field. feedIntent() and detailIntent() build
 * the intents other screens would send. Results between activities are handed over by hand with
 * receiveResult, since Robolectric does not deliver a started activity's result to its caller by
 * itself.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.activity.AddCircleActivity;
import com.zenratro.expert.activity.CardDetailActivity;
import com.zenratro.expert.activity.CardListActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.MainTabActivity;
import com.zenratro.expert.activity.PersonInfomationActivity;
import com.zenratro.expert.activity.ProfessorActivity;
import com.zenratro.expert.activity.PubNewCardActivity;
import com.zenratro.expert.activity.VoiceClassIntroActivity;
import com.zenratro.expert.data.Card;
import com.zenratro.expert.data.CardComment;
import com.zenratro.expert.data.Circle;
import com.zenratro.expert.data.Subcomment;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Circles, feeds, posts, comments, sub-threads and moderation. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
	/**
	 * The Robolectric application, used as the Context for every intent and as the home of the
	 * photo files.
	 */
	private Application app;
	/**
	 * The provider registered under the "media" authority; photo() appends rows to its images
	 * list, and the album lists them in that order.
	 */
	private DeviceMedia media;

	/**
	 * Runs before every test; the call counts the tests assert, such as exactly one focus/5 call,
	 * count from the backend reset here.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHost.resetBackend();
		// Stores an empty VersionDownLoad under the "download" share entry before any activity
		// starts, so that entry exists for the screens started later.
		new DsShareUtils(app).setShareForEntry("download", new VersionDownLoad());
		// "media" is MediaStore's authority, so the album's MediaStore queries reach this test
		// provider rather than the device's.
		media = Robolectric.setupContentProvider(DeviceMedia.class, "media");
		media.scanned = null; // the camera's file keeps its uri, so the test can write the photo there
	}

	/** From the Circles tab, join a circle; the tab then lists it as mine; a row opens its feed. */
	@Test
	public void joinCircleFromTabListsItAsMine() {
		// The 503 user has not joined circle 5, so the tab first shows the recommended title
		// rather than "我的学堂".
		AppHost.storeUser("13900000503");
		Activity tabs = circlesTab();
		TextView title = (TextView) tabs.findViewById(R.id.mTVtitle);
		AppHost.until(() -> "推荐的学堂".equals(title.getText().toString()) && !AppHost.calls("/voice/index4").isEmpty());
		assertTrue(AppHost.calls("/voice/index4").get(0).optBoolean("tls"));
		tabs.findViewById(R.id.tv_add_circle).performClick();
		Activity add = AppHost.next(tabs);
		ListView list = (ListView) add.findViewById(R.id.mListViewSns);
		// The join list shows all six seeded circles; position 4 holds circle 5.
		AppHost.until(() -> list.getAdapter().getCount() == 6);
		Circle c5 = (Circle) list.getAdapter().getItem(4);
		assertEquals("0", c5.is_focused);
		// The toggle sends focus/5 and flips the same Circle object in the adapter from "0" to
		// "1", which is what the wait below watches.
		row(list, 4).findViewById(R.id.mIVAddOrDelete).performClick();
		AppHost.until(() -> "1".equals(c5.is_focused));
		assertEquals(1, AppHost.calls("/circle/focus/5").size());
		// Reopening the tab reloads it: with a joined circle, the title becomes "我的学堂" and circle
		// 5 leads the gallery.
		Activity again = circlesTab();
		TextView title2 = (TextView) again.findViewById(R.id.mTVtitle);
		AppHost.until(() -> "我的学堂".equals(title2.getText().toString()));
		AdapterView<?> gallery = (AdapterView<?>) again.findViewById(R.id.gallery);
		assertEquals("5", ((VoiceIndex) gallery.getAdapter().getItem(0)).circle_id);
		// Clicking the row, not its toggle, starts the feed with the row's circle passed as a
		// serializable VoiceIndex.
		list.performItemClick(row(list, 4), 4, 4);
		Intent feed = shadowOf(add).getNextStartedActivity();
		assertEquals(CardListActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals("5", ((VoiceIndex) feed.getSerializableExtra("circle")).circle_id);
	}

	/** A classroom of the Circles tab opens its feed: the top post first, then the newest, and the class banner. */
	@Test
	public void classroomOpensFeedWithTopPostFirstAndBanner() {
		AppHost.storeUser("13900000501");
		Activity tabs = circlesTab();
		AdapterView<?> gallery = (AdapterView<?>) tabs.findViewById(R.id.gallery);
		AppHost.until(() -> gallery.getAdapter().getCount() > 0);
		// The 501 user's first classroom is circle 2; clicking it with a null view works because
		// the click uses only the position.
		assertEquals("2", ((VoiceIndex) gallery.getAdapter().getItem(0)).circle_id);
		gallery.performItemClick(null, 0, 0);
		Activity feed = AppHost.next(tabs);
		ListView cards = (ListView) feed.findViewById(R.id.mListViewCard);
		// Four adapter rows are one header plus three posts; card() skips the header, so 201 (the
		// top post) comes first and 203, newer than 202, comes before it.
		AppHost.until(() -> cards.getAdapter().getCount() == 4);
		assertEquals("201", card(cards, 0).post_id);
		assertEquals("203", card(cards, 1).post_id);
		assertEquals("202", card(cards, 2).post_id);
		ViewPager banner = (ViewPager) feed.findViewById(R.id.mViewPagerVideo);
		AppHost.until(() -> banner.getAdapter() != null);
		// The banner's request carries vid 31 for this class, and its slide text appears among the
		// feed's texts.
		assertEquals("31", AppHost.calls("/voice/slides3").get(0).optJSONObject("params").optString("vid"));
		assertTrue(AppHost.texts(feed).contains("专家提醒：秋季腹泻"));
	}

	/** From a feed, a new post with a title, text, an emoji and two photos (album and camera) comes back first in the feed, its photos served. */
	@Test
	@Config(shadows = Gallery.class)
	public void newPostWithAlbumAndCameraPhotosComesFirstInFeed() throws Exception {
		AppHost.storeUser("13900000502");
		Activity feed = AppHost.start(feedIntent("4", "营养辅食"));
		ListView cards = (ListView) feed.findViewById(R.id.mListViewCard);
		// Two rows: the header and circle 4's one seeded post.
		AppHost.until(() -> cards.getAdapter().getCount() == 2);
		feed.findViewById(R.id.mIVcardnew).performClick();
		Intent pubIntent = shadowOf(feed).getNextStartedActivity();
		Activity pub = AppHost.start(pubIntent);
		((TextView) pub.findViewById(R.id.et_title)).setText("自制米粉");
		EditText text = (EditText) pub.findViewById(R.id.et_content);
		text.setText("步骤如下");
		text.setSelection(4);
		pub.findViewById(R.id.iv_jianpan).performClick();
		// Lets the face panel lay out, so face_pager has a page child to click.
		AppHost.frames(pub, 200);
		ViewPager faces = (ViewPager) pub.findViewById(R.id.face_pager);
		((AdapterView<?>) faces.getChildAt(0)).performItemClick(null, 0, 0);
		String content = text.getText().toString();
		assertTrue(content, content.startsWith("步骤如下[") && content.endsWith("]"));
		// Registers a.png as album position 0 before the album opens.
		photo("a.png");
		AdapterView<?> images = (AdapterView<?>) pub.findViewById(R.id.gv_images);
		pickFromAlbum(pub, 0).findViewById(R.id.mTVFinish).performClick();
		// The grid now holds the album photo plus the trailing add cell.
		returnResult(pub);
		// Without mounted external storage the camera choice has nowhere to write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pub.findViewById(R.id.iv_zhaoxiang).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnCarmera).performClick();
		Intent camera = shadowOf(pub).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the image bytes where the capture intent asked the camera to save, which setUp
		// keeps as a plain file path.
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), PNG);
		shadowOf(pub).receiveResult(camera, Activity.RESULT_OK, null);
		// Three cells: the album photo, the camera photo and the add cell.
		assertEquals(3, images.getAdapter().getCount());
		pub.findViewById(R.id.mTVSend).performClick();
		AppHost.until(pub::isFinishing);
		// One upload token per photo, two in all.
		assertEquals(2, AppHost.calls("/uploadtoken").size());
		JSONObject sent = AppHost.calls("/post/new").get(0).getJSONObject("params");
		assertEquals("4", sent.getString("circle_id"));
		assertEquals(content, sent.getString("content"));
		// Passes the publish screen's result to the feed, which then shows the new post first.
		shadowOf(feed).receiveResult(pubIntent, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
		assertEquals("自制米粉", card(cards, 0).title);
		// Reads the post back from the server, with a null session, to get the image URLs stored
		// for it.
		JSONObject detail = new JSONObject(AppHost.post("/post/" + card(cards, 0).post_id, "page=1", null));
		JSONArray urls = detail.getJSONObject("data").getJSONObject("post").getJSONArray("images");
		assertEquals(2, urls.length());
		for (int i = 0; i < 2; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL(urls.getJSONObject(i).getString("url")).openConnection();
			// Each URL must answer 200 with a non-empty body, showing both uploads reached the
			// server.
			assertEquals(200, c.getResponseCode());
			assertTrue(c.getContentLength() > 0);
		}
	}

	/** The 9-photo limit: with 7 photos chosen the album takes 2 more, the preview drops one; a last one fills the ninth cell. */
	@Test
	public void albumPicksUpToNinePreviewsAndReturnsSelection() throws Exception {
		AppHost.storeUser("13900000502");
		Activity pub = AppHost.start(new Intent(app, PubNewCardActivity.class).putExtra("mCircle_id", "4"));
		List<String> paths = new ArrayList<String>();
		// Album positions 0 to 9 map to files 0.png to 9.png, since photo() appends in call order.
		for (int i = 0; i < 10; i++) {
			paths.add(photo(i + ".png"));
		}
		pickFromAlbum(pub, 0, 1, 2, 3, 4, 5, 6).findViewById(R.id.mTVFinish).performClick();
		returnResult(pub);
		AdapterView<?> images = (AdapterView<?>) pub.findViewById(R.id.gv_images);
		// Seven photos plus the add cell make eight cells.
		assertEquals(8, images.getAdapter().getCount());
		// Picks three more with seven already chosen: the grid got size 7, so only two fit, and
		// the third tap shows the limit toast.
		Activity grid = pickFromAlbum(pub, 7, 8, 9);
		Intent gridIntent = grid.getIntent();
		assertEquals(7, gridIntent.getIntExtra("size", 0));
		assertEquals("最多选择9张照片", ShadowToast.getTextOfLatestToast());
		// The finish label counts all chosen photos: 7 earlier plus 2 new gives 9.
		assertEquals("完成(9)", ((TextView) grid.findViewById(R.id.mTVFinish)).getText().toString());
		grid.findViewById(R.id.mTVScan).performClick();
		Intent previewIntent = shadowOf(grid).getNextStartedActivity();
		Activity preview = AppHost.start(previewIntent);
		TextView num = (TextView) preview.findViewById(R.id.pic_big_num);
		// The preview shows only the two new picks; deleting the first (paths 7) leaves "1/1".
		assertEquals("1/2", num.getText().toString());
		preview.findViewById(R.id.photo_bt_del).performClick();
		assertEquals("1/1", num.getText().toString());
		preview.findViewById(R.id.photo_bt_enter).performClick();
		// 9001 is the result code the grid waits for from its preview; receiving it makes the grid
		// finish with what is left.
		assertEquals(9001, shadowOf(preview).getResultCode());
		shadowOf(grid).receiveResult(previewIntent, 9001, shadowOf(preview).getResultIntent());
		assertTrue(grid.isFinishing());
		// Only paths 8 survives, the photo the preview did not delete.
		assertEquals(Arrays.asList(paths.get(8)), shadowOf(grid).getResultIntent().getStringArrayListExtra("datalist"));
		returnResult(pub);
		// Eight photos fill cells 0 to 7; cell 8 is the add cell, whose item is the empty string.
		assertEquals("", images.getAdapter().getItem(8));
		pickFromAlbum(pub, 9).findViewById(R.id.mTVFinish).performClick();
		returnResult(pub);
		// With nine photos the add cell is gone, so the count stays 9 and cell 8 now holds paths
		// 9.
		assertEquals(9, images.getAdapter().getCount());
		assertEquals(paths.get(9), images.getAdapter().getItem(8));
	}

	/** A feed row opens the post with its images and comments; a reply with an emoji shows first and the count rises in the feed; the author opens. */
	@Test
	public void postDetailShowsImagesAndCommentsAndTakesAReply() {
		AppHost.storeUser("13900000503");
		Activity feed = AppHost.start(feedIntent("2", "新生儿护理"));
		ListView cards = (ListView) feed.findViewById(R.id.mListViewCard);
		// Header plus three posts; feed row position 3 is card index 2, post 202.
		AppHost.until(() -> cards.getAdapter().getCount() == 4);
		assertEquals("202", card(cards, 2).post_id);
		cards.performItemClick(null, 3, 3);
		// The detail is started for a result, so the feed can later receive the updated comment
		// count.
		Intent detailIntent = shadowOf(feed).peekNextStartedActivityForResult().intent;
		Activity detail = AppHost.start(detailIntent);
		ListView comments = (ListView) detail.findViewById(R.id.lv_Card_Comment);
		// The four detail rows mix the post's own rows (an image from post202a at index 1) with
		// its one comment at index 3.
		AppHost.until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 4);
		assertTrue(((CardComment) comments.getAdapter().getItem(1)).url.contains("post202a"));
		assertEquals("非常实用，谢谢分享！", ((CardComment) comments.getAdapter().getItem(3)).content);
		assertEquals("共1条评论", ((TextView) detail.findViewById(R.id.tv_comment_num)).getText().toString());
		EditText input = (EditText) detail.findViewById(R.id.circle_publicd_discuss_edit_input);
		input.setText("收藏了");
		// Places the cursor after the three typed characters so the emoji at face position 1 is
		// appended.
		input.setSelection(3);
		detail.findViewById(R.id.iv_biaoqing).performClick();
		AppHost.frames(detail, 300);
		((AdapterView<?>) ((ViewPager) detail.findViewById(R.id.face_pager)).getChildAt(0)).performItemClick(null, 1, 1);
		String reply = input.getText().toString();
		detail.findViewById(R.id.send_message_tv).performClick();
		// The new reply is inserted at index 3, ahead of the older comment, and the header count
		// goes from 1 to 2.
		AppHost.until(() -> comments.getAdapter().getCount() == 5);
		assertEquals(reply, ((CardComment) comments.getAdapter().getItem(3)).content);
		assertEquals("共2条评论", ((TextView) detail.findViewById(R.id.tv_comment_num)).getText().toString());
		detail.findViewById(R.id.mIVBack).performClick();
		// Back finishes the detail with a result that raises the feed card's comment_count to "2".
		shadowOf(feed).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("2", card(cards, 2).comment_count);
		detail.findViewById(R.id.tv_author_name).performClick();
		Intent author = shadowOf(detail).getNextStartedActivity();
		assertEquals(PersonInfomationActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("502", author.getStringExtra("userid"));
	}

	/** A comment's reply button opens its sub-thread; a reply and a reply to a reply show first and go back to the post's row. */
	@Test
	public void subThreadTakesRepliesAndUpdatesThePost() throws Exception {
		AppHost.storeUser("13900000503");
		Activity detail = AppHost.start(detailIntent("201"));
		ListView comments = (ListView) detail.findViewById(R.id.lv_Card_Comment);
		// Index 2 is comment 301, the first comment after the post's rows.
		AppHost.until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 3);
		assertEquals("301", ((CardComment) comments.getAdapter().getItem(2)).post_comment_id);
		row(comments, 2).findViewById(R.id.iv_huifu).performClick();
		Intent threadIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
		Activity thread = AppHost.start(threadIntent);
		ListView replies = (ListView) thread.findViewById(R.id.lv_Sub_Comment);
		AppHost.until(() -> replies.getAdapter().getCount() == 2);
		EditText input = (EditText) thread.findViewById(R.id.circle_publicd_discuss_edit_input);
		// The input first targets the comment's author.
		assertEquals("回复王丽华", input.getHint().toString());
		input.setText("已经好了");
		thread.findViewById(R.id.send_message_tv).performClick();
		AppHost.until(() -> replies.getAdapter().getCount() == 3);
		// Replies are listed newest first, so the one just sent is at index 0.
		assertEquals("已经好了", ((Subcomment) replies.getAdapter().getItem(0)).content);
		// Tapping a reply's text retargets the input at that reply's author, which here is the
		// same person, so the hint is unchanged.
		row(replies, 1).findViewById(R.id.tv_second_name_content).performClick();
		assertEquals("回复王丽华", input.getHint().toString());
		input.setText("再请教一下");
		thread.findViewById(R.id.send_message_tv).performClick();
		AppHost.until(() -> replies.getAdapter().getCount() == 4);
		Subcomment sub = (Subcomment) replies.getAdapter().getItem(0);
		assertEquals("王妈妈", sub.subcomment_user_name);
		assertEquals("王丽华", sub.reply_user_name);
		// The second /post/comment call, the reply to a reply, must name both the comment 301 and
		// the replied user 101, and go out with tls.
		assertTrue(AppHost.calls("/post/comment").get(1).optBoolean("tls"));
		JSONObject sent = AppHost.calls("/post/comment").get(1).getJSONObject("params");
		assertEquals("301", sent.getString("post_comment_id"));
		assertEquals("101", sent.getString("reply_user_id"));
		thread.findViewById(R.id.mIVBack).performClick();
		shadowOf(detail).receiveResult(threadIntent, shadowOf(thread).getResultCode(), shadowOf(thread).getResultIntent());
		// The thread's result raises the comment's total from 2 to 4; the row's label counts 2 of
		// them as more replies.
		assertEquals("4", ((CardComment) comments.getAdapter().getItem(2)).subcomments_total);
		assertEquals("更多2条回复......", ((TextView) row(comments, 2).findViewById(R.id.tv_total)).getText().toString());
	}

	/** A moderator deletes a post and a user from the feed, and only then are they gone; others see no delete. */
	@Test
	public void moderatorDeletesPostAndUserFromFeed() {
		AppHost.storeUser("13900000503");
		Activity other = AppHost.start(feedIntent("2", "新生儿护理"));
		ListView seen = (ListView) other.findViewById(R.id.mListViewCard);
		AppHost.until(() -> seen.getAdapter().getCount() == 4);
		// A non-moderator's rows keep both delete buttons hidden.
		assertEquals(View.GONE, row(seen, 2).findViewById(R.id.tvDelCard).getVisibility());
		assertEquals(View.GONE, row(seen, 2).findViewById(R.id.tvDelUser).getVisibility());
		AppHost.storeUser("13900000501");
		Activity feed = AppHost.start(feedIntent("2", "新生儿护理"));
		ListView cards = (ListView) feed.findViewById(R.id.mListViewCard);
		AppHost.until(() -> cards.getAdapter().getCount() == 4);
		assertEquals("203", card(cards, 1).post_id);
		row(cards, 2).findViewById(R.id.tvDelCard).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonCancel).performClick();
		row(cards, 2).findViewById(R.id.tvDelCard).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonExit).performClick();
		AppHost.until(() -> cards.getAdapter().getCount() == 3);
		assertEquals(1, AppHost.calls("/post/admin/delete").size());
		// Post 202 moves up into 203's place; row 2 now shows 202, whose author, user 502, is
		// deleted next.
		assertEquals("202", card(cards, 1).post_id);
		row(cards, 2).findViewById(R.id.tvDelUser).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonExit).performClick();
		AppHost.until(() -> cards.getAdapter().getCount() == 2);
		assertEquals("502", AppHost.calls("/user/delete").get(0).optJSONObject("params").optString("uid"));
		Activity again = AppHost.start(feedIntent("2", "新生儿护理"));
		ListView left = (ListView) again.findViewById(R.id.mListViewCard);
		// A third index request reloads the feed from the server, proving both deletions stuck and
		// only 201 remains.
		AppHost.until(() -> AppHost.calls("/post/index").size() == 3);
		AppHost.until(() -> left.getAdapter().getCount() == 2);
		assertEquals("201", card(left, 0).post_id);
	}

	/** A moderator deletes a comment from the post and a reply from its sub-thread; a non-moderator sees neither delete. */
	@Test
	public void moderatorDeletesCommentAndReply() {
		AppHost.storeUser("13900000503");
		Activity plain = AppHost.start(detailIntent("201"));
		ListView seen = (ListView) plain.findViewById(R.id.lv_Card_Comment);
		AppHost.until(() -> seen.getAdapter() != null && seen.getAdapter().getCount() == 3);
		// The 503 user sees no comment delete button; the 501 moderator does.
		assertEquals(View.GONE, row(seen, 1).findViewById(R.id.tvDelComment).getVisibility());
		AppHost.storeUser("13900000501");
		Activity detail = AppHost.start(detailIntent("201"));
		ListView comments = (ListView) detail.findViewById(R.id.lv_Card_Comment);
		AppHost.until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 3);
		// Row 1 is comment 302; after it goes, row 1 is comment 301, whose more-replies label
		// opens its thread.
		row(comments, 1).findViewById(R.id.tvDelComment).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonExit).performClick();
		AppHost.until(() -> comments.getAdapter().getCount() == 2);
		assertEquals("302", AppHost.calls("/post/admin/del_comment").get(0).optJSONObject("params").optString("comment_id"));
		row(comments, 1).findViewById(R.id.tv_total).performClick();
		Activity thread = AppHost.start(shadowOf(detail).getNextStartedActivityForResult().intent);
		ListView replies = (ListView) thread.findViewById(R.id.lv_Sub_Comment);
		AppHost.until(() -> replies.getAdapter().getCount() == 2);
		// The thread opened from the more-replies label shows no input bar.
		assertEquals(View.GONE, thread.findViewById(R.id.rl_bottom).getVisibility());
		row(replies, 0).findViewById(R.id.tvDelSedComment).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonExit).performClick();
		AppHost.until(() -> replies.getAdapter().getCount() == 1);
		Activity again = AppHost.start(detailIntent("201"));
		ListView now = (ListView) again.findViewById(R.id.lv_Card_Comment);
		AppHost.until(() -> now.getAdapter() != null && now.getAdapter().getCount() == 2);
		// A fresh detail shows comment 301 with one reply left.
		assertEquals("1", ((CardComment) now.getAdapter().getItem(1)).subcomments_total);
	}

	/** Toggle: a joined circle is left; without a login the toggle opens the login instead. */
	@Test
	public void toggleLeavesJoinedCircleAndAsksGuestsToLogIn() throws Exception {
		// No user is stored yet, so the toggle below starts the login screen instead of sending a
		// request.
		Activity guest = AppHost.start(new Intent(app, AddCircleActivity.class));
		ListView all = (ListView) guest.findViewById(R.id.mListViewSns);
		AppHost.until(() -> all.getAdapter().getCount() == 6);
		row(all, 1).findViewById(R.id.mIVAddOrDelete).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		AppHost.storeUser("13900000501");
		Activity add = AppHost.start(new Intent(app, AddCircleActivity.class));
		ListView list = (ListView) add.findViewById(R.id.mListViewSns);
		AppHost.until(() -> list.getAdapter().getCount() == 6);
		Circle c2 = (Circle) list.getAdapter().getItem(1);
		assertEquals("1", c2.is_focused);
		Circle c3 = (Circle) list.getAdapter().getItem(2);
		// Kept to prove the second toggle, made while the first request is still running, changes
		// nothing.
		String c3Focused = c3.is_focused;
		row(list, 1).findViewById(R.id.mIVAddOrDelete).performClick();
		// a second toggle while the first request runs is not taken, and takes none of its answer
		row(list, 2).findViewById(R.id.mIVAddOrDelete).performClick();
		AppHost.until(() -> "0".equals(c2.is_focused));
		// Exactly one notfocus/2 call: the second tap sent nothing.
		assertEquals(1, AppHost.calls("/circle/notfocus/2").size());
		assertEquals(c3Focused, c3.is_focused);
		// A fresh list reads the server state, confirming circle 2 is left there too.
		Activity reopened = AppHost.start(new Intent(app, AddCircleActivity.class));
		ListView list2 = (ListView) reopened.findViewById(R.id.mListViewSns);
		AppHost.until(() -> list2.getAdapter().getCount() == 6);
		assertEquals("0", ((Circle) list2.getAdapter().getItem(1)).is_focused);
		// the server no longer knows the session: the refused toggle leaves the circle as it was
		AppHost.resetBackend();
		row(list2, 1).findViewById(R.id.mIVAddOrDelete).performClick();
		// The request is still sent; the wait only ensures it went out before the checks.
		AppHost.until(() -> AppHost.calls("/circle/focus/2").size() == 1);
		// Gives the refused answer time to arrive and idles the main looper, so any late update
		// would land before the assertion.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", ((Circle) list2.getAdapter().getItem(1)).is_focused);
	}

	/** Other callers: an expert category (AllProfessorActivity's intent) opens its circle's feed with only mCircle_id, showing its top three experts; each opens its profile. */
	@Test
	public void categoryOpensFeedWithOnlyCircleIdAndShowsTopExperts() {
		// Built as the expert category screen builds it: only mCircle_id and mCircle_name, with no
		// VoiceIndex and no user stored.
		Activity feed = AppHost.start(new Intent(app, CardListActivity.class).putExtra("mCircle_id", "3").putExtra("mCircle_name", "早期教育"));
		ListView cards = (ListView) feed.findViewById(R.id.mListViewCard);
		// Header plus two posts; 205 is the newest in circle 3.
		AppHost.until(() -> cards.getAdapter().getCount() == 3);
		assertEquals("205", card(cards, 0).post_id);
		// Waiting for the third name means all three expert slots are filled.
		AppHost.until(() -> ((TextView) feed.findViewById(R.id.tv_pro3)).getText().length() > 0);
		assertEquals(View.VISIBLE, feed.findViewById(R.id.include_pro).getVisibility());
		// Pairs each expert's image with its name view, so each click can be checked against the
		// name shown.
		int[][] slots = { { R.id.iv_pro1, R.id.tv_pro1 }, { R.id.iv_pro2, R.id.tv_pro2 }, { R.id.iv_pro3, R.id.tv_pro3 } };
		for (int[] slot : slots) {
			feed.findViewById(slot[0]).performClick();
			Intent profile = shadowOf(feed).getNextStartedActivity();
			assertEquals(ProfessorActivity.class.getName(), profile.getComponent().getClassName());
			assertEquals(((TextView) feed.findViewById(slot[1])).getText().toString(), profile.getStringExtra("username"));
		}
		assertEquals(View.GONE, feed.findViewById(R.id.include_video).getVisibility());
		assertEquals("3", AppHost.calls("/post/index").get(0).optJSONObject("params").optString("circle_id"));
		assertTrue(AppHost.calls("/voice/3/slides2").isEmpty());
	}

	/** Opened from the circle list: the second page ends the feed, a further pull loads nothing, a refresh brings a newer post first, the banner opens a class. */
	@Test
	public void feedPagesToItsEndAndRefreshes() {
		UserInfo me = AppHost.storeUser("13900000502");
		CardListActivity feed = feedAtItsEnd(me);
		ListView cards = (ListView) feed.findViewById(R.id.mListViewCard);
		AbPullToRefreshView pull = (AbPullToRefreshView) feed.findViewById(R.id.mPullRefreshView);
		// Eleven posts in circle 4: the first page showed ten, and the second added the oldest,
		// 206, with the end-of-data toast.
		assertEquals("206", card(cards, 10).post_id);
		assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
		// At the end, a further footer load sends no request, so the index call count stays at 2.
		feed.onFooterLoad(pull);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, AppHost.calls("/post/index").size());
		AppHost.post("/post/new", "circle_id=4&content=x&title=new", me.sesstoken);
		// A refresh reloads page one: header plus ten posts again (11 rows), with the newly added
		// post first.
		feed.onHeaderRefresh(pull);
		AppHost.until(() -> AppHost.calls("/post/index").size() == 3 && cards.getAdapter().getCount() == 11);
		assertEquals("new", card(cards, 0).title);
		ViewPager banner = (ViewPager) feed.findViewById(R.id.mViewPagerVideo);
		AppHost.until(() -> banner.getAdapter() != null);
		// Lets the banner lay out its page children before one is clicked.
		AppHost.frames(feed, 50);
		banner.getChildAt(0).performClick();
		Intent klass = shadowOf(feed).getNextStartedActivity();
		assertEquals(VoiceClassIntroActivity.class.getName(), klass.getComponent().getClassName());
		assertEquals(1, AppHost.calls("/voice/4/slides2").size());
	}

	/** Circle 4's feed, with ten more posts of me, opened and pulled up to its second and last page. */
	private CardListActivity feedAtItsEnd(UserInfo me) {
		// Ten new posts plus the seeded one make circle 4 span two pages.
		for (int i = 0; i < 10; i++) {
			AppHost.post("/post/new", "circle_id=4&content=x&title=f" + i, me.sesstoken);
		}
		CardListActivity feed = (CardListActivity) AppHost.start(feedIntent("4", "营养辅食"));
		ListView cards = (ListView) feed.findViewById(R.id.mListViewCard);
		AbPullToRefreshView pull = (AbPullToRefreshView) feed.findViewById(R.id.mPullRefreshView);
		AppHost.until(() -> cards.getAdapter().getCount() == 11);
		feed.onFooterLoad(pull);
		// 12 rows: the header, ten posts from page one and one from page two.
		AppHost.until(() -> cards.getAdapter().getCount() == 12);
		return feed;
	}

	/** Once the feed has reached its end, a refresh lets a pull-up load the second page again. */
	@Test
	public void refreshAfterTheEndLetsTheFeedPageAgain() {
		UserInfo me = AppHost.storeUser("13900000502");
		CardListActivity feed = feedAtItsEnd(me);
		ListView cards = (ListView) feed.findViewById(R.id.mListViewCard);
		AbPullToRefreshView pull = (AbPullToRefreshView) feed.findViewById(R.id.mPullRefreshView);
		// The refresh resets paging, so page two can load again after the end was reached.
		feed.onHeaderRefresh(pull);
		AppHost.until(() -> AppHost.calls("/post/index").size() == 3 && cards.getAdapter().getCount() == 11);
		AppHost.frames(feed, 100);
		// Scrolls the outer scroll view to its bottom, so the pull gesture below reaches the
		// list's end.
		feed.findViewById(R.id.mScrollViewProfessor).scrollTo(0, 100000);
		// Uses a real pull gesture instead of onFooterLoad, so the refresh must have re-enabled
		// loading on the view itself.
		AppHost.pullUp(pull, cards);
		AppHost.until(() -> AppHost.calls("/post/index").size() == 4 && cards.getAdapter().getCount() == 12);
	}

	/** Rules: no post without a title or without text; leaving keeps a draft that the next post starts from. */
	@Test
	public void postNeedsTitleAndTextAndLeavingKeepsDraft() {
		AppHost.storeUser("13900000502");
		Activity pub = AppHost.start(new Intent(app, PubNewCardActivity.class).putExtra("mCircle_id", "4"));
		pub.findViewById(R.id.mTVSend).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) pub.findViewById(R.id.et_title)).setText("草稿标题");
		pub.findViewById(R.id.mTVSend).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Idles the main looper so any queued send would have been recorded; none was.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppHost.calls("/post/new").isEmpty());
		pub.findViewById(R.id.iv_back).performClick();
		// In the leave dialog this button keeps the draft and finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		assertTrue(pub.isFinishing());
		Activity next = AppHost.start(new Intent(app, PubNewCardActivity.class).putExtra("mCircle_id", "4"));
		// The next publish screen starts from the kept draft title.
		assertEquals("草稿标题", ((TextView) next.findViewById(R.id.et_title)).getText().toString());
	}

	/** Rules: a post opened with only its id pages its comments to the end, and its expert author opens the expert's page. */
	@Test
	public void postPagesCommentsAndExpertAuthorOpensExpertPage() {
		UserInfo me = AppHost.storeUser("13900000502");
		// Ten new comments plus post 203's seeded one spread the comments over two pages.
		for (int i = 0; i < 10; i++) {
			AppHost.post("/post/comment", "post_id=203&content=c" + i, me.sesstoken);
		}
		CardDetailActivity detail = (CardDetailActivity) AppHost.start(new Intent(app, CardDetailActivity.class).putExtra("post_id", "203"));
		ListView comments = (ListView) detail.findViewById(R.id.lv_Card_Comment);
		// The first page shows 11 rows: the post's own rows plus ten comments, the newest first.
		AppHost.until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 11);
		detail.onFooterLoad((AbPullToRefreshView) detail.findViewById(R.id.mPullRefreshView));
		AppHost.until(() -> comments.getAdapter().getCount() == 12);
		// The second page adds the oldest, seeded comment, and the end toast follows.
		assertEquals("学到了。", ((CardComment) comments.getAdapter().getItem(11)).content);
		assertEquals("已经加载完毕", ShadowToast.getTextOfLatestToast());
		// Post 203's author, 101, is an expert, so the header opens ProfessorActivity.
		detail.findViewById(R.id.iv_louzhu_header).performClick();
		Intent author = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProfessorActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("101", author.getStringExtra("userid"));
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** MainTabActivity with its second tab (the Circles tab, CircleFragment2) clicked. */
	private Activity circlesTab() {
		Activity tabs = AppHost.start(new Intent(app, MainTabActivity.class));
		// Index 1 is the second tab, the Circles tab.
		AppHost.tab(tabs, 1);
		return tabs;
	}

	/** The device's gallery: Robolectric's graphics cannot decode a file for MediaStore's insertImage. */
	@Implements(MediaStore.Images.Media.class)
	public static class Gallery {
		@Implementation
		protected static String insertImage(ContentResolver cr, String path, String name, String description) {
			// Returns the file's own uri string instead of decoding the image, so the camera photo
			// keeps a usable path.
			return Uri.fromFile(new File(path)).toString();
		}
	}

	/** Taps the grid's add cell, chooses the album in the dialog, and taps the album's photos at these positions. */
	private Activity pickFromAlbum(Activity pub, int... positions) {
		AdapterView<?> images = (AdapterView<?>) pub.findViewById(R.id.gv_images);
		// The add cell is always last while fewer than nine photos are chosen; the id argument is
		// unused, so 0 is passed.
		images.performItemClick(null, images.getAdapter().getCount() - 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		// Stored in the grid field, where returnResult reads its result; the intent is only peeked
		// here so returnResult can consume it.
		grid = AppHost.start(shadowOf(pub).peekNextStartedActivityForResult().intent);
		GridView gv = (GridView) grid.findViewById(R.id.gridview);
		for (int i : positions) {
			// Each row is built fresh for its position, and tapping its image toggles that photo's
			// selection.
			gv.getAdapter().getView(i, null, gv).findViewById(R.id.image).performClick();
		}
		// Runs posted work, such as the limit toast, before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
		return grid;
	}

	/**
	 * The album activity from the latest pickFromAlbum; returnResult reads it, so the calls must
	 * come in that order.
	 */
	private Activity grid;

	/** Hands the album's result back to the screen that asked for it. */
	private void returnResult(Activity pub) {
		// Consumes the start peeked in pickFromAlbum, so each pick pairs with exactly one return.
		Intent asked = shadowOf(pub).getNextStartedActivityForResult().intent;
		shadowOf(pub).receiveResult(asked, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
	}

	/** The intent CardListActivity puts when a feed row is clicked. */
	private Intent detailIntent(String postId) {
		// The circle is fixed at "2" whatever the post, and position 0 is the row index the feed
		// would report back.
		return new Intent(app, CardDetailActivity.class).putExtra("post_id", postId).putExtra("position", 0)
				.putExtra("mCircle_id", "2").putExtra("isHasCircle", false);
	}

	/** The intent AddCircleActivity puts when a circle row is clicked. */
	private Intent feedIntent(String circleId, String name) {
		VoiceIndex circle = new VoiceIndex();
		circle.circle_id = circleId;
		circle.name = name;
		// The VoiceIndex is passed whole as a serializable extra, which makes the feed request its
		// slides2 banner.
		return new Intent(app, CardListActivity.class).putExtra("circle", circle);
	}

	/**
	 * Fixed image bytes written to every photo file and to the camera's output, so each upload has
	 * non-empty content.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** A photo file on the device, the album's next. */
	private String photo(String name) throws Exception {
		File f = new File(app.getFilesDir(), name);
		Files.write(f.toPath(), PNG);
		// The row id is the list's size before the add, so ids and album positions follow call
		// order: 0, 1, 2 and so on.
		media.images.add(new Object[] { "" + media.images.size(), f.getAbsolutePath() });
		return f.getAbsolutePath();
	}

	/**
	 * Raw adapter position, headers included, with a newly built view each call, so clicks act on
	 * a fresh view bound to that row's item.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static Card card(ListView list, int position) {
		// Adds the header count, so position 0 is the first post whatever headers the list has.
		return (Card) list.getAdapter().getItem(position + list.getHeaderViewsCount());
	}
}
