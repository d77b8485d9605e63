/*
 * Holds the shared list of chosen picture paths and loads a picture shrunk by a power of two.
 */
package com.zenratro.expert.utils.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
	/** 已选图片的路径 */
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 读取本地图片, 按2的倍数缩小到宽高都不超过1000; 文件不存在时抛出 IOException
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int i = 0;
		// Example: 3000 by 2000 halves to 1500, then 750, stopping at i = 2, so the sample size is
		// 4 and the result is 750 by 500.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
