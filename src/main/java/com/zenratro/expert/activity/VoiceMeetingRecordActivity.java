/*
 * Runs a live audio meeting screen. It first fetches the meeting's details over HTTP. On success
 * it connects to a voice server through the bound PlumbleService (built on the Jumble library) and
 * opens a WebSocket keyed by vid. Messages on both paths are JSON Websocket objects whose act,
 * type and body fields select the action; outgoing ones go to the WebSocket, the voice channel or
 * both, and incoming ones are dispatched by initPlayData and the observer's onMessageLogged. One
 * main-thread Handler runs the clocks, retries, countdowns and microphone hand-over states through
 * numbered messages, and finishClass tears both connections down. Role "1" in MeetingServer starts
 * and stops the meeting and hands out the microphone; other roles ask for it.
 */
package com.zenratro.expert.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenratro.expert.R;
import com.zenratro.expert.adapter.AllProAdapter;
import com.zenratro.expert.adapter.GiftsAdapter;
import com.zenratro.expert.adapter.QuestionAdapter;
import com.zenratro.expert.adapter.RecordGridviewAdapter;
import com.zenratro.expert.data.MeetingExpert;
import com.zenratro.expert.data.MeetingServer;
import com.zenratro.expert.data.SourceExpert;
import com.zenratro.expert.data.SourceServer;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoLocal;
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.data.Websocket;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.meeting.JumbleServiceProvider;
import com.zenratro.expert.meeting.PlumbleService;
import com.zenratro.expert.meeting.PlumbleTrustStore;
import com.zenratro.expert.meeting.ServerConnectTask;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSBitmaputils;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DateUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.FileUtils;
import com.zenratro.expert.utils.IntentUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.ModelUtils;
import com.zenratro.expert.utils.SoundMeter;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.VideoProviderUtils;
import com.zenratro.expert.utils.WXVolumeUtils;
import com.zenratro.expert.view.DSVideoView;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.FlakeView;
import com.zenratro.expert.view.HorizontalListView;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.zenratro.expert.websocket.WebSocketConnection;
import com.zenratro.expert.websocket.WebSocketConnectionHandler;
import com.zenratro.expert.websocket.WebSocketException;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.morlunk.jumble.IJumbleService;
import com.morlunk.jumble.JumbleService;
import com.morlunk.jumble.model.IChannel;
import com.morlunk.jumble.model.IMessage;
import com.morlunk.jumble.model.IUser;
import com.morlunk.jumble.model.Server;
import com.morlunk.jumble.model.TalkState;
import com.morlunk.jumble.protobuf.Mumble;
import com.morlunk.jumble.util.JumbleException;
import com.morlunk.jumble.util.JumbleObserver;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Hex;

/**
 * 讲堂（音频直播）
 */
@SuppressLint("NewApi")
public class VoiceMeetingRecordActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbPullToRefreshView.OnFooterLoadListener, QuestionAdapter.SendSocket, RecordGridviewAdapter.UpdateRefresh, JumbleServiceProvider, AllProAdapter.SendMay {
	/**
	 * JSON of the most recent outgoing Websocket message; several send paths write it and read it
	 * back straight away, so each send overwrites it.
	 */
	String result;
	private Context mContext;
	private ImageView iv_back, iv_share, iv_start_record, iv_comment, iv_gifts;
	private TextView iv_gifts_num, iv_xiaoxi, mTextViewWord;
	private String mVideoUrl, mVideoWebUrl;
	VoiceAnswer mComeLeafs;
	private DsHttpUtils mDsHttpUtils;
	private ListView lv_questions, lv_gifts;
	Websocket web;
	private View include_tigang, include_question, include_gifts,
			include_video, include_nodate, include_time_view, include_volume;
	private ZenratroImageView mDSloadview;
	/**
	 * type picks what the shared dialog buttons mean: 1 for the photo or video picker, 2 for the
	 * leave or stop confirmation. page counts question pages already requested. num and max add up
	 * volume frames in onVolume until an average is posted.
	 */
	private int type = 0, msgNum, gifNum, page, pagesource, num, max;
	/**
	 * isRunning keeps getAnser to one request at a time; next holds the server's "next" flag for
	 * more question pages; isSourceRunning must be false for getMeetingDetail to send its request.
	 */
	private boolean isRunning, next, isSourceRunning, nextpage,isStartFinish2;
	private boolean isRunningDetail = false;
    private RelativeLayout rl_nodataornetwork ;

    /**
     * db holds SourceExpert rows for uploaded videos. Together with mVideoLocals from the device's
     * video provider, onItemClick uses them to find a local copy of a remote video.
     */
    private DbUtils db;
    List<VideoLocal> mVideoLocals;
    VideoProviderUtils mVideoProviderUtils;
    List<SourceExpert> mSourceExpertLocals;

    private AllProAdapter mAllProAdapter;
    private TextView  et_content_hint, et_content,tv_net,mTv_name,mTv_time_cutdown,tv_1;

	private DSVideoView sf_play;
	private FrameLayout rl_gif;

	private  Button mBtn_send_sure;
	private TextView tv_text, tv_time, tv_online_num;
	private ImageView iv_edit_content, iv_start_play, iv_edit_cancel,
			iv_delete_list, iv_delete_gifts;
    private  ImageView iv_shoumai;
	private  HorizontalScrollView hsl_source;
	private LinearLayout ll_content_true;
	private RelativeLayout rl_question_image, rl_online_info, rl_top;
	private ImageView iv_image, iv_video_big;

	private PhotoDialog mPhotoDialog, photoDialog;
	private DsShareUtils mDsShareUtils;

	private UserInfo mUserInfo;

	public ArrayList<String> selectPics = new ArrayList<String>();

	private GridView grid, grid_experts;
	private QuestionAdapter mQuestionAdapter;
	private GiftsAdapter mGiftsAdapter;
	private RecordGridviewAdapter mRecordGridviewAdapter;
	/**
	 * Voice users seen in the meeting's room channel. sendChannelMessage targets the channel of
	 * the first entry, so channel messages are dropped while this list is empty.
	 */
	private List<IUser> mExpertList = new ArrayList<IUser>();
	private List<SourceExpert> mSourceExperts;
	private ArrayList<VoiceAnswer> mVoiceAnswer = new ArrayList<VoiceAnswer>();
	private ArrayList<VoiceAnswer> mGifts = new ArrayList<VoiceAnswer>();
	private AbPullToRefreshView mPullRefreshView;
	/**
	 * isRecording is true while the meeting runs. isStartFinish1, 2 and 3 record that the start
	 * was confirmed through the WebSocket, the voice channel and the HTTP start call, in that
	 * order.
	 */
	private boolean isRecording = false, isStartFinish1, isStartFinish3;
	/**
	 * mTimes is the elapsed meeting time in whole seconds, shown in tv_time. allupdate counts
	 * uploads still pending and is decremented in updateRefresh.
	 */
	private int mTimes = 0 ,allupdate;
	private String outline;
	private FlakeView flakeView;
	/**
	 * Number of end-notice retries made by handler message 777; the screen closes once it reaches
	 * 5.
	 */
	private int mFinishCheckCount;
	/**
	 * Debounce flag for grid taps; it is set on a tap and cleared 2 s later by handler message
	 * 990.
	 */
	private  boolean isClicking =false;
	/**
	 * Set when a microphone offer (act 9) arrives: 1 when this user holds the mic and must pass it
	 * on, 2 when this user is the one receiving it. The confirm button reads it and then resets it
	 * to 0.
	 */
	private  int  maytype =0;
	/**
	 * True once a hand-over confirmation has already gone out, so the countdown reaching zero does
	 * not send a second act 10.
	 */
	private  boolean  sendsure =false;

	private String vid;
	private FrameLayout mRoot;
	private View mImageNomal;
	/**
	 * Seconds left in the microphone hand-over countdown. A value above 0 means a 336 tick chain
	 * is already running, so a new offer only resets the value to 5 instead of starting another
	 * chain.
	 */
	private int cutdown_time =0;

	MeetingExpert  mMeetingExpert;
	private ImageView mImageViewVum;

	/**
	 * 1 while this user's microphone request is pending. It blocks repeat requests until handler
	 * messages 332, 333, 334 or 335 set it back to 0.
	 */
	private  int qianType =0;

	/**
	 * isFinish1 and isFinish2 record that the end notice (act 1, body 2, type 0) arrived over the
	 * WebSocket and over the voice channel respectively.
	 */
	private  boolean isFinish1,isFinish2;
	private  SoundMeter mSensor;
	private MeetingServer mMeetingServer;
	private SourceServer mSourceServer;
	private PlumbleService mService;
	private HorizontalListView mHorizontalListView;
	private ProgressDialog mConnectingDialog;

	@Override
	public PlumbleService getService() {
		return mService;
	}

	/**
	 * Passes the user with true to MeetingServer.getMian (onUserRemoved passes false) and redraws
	 * the expert grid. Both mMeetingServer and mAllProAdapter must exist, which holds only after
	 * the meeting detail has loaded.
	 */
	private void updateUser(final IUser user) {
		mMeetingServer.getMian(user, true);
		mAllProAdapter.notifyDataSetChanged();

	}

	/**
	 * Starts the asynchronous ServerConnectTask only when no service is bound or the bound one is
	 * not connected, so repeat calls while connected do nothing. Progress comes back through
	 * mObserver.
	 */
	public void connectToServer(final Server server) {
		if (mService == null || !mService.isConnectionEstablished()) {
			ServerConnectTask connectTask = new ServerConnectTask(this);
			connectTask.execute(server);
		}
	}

