package com.zenratro.expert.meeting;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * 用户信任的 Mumble 服务器证书, 存在应用 files 目录的 KeyStore 文件里 (路径等交给 Jumble 连接)
 */
public class PlumbleTrustStore {
	private static final String STORE_FILE = "plumble-store.keystore";
	private static final String STORE_PASSWORD = "";

	/** 读出信任库; 文件不存在时返回空库 */
	public static KeyStore getTrustStore(Context context) throws GeneralSecurityException, IOException {
		KeyStore store = KeyStore.getInstance(getTrustStoreFormat());
		File file = new File(getTrustStorePath(context));
		if (!file.exists()) {
			store.load(null, null);
			return store;
		}
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, STORE_PASSWORD.toCharArray());
		}
		return store;
	}

	public static void saveTrustStore(Context context, KeyStore store) throws GeneralSecurityException, IOException {
		try (OutputStream out = new FileOutputStream(getTrustStorePath(context))) {
			store.store(out, STORE_PASSWORD.toCharArray());
		}
	}

	public static String getTrustStorePath(Context context) {
		return new File(context.getFilesDir(), STORE_FILE).getAbsolutePath();
	}

	public static String getTrustStorePassword() {
		return STORE_PASSWORD;
	}

	/** 平台默认格式 (Android 上为 BKS) */
	public static String getTrustStoreFormat() {
		return KeyStore.getDefaultType();
	}
}
