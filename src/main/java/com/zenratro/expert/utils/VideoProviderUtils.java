/*
 * Queries the media store for local videos and turns each row into a VideoLocal. It also makes a
 * thumbnail for one video path; the instance holds only the Context used for the query.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.zenratro.expert.data.VideoLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机中的视频
 */
public class VideoProviderUtils {
	private Context mContext;

	public VideoProviderUtils(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 所有本地视频, 最新的在前
	 */
	public List<VideoLocal> getList() {
		List<VideoLocal> list = new ArrayList<VideoLocal>();
		// The projection order fixes the indexes read below: 0 is the id, 1 the file path, 2 the
		// duration and 3 the size, so changing the array means changing those reads. With no
		// selection, every external video row is returned.
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE },
				null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		// A null cursor gives an empty list rather than null, so callers can iterate without a
		// check.
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			VideoLocal video = new VideoLocal();
			video.id = cursor.getInt(0);
			video.path = cursor.getString(1);
			video.duration = cursor.getLong(2);
			video.size = cursor.getLong(3);
			list.add(video);
		}
		cursor.close();
		return list;
	}

	/**
	 * 本地视频的缩略图
	 */
	public static Bitmap getBitmap(String path) {
		// Decodes the video file synchronously at the smaller thumbnail size. It returns null when
		// the file cannot be read.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
