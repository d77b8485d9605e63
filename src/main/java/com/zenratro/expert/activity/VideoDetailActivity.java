/*
 * Shows a video detail screen: it posts a request for the item passed in the launching intent,
 * parses the reply into one video plus a list, then fills a three-tab pager and starts streaming
 * into the player view. Playback updates go through a main-thread Handler, which gets a
 * once-per-second tick from a Timer, a delayed start message after loading, and rotation messages
 * from an accelerometer listener. Two accelerometer listeners share sensor_flag and stretch_flag:
 * one tracks the physical posture, and the other requests a rotation only while those two flags
 * differ. Touch gestures on the player seek or change screen lightness, and a tap shows or hides
 * the top and bottom control bars, which hide again after a delay. Share actions open a dialog and
 * take their fields from the video loaded into mResult.
 */
package com.zenratro.expert.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.QueryResult;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.Video;
import com.zenratro.expert.fragment.CommentListFragment;
import com.zenratro.expert.fragment.OtherVideoFragment;
import com.zenratro.expert.fragment.VideoIntroductionFragment;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.ShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.DSVideoView;
import com.zenratro.expert.view.LightnessController;
import com.zenratro.expert.view.NoScrollViewPager;
import com.zenratro.expert.view.ShreDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Implements OnClickListener so that one onClick handles player buttons, tab labels and share
 * choices. Implements the video callback so that a video picked in the other-videos fragment
 * replaces the current one and plays here.
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener, OtherVideoFragment.VideoCallback {

	private DSVideoView sf_play;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Playback position in milliseconds, saved by onPause only when the video was playing.
	 * onResume resumes playback only when it is positive, and playVideo resets it to 0.
	 */
	private int playTime;
	private AudioManager mAudioManager;
	private FrameLayout fl_loading;
	private SeekBar mSeekBar;
	private ImageView mPlay, iv_stretch, iv_recordcourse_start;
	/**
	 * Minimum finger travel in pixels, 18dp converted in initData. A move must exceed it on an
	 * axis before it seeks or changes lightness, and an up event must stay within it on both axes
	 * to count as a tap.
	 */
	private int threshold;
	private int startX, startY;
	private TextView mDurationTime;
	private LinearLayout ll_2;
	private FrameLayout fl_video;
	private View notData;
	private TextView mTextViewWord;

	private TextView mPlayTime;
	/**
	 * Holds the parsed reply. Its video supplies the stream URL, the title and the share fields,
	 * and callback replaces that video when another one is chosen.
	 */
	public QueryResult<Video> mResult;
	private TextView iv_title;
	public boolean record_flag;
	private int width;
	private int height;

	private DsHttpUtils http;
	private FragmentPagerAdapter mAdapter;

	private List<Fragment> mDatas;
	private NoScrollViewPager vp_fragment;

	private VideoIntroductionFragment mVideoIntroductionFragment;
	private CommentListFragment mCommentListFragment;
	private OtherVideoFragment mOtherVideoFragment;
	private Context mContext;
	private DsShareUtils mDsShareUtils;
	private ShreDialog dialog;
	private Bitmap bitmap;
	private ImageView iv_share;
	private ImageView iv_gone;

	/**
	 * Delay in milliseconds (10 s) after which hideRunnable toggles the control bars away.
	 */
	private static final int HIDE_TIME = 10000;
	private ImageView iv_back;
	private Slide mSlide;
	private TextView mTVIntroduction, mTVComment, mTVConnect;

	/**
	 * Last posture recorded by OrientationSensorListener2, true for upright and false for
	 * sideways. It is compared with stretch_flag to decide whether automatic rotation should act.
	 */
	private boolean sensor_flag = true;
	// false为横屏true为竖屏
	private boolean stretch_flag = true;
	/**
	 * Cleared on ACTION_UP when the finger moved beyond threshold, so a drag does not also toggle
	 * the controls. It is set back to true after every up event.
	 */
	private boolean isClick = true;
	private UserInfo mUserInfo;
	private Bitmap getBitmapFromUrl(String url) {
		return bitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature is removed before setContentView, which the framework requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 获取屏幕大小 给播放器和加载的圈圈设置参数
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Screen size is read once here and reused for player sizing, seek scaling and lightness
		// scaling, so later layouts rely on these stored values rather than fresh ones.
		width = display.getWidth();
		height = display.getHeight();

		setContentView(R.layout.vediopaly_detail);

		// initView must run before initData, because initData attaches listeners to views found
		// there, such as iv_back, iv_share and notData.
		initView();
		cancelKeyboard();
		initData();
		
		//新浪分享
		if (savedInstanceState != null) {
	        // Only when the activity is recreated, the current intent goes to the application's
	        // mWeiboShareAPI, with a response handler built from dialog.
	        ZenraTroApplication.getInstance().mWeiboShareAPI.handleWeiboResponse( getIntent(),  ShareUtils.getResponse(this, dialog));
	    }
	}

	private void cancelKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}

	private void initData() {
		mContext = this;
		mDsShareUtils = new DsShareUtils(mContext);
		mUserInfo=mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		http = new DsHttpUtils(this);
		// The slide passed under the "vedio" key supplies the id appended to the request path. If
		// it is absent, getVedioDetail sends nothing.
		mSlide = (Slide) getIntent().getSerializableExtra("vedio");
		// 初始化用户最小活动响应范围：用户如果想点击事件被响应，就必须让他的点击范围在阈值之内
		threshold = DSDeviceUtil.dip2px(mContext, 18);
		// 保存用户修改前的亮度
		orginalLight = LightnessController.getLightness(this);
		// 声音管理器
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// 注册监听（旋转）
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The first listener, OrientationSensorListener, posts message 888 to handler. It is
		// unregistered whenever the user toggles the orientation by hand.
		listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		
		sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The second listener stays registered. It updates sensor_flag from the current tilt and
		// re-registers the first listener once the posture matches stretch_flag.
		listener1 = new OrientationSensorListener2();
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
		mPlayTime = (TextView) findViewById(R.id.play_time);
		iv_title = (TextView) findViewById(R.id.iv_title);
		mDurationTime = (TextView) findViewById(R.id.total_time);
		mPlay = (ImageView) findViewById(R.id.iv_recordcourse_start);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		fl_loading = (FrameLayout) findViewById(R.id.fl_loading);

		mPlay.setOnClickListener(this);
		mPlayTime.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		notData.setOnClickListener(this);

		mDatas = new ArrayList<Fragment>();

		mVideoIntroductionFragment = new VideoIntroductionFragment();
		mCommentListFragment = new CommentListFragment();
		mOtherVideoFragment = new OtherVideoFragment();
		mOtherVideoFragment.setVideoCallback(this);
		// The adapter reads mDatas, which stays empty until message 10001 adds the three
		// fragments, so the pager has no pages before the video loads.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mDatas.get(position);
			}

		};

		vp_fragment.setAdapter(mAdapter);
		mTVIntroduction.setOnClickListener(this);
		mTVComment.setOnClickListener(this);
		mTVConnect.setOnClickListener(this);
		vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Tab index 0 is the introduction, 1 is the comment list and 2 is the other-videos
				// fragment, matching the order in which message 10001 adds them. The selected
				// tab's label gets the main color.
				switch (position) {

				case 0:
					mTVComment.setTextColor(getResources().getColor(R.color.ds4c4c4c));
					mTVConnect.setTextColor(getResources().getColor(R.color.ds4c4c4c));
					mTVIntroduction.setTextColor(getResources().getColor(R.color.main));
					break;
				case 1:

					mTVComment.setTextColor(getResources().getColor(R.color.main));
					mTVConnect.setTextColor(getResources().getColor(R.color.ds4c4c4c));
					mTVIntroduction.setTextColor(getResources().getColor(R.color.ds4c4c4c));
					break;
				case 2:
					mTVComment.setTextColor(getResources().getColor(R.color.ds4c4c4c));
					mTVConnect.setTextColor(getResources().getColor(R.color.main));
					mTVIntroduction.setTextColor(getResources().getColor(R.color.ds4c4c4c));
					break;

				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Replaces the activity-wide listener set on notData earlier, so tapping the no-data view
		// retries the fetch, but only while no request is in flight.
		notData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isRunning) {
					getVedioDetail();
				}

			}
		});
		getVedioDetail();

	}

	/**
	 * True from the request's onStart until its success or failure, so a retry tap cannot start a
	 * second request.
	 */
	private boolean isRunning = false;

	private void getVedioDetail() {
		if (mSlide != null) {
			http.send(HttpRequest.HttpMethod.POST, "https://api.video-host.example/video/" + mSlide.jumpto, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					// On failure the content views are hidden and the no-data view, with its
					// network message, is shown; tapping it calls getVedioDetail again.
					isRunning = false;
					notData.setVisibility(View.VISIBLE);
					vp_fragment.setVisibility(View.GONE);
					ll_2.setVisibility(View.GONE);
					fl_video.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					DsLogUtil.e("info", responseInfo.result);
					// Content is shown before parsing and hidden again below if the reply holds no
					// video.
					notData.setVisibility(View.GONE);
					vp_fragment.setVisibility(View.VISIBLE);
					ll_2.setVisibility(View.VISIBLE);
					fl_video.setVisibility(View.VISIBLE);
					isRunning = false;
					mResult = parseVideo(responseInfo.result);
					if (mResult.getmVideo() == null) {
						notData.setVisibility(View.VISIBLE);
						vp_fragment.setVisibility(View.GONE);
						ll_2.setVisibility(View.GONE);
						fl_video.setVisibility(View.GONE);
						return;
					}
					mVideoUrl = mResult.getmVideo().url;
					iv_title.setText(mResult.getmVideo().title);
					// The pager setup and the start of playback happen 200 ms later, through
					// message 10001, rather than inside this callback.
					handler.sendEmptyMessageDelayed(10001, 200);
				}

				@Override
				public void onStart() {
					super.onStart();
					isRunning = true;
				}
			});
		}

	}

	/**
	 * Builds the result from two paths of the reply: the single video under data then video, and
	 * the list under the hot_videos key of data. Any exception is caught and printed, so a
	 * malformed reply yields a result whose video or list may be null; onSuccess checks the video.
	 */
	private QueryResult<Video> parseVideo(String json) {
		QueryResult<Video> mQueryResult = new QueryResult<Video>();
		List<String> list = new ArrayList<String>();
		List<Video> mVideos = new ArrayList<Video>();
		list.add("data");
		List<String> listso = new ArrayList<String>();
		listso.add("data");
		listso.add("video");
		try {
			Video mVideo = JsonUtils.getBean(json, listso, "", Video.class);
			mVideos = JsonUtils.getBeanList(json, list, "hot_videos", Video.class);
			mQueryResult.setmVideo(mVideo);
			mQueryResult.setList(mVideos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DsLogUtil.e("info", "mQueryResult.getmVideo()--" + mQueryResult.getmVideo());
		for (int i = 0; mQueryResult.getList() != null && i < mQueryResult.getList().size(); i++) {
			DsLogUtil.e("info", "mVideos---" + mVideos.get(i).toString());
		}

		if (mQueryResult.getmVideo() != null) {
			// When a video was parsed, its share image is loaded into the iv_gone view.
			BitmapHelp.getBitmapUtils(VideoDetailActivity.this, 1).display(iv_gone, mQueryResult.getmVideo().share_image);
		}
		return mQueryResult;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// playTime is positive only if onPause stopped a playing video, so a fresh start, or a
		// video the user paused, is not resumed here.
		if (playTime > 0) {
			sf_play.resume();
			fl_loading.setVisibility(View.GONE);
			mPlayTime.setText(formatTime(playTime));
			// Progress is a percentage: 30,000 ms into a 120,000 ms video gives 30000 * 100 /
			// 120000 = 25.
			int progress = sf_play.getCurrentPosition() * 100 / sf_play.getDuration();
			mSeekBar.setProgress(progress);
			// Within the last 100 ms the display resets to zero, which also makes the next
			// play-button tap restart through playVideo.
			if (sf_play.getCurrentPosition() > sf_play.getDuration() - 100) {
				mPlayTime.setText("00:00:00");
				mSeekBar.setProgress(0);
			}
			mSeekBar.setSecondaryProgress(sf_play.getBufferPercentage());
		}
	}

	// 横竖屏变化时调整播放器大小和按钮图标
	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 设置播放器全屏
		if (stretch_flag) {
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, width * 9 / 16);
			sf_play.setLayoutParams(params1);
			iv_stretch.setImageResource(R.drawable.shipin_all);
			iv_share.setImageResource(R.drawable.shipin_share_big);
			if (sf_play.isPlaying()) {
				iv_recordcourse_start.setImageResource(R.drawable.shipin_zt_small);
			} else {
				iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_small);
			}

		} else {

			// In landscape the stored height becomes the player's width and the stored width its
			// height, and the icons switch to the large set.
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(height, width);
			iv_stretch.setImageResource(R.drawable.suoxiao);
			iv_share.setImageResource(R.drawable.shipin_share);
			sf_play.setLayoutParams(params1);
			if (sf_play.isPlaying()) {
				iv_recordcourse_start.setImageResource(R.drawable.shipin_zt_big);
			} else {
				iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_big);
			}
		}

	}

	// 初始化控件
	private void initView() {
		// Sizes the player to 16:9 of the stored width, so the layout is right before any video
		// loads.
		iv_gone = (ImageView) findViewById(R.id.iv_gone);
		sf_play = (DSVideoView) findViewById(R.id.sf_play);
		mTopView = findViewById(R.id.top_layout);
		mBottomView = findViewById(R.id.bottom_layout);

		iv_stretch = (ImageView) findViewById(R.id.iv_stretch);
		iv_recordcourse_start = (ImageView) findViewById(R.id.iv_recordcourse_start);
		iv_stretch.setOnClickListener(this);
		iv_recordcourse_start.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		vp_fragment = (NoScrollViewPager) findViewById(R.id.vp_fragment);
		mTVIntroduction = (TextView) findViewById(R.id.mTVIntroduction);
		mTVComment = (TextView) findViewById(R.id.mTVComment);
		mTVConnect = (TextView) findViewById(R.id.mTVConnect);

		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, width * 9 / 16);
		sf_play.setLayoutParams(params1);

		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		fl_video = (FrameLayout) findViewById(R.id.fl_video);

		// The no-data layout is shown whenever loading fails or returns no video.
		notData = (RelativeLayout) findViewById(R.id.include_nodate);
		mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
		mTextViewWord.setText("请检查网络连接");

	}

	// 监听用户点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:

			// In landscape, back returns to portrait instead of leaving. It also stops automatic
			// rotation until the second sensor listener sees a posture matching stretch_flag.
			if (!stretch_flag) {

				sm.unregisterListener(listener);
				iv_stretch.setImageResource(R.drawable.shipin_all);
				stretch_flag = true;
				if (sf_play.isPlaying()) {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_zt_small);
				} else {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_small);
				}
				iv_share.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				VideoDetailActivity.this.finish();
			}

			break;
		case R.id.iv_share:

			// Playback is paused and the play icon shown before the share dialog opens. The dialog
			// opens only when a video has been loaded.
			sf_play.setVisibility(View.VISIBLE);
			if (sf_play.isPlaying()) {
				sf_play.pause();
				if (stretch_flag) {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_small);
				} else {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_big);
				}

			}
			if (mResult != null) {
				if (mResult.getmVideo() != null) {
					share();
				}
			}

			break;
		case R.id.mTVIntroduction:
			if (mCommentListFragment != null && mCommentListFragment.mChatEditText != null) {
				StringUtils.hideInput(mContext, mCommentListFragment.mChatEditText);
				mCommentListFragment.mChatEditText.clearFocus();
			}
			vp_fragment.setCurrentItem(0);
			break;
		case R.id.iv_recordcourse_start:
			// Nothing happens until a video URL is known.
			if (StringUtils.isNullOrEmpty(mVideoUrl)) {
				return;
			}
			sf_play.setVisibility(View.VISIBLE);

			if (sf_play.isPlaying()) {
				sf_play.pause();
				if (stretch_flag) {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_small);
				} else {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_big);
				}
			} else {

				// The time label reads "00:00:00" before the first play and after completion, so
				// in that state the stream reloads from the start through playVideo. Any other
				// value resumes from the current position.
				if (mPlayTime.getText().toString().equals("00:00:00")) {
					playVideo();
					if (stretch_flag) {
						iv_recordcourse_start.setImageResource(R.drawable.shipin_zt_small);
					} else {
						iv_recordcourse_start.setImageResource(R.drawable.shipin_zt_big);
					}

				} else {
					sf_play.start();
					if (stretch_flag) {
						iv_recordcourse_start.setImageResource(R.drawable.shipin_zt_small);
					} else {
						iv_recordcourse_start.setImageResource(R.drawable.shipin_zt_big);
					}

				}
			}

			break;
		case R.id.iv_stretch:

			// Unregistering the rotation listener keeps the sensor from at once undoing the
			// requested orientation. OrientationSensorListener2 re-registers it once the device
			// posture agrees with the new mode.
			sm.unregisterListener(listener);
			if (stretch_flag) {

				iv_stretch.setImageResource(R.drawable.suoxiao);
				iv_share.setImageResource(R.drawable.shipin_share);
				stretch_flag = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
				if (sf_play.isPlaying()) {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_zt_big);
				} else {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_big);
				}
				// The share button is hidden in landscape and shown again in portrait.
				iv_share.setVisibility(View.GONE);

			} else {
				iv_stretch.setImageResource(R.drawable.shipin_all);
				iv_share.setImageResource(R.drawable.shipin_share_big);
				stretch_flag = true;
				if (sf_play.isPlaying()) {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_zt_small);
				} else {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_small);
				}
				iv_share.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			break;

		// The share cases below dismiss the dialog and read mResult's video without null checks.
		// They rely on share() being reached only after iv_share confirmed that a video is loaded.
		case R.id.mBtnCancel:
			dialog.dismiss();
			break;
		case R.id.mLinearLayoutWeixinfri:
			dialog.dismiss();
				// This call and the mLinearLayoutWeixin case differ only in the boolean passed as
				// the third argument.
				ShareUtils.toShareWeixin(mContext, dialog, false, mResult.getmVideo().share_image, mResult.getmVideo().share_link,
						mResult.getmVideo().title, mResult.getmVideo().introduction, "", 3);

			break;
		case R.id.mLinearLayoutQq:
			dialog.dismiss();
			ShareUtils.toShareQQ(VideoDetailActivity.this, dialog, mResult.getmVideo().share_link, mResult.getmVideo().share_image, mResult.getmVideo().title,
					mResult.getmVideo().introduction, "", 3);

			break;
		case R.id.mLinearLayoutWeixin:
			dialog.dismiss();
			ShareUtils.toShareWeixin(mContext, dialog, true, mResult.getmVideo().share_image, mResult.getmVideo().share_link,
					mResult.getmVideo().title, mResult.getmVideo().introduction, "", 3);
			break;
		case R.id.mLinearLayoutWeibo:
			dialog.dismiss();
			ShareUtils.toShareWeibo(VideoDetailActivity.this, dialog, mResult.getmVideo().title, mResult.getmVideo().introduction,
					mResult.getmVideo().share_link, mResult.getmVideo().share_image, "", 3);
			break;
		case R.id.mTVComment:
			// Hides the keyboard and drops focus from the comment input before switching, so the
			// keyboard does not stay open over another tab.
			if (mCommentListFragment != null && mCommentListFragment.mChatEditText != null) {
				StringUtils.hideInput(mContext, mCommentListFragment.mChatEditText);
				mCommentListFragment.mChatEditText.clearFocus();
			}
			vp_fragment.setCurrentItem(1);
			break;
		case R.id.mTVConnect:
			if (mCommentListFragment != null && mCommentListFragment.mChatEditText != null) {
				StringUtils.hideInput(mContext, mCommentListFragment.mChatEditText);
				mCommentListFragment.mChatEditText.clearFocus();
			}
			vp_fragment.setCurrentItem(2);
			break;
		}
	}

	private View mTopView;
	private View mBottomView;

	/**
	 * Runs on the main thread and is where timer ticks, the delayed start and rotation requests
	 * reach the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 arrives every second from the Timer set in onPrepared and refreshes the
			// elapsed time, progress and buffer level. A position of 0 shows zero.
			case 1:
				if (sf_play.getCurrentPosition() > 0) {
					fl_loading.setVisibility(View.GONE);
					mPlayTime.setText(formatTime(sf_play.getCurrentPosition()));
					int progress = sf_play.getCurrentPosition() * 100 / sf_play.getDuration();
					mSeekBar.setProgress(progress);
					if (sf_play.getCurrentPosition() > sf_play.getDuration() - 100) {
						mPlayTime.setText("00:00:00");
						mSeekBar.setProgress(0);
					}

					mSeekBar.setSecondaryProgress(sf_play.getBufferPercentage());
				} else {
					mPlayTime.setText("00:00:00");
					mSeekBar.setProgress(0);
				}
				break;
			case 2:
				showOrHide();
				break;
			// Message 888 carries the angle from OrientationSensorListener in arg1. An angle of -1
			// (unknown) and exact boundary values such as 45 or 315 match no branch and change
			// nothing.
			case 888:
				// 开始切换
				int degree = msg.arg1;
				/* 用户体验到的好方向与我们实现的方向不同 */
				// orientation保存我们实现的方向
				if ((degree > 45 && degree < 135) || (degree > 135 && degree < 225)) {
					// 不处理
				} else if (degree > 225 && degree < 315) { // 用户体验到的好左横屏（orientation为右横屏）
					System.out.println("切换成横屏");
					// For example, an angle of 270 selects landscape. Setting both flags to false
					// makes them equal, so OrientationSensorListener stops posting until they
					// differ again.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					sensor_flag = false;
					stretch_flag = sensor_flag;
					iv_share.setVisibility(View.GONE);
				} else if ((degree > 315 && degree < 360) || (degree > 0 && degree < 45)) {
					// 用户体验到的是竖屏（也是orienatation实现的竖屏
					System.out.println("切换成竖屏");
					// Near-upright angles return to portrait and show the share button again, with
					// both flags set to true.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					sensor_flag = true;
					stretch_flag = sensor_flag;
					iv_share.setVisibility(View.VISIBLE);
				}
				break;
			// Sent 200 ms after a successful fetch. It fills the pager with the three fragments in
			// tab order, selects the first and starts playback.
			case 10001:
				mDatas.add(mVideoIntroductionFragment);
				mDatas.add(mCommentListFragment);
				mDatas.add(mOtherVideoFragment);
				mAdapter.notifyDataSetChanged();
				vp_fragment.setCurrentItem(0);
				playVideo();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Posted with the HIDE_TIME delay to hide the control bars. showOrHide and the seek bar
	 * reschedule or cancel it.
	 */
	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			showOrHide();
		}
	};
	private SensorManager sm;
	private SensorManager sm1;
	private Sensor sensor;
	private OrientationSensorListener listener;
	private OrientationSensorListener2 listener1;
	private Sensor sensor1;

	/**
	 * Consumes every event on the player by returning true. Movement is measured from the last
	 * accepted point: when neither axis exceeds threshold, the early break leaves mLastMotionX and
	 * mLastMotionY unchanged, so small moves add up until one axis passes it.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				startX = (int) x;
				startY = (int) y;
				break;

			case MotionEvent.ACTION_MOVE:

				float deltaX = x - mLastMotionX;// 这一步是为了得到Move动作与上一个动作屏幕X轴距离
				float deltaY = y - mLastMotionY;// 同上，得到二者在Y轴的距离

				float absDeltaX = Math.abs(deltaX);// 得X轴移动的绝对值
				float absDeltaY = Math.abs(deltaY);// 同上，得到Y轴绝对值距离
				boolean isAdjustAudio = false;// true--上下滑动调节亮度，false--左右滑动调节进度

				// 这个判断会使得MOVE事件处理变得很灵敏，区分了大类、小类
				if (absDeltaX > threshold && absDeltaY > threshold) {
					// 大类
					if (absDeltaX < absDeltaY) {
						// 小类--可上下滑动，设置亮度
						isAdjustAudio = true;
					} else {
						// 小类--可左右滑动，设置进度条
						isAdjustAudio = false;
					}
				} else if (absDeltaX < threshold && absDeltaY > threshold) {
					// 大类--必定上下滑动，设置亮度
					isAdjustAudio = true;
				} else if (absDeltaX > threshold && absDeltaY < threshold) {
					// 大类--必定左右滑动，设置进度条
					isAdjustAudio = false;
				} else {
					// 没有达到阈值范围
					break;
				}

				// Vertical moves act only on the left half of the screen: a downward move
				// (positive deltaY) darkens and an upward one brightens. Horizontal moves seek in
				// either direction anywhere on the player.
				if (isAdjustAudio) {
					// 屏幕左半边上下滑动调节亮度
					if (x < width / 2) {
						if (deltaY > 0) {
							lightDown(absDeltaY);
						} else if (deltaY < 0) {
							lightUp(absDeltaY);
						}
					}
				} else {
					// 滑动有效--调节进度条
					if (deltaX > 0) {
						forward(absDeltaX);
					} else if (deltaX < 0) {
						backward(absDeltaX);
					}
				}
				// 保留这次滑动的最后结果
				mLastMotionX = x;
				mLastMotionY = y;// Y轴同理
				break;

			case MotionEvent.ACTION_UP:

				// A tap is an up event within threshold of the down point on both axes, and it
				// toggles the control bars.
				if (Math.abs(x - startX) > threshold || Math.abs(y - startY) > threshold) {
					isClick = false;
				}
				mLastMotionX = 0;
				mLastMotionY = 0;
				startX = 0;// 清空上一次事件的所有数据
				if (isClick) {

					showOrHide();
				}
				isClick = true;
				break;

			}

			return true;
		}

	};
	/**
	 * Screen lightness saved in initData and restored in onPause, so gesture changes do not
	 * outlast the screen.
	 */
	private int orginalLight;
	/**
	 * Empty until a video loads; the play button does nothing while it is empty.
	 */
	private String mVideoUrl = "";
	/**
	 * Drives message 1. Each prepare cancels the old timer and replaces it, and onDestroy cancels
	 * it.
	 */
	private Timer mTimer;

	/**
	 * Uses the top bar's visibility as the state for both bars. Hiding plays the leave animations
	 * and sets GONE only when each one ends. Showing sets VISIBLE first so the entry animation can
	 * be seen, then removes any pending hideRunnable and posts a new one, so only one is pending.
	 */
	private void showOrHide() {

		if (mTopView.getVisibility() == View.VISIBLE) {
			mTopView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mTopView.setVisibility(View.GONE);
				}
			});
			mTopView.startAnimation(animation);

			mBottomView.clearAnimation();
			Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
			animation1.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mBottomView.setVisibility(View.GONE);
				}
			});
			mBottomView.startAnimation(animation1);
		} else {
			mTopView.setVisibility(View.VISIBLE);
			mTopView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
			mTopView.startAnimation(animation);

			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.clearAnimation();
			Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
			mBottomView.startAnimation(animation1);
			handler.removeCallbacks(hideRunnable);
			handler.postDelayed(hideRunnable, HIDE_TIME);

		}
	}

	/**
	 * Empty listener, so the hide animations can override only onAnimationEnd.
	 */
	private class AnimationImp implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	// 读取资源路径文件开始播放视屏，监听视屏被点到后隐藏控件
	@SuppressLint("NewApi")
	private void playVideo() {

		// Loads mVideoUrl from the beginning, requesting start right after setting the path. The
		// prepared listener then fits the view to the video's size, shows the controls, sets the
		// total time label and restarts the 1 s timer.
		playTime = 0;
		sf_play.setVideoPath(mVideoUrl);
		sf_play.requestFocus();
		sf_play.start();
		sf_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// 保证宽高比与视屏一致
				sf_play.adjustAspectRatio(sf_play, mp.getVideoWidth(), mp.getVideoHeight());
				if (playTime != 0) {
					sf_play.seekTo(playTime);
				}
				showOrHide();
				handler.removeCallbacks(hideRunnable);
				handler.postDelayed(hideRunnable, HIDE_TIME);
				mDurationTime.setText(formatTime(sf_play.getDuration()));

				// Cancelling the previous timer keeps a single once-per-second tick running when
				// another video is played.
				if (mTimer != null) {
					mTimer.cancel();
				}
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer thread, so it only posts message 1; the view updates
						// happen in the handler.
						handler.sendEmptyMessage(1);
					}
				}, 0, 1000);

			}

		});
		sf_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the time and progress read zero, so the next play-button tap
				// reloads through playVideo. The start button shows the play icon for the current
				// mode.
				mPlay.setImageResource(R.drawable.shipin_zt_small);
				mPlayTime.setText("00:00:00");
				mSeekBar.setProgress(0);
				if (stretch_flag) {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_small);
				} else {
					iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_big);
				}

			}
		});
		// Gestures are attached to the player only once playback has been set up.
		sf_play.setOnTouchListener(mTouchListener);

	}

	// 格式化时间
	private String formatTime(long time) {
		// Splits off whole hours and formats the remainder as mm:ss in UTC, so the local time zone
		// adds no offset. For example, 3,725,000 ms exceeds one hour, giving hour 1 and a
		// remainder of 125,000 ms, shown as "01:02:05"; 65,000 ms gives "00:01:05". The hour gets
		// a single leading "0".
		int hour = 0;
		if (time > DateUtils.HOUR_IN_MILLIS) {
			hour = (int) time / (int) DateUtils.HOUR_IN_MILLIS;
			time %= DateUtils.HOUR_IN_MILLIS;
		}
		DateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String times = formatter.format(new Date(time));
		return "0" + hour + ":" + times;
	}

	// 拖动进度条，监听用户拖动进度条改变视屏进度，当用户拖动时消除全体消失消息（防止拖到一半却不拖动）
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Reschedules the hide when the drag ends, after onStartTrackingTouch removed it, so
			// the bars stay up while the user drags.
			handler.postDelayed(hideRunnable, HIDE_TIME);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			handler.removeCallbacks(hideRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags seek; progress set by the timer or by gestures has fromUser false
			// and does not feed back into seekTo. For example, progress 25 on a 200,000 ms video
			// seeks to 50,000 ms.
			if (fromUser) {
				int time = sf_play.getDuration() * progress / 100;
				sf_play.seekTo(time);
			}
		}
	};

	// 根据用户左右滑动改变播放器当前时间并让进度条进度改变
	private void backward(float delataX) {
		// The seek distance compares the swipe with the stored screen width and scales it by the
		// full duration. A 54 px swipe on a 1080 px width over a 600,000 ms video moves 54 / 1080
		// * 600000 = 30,000 ms.
		int current = sf_play.getCurrentPosition();
		int backwardTime = (int) (delataX / width * sf_play.getDuration());
		int currentTime = current - backwardTime;
		sf_play.seekTo(currentTime);
		// The progress update is skipped when the duration is 0, so it never divides by zero.
		if (sf_play.getDuration() != 0)
			mSeekBar.setProgress(currentTime * 100 / sf_play.getDuration());
		mPlayTime.setText(formatTime(currentTime));
	}

	private void forward(float delataX) {
		// Mirrors backward, with the offset added instead of subtracted.
		int current = sf_play.getCurrentPosition();
		int forwardTime = (int) (delataX / width * sf_play.getDuration());
		int currentTime = current + forwardTime;
		sf_play.seekTo(currentTime);
		if (sf_play.getDuration() != 0)
			mSeekBar.setProgress(currentTime * 100 / sf_play.getDuration());
		mPlayTime.setText(formatTime(currentTime));
	}

	// 调节亮度
	private void lightDown(float delatY) {
		// A swipe over the full stored height changes lightness by 3 * 255. For example, 64 px on
		// a 1920 px height gives 64 / 1920 * 765 = 25 after truncation, which is subtracted from
		// the current value.
		int down = (int) (delatY / height * 255 * 3);
		int transformatLight = LightnessController.getLightness(this) - down;
		LightnessController.setLightness(this, transformatLight);

	}

	private void lightUp(float delatY) {
		// Same scale as lightDown, with the amount added instead.
		int up = (int) (delatY / height * 255 * 3);
		int transformatLight = LightnessController.getLightness(this) + up;
		LightnessController.setLightness(this, transformatLight);
	}

	/**
	 * Registered in initData and unregistered in onDestroy. It turns the gravity vector into a
	 * 0-359 angle and records the posture in sensor_flag. It then re-registers the rotation
	 * listener whenever that posture equals stretch_flag, which is what resumes automatic rotation
	 * after a manual toggle.
	 */
	public class OrientationSensorListener2 implements SensorEventListener {
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;
		public static final int ORIENTATION_UNKNOWN = -1;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
			// Only the in-plane components count. When the device lies nearly flat, 4 * (X² + Y²)
			// is below Z², so the angle stays -1 and sensor_flag is unchanged.
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the y
			// value
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 57.29577957855f;
				// OneEightyOverPi converts radians to degrees. For example, X = -9.8 and Y = 0
				// give atan2(0, -9.8) = 180 degrees, so orientation = 90 - 180 = -90, normalized
				// to 270, which sets sensor_flag false.
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}

			}

			/* 用户体验到的好方向与我们实现的方向不同 */
			// orientation保存我们实现的方向
			/* 用户体验到的好右横屏（orientation为左横屏） */
			if (orientation > 225 && orientation < 315) {
				sensor_flag = false;

			} else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
				/* 用户体验到的是竖屏（也是orienatation实现的竖屏 */
				sensor_flag = true;

			}

			// This runs on every sensor event while the flags match, not only at the moment they
			// start to match.
			if (stretch_flag == sensor_flag) {
				System.out.println("激活");
				sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}

	}

	// 根据传感器方向发送旋转消息
	public class OrientationSensorListener implements SensorEventListener {

		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;

		private static final int _DATA_Z = 2;
		public static final int ORIENTATION_UNKNOWN = -1;

		/**
		 * Receives message 888 with the angle in arg1; with a null handler nothing is posted.
		 */
		private Handler rotateHandler;

		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		// 处理两个传感器方向，避免冲突
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Computes and posts only while the recorded posture differs from the current mode, so
			// it stays quiet once case 888 has made the two equal. It also posts an angle of -1,
			// which case 888 ignores.
			if (sensor_flag != stretch_flag) {
				float[] values = event.values;
				int orientation = ORIENTATION_UNKNOWN;
				float X = -values[_DATA_X];
				float Y = -values[_DATA_Y];
				float Z = -values[_DATA_Z];
				float magnitude = X * X + Y * Y;
				// Don't trust the angle if the magnitude is small compared to
				// the y value
				if (magnitude * 4 >= Z * Z) {
					float OneEightyOverPi = 57.29577957855f;
					float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
					orientation = 90 - Math.round(angle);
					// normalize to 0 - 359 range
					while (orientation >= 360) {
						orientation -= 360;
					}
					while (orientation < 0) {
						orientation += 360;
					}

				}
				if (rotateHandler != null) {
					rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
				}
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters both listeners and cancels the timer, so no sensor event or tick reaches the
		// handler afterwards. It then clears every pending message and runnable, including
		// hideRunnable.
		sm1.unregisterListener(listener1);
		sm.unregisterListener(listener);
		if (mTimer != null) {
			mTimer.cancel();
		}
		handler.removeMessages(0);

		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Restores the lightness saved at start. The position is saved only when the video is
		// playing, which is how onResume tells a pause from leaving the screen apart from one the
		// user chose.
		LightnessController.setLightness(this, orginalLight);
		if (sf_play.isPlaying()) {
			playTime = sf_play.getCurrentPosition();
			sf_play.pause();

			if (stretch_flag) {
				iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_small);
			} else {
				iv_recordcourse_start.setImageResource(R.drawable.shipin_bf_big);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == 4) {
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	private void share() {
		// Creates a new dialog on each share, passing this activity as the second constructor
		// argument. The field is later used by onClick, onNewIntent and onActivityResult.
		dialog = new ShreDialog(VideoDetailActivity.this, this);
		dialog.show();
	}

	@Override
	public void callback(Video mVideo) {
		// 视屏数据传过来后，停止当前片，然后播放新片
		sf_play.stopPlayback();
		// Replacing the video in mResult makes the share actions use the newly chosen one.
		mResult.setmVideo(mVideo);
		mVideoUrl = mVideo.url;
		if (mVideo != null && !StringUtils.isNullOrEmpty(mVideo.title)) {
			iv_title.setText(mVideo.title);
		}
		iv_recordcourse_start.setImageResource(R.drawable.shipin_zt_small);
		// The loading overlay is sized like the player for the current mode and stays visible
		// until a timer tick finds a nonzero position.
		if (stretch_flag) {
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, width * 9 / 16);
			fl_loading.setLayoutParams(params1);
		} else {
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(height, width);
			fl_loading.setLayoutParams(params1);
		}
		fl_loading.setVisibility(View.VISIBLE);
		playVideo();

		// 根据当前的固定位置改变该信息
		mVideoIntroductionFragment.initData(mVideo);
		// 根据当前的固定位置改变该评论列表
		mCommentListFragment.changeData();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		 // Hands a newly delivered intent to mWeiboShareAPI, with a handler built from the current
		 // dialog; onCreate makes the same call on recreation.
		 ZenraTroApplication.getInstance().mWeiboShareAPI.handleWeiboResponse(intent, ShareUtils.getResponse(this, dialog));
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Request code 257 dismisses the share dialog; other codes are ignored.
		case 257:
			dialog.dismiss();
			break;
		}
	}

}
