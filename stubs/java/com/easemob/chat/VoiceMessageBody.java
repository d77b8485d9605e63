// Stand-in for the Easemob chat SDK's VoiceMessageBody: a VOICE message's recording file and its length.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private static final long serialVersionUID = 1L;
	private final int length;

	public VoiceMessageBody(File file, int length) {
		super(file);
		this.length = length;
	}

	public int getLength() {
		return length;
	}
}
