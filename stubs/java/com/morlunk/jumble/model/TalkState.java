// Stand-in for the Jumble (Mumble client) library's TalkState: whether a user is speaking.
package com.morlunk.jumble.model;

public enum TalkState {
	TALKING, PASSIVE
}
