// Stand-in for the Easemob chat SDK's MessageBody: base of the text, image and voice bodies (Serializable, since messages travel in Intents).
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
	private static final long serialVersionUID = 1L;
}
