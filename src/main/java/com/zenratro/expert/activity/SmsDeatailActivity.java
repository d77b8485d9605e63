/*
 * Runs a one-to-one chat screen over the Easemob chat SDK. It loads the conversation for mChatId
 * and shows it through ChatAdapter inside a NewScrollView, and it sends text, hold-to-record voice
 * and picture messages through one shared sendSms path. onCreate injects the views, then initData
 * builds the adapter, emoji pager and conversation before registerListner wires the touch, text,
 * scroll and layout listeners. The flags isPing, isFace and isVideo are shared by the keyboard,
 * emoji-panel and voice-toggle handlers; they decide which bottom panel shows and what bottom
 * margin the list gets. onResume registers the proximity sensor and chat events and onPause/onStop
 * remove them, while scrolling to the top pages older messages in from the local database.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ChatAdapter;
import com.zenratro.expert.adapter.FaceAdapter;
import com.zenratro.expert.adapter.FacePageAdeapter;
import com.zenratro.expert.data.HxUser;
import com.zenratro.expert.data.SmsFromEntity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.hx.DemoHXSDKHelper;
import com.zenratro.expert.hx.HXSDKHelper;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.IntentUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.SoundMeter;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.TouXiangUtils;
import com.zenratro.expert.utils.WXVolumeUtils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.NewScrollView;
import com.zenratro.expert.view.PhotoDialog;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@ContentView(R.layout.smsdetail)
public class SmsDeatailActivity extends BaseActivity implements EMEventListener, SensorEventListener {
	// 聊天类型
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_CHATROOM = 3;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;// 标题
	@ViewInject(R.id.mListViewChatList)
	private ListView mListViewChatList;// 聊天内容listView
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;// 返回键
	@ViewInject(R.id.mLinearLayoutPer)
	private LinearLayout mLinearLayoutShare;// 分享按钮
	@ViewInject(R.id.mLinearLayoutPer)
	private LinearLayout mLinearLayoutPer;// 信息按钮
	@ViewInject(R.id.mTextViewSpeak)
	private TextView mTextViewSpeak;// 说话区域
	@ViewInject(R.id.mEditTextInput)
	private EditText mEditTextInput;// 输入区
	@ViewInject(R.id.mTextViewSend)
	private TextView mTextViewSend;// 发送消息
	@ViewInject(R.id.mImageViewVideo)
	private ImageView mImageViewVideo;// 切换语音的按钮
	@ViewInject(R.id.mImageViewUp)
	private ImageView mImageViewUp;// 向上的按钮
	@ViewInject(R.id.mImageViewFace)
	private ImageView mImageViewFace;// 表情按钮
	@ViewInject(R.id.mLinearLayoutPop)
	private LinearLayout mLinearLayoutPop;// 录音时的pop
	@ViewInject(R.id.mTextViewPopText)
	private TextView mTextViewPopText;
	@ViewInject(R.id.mImageViewSpeaking)
	private ImageView mImageViewSpeaking;
	@ViewInject(R.id.mImageViewVum)
	private ImageView mImageViewVum;// 声音动画
	@ViewInject(R.id.mImageViewSoShort)
	private ImageView mImageViewSoShort;// 录音时间太短的图片
	@ViewInject(R.id.mImagePhoto)
	private ImageView mImagePhoto;// 发送图片
	@ViewInject(R.id.mScrollViewSms)
	private NewScrollView mScrollViewSms;

	@ViewInject(R.id.mRelativeLayoutBottom)
	private RelativeLayout mRelativeLayoutBottom;
	@ViewInject(R.id.mRelativeLayoutText)
	private RelativeLayout mRelativeLayoutText;

	// 聊天内容适配器
	private ChatAdapter adapter;
	private AudioManager audioManager;
	private Context mContext;

	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;// 用户的信息
	private SoundMeter mSensor;

	/**
	 * 300 ms serves as both the volume-meter polling period and the delay before the "too short"
	 * prompt is dismissed.
	 */
	private static final int POLL_INTERVAL = 300;// 音量刷新的间隔时间

	/**
	 * Created when the activity is constructed on the main thread, so every runnable posted here
	 * runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Millisecond timestamps from touch down and up; their difference becomes videoTIme.
	 */
	private long startVoiceT, endVoiceT;// 录音的开始和结束时间
	private String voiceName;// 声音的名字
	private VersionDownLoad mVersion;
	private long videoTIme = 0;// 语音的长度

	private Animation operatingAnim;
	/**
	 * Page size for loading history from the database; a page shorter than this marks the history
	 * as exhausted.
	 */
	private int PAGESIZE = 10;

	/**
	 * isVideo is true while the hold-to-talk bar replaces the text input; isFace is true while the
	 * emoji panel is open.
	 */
	private boolean isVideo = false;// 判断是不是语音
	private boolean isFace = false;
	private String mChatId;// 接受者的id
	private String mChatName;// 接受者的名字
	private String mAvatar;// 接受者的头像
	/**
	 * Holds the absolute path of the last camera photo that was sent.
	 */
	private String bendi = "";

	/**
	 * Index of the emoji page in view, kept by the indicator listener so a grid position can be
	 * mapped to a face key.
	 */
	private int mEmotionPage = 0;// 表情的位置

	@ViewInject(R.id.indicator)
	private CirclePageIndicator indicator;

	@ViewInject(R.id.face_ll)
	private LinearLayout mFaceRoot;
	@ViewInject(R.id.mRootSms)
	private FrameLayout mRootSms;
	@ViewInject(R.id.face_pager)
	private ViewPager mFaceViewPager;

	protected boolean isFalse = false;
	// 触摸输入框时收起表情
	View.OnTouchListener mOntoucher = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (view.getId()) {

			case R.id.mEditTextInput:
				if (isFace) {
					pingEnd(false);
				}
				break;

			default:
				break;
			}
			return false;
		}
	};

	/**
	 * isLoading blocks a second page load for 500 ms; isPing is true while the keyboard or emoji
	 * panel occupies the bottom; haveMoreData turns false after a short or empty page.
	 */
	private boolean isLoading = false;
	protected boolean isPing = false;
	protected boolean haveMoreData = true;

	/**
	 * Stays -168 when the intent has no "position" extra; it is handed to the adapter and to
	 * SettingChatUser.
	 */
	private int mComePostion = -168;// 从哪个列表进入的
	private SensorManager mSensorManager;
	private Sensor mPlaySensor;
	private SmsFromEntity mSmsFrom;
	/**
	 * Compared against resultCode, not requestCode, in onActivityResult.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final String IMAGE_FILE_NAME = "header.jpg";
	private PhotoDialog dialog;

	/**
	 * Starts proximity events for the adapter's playback, pushes this activity on the helper's
	 * stack and subscribes to four chat event types; onPause and onStop undo these.
	 */
	@Override
	protected void onResume() {
		mSensorManager.registerListener(SmsDeatailActivity.this, mPlaySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		Intent mIntent = new Intent("login_success");
		sendBroadcast(mIntent);
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.pushActivity(this);
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventDeliveryAck,
						EMNotifierEvent.Event.EventReadAck });
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys leave z true, so the key is consumed and the system does not adjust the
		// volume itself.
		boolean z = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			adapter.downVoice();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			adapter.upVoice();
			break;
		// Releases the sensor and adapter, marks the conversation read and returns 168; nulling
		// mPlaySensor sends any late sensor event to the unregister branch. Execution continues
		// into default, so super.onKeyDown also handles the key.
		case KeyEvent.KEYCODE_BACK:
			mSensorManager.unregisterListener(SmsDeatailActivity.this);
			adapter.destory();
			conversation.markAllMessagesAsRead();
			setResult(168);
			mPlaySensor = null;
			finish();
		default:
			z = super.onKeyDown(keyCode, event);
			break;
		}
		return z;
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(SmsDeatailActivity.this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Removing the listener here means chat events that arrive while the screen is stopped are
		// not delivered to onEvent; popActivity mirrors pushActivity in onResume.
		EMChatManager.getInstance().unregisterEventListener(this);
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.popActivity(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending meter tasks and stops the recorder, so mPollTask does not keep
		// reposting itself after the screen is destroyed.
		stop();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are static LogUtils settings, so the tag prefix and the suppressed info logging
		// apply to the whole process.
		LogUtils.customTagPrefix = "tree";

		LogUtils.allowI = false;
		// Must run before initData, because it sets the @ContentView layout and fills every
		// @ViewInject field that initData uses.
		ViewUtils.inject(this);

		initData();
		registerListner();

	}

	/**
	 * Hides the emoji panel and resets the list's bottom margin. With b true (list tap or voice
	 * toggle) the reset is posted at once, isPing is cleared and the keyboard is hidden. With b
	 * false (touching the input) the reset waits 200 ms and isPing stays set for the keyboard that
	 * is opening.
	 */
	private void pingEnd(boolean b) {
		 notFace();
		if (b) {

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					 setMargin(0);
				}
			}, 0);
			 isPing = false;
			cancelkeyboard();

		} else {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setMargin(0);
				}
			}, 200);

		}

	}

	/**
	 * toggleSoftInput shows the keyboard when it is hidden; it is used when the emoji panel closes
	 * so that typing can resume.
	 */
	private void welcomeKeyboard() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void notFace() {
		isFace = false;
		mImageViewFace.setBackgroundResource(R.drawable.biaoqing_selecter);
		mFaceRoot.setVisibility(View.GONE);
	}

	/**
	 * xUtils binds these view ids to this handler, and each click is routed by id.
	 */
	@OnClick({ R.id.mTextViewSend, R.id.mImagePhoto, R.id.mImageViewFace,
			R.id.mIVBack, R.id.mLinearLayoutShare, R.id.mImageViewVideo,
			R.id.mLinearLayoutPer, })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mTextViewSend:// 发送消息
			sendText(mEditTextInput.getText().toString());
			break;
		case R.id.mImagePhoto:// 发送照片
			cancelkeyboard();
			dialog = new PhotoDialog(mContext, mClickListener, 0);
			dialog.show();
			break;
		case R.id.mIVBack:// 返回
			mSensorManager.unregisterListener(SmsDeatailActivity.this);
			adapter.destory();
			conversation.markAllMessagesAsRead();
			cancelkeyboard();
			setResult(168);
			mPlaySensor = null;
			finish();
			break;
		case R.id.mLinearLayoutPer:// 设置
			toSetting();
			break;

		case R.id.mImageViewVideo:// 更换面板的显示
			toVideo();
			break;

		case R.id.mImageViewFace:// 表情
			// Both measure specs are unspecified with size 0, so the panel reports its natural
			// height even while it is GONE.
			isPing = true;
			int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			mFaceRoot.measure(0, measureSpec);
			int height = mFaceRoot.getMeasuredHeight();
			isFalse = false;
			// When opening, the list margin is raised by the panel height and the keyboard is
			// hidden, and the panel appears only after 300 ms so that it does not overlap the
			// keyboard as it leaves. When closing, the keyboard is reopened and the margin reset
			// waits 200 ms.
			if (!isFace) {
				setMargin(height);
				cancelkeyboard();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mFaceRoot.setVisibility(View.VISIBLE);
					}
				}, 300);
				isFace = true;
			} else {
				notFace();
				welcomeKeyboard();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setMargin(0);
					}
				}, 200);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Empty text sends nothing; the send button is only visible when the input has text anyway
	 * (see mWatcher).
	 */
	public void sendText(String content) {

		if (content.length() > 0) {
			EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			sendSms(message);
		}
	}

	/**
	 * 发送语音
	 */
	private void sendVoice(String filePath, String fileName, String length,
			boolean isResend) {
		// Nothing is sent when the recorded file is missing; length is the duration in
		// milliseconds as text, parsed back to an int.
		File file = new File(filePath);
		if (file.exists()) {
			EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.VOICE);
			int len = Integer.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath),
					len);
			message.addBody(body);
			sendSms(message);
		}
	}

	/**
	 * 发送图片
	 */
	private void sendPicture(String filePath) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		message.addBody(body);
		sendSms(message);
	}

	/**
	 * 发送信息
	 */
	private void sendSms(EMMessage message) {
		message.setAttribute("from_avatar", mUserInfo.avatar);
		message.setAttribute("from_name", mUserInfo.name);
		message.setAttribute("to_avatar", mAvatar);
		message.setAttribute("to_name", mChatName);
		message.setReceipt(mChatId);// 设置接收方
		conversation.addMessage(message);
		mEditTextInput.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				LogUtils.e("onSuccess---suc");
				adapter.refreshSelectLast();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mScrollViewSms.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}, 300);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String error) {
				LogUtils.e("error---error");
				Toast.makeText(mContext, "网络异常,请重试!", 1000).show();
				HxUser mPostItem = null;
				try {
					mPostItem = JsonUtils.getBean(mUserInfo.easemob, null,
							null, HxUser.class);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				loginHx(mPostItem);
			}
		});
		setResult(RESULT_OK);
	}

	/**
	 * 跳转到聊天用户的信息
	 */
	private void toSetting() {
		Intent intent = new Intent();
		intent.setClass(SmsDeatailActivity.this, SettingChatUser.class);
		mSmsFrom = new SmsFromEntity();
		mSmsFrom.avatar = mAvatar;
		mSmsFrom.name = mChatName;
		mSmsFrom.user_id = mChatId;
		intent.putExtra("mSmsFrom", mSmsFrom);
		intent.putExtra("postion", mComePostion);

		adapter.stop();
		startActivityForResult(intent, 168);
	}

	/**
	 * 判断有没有sd卡
	 */
	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		// Only a fully mounted state counts, so a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 关闭键盘
	 */
	private void cancelkeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the input field's window token, so the call works whichever view has focus.
		imm.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
	}

	/**
	 * 切换文字和语音
	 */
	private void toVideo() {
		pingEnd(true);
		if (isVideo) {
			if (StringUtils.isNullOrEmpty(mEditTextInput.getText().toString())) {
				mImagePhoto.setVisibility(View.VISIBLE);
				mTextViewSend.setVisibility(View.GONE);

			} else {
				mImagePhoto.setVisibility(View.GONE);
				mTextViewSend.setVisibility(View.VISIBLE);
			}
			isVideo = false;
			mImageViewVideo.setBackgroundResource(R.drawable.yuyin);
			mTextViewSpeak.setVisibility(View.GONE);
			mRelativeLayoutText.setVisibility(View.VISIBLE);

		} else {

			mTextViewSpeak.setVisibility(View.VISIBLE);
			mRelativeLayoutText.setVisibility(View.GONE);
			isVideo = true;
			mImageViewVideo.setBackgroundResource(R.drawable.jianpanselecter);
			cancelkeyboard();
			mImagePhoto.setVisibility(View.VISIBLE);
			mTextViewSend.setVisibility(View.GONE);
		}

	}

	private void registerListner() {
		mEditTextInput.addTextChangedListener(mWatcher);
		mTextViewSpeak.setOnTouchListener(mToucher);
		mScrollViewSms.setOnScrollListener(mScroll);
		mEditTextInput.setOnTouchListener(mOntoucher);
		mRootSms.getViewTreeObserver().addOnGlobalLayoutListener(
				onGlobalLayoutListener);
		// Returning true consumes every touch on the list view; a touch while a panel or the
		// keyboard is up first collapses it through pingEnd(true).
		mListViewChatList.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					if (isPing) {
						pingEnd(true);
					}
				
				return true;
			}
		});
	}

	// 根据根布局高度差判断软键盘是否弹出
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			int heightDiff = mRootSms.getRootView().getHeight()
					- mRootSms.getHeight();

			LogUtils.e("height" + heightDiff);
			if (heightDiff > 150) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isPing || isFace) {
							mScrollViewSms.fullScroll(ScrollView.FOCUS_DOWN);
						}
						isPing = true;

						if (isFace) {
							mEditTextInput.clearFocus();
						} else {
							mEditTextInput.requestFocus();
						}
					}
				}, 0);

			} else {
				if (!isFace) {
					isPing = false;
				}
			}
		}
	};
	

	private void startKoard() {
		// Resize mode makes the content shrink for the keyboard, which the global-layout height
		// check depends on; the hidden state keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Copies the list's current params, sets only the bottom margin and rewraps them as
	 * FrameLayout params; the 300 ms scroll lets the new layout settle before jumping to the end.
	 */
	private void setMargin(int height) {
		ViewGroup.MarginLayoutParams m = new ViewGroup.MarginLayoutParams(
				mListViewChatList.getLayoutParams());
		m.setMargins(0, 0, 0, height);
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(m);
		mListViewChatList.setLayoutParams(layoutParams2);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mScrollViewSms.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 300);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// mContext must be set before ChatAdapter and the emoji grids are built. The "Userinfo"
		// entry supplies the sender fields and the credentials used by sendSms and loginHx.
		Intent mIntent = new Intent("login_success");
		sendBroadcast(mIntent);
		startKoard();
		mContext = this;
		mSensor = new SoundMeter();
		mDsShareUtils = new DsShareUtils(SmsDeatailActivity.this);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		// Reads the intent extras "position", "mChatId", "mChatName" and "avatar".
		mComePostion = getIntent().getIntExtra("position", -168);
		mChatId = getIntent().getStringExtra("mChatId");
		mChatName = getIntent().getStringExtra("mChatName");
		mAvatar = getIntent().getStringExtra("avatar");

		mTVtitle.setText(mChatName);

		mSensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
		// Returns null on a device without a proximity sensor, and onSensorChanged checks for null
		// before forwarding events.
		mPlaySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		adapter = new ChatAdapter(mContext, mChatId);
		mListViewChatList.setAdapter(adapter);
		if (adapter != null) {
			adapter.refresh();
		}
		adapter.setmAvatar(mAvatar);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim = AnimationUtils.loadAnimation(SmsDeatailActivity.this,
				R.anim.smsloadmore);

		operatingAnim.setInterpolator(lin);

		initFacePage();
		adapter.setmComePosition(mComePostion);

		HxUser mPostItem = null;
		try {
			// If fetching the conversation throws, a re-login with the stored credentials is
			// started.
			conversation = EMChatManager.getInstance().getConversationByType(
					mChatId, EMConversation.EMConversationType.Chat);
		} catch (Exception e) {
			try {
				mPostItem = JsonUtils
						.getBean(mUserInfo.easemob, null, null, HxUser.class);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			loginHx(mPostItem);
			e.printStackTrace();
		}
		onConversationInit();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mScrollViewSms.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 300);
	}

	/**
	 * Does nothing for null credentials. On success it stores the username and password in the
	 * application, then loads groups and conversations. If loading throws, it logs out on the UI
	 * thread and returns before the nickname update, whose failure is only logged.
	 */
	private void loginHx(final HxUser easemob) {
		// 重新登录环信
		if (easemob != null) {
			EMChatManager.getInstance().login(easemob.username,
					easemob.password, new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							DsLogUtil.e("easemob-suc", easemob.toString());
							ZenraTroApplication.getInstance().setUserName(
									easemob.username);
							ZenraTroApplication.getInstance().setPassword(
									easemob.password);
							try {
								// 加载所有本地群和会话
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();

							} catch (Exception e) {
								e.printStackTrace();
								// 加载失败则退出登录
								runOnUiThread(new Runnable() {
									public void run() {

										DemoHXSDKHelper.getInstance().logout(
												true, null);
									}
								});
								return;
							}
							boolean updatenick = EMChatManager.getInstance()
									.updateCurrentUserNick(
											ZenraTroApplication.currentUserNick
													.trim());
							if (!updatenick) {
								Log.e("LoginActivity",
										"update current user nick fail");
							}

						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, final String message) {

							DsLogUtil.e("easemob-error", message.toString());
						}
					});

		}
	}

	/**
	 * 初始化Conversation内容
	 */
	protected void onConversationInit() {

		// Marking everything read zeroes the unread count before history is checked.
		conversation.markAllMessagesAsRead();
		// 把此会话的未读数置为0
		final List<EMMessage> msgs = conversation.getAllMessages();
		int msgCount = msgs != null ? msgs.size() : 0;
		// Loads one more page when memory holds fewer than PAGESIZE messages but the database has
		// more. For example, with 3 in memory and 40 total, it loads 10 keyed on the oldest
		// in-memory id; the id is null when nothing is loaded.
		if (msgCount < conversation.getAllMsgCount() && msgCount < PAGESIZE) {
			String msgId = null;
			if (msgs != null && msgs.size() > 0) {
				msgId = msgs.get(0).getMsgId();
			}
			conversation.loadMoreMsgFromDB(msgId, PAGESIZE);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Branches on the result code. 1 sends the camera file header.jpg from external storage,
		// adding it to MediaStore only when it is non-empty. 10001 sends each path in "datalist"
		// as its own picture. 168 reloads the list when the settings screen reports a clear.
		switch (resultCode) {// 调用照相机返回图片
		case CAMERA_REQUEST_CODE:
			if (isSdcardExisting()) {
				File tempFile = new File(Environment.getExternalStorageDirectory(),
						IMAGE_FILE_NAME);
				bendi = tempFile.getAbsolutePath();
				if (tempFile.length() != 0) {
					try {
						MediaStore.Images.Media.insertImage(getContentResolver(),
								tempFile.getAbsolutePath(), "header.jpg", null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				sendPicture(bendi);
			} else {
				Toast.makeText(SmsDeatailActivity.this, "没有sd卡", 1).show();
			}
			break;

		case 10001:
			ArrayList<String> arrayList = data.getStringArrayListExtra("datalist");
			for (int i = 0; i < arrayList.size(); i++) {
				sendPicture(arrayList.get(i));
			}

			break;

		case 168:
			boolean isClear = data.getBooleanExtra("isClear", false);
			if (isClear) {
				adapter.refresh();
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		// Checked separately from the switch, so the requestCode 10003 camera flow also runs for
		// the same result.
		if (requestCode == 10003 && resultCode == RESULT_OK) {
			if (isSdcardExisting()) {
				TouXiangUtils.tempFile = new File(
						Environment.getExternalStorageDirectory(),
						TouXiangUtils.PHOTO_FILE_NAME);
				bendi = TouXiangUtils.tempFile.getAbsolutePath();
				sendPicture(bendi);
			} else {
				Toast.makeText(SmsDeatailActivity.this, "无sd卡", 1).show();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Records to the given path and begins polling the amplitude every POLL_INTERVAL ms.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// Removes both runnables before stopping the meter, so no poll fires against a stopped
		// recorder; the volume image goes back to its base frame.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		mImageViewVum.setImageResource(R.drawable.shengying1);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * Reposts itself after each update, so polling continues until stop() removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			WXVolumeUtils.updateDisplay(mImageViewVum, amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	// 按住说话的监听
	View.OnTouchListener mToucher = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (view.getId()) {

			case R.id.mTextViewSpeak:// 发送语音
				// Without an external storage directory, nothing is recorded and the touch is not
				// handled.
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(SmsDeatailActivity.this, "No SDCard",
							Toast.LENGTH_LONG).show();
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startVoiceT = System.currentTimeMillis();
					LogUtils.e(startVoiceT + "dowm");
					voiceName = startVoiceT + ".amr";
					start(AppConstant.DASHUVOICEPATH + "/zenratro/" + voiceName);
					mTextViewSpeak.setText("松开  结束");
					mLinearLayoutPop.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					mTextViewSpeak.setText("按住  说话");
					endVoiceT = System.currentTimeMillis();
					LogUtils.e(endVoiceT + "end");
					videoTIme = endVoiceT - startVoiceT;
					// Clips under one second are dropped. For example, down at 5000 and up at 5600
					// gives 600 ms: the prompt shows "too short" for 300 ms, then the file is
					// deleted and the recorder stopped.
					if (videoTIme < 1000) {
						setPopType(true);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								setPopType(false);
								mLinearLayoutPop.setVisibility(View.GONE);
								File file = new File(AppConstant.DASHUVOICEPATH
										+ "/zenratro/" + voiceName);
								if (file.exists()) {
									file.delete();
								}
								if (mSensor.getmRecorder() != null) {
									stop();
								}
							}
						}, POLL_INTERVAL);
					} else {
						mLinearLayoutPop.setVisibility(View.GONE);
						// A null recorder means recording never started, so a failure toast is
						// shown and nothing is sent.
						if (mSensor.getmRecorder() != null) {
							sendVoice(AppConstant.DASHUVOICEPATH + "/zenratro/"
									+ voiceName, voiceName, videoTIme + "",
									false);
							stop();
						} else {
							Toast.makeText(SmsDeatailActivity.this, "录音失败", 0)
									.show();
						}
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			return false;
		}
	};

	// 输入框内容监听
	TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				mTextViewSend.setVisibility(View.VISIBLE);
				mImagePhoto.setVisibility(View.GONE);
			} else {
				mTextViewSend.setVisibility(View.GONE);
				mImagePhoto.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * 录音提示框的展示
	 * 
	 * @param b 录音时间是否太短
	 */
	private void setPopType(boolean b) {
		if (b) {
			mTextViewPopText.setText("录音时间太短");
			mImageViewSoShort.setVisibility(View.VISIBLE);
			mImageViewSpeaking.setVisibility(View.GONE);
			mImageViewVum.setVisibility(View.GONE);
		} else {
			mTextViewPopText.setText("手指上滑，取消发送");
			mImageViewSoShort.setVisibility(View.GONE);
			mImageViewSpeaking.setVisibility(View.VISIBLE);
			mImageViewVum.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The face map keys are copied into a list so that a page index and grid position can pick a
	 * key by order.
	 */
	private List<String> mFaceMapKeys;

	/**
	 * 初始化表情
	 */
	private void initFacePage() {
		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap()
				.keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < 4; i++) {
			views.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(views);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mEmotionPage);
		/** 设置ViewPager和指示器 */
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mEmotionPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 获取gridview的table
	 * 
	 * @param i 表情页的位置
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(mContext);
		// Six columns per page, and FaceAdapter(i) supplies the faces for page i; a tap inserts
		// the face for (mEmotionPage, position) into the input.
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StringUtils.handleBiaoQing(mEditTextInput, position,
						mEmotionPage, mContext, mFaceMapKeys);
			}

		});
		return gv;
	}

	// 禁止表情网格自身滑动
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming move events keeps the grid's own content from scrolling.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Set in initData and shared by sending, history paging, the back path and onConversationInit.
	 */
	private EMConversation conversation;

	
	// 聊天记录的加载的监听
	NewScrollView.OnScrollListener mScroll = new NewScrollView.OnScrollListener() {

		@Override
		public void onScroll(int scrollY) {
			int mDistance = mScrollViewSms.getScrollY();
			LogUtils.e("dis" + mDistance);
			// Paging starts only when the scroll view is at its top. The next page is keyed on the
			// id of the adapter's first message, and an exception, such as an empty adapter, ends
			// the attempt silently. For example, a page of 4 out of 10 shows those 4 and sets
			// haveMoreData false. Later top scrolls then only show "no more" toasts.
			if (mDistance == 0) {
				if (haveMoreData) {
					if (!isLoading) {

						List<EMMessage> messages;
						try {
							messages = conversation.loadMoreMsgFromDB(adapter
									.getItem(0).getMsgId(), PAGESIZE);
						} catch (Exception e1) {
							return;
						}
						if (messages.size() > 0) {
							isLoading = true;
							adapter.notifyDataSetChanged();
							// Keeps the view on the last of the newly loaded older messages
							// instead of jumping to the top.
							adapter.refreshSeekTo(messages.size() - 1);
							if (messages.size() != PAGESIZE) {
								haveMoreData = false;
							}
						} else {
							haveMoreData = false;
						}

						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// Re-enables paging 500 ms later, so scroll callbacks that arrive
								// in a burst load only one page.
								isLoading = false;
							}
						}, 500);
					}
				} else {
					Toast.makeText(SmsDeatailActivity.this, "没有更多了", 0).show();
				}
			}
		}
	};

	View.OnClickListener mClickListener = new View.OnClickListener() {
		// Picks photos through IntentUtils or opens the camera through TouXiangUtils; each of the
		// three buttons dismisses the dialog.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnPhoto: // 选择图片
				IntentUtils.selectPhoto(0, 9, SmsDeatailActivity.this);
				dialog.dismiss();
				break;
			case R.id.mBtnCarmera: // 照相
				TouXiangUtils.camera(SmsDeatailActivity.this);
				dialog.dismiss();
				break;
			case R.id.mBtnCancel: // 取消
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Proximity events go to the adapter for playback handling. Once mPlaySensor has been
		// nulled on exit, the listener is removed and the adapter released instead.
		if (mPlaySensor != null) {
			adapter.onSensorChanged(event, mPlaySensor);
		} else {
			mSensorManager.unregisterListener(SmsDeatailActivity.this);
			adapter.destory();
		}

	}

	/**
	 * Static, so the listener set here is shared by every instance and stays referenced after an
	 * activity ends.
	 */
	static SmsChage mSmsChageAll;

	public static SmsChage getmSmsChage() {
		return mSmsChageAll;
	}

	public static void setmSmsChage(SmsChage mSmsChage) {
		SmsDeatailActivity.mSmsChageAll = mSmsChage;
	}

	@Override
	public void onEvent(EMNotifierEvent arg0) {
		switch (arg0.getEvent()) {
		case EventNewMessage: {
			EMMessage message = (EMMessage) arg0.getData();
			String username = message.getFrom();
			// Messages from the open chat partner refresh this list; messages from anyone else go
			// to the SDK notifier.
			if (username.equals(getToChatUsername())) {
				refreshUIWithNewMessage();
			} else {
				// 如果消息不是和当前聊天ID的消息
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}

			break;
		}
		case EventDeliveryAck: {
			EMMessage data = (EMMessage) arg0.getData();
			// Delivery acks, read acks and offline messages all lead to a full adapter refresh.
			refreshUI();
			break;
		}
		case EventReadAck: {
			EMMessage data = (EMMessage) arg0.getData();
			refreshUI();
			break;
		}
		case EventOfflineMessage:
			refreshUI();
			break;
		default:
			break;
		}
	}

	private void refreshUI() {
		if (adapter != null) {
			// Adapter and view changes are posted to the UI thread, since they must run there.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter.refresh();

				}
			});
		}
	}

	private void refreshUIWithNewMessage() {
		if (adapter != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter.refreshSelectLast();

					// Auto-scrolls only when the view was already at the bottom. For example,
					// content 2000, scrollY 1200 and height 800 gives 2000 <= 2000, so it scrolls;
					// at scrollY 500 the 2000 > 1300 check leaves the view where the user put it.
					if (mScrollViewSms.getChildAt(0).getMeasuredHeight() <= mScrollViewSms
							.getScrollY() + mScrollViewSms.getHeight()) {
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mScrollViewSms.fullScroll(ScrollView.FOCUS_DOWN);
							}
						}, 300);
					}
				}
			});
		}
	}

	/*
	 * 获取正在和用户聊天的username
	 */
	public String getToChatUsername() {
		// Message senders are compared against this id in onEvent.
		return mChatId;
	}

}
