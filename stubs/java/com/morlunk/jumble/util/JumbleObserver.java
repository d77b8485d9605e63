// Stand-in for the Jumble (Mumble client) library's JumbleObserver (app's fork): an IJumbleObserver whose methods do nothing, to override.
package com.morlunk.jumble.util;

import com.morlunk.jumble.IJumbleObserver;
import com.morlunk.jumble.model.IMessage;
import com.morlunk.jumble.model.IUser;

import java.security.cert.X509Certificate;

public class JumbleObserver implements IJumbleObserver {
	@Override
	public void onConnecting() {
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnected(JumbleException e) {
	}

	@Override
	public void onTLSHandshakeFailed(X509Certificate[] chain) {
	}

	@Override
	public void onUserConnected(IUser user) {
	}

	@Override
	public void onUserStateUpdated(IUser user) {
	}

	@Override
	public void onUserTalkStateUpdated(IUser user) {
	}

	@Override
	public void onUserRemoved(IUser user, String reason) {
	}

	@Override
	public void onMessageLogged(IMessage message) {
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
	public void onVolume(short[] frame) {
	}

	@Override
	public void onping(long lastPing) {
	}

	@Override
	public void onAudioException() {
	}
}
