/*
 * Flattens an IChannel tree into a list in pre-order, with each channel ahead of its subchannels.
 */
package com.zenratro.expert.utils;

import com.morlunk.jumble.model.IChannel;

import java.util.ArrayList;
import java.util.List;

public class ModelUtils {

	/**
	 * 频道树展开成列表: 先父频道, 再依次是各子频道(深度优先)
	 */
	public static List<IChannel> getChannelList(IChannel channel) {
		List<IChannel> list = new ArrayList<IChannel>();
		list.add(channel);
		for (IChannel sub : channel.getSubchannels()) {
			// Recursion depth equals tree depth, and a channel without subchannels yields a
			// one-item list.
			list.addAll(getChannelList(sub));
		}
		return list;
	}
}
