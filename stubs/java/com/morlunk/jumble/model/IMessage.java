// Stand-in for the Jumble (Mumble client) library's IMessage: a text message in a channel.
package com.morlunk.jumble.model;

public interface IMessage {
	String getMessage();
}
