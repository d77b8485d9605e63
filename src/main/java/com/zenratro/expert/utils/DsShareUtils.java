/*
 * Stores values in the private "zenratro" SharedPreferences file. Whole objects are
 * Java-serialized and saved as Base64 strings under a plain key, while ints and strings use a
 * "name.key" composite key. Writes go through apply, which reaches disk in the background while
 * later reads already see the new value.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地存储：对象按Java序列化后Base64存进同一个SharedPreferences文件
 */
public class DsShareUtils {
	private final SharedPreferences mPreferences;

	public DsShareUtils(Context context) {
		mPreferences = context.getSharedPreferences("zenratro", Context.MODE_PRIVATE);
	}

	/** 没有存过或读不出来时返回null */
	public <T> T getEntryForShare(String key, Class<T> clazz) {
		String value = mPreferences.getString(key, null);
		if (value == null) {
			return null;
		}
		// Decodes the Base64 text back to bytes and deserializes it. A class mismatch makes
		// clazz.cast throw, which the catch turns into null, just like corrupt data.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)))) {
			return clazz.cast(in.readObject());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 存对象（须Serializable），null则清除 */
	public void setShareForEntry(String key, Object entry) {
		if (entry == null) {
			clearShare(key);
			return;
		}
		// Serializes into memory first, so nothing is written when writeObject fails, for example
		// on a non-Serializable entry; the old stored value then stays.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(entry);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		mPreferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
	}

	public void clearShare(String key) {
		mPreferences.edit().remove(key).apply();
	}

	public int getIntForShare(String name, String key) {
		// name "leafs" with key "leafs" reads "leafs.leafs"; a missing key gives 0.
		return mPreferences.getInt(name + "." + key, 0);
	}

	public void setIntForShare(String name, String key, int value) {
		mPreferences.edit().putInt(name + "." + key, value).apply();
	}

	public String getStringForShare(String name, String key) {
		// A missing key gives null.
		return mPreferences.getString(name + "." + key, null);
	}

	public void setStringForShare(String name, String key, String value) {
		mPreferences.edit().putString(name + "." + key, value).apply();
	}
}
