// Stand-in for the Jumble (Mumble client) library's IUser: a user on the voice server.
package com.morlunk.jumble.model;

public interface IUser {
	int getSession();

	int getUserId();

	String getName();

	IChannel getChannel();

	TalkState getTalkState();

	byte[] getTexture();

	byte[] getTextureHash();

	boolean isSelfMuted();

	boolean isSelfDeafened();

	boolean isMuted();

	boolean isLocalMuted();
}
