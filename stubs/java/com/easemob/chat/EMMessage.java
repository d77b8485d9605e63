// Stand-in for the Easemob chat SDK's EMMessage: a Serializable chat message with a unique id, a time stamp, one body and string/int/boolean attributes.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final AtomicLong SEQ = new AtomicLong();

	public enum Type {
		TXT, IMAGE, VOICE, VIDEO, LOCATION, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public Direct direct;
	public boolean isAcked;

	private final String msgId;
	private final long msgTime;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private MessageBody body;
	private final HashMap<String, Object> attributes = new HashMap<String, Object>();
	boolean unread;

	private EMMessage(Type type, Direct direct, String msgId, long msgTime) {
		this.type = type;
		this.direct = direct;
		this.msgId = msgId;
		this.msgTime = msgTime;
	}

	private static EMMessage create(Type type, Direct direct) {
		long now = System.currentTimeMillis();
		return new EMMessage(type, direct, now + "-" + SEQ.incrementAndGet(), now);
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = create(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** Not called by the app: a message arriving from someone else, for EMChatManager.receiveMessage. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = create(type, Direct.RECEIVE);
		message.to = EMChatManager.getInstance().getCurrentUser();
		message.unread = true;
		return message;
	}

	/** The copy the receiver's side keeps of a sent message: same id and time, direction RECEIVE, unread. */
	EMMessage copyForReceiver() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE, msgId, msgTime);
		copy.chatType = chatType;
		copy.from = from;
		copy.to = to;
		copy.body = body;
		copy.attributes.putAll(attributes);
		copy.unread = true;
		// In this stub a sent file counts as delivered by copying the file body's local path into
		// its remote URL, on the body object that both messages share. The Easemob SDK instead
		// uploads the attachment and takes the remote URL from its server.
		if (body instanceof FileMessageBody && ((FileMessageBody) body).getRemoteUrl() == null) {
			((FileMessageBody) body).setRemoteUrl(((FileMessageBody) body).getLocalUrl());
		}
		return copy;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	/** Not called by the app: the sender of a message made with createReceiveMessage. */
	public void setFrom(String from) {
		this.from = from;
	}

	/** Not called by the app: the receiver (set by setReceipt). */
	public String getTo() {
		return to;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, Integer.valueOf(value));
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return value.toString();
	}

	public int getIntAttribute(String key, int defaultValue) {
		Object value = attributes.get(key);
		if (value instanceof Integer) {
			return (Integer) value;
		}
		try {
			return value == null ? defaultValue : Integer.parseInt(value.toString());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object value = attributes.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
	}

	@Override
	public String toString() {
		return "EMMessage{" + msgId + " " + type + " " + direct + " " + from + "->" + to + "}";
	}
}
