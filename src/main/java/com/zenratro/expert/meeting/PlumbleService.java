/*
 * Extends JumbleService with app-level reactions to a voice connection. onCreate registers
 * mObserver and onDestroy unregisters it. The observer clears mErrorShown whenever a connection
 * starts and requests the avatar of any user whose texture hash is known but whose texture is not
 * loaded. It also logs each logged message and plays a key-press sound when the local user starts
 * talking in push-to-talk mode. mErrorShown is set by markErrorShown or by dismissing the
 * reconnect notification, and read through isErrorShown.
 */
package com.zenratro.expert.meeting;

import android.content.BroadcastReceiver;
import android.media.AudioManager;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;

import com.zenratro.expert.utils.DsLogUtil;
import com.morlunk.jumble.JumbleService;
import com.morlunk.jumble.model.IMessage;
import com.morlunk.jumble.model.IUser;
import com.morlunk.jumble.model.TalkState;
import com.morlunk.jumble.util.JumbleException;
import com.morlunk.jumble.util.JumbleObserver;

public class PlumbleService extends JumbleService implements PlumbleReconnectNotification.OnActionListener {
    /**
     * ServerConnectTask sends this value as the auto_reconnect_delay extra.
     */
    public static final int RECONNECT_DELAY = 10000;
    public static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;
    public static final int TTS_THRESHOLD = 250;

	private PowerManager.WakeLock mProximityLock;
	private TextToSpeech mTTS;

	private BroadcastReceiver mTalkReceiver;
	private PlumbleReconnectNotification mReconnectNotification;
	private boolean mErrorShown;
	private boolean mShortTtsMessagesEnabled;
	private boolean mPTTSoundEnabled;

	@Override
	public void onCreate() {
		super.onCreate();
		registerObserver(mObserver);
	}

	private TextToSpeech.OnInitListener mTTSInitListener = new TextToSpeech.OnInitListener() {
		@Override
		public void onInit(int status) {
			if(status == TextToSpeech.ERROR) {
				logWarning("TTS failed to initialize");
			}
		}
	};

	private JumbleObserver mObserver = new JumbleObserver() {

		@Override
		public void onConnecting() {
			// Reset here so an error from a previous connection does not count as shown for the
			// new attempt.
			mErrorShown = false;
		}

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(JumbleException e) {
		}
		@Override
		public void onUserConnected(IUser user) {
			// A non-null hash with a null texture means the server has an avatar that has not been
			// fetched yet. The same check runs again on state updates.
			if(user.getTextureHash() != null && user.getTexture() == null)
				requestAvatar(user.getSession());
		}

		@Override
		public void onUserStateUpdated(IUser user) {
			if(user.getSession() == getSession()) {
				if(user.isSelfMuted() && user.isSelfDeafened()) {
				} else if(user.isSelfMuted()) {
				} else {
				}
			}
			if(user.getTextureHash() != null && user.getTexture() == null)
				requestAvatar(user.getSession());
		}
		@Override
		public void onMessageLogged(IMessage message) {
			String meetingMsg = message.getMessage();
			DsLogUtil.e("meeting", "meetingMsg--"+meetingMsg);
		}

		@Override
		public void onLogInfo(String message) {
		}

		@Override
		public void onLogWarning(String message) {

		}

		@Override
		public void onLogError(String message) {

		}

		@Override
		public void onPermissionDenied(String reason) {
		}


		@Override
		public void onUserTalkStateUpdated(IUser user) {
			// Reacts only to the local user's own talk state, and only while the connection is
			// established.
			if(isConnectionEstablished() && getSession() == user.getSession()) {
				// 1: push-to-talk transmit mode
				if(getTransmitMode() == 1 && user.getTalkState() == TalkState.TALKING && mPTTSoundEnabled) {
					AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
					// A volume of -1 asks the platform to use its default sound-effect volume.
					mgr.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, -1.0F);
				}
			}
		}

	};

	@Override
	public void onDestroy() {
		// The observer is removed before the base service tears down, so it gets no callbacks
		// during destruction.
		unregisterObserver(mObserver);
		super.onDestroy();
	}

	@Override
	public void onConnectionSynchronized() {
		super.onConnectionSynchronized();

	}

	@Override
	public void onConnectionDisconnected(JumbleException e) {
		super.onConnectionDisconnected(e);

		try {
			unregisterReceiver(mTalkReceiver);
		} catch (IllegalArgumentException e2) {
			// Receiver was not registered. Do nothing.
		}
	}

	@Override
	public void onReconnectNotificationDismissed() {
		// Counts as shown until the next onConnecting clears it.
		mErrorShown = true;
	}

	@Override
	public void reconnect() {
		connect();
	}

	@Override
	public void cancelReconnect() {
		super.cancelReconnect();
	}

	public void markErrorShown() {
		mErrorShown = true;
	}

	public boolean isErrorShown() {
		return mErrorShown;
	}
}
