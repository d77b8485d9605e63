// Stand-in for the Jumble (Mumble client) library's IJumbleService: what a bound JumbleService offers (connection state, users, channels, messages).
package com.morlunk.jumble;

import com.morlunk.jumble.model.IChannel;
import com.morlunk.jumble.model.IMessage;
import com.morlunk.jumble.model.IUser;
import com.morlunk.jumble.model.Server;
import com.morlunk.jumble.util.JumbleException;

/**
 * Declares only some of the methods of the library's IJumbleService, which offers more.
 */
public interface IJumbleService {
	boolean isConnectionEstablished();

	JumbleService.ConnectionState getConnectionState();

	JumbleException getConnectionError();

	boolean isReconnecting();

	Server getConnectedServer();

	int getSession();

	IUser getSessionUser();

	IChannel getRootChannel();

	void moveUserToChannel(int session, int channelId);

	IMessage sendChannelTextMessage(int channelId, String message, boolean tree);

	void setSelfMuteDeafState(boolean mute, boolean deaf);

	int getTransmitMode();

	void requestAvatar(int session);

	void registerObserver(IJumbleObserver observer);

	void unregisterObserver(IJumbleObserver observer);
}
