/*
 * Records microphone audio to an AMR-NB file and reports a loudness level scaled from the
 * recorder's peak amplitude. start and stop pair up around the one MediaRecorder held in
 * mRecorder. A null recorder means idle or failed; in that state start can run again and
 * getAmplitude returns 0.
 */
package com.zenratro.expert.utils;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 按住说话录音(AMR), 以及音量
 */
public class SoundMeter {
	/** 最大振幅 32767 约为 12 */
	private static final double AMPLITUDE_UNIT = 2700.0;
	private MediaRecorder mRecorder = null;

	/**
	 * 录音到 path; 失败时 getmRecorder() 为 null
	 */
	public void start(String path) {
		// A second start while recording is ignored, so the first output file is kept.
		if (mRecorder != null) {
			return;
		}
		new File(path).getParentFile().mkdirs();
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs source, then format, then encoder, then output file before
			// prepare and start, following its state order.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is released and nulled, so getmRecorder reports null and a
			// later start can retry.
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public double getAmplitude() {
		// getMaxAmplitude returns the peak since the previous call, so polling gives the loudest
		// point of each interval.
		return mRecorder != null ? getAmplitude(mRecorder.getMaxAmplitude()) : 0;
	}

	/**
	 * 把PCM峰值(0 ~ 32767)换算成与 getAmplitude() 相同的刻度
	 */
	public double getAmplitude(int peak) {
		// 32767 / 2700 is about 12.1, and a peak of 5400 gives 2.0.
		return peak / AMPLITUDE_UNIT;
	}

	public MediaRecorder getmRecorder() {
		return mRecorder;
	}
}
