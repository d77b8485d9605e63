// Stand-in for the Easemob chat SDK's EMChatManager: an in-process, in-memory chat service (per-user conversations, login/logout, send, listeners).
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	/** Conversations kept per signed-in user ("" when nobody is), then per peer. */
	private final Map<String, Map<String, EMConversation>> stores = new HashMap<String, Map<String, EMConversation>>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private String currentUser;
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Any non-empty user name and password sign in at once; onSuccess is called on the calling thread. */
	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.length() == 0 || password == null) {
			if (callback != null) {
				callback.onError(-1, "invalid user name or password");
			}
			return;
		}
		synchronized (this) {
			currentUser = userName;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized void logout() {
		currentUser = null;
	}

	/** Not called by the app: the signed-in user, or null. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	public void loadAllConversations() {
		// Everything is already in memory.
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		listeners.put(listener, events == null ? null : Arrays.asList(events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	public synchronized EMConversation getConversation(String userName) {
		return conversationOf(currentUser, userName);
	}

	public EMConversation getConversationByType(String userName, EMConversation.EMConversationType type) {
		return getConversation(userName);
	}

	/** Not called by the app (for the hx helpers): the signed-in user's conversations by peer name. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(store(currentUser));
	}

	public synchronized boolean clearConversation(String userName) {
		EMConversation conversation = store(currentUser).get(userName);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	/**
	 * Keeps the message in the conversation with its receiver (once, whatever addMessage did
	 * before), leaves an unread copy in the receiver's own store for when they sign in, then
	 * calls onSuccess on the calling thread.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String to = message.getTo();
		if (to == null) {
			if (callback != null) {
				callback.onError(-1, "no receiver");
			}
			return;
		}
		synchronized (this) {
			if (message.getFrom() == null) {
				message.setFrom(currentUser);
			}
			getConversation(to).addMessage(message);
			String from = message.getFrom() == null ? "" : message.getFrom();
			if (!to.equals(currentUser)) {
				conversationOf(to, from).addMessage(message.copyForReceiver());
			}
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void ackMessageRead(String from, String msgId) throws EaseMobException {
		synchronized (this) {
			if (currentUser == null) {
				throw new EaseMobException("not logged in");
			}
			EMConversation mine = store(currentUser).get(from);
			EMMessage message = mine == null ? null : mine.getMessage(msgId);
			if (message != null) {
				message.unread = false;
			}
			EMConversation theirs = from == null ? null : store(from).get(currentUser);
			EMMessage sent = theirs == null ? null : theirs.getMessage(msgId);
			if (sent != null) {
				sent.isAcked = true;
			}
		}
	}

	/**
	 * Test hook, not called by the app: delivers an incoming message to the signed-in user. It is
	 * stored (unread) in the conversation with its sender, then the listeners registered for
	 * EventNewMessage are told, on the calling thread.
	 */
	public void receiveMessage(EMMessage message) {
		if (message.getFrom() == null) {
			throw new IllegalArgumentException("an incoming message needs a sender (setFrom)");
		}
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (this) {
			if (message.getTo() == null) {
				message.setReceipt(currentUser);
			}
			message.direct = EMMessage.Direct.RECEIVE;
			message.unread = true;
			getConversation(message.getFrom()).addMessage(message);
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet()) {
				if (e.getValue() == null || e.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
					targets.add(e.getKey());
				}
			}
		}
		EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
		for (EMEventListener listener : targets) {
			listener.onEvent(event);
		}
	}

	private EMConversation conversationOf(String owner, String peer) {
		Map<String, EMConversation> store = store(owner);
		EMConversation conversation = store.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			store.put(peer, conversation);
		}
		return conversation;
	}

	/** Test hook, not called by the app: forgets every conversation, listener and the signed-in user. */
	public synchronized void reset() {
		stores.clear();
		listeners.clear();
		connectionListeners.clear();
		currentUser = null;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/**
	 * Test hook, not called by the app: the signed-in account signs in on another device. The
	 * user is signed out here and the connection listeners get CONNECTION_CONFLICT, on the calling
	 * thread.
	 */
	public void conflict() {
		List<EMConnectionListener> targets;
		synchronized (this) {
			currentUser = null;
			targets = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		for (EMConnectionListener listener : targets) {
			listener.onDisconnected(EMError.CONNECTION_CONFLICT);
		}
	}

	private Map<String, EMConversation> store(String owner) {
		String key = owner == null ? "" : owner;
		Map<String, EMConversation> store = stores.get(key);
		if (store == null) {
			store = new LinkedHashMap<String, EMConversation>();
			stores.put(key, store);
		}
		return store;
	}
}
