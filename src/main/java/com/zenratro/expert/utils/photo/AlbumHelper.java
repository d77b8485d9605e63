/*
 * Lazily created singleton that lists every external image with its system thumbnail path. init
 * must be called with a Context before getAllImageData, because the queries use the resolver kept
 * in cr.
 */
package com.zenratro.expert.utils.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机相册中的图片
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;

	private AlbumHelper() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 所有图片(最新的在前)及其缩略图; 没有图片时返回 null
	 */
	public List<ImageItem> getAllImageData(Context context) {
		// The first pass maps each image id to its thumbnail path, so each image row below can
		// find its thumbnail with one lookup. If an id has several thumbnail rows, the last one
		// read wins.
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		List<ImageItem> list = new ArrayList<ImageItem>();
		// The second pass walks the images newest first. An image with no thumbnail row gets a
		// null thumbnailPath.
		cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				item.thumbnailPath = thumbnails.get(item.imageId);
				list.add(item);
			}
			cursor.close();
		}
		return list.isEmpty() ? null : list;
	}
}
