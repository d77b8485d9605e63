// Stand-in for the WeChat SDK's WXMediaMessage: a shared item (title, description, thumbnail, media object).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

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
