// Stand-in for the Qiniu upload SDK's ResponseInfo: how an upload ended (error is null on HTTP 200).
package com.qiniu.android.http;

public class ResponseInfo {
	/** The HTTP status, or -1 when no answer came (I/O error, cancelled, nothing to send). */
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	/** Whether the upload went through: HTTP 200 with no error. */
	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
