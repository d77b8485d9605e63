/*
 * Bitmap helpers for upload and display: JPEG encoding, two-pass sampled thumbnail decoding, and
 * reading and applying EXIF rotation. The angles readPictureDegree returns can be passed straight
 * to rotaingImageView, which returns its input untouched for 0.
 */
package com.zenratro.expert.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 */
public class ImageTools {

	/**
	 * 图片转字节(上传用), 图片为空时返回null
	 */
	public static byte[] bitmapToBytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting; JPEG keeps no alpha channel.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 读取本地图片的缩略图; crop为true时缩放后居中裁剪成 width x height, 否则等比缩放到框内
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or undecodable file leaves non-positive bounds and ends here with null.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		double beX = options.outWidth * 1.0 / width;
		double beY = options.outHeight * 1.0 / height;
		// The sample size is the source-to-target ratio, truncated and at least 1. For a 4000x3000
		// image into 400x400, beX is 10 and beY is 7.5, so crop uses 7 and fit uses 10. Crop takes
		// the smaller ratio so the decoded image still covers the box on both sides; the decoder
		// may round the value down to a power of two.
		options.inSampleSize = (int) Math.max(1, crop ? Math.min(beX, beY) : Math.max(beX, beY));
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		// Crop scales up to cover the box using the larger factor; fit scales to lie inside it
		// using the smaller one. Math.max(1, ...) keeps each side at least one pixel.
		double scale = crop ? Math.max(width * 1.0 / bm.getWidth(), height * 1.0 / bm.getHeight())
				: Math.min(width * 1.0 / bm.getWidth(), height * 1.0 / bm.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(1, (int) Math.round(bm.getWidth() * scale)),
				Math.max(1, (int) Math.round(bm.getHeight() * scale)), true);
		if (!crop) {
			return scaled;
		}
		// The crop window is centred, and w and h are clamped so it never exceeds the scaled
		// bitmap after rounding.
		int w = Math.min(width, scaled.getWidth());
		int h = Math.min(height, scaled.getHeight());
		return Bitmap.createBitmap(scaled, (scaled.getWidth() - w) / 2, (scaled.getHeight() - h) / 2, w, h);
	}

	/**
	 * 图片占用的字节数
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	/**
	 * 读取图片EXIF中的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			// Only the three plain rotation tags map to angles. Normal, flipped or transposed
			// orientations and read errors all fall through to 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
