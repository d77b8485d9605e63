/*
 * Serializable holder of five badge fields, each a string, plus a toString for logging.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class Badges implements Serializable {
	
	/**
	 * Kept fixed so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String dialog_badge;//新的私信
	public String sns_badge;//新的评论
	public String message_badge;//新的消息
	public String consult_badge;//新的专家问答
    public String consult2_badge;//新的快速问答

	@Override
	public String toString() {
		return "Badges [dialog_badge=" + dialog_badge + ", sns_badge="
				+ sns_badge + ", message_badge=" + message_badge
				+ ", consult_badge=" + consult_badge + "]";
	}

}
