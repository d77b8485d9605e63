/*
 * Robolectric tests that drive the messaging screens end to end: profiles and follows, fan lists,
 * the questions inbox, conversation lists, chat with text, photos and voice, answers to questions,
 * chat settings and circle notifications. Each test signs in through login(), starts screens with
 * AppHost.start or follows them with AppHost.next, waits with AppHost.until, and checks both the
 * views and the requests AppHost recorded through AppHost.calls. Incoming chat traffic is injected
 * into EMChatManager with messages built by incoming(), and receive() spaces their time stamps so
 * ordering is fixed. The backend and chat manager are reset before every test, so each test's
 * counts start from nothing.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.zenratro.expert.activity.CardDetailActivity;
import com.zenratro.expert.activity.ChatImageScan;
import com.zenratro.expert.activity.FocusFensi;
import com.zenratro.expert.activity.PersonInfomationActivity;
import com.zenratro.expert.activity.ProfressorAnswerDetailActivity;
import com.zenratro.expert.activity.ProfressorConsultActivity;
import com.zenratro.expert.activity.SettingChatUser;
import com.zenratro.expert.activity.SmsConsultActivity;
import com.zenratro.expert.activity.SmsDeatailActivity;
import com.zenratro.expert.activity.SmsQuanActivity;
import com.zenratro.expert.activity.SmsReturnActivity;
import com.zenratro.expert.data.Consult;
import com.zenratro.expert.data.FenSi;
import com.zenratro.expert.data.HxUser;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.LoginUtils;
import com.zenratro.expert.utils.SoundMeter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** A parent's profile, follows, fans, the questions inbox, conversations, chat, chat settings, circle notifications. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
	/**
	 * The application context, set again before every test and used to build intents and reach
	 * system services.
	 */
	private Application app;

	/**
	 * Runs before each test so that recorded calls, stored users and conversations from an earlier
	 * test never leak into counts such as calls(...).size() or getAllMsgCount().
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHost.resetBackend();
		EMChatManager.getInstance().reset();
	}

	/** A post author's profile (the extras CardDetailActivity puts) with their moments and follows; following them raises their fans count, and I am among their fans. */
	@Test
	public void profileShowsInfoAndFollowRaisesFans() {
		login("13800000101");
		// The screen loads the profile asynchronously, so nothing is asserted until the fans count
		// text shows up.
		Activity person = AppHost.start(new Intent(app, PersonInfomationActivity.class).putExtra("userid", "502").putExtra("username", "李爸爸"));
		// "粉丝0" shows the profile has arrived with no fans yet; the follow further down must raise
		// it to "粉丝1".
		AppHost.until(() -> AppHost.texts(person).contains("粉丝0"));
		assertTrue(AppHost.texts(person).containsAll(Arrays.asList("李爸爸", "新手爸爸", "男", "北京")));
		// The recorded profile request must carry a true "tls" entry.
		assertTrue(AppHost.calls("/user/profile/502").get(0).optBoolean("tls"));
		assertEquals(1, ((android.widget.AdapterView<?>) person.findViewById(R.id.mMyGridView)).getAdapter().getCount());
		ListView follows = (ListView) person.findViewById(R.id.mListViewPinglun), moments = (ListView) person.findViewById(R.id.mListViewProAction);
		// Follows and moments arrive separately, so the wait covers both lists reaching their two
		// rows.
		AppHost.until(() -> follows.getAdapter().getCount() == 2 && moments.getAdapter().getCount() == 2);
		// Following updates the fans count in place and relabels the button to "已关注", both checked
		// below.
		person.findViewById(R.id.mBtnFocus).performClick();
		AppHost.until(() -> AppHost.texts(person).contains("粉丝1"));
		assertEquals("已关注", ((TextView) person.findViewById(R.id.mBtnFocus)).getText().toString());
		// the fans count opens their fans, where I now am
		person.findViewById(R.id.tv_fensi_num).performClick();
		// AppHost.next returns the screen that the click started from the profile.
		Activity fans = AppHost.next(person);
		assertEquals(FocusFensi.class, fans.getClass());
		// The signed-in account appears as 王丽华, so finding that name proves the follow put me
		// among their fans.
		AppHost.until(() -> AppHost.texts(fans).contains("王丽华"));
		assertTrue(AppHost.texts(fans).contains("粉丝"));
	}

	/** From a row of whom they follow: the follow icon follows that person. */
	@Test
	public void followFromTheirFollowList() {
		login("13800000101");
		Activity person = AppHost.start(new Intent(app, PersonInfomationActivity.class).putExtra("userid", "502").putExtra("username", "李爸爸"));
		ListView follows = (ListView) person.findViewById(R.id.mListViewPinglun);
		// the tab is picked before its list has come
		person.findViewById(R.id.rl_guanzhu).performClick();
		// Lets the tab switch run while the follows list is still empty; the later visibility
		// check confirms that data arriving afterwards does not hide the list again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AppHost.until(() -> follows.getAdapter().getCount() == 2);
		AppHost.frames(person, 200);
		assertEquals(View.VISIBLE, follows.getVisibility());
		// Row order is not assumed: the index of the user with id 501 is picked from the adapter,
		// so the row clicked and the item checked are the same one.
		int i = ((FenSi) follows.getAdapter().getItem(0)).user_id.equals("501") ? 0 : 1;
		row(person, follows, i).findViewById(R.id.iv_guanzhu).performClick();
		// The follow is asynchronous; its item's is_focused turning "1" is the sign it finished.
		AppHost.until(() -> "1".equals(((FenSi) follows.getAdapter().getItem(i)).is_focused));
		// Exactly one focus request must go out, so a double send would fail here.
		assertEquals(1, AppHost.calls("/user/focus/501").size());
	}

	/** My fans (no extra), and a chat opened from a parent's row; another's fans (userid extra), and a consult from an expert's row. */
	@Test
	public void myFansAndChatFromRow() {
		login("13800000101");
		// With no userid extra the screen lists the signed-in user's own fans.
		Activity fans = AppHost.start(new Intent(app, FocusFensi.class));
		ListView list = (ListView) fans.findViewById(R.id.mListViewNearTree);
		AppHost.until(() -> list.getAdapter().getCount() == 2);
		assertTrue(AppHost.texts(fans).containsAll(Arrays.asList("我的粉丝", "李爸爸", "张妈妈")));
		// On a parent's row the focus layout opens a chat titled with that parent's name.
		row(fans, list, 0).findViewById(R.id.mLinearLayoutFocus).performClick();
		Activity chat = AppHost.next(fans);
		assertEquals(SmsDeatailActivity.class, chat.getClass());
		assertEquals("李爸爸", ((TextView) chat.findViewById(R.id.mTVtitle)).getText().toString());
		// 张妈妈's fans: the expert 陈建国's row consults him
		Activity hers = AppHost.start(new Intent(app, FocusFensi.class).putExtra("userid", "501"));
		ListView fansOfHer = (ListView) hers.findViewById(R.id.mListViewNearTree);
		AppHost.until(() -> fansOfHer.getAdapter().getCount() == 2);
		row(hers, fansOfHer, 0).findViewById(R.id.mLinearLayoutFocus).performClick();
		Activity consult = AppHost.next(hers);
		assertEquals(ProfressorConsultActivity.class, consult.getClass());
		assertEquals("102", consult.getIntent().getStringExtra("mChatId"));
		assertEquals("陈建国", ((TextView) consult.findViewById(R.id.mTVtitle)).getText().toString());
	}

	/** The parents' questions to me; a new one announced by the chat notifier is put on top. */
	@Test
	public void inboxListsQuestionsAndTakesNewOne() {
		login("13800000101");
		// Type "900" selects the questions inbox.
		Activity inbox = AppHost.start(new Intent(app, SmsConsultActivity.class).putExtra("type", "900"));
		ListView list = (ListView) inbox.findViewById(R.id.mListViewSMS);
		AppHost.until(() -> list.getAdapter().getCount() == 2);
		assertTrue(AppHost.texts(inbox).containsAll(Arrays.asList("家长提问", "辅食过敏怎么办", "李爸爸", "一岁宝宝夜醒频繁")));
		// Signs in a second account only to get its session token, so the question below is posted
		// as that parent and addressed to user 101.
		String token = AppHost.signIn("13900000503").sesstoken;
		// The question is sent form-encoded, each value passed through enc(); ISSUE supplies the
		// long question text.
		AppHost.post("/expert/consult/v2/commit", "title=" + enc("宝宝不爱吃饭") + "&issue=" + enc(ISSUE) + "&user_id=101&anm=0", token);
		// The consult flag 168 marks this as a question notice; receiving it makes the inbox
		// reload and grow from two rows to three.
		EMChatManager.getInstance().receiveMessage(incoming("503", "王妈妈", "向你提问了", 168));
		AppHost.until(() -> list.getAdapter().getCount() == 3);
		AppHost.until(() -> AppHost.texts(inbox).contains("宝宝不爱吃饭"));
		// The newest question must sit at the top row.
		assertEquals("宝宝不爱吃饭", title(row(inbox, list, 0)));
		assertEquals("2", new DsShareUtils(app).getEntryForShare("download", VersionDownLoad.class).consult_badge);
		// The first posted notification carries the sender's from_name as its title.
		android.app.Notification n = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("王妈妈", shadowOf(n).getContentTitle().toString());
	}

	/** A question opened from the inbox is answered with text and an emoji; the asker's conversation holds the answer. */
	@Test
	public void answerQuestionReachesAsker() {
		login("13800000101");
		Activity inbox = AppHost.start(new Intent(app, SmsConsultActivity.class).putExtra("type", "900"));
		ListView list = (ListView) inbox.findViewById(R.id.mListViewSMS);
		AppHost.until(() -> list.getAdapter().getCount() == 2);
		// The click only records the start; the detail screen is then started by hand from the
		// same intent so its result can later be fed back with receiveResult.
		list.performItemClick(row(inbox, list, 0), 0, 0);
		Intent toDetail = shadowOf(inbox).getNextStartedActivity();
		Activity detail = AppHost.start(toDetail);
		assertEquals(ProfressorAnswerDetailActivity.class, detail.getClass());
		AppHost.until(() -> AppHost.texts(detail).contains("辅食过敏怎么办"));
		detail.findViewById(R.id.mLinearLayoutShare).performClick();
		Intent toAnswer = shadowOf(detail).getNextStartedActivity();
		Activity answer = AppHost.start(toAnswer);
		assertEquals(SmsReturnActivity.class, answer.getClass());
		EditText input = (EditText) answer.findViewById(R.id.mEditTextInput);
		input.append("先少量尝试，观察三天");
		// Opens the face panel; the frames let its pager lay out before the first page's grid is
		// read.
		answer.findViewById(R.id.iv_jianpan).performClick();
		AppHost.frames(answer, 200);
		android.widget.GridView faces = (android.widget.GridView) ((android.support.v4.view.ViewPager) answer.findViewById(R.id.face_pager)).getChildAt(0);
		// Picking a face appends a bracketed code to the input; only the brackets are checked, not
		// the code itself.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		String text = input.getText().toString();
		assertTrue(text, text.startsWith("先少量尝试，观察三天[") && text.endsWith("]"));
		answer.findViewById(R.id.mLinearLayoutShare).performClick();
		// Submitting sends the answer and finishes the screen once the backend replies, so the
		// wait ends on finishing.
		AppHost.until(answer::isFinishing);
		// The answer sent to the backend is the exact input text, emoji code included.
		assertEquals(text, AppHost.calls("/expert/consult/v2/answer").get(0).optJSONObject("params").optString("answer"));
		assertEquals(168, shadowOf(answer).getResultCode());
		// Robolectric does not pass results between screens, so the answer screen's result code
		// and data are handed to the detail screen, which then shows the answer.
		shadowOf(detail).receiveResult(toAnswer, 168, shadowOf(answer).getResultIntent());
		AppHost.until(() -> AppHost.texts(detail).contains(text));
		// back in the inbox the row is the answered question
		detail.findViewById(R.id.mIVBack).performClick();
		// The detail screen's result lets the inbox mark that row answered in place; the row count
		// stays at two.
		shadowOf(inbox).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("true", ((Consult) list.getAdapter().getItem(0)).is_answer);
		assertEquals(2, list.getAdapter().getCount());
		// Switching the chat manager to user 502 reads the conversation from the asker's side: one
		// unread notice with is_consult 168.
		EMChatManager.getInstance().login("502", "hx502", null);
		EMConversation asker = EMChatManager.getInstance().getConversation("101");
		assertEquals(1, asker.getUnreadMsgCount());
		assertEquals("回复了你的问题", ((TextMessageBody) asker.getLastMessage().getBody()).getMessage());
		assertEquals(168, asker.getLastMessage().getIntAttribute("is_consult", 0));
	}

	/** Inbox type 900 for a parent: my own questions under the expert's name, unread until opened; the detail offers no answer. */
	@Test
	public void parentInboxShowsOwnQuestionsUnreadUntilOpened() {
		// A parent account; in type 900 it sees its own questions under the expert's name.
		login("13900000501");
		Activity inbox = AppHost.start(new Intent(app, SmsConsultActivity.class).putExtra("type", "900"));
		ListView list = (ListView) inbox.findViewById(R.id.mListViewSMS);
		AppHost.until(() -> list.getAdapter().getCount() == 1);
		assertTrue(AppHost.texts(inbox).containsAll(Arrays.asList("课前提问", "王丽华", "一岁宝宝夜醒频繁")));
		// The row's mFrameLayout is visible while the question is unread.
		assertEquals(View.VISIBLE, row(inbox, list, 0).findViewById(R.id.mFrameLayout).getVisibility());
		list.performItemClick(row(inbox, list, 0), 0, 0);
		Activity detail = AppHost.next(inbox);
		AppHost.until(() -> AppHost.texts(detail).contains("一岁左右夜醒常见，建议固定作息、减少夜奶，逐步让宝宝学会自己入睡。"));
		// The share layout, which on an expert's account opens the answer screen, is gone for a
		// parent.
		assertEquals(View.GONE, detail.findViewById(R.id.mLinearLayoutShare).getVisibility());
		// Opening the question cleared the unread marker on its row.
		assertEquals(View.GONE, row(inbox, list, 0).findViewById(R.id.mFrameLayout).getVisibility());
	}

	/** Inbox type 1000 keeps consult conversations for the staff accounts only. */
	@Test
	public void consultChatsListedForStaff() {
		// A staff account, for which type 1000 keeps consult conversations in the list.
		login("13700000209");
		receive(incoming("501", "张妈妈", "张妈妈向王丽华提问了", 168));
		Activity list = AppHost.start(new Intent(app, SmsConsultActivity.class).putExtra("type", "1000"));
		assertEquals(1, ((ListView) list.findViewById(R.id.mListViewSMS)).getAdapter().getCount());
		assertTrue(AppHost.texts(list).contains("张妈妈向王丽华提问了"));
	}

	/** An answer left half-written is kept as a draft and comes back when the answer screen opens again. */
	@Test
	public void answerDraftIsKeptAndRestored() {
		login("13800000101");
		// mComeType 168 with a consult_id opens the screen as an answer to question 402.
		Intent toAnswer = new Intent(app, SmsReturnActivity.class).putExtra("mComeType", 168).putExtra("mChatName", "李爸爸").putExtra("mChatId", "502")
				.putExtra("consult_id", "402");
		Activity answer = AppHost.start(toAnswer);
		((EditText) answer.findViewById(R.id.mEditTextInput)).append("先少量尝试");
		// Going back with text in the input asks through a dialog; its mBtnPhoto button finishes
		// the screen with the draft kept.
		answer.findViewById(R.id.mIVBack).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPhoto).performClick();
		assertTrue(answer.isFinishing());
		// The same intent reopens the screen, which must restore the stored draft.
		Activity again = AppHost.start(toAnswer);
		assertEquals("先少量尝试", ((EditText) again.findViewById(R.id.mEditTextInput)).getText().toString());
	}

	/** My conversations, newest first, with unread counts; consult messages stay out; a row opens the chat. */
	@Test
	public void conversationsNewestFirstWithUnread() {
		login("13800000101");
		// receive() waits past each message's time stamp, so 王妈妈's message is the newest and her
		// row comes first.
		receive(incoming("502", "李爸爸", "王医生好", 0));
		receive(incoming("502", "李爸爸", "想请教一下", 0));
		// The consult message from 501 is left out of this list, leaving two rows; 李爸爸's row
		// counts two unread and shows his latest text.
		receive(incoming("501", "张妈妈", "向你提问了", 168));
		receive(incoming("503", "王妈妈", "谢谢医生", 0));
		Activity list = AppHost.start(new Intent(app, SmsConsultActivity.class).putExtra("type", "1000"));
		ListView lv = (ListView) list.findViewById(R.id.mListViewSMS);
		assertEquals(2, lv.getAdapter().getCount());
		View first = row(list, lv, 0), second = row(list, lv, 1);
		assertEquals("王妈妈", ((TextView) first.findViewById(R.id.mTextViewName)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.mTextViewNumber)).getText().toString());
		assertEquals("李爸爸", ((TextView) second.findViewById(R.id.mTextViewName)).getText().toString());
		assertEquals("2", ((TextView) second.findViewById(R.id.mTextViewNumber)).getText().toString());
		assertEquals("想请教一下", ((TextView) second.findViewById(R.id.mTextViewContent)).getText().toString());
		assertTrue(AppHost.texts(list).contains("我的消息"));
		// Position 1 is 李爸爸's row; the click starts the chat, which is then started by hand.
		lv.performItemClick(second, 1, 1);
		Intent toChat = shadowOf(list).getNextStartedActivity();
		Activity chat = AppHost.start(toChat);
		assertEquals("李爸爸", ((TextView) chat.findViewById(R.id.mTVtitle)).getText().toString());
		// Opening the chat marks 502's conversation read.
		assertEquals(0, EMChatManager.getInstance().getConversation("502").getUnreadMsgCount());
		chat.findViewById(R.id.mIVBack).performClick();
		// Feeding the chat's result back to the list refreshes the row so its unread marker is
		// hidden.
		shadowOf(list).receiveResult(toChat, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		assertEquals(View.GONE, ((View) row(list, lv, 1).findViewById(R.id.mFrameLayout)).getVisibility());
	}

	/** A text with an emoji, an album photo and a camera photo sit in both conversations; the other side's unread count rises; the photo opens in the viewer. */
	@Test
	public void chatTextAndPhotoReachBothSides() throws Exception {
		login("13800000101");
		Activity chat = AppHost.start(new Intent(app, SmsDeatailActivity.class).putExtra("mChatId", "502").putExtra("mChatName", "李爸爸").putExtra("avatar", "a.png"));
		EditText input = (EditText) chat.findViewById(R.id.mEditTextInput);
		input.append("你好");
		// The frames let the face pager lay out before its first grid is read.
		chat.findViewById(R.id.mImageViewFace).performClick();
		AppHost.frames(chat, 400);
		android.widget.GridView faces = (android.widget.GridView) ((android.support.v4.view.ViewPager) chat.findViewById(R.id.face_pager)).getChildAt(0);
		// The second face on the first page is picked.
		faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
		String text = input.getText().toString();
		assertTrue(text, text.startsWith("你好[") && text.endsWith("]"));
		chat.findViewById(R.id.mTextViewSend).performClick();
		// Sending clears the input.
		assertEquals("", input.getText().toString());
		// the album hands back a photo
		chat.findViewById(R.id.mImagePhoto).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.mBtnPhoto).performClick();
		Intent album = shadowOf(chat).getNextStartedActivity();
		File photo = AppHost.png(new File(app.getCacheDir(), "p.png"), 8, 8);
		// The album hands back result code 10001 with a "datalist" of paths; this one photo
		// becomes the second message.
		shadowOf(chat).receiveResult(album, 10001, new Intent().putStringArrayListExtra("datalist", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		// and the camera another (the device has an SD card)
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		chat.findViewById(R.id.mImagePhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnCarmera).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen reads the shot from temp_photo.jpg in external storage, so the photo is
		// copied there before RESULT_OK arrives with no data, as a camera app would deliver it.
		File shot = new File(android.os.Environment.getExternalStorageDirectory(), "temp_photo.jpg");
		java.nio.file.Files.copy(photo.toPath(), shot.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		ListView lv = (ListView) chat.findViewById(R.id.mListViewChatList);
		// Three messages: the text, the album photo and the camera photo.
		AppHost.until(() -> lv.getAdapter().getCount() == 3);
		assertTrue(AppHost.texts(chat).contains(text));
		// Row 1 is the album photo; tapping its image opens the viewer.
		row(chat, lv, 1).findViewById(R.id.mImageViewSmsImg).performClick();
		Activity viewer = AppHost.next(chat);
		assertEquals(ChatImageScan.class, viewer.getClass());
		assertEquals(4, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.mViewPagerVideo)).getAdapter().getCount());
		assertEquals(3, EMChatManager.getInstance().getConversation("502").getAllMsgCount());
		EMChatManager.getInstance().login("502", "hx502", null);
		EMConversation theirs = EMChatManager.getInstance().getConversation("101");
		// From 502's side all three messages are unread, the text first and the album photo
		// second.
		assertEquals(3, theirs.getUnreadMsgCount());
		assertEquals(text, ((TextMessageBody) theirs.getAllMessages().get(0).getBody()).getMessage());
		// The image body's remote URL equals the local path of the photo that was sent.
		assertEquals(photo.getPath(), ((ImageMessageBody) theirs.getAllMessages().get(1).getBody()).getRemoteUrl());
	}

	/** Hold-to-talk: a press under a second records nothing; a longer one sends the voice note; the proximity sensor switches to the earpiece. */
	@Test
	public void voiceNeedsALongPressAndProximityPicksEarpiece() throws Exception {
		login("13800000101");
		// The proximity sensor, with a maximum range of 5, is registered before the chat starts so
		// the screen finds it when it registers its listener.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(5);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(proximity);
		Activity chat = AppHost.start(new Intent(app, SmsDeatailActivity.class).putExtra("mChatId", "502").putExtra("mChatName", "李爸爸"));
		// Switches the input to hold-to-talk.
		chat.findViewById(R.id.mImageViewVideo).performClick();
		AppHost.frames(chat, 100);
		View speak = chat.findViewById(R.id.mTextViewSpeak);
		// A press released at once is too short: the screen shows "录音时间太短" and records nothing.
		touch(speak, MotionEvent.ACTION_DOWN);
		touch(speak, MotionEvent.ACTION_UP);
		assertTrue(AppHost.texts(chat).contains("录音时间太短"));
		// After the frames the recording popup must be hidden again.
		AppHost.frames(chat, 400);
		assertEquals(View.GONE, chat.findViewById(R.id.mLinearLayoutPop).getVisibility());
		// The press start time, used to hold the second press past one second.
		long down = System.currentTimeMillis();
		touch(speak, MotionEvent.ACTION_DOWN);
		assertTrue(AppHost.texts(chat).contains("松开  结束"));
		// the recorder writes its file
		MediaRecorder recorder = ((SoundMeter) field(chat, "mSensor")).getmRecorder();
		java.nio.file.Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), new byte[] { 35, 33, 65, 77, 82, 10 });
		// Waits 1100 ms after the press started, longer than the one-second minimum, before
		// releasing.
		AppHost.until(() -> System.currentTimeMillis() > down + 1100);
		touch(speak, MotionEvent.ACTION_UP);
		EMConversation mine = EMChatManager.getInstance().getConversation("502");
		assertEquals(1, mine.getAllMsgCount());
		assertEquals(EMMessage.Type.VOICE, mine.getLastMessage().getType());
		// The voice length is at least 1000, matching the time held.
		assertTrue(((VoiceMessageBody) mine.getLastMessage().getBody()).getLength() >= 1000);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A reading of 0, below the maximum range, counts as near: the speaker goes off and the
		// mode switches to in-communication for the earpiece.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0 }).build());
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		// A reading of 5, the maximum range, counts as far: the speaker comes back on in normal
		// mode.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5 }).build());
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	/** The empty-message rule: an empty chat input sends nothing, and an empty answer is refused before it reaches the backend. */
	@Test
	public void emptyMessageAndEmptyAnswerAreNotSent() {
		login("13800000101");
		Activity chat = AppHost.start(new Intent(app, SmsDeatailActivity.class).putExtra("mChatId", "502").putExtra("mChatName", "李爸爸"));
		// Send with an empty input adds no message.
		chat.findViewById(R.id.mTextViewSend).performClick();
		assertEquals(0, EMChatManager.getInstance().getConversation("502").getAllMsgCount());
		Activity answer = AppHost.start(new Intent(app, SmsReturnActivity.class).putExtra("mComeType", 168).putExtra("mChatName", "李爸爸")
				.putExtra("mChatId", "502").putExtra("consult_id", "402"));
		// An empty answer only shows a toast and keeps the screen open.
		answer.findViewById(R.id.mLinearLayoutShare).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(answer.isFinishing());
		// The frames give any stray request time to go out, so the zero count below is meaningful.
		AppHost.frames(answer, 100);
		assertEquals(0, AppHost.calls("/expert/consult/v2/answer").size());
	}

	/** Chat settings report and blacklist the other person and delete the conversation. */
	@Test
	public void chatSettingsReportBlockAndDelete() {
		login("13800000101");
		// Delivered directly rather than through receive(), as only one message is needed and no
		// ordering matters.
		EMChatManager.getInstance().receiveMessage(incoming("502", "李爸爸", "王医生好", 0));
		Activity chat = AppHost.start(new Intent(app, SmsDeatailActivity.class).putExtra("mChatId", "502").putExtra("mChatName", "李爸爸").putExtra("avatar", "a.png"));
		ListView lv = (ListView) chat.findViewById(R.id.mListViewChatList);
		AppHost.until(() -> lv.getAdapter().getCount() == 1);
		// The header opens the chat settings, started by hand so its result can be fed back.
		chat.findViewById(R.id.mLinearLayoutPer).performClick();
		Intent toSettings = shadowOf(chat).getNextStartedActivity();
		Activity settings = AppHost.start(toSettings);
		assertEquals(SettingChatUser.class, settings.getClass());
		assertTrue(AppHost.texts(settings).containsAll(Arrays.asList("聊天设置", "李爸爸")));
		settings.findViewById(R.id.mLinearLayoutJubao).performClick();
		// The mButtonGuanggao reason sends a report whose report_type is "1".
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonGuanggao).performClick();
		settings.findViewById(R.id.mLinearLayoutHeimingdan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonOk).performClick();
		settings.findViewById(R.id.mLinearLayoutCancel).performClick();
		// Confirming the delete sends the delete request and empties the local conversation.
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonExit).performClick();
		// The three requests finish in any order, so the wait covers all of them.
		AppHost.until(() -> AppHost.calls("/report/new").size() == 1 && AppHost.calls("/user/blacklist/502").size() == 1
				&& AppHost.calls("/dialog/delete/502").size() == 1);
		assertTrue(AppHost.calls("/dialog/delete/502").get(0).optBoolean("tls"));
		assertEquals("1", AppHost.calls("/report/new").get(0).optJSONObject("params").optString("report_type"));
		assertEquals(0, EMChatManager.getInstance().getConversation("502").getAllMsgCount());
		settings.findViewById(R.id.mIVBack).performClick();
		// Result code 168 from the settings makes the chat reload its now empty list.
		shadowOf(chat).receiveResult(toSettings, 168, shadowOf(settings).getResultIntent());
		AppHost.until(() -> lv.getAdapter().getCount() == 0);
		// the profile entry opens the person's page
		settings.findViewById(R.id.mLinearLayoutPerson).performClick();
		assertEquals(PersonInfomationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/** Circle notifications list the comments on my posts, and a row opens the post. */
	@Test
	public void circleNotificationsOpenThePost() {
		login("13800000101");
		// Circle notifications for the signed-in user.
		Activity quan = AppHost.start(new Intent(app, SmsQuanActivity.class));
		ListView lv = (ListView) quan.findViewById(R.id.mListViewSMS);
		AppHost.until(() -> lv.getAdapter().getCount() == 1);
		assertTrue(AppHost.texts(quan).containsAll(Arrays.asList("圈动态", "专家提醒：秋季腹泻")));
		lv.performItemClick(row(quan, lv, 0), 0, 0);
		Intent open = shadowOf(quan).getNextStartedActivity();
		assertEquals(CardDetailActivity.class.getName(), open.getComponent().getClassName());
		// The row passes the post id and its circle id on to the post screen.
		assertEquals("203", open.getStringExtra("post_id"));
		assertEquals("2", open.getStringExtra("mCircle_id"));
	}

	/**
	 * The long question text posted as user 503 in the inbox test.
	 */
	static final String ISSUE = "宝宝一岁半了，每到吃饭时间就跑开，喂一口要追很久。我们试过固定时间、减少零食，也试过让他自己用勺子，但效果都不明显。请问是什么原因？我们应该怎么调整饮食习惯，才能让他好好吃饭呢？非常感谢医生的耐心解答，盼回复。";

	/**
	 * Builds a received text message from the given sender, addressed to 王丽华, with the names the
	 * screens show.
	 */
	private static EMMessage incoming(String from, String name, String text, int consult) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.addBody(new TextMessageBody(text));
		m.setAttribute("from_name", name);
		m.setAttribute("from_avatar", "");
		m.setAttribute("to_name", "王丽华");
		// A consult value of 0 leaves the is_consult attribute unset, so readers fall back to
		// their own default, as getIntAttribute("is_consult", 0) does.
		if (consult != 0) {
			m.setAttribute("is_consult", consult);
		}
		return m;
	}

	/** A finger on the middle of the view, delivered through its window as the screen would. */
	private static void touch(View v, int action) {
		// The view's window position plus half its size gives its centre; dispatching through the
		// root view lets the window route the event to the view as a real touch would.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, 0));
	}

	/**
	 * Reads a private field declared on the object's own class; getDeclaredField does not search
	 * superclasses.
	 */
	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Delivers an incoming message, then lets the clock pass its time stamp so the next one is later. */
	private static void receive(EMMessage m) {
		// Without the wait two messages could share a time stamp and the newest-first order would
		// be undefined.
		EMChatManager.getInstance().receiveMessage(m);
		AppHost.until(() -> System.currentTimeMillis() > m.getMsgTime());
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.mTextViewContent)).getText().toString();
	}

	/** The list's row at position i, after the list has been laid out. */
	private static View row(Activity a, ListView list, int i) {
		// The frames give the list a layout pass; the child index is shifted by the first visible
		// position, and a row not laid out comes back as null.
		AppHost.frames(a, 32);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Signs in as the app does after a phone login (stored user, token, chat account), with the badges the start-up stored. */
	private UserInfo login(String mobile) {
		// Stores the user and token, records the empty badge entry, then parses the user's easemob
		// JSON into an HxUser and signs in to chat through a bare activity.
		UserInfo user = AppHost.login(mobile);
		AppHost.storeNoBadges();
		LoginUtils.loginHx(JsonUtils.getBean(user.easemob, null, null, HxUser.class), user, Robolectric.buildActivity(Activity.class).get());
		return user;
	}

	/**
	 * UTF-8 is always supported, so a failure here is unexpected and fails the test as an
	 * AssertionError.
	 */
	private static String enc(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
