// Stand-in for the Easemob chat SDK's EMConversation: the in-memory message list with one peer, in time order, with unread counts.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/** Adds the message once: a second add of the same msgId is ignored. */
	public synchronized void addMessage(EMMessage message) {
		if (indexOf(message.getMsgId()) >= 0) {
			return;
		}
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
			i--;
		}
		messages.add(i, message);
	}

	/** A copy of the messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getAllMsgCount() {
		return messages.size();
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		int n = 0;
		for (EMMessage m : messages) {
			if (m.unread) {
				n++;
			}
		}
		return n;
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/**
	 * Pages back through the stored messages: up to size messages just before startMsgId, oldest
	 * first. A null startMsgId gives the newest page; an unknown one gives an empty list.
	 */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int size) {
		int end = startMsgId == null ? messages.size() : indexOf(startMsgId);
		if (end < 0) {
			return new ArrayList<EMMessage>();
		}
		return new ArrayList<EMMessage>(messages.subList(Math.max(0, end - size), end));
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage m : messages) {
			m.unread = false;
		}
	}

	public synchronized void removeMessage(String msgId) {
		int i = indexOf(msgId);
		if (i >= 0) {
			messages.remove(i);
		}
	}

	synchronized void clear() {
		messages.clear();
	}

	synchronized EMMessage getMessage(String msgId) {
		int i = indexOf(msgId);
		return i < 0 ? null : messages.get(i);
	}

	private int indexOf(String msgId) {
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId().equals(msgId)) {
				return i;
			}
		}
		return -1;
	}
}
