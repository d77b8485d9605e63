// Stand-in for the Jumble (Mumble client) library's Mumble protocol messages: only Reject, the server's refusal of a login.
package com.morlunk.jumble.protobuf;

public final class Mumble {
	private Mumble() {
	}

	public static final class Reject {
		public enum RejectType {
			None, WrongUserPW, WrongServerPW, UsernameInUse, ServerFull
		}

		private final RejectType type;

		public Reject(RejectType type) {
			this.type = type;
		}

		public RejectType getType() {
			return type;
		}
	}
}
