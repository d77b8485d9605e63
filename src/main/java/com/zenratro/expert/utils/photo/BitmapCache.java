/*
 * Loads album thumbnails on a shared three-thread pool, caches them by source path in a
 * process-wide LRU, and hands each result to the caller's callback on the main thread. The pool
 * and the cache are static and shared by all instances; only the handler belongs to each instance.
 */
package com.zenratro.expert.utils.photo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.zenratro.expert.utils.ImageTools;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 相册缩略图: 有系统缩略图时用它, 否则从原图生成; 在后台线程读取, 结果缓存在内存中
 */
public class BitmapCache {
	private static final int SIZE = 256;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapCache");
			// Daemon threads do not hold the process open.
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * The limit is an eighth of the maximum heap in bytes, measured by each bitmap's byte count.
	 * For example, a 256 MB heap allows 32 MB of bitmaps.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * 图片读好后回调 callback.imageLoad(iv, bitmap, sourcePath)
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		// The key is the source path, not the thumbnail path, so a picture has one entry whichever
		// file was decoded.
		Bitmap bitmap = CACHE.get(sourcePath);
		if (bitmap != null) {
			// On a hit, the callback runs synchronously on the caller's thread before the method
			// returns.
			callback.imageLoad(iv, bitmap, sourcePath);
			return;
		}
		// Clearing the view first keeps a reused ImageView from showing an older picture while
		// this one loads.
		iv.setImageBitmap(null);
		EXECUTOR.execute(new Runnable() {
			public void run() {
				// The system thumbnail is used only if it names an existing file; otherwise the
				// original is decoded down to 256 pixels.
				String path = !TextUtils.isEmpty(thumbPath) && new File(thumbPath).isFile() ? thumbPath : sourcePath;
				final Bitmap bmp = ImageTools.extractThumbNail(path, SIZE, SIZE, true);
				// A failed decode is not cached, so a later request tries again. The callback
				// still runs, with a null bitmap.
				if (bmp != null) {
					CACHE.put(sourcePath, bmp);
				}
				// Views may be touched only on the main looper. Passing sourcePath back lets the
				// callback check that a reused view still wants this picture.
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoad(iv, bmp, sourcePath);
					}
				});
			}
		});
	}
}
