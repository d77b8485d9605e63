// Stand-in for the Easemob chat SDK's FileMessageBody: a body with a local file path and, once "uploaded", a remote URL.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	private static final long serialVersionUID = 1L;
	private final String localUrl;
	private String remoteUrl;

	FileMessageBody(File file) {
		this.localUrl = file == null ? null : file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	/** Not called by the app: lets a test (or the in-process delivery) say where a received file lives. */
	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}
}
