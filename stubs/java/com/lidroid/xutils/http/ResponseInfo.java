// Stand-in for xUtils 2 ResponseInfo: carries a successful response to RequestCallBack.onSuccess, written for this app.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/** The response body (a String for this app's requests). */
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
