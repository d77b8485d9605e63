/*
 * Robolectric tests drive the main tab, the classroom gallery, the all-classes list and the class
 * search. They tap rows and views, then check adapter counts, toasts, the requests AppHost
 * recorded and the intent each tap started. Each test starts from a reset backend and an empty
 * class history table. Rows are found by the title of their VoiceIndex item and tapped either as a
 * whole or through their middle view. pullUp fakes a finger drag that asks the list for its next
 * page.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenratro.expert.activity.AllVoicesActivity;
import com.zenratro.expert.activity.CardListActivity;
import com.zenratro.expert.activity.ClientActivity;
import com.zenratro.expert.activity.MainTabActivity;
import com.zenratro.expert.activity.SearchClassActivity;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.activity.VoiceClassIntroActivity;
import com.zenratro.expert.data.ClassHistory;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.VoiceIndex;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The lecture hall, the classroom gallery, all classes and the class search. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The call lists checked below, such as the two index requests, are expected to hold only
		// the requests made within this test.
		AppHost.resetBackend();
		// Clears the stored ClassHistory rows, so the search history seen later holds only the
		// word that test entered.
		DbUtils.create(app).deleteAll(ClassHistory.class);
	}

	/** The voice tab lists live and upcoming classes, then the past ones page by page. */
	@Test
	public void lectureHallListsAndPages() {
		Activity main = AppHost.start(new Intent(app, MainTabActivity.class));
		ListView list = (ListView) main.findViewById(R.id.mLVVoice);
		// The first load gives 13 rows: the live and upcoming classes, then the first page of past
		// ones.
		AppHost.until(() -> list.getAdapter().getCount() == 13);
		assertTrue(AppHost.texts(main).containsAll(Arrays.asList("成长学堂", "直播", "新生儿日常护理（直播中）")));
		pullUp(list);
		// The second page adds one row (13 to 14), and its request carries page "2".
		AppHost.until(() -> list.getAdapter().getCount() == 14);
		assertEquals("2", AppHost.calls("/voice/expert/index").get(1).optJSONObject("params").optString("page"));
		pullUp(list);
		// The third pull shows the end toast and sends no third request, so the index call count
		// stays at two.
		assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(2, AppHost.calls("/voice/expert/index").size());
	}

	/** A row opens by its type and state: live or paid classes the intro, a free past class the player, a video its page; meetings likewise. */
	@Test
	public void lectureHallOpensByTypeAndState() {
		Activity main = AppHost.start(new Intent(app, MainTabActivity.class));
		ListView list = (ListView) main.findViewById(R.id.mLVVoice);
		AppHost.until(() -> list.getAdapter().getCount() == 13);
		// Hall rows start their activity from a click on their middle view, so open() clicks that
		// view in a freshly built row view rather than clicking the list item.
		Intent live = open(main, list, "新生儿日常护理（直播中）");
		assertEquals(VoiceClassIntroActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("31", live.getStringExtra("voice"));
		assertEquals("101", live.getStringExtra("owner"));
		Intent free = open(main, list, "绘本怎么选");
		assertEquals(ClientActivity.class.getName(), free.getComponent().getClassName());
		assertEquals("35", free.getStringExtra("mClassId"));
		assertEquals(VoiceClassIntroActivity.class.getName(), open(main, list, "如何应对宝宝的情绪").getComponent().getClassName());
		Intent video = open(main, list, "如何给宝宝读绘本");
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("23", ((Slide) video.getSerializableExtra("vedio")).jumpto);

		// Switches the same list to meetings, which hold two rows; intents from this list carry
		// mVoiceType 1.
		main.findViewById(R.id.mTVVedio).performClick();
		AppHost.until(() -> list.getAdapter().getCount() == 2);
		Intent upcoming = open(main, list, "孕期营养访谈");
		assertEquals(VoiceClassIntroActivity.class.getName(), upcoming.getComponent().getClassName());
		assertEquals(1, upcoming.getIntExtra("mVoiceType", 0));
		Intent ended = open(main, list, "新手爸妈十问");
		assertEquals(ClientActivity.class.getName(), ended.getComponent().getClassName());
		assertEquals("52", ended.getStringExtra("mClassId"));
		assertEquals(1, ended.getIntExtra("mVoiceType", 0));
	}

	/** A parent's own classrooms; one opens its feed with the classroom as the circle. */
	@Test
	public void myClassroomsOpenTheirFeed() {
		AppHost.login("13900000501");
		Activity main = tab(1);
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.gallery);
		// With a login the gallery holds this parent's two classrooms; without one it holds four
		// recommended entries.
		AppHost.until(() -> gallery.getAdapter().getCount() == 2);
		assertTrue(AppHost.texts(main).contains("我的学堂"));
		gallery.performItemClick(null, 0, 0);
		Intent feed = shadowOf(main).getNextStartedActivity();
		assertEquals(CardListActivity.class.getName(), feed.getComponent().getClassName());
		VoiceIndex circle = (VoiceIndex) feed.getSerializableExtra("circle");
		assertEquals("2", circle.circle_id);
		assertEquals("新生儿护理", circle.name);
	}

	/** Without a login the recommended classrooms show, with the classroom video, which opens the video page. */
	@Test
	public void recommendedClassroomsWithVideo() {
		Activity main = tab(1);
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.gallery);
		AppHost.until(() -> gallery.getAdapter().getCount() == 4);
		assertTrue(AppHost.texts(main).contains("推荐的学堂"));
		// Position 3 is the last of the four gallery entries, the classroom video, and it opens
		// the video page.
		gallery.performItemClick(null, 3, 3);
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("21", ((Slide) video.getSerializableExtra("vedio")).jumpto);
	}

	/** "all classes" lists every voice class and meeting in one page, and opens them by state. */
	@Test
	public void allClassesListAndOpen() {
		Activity main = tab(1);
		main.findViewById(R.id.tv_all_class).performClick();
		Activity all = AppHost.next(main);
		assertEquals(AllVoicesActivity.class, all.getClass());
		ListView list = (ListView) all.findViewById(R.id.mListViewAllPro);
		// All seven rows come in one page, so the end toast is already showing once they are
		// loaded.
		AppHost.until(() -> list.getAdapter().getCount() == 7);
		assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
		assertEquals("voice", AppHost.calls("/voice/all3").get(0).optJSONObject("params").optString("vtp"));
		assertTrue(AppHost.texts(all).containsAll(Arrays.asList("直播", "新生儿日常护理（直播中）")));
		assertEquals(ClientActivity.class.getName(), click(all, list, "绘本怎么选").getComponent().getClassName());
		Intent paid = click(all, list, "如何应对宝宝的情绪");
		assertEquals(VoiceClassIntroActivity.class.getName(), paid.getComponent().getClassName());
		assertEquals("34", paid.getStringExtra("voice"));
		Intent meeting = click(all, list, "新手爸妈十问");
		assertEquals(ClientActivity.class.getName(), meeting.getComponent().getClassName());
		assertEquals(1, meeting.getIntExtra("mVoiceType", 0));
	}

	/** A search finds classes by their words, keeps the word in the history, and the history clears. */
	@Test
	public void searchFindsKeepsAndClearsHistory() {
		Activity main = tab(1);
		main.findViewById(R.id.mTVRight).performClick();
		Activity search = AppHost.next(main);
		assertEquals(SearchClassActivity.class, search.getClass());
		ListView results = (ListView) search.findViewById(R.id.mListViewActionSearch);
		// Enters the search word in the search screen; the results list fills with the two
		// matching classes.
		AppHost.enter(search, "护理");
		AppHost.until(() -> results.getAdapter().getCount() == 2);
		assertTrue(results.isShown());
		assertEquals("护理", AppHost.calls("/voice/search").get(0).optJSONObject("params").optString("keyword"));
		Intent intro = click(search, results, "宝宝发烧的家庭护理");
		assertEquals(VoiceClassIntroActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("32", intro.getStringExtra("voice"));

		// Clicking the search field shows the history list: the words searched so far, then a
		// "clear history" row.
		search.findViewById(R.id.mEditTextSearch).performClick();
		ListView history = (ListView) search.findViewById(R.id.mListViewgHistroy);
		assertTrue(history.isShown());
		assertEquals(Arrays.asList("护理", "清除历史记录"), Arrays.asList(history.getAdapter().getItem(0), history.getAdapter().getItem(1)));
		// Clicking position 1, the clear row, empties the history and hides its panel.
		history.performItemClick(null, 1, 1);
		assertFalse(search.findViewById(R.id.mHistory).isShown());
		search.findViewById(R.id.mEditTextSearch).performClick();
		assertEquals(0, history.getAdapter().getCount());
	}

	/** More results are asked for until a page comes back empty; then the end is told and a word nothing matches shows no list. */
	@Test
	public void searchPagesToItsEndThenFindsNothing() {
		Activity search = AppHost.start(new Intent(app, SearchClassActivity.class));
		ListView results = (ListView) search.findViewById(R.id.mListViewActionSearch);
		AppHost.enter(search, "护理");
		AppHost.until(() -> results.getAdapter().getCount() == 2);
		pullUp(results);
		String loading = app.getString(R.string.pull_to_refresh_header_hint_loading);
		// Waits for the second request and for the loading header to go away, so the next pull
		// starts after page 2 has finished loading.
		AppHost.until(() -> AppHost.calls("/voice/search").size() == 2 && !AppHost.texts(search).contains(loading));
		assertEquals("2", AppHost.calls("/voice/search").get(1).optJSONObject("params").optString("page"));
		pullUp(results);
		// The second page came back with nothing new, so a third pull only shows the end toast and
		// sends no request.
		assertEquals("已经加载完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(2, AppHost.calls("/voice/search").size());
		AppHost.enter(search, "钢琴");
		// A word that matches nothing empties the adapter and hides the results list.
		AppHost.until(() -> results.getAdapter().getCount() == 0);
		assertFalse(results.isShown());
	}

	/**
	 * Starts the main screen and switches it to tab i; the tests here use 1, the classroom tab
	 * with the gallery.
	 */
	private Activity tab(int i) {
		Activity main = AppHost.start(new Intent(app, MainTabActivity.class));
		AppHost.tab(main, i);
		return main;
	}

	/**
	 * Scans the adapter in order and returns the first position whose VoiceIndex item has exactly
	 * this title. If no item matches, the AssertionError carrying the title fails the test and
	 * names the missing row.
	 */
	private static int indexOf(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((VoiceIndex) list.getAdapter().getItem(i)).title)) {
				return i;
			}
		}
		throw new AssertionError(title);
	}

	/** Taps the middle of the hall's row with this title; the intent it started. */
	private static Intent open(Activity a, ListView list, String title) {
		int i = indexOf(list, title);
		list.getAdapter().getView(i, null, list).findViewById(R.id.mRLmiddle).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the list row with this title; the intent it started. */
	private static Intent click(Activity a, ListView list, String title) {
		int i = indexOf(list, title);
		list.performItemClick(null, i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Scrolls the list to its end, then drags its pull view up past the footer, as a finger would. */
	private static void pullUp(ListView list) {
		// Scrolls one list height at a time until the list can go no further down, so the drag
		// starts with the last row on screen.
		while (list.canScrollVertically(1)) {
			list.scrollListBy(list.getHeight());
		}
		// The touch events go to the list's parent, the pull view that wraps it, not to the list
		// itself.
		View v = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and a y position at x 100: down at 600, moves to 500 and 200, up
		// at 200. That makes a 400-pixel upward drag, and every event shares the same down and
		// event time.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 600 }, { MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } }) {
			MotionEvent m = MotionEvent.obtain(t, t, e[0], 100, e[1], 0);
			v.dispatchTouchEvent(m);
			// Each event goes back to the MotionEvent pool once it has been dispatched.
			m.recycle();
		}
	}
}
