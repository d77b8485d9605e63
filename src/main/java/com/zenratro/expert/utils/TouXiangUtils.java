/*
 * Opens the system image picker, the camera or the cropper for an avatar, each with a fixed
 * request code, so the calling activity must sort its results by those codes. The camera path
 * leaves its output location in the static tempFile for the result handler to read. Bitmap2Bytes
 * turns a bitmap into PNG bytes.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 头像: 图库(10002), 拍照(10003), 裁剪(10004, 裁剪后的图片在 "data" 中返回)
 */
public class TouXiangUtils {
	public static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Set only by camera() when storage is mounted. Otherwise it stays null or keeps an earlier
	 * path, so a result handler should check it before reading the photo.
	 */
	public static File tempFile;

	public static void gallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 10002);
	}

	/**
	 * 照片存到 SD卡根目录/PHOTO_FILE_NAME (tempFile)
	 */
	public static void camera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage no EXTRA_OUTPUT is given, so the camera app decides how it
		// returns the picture.
		if (isSdcardExisting()) {
			tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		}
		activity.startActivityForResult(intent, 10003);
	}

	public static void crop(Uri uri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Requests a square crop scaled to 250 by 250 pixels and returned inline in the result
		// intent rather than written to a file.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 10004);
	}

	public static boolean isSdcardExisting() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality argument.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
