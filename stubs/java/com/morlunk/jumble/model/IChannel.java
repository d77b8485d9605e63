// Stand-in for the Jumble (Mumble client) library's IChannel: a voice channel and the channels below it.
package com.morlunk.jumble.model;

import java.util.List;

public interface IChannel {
	int getId();

	String getName();

	/** Not called by the app itself: for utils.ModelUtils.getChannelList, which walks the tree. */
	List<IChannel> getSubchannels();
}
