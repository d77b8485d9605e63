/*
 * Builds one shared xUtils BitmapUtils whose disk cache sits in BitmapHelp's external-storage
 * directory. Every call then reconfigures its default loading and failed images and its maximum
 * decode size. Because the instance is shared, each call's settings replace those of the previous
 * caller.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.lidroid.xutils.BitmapUtils;
import com.zenratro.expert.R;

import java.io.File;

/**
 * 同 BitmapHelp.getBitmapUtils(Context, int), 另限定图片解码的最大尺寸(用单独的实例, 不影响 BitmapHelp 的)
 */
public class DSBitmapHelp {
	private static BitmapUtils bitmapUtils;
	/** type 1 ~ 8 的默认图片, 与 BitmapHelp 相同 */
	private static final int[] DEFAULT_IMAGES = { R.drawable.default_big_pic, R.drawable.action_index,
			R.drawable.profressor_pinglun, R.drawable.unlogin_index, R.drawable.denglumorentupian,
			R.drawable.fensi_default, R.drawable.denglumorentupian, R.drawable.vedio_default };

	public static BitmapUtils getBitmapUtils(Context appContext, int type, int maxWidth, int maxHeight) {
		String path = Environment.getExternalStorageDirectory() + BitmapHelp.CACHE_DIR_PATH;
		// The cache directory is created before the first BitmapUtils is built. If it already
		// exists, mkdirs just returns false and leaves it alone.
		new File(path).mkdirs();
		if (bitmapUtils == null) {
			// Only the first call's context and path are used to build the instance; later calls
			// reuse it.
			bitmapUtils = new BitmapUtils(appContext, path, 0, 5 * 1024);
		}
		// type maps 1-based onto DEFAULT_IMAGES, so type 2 picks the second entry. An out-of-range
		// type leaves the previous default images in place.
		if (type >= 1 && type <= DEFAULT_IMAGES.length) {
			Drawable drawable = appContext.getResources().getDrawable(DEFAULT_IMAGES[type - 1]);
			bitmapUtils.configDefaultLoadingImage(drawable);
			bitmapUtils.configDefaultLoadFailedImage(drawable);
		}
		bitmapUtils.configDefaultBitmapMaxSize(maxWidth, maxHeight);
		return bitmapUtils;
	}
}
