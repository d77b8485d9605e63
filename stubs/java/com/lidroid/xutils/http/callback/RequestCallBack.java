// Stand-in for xUtils 2 RequestCallBack: HttpUtils calls these on the main thread, written for this app.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Called before the request is made. */
	public void onStart() {
	}

	/** Progress hook; HttpUtils does not report progress, so it is never called by it. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** Cancellation hook; HttpUtils has no cancel, so it is never called by it. */
	public void onCancelled() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
