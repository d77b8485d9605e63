// Stand-in for the Easemob chat SDK's EMConnectionListener: told by EMChatManager when the chat connection drops.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
