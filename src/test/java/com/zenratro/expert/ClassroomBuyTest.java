package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenratro.expert.activity.ClassDirActivity;
import com.zenratro.expert.activity.ClientActivity;
import com.zenratro.expert.activity.ClientVoiceActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.PayActivity;
import com.zenratro.expert.activity.PayMoreActivity;
import com.zenratro.expert.activity.VoiceClassIntroActivity;
import com.zenratro.expert.activity.VoiceEditInfoActivity;
import com.zenratro.expert.activity.VoiceMeetingRecordActivity;
import com.zenratro.expert.activity.VoiceRecordExpertActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.view.ShreDialog;
import com.zenratro.expert.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

/** A class's intro, editing it, buying it, its lessons, listening, rating and tipping. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomBuyTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHost.resetBackend();
		WXAPIFactory.getSentRequests().clear();
	}

	/** The intro shows the class's speaker, title, text and price, leads into the class room, shares it; a stranger sees no edit link. */
	@Test
	public void introShowsTheClass() {
		Activity intro = intro("32", "101", 0);
		AppHost.until(() -> AppHost.texts(intro).contains("价格:¥9.9"));
		assertTrue(AppHost.texts(intro).containsAll(Arrays.asList("主讲人：王丽华", "宝宝发烧的家庭护理", "宝宝发烧的家庭护理：课程介绍。", "购买此课程")));
		assertFalse(intro.findViewById(R.id.tv_intro_edit).isShown());
		assertFalse(intro.findViewById(R.id.ll_buy).isShown());
		intro.findViewById(R.id.tv_go_class).performClick();
		Intent room = shadowOf(intro).getNextStartedActivity();
		assertEquals(VoiceRecordExpertActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("32", room.getStringExtra("vid"));
		intro.findViewById(R.id.iv_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShreDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A meeting's intro names host and guest and leads into the meeting room; a course lists its discounted prices to buy; an ended class opens the player. */
	@Test
	public void introBranchesByKind() {
		Activity meeting = intro("51", "105", 1);
		AppHost.until(() -> AppHost.texts(meeting).contains("主讲人：刘芳 赵敏"));
		assertTrue(AppHost.texts(meeting).contains("进入课堂"));
		assertEquals(1, AppHost.calls("/meeting/detail/51").size());
		meeting.findViewById(R.id.tv_go_class).performClick();
		assertEquals(VoiceMeetingRecordActivity.class.getName(), shadowOf(meeting).getNextStartedActivity().getComponent().getClassName());

		Activity course = intro("41", "104", 0);
		assertTrue(course.findViewById(R.id.ll_buy).isShown());
		ListView prices = (ListView) course.findViewById(R.id.mLVPrice);
		assertEquals(2, prices.getAdapter().getCount());
		assertEquals("¥12.0/3节", ((TextView) prices.getAdapter().getView(0, null, prices).findViewById(R.id.mTVClass)).getText().toString());
		assertFalse(course.findViewById(R.id.tv_go_class).isShown());

		Activity ended = intro("34", "102", 0);
		AppHost.until(() -> AppHost.texts(ended).contains("价格:¥5.9"));
		ended.findViewById(R.id.tv_go_class).performClick();
		Intent player = shadowOf(ended).getNextStartedActivity();
		assertEquals(ClientActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("34", player.getStringExtra("mClassId"));
	}

	/** The owner edits the intro; it is stored, shown on return and shown again on the next visit. */
	@Test
	public void ownerEditsTheIntro() {
		AppHost.login("13800000101");
		Activity intro = intro("32", "101", 0);
		View edit = intro.findViewById(R.id.tv_intro_edit);
		assertTrue(edit.isShown());
		edit.performClick();
		Intent i = shadowOf(intro).getNextStartedActivity();
		Activity editor = AppHost.start(i);
		assertEquals(VoiceEditInfoActivity.class, editor.getClass());
		assertEquals("宝宝发烧的家庭护理：课程介绍。", ((EditText) editor.findViewById(R.id.mEditTextInput)).getText().toString());
		((EditText) editor.findViewById(R.id.mEditTextInput)).setText("退烧药怎么用，什么时候去医院。");
		editor.findViewById(R.id.mLinearLayoutShare).performClick();
		AppHost.until(editor::isFinishing);
		back(intro, i, editor);
		assertTrue(AppHost.texts(intro).contains("退烧药怎么用，什么时候去医院。"));
		Activity again = intro("32", "101", 0);
		AppHost.until(() -> AppHost.texts(again).contains("退烧药怎么用，什么时候去医院。"));
	}

	/** Buying a course through WeChat Pay: unpaid it stays open and unbought; once the order is paid the screen closes and the intro offers the lessons. */
	@Test
	public void buyStaysUnpaidUntilPaid() throws Exception {
		AppHost.login("13900000502");
		Activity intro = intro("41", "104", 0);
		assertTrue(intro.findViewById(R.id.ll_buy).isShown());
		intro.findViewById(R.id.tv_buy_class).performClick();
		Intent i = shadowOf(intro).getNextStartedActivity();
		Activity pay = AppHost.start(i);
		assertEquals(PayActivity.class, pay.getClass());
		assertTrue(AppHost.texts(pay).containsAll(Arrays.asList("辅食添加全课程", "点播", "3", "¥ 7.2")));

		pay.findViewById(R.id.mTextViewPayVoice).performClick();
		AppHost.until(() -> WXAPIFactory.getSentRequests().size() == 1);
		JSONObject order = AppHost.calls("/wxpay/order").get(0).getJSONObject("params");
		assertEquals("discount2", order.getString("product_type"));
		assertEquals("3", order.getString("product_num"));
		WXAPIFactory.finishPay();
		AppHost.next(pay);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pay.isFinishing());

		pay.findViewById(R.id.mIVBack).performClick();
		assertTrue(pay.isFinishing());
		intro.findViewById(R.id.tv_buy_class).performClick();
		i = shadowOf(intro).getNextStartedActivity();
		Activity again = AppHost.start(i);
		again.findViewById(R.id.mTextViewPayVoice).performClick();
		AppHost.until(() -> WXAPIFactory.getSentRequests().size() == 2);
		AppHost.stub("POST", "/__stub/pay?prepay_id=" + ((PayReq) WXAPIFactory.getSentRequests().get(1)).prepayId);
		WXAPIFactory.finishPay();
		assertEquals(WXPayEntryActivity.class, AppHost.next(again).getClass());
		AppHost.until(again::isFinishing);
		assertEquals(888, shadowOf(again).getResultCode());
		back(intro, i, again);
		AppHost.until(() -> AppHost.texts(intro).contains("课程目录"));
		assertFalse(intro.findViewById(R.id.ll_buy).isShown());
	}

	/** The total follows the number of lessons and the course's discounts, as the order is charged. */
	@Test
	public void payTotalFollowsTheDiscounts() {
		AppHost.login("13900000502");
		Activity intro = intro("41", "104", 0);
		assertTrue(intro.findViewById(R.id.ll_buy).isShown());
		intro.findViewById(R.id.tv_buy_class).performClick();
		Activity pay = AppHost.next(intro);
		TextView total = (TextView) pay.findViewById(R.id.mTextViewPrice);
		pay.findViewById(R.id.mImageViewUp).performClick();
		assertEquals("没有更多的课了", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.mImageViewDown).performClick();
		assertEquals("¥ 5.4", total.getText().toString());
		pay.findViewById(R.id.mTextViewPayVoice).performClick();
		AppHost.until(() -> WXAPIFactory.getSentRequests().size() == 1);
		assertEquals(5.4f, ZenraTroApplication.getInstance().getmPayPrice(), 0.001);
		pay.findViewById(R.id.mImageViewDown).performClick();
		assertEquals("¥ 3.0", total.getText().toString());
	}

	/** The owner opens the course's directory from its intro and a lesson from it. */
	@Test
	public void ownerOpensALesson() {
		AppHost.login("13800000104");
		Activity intro = intro("41", "104", 0);
		AppHost.until(() -> AppHost.texts(intro).contains("课程目录"));
		intro.findViewById(R.id.tv_go_class).performClick();
		Activity dir = AppHost.next(intro);
		assertEquals(ClassDirActivity.class, dir.getClass());
		ListView list = (ListView) dir.findViewById(R.id.mListViewAllPro);
		AppHost.until(() -> list.getAdapter().getCount() == 3);
		assertTrue(AppHost.texts(dir).contains("第一课：何时添加辅食"));
		list.performItemClick(null, 1, 1);
		Intent lesson = shadowOf(dir).getNextStartedActivity();
		assertEquals(ClientActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("43", lesson.getStringExtra("mClassId"));
	}

	/** A listener who has not bought the course is sent to buy it, and without a login a lesson does not open. */
	@Test
	public void lessonNeedsPurchaseAndLogin() {
		Activity anonymous = AppHost.start(new Intent(app, ClassDirActivity.class).putExtra("cid", "41"));
		ListView list = (ListView) anonymous.findViewById(R.id.mListViewAllPro);
		AppHost.until(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(anonymous).getNextStartedActivity());
		AppHost.login("13900000502");
		Activity dir = AppHost.start(new Intent(app, ClassDirActivity.class).putExtra("cid", "41"));
		ListView lessons = (ListView) dir.findViewById(R.id.mListViewAllPro);
		AppHost.until(() -> lessons.getAdapter().getCount() == 3);
		lessons.performItemClick(null, 0, 0);
		assertEquals("请去购买此课程！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(dir).getNextStartedActivity());
	}

	/** The player loads a free past class, plays its audio to the end, then asks for a rating. */
	@Test
	public void playerPlaysTheReplayThenAsksForARating() {
		Activity client = listen("35", 3000);
		AppHost.until(() -> ((SeekBar) client.findViewById(R.id.seekbar)).getMax() == 3000);
		assertTrue(AppHost.texts(client).containsAll(Arrays.asList("绘本怎么选", "李静", "绘本怎么选：课程介绍。")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent rate = shadowOf(client).getNextStartedActivity();
		assertEquals(ClientVoiceActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals("35", rate.getStringExtra("mClassId"));
	}

	/** A paid class that was not bought gets no replay to play. */
	@Test
	public void unboughtClassHasNoReplay() {
		AppHost.login("13900000501");
		Activity client = AppHost.start(new Intent(app, ClientActivity.class).putExtra("mClassId", "34"));
		AppHost.until(() -> AppHost.texts(client).contains("如何应对宝宝的情绪"));
		assertEquals("暂无回放", ShadowToast.getTextOfLatestToast());
	}

	/** A player closed before its class came plays nothing afterwards, so it asks for no rating when that replay would end. */
	@Test
	public void playerClosedBeforeItsClassCamePlaysNothing() throws Exception {
		AppHost.login("13900000502");
		playable("35", 3000);
		ActivityController<ClientActivity> client = Robolectric.buildActivity(ClientActivity.class, new Intent(app, ClientActivity.class).putExtra("mClassId", "35")).setup();
		client.get().findViewById(R.id.mIVBack).performClick();
		client.pause().stop().destroy();
		AppHost.until(() -> !AppHost.calls("/voice/35/detail").isEmpty());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(client.get()).getNextStartedActivity());
	}

	/** Stars and a comment are sent, and the player shows the rating it got back. */
	@Test
	public void ratingIsStoredAndShown() {
		AppHost.login("13900000502");
		Activity client = listen("34", 3000);
		AppHost.until(() -> AppHost.texts(client).contains("如何应对宝宝的情绪"));
		client.findViewById(R.id.mTextViewJumpVoice).performClick();
		Intent i = shadowOf(client).getNextStartedActivity();
		Activity rate = AppHost.start(i);
		((RatingBar) rate.findViewById(R.id.mRatingBar)).setRating(4);
		((EditText) rate.findViewById(R.id.mEditTextInput)).setText("讲得很实用");
		rate.findViewById(R.id.mLinearLayoutShare).performClick();
		AppHost.until(rate::isFinishing);
		assertEquals("4", AppHost.calls("/voice/34/evaluate").get(0).optJSONObject("params").optString("star"));
		back(client, i, rate);
		assertTrue(AppHost.texts(client).contains("我的评价：4星 讲得很实用"));
	}

	/** No stars sends nothing; without a login the rating asks for one. */
	@Test
	public void ratingNeedsStarsAndLogin() {
		Intent i = new Intent(app, ClientVoiceActivity.class).putExtra("mClassId", "35").putExtra("mVoiceType", 0);
		Activity anonymous = AppHost.start(i);
		anonymous.findViewById(R.id.mLinearLayoutShare).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());
		AppHost.login("13900000502");
		Activity rate = AppHost.start(i);
		rate.findViewById(R.id.mLinearLayoutShare).performClick();
		assertEquals("你还没有打星", ShadowToast.getTextOfLatestToast());
		assertFalse(rate.isFinishing());
		assertEquals(0, AppHost.calls("/voice/35/evaluate").size());
	}

	/** Tipping with leaves: unpaid the tip fails; paid, the player thanks with the leaves sent. */
	@Test
	public void tipWithLeaves() throws Exception {
		AppHost.launch();
		AppHost.until(() -> new DsShareUtils(app).getStringForShare("leafs", "leafs") != null);
		AppHost.login("13900000502");
		Activity client = listen("35", 3000);
		AppHost.until(() -> AppHost.texts(client).contains("绘本怎么选"));
		Activity tip = tip(client);
		tip.findViewById(R.id.mTextViewPay).performClick();
		AppHost.until(() -> WXAPIFactory.getSentRequests().size() == 1);
		WXAPIFactory.finishPay();
		AppHost.next(tip);
		AppHost.until(tip::isFinishing);
		assertEquals("打赏失败", ShadowToast.getTextOfLatestToast());

		Activity again = tip(client);
		again.findViewById(R.id.mTextViewPay).performClick();
		AppHost.until(() -> WXAPIFactory.getSentRequests().size() == 2);
		JSONObject order = AppHost.calls("/wxpay/order").get(1).getJSONObject("params");
		assertEquals(Arrays.asList("leaf", "1002", "2"), Arrays.asList(order.getString("product_type"), order.getString("product_id"), order.getString("product_num")));
		AppHost.stub("POST", "/__stub/pay?prepay_id=" + ((PayReq) WXAPIFactory.getSentRequests().get(1)).prepayId);
		WXAPIFactory.finishPay();
		AppHost.next(again);
		AppHost.until(again::isFinishing);
		assertEquals("打赏成功：棕榈叶×2", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the tip screen from the player, picks two 棕榈叶 (¥5 each). */
	private Activity tip(Activity client) {
		client.findViewById(R.id.mTextViewJumpPay).performClick();
		Activity tip = AppHost.next(client);
		assertEquals(PayMoreActivity.class, tip.getClass());
		AdapterView<?> leaves = (AdapterView<?>) tip.findViewById(R.id.mGridViewYezi);
		assertEquals(6, leaves.getAdapter().getCount());
		leaves.performItemClick(null, 2, 2);
		tip.findViewById(R.id.mImageViewUp).performClick();
		assertTrue(AppHost.texts(tip).containsAll(Arrays.asList("棕榈叶  ¥ 5.0", "2", "¥ 10.0")));
		return tip;
	}

	/** The player for a voice class, whose replay the device can play for ms milliseconds. */
	private Activity listen(String id, int ms) {
		playable(id, ms);
		return AppHost.start(new Intent(app, ClientActivity.class).putExtra("mClassId", id));
	}

	/** The device can play the voice class's replay for ms milliseconds. */
	private static void playable(String id, int ms) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.sharehost.example/media/voice" + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/** The intro as the lists open it, once its class has loaded. */
	private Activity intro(String vid, String owner, int type) {
		Activity a = AppHost.start(new Intent(app, VoiceClassIntroActivity.class).putExtra("voice", vid).putExtra("owner", owner).putExtra("mVoiceType", type));
		AppHost.until(() -> ((TextView) a.findViewById(R.id.tv_class_title)).length() > 0);
		return a;
	}

	/** Hands the finished child's result back to the activity that started it, as the system does. */
	private static void back(Activity parent, Intent started, Activity child) {
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
