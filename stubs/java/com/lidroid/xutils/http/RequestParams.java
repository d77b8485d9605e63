// Stand-in for xUtils 2 RequestParams: form fields and headers of one HttpUtils request, written for this app.
package com.lidroid.xutils.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
	private final List<Map.Entry<String, String>> bodyParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();

	/** Form field: sent in the url-encoded body of a POST, or in the query string of a GET. */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
	}

	/** The form fields in the order they were added (a name may repeat). */
	public List<Map.Entry<String, String>> getBodyParams() {
		return bodyParams;
	}

	/** The headers in the order they were added (a name may repeat). */
	public List<Map.Entry<String, String>> getHeaders() {
		return headers;
	}
}
