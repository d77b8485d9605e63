/*
 * Wraps one shared xUtils HttpUtils and adds a sesstoken header whenever a token can be found,
 * taken from AppConstant.TOKEN or else from the UserInfo saved under "Userinfo" through
 * DsShareUtils. It also checks the "res" field of replies. Downloads write to a .tmp file and
 * rename it only after the whole stream is copied; StringUtils reuses download for the update
 * package.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/**
 * 联网请求：xUtils的HttpUtils，调用者没带sesstoken请求头时补上当前用户的
 */
public class DsHttpUtils {
	/**
	 * The client is static, so every DsHttpUtils instance sends through the same HttpUtils.
	 */
	private static final HttpUtils mHttpUtils = new HttpUtils();
	private final DsShareUtils mDsShareUtils;

	public DsHttpUtils(Context context) {
		mDsShareUtils = new DsShareUtils(context);
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		// The in-memory token wins; the stored user is deserialized only when that token is null.
		String token = AppConstant.TOKEN;
		if (token == null) {
			UserInfo user = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
			token = user == null ? null : user.sesstoken;
		}
		if (token != null) {
			// A request sent without params still gets the header, so a new RequestParams is
			// created for it.
			if (params == null) {
				params = new RequestParams();
			}
			// A sesstoken the caller already set is kept, neither duplicated nor overwritten.
			if (!hasHeader(params, "sesstoken")) {
				params.addHeader("sesstoken", token);
			}
		}
		mHttpUtils.send(method, url, params, callBack);
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/** 返回的res为success */
	public boolean isSuc(String json) {
		try {
			// A parse failure, a null reply or a reply whose res is not "success" yields false
			// instead of an exception.
			return "success".equals(JSON.parseObject(json).getString("res"));
		} catch (Exception e) {
			return false;
		}
	}

	/** 后台把叶子图片下载到 外部存储/zenratro/zenratro<leafId> */
	public void downloadShuye(final String url, String leafId) {
		// A leafId of 12 gives zenratro/zenratro12 under external storage.
		final File file = new File(Environment.getExternalStorageDirectory(), "zenratro/zenratro" + leafId);
		// The copy runs on a new thread because download blocks; its boolean result is not used
		// here.
		new Thread() {
			public void run() {
				download(url, file);
			}
		}.start();
	}

	/** 下载到file（先写临时文件，完整后再改名），在调用线程上执行 */
	static boolean download(String url, File file) {
		File tmp = new File(file.getPath() + ".tmp");
		// Creates the parent folder so FileOutputStream can open the temp file.
		tmp.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(tmp)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			DsLogUtil.e("download", url + " " + e);
			// The partial temp file is deleted, so a failed copy never reaches the target name.
			tmp.delete();
			return false;
		}
		// The result comes from renameTo, so it can be false even after a complete copy.
		return tmp.renameTo(file);
	}

	private static boolean hasHeader(RequestParams params, String name) {
		for (Map.Entry<String, String> header : params.getHeaders()) {
			if (name.equals(header.getKey())) {
				return true;
			}
		}
		return false;
	}
}
