// Stand-in for the Qiniu upload SDK's UploadManager: POSTs the bytes as multipart/form-data (token, key, file) to the upload host, off the main thread; progress and completion come on the main looper.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each put sends the whole body in one multipart/form-data POST from a pool of daemon threads,
 * then reports progress and completion on the main looper. Unlike the Qiniu SDK, this stub never
 * retries a failed upload, never switches large files to chunked resumable upload, and always
 * posts to the one fixed host.
 */
public class UploadManager {
	/** Qiniu's upload host; the hosts file points it at the local backend stand-in. */
	private static final String UPLOAD_URL = "http://upload.qiniu.com/";
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "qiniu-upload");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void put(byte[] data, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
		if (data == null) {
			finish(key, -1, "no data to upload", null, completionHandler);
			return;
		}
		upload(data, null, key == null ? "blob" : key, key, token, completionHandler, options);
	}

	public void put(File file, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
		if (file == null || !file.isFile()) {
			finish(key, -1, "file not found: " + file, null, completionHandler);
			return;
		}
		upload(null, file, file.getName(), key, token, completionHandler, options);
	}

	public void put(String filePath, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
		put(filePath == null ? null : new File(filePath), key, token, completionHandler, options);
	}

	private void upload(final byte[] data, final File file, final String fileName, final String key, final String token,
			final UpCompletionHandler completionHandler, final UploadOptions options) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				String error;
				String body = null;
				try {
					String boundary = "----QiniuStandIn" + UUID.randomUUID().toString().replace("-", "");
					ByteArrayOutputStream head = new ByteArrayOutputStream();
					field(head, boundary, "token", token);
					if (key != null) {
						field(head, boundary, "key", key);
					}
					if (options != null && options.params != null) {
						for (Map.Entry<String, String> e : options.params.entrySet()) {
							field(head, boundary, e.getKey(), e.getValue());
						}
					}
					String mime = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
					write(head, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
							+ "\"\r\nContent-Type: " + mime + "\r\n\r\n");
					byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
					long total = data != null ? data.length : file.length();

					HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(60000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					connection.setFixedLengthStreamingMode(head.size() + total + tail.length);
					InputStream in = data != null ? new ByteArrayInputStream(data) : new FileInputStream(file);
					try {
						OutputStream out = connection.getOutputStream();
						head.writeTo(out);
						byte[] buffer = new byte[32 * 1024];
						long sent = 0;
						double reported = 0;
						int n;
						while ((n = in.read(buffer)) > 0) {
							// A cancel ends here with status -1 and the exception's text as the
							// error, whereas the Qiniu SDK reports a cancelled upload with a
							// distinct cancelled status of its own.
							if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
								connection.disconnect();
								throw new IOException("cancelled by user");
							}
							out.write(buffer, 0, n);
							sent += n;
							double done = (double) sent / total;
							if (sent < total && done - reported >= 0.01) {
								reported = done;
								progress(key, done, options);
							}
						}
						out.write(tail);
						out.close();
					} finally {
						in.close();
					}
					progress(key, 1.0, options);
					status = connection.getResponseCode();
					InputStream answer = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
					body = answer == null ? null : read(answer);
					error = status == 200 ? null : "upload failed: HTTP " + status;
				} catch (IOException e) {
					error = e.toString();
				} catch (RuntimeException e) {
					error = e.toString();
				}
				finish(key, status, error, body, completionHandler);
			}
		});
	}

	private void progress(final String key, final double percent, UploadOptions options) {
		final UpProgressHandler handler = options == null ? null : options.progressHandler;
		if (handler == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.progress(key, percent);
			}
		});
	}

	/** Calls complete on the main looper; the JSON is the answer's body, or empty, never null; error adds the answer's "error". */
	private void finish(final String key, int status, String error, String body, final UpCompletionHandler handler) {
		JSONObject json = new JSONObject();
		if (body != null && body.trim().startsWith("{")) {
			try {
				json = new JSONObject(body);
			} catch (JSONException e) {
				json = new JSONObject();
			}
		}
		if (error != null && json.optString("error").length() > 0) {
			error = error + ": " + json.optString("error");
		}
		final ResponseInfo info = new ResponseInfo(status, error);
		final JSONObject response = json;
		final String resultKey = key != null ? key : response.optString("key", null);
		if (handler == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.complete(resultKey, info, response);
			}
		});
	}

	private static void field(ByteArrayOutputStream out, String boundary, String name, String value) throws IOException {
		write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ (value == null ? "" : value) + "\r\n");
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
