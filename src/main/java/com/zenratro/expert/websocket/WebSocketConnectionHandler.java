package com.zenratro.expert.websocket;

/**
 * WebSocket 事件回调 (都在主线程), 按需覆盖
 */
public class WebSocketConnectionHandler {
	/** 握手成功 */
	public void onOpen() {
	}

	/** 连接结束 (连不上, 断开, 对方关闭或 disconnect), 每次连接只回调一次; code 为 RFC 6455 关闭码 */
	public void onClose(int code, String reason) {
	}

	public void onTextMessage(String payload) {
	}

	/** 未用: 文本消息都走 onTextMessage */
	public void onRawTextMessage(byte[] payload) {
	}

	public void onBinaryMessage(byte[] payload) {
	}
}
