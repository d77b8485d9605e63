/*
 * Drives the event screens end to end under Robolectric: the followed-events list, an event's
 * detail with follow, call and comments, the map hand-off to other map apps, the city list with
 * its sorts and city picker, nearby events and the event search. Each test starts screens through
 * AppHost, waits with AppHost.until for the screen's reply to arrive, then checks both what the
 * views show and the requests AppHost.calls recorded for a path. Results between activities are
 * handed over by hand with receiveResult, because the tests start screens one by one. The helpers
 * detail, ids and price open a loaded detail and read back list rows.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.activity.ActionDetailActivity;
import com.zenratro.expert.activity.ActionPingLunActivity;
import com.zenratro.expert.activity.DSMapActivity;
import com.zenratro.expert.activity.FocusActionActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.NearByActionActivity;
import com.zenratro.expert.activity.SearchActivity;
import com.zenratro.expert.activity.SmsPrivateActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.zenratro.expert.data.ProfessorPinglun;
import com.zenratro.expert.data.Tree;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Events, their detail, follow, call, comments, map, list, search and city. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	private Application app;

	@Before
	public void setUp() {
		// Each test gets a fresh backend and a fix in 北京 at these coordinates; the city screen's
		// title later shows this city and the nearby test moves the fix elsewhere.
		app = RuntimeEnvironment.getApplication();
		AppHost.resetBackend();
		AppHost.place("39.9042", "116.4074", "北京");
	}

	/** From the followed events, the detail shows the event; unfollow drops it from that list, follow brings it back. */
	@Test
	public void followedEventOpensDetailAndFollowTogglesTheList() {
		// Signs this number in before the screen opens, so the followed list is loaded for that
		// user and holds one event.
		AppHost.storeUser("13900000501");
		Activity focus = AppHost.start(new Intent(app, FocusActionActivity.class));
		ListView list = (ListView) focus.findViewById(R.id.mListViewSMS);
		// The list fills from a request, so the click waits until its single row is there.
		AppHost.until(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity detail = AppHost.next(focus);
		TextView title = (TextView) detail.findViewById(R.id.mTextViewActionTitle);
		TextView follow = (TextView) detail.findViewById(R.id.mBtnFocus);
		// The detail loads its own data; the follow state and price are read only once the title
		// has arrived.
		AppHost.until(() -> "亲子绘本阅读会".equals(title.getText().toString()));
		assertEquals("免费", ((TextView) detail.findViewById(R.id.mTextViewActionPrice)).getText().toString());
		assertEquals("已关注", follow.getText().toString());
		follow.performClick();
		AppHost.until(() -> "关注".equals(follow.getText().toString()));
		// The followed list behind the detail drops to zero rows right after the unfollow, without
		// being reopened.
		assertEquals(0, list.getAdapter().getCount());
		follow.performClick();
		AppHost.until(() -> "已关注".equals(follow.getText().toString()));
		// A new FocusActionActivity shows the event again, so the second follow was stored and not
		// only shown.
		ListView again = (ListView) AppHost.start(new Intent(app, FocusActionActivity.class)).findViewById(R.id.mListViewSMS);
		AppHost.until(() -> again.getAdapter().getCount() == 1);
	}

	/** The call button opens the dialer on the organiser's number and logs the call. */
	@Test
	public void callDialsTheOrganiserAndLogsTheCall() throws Exception {
		AppHost.storeUser("13900000502");
		// Gives the phone the same number as the stored user, so the logged mobile is expected to
		// be this number whichever source the screen reads.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900000502");
		Activity detail = detail("12");
		detail.findViewById(R.id.mBtnCall).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-60000012", dial.getDataString());
		// The call is logged in its own request after the dialer opens, so the test waits for
		// exactly one recorded /event/dialog call.
		AppHost.until(() -> AppHost.calls("/event/dialog").size() == 1);
		JSONObject params = AppHost.calls("/event/dialog").get(0).getJSONObject("params");
		assertEquals("12", params.getString("event_id"));
		assertEquals("13900000502", params.getString("mobile"));
	}

	/** On an event that is gone, 电话 and the comment icon do nothing, and no call is logged. */
	@Test
	public void callAndCommentNeedTheDetail() {
		AppHost.storeUser("13900000502");
		// Started directly rather than through detail(), whose wait for a title would never end
		// for an event that does not exist.
		Activity detail = AppHost.start(new Intent(app, ActionDetailActivity.class).putExtra("event_id", "999"));
		AppHost.until(() -> AppHost.calls("/event/999").size() == 1);
		// Lets the detail handle the failed reply before the buttons are tried.
		AppHost.frames(detail, 200);
		detail.findViewById(R.id.mBtnCall).performClick();
		detail.findViewById(R.id.mImageViewPingLun).performClick();
		// Neither the call button nor the comment icon started any screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
		AppHost.frames(detail, 200);
		assertEquals(0, AppHost.calls("/event/dialog").size());
	}

	/** The comments list, a new comment with an emoji goes first, and the detail's count follows. */
	@Test
	public void commentWithEmojiIsStoredListedFirstAndCounted() throws Exception {
		AppHost.storeUser("13900000502");
		Activity detail = detail("11");
		TextView count = (TextView) detail.findViewById(R.id.mTextViewPingLunNum);
		assertEquals("共1条评论", count.getText().toString());
		detail.findViewById(R.id.mImageViewPingLun).performClick();
		// Peeking keeps this intent without taking it, so it can be passed back to receiveResult
		// once the comments screen closes.
		Intent open = shadowOf(detail).peekNextStartedActivityForResult().intent;
		Activity comments = AppHost.next(detail);
		ListView list = (ListView) comments.findViewById(R.id.mListViewSMS);
		AppHost.until(() -> list.getAdapter().getCount() == 1);
		EditText edit = (EditText) comments.findViewById(R.id.mEditTextPingLun);
		edit.setText("带宝宝去过");
		// The caret goes to the end so the chosen face is appended after the typed text.
		edit.setSelection(edit.length());
		comments.findViewById(R.id.mImageViewFace).performClick();
		AppHost.frames(comments, 400);
		assertEquals(View.VISIBLE, comments.findViewById(R.id.face_ll).getVisibility());
		// The face grid is the first page of the face pager; its first face adds the tag "[微笑]",
		// as the expected content shows.
		GridView faces = (GridView) ((ViewPager) comments.findViewById(R.id.face_pager)).getChildAt(0);
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		comments.findViewById(R.id.mTextVuewSend).performClick();
		// The list goes from one row to two once the comment is stored, and the new one is at
		// position 0.
		AppHost.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("带宝宝去过[微笑]", ((ProfessorPinglun) list.getAdapter().getItem(0)).content);
		assertEquals("带宝宝去过[微笑]", AppHost.calls("/event/comment").get(0).getJSONObject("params").getString("content"));
		assertTrue(AppHost.calls("/event/comment").get(0).optBoolean("tls"));
		comments.findViewById(R.id.mIVBack).performClick();
		// The comment screen's result is fed back by hand; on it the detail's count moves from
		// "共1条评论" to "共2条评论".
		shadowOf(detail).receiveResult(open, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
		assertEquals("共2条评论", count.getText().toString());
		// A freshly loaded detail shows the same count, so the comment was kept.
		assertEquals("共2条评论", ((TextView) detail("11").findViewById(R.id.mTextViewPingLunNum)).getText().toString());
	}

	/** Follow and comment rest on a login and on text: a guest is sent to the login, an empty comment is refused on the spot. */
	@Test
	public void guestsGoToLoginAndEmptyCommentsAreRefused() {
		// No user is stored, so this runs as a guest.
		Activity detail = detail("12");
		detail.findViewById(R.id.mBtnFocus).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		Activity comments = AppHost.start(new Intent(app, ActionPingLunActivity.class).putExtra("event_id", "12"));
		AppHost.until(() -> AppHost.texts(comments).contains("暂时没有评论"));
		comments.findViewById(R.id.mTextVuewSend).performClick();
		// The empty check comes before the login check: a guest with no text gets the toast, not
		// the login screen.
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.mEditTextPingLun)).setText("想去");
		comments.findViewById(R.id.mTextVuewSend).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
		// Neither send reached the comment path.
		assertEquals(0, AppHost.calls("/event/comment").size());
	}

	/** The map marks the event, takes the device's fix, and hands off to the Amap and Baidu apps. */
	@Test
	public void mapMarksTheEventAndHandsOffToMapApps() {
		Activity detail = detail("13");
		detail.findViewById(R.id.mImageViewdaohang).performClick();
		Activity map = AppHost.next(detail);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.mDSMapView)).getMap();
		// The first overlay is the event's marker, at the event's own coordinates.
		Marker marker = (Marker) baidu.getOverlays().get(0);
		assertEquals(39.93, marker.getPosition().latitude, 1e-9);
		assertEquals(116.45, marker.getPosition().longitude, 1e-9);
		View pop = baidu.getInfoWindow().getView();
		assertEquals("北京市朝阳区手工坊", ((TextView) pop.findViewById(R.id.tv_title)).getText().toString());
		AppHost.until(() -> "定位成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the fix arrives the map is still centred on the event, not on the device.
		assertEquals(39.93, baidu.getMapStatus().target.latitude, 1e-9);
		pop.findViewById(R.id.rl_daohan).performClick();
		// In the chooser dialog mBtnPhoto picks the first map app; its intent is addressed to that
		// app's package with the event's coordinates.
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		Intent amap = shadowOf(map).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", amap.getPackage());
		assertEquals("androidamap://viewReGeo?sourceApplication=com.zenratro.expert&lat=39.93&lon=116.45&dev=1", amap.getDataString());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.baidu.BaiduMap";
		// Registers the second map app's package as installed before choosing it, so its button is
		// expected to launch that package with a geocoder uri.
		shadowOf(app.getPackageManager()).installPackage(installed);
		pop.findViewById(R.id.rl_daohan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnCarmera).performClick();
		Intent bdapp = shadowOf(map).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", bdapp.getPackage());
		assertTrue(bdapp.getDataString().startsWith("bdapp://map/geocoder?location=39.93,116.45"));
	}

	/** A map closed before the device's fix came leaves the fix unasked: no "located" notice shows after it. */
	@Test
	public void aMapClosedBeforeItsFixStaysQuiet() {
		Activity detail = detail("13");
		detail.findViewById(R.id.mImageViewdaohang).performClick();
		// Only create runs, so the map is closed and destroyed before it ever resumes.
		ActivityController<?> map = Robolectric.buildActivity(DSMapActivity.class, shadowOf(detail).getNextStartedActivity()).create();
		map.get().findViewById(R.id.mIVBack).performClick();
		map.destroy();
		// Runs every pending main-thread task; a fix request still waiting would show its toast
		// here.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("定位成功", ShadowToast.getTextOfLatestToast());
	}

	/** A city's events, sorted by distance, time and price, with free and paid prices, and one opened. */
	@Test
	public void cityEventsSortThreeWaysAndOpenOne() {
		Activity events = AppHost.start(new Intent(app, SmsPrivateActivity.class));
		ListView list = (ListView) events.findViewById(R.id.mListViewAction);
		// The city list holds four events for 北京.
		AppHost.until(() -> list.getAdapter().getCount() == 4);
		assertEquals("北京", ((TextView) events.findViewById(R.id.mTVtitle)).getText().toString());
		events.findViewById(R.id.mTextViewF).performClick();
		// Each sort button reorders the same four ids: here 13, 14, 12, 15; the next two give 13,
		// 12, 14, 15 and 14, 13, 12, 15.
		AppHost.until(() -> ids(list).equals(Arrays.asList("13", "14", "12", "15")));
		events.findViewById(R.id.mTextViewS).performClick();
		AppHost.until(() -> ids(list).equals(Arrays.asList("13", "12", "14", "15")));
		events.findViewById(R.id.mTextViewT).performClick();
		AppHost.until(() -> ids(list).equals(Arrays.asList("14", "13", "12", "15")));
		assertEquals("免费", price(list, 0));
		// Under the last sort row 0 is event 14 shown as "免费" and row 2 is event 12 with "￥99元";
		// opening it, the detail shows "99元" without the sign.
		assertEquals("￥99元", price(list, 2));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Activity detail = AppHost.next(events);
		AppHost.until(() -> "99元".equals(((TextView) detail.findViewById(R.id.mTextViewActionPrice)).getText().toString()));
	}

	/** The city screen offers the located city and the listed ones; the chosen city's events replace the list. */
	@Test
	public void choosingACityShowsItsEvents() {
		Activity events = AppHost.start(new Intent(app, SmsPrivateActivity.class));
		ListView list = (ListView) events.findViewById(R.id.mListViewAction);
		AppHost.until(() -> list.getAdapter().getCount() == 4);
		events.findViewById(R.id.mLinearLayoutLocation).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(events).peekNextStartedActivityForResult();
		// The city picker is started for a result under request code 252, and answers with result
		// code 250.
		assertEquals(252, pick.requestCode);
		Activity cities = AppHost.next(events);
		ListView cityList = (ListView) cities.findViewById(R.id.mListViewCity);
		// The located city comes first; the loop then searches the listed cities from position 1
		// on.
		assertEquals("北京", cityList.getItemAtPosition(0));
		int shanghai = -1;
		for (int i = 1; i < cityList.getCount(); i++) {
			if ("上海".equals(cityList.getItemAtPosition(i))) {
				shanghai = i;
			}
		}
		cityList.performItemClick(cityList.getAdapter().getView(shanghai, null, cityList), shanghai, shanghai);
		assertTrue(cities.isFinishing());
		assertEquals(250, shadowOf(cities).getResultCode());
		// The picker's result is delivered by hand; it changes the title to 上海 and the list to
		// that city's single event, 16.
		shadowOf(events).receiveResult(pick.intent, 250, shadowOf(cities).getResultIntent());
		assertEquals("上海", ((TextView) events.findViewById(R.id.mTVtitle)).getText().toString());
		AppHost.until(() -> ids(list).equals(Arrays.asList("16")));
	}

	/** Events nearest the device's fix first; an external event opens its link and the click is logged. */
	@Test
	public void nearbyEventsStartNearestAndExternalOnesOpenTheirLink() throws Exception {
		// Moves the fix to 上海, so event 16 there is the nearest and comes first among the five.
		AppHost.place("31.2304", "121.4737", "上海");
		Activity nearby = AppHost.start(new Intent(app, NearByActionActivity.class));
		ListView list = (ListView) nearby.findViewById(R.id.mListViewNearByAction);
		AppHost.until(() -> list.getAdapter().getCount() == 5);
		assertEquals("16", ids(list).get(0));
		// Event 15 is an outside event: clicking it opens its link in a view intent instead of the
		// detail, and logs the click with its id.
		int external = ids(list).indexOf("15");
		list.performItemClick(list.getAdapter().getView(external, null, list), external, external);
		Intent view = shadowOf(nearby).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.sharehost.example/outside/15", view.getDataString());
		AppHost.until(() -> AppHost.calls("/tj/click").size() == 1);
		assertEquals("15", AppHost.calls("/tj/click").get(0).getJSONObject("params").getString("id"));
	}

	/** Suggestions while typing, a search by its words, a hot word, the history kept and cleared. */
	@Test
	public void searchFindsByWordsAndKeepsAndClearsHistory() {
		// The search screen takes the position from its lng and lat extras.
		Activity search = AppHost.start(new Intent(app, SearchActivity.class).putExtra("lng", "116.4074").putExtra("lat", "39.9042"));
		EditText edit = (EditText) search.findViewById(R.id.mEditTextSearch);
		ListView words = (ListView) search.findViewById(R.id.mListViewgHistroy);
		ListView results = (ListView) search.findViewById(R.id.mListViewActionSearch);
		edit.setText("亲子");
		// Typing alone brings three suggestions for "亲子", the first being the event title.
		AppHost.until(() -> words.getAdapter().getCount() == 3);
		assertEquals("亲子绘本阅读会", words.getAdapter().getItem(0));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter runs the search on the typed words and shows three events.
		AppHost.until(() -> ids(results).equals(Arrays.asList("11", "13", "16")));
		assertEquals(View.VISIBLE, results.getVisibility());
		GridView hot = (GridView) search.findViewById(R.id.mGridViewHot);
		assertEquals("手工", hot.getAdapter().getItem(4));
		// Hot word 4, "手工", runs its own search and narrows the results to event 13.
		hot.performItemClick(hot.getAdapter().getView(4, null, hot), 4, 4);
		AppHost.until(() -> ids(results).equals(Arrays.asList("13")));
		edit.performClick();
		// Both searched words are kept in this order, followed by the clear row at index 2.
		assertEquals(Arrays.asList("亲子", "手工", "清除历史记录"), AppHost.items(words));
		// Clicking the clear row hides the history, and the next tap on the box shows no words.
		words.performItemClick(words.getAdapter().getView(2, null, words), 2, 2);
		assertEquals(View.GONE, search.findViewById(R.id.mHistory).getVisibility());
		edit.performClick();
		assertEquals(0, words.getAdapter().getCount());
	}

	/** An empty search: no words sends nothing; words without a match show no list, and paging stops at the empty page. */
	@Test
	public void searchWithoutMatchesShowsNoListAndStopsPaging() {
		Activity search = AppHost.start(new Intent(app, SearchActivity.class).putExtra("lng", "116.4074").putExtra("lat", "39.9042"));
		EditText edit = (EditText) search.findViewById(R.id.mEditTextSearch);
		// Enter with an empty box sends no search request.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(0, AppHost.calls("/event/search").size());
		edit.setText("音乐会");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView results = (ListView) search.findViewById(R.id.mListViewActionSearch);
		AppHost.until(() -> results.getAdapter().getCount() == 1);
		// The first pull asks for page 2; the loop keeps pulling until the end toast shows.
		AppHost.pullUp(search.findViewById(R.id.mPullRefreshView), results);
		AppHost.until(() -> {
			AppHost.pullUp(search.findViewById(R.id.mPullRefreshView), results);
			return "已经加载完毕".equals(ShadowToast.getTextOfLatestToast());
		});
		// However many pulls the loop made, only two search requests went out, the second for page
		// 2.
		assertEquals(2, AppHost.calls("/event/search").size());
		assertEquals("2", AppHost.calls("/event/search").get(1).optJSONObject("params").optString("page"));
		edit.setText("游泳池派对");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// A search with no match empties the list and hides it.
		AppHost.until(() -> results.getAdapter().getCount() == 0);
		assertEquals(View.GONE, results.getVisibility());
	}

	/** Opens an event's detail as a banner does (only event_id) and waits for it to load. */
	private Activity detail(String id) {
		// Started with only event_id; the detail waits until it has loaded a non-empty title.
		Activity detail = AppHost.start(new Intent(app, ActionDetailActivity.class).putExtra("event_id", id));
		TextView title = (TextView) detail.findViewById(R.id.mTextViewActionTitle);
		AppHost.until(() -> title.getText().length() > 0);
		return detail;
	}

	/**
	 * Reads each row's event_id, in list order, to compare sorts and results.
	 */
	private static List<String> ids(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((Tree) list.getAdapter().getItem(i)).event_id);
		}
		return out;
	}

	/**
	 * Builds a new row view for position i and reads the price it shows.
	 */
	private static String price(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.mTextViewActionPrice)).getText().toString();
	}
}
