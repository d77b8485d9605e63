package com.zenratro.expert.hx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zenratro.expert.utils.ImageTools;

/**
 * 后台读取聊天图片的缩略图 (没有缩略图文件时用本地原图), 显示并放入 ImageCache.
 * 参数: 缩略图路径, 本地原图路径, 远程路径, ChatType, ImageView, Context, EMMessage
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
	private static final int SIZE = 160;
	private String thumbnailPath;
	private ImageView iv;

	@Override
	protected Bitmap doInBackground(Object... args) {
		thumbnailPath = (String) args[0];
		iv = (ImageView) args[4];
		Bitmap bitmap = ImageTools.extractThumbNail(thumbnailPath, SIZE, SIZE, false);
		return bitmap != null ? bitmap : ImageTools.extractThumbNail((String) args[1], SIZE, SIZE, false);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			ImageCache.getInstance().put(thumbnailPath, bitmap);
			iv.setClickable(true);
		}
	}
}