	/**
	 * Enlarges the second character to 30 px. For "5秒" the span covers index 1, the character
	 * after the digit; for "12秒" it covers the second digit.
	 */
	private void setCutdown_time(String ss) {
		SpannableString spanString1 = new SpannableString(ss);
		AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(30);
		spanString1.setSpan(span1, 1, 2,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mTv_time_cutdown.setText(spanString1);

	}

	/**
	 * Reads the state from mService rather than from the parameter. Any earlier progress dialog is
	 * dismissed first, so at most one is on screen. CONNECTING shows a progress dialog that cannot
	 * be cancelled. CONNECTION_LOST marks the error as shown (cancelling any reconnect first) and
	 * then always toasts and closes the screen.
	 */
	private void updateConnectionState(final IJumbleService service) {
		if(mConnectingDialog!=null){
			mConnectingDialog.dismiss();
		}
		switch (mService.getConnectionState()) {
			case CONNECTING:
				mConnectingDialog = new ProgressDialog(this);
				mConnectingDialog.setIndeterminate(true);
				mConnectingDialog.setCancelable(false);
				mConnectingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
				mConnectingDialog.setMessage("正在连接服务器");
				mConnectingDialog.show();
				break;
			case CONNECTION_LOST:
				if(!getService().isErrorShown()) {
					JumbleException error = getService().getConnectionError();
					AlertDialog.Builder ad = new AlertDialog.Builder(this);
					ad.setTitle("connectionRefused");
					if (mService.isReconnecting()) {
						if (getService() != null) {
							getService().cancelReconnect();
							getService().markErrorShown();
						}
					} else if (error.getReason() == JumbleException.JumbleDisconnectReason.REJECT &&
							(error.getReject().getType() == Mumble.Reject.RejectType.WrongUserPW
									|| error.getReject().getType() == Mumble.Reject.RejectType.WrongServerPW)) {
						if(getService()!=null){
							getService().markErrorShown();
						}
					} else {
						if (getService() != null) {
							getService().markErrorShown();
						}
					}
				}
				// This runs whether or not the error had already been shown, so a lost connection
				// always ends the meeting screen.
				Toast.makeText(VoiceMeetingRecordActivity.this,"请检查网络连接！", Toast.LENGTH_LONG).show();
				isRecording = false;
				finishClass();
				break;
			default: break;
		}


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole meeting and starts with the call audio stream. Mic
		// state changes later switch between the call and music streams.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.voice_meeting_expert);
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		// Order matters: views must exist before initData sets adapters on them, and
		// registerListener needs mRecordGridviewAdapter, which initData creates.
		initViews();
		initData();
		registerListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Bind to JumbleService
		Intent connectIntent = new Intent(this, PlumbleService.class);
		// Binding with flag 0 does not create the service. onServiceConnected only fires once the
		// service has been started, for example by ServerConnectTask, and it fires again on every
		// resume.
		bindService(connectIntent, mConnection, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
      // The same teardown as finishClass, plus stopping the microphone call timer. Errors from the
      // service are printed so the rest of the teardown still runs.
      if(wsc!=null){
		wsc.disconnect();}
		if (mService != null) {
			try {
				mService.unregisterObserver(mObserver);
				mService.disconnect();
				mService.stopSelf();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		timer.cancel();
		wsc = null;
		// Clearing the queue stops the self-rescheduling 997 and 996 clocks, the 777 retries and
		// any running 336 countdown.
		handler.removeCallbacksAndMessages(null);
	}

	private void initViews() {
		mImageViewVum = (ImageView) findViewById(R.id.mImageViewVum);
		mPullRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mHorizontalListView = (HorizontalListView) findViewById(R.id.mHorizontalListView);
		mRoot = (FrameLayout) findViewById(R.id.mRoot);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_xiaoxi = (TextView) findViewById(R.id.iv_xiaoxi);
		iv_gifts_num = (TextView) findViewById(R.id.iv_gifts_num);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		iv_comment = (ImageView) findViewById(R.id.iv_comment);

		iv_gifts = (ImageView) findViewById(R.id.iv_gifts);
		iv_start_record = (ImageView) findViewById(R.id.iv_start_record);
		iv_delete_list = (ImageView) findViewById(R.id.iv_delete_list);
		iv_delete_gifts = (ImageView) findViewById(R.id.iv_delete_gifts);
		tv_text = (TextView) findViewById(R.id.tv_text);
		iv_edit_content = (ImageView) findViewById(R.id.iv_edit_content);
		iv_edit_cancel = (ImageView) findViewById(R.id.iv_edit_cancel);
		iv_video_big = (ImageView) findViewById(R.id.iv_video_big);
		hsl_source = (HorizontalScrollView) findViewById(R.id.hsl_source);
		grid = (GridView) findViewById(R.id.grid);
		grid_experts = (GridView) findViewById(R.id.grid_experts);
		rl_online_info = (RelativeLayout) findViewById(R.id.rl_online_info);
		rl_gif = (FrameLayout) findViewById(R.id.rl_gif);
		tv_time = (TextView) findViewById(R.id.tv_time);
		et_content_hint = (TextView) findViewById(R.id.et_content_hint);
		et_content = (TextView) findViewById(R.id.et_content);
		tv_online_num = (TextView) findViewById(R.id.tv_online_num);
		ll_content_true = (LinearLayout) findViewById(R.id.ll_content_true);
		rl_question_image = (RelativeLayout) findViewById(R.id.rl_question_image);
		lv_questions = (ListView) findViewById(R.id.lv_questions);
		lv_gifts = (ListView) findViewById(R.id.lv_gifts);
		include_tigang = findViewById(R.id.include_tigang);
		include_question = findViewById(R.id.include_question);
		include_gifts = findViewById(R.id.include_gifts);
		mImageNomal = (ZenratroImageView) findViewById(R.id.mImageNomal);
		include_video = findViewById(R.id.include_video);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		sf_play = (DSVideoView) findViewById(R.id.sf_play);
		iv_start_play = (ImageView) findViewById(R.id.iv_start_play);
		mImageNomal.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		include_nodate = findViewById(R.id.include_nodate);
		rl_nodataornetwork=(RelativeLayout)findViewById(R.id.rl_nodataornetwork);
		mDSloadview=(ZenratroImageView)findViewById(R.id.mDSloadview);
		mTextViewWord=(TextView)findViewById(R.id.mTextViewWord);
		tv_net=(TextView)findViewById(R.id.tv_net);
		include_volume=findViewById(R.id.include_volume);
		mTextViewWord.setText("");

	    include_time_view = findViewById(R.id.include_time_view);
		mTv_name= (TextView) findViewById(R.id.tv_name);
		mBtn_send_sure= (Button) findViewById(R.id.btn_send_sure);
		mTv_time_cutdown= (TextView)findViewById(R.id.tv_time_cutdown);
		iv_shoumai= (ImageView)findViewById(R.id.iv_shoumai);
		tv_1= (TextView)findViewById(R.id.tv_1);
	}
	/**
	 * Loads the device's video list and any cached uploaded-video rows before the adapters are
	 * built. A database error leaves mSourceExpertLocals null, and updateRefresh creates the list
	 * in that case.
	 */
	private void initData() {
		mContext = this;
		db = DbUtils.create(this);
		mVideoProviderUtils = new VideoProviderUtils(this);
		mVideoLocals = mVideoProviderUtils.getList();
		flakeView = new FlakeView(mContext);
		mSensor=new SoundMeter();
		try {
			mSourceExpertLocals =db.findAll(Selector.from(SourceExpert.class));
		} catch (DbException e) {
			e.printStackTrace();
		}

		// The top area is as tall as 3/4 of the screen width, and the lower panels get the rest.
		// For a 1080×1920 screen with a 63 px status bar, the top is 810 px and each panel is 1920
		// − 810 − 63 = 1047 px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				DSDeviceUtil.getScreenWidth(mContext), DSDeviceUtil.getScreenWidth(mContext) * 3 / 4);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DSDeviceUtil.getScreenWidth(mContext), DSDeviceUtil.getScreenHeight(mContext)
				- DSDeviceUtil.getScreenWidth(mContext)
				* 3
				/ 4
				- DSDeviceUtil.getStatusBarHeight(mContext));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DSDeviceUtil.getScreenWidth(mContext), DSDeviceUtil.getScreenHeight(mContext)
				- DSDeviceUtil.getScreenWidth(mContext)
				* 3
				/ 4
				- DSDeviceUtil.getStatusBarHeight(mContext));
		// Sets the panels' right margin to 3/4 of the screen width (810 px at 1080) and pins them
		// to the bottom of mRoot.
		params.rightMargin = (DSDeviceUtil.getScreenWidth(mContext) * 3 / 4);
		params.gravity = Gravity.BOTTOM;
		// Created once here. connect() does nothing when wsc is null, which finishClass and
		// onDestroy set.
		wsc = new WebSocketConnection();
		rl_top.setLayoutParams(layoutParams);
		include_tigang.setLayoutParams(params);
		include_question.setLayoutParams(params);
		include_gifts.setLayoutParams(params);
		include_video.setLayoutParams(params2);
		mDsShareUtils = new DsShareUtils(mContext);
		mDsHttpUtils = new DsHttpUtils(mContext);

		// The confirmation and picker dialogs both send their button clicks to this activity's
		// onClick. mPhotoDialog is built again by role once the meeting detail arrives.
		mPhotoDialog = new PhotoDialog(mContext, this, 6);
		photoDialog = new PhotoDialog(mContext, this, 4);
		vid = getIntent().getStringExtra("vid");
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		
		mSourceExperts = new ArrayList<SourceExpert>();
		mRecordGridviewAdapter = new RecordGridviewAdapter(mContext,
				mSourceExperts, vid);
		grid.setAdapter(mRecordGridviewAdapter);
		
		mQuestionAdapter = new QuestionAdapter(mContext, mVoiceAnswer);
		mGiftsAdapter = new GiftsAdapter(mContext, mGifts);
		mQuestionAdapter.setSendSocket(this);
		lv_questions.setAdapter(mQuestionAdapter);
		lv_gifts.setAdapter(mGiftsAdapter);
		// Both requests start in parallel. The voice and WebSocket connections wait for the detail
		// reply because they need its server data and token.
		getMeetingDetail(vid);
		getAnser(vid);
	}

	/**
	 * Hides the play button and starts the video view. Any earlier thumbnail stays visible until
	 * onPrepared hides it.
	 */
	private void playVideo(String path) {
		iv_start_play.setVisibility(View.GONE);
		sf_play.setVisibility(View.VISIBLE);
		sf_play.setVideoPath(path);
		sf_play.requestFocus();
		sf_play.start();
	}

	private void registerListener() {
		iv_shoumai.setOnClickListener(this);
		mBtn_send_sure.setOnClickListener(this);
		mRecordGridviewAdapter.setupdateRefresh(this);
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_start_record.setOnClickListener(this);
		iv_comment.setOnClickListener(this);
		iv_gifts.setOnClickListener(this);
		iv_edit_cancel.setOnClickListener(this);
		iv_edit_content.setOnClickListener(this);
		iv_delete_list.setOnClickListener(this);
		iv_delete_gifts.setOnClickListener(this);
		grid.setOnItemClickListener(this);
		iv_start_play.setOnClickListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(false);
		// Retry tap on the error view. It only reloads when the network is up and no detail
		// request is flagged as running. It clears the paging and both lists so that page 1 loads
		// again.
		rl_nodataornetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DSDeviceUtil.isNetworkAvailable(mContext)) {
					if (!isRunningDetail) {
						page = 0;
						pagesource = 0;
						mVoiceAnswer.clear();
						mSourceExperts.clear();
						getMeetingDetail(vid);
						getAnser(vid);
						connect();
						if(!wsc.isConnected()){
							connect();
						}
					}

				} else {
					Toast.makeText(mContext, "请检查网络设置", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Once the media is ready, resizes the view to the video's own width and height and swaps
		// the thumbnail for the live view.
		sf_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				sf_play.adjustAspectRatio(sf_play,
                        mp.getVideoWidth(),
                        mp.getVideoHeight());
				sf_play.setVisibility(View.VISIBLE);
				iv_video_big.setVisibility(View.GONE);
			}
		});

		sf_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// 視頻播放結束的回調
			public void onCompletion(MediaPlayer mp) {
				// Reports the end of the video with the current elapsed time through the act 7
				// path.
				sendSocketMessage(6,"",null);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// mBtnPhoto, mBtnCarmera and mBtnCancel belong to the PhotoDialogs, which were given this
		// activity as their listener; type decides what each of those buttons does.
		switch (v.getId()) {
		case R.id.iv_back:
			// While the meeting runs, leaving needs confirmation through the dialog; otherwise the
			// screen closes at once.
			if (isRecording) {
				type = 2;
				mPhotoDialog.show();
			} else {
				finishClass();
			}
			break;
		case R.id.iv_start_play:
			// During a meeting, playback goes through updateTimew, which also tells the other
			// users which video is playing. Otherwise it only plays locally.
			if(isRecording){
				updateTimew();
			}else{
				playVideo(mVideoUrl);
			}
			break;
		case R.id.mBtnPhoto:
			if (sf_play.isPlaying()) {
				sf_play.stopPlayback();
			}
			if (type == 1) {
				IntentUtils.selectPhoto(0, 9, this);
				photoDialog.dismiss();
			} else if (type == 2) {
				// On the leave confirmation, the host asks the server to stop the meeting;
				// everyone else just leaves.
				if (mMeetingServer != null&&mMeetingServer.role.equals("1")) {
				   start0rFinish(false);
				}else{
					finishClass();
				}
			}
			break;
		case R.id.mBtnCarmera:
			if (type == 1) {
				if (sf_play.isPlaying()) {
					sf_play.stopPlayback();
				}
				startActivityForResult(new Intent(mContext,
						VoiceAllVideosActivity.class), 0);
				photoDialog.dismiss();
			}
			break;
		case R.id.mBtnCancel:
			if (type == 1) {
				photoDialog.dismiss();
			} else if (type == 2) {
				mPhotoDialog.dismiss();
			}
			break;
		case R.id.iv_edit_cancel:
			exitAnima(include_tigang);
			break;
		case R.id.iv_edit_content:
			startActivityForResult(new Intent(mContext,
					VoiceEditInfoActivity.class)
					.putExtra("tigang", true)
					.putExtra("vid",
							vid)
					.putExtra("intro", outline), 0);
			break;
		case R.id.iv_delete_gifts:
			exitAnima(include_gifts);
			break;
		case R.id.iv_delete_list:
			exitAnima(include_question);
			break;
		case  R.id.btn_send_sure:
			  // Confirm button of the hand-over notice. For an outgoing hand-over it sends act 10
			  // now and sets sendsure so the countdown does not send it again. For an incoming one
			  // it only hides the notice.
			  if(maytype==1){
				  sendsure=true;
                  sendSure(mMeetingExpert);
			  }else if(maytype==2){
				  include_time_view.setVisibility(View.GONE);
			  }
			 maytype =0;
                break;
		case  R.id.iv_shoumai:
			  // Microphone request from the hand button. It acts only when no request is pending,
			  // the voice link is up, and no offer is in flight (isClickImg).
			  if(qianType == 0&&mService!=null&&mService.isConnectionEstablished()){
				  if(!isClickImg){
					  	// When isOpenMai() holds, the request is broadcast on the channel as act 9
					  	// and as act 8 through sendSocketMessage, and handler message 333 clears
					  	// it after 6 s if nothing answered. Otherwise 332 gives this user the mic
					  	// directly.
					  	if(mMeetingServer.isOpenMai()){
							iv_shoumai.setImageResource(R.drawable.wait_shou);
							qianType =1;
							isClickImg = true;
							web = new Websocket();
							web.vid = vid;
							web.uid = mMeetingServer.uname;
							web.act = "9";
							web.body =mMeetingServer.name;
							web.type = "1";
							web.token = mMeetingServer.token;
							result = JSON.toJSONString(web);
							sendChannelMessage(result);
							mMeetingServer.qianMai(mMeetingServer.name);
							mAllProAdapter.notifyDataSetChanged();
							sendSocketMessage(8, "", null);
							mMeetingServer.qianMai(mMeetingServer.name);
							mAllProAdapter.notifyDataSetChanged();
							handler.sendEmptyMessageDelayed(333,6000);
						}else{
							//giveQuan
							handler.sendEmptyMessage(332);
						}
				  	}
			  }
			 break;
		case R.id.iv_comment:
			// Opening the question panel clears the unread count; addAnswer only counts new items
			// while the panel is hidden.
			msgNum = 0;
			iv_xiaoxi.setVisibility(View.GONE);
			enterAnima(include_question);
			break;
		case R.id.iv_start_record:
            // Host path: a running meeting asks for stop confirmation; otherwise, with the voice
            // link up, getState checks the server countdown before starting.
            if(mMeetingServer.role.equals("1")){
				if (isRecording) {
					type = 2;
					mPhotoDialog.show();
				} else {
					if (mMeetingServer != null) {
						if (mService.isConnectionEstablished()) {
							getState(vid);
						} else {
							Toast.makeText(mContext, "正在建立连接,请稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}else{
						if(mMeetingServer!=null&&mMeetingServer.role.equals("1")){
							Toast.makeText(mContext, "嘉宾还未到场！", Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(mContext, "主持人还未到场！", Toast.LENGTH_LONG).show();
						}
					}
				}
			}else{
				// Non-host path: only role "2" can ask for the mic, and only with a bound service,
				// no pending request and no hand-over countdown running. The request goes out on
				// the channel as act 8.
				if (mMeetingServer.role.equals("2")&&getService()!=null&&qianType == 0&&cutdown_time<=0){
					qianType =1;
				    iv_start_record.setImageResource(R.drawable.wait_meeting);
					sendSocketMessage(8, "", null);
					mMeetingServer.qianMai(mMeetingServer.name);
					mAllProAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.iv_gifts:
			gifNum = 0;
			iv_gifts_num.setVisibility(View.GONE);
			enterAnima(include_gifts);
			break;
		default:
			break;
		}
	}

	/**
	 * POSTs for the meeting detail with the session header when a user is stored. onStart shows
	 * the loading view and onFailure shows the retry view. On a "success" reply, everything that
	 * follows depends on the parsed MeetingServer.
	 */
	private void getMeetingDetail(String  id) {
		if (!isSourceRunning) {
			RequestParams params = new RequestParams();
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
					"https://api.talkroom.example/meeting/server/"+id,params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException e, String s) {
							include_nodate.setVisibility(View.VISIBLE);
							mDSloadview.setVisibility(View.GONE);
							rl_nodataornetwork.setVisibility(View.VISIBLE);
							mTextViewWord.setText("请检查网络连接");

						}

						@Override
						public void onStart() {
							super.onStart();
							include_nodate.setVisibility(View.VISIBLE);
							mDSloadview
									.setVisibility(View.VISIBLE);
							rl_nodataornetwork
									.setVisibility(View.GONE);

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// the response carries the server password and token, so it is not logged
							DsLogUtil.e("detail","detail---received");
							mDSloadview
									.setVisibility(View.GONE);
							rl_nodataornetwork
									.setVisibility(View.GONE);
							include_nodate.setVisibility(View.GONE);
							try {
								JSONObject jsonObject =new JSONObject( responseInfo.result.toString());
								String res =jsonObject.optString("res");
								String msg  =jsonObject.optString("msg");
								if(res.equals("success")){
									List<String> listso = new ArrayList<String>();
									listso.add("data");
									// Parses the "data" object into MeetingServer; setList is
									// called before the expert grid reads mMeetingServer.list.
									mMeetingServer = JsonUtils.getBean(responseInfo.result, listso, "", MeetingServer.class);
									mMeetingServer.setList();
									tv_online_num.setText(mMeetingServer.total_listeners);
									initGridViewExpert();
									if(!StringUtils.isNullOrEmpty(mMeetingServer.role)){
										// Host ("1") gets the start button and a confirmation
										// dialog built with 6, and the question adapter is put
										// into recording mode. Any other role gets the request
										// button and a dialog built with 8.
										if(mMeetingServer.role.equals("1")){//主持人
											iv_start_record.setImageResource(R.drawable.start_meeting);
											iv_start_record.setVisibility(View.VISIBLE);
											mPhotoDialog = new PhotoDialog(  VoiceMeetingRecordActivity.this, VoiceMeetingRecordActivity.this, 6);
											mQuestionAdapter.setRecoding(true);

										}else {
											iv_start_record.setVisibility(View.VISIBLE);
										    iv_start_record.setImageResource(R.drawable.qian_meeting);
											mPhotoDialog = new PhotoDialog(  VoiceMeetingRecordActivity.this, VoiceMeetingRecordActivity.this, 8);
											mQuestionAdapter.setRecoding(false);
										}
									}
								// State "1" means the meeting is already running when the screen
								// opens. The start is marked as confirmed over the WebSocket and
								// the 997 one-second clock begins.
								if(mMeetingServer.state.equals("1")){//已开始
									isStartFinish1 = true;
									isRecording = true;
									handler.sendEmptyMessageDelayed(997,1000);
									if(mMeetingServer.role.equals("2")){
										Toast.makeText(VoiceMeetingRecordActivity.this, "访谈正式开始", Toast.LENGTH_SHORT).show();
									}
								}else if(mMeetingServer.state.equals("0")){//未开始
									if(mMeetingServer.role.equals("2")){
										Toast.makeText(VoiceMeetingRecordActivity.this, "现为暖场阶段，可自由讨论", Toast.LENGTH_SHORT).show();
									}else if(mMeetingServer.role.equals("1")){
										Toast.makeText(VoiceMeetingRecordActivity.this, "现为暖场阶段，可自由讨论。访谈内容将不会外放", Toast.LENGTH_SHORT).show();
									}
								}
								// Both connections start only after a successful detail reply. A
								// parse error above skips them, because the catch covers the whole
								// block.
								connectMumble();
								connect();
							}}catch(Exception e){
								e.printStackTrace();
							}

						}

					});
		}
	}

	/**
	 * Builds the voice-server target from the detail reply. A port that is not a number makes
	 * Integer.valueOf throw NumberFormatException before any connection is tried.
	 */
	private void connectMumble(){
		if(mMeetingServer!=null){
			Server server = new Server(mMeetingServer.server,Integer.valueOf(mMeetingServer.port),mMeetingServer.name,mMeetingServer.pwd);
			connectToServer(server);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by resultCode, not requestCode. 10001 brings a list of image paths
		// (tp "1"), 10002 one local video (tp "2", with its id), and 10003 the edited outline
		// text. allupdate is set to the number of items added, so updateRefresh can count them
		// down.
		switch (resultCode) {
		case 10001:
			ArrayList<String> arrayList = data.getStringArrayListExtra("datalist");
			for (int i = 0; i < arrayList.size(); i++) {
				mSourceExperts.add(new SourceExpert(arrayList.get(i), "1", "1", "1",""));
				
			}
			allupdate = arrayList.size();
			initGridView(grid);
			break;
		case 10002:
			VideoLocal mVideoLocal = (VideoLocal) data
					.getSerializableExtra("VideoLocal");
			allupdate = 1;
			mSourceExperts.add(new SourceExpert(mVideoLocal.path, "1", "1", "2",mVideoLocal.id+""));
			initGridView(grid);
			break;
			case 10003:
			        String  content =data.getStringExtra("content");
					if(!StringUtils.isNullOrEmpty(content)){
						ll_content_true.setVisibility(View.VISIBLE);
						et_content_hint.setVisibility(View.GONE);
						et_content.setText(content);
						outline =content;
					}else{
						ll_content_true.setVisibility(View.GONE);
						et_content_hint.setVisibility(View.VISIBLE);
						 et_content.setText(content);
						outline =content;
					}
		default:
			break;
		}
	}

	private void enterAnima(View view) {
		Animation mTranslateAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.jx_dialog_enter);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(mTranslateAnimation);
	}

	private void exitAnima(View view) {
		Animation mTranslateAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.jx_dialog_exit);
		view.setVisibility(View.GONE);
		view.startAnimation(mTranslateAnimation);
	}

	/**
	 * Sizes the grid for horizontal scrolling inside hsl_source: one column per item at
	 * dd_dimen_104px each, which is the 100px column plus 4px spacing. Three items give a grid
	 * 3×104px wide. Message 998 then scrolls to the end.
	 */
	private void initGridView(GridView gl_bottom) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int size = mSourceExperts.size();
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				(int) (mContext.getResources().getDimension(R.dimen.dd_dimen_104px))
						* size, -1);
		gl_bottom.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
		gl_bottom.setColumnWidth((int) (mContext.getResources().getDimension(R.dimen.dd_dimen_100px))); // 设置列表项宽
		gl_bottom.setStretchMode(GridView.NO_STRETCH);
		gl_bottom.setHorizontalSpacing((int) (mContext.getResources().getDimension(R.dimen.dd_dimen_4px))); // 设置列表项水平间距
		gl_bottom.setNumColumns(size);
		mRecordGridviewAdapter.notifyDataSetChanged();
		handler.sendEmptyMessage(998);
		

	}
	

