// Stand-in for the Easemob chat SDK's ImageMessageBody: an IMAGE message's picture file.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	private static final long serialVersionUID = 1L;

	public ImageMessageBody(File file) {
		super(file);
	}
}
