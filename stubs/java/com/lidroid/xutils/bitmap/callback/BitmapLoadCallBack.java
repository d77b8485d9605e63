// Stand-in for xUtils 2 BitmapLoadCallBack: when given to BitmapUtils.display, it shows the result itself, written for this app.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	/** Called on the main thread with the decoded bitmap; the view is not changed by BitmapUtils. */
	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

	/** Called on the main thread with the configured load-failed drawable (may be null). */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
