package com.zenratro.expert.record.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 直播推流: 录音线程用 AudioRecord 采集 PCM (RecorderSetting), 经 RecorderFeed 交给 JniClient
 * 的原生编码器推到 Icecast 挂载点, 流标题 (updateTitle) 随 WebSocket 消息更新.
 * Handler 消息: 1 开始, 2 音量 (arg1 为 PCM 峰值 0~32767), 3 停止, 4 异常 (arg1 错误码, obj 说明).
 */
public class Recorder {
	/**
	 * 原生编码器的数据来源 (由原生代码在它的线程调用)
	 */
	public interface RecorderFeed {
		/** 取下一段 PCM (16 位单声道), 停止后返回 null */
		short[] readPcm();

		/** 推流出错 */
		void onError(int code, String message);
	}

	private final Handler mHandler;
	private final LinkedBlockingQueue<short[]> mPcm = new LinkedBlockingQueue<short[]>();
	private volatile boolean mRunning;
	private int mHandle;
	private final RecorderFeed mFeed = new RecorderFeed() {
		@Override
		public short[] readPcm() {
			try {
				short[] pcm = null;
				while (pcm == null && mRunning) {
					pcm = mPcm.poll(200, TimeUnit.MILLISECONDS);
				}
				return pcm;
			} catch (InterruptedException e) {
				return null;
			}
		}

		@Override
		public void onError(int code, String message) {
			fail(code, message);
		}
	};

	public Recorder(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 开始推流到 icecast://user:pwd@server:port/mount (vid 作专辑, auth 作初始标题).
	 *
	 * @return 0 成功, -1 推流失败 (可重连), -2 无法录音 (没有录音权限)
	 */
	public synchronized int start(String server, Integer port, String mount, String user, String pwd, Integer vid,
			String auth) {
		if (mRunning) {
			return 0;
		}
		int size = Math.max(AudioRecord.getMinBufferSize(RecorderSetting.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), RecorderSetting.SAMPLE_RATE / 5);
		final AudioRecord audio;
		try {
			audio = new AudioRecord(MediaRecorder.AudioSource.MIC, RecorderSetting.SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 4);
		} catch (RuntimeException e) {
			return -2;
		}
		if (audio.getState() != AudioRecord.STATE_INITIALIZED) {
			audio.release();
			return -2;
		}
		mPcm.clear();
		mRunning = true;
		try {
			mHandle = JniClient.startRecord("icecast://" + user + ":" + pwd + "@" + server + ":" + port + "/" + mount,
					RecorderSetting.BRATE, String.valueOf(vid), auth, user, RecorderSetting.SAMPLE_RATE,
					RecorderSetting.CHANNEL, RecorderSetting.BRATE, 0, "zh", mFeed);
		} catch (LinkageError e) {
			// 没有 libicesshout (如在 JVM 上运行)
			mHandle = -1;
		}
		if (mHandle < 0) {
			mRunning = false;
			audio.release();
			return -1;
		}
		final int samples = size;
		new Thread("Recorder") {
			@Override
			public void run() {
				record(audio, samples);
			}
		}.start();
		mHandler.sendEmptyMessage(1);
		return 0;
	}

	public synchronized void stop() {
		if (!mRunning) {
			return;
		}
		mRunning = false;
		try {
			JniClient.stopRecord(mHandle);
		} catch (LinkageError e) {
			// 同 start
		}
		mHandler.sendEmptyMessage(3);
	}

	/** 更新流标题 (听众端据此同步直播间消息) */
	public void updateTitle(String title) {
		if (mRunning) {
			try {
				JniClient.updateTitle(title);
			} catch (LinkageError e) {
				// 同 start
			}
		}
	}

	private void record(AudioRecord audio, int samples) {
		short[] buffer = new short[samples];
		audio.startRecording();
		while (mRunning) {
			int read = audio.read(buffer, 0, buffer.length);
			if (read < 0) {
				fail(read, "AudioRecord read error");
				break;
			}
			int peak = 0;
			for (int i = 0; i < read; i++) {
				peak = Math.max(peak, Math.abs(buffer[i]));
			}
			mPcm.offer(Arrays.copyOf(buffer, read));
			mHandler.obtainMessage(2, Math.min(peak, 32767), 0).sendToTarget();
		}
		audio.stop();
		audio.release();
	}

	/** 出错即停止推流 */
	private void fail(int code, String message) {
		synchronized (this) {
			if (!mRunning) {
				return;
			}
			mRunning = false;
		}
		try {
			JniClient.stopRecord(mHandle);
		} catch (LinkageError e) {
			// 同 start
		}
		mHandler.obtainMessage(4, code, 0, message).sendToTarget();
	}
}
