// Stand-in for the Weibo SDK's BaseMediaObject: the common fields of a shared Weibo item.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public byte[] thumbData;

	/** Keeps the bitmap as JPEG bytes; a null or unreadable bitmap leaves no thumbnail. */
	public void setThumbImage(Bitmap bitmap) {
		thumbData = null;
		if (bitmap == null) {
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			thumbData = out.toByteArray();
		} catch (RuntimeException e) {
			thumbData = null;
		}
	}
}
