/*
 * Drives the experts tab and the screens it leads to: category pages, the banner's jumps, the
 * expert search with its history, an expert's profile with follow, like, comments and answers, and
 * the consultation form with its rules, draft and message. AppHost starts screens, signs users in,
 * waits with until and records backend calls per path, while the chat manager is reset before each
 * test so conversations start empty. The helpers expertsTab and professor return a screen only
 * once its data is in; slide finds a banner page by title; pullUp drags the refresh view as a
 * finger would; login signs the account into both the app and chat.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zenratro.expert.activity.AllProfessorActivity;
import com.zenratro.expert.activity.CardListActivity;
import com.zenratro.expert.activity.HtmlActivity;
import com.zenratro.expert.activity.HtmlShareActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.ProfessorActivity;
import com.zenratro.expert.activity.ProfressorAnswerActivity;
import com.zenratro.expert.activity.ProfressorConsultActivity;
import com.zenratro.expert.activity.SearchExpertActivity;
import com.zenratro.expert.activity.MainTabActivity;
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.data.ProfessorPinglun;
import com.zenratro.expert.data.ProfressorAanswer;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.view.listview.AbPullToRefreshView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The experts tab, categories, search, an expert's profile, follow, like, comment, answers, asking a question. */
@RunWith(RobolectricTestRunner.class)
public class ExpertTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHost.resetBackend();
		// Clears chat state left by earlier tests, so a conversation read later holds only this
		// test's messages.
		EMChatManager.getInstance().reset();
	}

	/** The experts tab shows the banner and the stand-in's categories with their experts, two a page, and pages on to the end. */
	@Test
	public void expertsTabListsCategoriesAndPages() {
		Activity main = expertsTab();
		// The tab asks for two categories a page.
		assertEquals("2", AppHost.calls("/expert/index/v5").get(0).optJSONObject("params").optString("pagesize"));
		assertTrue(AppHost.texts(main).containsAll(Arrays.asList("专家", "名医王丽华", "孕期交流", "刘芳", "新生儿护理", "王丽华")));
		ListView list = (ListView) main.findViewById(R.id.mGridViewTuijiang);
		AbPullToRefreshView pull = (AbPullToRefreshView) main.findViewById(R.id.mPullRefreshView);
		// The list's grandparent is the view that scrolls; pullUp moves it to its end before
		// dragging.
		View page = (View) list.getParent().getParent();
		// Each pull adds one page of two rows: 2 become 4, then 6; n copies rows because the
		// lambda needs a value that does not change.
		for (int rows = 4; rows <= 6; rows += 2) {
			pullUp(pull, page);
			int n = rows;
			AppHost.until(() -> list.getAdapter().getCount() == n);
		}
		assertTrue(AppHost.texts(main).containsAll(Arrays.asList("早期教育", "李静", "周婷", "亲子游戏", "孙悦")));
		pullUp(pull, page);
		// The fourth index request, after the pages with 2, 4 and 6 rows, brings the end toast
		// "数据加载完毕" and no new rows.
		AppHost.until(() -> AppHost.calls("/expert/index/v5").size() == 4 && "数据加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, list.getAdapter().getCount());
	}

	/** The h5 slide of the banner opens its page in HtmlActivity under the slide's title. */
	@Test
	public void bannerH5SlideOpensItsPage() {
		Activity main = expertsTab();
		slide(main, "育儿讲座报名").performClick();
		Activity html = AppHost.next(main);
		assertEquals(HtmlActivity.class, html.getClass());
		assertTrue(AppHost.texts(html).contains("育儿讲座报名"));
		assertEquals("http://app.sharehost.example/h5/lecture", shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** Branches: each jumptype opens its screen with the extra it needs; a circle slide opens nothing. */
	@Test
	public void bannerJumptypesOpenTheirScreens() {
		Activity main = expertsTab();
		// Each row: slide title, activity simple name, extra key, expected extra value.
		String[][] expected = { { "名医王丽华", "ProfessorActivity", "userid", "101" }, { "情绪课回放", "ClientActivity", "mClassId", "34" },
				{ "新生儿黄疸怎么办", "CardDetailActivity", "post_id", "201" }, { "亲子活动", "ActionDetailActivity", "event_id", "11" },
				{ "张妈妈", "PersonInfomationActivity", "userid", "501" }, { "宝宝发烧的家庭护理", "VoiceClassIntroActivity", "voice", "32" } };
		for (String[] e : expected) {
			slide(main, e[0]).performClick();
			Intent i = shadowOf(main).getNextStartedActivity();
			// The slide title is the failure message, so a broken row names its slide.
			assertEquals(e[0], "com.zenratro.expert.activity." + e[1], i.getComponent().getClassName());
			assertEquals(e[0], e[3], i.getStringExtra(e[2]));
		}
		slide(main, "新生儿抚触").performClick();
		// The video slide passes the whole Slide under "vedio", with jumpto 21.
		assertEquals("21", ((Slide) shadowOf(main).getNextStartedActivity().getSerializableExtra("vedio")).jumpto);
		slide(main, "孕期交流圈").performClick();
		// The circle slide starts nothing, so no intent is waiting.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/** A category's "all" opens its experts (expert/category/index/v3); an expert opens the profile, the circle link opens CardListActivity with that circle's id. */
	@Test
	public void categoryListsItsExpertsAndOpensItsCircle() {
		Activity main = expertsTab();
		ListView rows = (ListView) main.findViewById(R.id.mGridViewTuijiang);
		// Row 1 is category 2, as the category parameter of the request below shows.
		rows.getChildAt(1).findViewById(R.id.mTextViewAll).performClick();
		Activity all = AppHost.next(main);
		assertEquals(AllProfessorActivity.class, all.getClass());
		ListView experts = (ListView) all.findViewById(R.id.mListViewAllPro);
		// The category's experts come in their own request; three rows are expected.
		AppHost.until(() -> experts.getAdapter().getCount() == 3);
		assertEquals("2", AppHost.calls("/expert/category/index/v3").get(0).optJSONObject("params").optString("category"));
		assertTrue(AppHost.texts(all).containsAll(Arrays.asList("新生儿护理", "王丽华", "认证专家")));
		// The first expert is 101, whose profile is opened with userid 101.
		shadowOf(experts).performItemClick(0);
		Intent profile = shadowOf(all).getNextStartedActivity();
		assertEquals(ProfessorActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("101", profile.getStringExtra("userid"));
		all.findViewById(R.id.mRlToCircle).performClick();
		Intent circle = shadowOf(all).getNextStartedActivity();
		assertEquals(CardListActivity.class.getName(), circle.getComponent().getClassName());
		assertEquals("2", circle.getStringExtra("mCircle_id"));
	}

	/** The title bar's search finds experts by name and keeps each keyword once in the history, which can be cleared. */
	@Test
	public void searchFindsExpertsAndKeepsHistory() {
		Activity main = expertsTab();
		main.findViewById(R.id.mTVRight).performClick();
		Activity search = AppHost.next(main);
		assertEquals(SearchExpertActivity.class, search.getClass());
		ListView results = (ListView) search.findViewById(R.id.mListViewActionSearch);
		// Searches 李, then 王, then 李 again; each waits until the single result is the expected
		// name.
		for (String[] step : new String[][] { { "李", "李静" }, { "王", "王丽华" }, { "李", "李静" } }) {
			AppHost.enter(search, step[0]);
			AppHost.until(() -> results.getAdapter().getCount() == 1 && step[1].equals(((ExpertEntity) results.getAdapter().getItem(0)).name));
		}
		EditText box = (EditText) search.findViewById(R.id.mEditTextSearch);
		box.performClick();
		ListView history = (ListView) search.findViewById(R.id.mListViewgHistroy);
		// After 李, 王, 李 the history reads 王, 李: the repeated keyword is not added again, and the
		// clear row comes last.
		assertEquals(Arrays.asList("王", "李", "清除历史记录"), AppHost.items(history));
		// Clicking a kept keyword searches it again.
		shadowOf(history).performItemClick(0);
		AppHost.until(() -> "王丽华".equals(((ExpertEntity) results.getAdapter().getItem(0)).name));
		box.performClick();
		shadowOf(history).performItemClick(2);
		// The clear row hides the history, and the next tap on the box shows no keywords.
		assertEquals(View.GONE, search.findViewById(R.id.mHistory).getVisibility());
		box.performClick();
		assertEquals(Arrays.asList(), AppHost.items(history));
	}

	/** An expert of the tab opens the profile: details with lecture, article and book, answered consults, comments, the big avatar. */
	@Test
	public void expertProfileShowsDetailsAnswersCommentsAndAvatar() {
		Activity main = expertsTab();
		ListView rows = (ListView) main.findViewById(R.id.mGridViewTuijiang);
		((ViewGroup) rows.getChildAt(1).findViewById(R.id.mGridViewPro)).getChildAt(0).findViewById(R.id.mImageViewPro).performClick();
		Activity pro = AppHost.next(main);
		assertEquals(ProfessorActivity.class, pro.getClass());
		ListView comments = (ListView) pro.findViewById(R.id.mListViewPinglun);
		// Consult count, comment count and comment rows come from separate requests, so all three
		// are awaited together.
		AppHost.until(() -> "1人咨询".equals(text(pro, R.id.mTextViewZixun)) && "共2条评论".equals(text(pro, R.id.mTextViewPinglunNum))
				&& comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
		assertEquals("王丽华", text(pro, R.id.mTextViewPro));
		assertEquals("2", text(pro, R.id.mTextViewProFensi));
		assertEquals("1", text(pro, R.id.mTextViewDianzan));
		assertEquals("认证专家", text(pro, R.id.mTextViewRenzheng));
		ListView details = (ListView) pro.findViewById(R.id.mListViewProfessor);
		// Four detail rows hold the intro, lecture, article and book texts checked next.
		assertEquals(4, details.getAdapter().getCount());
		assertTrue(AppHost.texts(pro).containsAll(Arrays.asList("儿科主任医师，从医二十年。", "新生儿喂养讲座", "宝宝发烧怎么办", "育儿百科")));
		// mRelativeLayoutS switches to the answered consults and mRelativeLayoutT to the comments.
		pro.findViewById(R.id.mRelativeLayoutS).performClick();
		ListView answers = (ListView) pro.findViewById(R.id.mListViewProAction);
		assertEquals(1, answers.getAdapter().getCount());
		assertEquals("一岁宝宝夜醒频繁", ((ProfressorAanswer) answers.getAdapter().getItem(0)).title);
		pro.findViewById(R.id.mRelativeLayoutT).performClick();
		assertEquals("王医生很耐心，讲得很清楚。", ((ProfessorPinglun) comments.getAdapter().getItem(0)).content);
		// Tapping the avatar shows the big avatar and its cover.
		pro.findViewById(R.id.mCircleImage).performClick();
		assertEquals(View.VISIBLE, pro.findViewById(R.id.iv_big_header).getVisibility());
		assertEquals(View.VISIBLE, pro.findViewById(R.id.rl_all).getVisibility());
	}

	/** Following and liking raise the counts and stay in the stand-in; undoing lowers them. */
	@Test
	public void followAndLikeMoveTheCountsAndAreKept() {
		login("13900000503");
		Activity pro = professor("101", "王丽华");
		pro.findViewById(R.id.mBtnFocus).performClick();
		// Following raises the fans from 2 to 3 and the like below raises likes from 1 to 2.
		AppHost.until(() -> "3".equals(text(pro, R.id.mTextViewProFensi)) && "已关注".equals(text(pro, R.id.mBtnFocus)));
		pro.findViewById(R.id.mLinearLayoutZan).performClick();
		AppHost.until(() -> "2".equals(text(pro, R.id.mTextViewDianzan)));
		// A new profile shows both, so they were stored; undoing returns them to 2 and 1, which a
		// third profile confirms.
		Activity again = professor("101", "王丽华");
		assertEquals("已关注", text(again, R.id.mBtnFocus));
		assertEquals("2", text(again, R.id.mTextViewDianzan));
		again.findViewById(R.id.mBtnFocus).performClick();
		AppHost.until(() -> "2".equals(text(again, R.id.mTextViewProFensi)) && "关注".equals(text(again, R.id.mBtnFocus)));
		again.findViewById(R.id.mLinearLayoutZan).performClick();
		AppHost.until(() -> "1".equals(text(again, R.id.mTextViewDianzan)));
		Activity third = professor("101", "王丽华");
		assertEquals("关注", text(third, R.id.mBtnFocus));
		assertEquals("1", text(third, R.id.mTextViewDianzan));
	}

	/** A comment with an emoji from the face panel is sent, put first, counted, and shown again on the next visit. */
	@Test
	public void commentWithEmojiIsStoredAndShownAgain() {
		login("13900000503");
		Activity pro = professor("101", "王丽华");
		pro.findViewById(R.id.mRelativeLayoutT).performClick();
		// Opens the send bar under the comments tab.
		pro.findViewById(R.id.mLinearLayoutToPinglun).performClick();
		assertEquals(View.VISIBLE, pro.findViewById(R.id.mRelativeLayoutSendSms).getVisibility());
		EditText box = (EditText) pro.findViewById(R.id.mEditTextPingLun);
		box.setText("谢谢王医生");
		// The caret at the end puts the face after the text.
		box.setSelection(box.length());
		pro.findViewById(R.id.mImageViewFace).performClick();
		AppHost.frames(pro, 400);
		assertEquals(View.VISIBLE, pro.findViewById(R.id.face_ll).getVisibility());
		GridView faces = (GridView) ((ViewPager) pro.findViewById(R.id.face_pager)).getChildAt(0);
		// Passes no view, only position 0 of the first face page.
		faces.performItemClick(null, 0, 0);
		String content = box.getText().toString();
		// The face is inserted as a bracketed tag after the text; the exact tag is not fixed here.
		assertTrue(content, content.startsWith("谢谢王医生[") && content.endsWith("]"));
		pro.findViewById(R.id.mTextVuewSend).performClick();
		// The count goes from "共2条评论" to "共3条评论"; the new comment is first and the box is emptied.
		AppHost.until(() -> "共3条评论".equals(text(pro, R.id.mTextViewPinglunNum)));
		ListView comments = (ListView) pro.findViewById(R.id.mListViewPinglun);
		assertEquals(content, ((ProfessorPinglun) comments.getAdapter().getItem(0)).content);
		assertEquals("", box.getText().toString());
		Activity again = professor("101", "王丽华");
		ListView stored = (ListView) again.findViewById(R.id.mListViewPinglun);
		// A new profile loads three comments with the new one first, so it was stored.
		AppHost.until(() -> stored.getAdapter().getCount() == 3);
		assertEquals(content, ((ProfessorPinglun) stored.getAdapter().getItem(0)).content);
	}

	/** A profile's article row opens the article page in HtmlShareActivity under its section title. */
	@Test
	public void articleRowOpensItsPage() {
		Activity pro = professor("101", "王丽华");
		ListView details = (ListView) pro.findViewById(R.id.mListViewProfessor);
		// Waits for the four rows to be laid out as children, since the click goes to child view
		// 2, the article row.
		AppHost.until(() -> details.getAdapter().getCount() == 4 && details.getChildCount() == 4);
		details.getChildAt(2).performClick();
		Activity page = AppHost.next(pro);
		assertEquals(HtmlShareActivity.class, page.getClass());
		assertEquals("发表的文章", text(page, R.id.mTVtitle));
		assertEquals("http://app.sharehost.example/article/1", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** An answered consultation opens from the profile; liking and unliking it reach the stand-in and move the row's count. */
	@Test
	public void answerLikeAndUnlike() {
		login("13900000503");
		Activity pro = professor("101", "王丽华");
		pro.findViewById(R.id.mRelativeLayoutS).performClick();
		ListView answers = (ListView) pro.findViewById(R.id.mListViewProAction);
		// The answer row is clicked as a child view, so it must be laid out first.
		AppHost.until(() -> answers.getChildCount() == 1);
		answers.getChildAt(0).findViewById(R.id.mLinearLayoutAnswer).performClick();
		Activity answer = AppHost.next(pro);
		assertEquals(ProfressorAnswerActivity.class, answer.getClass());
		assertTrue(AppHost.texts(answer).containsAll(Arrays.asList("一岁宝宝夜醒频繁", "王丽华", "儿科,喂养")));
		// The profile's row object is kept; liking and unliking on the answer screen change this
		// same object.
		ProfressorAanswer row = (ProfressorAanswer) answers.getAdapter().getItem(0);
		answer.findViewById(R.id.mTextViewAnswerZan).performClick();
		AppHost.until(() -> "2".equals(row.like_num) && "1".equals(row.is_like));
		answer.findViewById(R.id.mTextViewAnswerZan).performClick();
		AppHost.until(() -> "1".equals(row.like_num) && "0".equals(row.is_like));
		// Two requests in all, whichever of the like and unlike paths each went to.
		assertEquals(2, AppHost.calls("/expert/consult/like/401").size() + AppHost.calls("/expert/consult/unlike/401").size());
		Activity again = professor("101", "王丽华");
		ListView fresh = (ListView) again.findViewById(R.id.mListViewProAction);
		AppHost.until(() -> fresh.getAdapter().getCount() == 1);
		// A new profile loads like_num 1 again, so the unlike was stored.
		assertEquals("1", ((ProfressorAanswer) fresh.getAdapter().getItem(0)).like_num);
	}

	/** "咨询" opens the question form; a question of 100 characters or more is committed and the expert's conversation gets the message. */
	@Test
	public void consultationIsCommittedAndTheExpertIsMessaged() {
		UserInfo me = login("13900000503");
		Activity pro = professor("101", "王丽华");
		pro.findViewById(R.id.mBtnCall).performClick();
		Activity ask = AppHost.next(pro);
		assertEquals(ProfressorConsultActivity.class, ask.getClass());
		((EditText) ask.findViewById(R.id.et_title)).setText("宝宝不爱吃饭");
		// 16 + 8 × 11 + 7 = 111 characters, above the 100-character minimum; the counter shows
		// "111".
		String issue = "宝宝一岁半，最近吃饭总是不专心。" + "每顿饭都要追着喂很久，".repeat(8) + "请问该怎么办？";
		((EditText) ask.findViewById(R.id.et_content)).setText(issue);
		assertEquals("" + issue.length(), text(ask, R.id.mTextViewLength));
		ask.findViewById(R.id.mTVSend).performClick();
		AppHost.until(ask::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject sent = AppHost.calls("/expert/consult/v2/commit").get(0).optJSONObject("params");
		// The commit carries title, issue, the expert's user_id 101 and anm "0", as the anonymity
		// switch was not touched.
		assertEquals(Arrays.asList("宝宝不爱吃饭", issue, "101", "0"), Arrays.asList(sent.optString("title"), sent.optString("issue"), sent.optString("user_id"), sent.optString("anm")));
		// Logs chat in as expert 101 to read the conversation with the asking user, which holds
		// one message.
		EMChatManager.getInstance().login("101", "hx101", null);
		List<EMMessage> got = EMChatManager.getInstance().getConversation(me.user_id).getAllMessages();
		assertEquals(1, got.size());
		assertEquals("收到一条新咨询，小主请批阅", ((TextMessageBody) got.get(0).getBody()).getMessage());
	}

	/** Logged out, follow, like, comment, ask and an answer's like open LoginActivity and send nothing; back from a login the follow goes out. */
	@Test
	public void loggedOutActionsOpenLogin() {
		// No login, so every action below should lead to LoginActivity.
		Activity pro = professor("101", "王丽华");
		pro.findViewById(R.id.mRelativeLayoutS).performClick();
		ListView answers = (ListView) pro.findViewById(R.id.mListViewProAction);
		AppHost.until(() -> answers.getChildCount() == 1);
		answers.getChildAt(0).findViewById(R.id.mLinearLayoutAnswer).performClick();
		Activity answer = AppHost.next(pro);
		answer.findViewById(R.id.mTextViewAnswerZan).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(answer).getNextStartedActivity().getComponent().getClassName());
		// Like, send, ask and follow on the profile each start LoginActivity.
		for (int id : new int[] { R.id.mLinearLayoutZan, R.id.mTextVuewSend, R.id.mBtnCall, R.id.mBtnFocus }) {
			pro.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(pro).getNextStartedActivity().getComponent().getClassName());
		}
		// None of these actions reached the backend.
		for (String path : new String[] { "/user/focus/101", "/user/like/101", "/expert/comment", "/expert/consult/like/401" }) {
			assertEquals(path, 0, AppHost.calls(path).size());
		}
		login("13900000503");
		// An OK result from the login screen makes the profile send the follow it held back,
		// raising the fans to 3.
		shadowOf(pro).receiveResult(new Intent(app, LoginActivity.class), Activity.RESULT_OK, null);
		AppHost.until(() -> "已关注".equals(text(pro, R.id.mBtnFocus)) && "3".equals(text(pro, R.id.mTextViewProFensi)));
	}

	/** On their own profile, an expert can neither follow nor consult themselves. */
	@Test
	public void expertCannotFollowOrAskThemselves() {
		// This is the mobile of expert 101's own account, so follow and ask are refused with
		// toasts and nothing starts.
		login("13800000101");
		Activity pro = professor("101", "王丽华");
		pro.findViewById(R.id.mBtnFocus).performClick();
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
		pro.findViewById(R.id.mBtnCall).performClick();
		assertEquals("不能咨询自己", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(pro).getNextStartedActivity());
		assertEquals(0, AppHost.calls("/user/focus/101").size());
	}

	/** The question form: a title stops at 30 characters, an empty title or a text under 100 characters is refused, a draft is kept or dropped on leaving. */
	@Test
	public void consultationRulesAndDraft() {
		login("13900000503");
		Intent open = new Intent(app, ProfressorConsultActivity.class).putExtra("mChatId", "101").putExtra("mChatName", "王丽华");
		Activity ask = AppHost.start(open);
		EditText title = (EditText) ask.findViewById(R.id.et_title), content = (EditText) ask.findViewById(R.id.et_content);
		// 40 characters are cut to 30 and the limit toast shows.
		title.setText("一二三四五六七八九十".repeat(4));
		assertEquals(30, title.length());
		assertEquals("标题不能超过30个字符！", ShadowToast.getTextOfLatestToast());
		title.setText("");
		// An empty title is refused even with 120 characters of content.
		content.setText("宝".repeat(120));
		ask.findViewById(R.id.mTVSend).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		title.setText("夜醒");
		// 99 characters is one short of the minimum and is refused.
		content.setText("宝".repeat(99));
		ask.findViewById(R.id.mTVSend).performClick();
		assertEquals("咨询内容必须在100字以上", ShadowToast.getTextOfLatestToast());
		// Runs pending tasks so a commit, had one been sent, would be recorded before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, AppHost.calls("/expert/consult/v2/commit").size());
		ask.findViewById(R.id.iv_back).performClick();
		// mBtnPhoto keeps the draft and closes; the next form opens with the title and content
		// restored.
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		assertTrue(ask.isFinishing());
		Activity again = AppHost.start(open);
		assertEquals("夜醒", text(again, R.id.et_title));
		assertEquals("宝".repeat(99), text(again, R.id.et_content));
		again.findViewById(R.id.iv_back).performClick();
		// mBtnCarmera drops the draft, so the next form's title is empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnCarmera).performClick();
		assertEquals("", text(AppHost.start(open), R.id.et_title));
	}

	/** The back key on a filled question form asks about the draft, as the back arrow does, and the form waits for the answer. */
	@Test
	public void backKeyOnAFilledFormAsksAboutTheDraft() {
		login("13900000503");
		Activity ask = AppHost.start(new Intent(app, ProfressorConsultActivity.class).putExtra("mChatId", "101").putExtra("mChatName", "王丽华"));
		((EditText) ask.findViewById(R.id.et_title)).setText("夜醒");
		// A full key press, down then up, asks about the draft instead of closing the form.
		ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(ask.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		assertTrue(ask.isFinishing());
	}

	/** The anonymity switch sends anm=1; a blank title passes the form but the stand-in refuses it: the form stays open and no message goes out. */
	@Test
	public void refusedConsultationKeepsTheForm() {
		login("13900000503");
		Activity ask = AppHost.start(new Intent(app, ProfressorConsultActivity.class).putExtra("mChatId", "101").putExtra("mChatName", "王丽华"));
		ask.findViewById(R.id.mImageViewSnm).performClick();
		((EditText) ask.findViewById(R.id.et_title)).setText("   ");
		((EditText) ask.findViewById(R.id.et_content)).setText("宝".repeat(120));
		ask.findViewById(R.id.mTVSend).performClick();
		// Waits until the one commit is recorded and its progress dialog has been dismissed.
		AppHost.until(() -> AppHost.calls("/expert/consult/v2/commit").size() == 1 && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", AppHost.calls("/expert/consult/v2/commit").get(0).optJSONObject("params").optString("anm"));
		assertFalse(ask.isFinishing());
		assertEquals("宝".repeat(120), text(ask, R.id.et_content));
		// A refused commit leaves the expert's conversation without a message.
		assertTrue(EMChatManager.getInstance().getConversation("101").getAllMessages().isEmpty());
	}

	/** The main tabs on the experts tab, once its first page and banner are in. */
	private Activity expertsTab() {
		Activity main = AppHost.start(new Intent(app, MainTabActivity.class));
		// Tab 2 is the experts tab; it is ready once its first page of two categories is listed.
		AppHost.tab(main, 2);
		ListView list = (ListView) main.findViewById(R.id.mGridViewTuijiang);
		AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return main;
	}

	/** The banner page that shows the slide with this title (the pager is moved to it first). */
	private static View slide(Activity main, String title) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPagerVideo);
		// For each page, the pager is moved there without animation and the main looper is idled
		// so its page views exist before they are searched.
		for (int p = 0; p < pager.getAdapter().getCount(); p++) {
			pager.setCurrentItem(p, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				// Checks every child the pager holds, including kept neighbours, and returns the
				// first whose texts contain the title.
				if (texts(pager.getChildAt(c)).contains(title)) {
					return pager.getChildAt(c);
				}
			}
		}
		// Reached only when no page shows the title.
		throw new AssertionError("no slide " + title);
	}

	/**
	 * Collects the text of this view if it is a TextView, then of all its descendants, depth
	 * first.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** ProfessorActivity as its callers open it, once the profile is in. */
	private Activity professor(String id, String name) {
		Activity pro = AppHost.start(new Intent(app, ProfessorActivity.class).putExtra("userid", id).putExtra("username", name));
		// The fans count is set when the profile arrives.
		AppHost.until(() -> !text(pro, R.id.mTextViewProFensi).isEmpty());
		// the reviews come in their own request: wait for the first page the count promises
		int reviews = Integer.parseInt(text(pro, R.id.mTextViewPinglunNum).replaceAll("\\D", ""));
		ListView list = (ListView) pro.findViewById(R.id.mListViewPinglun);
		AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == Math.min(reviews, 10));
		return pro;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scrolls the page to its end, then drags the pull-to-refresh view up past its footer and lets go, as a finger would. */
	private static void pullUp(View v, View page) {
		// Scrolls the page to a y far beyond its content, so the drag starts at its end.
		page.scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		// Down at y 500, moves to 300 and 100, then up at 100: a 400-pixel upward drag over 150
		// ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	/** Logs the seed account in as LoginActivity does, and into chat. */
	private UserInfo login(String mobile) {
		// Signs the mobile into the app and gets its UserInfo.
		UserInfo user = AppHost.login(mobile);
		// Logs chat in under the user's user_id, the id the expert's conversation is later read
		// with.
		EMChatManager.getInstance().login(user.user_id, "hx", null);
		return user;
	}
}