	/**
	 * One 150px column per expert with no spacing, so 4 experts take 600px. Role "1" marks the
	 * adapter as main and role "0" as not main; other roles keep the adapter's default.
	 */
	private void initGridViewExpert() {
		mAllProAdapter = new AllProAdapter(mContext,
				mMeetingServer.list,5);
		mAllProAdapter.setName(mMeetingServer.name);
		mAllProAdapter.setSendMay(this);
		if(mMeetingServer.role.equals("1")){
			mAllProAdapter.setIsMain(true);
		}else if(mMeetingServer.role.equals("0")){
			mAllProAdapter.setIsMain(false);
		}
		grid_experts.setAdapter(mAllProAdapter);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int size = mMeetingServer.list.size();
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				(int) (mContext.getResources().getDimension(R.dimen.dd_dimen_150px))
						* size, -1);
		grid_experts.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
		grid_experts.setColumnWidth((int) (mContext.getResources().getDimension(R.dimen.dd_dimen_150px))); // 设置列表项宽
		grid_experts.setStretchMode(GridView.NO_STRETCH);
		grid_experts.setHorizontalSpacing(0); // 设置列表项水平间距
		grid_experts.setNumColumns(size);
		mAllProAdapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(final AdapterView<?> parent, View view,
			final int position, long id) {
		// Taps are ignored for 2 s after one is accepted; a new Timer posts 990 to clear the flag.
		// Items with an empty url do nothing more.
		if(!isClicking){
			isClicking = true;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(990);
				}
			}, 2000);
		SourceExpert mSourceExpert = mSourceExperts.get(position);
		if (!StringUtils.isNullOrEmpty(mSourceExpert.url)) {
				for (int i = 0; i < mSourceExperts.size(); i++) {
					mSourceExperts.get(i).isSelect = "";
				}
				// Exactly one item is marked selected by clearing every isSelect and then setting
				// the tapped one to "1".
				mSourceExperts.get(position).isSelect = "1";
				mRecordGridviewAdapter.notifyDataSetChanged();
				switch (parent.getId()) {
				case R.id.grid:
					sf_play.stopPlayback();
                    if(!StringUtils.isNullOrEmpty(mSourceExpert.tp)){
               		// Image item: shows it in the question area and, during a meeting, broadcasts
               		// its url as act 1 type 2.
               		if (mSourceExpert.tp.equals("1")) {
						if(sf_play.isPlaying())sf_play.pause();
						rl_gif.setVisibility(View.GONE);
						include_video.setVisibility(View.GONE);
						tv_text.setVisibility(View.GONE);
						iv_image.setVisibility(View.VISIBLE);
						rl_question_image.setBackgroundColor(mContext.getResources().getColor(R.color.ds7db451));
						rl_question_image.setVisibility(View.VISIBLE);
						BitmapHelp.getBitmapUtils(mContext, iv_image,
								mSourceExpert.url, 1, false,true,false);
						if (isRecording)
							sendSocketMessage(2, mSourceExpert.url, null);
					} else if (mSourceExpert.tp.equals("2")) {
                         sf_play.stopPlayback();
						include_video.setVisibility(View.VISIBLE);
						tv_text.setVisibility(View.GONE);
						sf_play.setVisibility(View.GONE);
						iv_start_play.setVisibility(View.VISIBLE);
						rl_question_image.setVisibility(View.GONE);
						rl_gif.setVisibility(View.GONE);
						iv_video_big.setVisibility(View.VISIBLE);
						
						// Video item: looks for a local copy. mVideoUrl becomes the local path
						// when mImagepath is set, otherwise the remote url. mVideoWebUrl always
						// stays the remote url, since that is what other users are sent.
						mSourceExpert = VoiceRecordExpertActivity.getLocalVideo(mSourceExpert, mSourceExpertLocals, mVideoLocals);
						if (!StringUtils.isNullOrEmpty(mSourceExpert.mImagepath)) {
								iv_video_big
										.setImageBitmap(VideoProviderUtils.getBitmap(mSourceExpert.mImagepath));
								mVideoUrl =mSourceExpert.mImagepath;
						} else {
							BitmapHelp.getBitmapUtils(mContext, iv_video_big,
									DSBitmaputils.getVideoUrl2(mSourceExpert.url), 1, false,true,false);
							mVideoUrl =mSourceExpert.url;
						}
						mVideoWebUrl =mSourceExpert.url;
					}}
					
					break;
				default:
					break;
				}
			
		}
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Ends the footer animation at once and fetches the next page only when the last reply
		// said more exist. Pull and load-more are disabled in registerListener.
		mPullRefreshView.onFooterLoadFinish();
		if (next) {
			getAnser(vid);
		}

	}

	/**
	 * page is incremented before the request and decremented on failure, so a retry asks for the
	 * same page. From page 0, a first call requests page 1 and a failure returns page to 0. The
	 * isRunning guard drops calls while a request is in flight.
	 */
	private void getAnser(String mClassId2) {
		if (!isRunning) {
			page++;
			RequestParams params = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			params.addBodyParameter("page", page + "");
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
					AppConstant.getMeetingUrl(mClassId2,"/qa/index"), params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException, String msg) {
							isRunning = false;
							page--;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunning = false;
							fillAnswer(responseInfo.result);
						}

						@Override
						public void onStart() {
							isRunning = true;
							super.onStart();
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

					});
		}

	}

	/**
	 * Reads data.next and the qa list, appending the list to the shown questions. On page 1 the
	 * badge is set from qa_count, then shown or hidden by whether the list is empty. When next is
	 * true the following page is requested at once, so all pages load in a chain. isRunning was
	 * cleared before this runs, which lets the chain continue.
	 */
	protected void fillAnswer(String result) {
		try {
			LogUtils.e("q_list" + result);
			JSONObject obj = new JSONObject(result);
			String json = obj.optString("data");
			JSONObject jsonObj = new JSONObject(json);
			next = jsonObj.optBoolean("next");
			if (page == 1) {
				int qa_count = jsonObj.optInt("qa_count");
				if (qa_count==0) {
					iv_xiaoxi.setVisibility(View.GONE);
				}else {
					iv_xiaoxi.setVisibility(View.VISIBLE);
					iv_xiaoxi.setText(qa_count + "");
				}
			}
			List<String> list = new ArrayList<String>();
			list.add("data");
			List<VoiceAnswer> mVoiceAnswers = new ArrayList<VoiceAnswer>();
			mVoiceAnswers = JsonUtils.getBeanList(result, list, "qa",VoiceAnswer.class);
			mVoiceAnswer.addAll(mVoiceAnswers);
			mQuestionAdapter.notifyDataSetChanged();
			if (page == 1) {
				if(mVoiceAnswers!=null){
					if(mVoiceAnswers.size()!=0){
					iv_xiaoxi.setVisibility(View.VISIBLE);
					}else{
						iv_xiaoxi.setVisibility(View.GONE);
					}
				}else{
					iv_xiaoxi.setVisibility(View.GONE);
				}
				}
				if (next)
					getAnser(vid);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * New questions are put at the top. The badge counts only while the question panel is hidden,
	 * and the list scrolls to the top each time.
	 */
	private void addAnswer(VoiceAnswer mAdd) {
		if(include_question.getVisibility()==View.GONE){
		msgNum++;
		iv_xiaoxi.setVisibility(View.VISIBLE);
		iv_xiaoxi.setText(msgNum+"");}
		mVoiceAnswer.add(0, mAdd);
		lv_questions.setSelection(0);
		mQuestionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * New gifts are put at the top, and the badge counts only while the gift panel is hidden. For
	 * an empty list, adding at the end and adding at index 0 give the same result.
	 */
	private void addGifts(VoiceAnswer mAdd) {
		DsLogUtil.e("gift","mAdd---"+mAdd.toString());
		if(include_gifts.getVisibility()==View.GONE){
		gifNum++;
		iv_gifts_num.setVisibility(View.VISIBLE);
		iv_gifts_num.setText(gifNum+"");}
		if(mGifts.size()==0){
			mGifts.add(mAdd);
		}else{
		mGifts.add(0, mAdd);}
		lv_gifts.setSelection(0);
		mGiftsAdapter.notifyDataSetChanged();
	}

	/**
	 * Called by QuestionAdapter when the host picks a question. It broadcasts the question as act
	 * 5 on both paths and shows it in the text area.
	 */
	@Override
	public void mSendSocket(VoiceAnswer mVoiceAnswer) {
		sendSocketMessage(1, "", mVoiceAnswer);
		dealAnswerUI(mVoiceAnswer);
		mQuestionAdapter.notifyDataSetChanged();
	}

	private void dealAnswerUI(VoiceAnswer mVoiceAnswer){
		tv_text.setText(StringUtils.addStringLight(mContext, mVoiceAnswer.que));
		rl_question_image.setBackgroundResource(R.drawable.text_bg);
		rl_question_image.setVisibility(View.VISIBLE);
		tv_text.setVisibility(View.VISIBLE);
		iv_image.setVisibility(View.GONE);
	}

	private WebSocketConnection wsc;
	long state;
	/**
	 * Opens the WebSocket for this vid; every text frame goes to initPlayData. onClose disconnects
	 * and posts 200 to reconnect after 300 ms. No reconnect happens once wsc is null.
	 */
	private void connect() {
		try {
			if(wsc!=null)
			wsc.connect("ws://ws.talkroom.example/meeting/"+vid,new WebSocketConnectionHandler() {
				@Override
				public void onBinaryMessage(byte[] payload) {
					DsLogUtil.e("socket","---onBinaryMessage---"+payload);
				}
				@Override
				public void onClose(int code, String reason) {
					if(wsc!=null){
						wsc.disconnect();
						handler.sendEmptyMessageDelayed(200,300);
					}
					DsLogUtil.e("socket","---onClose---");
				}

				@Override
				public void onOpen() {
					DsLogUtil.e("socket","---onOpen---");
				}

				@Override
				public void onRawTextMessage(byte[] payload) {
					DsLogUtil.e("socket","---onRawTextMessage---"+payload);
				}

				@Override
				public void onTextMessage(String payload) {
					LogUtils.e("new message" + payload);
					DsLogUtil.e("socket","---onTextMessage---"+payload);
                      initPlayData(payload);
				}
			});
		} catch (WebSocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True while a microphone offer or request is in flight. It blocks new offers from mSendMay
	 * and new hand-button requests until 333, 334 or 335 clears it.
	 */
	public boolean isClickImg =false;
	/**
	 * Number of falling images for a gift count: 1 gives 10, and each further unit adds 5 up to
	 * 50. 3 gives 20, 9 or more gives 50, and 0 gives 5.
	 */
	private  int getImageNum(int num){
		int  i =0 ;
		if(num==1){
            i =10;
		}else{
			i = 10+(num-1)*5;
			if(i>=50){
				i =50;
			}
		}
       return i;
	}

	/**
	 * Dispatches WebSocket messages by act: 6 gift, 2 new question, 3 online count, 1 with body 2
	 * and type 0 end, 1 with body 1 and type 0 start, 4 elapsed time, 5 shown answer. A parse
	 * failure in any branch is printed and the message is dropped.
	 */
	protected void initPlayData(String result) {
		try {
			List<String> list = new ArrayList<String>();
			Websocket mSoc = JsonUtils.getBean(result, list, "", Websocket.class);
			DsLogUtil.e("msg", "mSoc---" + mSoc.toString());
			if("6".equals(mSoc.act)){
					VoiceAnswer mTiwen= JsonUtils.getBean(mSoc.body, list, "", VoiceAnswer.class);
					addGifts(mTiwen);
					// The body is parsed a second time into a separate object for the animation,
					// so mComeLeafs is not the instance that was added to the gift list.
					mComeLeafs = JsonUtils.getBean(mSoc.body, list, "", VoiceAnswer.class);
					mComeLeafs.act ="6";
					mRoot.addView(flakeView);
					handler.postDelayed(mSnowRunnable, 0);
			}else if ("2".equals(mSoc.act)) {
				VoiceAnswer mTiwen = JsonUtils.getBean(mSoc.body, list, "", VoiceAnswer.class);
				addAnswer(mTiwen);
			} else if ("3".equals(mSoc.act)) {
				tv_online_num.setText("在线人数:" + mSoc.body);
			} else if ("1".equals(mSoc.act) && "2".equals(mSoc.body)&&"0".equals(mSoc.type)) {
				// End notice over the WebSocket. Role "2" leaves at once; other roles leave only
				// when the voice-channel end notice (isFinish2) has also arrived.
				isFinish1 = true;
                if(mMeetingServer.role.equals("2")){
                	finishClass();
				}else{
					if(isFinish1&&isFinish2){
						finishClass();
					}
				}
			}
			else if ("1".equals(mSoc.act) && "1".equals(mSoc.body)&&"0".equals(mSoc.type)) {
                if(mMeetingServer.role.equals("1")){
					if(isRecording){
						iv_start_record.setImageResource(R.drawable.end_meeting);
						iv_start_record.setVisibility(View.VISIBLE);
					}else{
						if(mMeetingServer.isOpenMai()){
							iv_start_record.setImageResource(R.drawable.end_meeting);
							iv_start_record.setVisibility(View.VISIBLE);
							include_volume.setVisibility(View.GONE);
							iv_shoumai.setImageResource(R.drawable.shou_meeting_selecter);
							iv_shoumai.setVisibility(View.VISIBLE);
						} else{
						iv_start_record.setImageResource(R.drawable.end_meeting);
						iv_start_record.setVisibility(View.VISIBLE);
						include_volume.setVisibility(View.VISIBLE);
						iv_shoumai.setVisibility(View.GONE);}
					}
					
				}

				// Start notice: marks the WebSocket start as confirmed and sets clientSpeak, which
				// lets a non-host's later start check go on.
				isStartFinish1 = true;
                isRecording =true;
				clientSpeak = true;

			}
			else if ("4".equals(mSoc.act)) {
				// The body is in milliseconds and is converted to whole seconds; "125000" becomes
				// 125 before formatting.
				mTimes = Integer.parseInt(mSoc.body)/1000;
				tv_time.setText(DateUtils.secToTime(mTimes));
			}else if ("5".equals(mSoc.act)) {
				DsLogUtil.e("socket", "");
				VoiceAnswer  mVoiceAnswer = JsonUtils.getBean(mSoc.body, list, "", VoiceAnswer.class);
				 DsLogUtil.e("socket","mVoiceAnswer---"+mVoiceAnswer.toString());
				 dealAnswerUI(mVoiceAnswer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Local send codes: 1 sends an answer as act 5; 2 sends an image url as act 1 type 2; 3 sends
	 * a video start; 4 the meeting start; 5 the end; 6 the video end; 8 a microphone request on
	 * the channel only. Most branches read mUserInfo.user_id and mMeetingServer.token, so both
	 * must be loaded.
	 */
	private void sendSocketMessage(int type, String url,
			VoiceAnswer mVoiceAnswer) {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		switch (type) {
		case 1://QUESTION,ANSWER
			sendWebAnwer(mVoiceAnswer);
			break;
		case 2:
			web = new Websocket();
			web.vid = vid;
			web.uid = mUserInfo.user_id;
			web.act = "1";
			web.body = url;
			web.type = "2";
			web.token = mMeetingServer.token;
			result = JSON.toJSONString(web);
			wsc.sendTextMessage(result);
			sendChannelMessage(result);
			break;
		case 3:
			Message msg =new Message();
			msg.obj =url;
			msg.what =980;
			handler.sendMessageDelayed(msg,1000);
			// The video start goes out twice: as act 1 type 3 on the WebSocket after 1 s (message
			// 980), and now as act 7 with stime in milliseconds. At 95 s that is stime "95000" and
			// endtime "0".
			sendWebAnwer(mTimes*1000+"",url,"0");
			break;
			case  4://onStart;
				web = new Websocket();
				web.vid = vid;
				web.uid = mUserInfo.user_id;
				web.act = "1";
				web.body = "1";
				web.type = "0";
				web.token = mMeetingServer.token;
				result = JSON.toJSONString(web);
				// Each guard skips a path whose start is already confirmed. While recording,
				// message 996 repeats this call each second until the WebSocket is connected and
				// all three flags are set.
				if(!isStartFinish1)wsc.sendTextMessage(result);
				if(!isStartFinish2)sendChannelMessage(result);
             	if(!isStartFinish3)start0rFinish(true);
			    break;
			case 5:
				web = new Websocket();
				web.vid = vid;
				web.uid = mUserInfo.user_id;
				web.act = "1";
				web.body = "2";
				web.type = "0";
				web.token = mMeetingServer.token;
				result = JSON.toJSONString(web);
				// Skips whichever path has already delivered its end notice; message 777 repeats
				// this call up to four times.
				if(!isFinish1)wsc.sendTextMessage(result);
				if(!isFinish2)sendChannelMessage(result);
				break;
			case 6:
				// Video end: stime "0" and endtime set to the current elapsed milliseconds, the
				// reverse of the start message.
				sendWebAnwer("0",url,mTimes*1000+"");
				break;
			case 8:
			    web = new Websocket();
				web.vid = vid;
				web.uid = mUserInfo.user_id;
				web.act = "8";
				web.body =  mMeetingServer.name;
				web.type = "1";
				web.token = mMeetingServer.token;
				result = JSON.toJSONString(web);
				sendChannelMessage(result);
			    break;
		default:
			break;
		}
	}

	private void sendChannelMessage(String result){
		// Needs an established voice link and at least one known room user; otherwise the message
		// is dropped without error. Only room-channel users are added to mExpertList, so the first
		// one's channel is the room.
		if(mService!=null&&mService.isConnectionEstablished()&&!mExpertList.isEmpty()){

			getService().sendChannelTextMessage(mExpertList.get(0).getChannel().getId(), result, false);
		}
	}
	/**
	 * Wraps the answer JSON as the body of an act 5, type 5 message and sends it over both paths.
	 */
	private void sendWebAnwer(VoiceAnswer answer){
		String jsonStr = JSON.toJSONString(answer);
		web = new Websocket();
		web.vid = vid;
		web.uid = mUserInfo.user_id;
		web.act = "5";
		web.body = jsonStr;
		web.type = "5";
		web.token = mMeetingServer.token;
		result = JSON.toJSONString(web);
		wsc.sendTextMessage(result);
		if(!mExpertList.isEmpty())
		DsLogUtil.e("SOCKET","mExpertList.get(0).getChannel().getId()---"+mExpertList.get(0).getChannel().getId());
		sendChannelMessage(result);
	}

	/**
	 * Uses local web and result variables, so this overload leaves the shared fields untouched.
	 */
	private void sendWebAnwer(String stime,String url,String endtime) {
		VoiceAnswer mLeaf = new VoiceAnswer();
		mLeaf.stime = stime;
		mLeaf.url = url;
		mLeaf.endtime = endtime;

		String jsonStr = JSON.toJSONString(mLeaf);
		Websocket web = new Websocket();
		web.vid = vid;
		web.uid = mUserInfo.user_id;
		web.act = "7";
		web.body = jsonStr;
		web.type = "5";
		web.token = mMeetingServer.token;
		String result = JSON.toJSONString(web);
		wsc.sendTextMessage(result);
		sendChannelMessage(result);
	}

	
	/**
	 * Sets result code 999 only when an end notice was received on at least one path. It then
	 * disconnects the WebSocket, unregisters the observer, and disconnects and stops the voice
	 * service. Nulling wsc and clearing the queue stop the reconnect and every timer loop before
	 * the activity finishes.
	 */
	private void finishClass() {
		if (isFinish1||isFinish2) {
			setResult(999);
		}
		if(wsc!=null)
		wsc.disconnect();
		if(mService!=null){
			try {
				mService.unregisterObserver(mObserver);
				mService.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mService.stopSelf();

		}
		wsc = null;
		handler.removeCallbacksAndMessages(null);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While the meeting runs, Back is consumed and the stop or leave dialog opens.
			// Otherwise the screen closes and the key still goes to the superclass.
			if (isRecording) {
				type = 2;
				mPhotoDialog.show();
				return true;
			} else {
				finishClass();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs on the main thread that created it. Timer threads and callbacks post numbered messages
	 * here, so all state changes they cause happen on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
				case 200:
					// Reconnect after the WebSocket closed; it does nothing if wsc has been
					// cleared.
					connect();
					break;
				case 331:
					// After the voice link connects, sets the host's start or end icon from
					// isRecording. When isOpenMai() holds, the host is muted and shown the hand
					// button; otherwise the host is unmuted and shown the volume meter.
					if(mMeetingServer.role.equals("1")){
						if (isRecording) {
							iv_start_record.setImageResource(R.drawable.end_meeting);
							iv_start_record.setVisibility(View.VISIBLE);
						} else {
							iv_start_record.setImageResource(R.drawable.start_meeting);
							iv_start_record.setVisibility(View.VISIBLE);
						}
						if(mMeetingServer.isOpenMai()){
							include_volume.setVisibility(View.GONE);
							iv_shoumai.setImageResource(R.drawable.shou_meeting_selecter);
							iv_shoumai.setVisibility(View.VISIBLE);
							setVolumeControlStream(AudioManager.STREAM_MUSIC);
							JumbleService.isMuted = true;
							if(getService()!=null){
								getService().setSelfMuteDeafState(true,false);
							}
							mMeetingServer.setselfmute(mMeetingServer.name,false);
						}else{
							include_volume.setVisibility(View.VISIBLE);
							iv_shoumai.setVisibility(View.GONE);
							JumbleService.isMuted = false;
							setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
							if(getService()!=null){
								getService().setSelfMuteDeafState(false,false);
							}
							mMeetingServer.setselfmute(mMeetingServer.name,false);
						}
					}
					mAllProAdapter.notifyDataSetChanged();
					break;
				case 997:
					// One-second clock. It counts only once some start flag is set, and it reposts
					// itself until the queue is cleared.
					if (isStartFinish1||isStartFinish2||isStartFinish3) {
						mTimes++;
						tv_time.setText(DateUtils.secToTime(mTimes));
					}
					handler.sendEmptyMessageDelayed(997, 1000);
					break;
				case 998:
					hsl_source.scrollTo((int) (mContext.getResources().getDimension(R.dimen.dd_dimen_108px)) * mSourceExperts.size() + DSDeviceUtil.getScreenWidth(mContext), (int) grid.getY());
					break;
				case 996:
					if (isRecording) {
					// The host's loop, started by updateUI. While recording it re-sends the start
					// notice each second until every path is confirmed, and it also advances the
					// clock.
					if (!wsc.isConnected()||!isStartFinish1||!isStartFinish2||!isStartFinish3) {
						if(mMeetingServer != null&&mMeetingServer.role.equals("1")){
							sendSocketMessage(4, "", null);
						}
					}}
					if (isStartFinish1||isStartFinish2||isStartFinish3) {
						mTimes++;
						tv_time.setText(DateUtils.secToTime(mTimes));
					}
					handler.sendEmptyMessageDelayed(996, 1000);

					break;
				case 777:
				// Wait for both end notices after a successful stop. mFinishCheckCount values 1 to
				// 4 re-send the end and wait another second; at 5 the screen closes anyway, about
				// five seconds after the first check.
				if (isFinish1&&isFinish2) {
					finishClass();
				}else {
					mFinishCheckCount++;
					if (mFinishCheckCount<5) {
						if(mMeetingServer != null&&mMeetingServer.role.equals("1")){
							sendSocketMessage(5, "", null);
						}
						handler.sendEmptyMessageDelayed(777, 1000);
					} else {
						finishClass();
					}
				}
				break;
                // Second part of a video start: act 1 type 3 carrying the video url, sent on the
                // WebSocket only.
                case 980:
				web = new Websocket();
				web.vid = vid;
				web.uid = mUserInfo.user_id;
				web.act = "1";
				web.body = (String) msg.obj;
				web.type = "3";
				web.token = mMeetingServer.token;
				result = JSON.toJSONString(web);
				wsc.sendTextMessage(result);
				break;
				case   665:
					// Mutes this user, marks them muted in the expert list and restores the role's
					// buttons: the request button for role "2", otherwise the start or end icon
					// plus the hand button.
					setVolumeControlStream(AudioManager.STREAM_MUSIC);
					JumbleService.isMuted = true;
					if (getService() != null) {
						getService().setSelfMuteDeafState(true, false);
					}
					mMeetingServer.setselfmute(mMeetingServer.name,true);
					mAllProAdapter.notifyDataSetChanged();
					include_volume.setVisibility(View.GONE);
					if(mMeetingServer.role.equals("2")){
						iv_start_record.setImageResource(R.drawable.qian_meeting);
						iv_start_record.setVisibility(View.VISIBLE);
					}else {
						if (isRecording) {
							iv_start_record.setImageResource(R.drawable.end_meeting);
						} else {
							iv_start_record.setImageResource(R.drawable.start_meeting);
						}
						iv_shoumai.setImageResource(R.drawable.shou_meeting_selecter);
						iv_shoumai.setVisibility(View.VISIBLE);
						iv_start_record.setVisibility(View.VISIBLE);
					}
					break;
				case  333:
					// Timeout for a pending microphone offer or request. If one is still flagged,
					// it clears both flags, shows the hand button again and releases the mic state
					// through giveMai.
					if(isClickImg||qianType==1){
						isClickImg = false;
						qianType =0;
						include_volume.setVisibility(View.GONE);
						iv_shoumai.setImageResource(R.drawable.shou_meeting_selecter);
						iv_shoumai.setVisibility(View.VISIBLE);
						mMeetingServer.giveMai();
						mAllProAdapter.notifyDataSetChanged();
					}
					break;
				case	332: //giveQuan
					// Takes the microphone directly, with no request needed: unmutes, switches to
					// the call stream and shows the volume meter.
					qianType =0;
					iv_shoumai.setVisibility(View.GONE);
					include_volume.setVisibility(View.VISIBLE);

					mMeetingServer.giveMai();
					setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
					JumbleService.isMuted = false;
					if(getService()!=null){
						getService().setSelfMuteDeafState(false,false);
					}
					mAllProAdapter.notifyDataSetChanged();
					break;
				case  334:
					// This user was named as the new speaker. When isOpenMai() holds it is handled
					// like 335; otherwise the user is unmuted, the meter is shown and every
					// hand-over flag and the countdown are cleared.
					if(mMeetingServer.isOpenMai()){
						handler.sendEmptyMessage(335);
					}else {
						setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
						if (getService() != null) {
							getService().setSelfMuteDeafState(false, false);
						}
						include_volume.setVisibility(View.VISIBLE);

						if(mMeetingServer.role.equals("1")) {
							iv_shoumai.setVisibility(View.GONE);
						}else{
							iv_start_record.setImageResource(R.drawable.qian_meeting);
							iv_start_record.setVisibility(View.INVISIBLE);
						}
						mMeetingServer.giveMai();
						isClickImg = false;
						qianType = 0;
						include_time_view.setVisibility(View.GONE);
						cutdown_time = 0;
						mAllProAdapter.notifyDataSetChanged();
					}
					break;
				case  335:
							// Someone else got the microphone: hides the notice, mutes this user,
							// restores the role's buttons and clears all pending hand-over state.
							include_time_view.setVisibility(View.GONE);
							setVolumeControlStream(AudioManager.STREAM_MUSIC);
							JumbleService.isMuted = true;
							if(getService()!=null){
								getService().setSelfMuteDeafState(true,false);
							}
					       mMeetingServer.setselfmute(mMeetingServer.name,true);
							if(mMeetingServer.role.equals("1")) {
								iv_shoumai.setImageResource(R.drawable.shou_meeting_selecter);
								iv_shoumai.setVisibility(View.VISIBLE);
								include_volume.setVisibility(View.GONE);
							}else{
								include_volume.setVisibility(View.GONE);
								iv_start_record.setImageResource(R.drawable.qian_meeting);
								iv_start_record.setVisibility(View.VISIBLE);
								qianType =0;
							}
					        mMeetingServer.giveMai();
							isClickImg =false;
							qianType =0;
							cutdown_time =0;
							mAllProAdapter.notifyDataSetChanged();
						break;
				case 336:
					     // Hand-over countdown tick. From 5 it shows 4, 3, 2, 1 a second apart,
					     // and at zero it sends the act 10 confirmation unless the user already
					     // confirmed (sendsure).
					     cutdown_time--;
	                         if(cutdown_time <=0){
	                        	 cutdown_time =0;
	                        	 if(sendsure){
	     				              sendsure=false;
	     			                }else {
				                        setCutdown_time(cutdown_time + "秒");
				                         sendSure(mMeetingExpert);
									}
							 }else{
								 setCutdown_time(cutdown_time + "秒");
								 handler.sendEmptyMessageDelayed(336,1000);
							 }
                         break;
				case  337:
					// Posted by sendSure: mutes this user and resets the buttons before the act 10
					// is handled on the channel.
					include_time_view.setVisibility(View.GONE);
					setVolumeControlStream(AudioManager.STREAM_MUSIC);
					JumbleService.isMuted = true;
					if(getService()!=null){
						getService().setSelfMuteDeafState(true,false);
					}
					mMeetingServer.setselfmute(mMeetingServer.name,true);
					if(mMeetingServer.role.equals("1")) {
						iv_shoumai.setImageResource(R.drawable.shou_meeting_selecter);
						iv_shoumai.setVisibility(View.VISIBLE);
						include_volume.setVisibility(View.GONE);
					}else{
						include_volume.setVisibility(View.GONE);
						iv_start_record.setImageResource(R.drawable.qian_meeting);
						iv_start_record.setVisibility(View.VISIBLE);
					}
					mMeetingServer.giveMai();
					mAllProAdapter.notifyDataSetChanged();
					break;
				case 338:
					// Countdown like 336, but at zero it only hides the notice instead of
					// confirming.
					cutdown_time--;
					if(cutdown_time <=0){
						cutdown_time =0;
						if(sendsure){
							sendsure=false;
						}else {
							setCutdown_time(cutdown_time + "秒");
							include_time_view.setVisibility(View.GONE);
						}
					}else{
						setCutdown_time(cutdown_time + "秒");
						handler.sendEmptyMessageDelayed(338,1000);
					}
					break;
				case  990:
					isClicking  = false;
				break;
				case  666:
					// arg1 is the average peak built up by onVolume; the meter image is updated
					// from the resulting amplitude.
					double amp = mSensor.getAmplitude(msg.arg1);
					WXVolumeUtils.updateDisplay(mImageViewVum, amp);
			break;
			}
		};
	};

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Callback from RecordGridviewAdapter after an upload. allupdate drops except for retries,
	 * marked by a non-empty again. Successful video uploads are kept in memory and in db so
	 * getLocalVideo can find the local copy later.
	 */
	@Override
	public void updateRefresh(boolean isSuccess,SourceExpert mSourceExpert) {
		if(StringUtils.isNullOrEmpty(mSourceExpert.again)){
		allupdate--;}
		if(isSuccess){
			if(!StringUtils.isNullOrEmpty(mSourceExpert.tp)&&mSourceExpert.tp.equals("2")){
				try {
					if(mSourceExpertLocals==null)mSourceExpertLocals =new ArrayList<SourceExpert>();
					mSourceExpertLocals.add(mSourceExpert);
					db.save(mSourceExpert);
				} catch (DbException e) {
					e.printStackTrace();
				}	
	}}}

	/**
	 * Shared by getState and start0rFinish, so only one of the two requests is in flight at a
	 * time.
	 */
	private boolean isRunningState =false;
	/**
	 * Asks the server how long until the meeting may start. A countdown of 0 or less lets the host
	 * call start0rFinish(true); a non-host starts only after a start notice has set clientSpeak. A
	 * positive value only shows a toast.
	 */
	private  void  getState(String mClassId2){
		if (!isRunningState) {
			RequestParams params = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			mDsHttpUtils.send(HttpRequest.HttpMethod.GET,
					"https://api.talkroom.example/meeting/countdown/"+mClassId2,params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException httpException, String msg) {
							isRunningState = false;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunningState = false;
							try {
								JSONObject jsonObject =new JSONObject( responseInfo.result.toString());
								String res =jsonObject.optString("res");
								String msg  =jsonObject.optString("msg");
								String data  =jsonObject.optString("data");
								if(res.equals("success")){
									JSONObject jsonObject2 =new JSONObject(data);
									// Stored in the state field; only its sign is checked here.
									state=jsonObject2.optLong("countdown");
									if(state<=0){
										if(mMeetingServer.role.equals("1")){
										start0rFinish(true);}else{
											if(clientSpeak){
												startRecord();
											}else{
												Toast.makeText(mContext, "主持人还没有开麦，请耐心等待！", Toast.LENGTH_LONG).show();
											}
										}
									}else{
										Toast.makeText(mContext, "课程还没有开始哦，请耐心等待！", Toast.LENGTH_LONG).show();
									}
								}else{
									Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
								}
							}catch(JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onStart() {
							isRunningState = true;
							super.onStart();


						}

						@Override
						public void onCancelled() {
							super.onCancelled();
						}

						@Override
						public void onLoading(long total, long current,
											  boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

					});
		}
	}

	/**
	 * GETs the start or stop endpoint, and the reply's data.state must be "1" for the action to
	 * take effect. A confirmed start marks the HTTP path done and begins recording. A confirmed
	 * stop resets the button and adapter and starts the 777 end-notice loop after 1 s.
	 */
	private void start0rFinish(boolean isStart) {
		if (!isRunningState) {
			RequestParams params = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			String url;
			if(isStart)
				url = "https://api.talkroom.example/meeting/start/"+vid;
			else
				url = "https://api.talkroom.example/meeting/stop/"+vid;
			mDsHttpUtils.send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException httpException, String msg) {
							DsLogUtil.e("start0rFinish","msg--"+msg);
							isRunningState=false;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunningState = false;
							DsLogUtil.e("start0rFinish","responseInfo--"+responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
								String res = jsonObject.optString("res");
								String msg = jsonObject.optString("msg");
								String data = jsonObject.optString("data");
								if (res.equals("success")) {
									JSONObject jsonObject2 = new JSONObject(data);
									String ss = jsonObject2.optString("state");
									int state = Integer.valueOf(ss);
									// 1：已开始 0：未开始
									if (isStart) {
										switch (state) {
											case 0:
												Toast.makeText(mContext, "还未到访谈开始时间，请耐心等待！", Toast.LENGTH_LONG).show();
												break;
											case 1:
												//访谈开始啦
												isStartFinish3 = true;
												startRecord();
												break;
										}
									} else {
										switch (state) {
											case 0:
												Toast.makeText(mContext, "未到访谈结束时间，如需结束，请联系管理员", Toast.LENGTH_LONG).show();
												break;
											case 1:
												//访谈结束啦
												iv_start_record.setImageResource(R.drawable.start_meeting);
												mPhotoDialog.dismiss();
												isRecording = false;
												mAllProAdapter.setIsstart(false);
												handler.sendEmptyMessageDelayed(777, 1000);
												break;
										}
									}

								} else {
									//response failure

									Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onStart() {
							isRunningState = true;
							super.onStart();


						}

						@Override
						public void onCancelled() {
							super.onCancelled();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

					});
		}
	}
	/**
	 * With the voice link up, starts the recording UI. Otherwise it only connects, and the start
	 * button must be pressed again once connected.
	 */
	private void startRecord(){
		if(mService!=null&&mService.isConnectionEstablished()){
			updateUI();
		}else{
			connectMumble();
		}
	}

	/**
	 * Starts the host's 996 loop, which re-sends the start notice and runs the clock, and switches
	 * the button to its end icon.
	 */
	private void updateUI(){
		handler.sendEmptyMessageDelayed(996,1000);
		isRecording = true;
		iv_start_record.setImageResource(R.drawable.end_meeting);
		mAllProAdapter.setIsstart(true);
	}
	//Service call back
	private ServiceConnection mConnection = new ServiceConnection() {

		// Casts the binder to reach the PlumbleService, registers the observer before reading the
		// connection state, and then updates the connection dialogs.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = (PlumbleService) ((JumbleService.JumbleBinder) service).getService();
			mService.registerObserver(mObserver);
			updateConnectionState(getService());
		}

		public void onServiceDisconnected(ComponentName className) {
			// Later uses check mService for null, so dropping it here disables sending until the
			// next bind.
			mService = null;
		}
	};

	/**
	 * Set by any start notice; a non-host's getState check needs it before it will start.
	 */
	private boolean clientSpeak;
	private JumbleObserver mObserver = new JumbleObserver() {

		@Override
		public void onConnected() {
			// On connect: moves this user into the meeting's room channel and starts everyone
			// muted. The host then runs 331 to pick the mic state; others get the request button.
			supportInvalidateOptionsMenu();
			updateConnectionState(getService());
			joinChannels(getService().getSessionUser());
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			JumbleService.isMuted = true;
           if(getService()!=null){
			   getService().setSelfMuteDeafState(true,false);
		   }
			  if(mMeetingServer.role.equals("1")){
				  include_volume.setVisibility(View.GONE);
				  iv_shoumai.setImageResource(R.drawable.shou_meeting_selecter);
				  iv_shoumai.setVisibility(View.VISIBLE);
				  handler.sendEmptyMessage(331);
			  }else {
				  include_volume.setVisibility(View.GONE);
				  iv_shoumai.setVisibility(View.GONE);
				  iv_start_record.setVisibility(View.VISIBLE);
				  iv_start_record.setImageResource(R.drawable.qian_meeting);
				  mMeetingServer.setselfmute(mMeetingServer.name,false);
			  }
		}

		@Override
		public void onVolume(short[] frame){
			super.onVolume(frame);
			   // Averages the peak sample of each frame over 16 frames. num goes above 15 on the
			   // sixteenth, and then max/num is posted. Sixteen frames with peak 1000 post
			   // 16000/16 = 1000, after which both counters reset.
			   num ++;
			   int peak = 0;
				for (int i = 0; i < frame.length; i++) {
					if (peak < Math.abs(frame[i])) {
						peak = Math.abs(frame[i]);
					}

				}
				max +=peak;
              if(num>15){
				   Message msg = new Message();
				   msg.what = 666;
				   msg.arg1 = max/num;
				   handler.sendMessage(msg);
				   DsLogUtil.e("info","---onVolume---"+max/num);
				   max = 0;
				   num = 0;
			   }
		}
			

		@Override
		public void onConnecting() {
			updateConnectionState(getService());
			DsLogUtil.e("ob","---onConnecting---");

		}

		@Override
		public void onDisconnected(JumbleException e) {
			updateConnectionState(getService());
			DsLogUtil.e("ob","---onDisconnected---");
			// Losing the voice link always stops the recording state, whatever the connection
			// dialog shows.
			isRecording = false;
		}

		@Override
		public void onUserStateUpdated(IUser user) {
			super.onUserStateUpdated(user);
			// Only users in the channel named by mMeetingServer.room are tracked. Removing and
			// re-adding a known user moves it to the end and stores the newer instance; since all
			// entries are in the room, the channel of entry 0 does not change.
			DsLogUtil.e("ob","---onUserStateUpdated---"+user.getName()+"-id--"+user.getUserId());
			// 只显示讲堂成员
			if (mMeetingServer != null
					&& user.getChannel().getName()
							.equals(mMeetingServer.room)) {
				if (user.getChannel().getName()
						.equals(mMeetingServer.room)) {
					if (!mExpertList.contains(user)) {
						mExpertList.add(user);
					} else {
						mExpertList.remove(user);
						mExpertList.add(user);
					}
					updateUser(user);
				}
			}
		}

		@Override
		public void onUserConnected(IUser user) {
			// Same tracking as onUserStateUpdated, for users who have just joined.
			DsLogUtil.e("ob","---onUserConnected---"+user.getName()+"-id--"+user.getUserId());
			if (mMeetingServer != null
					&& user.getChannel().getName()
					.equals(mMeetingServer.room)) {
				if (user.getChannel().getName()
						.equals(mMeetingServer.room)) {
					if (!mExpertList.contains(user)) {
						mExpertList.add(user);
					} else {
						mExpertList.remove(user);
						mExpertList.add(user);
					}
					updateUser(user);
				}
			}
		}

		@Override
		public void onping(long lastping) {
			// Multiplies the reported ping by 10^-3 and shows it with an ms suffix; 150000 shows
			// as 150ms. Above 2000 it writes the value to a file and closes the screen.
			int ping  =(int)(lastping*Math.pow(10,-3));
			tv_net.setText(ping+"ms");
			if(ping>2000){
				FileUtils.writeF("ping----"+ping,"ping");
				finishClass();
				Toast.makeText(VoiceMeetingRecordActivity.this, "", Toast.LENGTH_LONG).show();
			}

		}

		@Override
			    public void onUserRemoved(IUser user,String reason) {
				// Only tracked users are handled. getMian is called with false for them, and a
				// host without isOpenMai() gets isClickImg cleared so a new offer is possible.
				if (mExpertList.contains(user)) {
					mExpertList.remove(user);
					mMeetingServer.getMian(user,false);
                   if(mMeetingServer.role.equals("1")&&!mMeetingServer.isOpenMai()){
					   isClickImg = false;
				   }
					mAllProAdapter.notifyDataSetChanged();
				}
			
		}

		@Override
		public void onMessageLogged(IMessage newMessage) {
			super.onMessageLogged(newMessage);
			DsLogUtil.e("mmssgg","---onMessageLogged---"+newMessage.getMessage());
			List<String> list = new ArrayList<String>();
			Websocket mSoc;
			try {
				// Voice-channel messages use the same Websocket JSON as the WebSocket path.
				// Anything that does not parse is printed and ignored.
				mSoc = JsonUtils.getBean(newMessage.getMessage(), list, "", Websocket.class);
				// End notice on the channel. It sets isFinish2 and, like the WebSocket path,
				// closes at once for role "2" and otherwise only once both notices are in.
				if ("1".equals(mSoc.act) && "2".equals(mSoc.body)&&"0".equals(mSoc.type)) {
					   DsLogUtil.e("finish","isFinish2");
					     isFinish2 = true;
						if(mMeetingServer.role.equals("2")){
							finishClass();
						}else{
							if(isFinish1&&isFinish2){
								finishClass();
							}
						}
				}else  if ("1".equals(mSoc.act) && "1".equals(mSoc.body)&&"0".equals(mSoc.type)) {
					DsLogUtil.e("ob","---101---"+newMessage.getMessage());
					// Start notice on the channel. The host takes the microphone and is unmuted.
					// Others start the clock unless the channel start was already seen, and stay
					// muted. Both then release mic requests, set clientSpeak and mark the channel
					// path confirmed.
					if(mMeetingServer.role.equals("1")){
						//开麦啦
						iv_start_record.setImageResource(R.drawable.end_meeting);
						iv_start_record.setVisibility(View.VISIBLE);
						include_volume.setVisibility(View.VISIBLE);
						iv_shoumai.setVisibility(View.GONE);
						setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
						JumbleService.isMuted = false;
						if(getService()!=null){
						getService().setSelfMuteDeafState(false, false);}
						mMeetingServer.setselfmute(mMeetingServer.name,false);
					}else{
						//开始啦
						if (!isStartFinish2) {
							handler.sendEmptyMessageDelayed(997,1000);
						}
						Toast.makeText(VoiceMeetingRecordActivity.this, "访谈正式开始", Toast.LENGTH_SHORT).show();
						iv_start_record.setImageResource(R.drawable.qian_meeting);
						iv_start_record.setVisibility(View.VISIBLE);
						include_volume.setVisibility(View.GONE);
						iv_shoumai.setVisibility(View.GONE);
						setVolumeControlStream(AudioManager.STREAM_MUSIC);
						JumbleService.isMuted = true;
						if(getService()!=null){
						getService().setSelfMuteDeafState(true, false);}
						mMeetingServer.setselfmute(mMeetingServer.name,true);

				}
					mMeetingServer.giveMai();
					mAllProAdapter.notifyDataSetChanged();
					clientSpeak =true;
					isStartFinish2 = true;
				} else if("8".equals(mSoc.act)&&"1".equals(mSoc.type)){//抢麦
					// Act 8: the user named in the body asked for the microphone; they are marked
					// in the expert list.
					mMeetingServer.qianMai(mSoc.body);
					mAllProAdapter.notifyDataSetChanged();
				}else if("9".equals(mSoc.act)&&"1".equals(mSoc.type)){//送麦
					// Act 9 offer. If this user currently holds the mic, a pass-on notice with a 5
					// s countdown opens, and the countdown sends act 10 automatically if it is not
					// confirmed.
					if(mMeetingServer.isMayonSelf(mMeetingServer.name)){
						maytype = 1;
						sendsure=false;
						mMeetingExpert =new MeetingExpert();
						mMeetingExpert.uid=mSoc.uid;
						mMeetingExpert.speaker=mSoc.body;
						String ss = "麦克风将转给" + mSoc.uid;
						SpannableString spanString = new SpannableString(ss);
						ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.main));
						// Colors only the part after the fixed prefix, that is, the uid or the
						// word for "you".
						spanString.setSpan(span, "麦克风将转给".length(), ss.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						mTv_name.setText(spanString);
                          tv_1.setText("距离主持人收麦还有");
						 include_time_view.setVisibility(View.VISIBLE);
						 mBtn_send_sure.setText("交麦");
						if(cutdown_time<=0){
							cutdown_time =5;
							handler.sendEmptyMessageDelayed(336,1000);
						}else{
							cutdown_time =5;
						}
						setCutdown_time(cutdown_time + "秒");

					}
					// If this user is the one named in the body, they get an informational notice;
					// with maytype 2, the button only hides it.
					if(mMeetingServer.name.equals(mSoc.body)){
						maytype=2;
						mMeetingExpert =new MeetingExpert();
						mMeetingExpert.uid=mSoc.uid;
						mMeetingExpert.speaker=mSoc.body;
						String ss = "麦克风将转给您";
						SpannableString spanString = new SpannableString(ss);
						ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.main));
						spanString.setSpan(span, "麦克风将转给".length(), ss.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						mTv_name.setText(spanString);
						tv_1.setText("");
						 include_time_view.setVisibility(View.VISIBLE);
						 mBtn_send_sure.setText("知道了");
						if(cutdown_time<=0){
							cutdown_time =5;
							handler.sendEmptyMessageDelayed(336,1000);
						}else{
							cutdown_time =5;
						}
						setCutdown_time(cutdown_time + "秒");
					}
				}else if("10".equals(mSoc.act)&&"1".equals(mSoc.type)){
					// Act 10 confirms the hand-over to the user named in the body. For that user,
					// sendsure stops the countdown from sending again and 334 unmutes them after
					// 500 ms. Everyone else runs 335, the host after 1 s.
					if(mMeetingServer.name.equals(mSoc.body)){
						sendsure =true;
						JumbleService.isMuted = false;
                            handler.sendEmptyMessageDelayed(334,500);
					}else{
						if(mMeetingServer.role.equals("1")) {
							handler.sendEmptyMessageDelayed(335,1000);
						} else {
							handler.sendEmptyMessage(335);
						}

					}
					if(mMeetingServer.role.equals("1")){
						// A cancelled Timer cannot schedule again, which is why mSendMay makes a
						// new one before scheduling.
						timer.cancel();
						timer.purge();}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onAudioException() {
			// Any audio error ends the meeting screen after a short toast.
			Toast.makeText(mContext,"录音功能出错！", Toast.LENGTH_SHORT).show();
			finishClass();
		}

		@Override
		public void onTLSHandshakeFailed(final X509Certificate[] chain) {
			final Server lastServer = getService()
					.getConnectedServer();
			DsLogUtil.e("ob", "---onTLSHandshakeFailed---");
			if (chain.length != 0) {
				try {
					final X509Certificate x509 = chain[0];
					AlertDialog.Builder adb = new AlertDialog.Builder(
							VoiceMeetingRecordActivity.this);
					adb.setTitle("untrusted_certificate");
					try {
						MessageDigest digest = MessageDigest
								.getInstance("SHA-1");
						// getEncoded can throw CertificateEncodingException, a
						// CertificateException, which is caught by the outer catch, so no dialog
						// is shown then.
						byte[] certDigest = digest.digest(x509.getEncoded());
						String hexDigest = new String(Hex.encode(certDigest));
						adb.setMessage(getString(
								R.string.certificate_info,
								x509.getSubjectDN().getName(), x509
										.getNotBefore().toString(), x509
										.getNotAfter().toString(),
								hexDigest));
					} catch (NoSuchAlgorithmException e1) {
						e1.printStackTrace();
						adb.setMessage(x509.toString());
					}

					// the certificate is only trusted once the user accepts it
					adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								final String alias = lastServer
										.getHost();
								final KeyStore trustStore = PlumbleTrustStore
										.getTrustStore(VoiceMeetingRecordActivity.this);
								trustStore.setCertificateEntry(alias, x509);
								PlumbleTrustStore.saveTrustStore(
										VoiceMeetingRecordActivity.this, trustStore
								);
								connectToServer(lastServer);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					adb.setNegativeButton(android.R.string.cancel, null);
					adb.show();
				} catch (CertificateException e1) {
					e1.printStackTrace();
				}
			}

		}

		@Override
		public void onUserTalkStateUpdated(IUser user) {
			super.onUserTalkStateUpdated(user);
			// PASSIVE marks the user as not speaking and TALKING as speaking; any other talk state
			// leaves the flag unchanged.
			if(user.getTalkState()==TalkState.PASSIVE){
				mMeetingServer.updateSpeak(user,false);
			}else {
				if (user.getTalkState() == TalkState.TALKING) {
					mMeetingServer.updateSpeak(user,true);
				}
			}
			mAllProAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPermissionDenied(String reason) {
			DsLogUtil.e("ob","---onPermissionDenied---");
			// Recording stops and the start icon returns, so a start must be tried again once
			// permission is given.
			isRecording = false;
			iv_start_record.setImageResource(R.drawable.start_meeting);
			Toast.makeText(mContext,"请打开录音权限！", Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Number of images added by the last gift animation, so the end runnable removes the same
	 * number.
	 */
	protected int mPayNum = 0;
	private Runnable mSnowRunnable = new Runnable() {


		@Override
		public void run() {
			// The image count comes from the gift's lnum through getImageNum, and the image file
			// path from lid. With the file present, images fall for 5 s; without it the view is
			// removed and the file is downloaded for later gifts.
			mPayNum = getImageNum(Integer.parseInt(mComeLeafs.lnum));
			String  string =Environment.getExternalStorageDirectory()+"/zenratro/zenratro"+mComeLeafs.lid;
			if(StringUtils.fileIsExists(string)) {
				flakeView.addFlakes(mPayNum,string);
				handler.postDelayed(mSnowRunnableEnd, 5000);
			}else{
				mRoot.removeView(flakeView);
				mDsHttpUtils.downloadShuye(mComeLeafs.lurl,mComeLeafs.lid);
			}
		}
	};
	private Runnable mSnowRunnableEnd = new Runnable() {
		@Override
		public void run() {
			flakeView.subtractFlakes(mPayNum);
			mRoot.removeView(flakeView);
		}
	};

	/**
	 * Requests the voice time and, on success or failure alike, plays the video and then
	 * broadcasts its start during a meeting; the reply body is not read.
	 */
	private void updateTimew(){
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		mDsHttpUtils.send(HttpRequest.HttpMethod.GET,"https://api.talkroom.example/get_voice_time/", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String msg) {
				playVideo(mVideoUrl);
				if(isRecording){
					sendSocketMessage(3, mVideoWebUrl, null);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				playVideo(mVideoUrl);
				if (isRecording) {
					sendSocketMessage(3, mVideoWebUrl, null);
				}

			}

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onCancelled() {
				super.onCancelled();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

		});

	}

	@Override
	public void mSendMay(MeetingExpert mMeetingExpert) {
        // The host offers the mic to an expert tapped in the grid. This requires no offer in
        // flight and that the expert has a non-empty isspeak other than "1".
        if(!isClickImg&&mMeetingServer.role.equals("1")&&!StringUtils.isNullOrEmpty(mMeetingExpert.isspeak)&&!mMeetingExpert.isspeak.equals("1")){
			mMeetingExpert.isClick ="1";
			mMeetingExpert.isqianmai ="0";
		  	// If the first listed expert is not speaking and isOpenMai() holds, an act 9 offer
		  	// goes out and waits; otherwise act 10 is sent at once.
		  	if(!mMeetingServer.list.get(0).isspeak.equals("1")){
				if(mMeetingServer.isOpenMai()){
					web = new Websocket();
					web.vid = vid;
					web.uid = mMeetingExpert.name;
					web.act = "9";
					web.body =mMeetingExpert.speaker;
					web.type = "1";
					web.token = mMeetingServer.token;
					result = JSON.toJSONString(web);
					sendChannelMessage(result);
					isClickImg = true;
					mAllProAdapter.notifyDataSetChanged();
				}else{
					sendSure(mMeetingExpert);
					mAllProAdapter.notifyDataSetChanged();
				}
		    }else{
				sendSure(mMeetingExpert);
				mAllProAdapter.notifyDataSetChanged();

			}
			// Replaces the shared timer so a new 6 s timeout starts; 333 then clears the offer if
			// no act 10 has answered it.
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(333);}}, 6000);//呼叫时间
		}
	}
	private void sendSure(MeetingExpert mMeetingExpert){
		// The 337 message is queued first, so the local mute runs on the main thread after this
		// method has sent the act 10.
		handler.sendEmptyMessage(337);
		web = new Websocket();
		web.vid = vid;
		web.uid = mMeetingExpert.name;
		web.act = "10";
		web.body =mMeetingExpert.speaker;
		web.type = "1";
		web.token = mMeetingServer.token;
		result = JSON.toJSONString(web);
		isClickImg = true;
		try {
			sendChannelMessage(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared timeout timer for microphone offers. It is cancelled on destroy and by the host when
	 * act 10 arrives, and mSendMay replaces it.
	 */
	Timer timer =new Timer();

	/**
	 * Flattens the channel tree from the root and moves the user into the first channel whose name
	 * equals the room; with no match the user stays where they are.
	 */
	public  void joinChannels(IUser user) {
		List<IChannel> channels = ModelUtils.getChannelList(mService.getRootChannel());
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).getName().equals(mMeetingServer.room)) {
				mService.moveUserToChannel(user.getSession(),channels.get(i).getId());
				break;
			}
		}
	}
}
