// Stand-in for the Easemob chat SDK's EMChat: start-up entry for the hx helpers; the in-memory chat needs no set-up.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Nothing to start: EMChatManager keeps everything in memory.
	}

	/** True while a user is signed in to EMChatManager. */
	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
