/*
 * A checked exception that carries only a message, with a fixed serial version.
 */
package com.zenratro.expert.websocket;

/**
 * connect 的地址不对或连接已存在
 */
public class WebSocketException extends Exception {
	private static final long serialVersionUID = 1L;

	public WebSocketException(String message) {
		super(message);
	}
}
