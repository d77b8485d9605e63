// Stand-in for the Jumble (Mumble client) library's IJumbleObserver, with the app's fork's extra onVolume/onping/onAudioException: what a JumbleService tells its observers.
package com.morlunk.jumble;

import com.morlunk.jumble.model.IMessage;
import com.morlunk.jumble.model.IUser;
import com.morlunk.jumble.util.JumbleException;

import java.security.cert.X509Certificate;

public interface IJumbleObserver {
	void onConnecting();

	void onConnected();

	void onDisconnected(JumbleException e);

	void onTLSHandshakeFailed(X509Certificate[] chain);

	void onUserConnected(IUser user);

	void onUserStateUpdated(IUser user);

	void onUserTalkStateUpdated(IUser user);

	void onUserRemoved(IUser user, String reason);

	void onMessageLogged(IMessage message);

	void onLogInfo(String message);

	void onLogWarning(String message);

	void onLogError(String message);

	void onPermissionDenied(String reason);

	void onVolume(short[] frame);

	void onping(long lastPing);

	void onAudioException();
}
