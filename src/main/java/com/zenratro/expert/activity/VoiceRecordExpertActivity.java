/*
 * Runs a lecturer's live voice class screen: it loads course details and uploaded resources, pages
 * in questions and answers, listens on a WebSocket for pushed questions, gifts, listener counts
 * and elapsed time, and streams microphone audio through a Recorder. Starting goes through
 * getState, which checks the class state, asks the server to start it, and only then calls
 * startRecord. Stopping goes through getState with type 3, which sends a finish status and stops
 * the recorder. One Handler carries recorder callbacks, the once-a-second recording tick,
 * reconnect attempts and UI refreshes, so all state changes run on the main thread. Every outgoing
 * socket message needs mSourceServer, filled by the first resource page, and is also passed to
 * recorder.updateTitle.
 */
package com.zenratro.expert.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.zenratro.expert.adapter.GiftsAdapter;
import com.zenratro.expert.adapter.QuestionAdapter;
import com.zenratro.expert.adapter.RecordGridviewAdapter;
import com.zenratro.expert.data.SourceExpert;
import com.zenratro.expert.data.SourceServer;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoLocal;
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.data.Websocket;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.record.core.Recorder;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSBitmaputils;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DateUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.IntentUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.VideoProviderUtils;
import com.zenratro.expert.utils.VolumeUtils;
import com.zenratro.expert.view.DSVideoView;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.FlakeView;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecordExpertActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AbPullToRefreshView.OnFooterLoadListener,
		QuestionAdapter.SendSocket, RecordGridviewAdapter.UpdateRefresh {
	private Context mContext;
	private AbPullToRefreshView mPullRefreshView;
	private FrameLayout mRoot;// 底层根
	private ImageView iv_back;// 返回键
	private ImageView iv_share;// 分享
	private TextView iv_comment;// 问答
	private TextView iv_upsource;// 上传资源
	private TextView iv_gifts;// 送花
	private TextView iv_tigang;// 提纲
	private TextView iv_xiaoxi;
	private TextView iv_gifts_num;
	private SurfaceView iv_volumes_img;
	private ListView lv_questions;
	private ListView lv_gifts;
	private ImageView iv_image;
	private FrameLayout rl_gif;

	private RelativeLayout rl_question_image;
	private ImageView iv_edit_cancel;
	private ImageView iv_edit_content;
	private ImageView iv_delete_list;
	private ImageView iv_delete_gifts;
	private TextView tv_time;
	private TextView tv_text;
	private TextView et_content_hint;
	private TextView et_content;
	private LinearLayout ll_content_true;
	private ImageView iv_start_record;
	private RelativeLayout rl_online_info;
	private TextView tv_online_num;

	private DSVideoView sf_play;
	private RelativeLayout rl_top;
	/** 提纲 */
	private View include_tigang;
	/** 问答 */
	private View include_question;
	/** 礼物 */
	private View include_gifts;
	/** 没有数据 */
	private View include_nodate;
	private RelativeLayout rl_nodataornetwork;
	private ZenratroImageView mDSloadview;
	private TextView tv_isonline;

	/** 封面 */
	private View mImageNomal;

	/** 视频 */
	private View include_video;
	private ImageView iv_video_big;
	private ImageView iv_start_play;

	private HorizontalScrollView hsl_source;
	private GridView grid;
	private TextView mTextViewWord;

	private DsShareUtils mDsShareUtils;
	private DsHttpUtils mDsHttpUtils;
	private UserInfo mUserInfo;
	/**
	 * Number of uploads still pending: set to the count just added in onActivityResult and
	 * decremented in updateRefresh; the upload button only opens the chooser while it is 0.
	 */
	private int allupdate;
	private RecordGridviewAdapter mRecordGridviewAdapter;
	private QuestionAdapter mQuestionAdapter;
	private GiftsAdapter mGiftsAdapter;

	/** 是否在录音 */
	private boolean isRecording = false;
	/**
	 * Class id taken from the launching intent; it is used in request URLs and the socket path,
	 * and startRecord parses it with Integer.valueOf, so it must be numeric before recording
	 * starts.
	 */
	private String vid;
	private VolumeUtils mVolumeUtils;
	/** 资源列表 */
	private List<SourceExpert> mSourceExperts;
	private SourceServer mSourceServer;

	/**
	 * Unread badge counters for gifts and questions; they grow only while their panel is hidden
	 * and are reset when the panel is opened.
	 */
	private int gifNum;
	private int msgNum;

	/**
	 * Elapsed class time in seconds; the MSG_RECORD tick adds one per second while recording, an
	 * act 4 push overwrites it, and messages send it back multiplied by 1000.
	 */
	private int mTimes = 0;

	/**
	 * Last JSON string sent on the socket, shared by the handler and sendSocketMessage.
	 */
	String result;
	private WebSocketConnection wsc;
	Websocket web;
	/**
	 * Set in getAnser's onStart and cleared in both result callbacks, so only one question page
	 * request runs at a time.
	 */
	private boolean isRunning = false;
	private boolean isRunningDetail = false;
	private boolean isSourceRunning;
	/**
	 * Last question page requested; getAnser raises it before sending and lowers it again on
	 * failure so the same page is asked next time.
	 */
	private int page;
	/**
	 * Whether the server reported another question page (next) or another resource page
	 * (nextpage).
	 */
	private boolean next;
	private boolean nextpage;
	private Recorder recorder;
	private String outline;
	private PhotoDialog mPhotoDialog;
	private PhotoDialog photoDialog;
	/**
	 * Which dialog flow is open: 1 for the upload chooser (photoDialog), 2 for the stop
	 * confirmation (mPhotoDialog); the shared dialog button ids in onClick act on this value.
	 */
	private int type = 0;
	/**
	 * Last resource page requested by getVoiceClassDetail; page 1 also carries the course and
	 * stream server details.
	 */
	private int pagesource;
	/**
	 * Path handed to playVideo: a local file when getLocalVideo finds one, otherwise the remote
	 * address.
	 */
	private String mVideoUrl;
	/**
	 * Always the remote address of the selected video, so listeners get a URL they can reach even
	 * when the lecturer plays a local copy.
	 */
	private String mVideoWebUrl;

	public ArrayList<String> selectPics = new ArrayList<String>();
	private ArrayList<VoiceAnswer> mVoiceAnswer = new ArrayList<VoiceAnswer>();
	private ArrayList<VoiceAnswer> mGifts = new ArrayList<VoiceAnswer>();
	/**
	 * True after a successful recorder start; an act 1, body 1, type 0 push clears it, which stops
	 * the per-second status 4 messages.
	 */
	private boolean isStartSocket = false;
	/**
	 * When true, the 777 loop stops resending the finish status.
	 */
	private boolean isFinish = false;

	/**
	 * Counts finish-status resends in the 777 loop: values 1 to 4 send and repost, 5 stops, so
	 * with the direct send in getState there are five in all.
	 */
	private int tickCount;

	/**
	 * Blocks grid clicks for two seconds after one is handled; message 990 clears it.
	 */
	private boolean isClicking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole session so the display does not sleep during a long
		// recording.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.voice_record_expert);
		// Views must be found before initData sizes and binds them, and registerListener needs the
		// adapters initData creates.
		initViews();
		initData();
		registerListener();
	}

	private void initViews() {
		mPullRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mRoot = (FrameLayout) findViewById(R.id.mRoot);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_xiaoxi = (TextView) findViewById(R.id.iv_xiaoxi);
		iv_gifts_num = (TextView) findViewById(R.id.iv_gifts_num);
		iv_volumes_img = (SurfaceView) findViewById(R.id.iv_volumes_img);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		iv_comment = (TextView) findViewById(R.id.iv_comment);
		iv_gifts = (TextView) findViewById(R.id.iv_gifts);
		iv_start_record = (ImageView) findViewById(R.id.iv_start_record);
		iv_delete_list = (ImageView) findViewById(R.id.iv_delete_list);
		iv_delete_gifts = (ImageView) findViewById(R.id.iv_delete_gifts);
		iv_tigang = (TextView) findViewById(R.id.iv_tigang);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_isonline = (TextView) findViewById(R.id.tv_isonline);
		iv_upsource = (TextView) findViewById(R.id.iv_upsource);
		iv_edit_content = (ImageView) findViewById(R.id.iv_edit_content);
		iv_edit_cancel = (ImageView) findViewById(R.id.iv_edit_cancel);
		iv_video_big = (ImageView) findViewById(R.id.iv_video_big);
		hsl_source = (HorizontalScrollView) findViewById(R.id.hsl_source);
		grid = (GridView) findViewById(R.id.grid);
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

		// Draws this view in software instead of hardware.
		mImageNomal.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		include_nodate = findViewById(R.id.include_nodate);
		rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
		mDSloadview = (ZenratroImageView) findViewById(R.id.mDSloadview);
		mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
		// Starts blank; the first-page failure path fills it with the network message.
		mTextViewWord.setText("");

	}

	@SuppressLint("NewApi")
	private void initData() {
		mContext = this;
		// Local database holding records of videos this device uploaded, used to map a remote
		// video back to its local file.
		db = DbUtils.create(this);
		mVideoProviderUtils = new VideoProviderUtils(this);
		// Videos currently on the device; getLocalVideo checks saved local paths against this list
		// so a deleted file is not played.
		mVideoLocals = mVideoProviderUtils.getList();
		flakeView = new FlakeView(mContext);
		try {
			// On a database error the list stays null; getLocalVideo and updateRefresh both handle
			// null.
			mSourceExpertLocals = db.findAll(Selector
					.from(SourceExpert.class));
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Top stage takes full width at a 4:3 ratio, e.g. 1080 wide gives 1080 * 3 / 4 = 810 high.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				DSDeviceUtil.getScreenWidth(mContext),
				DSDeviceUtil.getScreenWidth(mContext) * 3 / 4);
		// Slide-in panels fill what is left below the stage, e.g. 1920 - 810 - 60 status bar =
		// 1050 high.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				DSDeviceUtil.getScreenWidth(mContext),
				DSDeviceUtil.getScreenHeight(mContext)
						- DSDeviceUtil.getScreenWidth(mContext) * 3 / 4
						- DSDeviceUtil.getStatusBarHeight(mContext));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				DSDeviceUtil.getScreenWidth(mContext),
				DSDeviceUtil.getScreenHeight(mContext)
						- DSDeviceUtil.getScreenWidth(mContext) * 3 / 4
						- DSDeviceUtil.getStatusBarHeight(mContext));
		// This margin sits on the params object shared by the outline, question and gift panels,
		// so all three get it; the video panel uses the separate params2 without it.
		params.rightMargin = DSDeviceUtil.getScreenWidth(mContext) * 3 / 4;
		params.gravity = Gravity.BOTTOM;
		wsc = new WebSocketConnection();
		rl_top.setLayoutParams(layoutParams);
		include_tigang.setLayoutParams(params);
		include_question.setLayoutParams(params);
		include_gifts.setLayoutParams(params);
		include_video.setLayoutParams(params2);

		mDsShareUtils = new DsShareUtils(mContext);
		mDsHttpUtils = new DsHttpUtils(mContext);
		mPhotoDialog = new PhotoDialog(mContext, this, 6);
		photoDialog = new PhotoDialog(mContext, this, 4);
		vid = getIntent().getStringExtra("vid");
		// Session info saved at login; when it is null, requests go out without the sesstoken
		// header.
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
		mVolumeUtils = new VolumeUtils();
		// Volume meter draws on this SurfaceView; handler message 2 feeds it levels.
		mVolumeUtils.initVolumes(iv_volumes_img, this);
		mVolumeUtils.setDrawing(true);

		// The resource list, the questions and the socket are all started together; their results
		// arrive asynchronously and in any order.
		getVoiceClassDetail(vid);
		getAnser(vid);
		connect();
	}

	@SuppressLint("NewApi")
	private void playVideo(String path) {
		// Hides the play button and shows the video view before starting, so the cover stays until
		// onPrepared hides it.
		iv_start_play.setVisibility(View.GONE);
		sf_play.setVisibility(View.VISIBLE);
		sf_play.setVideoPath(path);
		sf_play.requestFocus();
		sf_play.start();
	}

	@SuppressLint("NewApi")
	private void registerListener() {
		mRecordGridviewAdapter.setupdateRefresh(this);
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_tigang.setOnClickListener(this);
		iv_start_record.setOnClickListener(this);
		iv_comment.setOnClickListener(this);
		iv_gifts.setOnClickListener(this);
		iv_start_record.setOnClickListener(this);
		iv_upsource.setOnClickListener(this);
		iv_edit_cancel.setOnClickListener(this);
		iv_edit_content.setOnClickListener(this);
		iv_delete_list.setOnClickListener(this);
		iv_delete_gifts.setOnClickListener(this);
		grid.setOnItemClickListener(this);
		iv_start_play.setOnClickListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		// Both gestures are turned off here, so question paging runs through fillAnswer following
		// next rather than through user pulls.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(false);

		// Retry view on the no-data screen: with network, it resets both page counters to 0 and
		// clears both lists so the next requests ask for page 1 again and redo the first-page
		// setup, reconnecting the socket only if it has dropped.
		rl_nodataornetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DSDeviceUtil.isNetworkAvailable(mContext)) {
					if (!isRunningDetail) {
						page = 0;
						pagesource = 0;
						mVoiceAnswer.clear();
						mSourceExperts.clear();
						getVoiceClassDetail(vid);
						getAnser(vid);
						if (!wsc.isConnected()) {
							connect();
						}
					}
				} else {
					Toast.makeText(mContext, "请检查网络设置", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		sf_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Fits the view to the real video size once known, then swaps the cover image for
				// the video.
				sf_play.adjustAspectRatio(sf_play, mp.getVideoWidth(),
						mp.getVideoHeight());
				sf_play.setVisibility(View.VISIBLE);
				iv_video_big.setVisibility(View.GONE);
			}
		});

		sf_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// While recording, tells listeners the video has ended with an act 7 message
				// carrying the current time as endtime.
				if (isRecording) {
					sendSocketMessage(6, "", null);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回键
			// While recording, leaving needs confirmation; type 2 makes the dialog's confirm
			// button stop the class.
			if (isRecording) {
				type = 2;
				mPhotoDialog.show();
			} else {
				finish();
			}
			break;
		case R.id.iv_start_play:
			// While recording, updateTimew plays the video and then tells listeners it started;
			// otherwise it just plays locally.
			if (isRecording) {
				updateTimew();
			} else {
				playVideo(mVideoUrl);
			}
			break;
		// Confirm button shared by both dialogs; playback is stopped first, then type decides
		// between picking photos (1) and stopping the class (2).
		case R.id.mBtnPhoto:
			if (sf_play.isPlaying()) {
				sf_play.stopPlayback();
			}
			if (type == 1) {
				// Pauses meter drawing while another screen is in front.
				mVolumeUtils.setDrawing(false);
				IntentUtils.selectPhoto(0, 9, this);
				photoDialog.dismiss();
			} else if (type == 2) {
				getState(vid, 3);
			}
			break;
		case R.id.mBtnCarmera:
			if (type == 1) {
				if (sf_play.isPlaying()) {
					sf_play.stopPlayback();
				}
				mVolumeUtils.setDrawing(false);
				// Video chooser; its result comes back in onActivityResult with result code 10002.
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
			// Outline editor; an edited outline returns with result code 10003.
			startActivityForResult(new Intent(mContext,
					VoiceEditInfoActivity.class).putExtra("tigang", true)
					.putExtra("vid", vid).putExtra("intro", outline), 0);
			break;
		case R.id.iv_delete_gifts:
			exitAnima(include_gifts);
			break;
		case R.id.iv_delete_list:
			exitAnima(include_question);
			break;
		case R.id.iv_comment:
			// Opening the questions panel clears the unread count and its badge.
			msgNum = 0;
			iv_xiaoxi.setVisibility(View.GONE);
			enterAnima(include_question);
			break;
		case R.id.iv_start_record:
			// While recording the button asks to stop; otherwise it begins the state check that
			// leads to starting.
			if (isRecording) {// 录制
				type = 2;
				mPhotoDialog.show();
			} else {
				getState(vid, 1);
			}
			break;
		case R.id.iv_gifts:
			gifNum = 0;
			iv_gifts_num.setVisibility(View.GONE);
			enterAnima(include_gifts);
			break;
		case R.id.iv_tigang:
			// Shows the saved outline text, or the empty hint when there is none.
			if (!StringUtils.isNullOrEmpty(outline)) {
				ll_content_true.setVisibility(View.VISIBLE);
				et_content.setText(outline);
				et_content_hint.setVisibility(View.GONE);
			} else {
				ll_content_true.setVisibility(View.GONE);
				et_content_hint.setVisibility(View.VISIBLE);
			}
			enterAnima(include_tigang);
			break;
		case R.id.iv_upsource:
			// New uploads are refused while earlier ones are still counted in allupdate.
			if (allupdate == 0) {
				type = 1;
				photoDialog.show();
			} else {
				Toast.makeText(mContext, "正在进行上传资源，稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	private void getVoiceClassDetail(String id) {
		// The page counter is raised before sending, so page 1 is the first request after a reset.
		if (!isSourceRunning) {
			pagesource++;
			RequestParams params = new RequestParams();
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			params.addBodyParameter("page", "" + pagesource);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
					AppConstant.getUrl(id, "/source"), params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// Only a first-page failure shows the retry screen and rolls the
							// counter back to 0, so a retry asks page 1 again; later page failures
							// keep the counter advanced.
							if (pagesource == 1) {
								include_nodate.setVisibility(View.VISIBLE);
								mDSloadview.setVisibility(View.GONE);
								rl_nodataornetwork.setVisibility(View.VISIBLE);
								mTextViewWord.setText("请检查网络连接");
								pagesource--;// 加载数据失败减一
							}
						}

						@Override
						public void onStart() {
							super.onStart();
							// Spinner only for the first page; later pages load silently.
							if (pagesource == 1) {
								include_nodate.setVisibility(View.VISIBLE);
								mDSloadview.setVisibility(View.VISIBLE);
								rl_nodataornetwork.setVisibility(View.GONE);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							mDSloadview.setVisibility(View.GONE);
							rl_nodataornetwork.setVisibility(View.GONE);
							include_nodate.setVisibility(View.GONE);
							List<String> list = new ArrayList<String>();
							list.add("data");
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result.toString());
								String res = jsonObject.optString("res");
								String msg = jsonObject.optString("msg");
								if (res.equals("success")) {
									// Only page 1 carries course details: the outline, the stream
									// server block at data.server and the listener count.
									if (pagesource == 1) {
										List<String> listso = new ArrayList<String>();
										listso.add("data");
										listso.add("server");
										String ss = jsonObject
												.optString("data");
										JSONObject jsonObject1 = new JSONObject(
												ss);
										outline = jsonObject1
												.optString("outline");
										mSourceServer = JsonUtils.getBean(
												responseInfo.result, listso, "",
												SourceServer.class);// 课程相关信息
										tv_online_num.setVisibility(View.VISIBLE);
										tv_online_num
												.setText(mSourceServer.total_listeners);
									}
									// Resources at data.source are appended, so pages build up one
									// list in order.
									List<SourceExpert> experts = JsonUtils
											.getBeanList(responseInfo.result,
													list, "source",
													SourceExpert.class);
									mSourceExperts.addAll(experts);
									initGridView(grid);
									// The adapter is given the last item and the list size, or
									// null and 0 when the list is empty.
									if (mSourceExperts.size() != 0) {
										mRecordGridviewAdapter
												.setmSourceExpert(
														mSourceExperts
																.get(mSourceExperts
																		.size() - 1),
														mSourceExperts.size());// 设置持有者
									} else {
										mRecordGridviewAdapter.setmSourceExpert(
												null, 0);// 设置持有者
									}
									mRecordGridviewAdapter.notifyDataSetChanged();
									// 判断下一页

									String json = new JSONObject(
											responseInfo.result)
											.optString("data");
									JSONObject object = new JSONObject(json);
									// While data.next is true the method calls itself, so all
									// pages load one after another; e.g. next true on pages 1 and
									// 2 and false on 3 makes three requests.
									nextpage = object
											.optBoolean("next");
									if (nextpage) {
										getVoiceClassDetail(vid);
									}
								} else {
									Toast.makeText(mContext, msg,
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Chooser screens are told apart by result code, not request code, since both are started
		// with request code 0.
		switch (resultCode) {
		case 10001:
			// Each picked photo path becomes a new resource entry; allupdate is set to the number
			// added.
			ArrayList<String> arrayList = data.getStringArrayListExtra("datalist");
			for (int i = 0; i < arrayList.size(); i++) {
				mSourceExperts.add(new SourceExpert(arrayList.get(i), "1",
						"1", "1", ""));
			}
			allupdate = arrayList.size();
			initGridView(grid);
			break;
		case 10002:
			// A chosen video becomes one resource entry carrying the device video id; the fourth
			// constructor argument is "2" here and "1" for photos.
			VideoLocal mVideoLocal = (VideoLocal) data
					.getSerializableExtra("VideoLocal");
			allupdate = 1;
			mSourceExperts.add(new SourceExpert(mVideoLocal.path, "1", "1",
					"2", ""+mVideoLocal.id));
			initGridView(grid);
			break;
		case 10003:
			String content = data.getStringExtra("content");
			// Both branches store the returned text as the outline; empty text shows the hint
			// instead of the content block.
			if (!StringUtils.isNullOrEmpty(content)) {
				ll_content_true.setVisibility(View.VISIBLE);
				et_content_hint.setVisibility(View.GONE);
				et_content.setText(content);
				outline = content;
			} else {
				ll_content_true.setVisibility(View.GONE);
				et_content_hint.setVisibility(View.VISIBLE);
				et_content.setText(content);
				outline = content;
			}
			break;
		}
	}

	/**
	 * 进入动画
	 */
	private void enterAnima(View view) {
		// Hides the volume meter so it does not draw over the opening panel; the panel is made
		// visible before the animation starts.
		iv_volumes_img.setVisibility(View.INVISIBLE);
		Animation mTranslateAnimation = AnimationUtils
				.loadAnimation(getApplicationContext(), R.anim.jx_dialog_enter);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(mTranslateAnimation);
	}

	/**
	 * 退出动画
	 */
	private void exitAnima(final View view) {
		// Restores the volume meter; the panel is set to GONE and then given the exit animation.
		iv_volumes_img.setVisibility(View.VISIBLE);
		Animation mTranslateAnimation = AnimationUtils
				.loadAnimation(getApplicationContext(), R.anim.jx_dialog_exit);
		view.setVisibility(View.GONE);
		view.startAnimation(mTranslateAnimation);
	}

	/**
	 * 计算GridView的宽度和列数
	 */
	private void initGridView(GridView gl_bottom) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int size = mSourceExperts.size();
		// Grid width grows with the item count to hold one row, e.g. 5 items give 5 times the
		// 104px dimension, with one column per item.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) mContext.getResources().getDimension(
						R.dimen.dd_dimen_104px)
						* size, LinearLayout.LayoutParams.MATCH_PARENT);
		gl_bottom.setLayoutParams(params);
		gl_bottom.setColumnWidth((int) mContext.getResources().getDimension(
				R.dimen.dd_dimen_100px));// 必须
		// No stretching, so columns keep the fixed 100px width set above.
		gl_bottom.setStretchMode(GridView.NO_STRETCH);
		gl_bottom.setHorizontalSpacing((int) mContext.getResources()
				.getDimension(R.dimen.dd_dimen_4px));
		gl_bottom.setNumColumns(size);
		mRecordGridviewAdapter.notifyDataSetChanged();
		// Message 998 scrolls the strip to its end so the newest item shows.
		handler.sendEmptyMessage(998);
	}

	@Override
	@SuppressLint("NewApi")
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isClicking) {
			// A Timer thread cannot touch views, so it only posts 990 to the handler, which clears
			// the flag two seconds later on the main thread.
			isClicking = true;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(990);
				}
			}, 2 * 1000);
			SourceExpert mSourceExpert = mSourceExperts.get(position);
			// Items with no URL are ignored; otherwise the clicked item becomes the only selected
			// one.
			if (!StringUtils.isNullOrEmpty(mSourceExpert.url)) {
				for (int i = 0; i < mSourceExperts.size(); i++) {
					mSourceExperts.get(i).isSelect = "";
				}
				mSourceExperts.get(position).isSelect = "1";
				mRecordGridviewAdapter.notifyDataSetChanged();
				switch (parent.getId()) {
				case R.id.grid:
					sf_play.stopPlayback();
					if (!StringUtils.isNullOrEmpty(mSourceExpert.tp)) {
						// Type "1" is an image: the stage switches to the image view and, while
						// recording, the URL is pushed to listeners.
						if (mSourceExpert.tp.equals("1")) {
							if (sf_play.isPlaying()) {
								sf_play.pause();
							}
							rl_gif.setVisibility(View.GONE);
							include_video.setVisibility(View.GONE);
							tv_text.setVisibility(View.GONE);
							iv_image.setVisibility(View.VISIBLE);
							rl_question_image.setBackgroundColor(mContext
									.getResources().getColor(R.color.ds7db451));
							rl_question_image.setVisibility(View.VISIBLE);
							BitmapHelp.getBitmapUtils(mContext, iv_image,
									mSourceExpert.url, 1, false, true, false);
							if (isRecording) {
								sendSocketMessage(2, mSourceExpert.url, null);
							}
						} else if (mSourceExpert.tp.equals("2")) {
							sf_play.stopPlayback();
							include_video.setVisibility(View.VISIBLE);
							tv_text.setVisibility(View.GONE);
							sf_play.setVisibility(View.GONE);
							iv_start_play.setVisibility(View.VISIBLE);
							rl_question_image.setVisibility(View.GONE);
							rl_gif.setVisibility(View.GONE);
							iv_video_big.setVisibility(View.VISIBLE);
							// Swaps in this device's saved record for the same remote URL, whose
							// mImagepath is a local file path kept only if that file is still
							// listed.
							mSourceExpert = getLocalVideo(mSourceExpert, mSourceExpertLocals, mVideoLocals);
							if (!StringUtils
									.isNullOrEmpty(mSourceExpert.mImagepath)) {
								// A local copy gives both the cover and the play path; otherwise
								// the cover is built from the remote URL and the video streams
								// from it.
								iv_video_big.setImageBitmap(VideoProviderUtils
										.getBitmap(mSourceExpert.mImagepath));
								mVideoUrl = mSourceExpert.mImagepath;
							} else {
								BitmapHelp.getBitmapUtils(mContext,
										iv_video_big, DSBitmaputils
												.getVideoUrl2(mSourceExpert.url),
										1, false, true, false);
								mVideoUrl = mSourceExpert.url;
							}
							mVideoWebUrl = mSourceExpert.url;
						}
					}
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the recorder if still live, drops all pending handler messages so the per-second
		// tick and gift animations end, and closes the socket.
		if (isRecording) {
			iv_start_record.setImageResource(R.drawable.start_record_selecter);
			isRecording = false;
			recorder.stop();
		}
		handler.removeCallbacksAndMessages(null);
		wsc.disconnect();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Ends the footer animation at once and only fetches when the last page said more exist.
		mPullRefreshView.onFooterLoadFinish();
		if (next) {
			getAnser(vid);
		}
	}

	/**
	 * 获得问答
	 */
	private void getAnser(String mClassId2) {
		if (!isRunning) {
			page++;
			RequestParams params = new RequestParams();
			// Session info is reread on every call, so a refreshed token is picked up.
			mUserInfo = mDsShareUtils
					.getEntryForShare("Userinfo", UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			params.addBodyParameter("page", "" + page);
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
					AppConstant.getUrl(mClassId2, "/qa/index"), params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException,
								String msg) {
							// 加载网络数据失败
							isRunning = false;
							// Rolls back the page raised above so the same page is requested next
							// time.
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
	 * 填充问答数据
	 */
	protected void fillAnswer(String result) {
		try {
			LogUtils.e("q_list" + result);
			String json = new JSONObject(result).optString("data");
			JSONObject object = new JSONObject(json);
			// 判断是否存在下一页
			next = object.optBoolean("next");
			// On page 1 the badge first shows the server's total qa_count, or is hidden when it is
			// 0.
			if (page == 1) {
				int qa_count = object.optInt("qa_count");
				if (qa_count == 0) {
					iv_xiaoxi.setVisibility(View.GONE);
				} else {
					iv_xiaoxi.setVisibility(View.VISIBLE);
					iv_xiaoxi.setText("" + qa_count);
				}
			}
			List<String> list = new ArrayList<String>();
			list.add("data");
			List<VoiceAnswer> mVoiceAnswers = new ArrayList<VoiceAnswer>();
			// Questions at data.qa are appended after earlier pages.
			mVoiceAnswers = JsonUtils.getBeanList(result, list, "qa",
					VoiceAnswer.class);
			mVoiceAnswer.addAll(mVoiceAnswers);
			mQuestionAdapter.notifyDataSetChanged();
			// On page 1 the badge is then shown or hidden by whether this page had any questions,
			// keeping the count text set above.
			if (page == 1) {
				if (mVoiceAnswers != null) {
					if (mVoiceAnswers.size() != 0) {
						iv_xiaoxi.setVisibility(View.VISIBLE);
					} else {
						iv_xiaoxi.setVisibility(View.GONE);
					}
				} else {
					iv_xiaoxi.setVisibility(View.GONE);
				}
			}
			// Chains the next page right away, so all pages load one after another; a parse error
			// stops the chain because the exception is caught here.
			if (next) {
				getAnser(vid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加问答
	 */
	private void addAnswer(VoiceAnswer mAdd) {
		// The unread badge only counts questions that arrive while the panel is hidden.
		if (include_question.getVisibility() == View.GONE) {
			msgNum++;
			iv_xiaoxi.setVisibility(View.VISIBLE);
			iv_xiaoxi.setText("" + msgNum);
		}
		// Newest question goes to the top and the list scrolls there.
		mVoiceAnswer.add(0, mAdd);
		lv_questions.setSelection(0);
		mQuestionAdapter.notifyDataSetChanged();// 添加问答
	}

	/**
	 * 添加礼物
	 */
	private void addGifts(VoiceAnswer mAdd) {
		DsLogUtil.e("gift", "mAdd---" + mAdd.toString());
		// Same unread rule as questions, for gifts.
		if (include_gifts.getVisibility() == View.GONE) {
			gifNum++;
			iv_gifts_num.setVisibility(View.VISIBLE);
			iv_gifts_num.setText("" + gifNum);
		}

		// Both branches end with the new gift first in the list.
		if (mGifts.size() == 0) {
			mGifts.add(mAdd);
		} else {
			mGifts.add(0, mAdd);
		}
		lv_gifts.setSelection(0);
		mGiftsAdapter.notifyDataSetChanged();// 添加礼物
	}

	@Override
	public void mSendSocket(VoiceAnswer mVoiceAnswer) {
		// Callback from the question list; only while recording is the chosen question pushed as
		// an answer (act 5) and shown on the stage in place of the image.
		if (isRecording) {
			sendSocketMessage(1, "", mVoiceAnswer);
			tv_text.setText(StringUtils.addStringLight(mContext,
					mVoiceAnswer.que));
			rl_question_image.setBackgroundResource(R.drawable.text_bg);
			rl_question_image.setVisibility(View.VISIBLE);
			tv_text.setVisibility(View.VISIBLE);
			iv_image.setVisibility(View.GONE);
		}
	}

	/**
	 * 连接WebSocket接收推送数据，断开后一秒重连
	 */
	private void connect() {
		try {
			// The socket path ends with the class id, so only this class's pushes arrive.
			wsc.connect("ws://td.voice-app.example/voice/" + vid,
					new WebSocketConnectionHandler() {

						@Override
						public void onClose(int code, String reason) {
							// Every close starts a thread that waits one second and reconnects, so
							// the link keeps retrying for as long as closes keep coming.
							LogUtils.e("error");
							new Thread() {
								public void run() {
									try {
										Thread.sleep(1000);
										wsc.reconnect();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}.start();
						}

						@Override
						public void onOpen() {
							LogUtils.e("suc");
						}

						@Override
						public void onTextMessage(String payload) {
							LogUtils.e("new message" + payload);
							// Text frames are the only pushes handled; raw and binary frames are
							// ignored.
							initPlayData(payload);
						}

						@Override
						public void onRawTextMessage(byte[] payload) {

						}

						@Override
						public void onBinaryMessage(byte[] payload) {

						}

					});
		} catch (WebSocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理接收推送来的数据
	 */
	protected void initPlayData(String result) {
		try {
			List<String> list = new ArrayList<String>();
			// Pushes are parsed into act, type and body; body holds nested JSON or a plain value
			// depending on act.
			Websocket mSoc = JsonUtils.getBean(result, list, "",
					Websocket.class);// 解析推送来的消息
			DsLogUtil.e("msg", "mSoc---" + mSoc.toString());
			// A gift is added to the list, then parsed again as the animation source, and the
			// flake view is added to the root for mSnowRunnable to fill.
			if ("6".equals(mSoc.act)) { // 6 送花
				VoiceAnswer mTiwen = JsonUtils.getBean(mSoc.body, list, "",
						VoiceAnswer.class);
				addGifts(mTiwen);
				mComeLeafs = JsonUtils.getBean(mSoc.body, list, "",
						VoiceAnswer.class);
				mComeLeafs.act = "6";
				mRoot.addView(flakeView);
				handler.postDelayed(mSnowRunnable, 0);
			} else if ("2".equals(mSoc.act)) { // 2 提问
				VoiceAnswer mTiwen = JsonUtils.getBean(mSoc.body, list, "",
						VoiceAnswer.class);
				addAnswer(mTiwen);
			} else if ("3".equals(mSoc.act)) {
				// Act 3 carries the current listener count as its body.
				tv_online_num.setText("在线人数:" + mSoc.body);
			} else if ("1".equals(mSoc.act) && "2".equals(mSoc.body)
					&& "0".equals(mSoc.type)) {
				// Act 1 with body 2 and type 0 ends the class from the server side: the socket
				// closes and the caller gets result code 999.
				wsc.disconnect();
				setResult(999);
				finish();
			} else if ("1".equals(mSoc.act) && "1".equals(mSoc.body)
					&& "0".equals(mSoc.type)) {
				// Act 1 with body 1 and type 0 stops the per-second status sends from MSG_RECORD.
				isStartSocket = false;
			} else if ("1".equals(mSoc.act) && "2".equals(mSoc.body)
					&& "0".equals(mSoc.type)) {
				isFinish = true;
			} else if ("4".equals(mSoc.act)) {
				// Act 4 carries elapsed milliseconds, e.g. "125000" becomes 125 seconds before
				// formatting; a non-numeric body throws and is caught below.
				mTimes = Integer.parseInt(mSoc.body) / 1000;
				tv_time.setText(DateUtils.secToTime(mTimes));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Number of flakes added by the last gift, kept so mSnowRunnableEnd removes the same number.
	 */
	protected int mPayNum = 0;

	VideoProviderUtils mVideoProviderUtils;
	List<VideoLocal> mVideoLocals;

	private Runnable mSnowRunnable = new Runnable() {
		@Override
		public void run() {
			// Flake count comes from the gift's lnum through getImageNum; the image file is named
			// by lid under the external storage folder.
			mPayNum = getImageNum(Integer.parseInt(mComeLeafs.lnum));
			String string = Environment.getExternalStorageDirectory()
					+ "/zenratro/zenratro" + mComeLeafs.lid;
			File folder = new File(Environment.getExternalStorageDirectory(),
					"zenratro");
			// The path is checked against the folder after resolving it, so a lid holding ".."
			// segments cannot reach files outside; such gifts show no animation.
			if (!isInsideFolder(folder, new File(string))) {
				return;
			}
			// With the image on disk the flakes fall for 5 seconds; otherwise the view is removed
			// and the image is downloaded.
			if (StringUtils.fileIsExists(string)) {
				flakeView.addFlakes(mPayNum, string);
				handler.postDelayed(mSnowRunnableEnd, 5000);
			} else {
				mRoot.removeView(flakeView);
				mDsHttpUtils.downloadShuye(mComeLeafs.lurl, mComeLeafs.lid);
			}
		}
	};

	private Runnable mSnowRunnableEnd = new Runnable() {
		@Override
		public void run() {
			// Removes the flakes added by the last gift, then detaches the view.
			flakeView.subtractFlakes(mPayNum);
			mRoot.removeView(flakeView);
		}
	};
	private FlakeView flakeView;
	private VoiceAnswer mComeLeafs;
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Cases 1 to 4 are sent by the Recorder, which is built with this handler.
			case 1:// 开始录音
				Log.i("info", "Start record");

				iv_volumes_img.setVisibility(View.VISIBLE);
				break;
			case 2:// 音量刷新
				mVolumeUtils.drawVolume(msg);
				break;
			case 3:// 停止录音
				Log.i("VoiceRecord", "Stop record");
				iv_start_record
						.setImageResource(R.drawable.start_record_selecter);
				mVolumeUtils.setDrawing(false);
				isRecording = false;
				iv_volumes_img.setVisibility(View.GONE);
				break;

			// A recorder error resets the recording state; with network available it starts up to
			// three restart attempts, the first after 1.5 seconds.
			case 4:// 录音异常
				Log.i("VoiceRecord", "Exception code: " + msg.arg1 + " Message: "
						+ msg.obj);
				iv_start_record
						.setImageResource(R.drawable.start_record_selecter);
				isRecording = false;
				mQuestionAdapter.setRecoding(false, true);
				mVolumeUtils.setDrawing(false);
				iv_volumes_img.setVisibility(View.GONE);
				if (DSDeviceUtil.isNetworkAvailable(mContext)) {
					reconnectCount = 0;
					Toast.makeText(mContext, "网络连接错误,正在进行重连!",
							Toast.LENGTH_LONG).show();
					handler.sendEmptyMessageDelayed(RECONNECT_STATE, 1500);
				} else {
					Toast.makeText(mContext, "没有可用网络!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			// Scroll target is past the content width (108px dimension per item plus the screen
			// width); HorizontalScrollView clamps it, so the strip lands at its right end.
			case 998:
				hsl_source.scrollTo((int) mContext.getResources().getDimension(
						R.dimen.dd_dimen_108px)
						* mSourceExperts.size()
						+ DSDeviceUtil.getScreenWidth(mContext),
						(int) grid.getY());
				break;
			case MSG_GIFT:
				// Builds an act 1, type 3 message whose body is the message object, with the same
				// fields and token as the other status messages.
				web = new Websocket();
				web.vid = vid;
				web.uid = mUserInfo.user_id;
				web.act = "1";
				web.body = (String) msg.obj;
				web.type = "3";
				web.token = mSourceServer.token;
				result = JSON.toJSONString(web);
				wsc.sendTextMessage(result);
				recorder.updateTitle(result);
				break;
			case 777:
				// Resends the finish status once a second until tickCount reaches 5 or isFinish is
				// set.
				if (!isFinish) {
					tickCount++;
					if (tickCount < 5) {
						sendSocketMessage(5, "", null);
						handler.sendEmptyMessageDelayed(777, 1000);
					}
				}
				break;
			case RECONNECT_STATE:	
				// Attempts 1, 2 and 3 call startRecord(false); the fourth arrival stops. A failed
				// restart with -1 posts this message again, so the count limits the chain.
				reconnectCount++;
				if (reconnectCount < 4) {
					startRecord(false);
				}
				break;
			case MSG_RECORD:
				// Self-reposting one-second tick: it keeps running whether or not recording, but
				// only counts time and sends status 4 while recording, connected and isStartSocket
				// is set.
				if (isRecording) {
					mTimes++;
					tv_time.setText(DateUtils.secToTime(mTimes));
					if (wsc.isConnected()) {
						if (isStartSocket) {
							sendSocketMessage(4, "", null);
						}
					}
				}
				handler.sendEmptyMessageDelayed(MSG_RECORD, 1000);
				break;
			case RECONNECT_STATE_TIME:
				// After a restart, shows the kept time and sends one status 4 so listeners see the
				// class is live again.
				tv_time.setText(DateUtils.secToTime(mTimes));
				sendSocketMessage(4, "", null);
				break;
			case 990:
				// Ends the two-second grid click lock set in onItemClick.
				isClicking = false;
				break;
			default:
				break;
			}
		};
	};
	private int reconnectCount;

	private static final int MSG_GIFT = 980;
	private static final int MSG_RECORD = 996;
	/**
	 * Handler message codes; each must stay distinct from the others and from 1 to 4, 777, 990 and
	 * 998 used in the switch.
	 */
	private static final int RECONNECT_STATE = 10001;
	private static final int RECONNECT_STATE_TIME = 997;
	private DbUtils db;
	List<SourceExpert> mSourceExpertLocals;

	private int getImageNum(int num) {
		// One gift gives 10 flakes, each extra one 5 more, capped at 50: 3 gives 20, 9 gives 50,
		// 20 stays at 50.
		return (num == 1) ? 10 : ((num - 1) * 5 + 10 >= 50 ? 50 : (num - 1) * 5 + 10);
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// Canonical paths resolve ".." and links before comparing; the trailing separator
			// stops a sibling like "zenratro2" from matching the prefix. Any IOException counts as
			// outside.
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}

	private void sendSocketMessage(int type, String url, VoiceAnswer mVoiceAnswer) {
		// Session info is reread before each send; mSourceServer supplies the token and the
		// recorder must already exist, since every branch calls recorder.updateTitle.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		switch (type) {
		case 1:
			sendWebAnwer(mVoiceAnswer);
			break;
		case 2:
			web = new Websocket();
			web.vid = vid;
			web.uid = mUserInfo.user_id;
			web.act = "1";
			web.body = url;
			web.type = "2";
			web.token = mSourceServer.token;
			result = JSON.toJSONString(web);
			wsc.sendTextMessage(result);
			recorder.updateTitle(result);
			break;
		case 3:
			// Type 3 marks a video start: stime is the current time in milliseconds (90 seconds
			// gives "90000") and endtime "0".
			sendWebAnwer("" + mTimes * 1000, url, "0");
			break;
		case 4:
			web = new Websocket();
			web.vid = vid;
			web.uid = mUserInfo.user_id;
			web.act = "1";
			// Type 4 is the "live" status (body 1) and type 5 the "finished" status (body 2), both
			// with type "0".
			web.body = "1";
			web.type = "0";
			web.token = mSourceServer.token;
			result = JSON.toJSONString(web);
			wsc.sendTextMessage(result);
			recorder.updateTitle(result);
			break;
		case 5:
			web = new Websocket();
			web.vid = vid;
			web.uid = mUserInfo.user_id;
			web.act = "1";
			web.body = "2";
			web.type = "0";
			web.token = mSourceServer.token;
			result = JSON.toJSONString(web);
			wsc.sendTextMessage(result);
			recorder.updateTitle(result);
			break;
		case 6:// 视频播放结束推送
			// Type 6 marks a video end: stime "0" and the current milliseconds as endtime.
			sendWebAnwer("0", url, "" + mTimes * 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * 回答问题推送
	 */
	private void sendWebAnwer(VoiceAnswer answer) {
		// The answer object itself becomes the JSON body of an act 5, type 5 message.
		String jsonString = JSON.toJSONString(answer);
		web = new Websocket();
		web.vid = vid;
		web.uid = mUserInfo.user_id;
		web.act = "5";
		web.body = jsonString;
		web.type = "5";
		web.token = mSourceServer.token;
		result = JSON.toJSONString(web);
		wsc.sendTextMessage(result);
		recorder.updateTitle(result);
	}

	private void sendWebAnwer(String stime, String url, String endtime) {
		// Builds an act 7, type 5 message whose body holds the video URL with its start and end
		// times; it uses locals, so the shared web and result fields are left alone.
		VoiceAnswer mLeaf = new VoiceAnswer();
		mLeaf.stime = stime;
		mLeaf.url = url;
		mLeaf.endtime = endtime;
		String jsonString = JSON.toJSONString(mLeaf);
		Websocket web = new Websocket();
		web.vid = vid;
		web.uid = mUserInfo.user_id;
		web.act = "7";
		web.body = jsonString;
		web.type = "5";
		web.token = mSourceServer.token;
		String result = JSON.toJSONString(web);
		wsc.sendTextMessage(result);
		recorder.updateTitle(result);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back while recording opens the stop confirmation and consumes the key instead of
			// leaving.
			if (isRecording) {// 录制
				type = 2;
				mPhotoDialog.show();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void updateRefresh(boolean isSuccess, SourceExpert mSourceExpert) {
		// Upload callback from the grid adapter: only items with an empty again field lower the
		// pending count.
		if (StringUtils.isNullOrEmpty(mSourceExpert.again)) {

			allupdate--;
		}

		// Successful video uploads are remembered both in memory and in the database so a later
		// selection can play the local copy.
		if (isSuccess && !StringUtils.isNullOrEmpty(mSourceExpert.tp)) {
			if (mSourceExpert.tp.equals("2")) {
				try {
					if(mSourceExpertLocals==null){
						mSourceExpertLocals=new ArrayList<SourceExpert>();
					}
					mSourceExpertLocals.add(mSourceExpert);
					db.save(mSourceExpert);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Set in getState's onStart and cleared in both result callbacks, so one state request runs at
	 * a time; the chained start call is made after it is cleared.
	 */
	boolean isRunningState = false;

	private void getState(String mClassId2, final int type) {
		if (!isRunningState) {
			RequestParams params = new RequestParams();
			mUserInfo = mDsShareUtils
					.getEntryForShare("Userinfo", UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			String url = "";
			// Type 1 asks the class state, 2 asks to start it and 3 asks to stop it.
			switch (type) {
			case 1:
				url = "https://api.voice-app.example/voice/state/tec/" + mClassId2;
				break;

			case 2:
				url = "https://api.voice-app.example/voice/start/" + mClassId2;
				break;
			case 3:
				url = "https://api.voice-app.example/voice/stop/" + mClassId2;
				break;
			default:
				break;
			}
			mDsHttpUtils.send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException,
								String msg) {
							// 加载网络数据失败
							isRunningState = false;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunningState = false;
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result.toString());
								String res = jsonObject.optString("res");
								String msg = jsonObject.optString("msg");
								String data = jsonObject.optString("data");
								if (res.equals("success")) {
									// The reply's data.state is read as a number: 0, 1 and 2 mean
									// different things for each request type.
									int state = Integer.valueOf(new JSONObject(
											data).optString("state"));
									switch (type) {
									case 1:
										switch (state) {
										case 0:
											Toast.makeText(mContext,
													"课程还没有开始哦，请耐心等待！",
													Toast.LENGTH_LONG).show();
											break;
										case 1:
											// Class is open, so the start request follows.
											getState(vid, 2);
											break;
										case 2:
											Toast.makeText(mContext,
													"课程已经结束，请新建课程！",
													Toast.LENGTH_LONG).show();
											break;
										default:
											break;
										}
										break;
									case 2:
										switch (state) {
										case 0:
											Toast.makeText(mContext, "课程开始出错",
													Toast.LENGTH_LONG).show();
											break;
										case 1:
											// A class that already has elapsed time is resumed
											// with startRecord(false) so the shown time and status
											// are refreshed; a fresh one uses true.
											if (mTimes != 0) {
												startRecord(false);
											} else {
												startRecord(true);
											}
											break;
										case 2:
											Toast.makeText(mContext,
													"课程已经结束，请新建课程！",
													Toast.LENGTH_LONG).show();
											break;
										default:
											break;
										}
										break;
									case 3:
										switch (state) {
										case 0:
											Toast.makeText(mContext,
													"未到课程结束时间，如需结束，请联系管理员",
													Toast.LENGTH_LONG).show();
											break;
										case 1:
											// Stop granted: one finish status is sent now and the
											// 777 loop repeats it, then the recorder stops and the
											// dialog closes.
											iv_start_record
													.setImageResource(R.drawable.start_record_selecter);
											sendSocketMessage(5, "", null);
											handler.sendEmptyMessageDelayed(
													777, 1000);
											recorder.stop();
											mPhotoDialog.dismiss();
											break;

										default:
											break;
										}
										break;

									default:
										break;
									}
								} else {
									Toast.makeText(mContext, msg,
											Toast.LENGTH_LONG).show();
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
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

					});
		}
	}

	private void startRecord(boolean isFrist) {
		// 音频录制
		if (recorder == null) {
			recorder = new Recorder(handler);
		}
		// Stream host, port, mount point, credentials and auth all come from the course info
		// loaded on page 1, and the port and class id must parse as integers.
		int state = recorder.start(mSourceServer.server,
				Integer.valueOf(mSourceServer.port), mSourceServer.point,
				mSourceServer.name, mSourceServer.pwd, Integer.valueOf(vid),
				mSourceServer.auth);

		// Clears any pending tick before posting a new one, so restarts never run two tick loops.
		handler.removeMessages(MSG_RECORD);
		handler.sendEmptyMessageDelayed(MSG_RECORD, 1000);
		// A return of 0 means recording started: question answering is enabled, status sends
		// resume, and a restart also refreshes the time and sends status after one second.
		if (state == 0) {
			mQuestionAdapter.setRecoding(true, true);
			isStartSocket = true;
			if (!isFrist) {
				tv_time.setText(DateUtils.secToTime(mTimes));
				handler.sendEmptyMessageDelayed(RECONNECT_STATE_TIME, 1000);
			}
			tv_isonline.setVisibility(View.VISIBLE);
			isRecording = true;
			iv_start_record.setImageResource(R.drawable.stop_record_selecter);
			;
		} else if (state == -1) {
			isRecording = false;
			iv_start_record.setImageResource(R.drawable.start_record_selecter);
			if (!isFrist) {
				handler.sendEmptyMessageDelayed(RECONNECT_STATE, 1500);
			}
		} else if (state == -2) {
			isRecording = false;
			iv_start_record.setImageResource(R.drawable.start_record_selecter);
			// A return of -2 means the microphone permission is missing.
			Toast.makeText(mContext, "请打开录音权限！", Toast.LENGTH_SHORT).show();
		} else {
			isRecording = false;
			iv_start_record.setImageResource(R.drawable.start_record_selecter);
		}
	}
	
	/**
	 * 获取本地视频路径
	 */
	static SourceExpert getLocalVideo(SourceExpert mSourceExpert, List<SourceExpert> mSourceExpertLocals, List<VideoLocal> mVideoLocals) {

		// With no saved records the item is returned unchanged; otherwise the saved record with
		// the same remote URL replaces it.
		if (mSourceExpertLocals != null) {
			for (int i = 0; i < mSourceExpertLocals.size(); i++) {
				if(mSourceExpertLocals.get(i)!=null){
					if (!StringUtils.isNullOrEmpty(mSourceExpertLocals.get(i).url)) {
						if (mSourceExpertLocals.get(i).url.equals(mSourceExpert.url)) {
							mSourceExpert = mSourceExpertLocals.get(i);
							break;
						}
					}
				}
			}
			// A saved local path is kept only when it is among the device's current videos;
			// otherwise it is cleared so the caller streams the remote URL.
			if (!StringUtils.isNullOrEmpty(mSourceExpert.mImagepath)) {
				DsLogUtil.e("LocalVideo", "PATH==xxx==" + mSourceExpert.mImagepath);
				boolean isExist = false;
				for (int i = 0; i < mVideoLocals.size(); i++) {
					DsLogUtil.e("LocalVideo", "PATH====" + mVideoLocals.get(i).path);
					if (mVideoLocals.get(i).path
							.equals(mSourceExpert.mImagepath)) {
						DsLogUtil.e("LocalVideo", "==break==" + mVideoLocals.get(i).path);
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					mSourceExpert.mImagepath = "";
				}
			}
		}
		return mSourceExpert;
	}

	private void updateTimew(){
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// The time request's reply is ignored; on success or failure the video plays and, while
		// recording, listeners get a video-start message with the current time.
		mDsHttpUtils.send(HttpRequest.HttpMethod.GET, "https://api.voice-app.example/get_voice_time/", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String msg) {
				playVideo(mVideoUrl);
				if (isRecording) {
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
	
	
}
