/*
 * AsyncTask that builds the CONNECT intent for PlumbleService on a background thread and starts
 * the service with it in onPostExecute, which runs on the main thread. Only the first Server
 * argument is used. The other settings are fixed: voice-activity mode, Opus, forced TCP, no
 * auto-reconnect, microphone input at 16000, and trust store values from PlumbleTrustStore.
 */
package com.zenratro.expert.meeting;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.morlunk.jumble.model.Server;

/**
 * 异步执行服务器连接代码
 */
public class ServerConnectTask extends AsyncTask<Server, Void, Intent> {
	private Context mContext;

	public ServerConnectTask(Context context) {
		mContext = context;
	}

	@Override
	protected Intent doInBackground(Server... params) {
		// Calling execute with no server throws ArrayIndexOutOfBoundsException here.
		Server server = params[0];

		Intent connectIntent = new Intent(mContext, PlumbleService.class);
		connectIntent.putExtra("server", server);
		connectIntent.putExtra("client_name", "Zenratro Mumble client 1.0.0");
		// 0: voice activity transmit mode
		connectIntent.putExtra("transmit_mode", 0);
		connectIntent.putExtra("detection_threshold", new Float(0.5f));
		connectIntent.putExtra("amplitude_boost", new Float(1.0f));
		connectIntent.putExtra("auto_reconnect", false);
		connectIntent.putExtra("auto_reconnect_delay", PlumbleService.RECONNECT_DELAY);
		connectIntent.putExtra("use_opus", true);
		connectIntent.putExtra("input_frequency", 16000);
		connectIntent.putExtra("input_quality", 16000);
		connectIntent.putExtra("force_tcp", true);
		connectIntent.putExtra("use_tor", false);
		connectIntent.putExtra("audio_source", MediaRecorder.AudioSource.MIC);
		connectIntent.putExtra("audio_stream", AudioManager.STREAM_MUSIC);
		connectIntent.putExtra("frames_per_packet", 2);
		connectIntent.putExtra("trust_store", PlumbleTrustStore.getTrustStorePath(mContext));
		connectIntent.putExtra("trust_store_password", PlumbleTrustStore.getTrustStorePassword());
		connectIntent.putExtra("trust_store_format", PlumbleTrustStore.getTrustStoreFormat());
		connectIntent.putExtra("half_duplex", false);
		connectIntent.putExtra("enable_preprocessor", true);
		connectIntent.setAction("com.morlunk.jumble.CONNECT");
		return connectIntent;
	}

	@Override
	protected void onPostExecute(Intent intent) {
		super.onPostExecute(intent);
		// If the task is cancelled, onPostExecute does not run and the service is not started.
		mContext.startService(intent);
	}
}
