// Stand-in for the Jumble (Mumble client) library's JumbleException: why a voice connection ended.
package com.morlunk.jumble.util;

import com.morlunk.jumble.protobuf.Mumble;

public class JumbleException extends Exception {
	private static final long serialVersionUID = 1L;

	public enum JumbleDisconnectReason {
		REJECT, USER_KICKED, CONNECTION_ERROR, OTHER_ERROR
	}

	private final JumbleDisconnectReason reason;
	private final Mumble.Reject reject;

	public JumbleException(String message, JumbleDisconnectReason reason) {
		super(message);
		this.reason = reason;
		this.reject = null;
	}

	/** A refused login: the reason is REJECT. */
	public JumbleException(Mumble.Reject reject) {
		super("rejected: " + reject.getType());
		this.reason = JumbleDisconnectReason.REJECT;
		this.reject = reject;
	}

	public JumbleDisconnectReason getReason() {
		return reason;
	}

	/** The server's refusal when the reason is REJECT, else null. */
	public Mumble.Reject getReject() {
		return reject;
	}
}
