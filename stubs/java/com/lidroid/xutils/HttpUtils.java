// Stand-in for xUtils 2 HttpUtils: real HTTP over HttpURLConnection on a small thread pool, with callbacks on the main thread, written for this app.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POST sends the body parameters as a UTF-8 application/x-www-form-urlencoded body; GET appends them
 * to the URL's query string. Nothing is cached. onStart runs before the request is made, then
 * onSuccess (status below 300, result = body text) or onFailure.
 */
public class HttpUtils {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread thread = new Thread(r, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	public HttpUtils() {
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * This stub returns nothing, unlike xUtils, whose send returns an HttpHandler that the caller
	 * can use to cancel the request.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		Runnable start = new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onStart();
				}
				EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						request(main, method, url, params, callBack);
					}
				});
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			start.run();
		} else {
			main.post(start);
		}
	}

	private static <T> void request(Handler main, HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		HttpURLConnection conn = null;
		int status;
		String reason;
		String body;
		try {
			String form = params == null ? "" : encode(params.getBodyParams());
			boolean post = method == HttpRequest.HttpMethod.POST;
			if (!post && form.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method.name());
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// No response is cached in this stub, whereas xUtils by default caches GET responses
			// for a short expiry time.
			conn.setUseCaches(false);
			if (params != null) {
				for (Map.Entry<String, String> header : params.getHeaders()) {
					conn.addRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (post) {
				byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
				if (conn.getRequestProperty("Content-Type") == null) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				}
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			status = conn.getResponseCode();
			reason = conn.getResponseMessage();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			body = in == null ? "" : read(in, charset(conn.getContentType()));
		} catch (Exception e) {
			final HttpException error = new HttpException(e);
			final String msg = e.getMessage();
			main.post(new Runnable() {
				@Override
				public void run() {
					if (callBack != null) {
						callBack.onFailure(error, msg);
					}
				}
			});
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		if (status < 300) {
			@SuppressWarnings("unchecked")
			final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
			main.post(new Runnable() {
				@Override
				public void run() {
					if (callBack != null) {
						callBack.onSuccess(info);
					}
				}
			});
		} else {
			final String msg = reason != null ? reason : "HTTP " + status;
			final HttpException error = new HttpException(status, msg);
			main.post(new Runnable() {
				@Override
				public void run() {
					if (callBack != null) {
						callBack.onFailure(error, msg);
					}
				}
			});
		}
	}

	private static String encode(List<Map.Entry<String, String>> fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=');
			if (field.getValue() != null) {
				sb.append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** The charset named in a Content-Type header, else UTF-8. */
	private static Charset charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (RuntimeException e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	private static String read(InputStream in, Charset charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
