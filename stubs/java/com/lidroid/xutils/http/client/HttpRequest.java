// Stand-in for xUtils 2 HttpRequest: only holds the HttpMethod enum that HttpUtils.send takes, written for this app.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
