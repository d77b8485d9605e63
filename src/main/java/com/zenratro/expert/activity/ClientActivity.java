/*
 * Plays back the recorded audio of a finished session and lets the listener rate it or send a
 * reward. onCreate reads the extras and asks for the detail. The response fills the header and
 * starts an asynchronous MediaPlayer prepare. onPrepared sizes the seek bar and starts playback,
 * and the mProgress runnable then updates the bar and time text once a second while the player is
 * playing. When playback ends without an earlier rating, the rating screen opens, and a rating
 * result sets isEnd so it is not offered again. A broadcast receiver turns the reward screen's
 * outcome into a toast.
 */
package com.zenratro.expert.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.data.LeafsInfo;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.data.VoicePinglun;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DateUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;

/**
 * 听众端：已结束的语音课堂(mVoiceType 0)或百家谈(1)的回放。听完没评价就去评价(ClientVoiceActivity)，
 * 可打赏(PayMoreActivity)。isEnd为true表示已经评价过，不再提示。
 */
@ContentView(R.layout.clientvoice)
public class ClientActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mImageViewVoice)
	private ImageView mImageViewVoice;
	@ViewInject(R.id.mTextViewKeCheng)
	private TextView mTextViewKeCheng;
	@ViewInject(R.id.mTextViewStartTime)
	private TextView mTextViewStartTime;
	@ViewInject(R.id.mTextViewOnlineNum)
	private TextView mTextViewOnlineNum;
	@ViewInject(R.id.mTextViewIntro)
	private TextView mTextViewIntro;
	@ViewInject(R.id.mPlayView)
	private ImageView mPlayView;
	@ViewInject(R.id.seekbar)
	private SeekBar seekbar;
	@ViewInject(R.id.mTextViewTimeNum)
	private TextView mTextViewTimeNum;
	@ViewInject(R.id.mTextViewPinglun)
	private TextView mTextViewPinglun;
	private String mClassId;
	private int mVoiceType;
	/**
	 * isPrepared becomes true only in onPrepared; until then play, seeking and the play button do
	 * nothing, and onCompletion treats a completion as a failure.
	 */
	private boolean isEnd, isPrepared;
	private VideoClassRoom mDetail;
	private MediaPlayer mPlayer;
	/**
	 * Built when the activity is constructed on the main thread, so mProgress runs on the UI
	 * thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	/** 播放时每秒刷新进度 */
	private Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			showTime();
			// The runnable re-posts itself, so it loops until removeCallbacks runs on pause, on
			// completion or in onDestroy.
			mHandler.postDelayed(this, 1000);
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reward name and count come from the application singleton, not from the intent;
			// any action other than "payback_success" shows the failure text.
			LeafsInfo leaf = ZenraTroApplication.getInstance().getmSendLeaf();
			Toast.makeText(ClientActivity.this, "payback_success".equals(intent.getAction())
					? "打赏成功：" + leaf.name + "×" + leaf.num : "打赏失败", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mClassId = getIntent().getStringExtra("mClassId");
		mVoiceType = getIntent().getIntExtra("mVoiceType", 0);
		isEnd = getIntent().getBooleanExtra("isEnd", false);
		seekbar.setOnSeekBarChangeListener(this);
		IntentFilter filter = new IntentFilter("payback_success");
		filter.addAction("payback_error");
		// Registered here and unregistered in onDestroy; the two must stay paired.
		registerReceiver(mReceiver, filter);
		getDetail();
	}

	/** 课堂详情同VoiceClassIntroActivity：会议的地址不同 */
	private void getDetail() {
		// Type 0 builds its address through AppConstant.getUrl; any other type uses the fixed
		// meeting endpoint, with the id URI-encoded into the path.
		String url = mVoiceType == 0 ? AppConstant.getUrl(mClassId, "/detail")
				: "https://api.classroom.example/meeting/detail/" + Uri.encode(mClassId);
		new DsHttpUtils(this).send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response can arrive after the screen closed, so views are not filled and no
				// player is created then.
				if (isDestroyed()) {
					return;
				}
				try {
					// The bean is read from the "data" → "detail" path. A parse error, or an
					// IOException from setDataSource inside fillData, is only logged and leaves
					// the screen partly filled.
					mDetail = JsonUtils.getBean(responseInfo.result, Arrays.asList("data", "detail"), "",
							VideoClassRoom.class);
					fillData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ClientActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void fillData() throws Exception {
		mTVtitle.setText(mDetail.title);
		// Type 0 shows the expert field; other types join uname and gname with a space.
		mTextViewKeCheng.setText(mVoiceType == 0 ? mDetail.expert : mDetail.uname + " " + mDetail.gname);
		mTextViewStartTime.setText(mDetail.stime);
		mTextViewOnlineNum.setText(mDetail.total_listeners + "人收听");
		mTextViewIntro.setText(mDetail.intro);
		if (!StringUtils.isNullOrEmpty(mDetail.image)) {
			BitmapHelp.getBitmapUtils(this, 1).display(mImageViewVoice, mDetail.image);
		}
		// Without a replay URL no player is created, so mPlayer stays null and isPrepared stays
		// false, which keeps the play button and seek bar inert.
		if (StringUtils.isNullOrEmpty(mDetail.url)) {
			Toast.makeText(this, "暂无回放", Toast.LENGTH_SHORT).show();
			return;
		}
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setDataSource(mDetail.url);
		// prepareAsync returns at once; playback is started later by onPrepared, not here.
		mPlayer.prepareAsync();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		// The bar works in milliseconds, the same unit as getCurrentPosition and seekTo, so
		// progress needs no conversion; a 90000 ms track gives a max of 90000.
		seekbar.setMax(mp.getDuration());
		play();
	}

	/** 播放/暂停 */
	private void play() {
		// The runnable is posted or removed together with start and pause, so the display ticks
		// only while audio plays.
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mHandler.removeCallbacks(mProgress);
		} else {
			mPlayer.start();
			mHandler.post(mProgress);
		}
		// The icon is chosen from the state after the toggle, not from the branch taken.
		mPlayView.setImageResource(mPlayer.isPlaying() ? R.drawable.shipin_zt_big : R.drawable.shipin_bf_big);
	}

	private void showTime() {
		seekbar.setProgress(mPlayer.getCurrentPosition());
		// Milliseconds are cut to whole seconds by integer division: position 65400 and duration
		// 90000 pass 65 and 90 to secToTime.
		mTextViewTimeNum.setText(DateUtils.secToTime(mPlayer.getCurrentPosition() / 1000) + "/"
				+ DateUtils.secToTime(mPlayer.getDuration() / 1000));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 没有OnErrorListener时，出错也会走到这里
		if (!isPrepared) {
			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Ticking stops first, then one last showTime so the bar and text show the end position.
		mHandler.removeCallbacks(mProgress);
		showTime();
		mPlayView.setImageResource(R.drawable.shipin_bf_big);
		// 听完还没评价：去评价
		if (!isEnd) {
			toLevel();
		}
	}

	private void toLevel() {
		// Request code 0; onActivityResult checks only the result code. The rating button also
		// reaches this, whatever isEnd is.
		startActivityForResult(new Intent(this, ClientVoiceActivity.class).putExtra("mClassId", mClassId)
				.putExtra("mVoiceType", mVoiceType), 0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser filters out the setProgress calls from showTime, which would otherwise seek
		// every second; isPrepared blocks seeking when no player is ready.
		if (fromUser && isPrepared) {
			mPlayer.seekTo(progress);
			showTime();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@OnClick({ R.id.mIVBack, R.id.mPlayView, R.id.mTextViewJumpVoice, R.id.mTextViewJumpPay })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mPlayView:
			if (isPrepared) {
				play();
			}
			break;
		case R.id.mTextViewJumpVoice:
			toLevel();
			break;
		case R.id.mTextViewJumpPay:
			// Login is judged by a stored "Userinfo" entry. Without it the login screen opens;
			// with it but before the detail has loaded, nothing happens.
			if (new DsShareUtils(this).getEntryForShare("Userinfo", UserInfo.class) == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else if (mDetail != null) {
				startActivity(new Intent(this, PayMoreActivity.class).putExtra("mDetail", mDetail));
			}
			break;
		}
	}

	/** 评价完成(16888)：显示自己的评价，不再提示 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Setting isEnd keeps a later completion from opening the rating screen again; the
		// returned rating is read from the "result" extra.
		if (resultCode == 16888) {
			isEnd = true;
			VoicePinglun mPinglun = (VoicePinglun) data.getSerializableExtra("result");
			if (mPinglun != null) {
				mTextViewPinglun.setText("我的评价：" + mPinglun.star + "星 " + mPinglun.content);
				mTextViewPinglun.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// Callbacks are removed before release so the runnable cannot query a released player.
		mHandler.removeCallbacks(mProgress);
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}
}
