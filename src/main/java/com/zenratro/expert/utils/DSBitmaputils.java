package com.zenratro.expert.utils;

/**
 * 七牛存储的图片/视频的缩略图地址
 */
public class DSBitmaputils {

	/** 图片缩放裁剪为 width x height */
	public static String getUrl(String url, int width, int height) {
		return url + "?imageView2/1/w/" + width + "/h/" + height;
	}

	/** 视频第1秒的截图, width x height */
	public static String getVideoUrl(String url, int width, int height) {
		return url + "?vframe/jpg/offset/1/w/" + width + "/h/" + height;
	}

	/** 视频第1秒的截图, 原尺寸 */
	public static String getVideoUrl2(String url) {
		return url + "?vframe/jpg/offset/1";
	}
}
