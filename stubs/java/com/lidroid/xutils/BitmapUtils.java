// Stand-in for xUtils 2 BitmapUtils: loads images from http(s) URLs (cached on disk) or local files into views, written for this app.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * display shows the loading drawable, then reads the image off the main thread (http and https
 * URLs are downloaded once into the disk cache, other URIs are local file paths), scales large
 * images down towards the screen size and sets the bitmap on the main thread: as the image of an
 * ImageView, as the background of other views. Failures show the load-failed drawable. Decoded
 * bitmaps are kept in a memory cache. When a view is given a new URI before an older load
 * finishes, the older result is dropped.
 */
public class BitmapUtils {
	private static final String TAG = "BitmapUtils";
	private int maxSize;
	private static final int MIN_MEMORY_CACHE_SIZE = 2 * 1024 * 1024;
	private static final int MIN_DISK_CACHE_SIZE = 10 * 1024 * 1024;
	private static final int DEFAULT_DISK_CACHE_SIZE = 50 * 1024 * 1024;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread thread = new Thread(r, "BitmapUtils");
		thread.setDaemon(true);
		return thread;
	});
	/** The URI each view was last asked to show, shared by all instances. */
	private static final Map<View, String> PENDING = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private static final BitmapDisplayConfig DISPLAY_CONFIG = new BitmapDisplayConfig();

	private final Context context;
	private final File diskCacheDir;
	private final long diskCacheSize;
	private final LruCache<String, Bitmap> memoryCache;
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;

	public BitmapUtils(Context context) {
		this(context, null, 0, DEFAULT_DISK_CACHE_SIZE);
	}

	/**
	 * A null disk cache path means the app's cache directory. Sizes are in bytes and are raised to
	 * 2 MB (memory) and 10 MB (disk) when smaller; a memory size of 0 means 1/8 of the heap.
	 */
	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.diskCacheDir = TextUtils.isEmpty(diskCachePath) ? new File(context.getCacheDir(), "xBitmapCache")
				: new File(diskCachePath);
		this.diskCacheSize = Math.max(diskCacheSize, MIN_DISK_CACHE_SIZE);
		int memory = memoryCacheSize > 0 ? memoryCacheSize : (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		this.memoryCache = new LruCache<String, Bitmap>(Math.max(memory, MIN_MEMORY_CACHE_SIZE)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public BitmapUtils configDefaultLoadingImage(Drawable drawable) {
		loadingDrawable = drawable;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(Drawable drawable) {
		loadFailedDrawable = drawable;
		return this;
	}

	/** Decodes no larger than needed for this size (the screen's size when not set). */
	public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		maxSize = Math.max(maxWidth, maxHeight);
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	/** With a callback, the callback shows the result; BitmapUtils only shows the loading drawable. */
	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		PENDING.put(container, uri == null ? "" : uri);
		final Drawable failed = loadFailedDrawable;
		if (TextUtils.isEmpty(uri)) {
			failed(container, uri, failed, callBack);
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null && !cached.isRecycled()) {
			completed(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		show(container, loadingDrawable);
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				Bitmap bitmap = null;
				try {
					File file;
					if (isHttp(uri)) {
						file = cacheFile(uri);
						if (file.isFile()) {
							from = BitmapLoadFrom.DISK_CACHE;
						} else {
							download(uri, file);
						}
					} else {
						file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
					}
					bitmap = decode(file);
					if (bitmap == null && from == BitmapLoadFrom.DISK_CACHE) {
						file.delete();
					}
				} catch (Exception | OutOfMemoryError e) {
					Log.e(TAG, "cannot load " + uri, e);
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom loadedFrom = from;
				if (result != null) {
					memoryCache.put(uri, result);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(PENDING.get(container))) {
							return;
						}
						if (result != null) {
							completed(container, uri, result, loadedFrom, callBack);
						} else {
							failed(container, uri, failed, callBack);
						}
					}
				});
			}
		});
	}

	/** The disk cache file of an http(s) URI, or null when it has not been downloaded. Never downloads. */
	public File getBitmapFileFromDiskCache(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}
		File file = cacheFile(uri);
		return file.isFile() ? file : null;
	}

	private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
			BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadCompleted(container, uri, bitmap, DISPLAY_CONFIG, from);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private <T extends View> void failed(T container, String uri, Drawable failed, BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadFailed(container, uri, failed);
		} else {
			show(container, failed);
		}
	}

	/** Shows a placeholder; nothing changes when it is null. */
	private static void show(View container, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		// Each view gets its own copy, since a drawable instance can only belong to one view.
		Drawable.ConstantState state = drawable.getConstantState();
		Drawable copy = state != null ? state.newDrawable() : drawable;
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(copy);
		} else {
			container.setBackground(copy);
		}
	}

	private static boolean isHttp(String uri) {
		return uri.regionMatches(true, 0, "http://", 0, 7) || uri.regionMatches(true, 0, "https://", 0, 8);
	}

	private File cacheFile(String uri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(diskCacheDir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Downloads into a temporary file first, so the cache never holds a partial image. */
	private void download(String uri, File target) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		File tmp = null;
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new IOException("HTTP " + status + " for " + uri);
			}
			diskCacheDir.mkdirs();
			tmp = File.createTempFile("download", ".tmp", diskCacheDir);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(target)) {
				throw new IOException("cannot write " + target);
			}
			tmp = null;
		} finally {
			conn.disconnect();
			if (tmp != null) {
				tmp.delete();
			}
		}
		trimDiskCache(target);
	}

	/** Deletes the least recently written cache files while the cache is over its size. */
	private void trimDiskCache(File keep) {
		File[] files = diskCacheDir.listFiles((dir, name) -> name.length() == 32 && name.matches("[0-9a-f]+"));
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
		for (int i = 0; i < files.length && total > diskCacheSize; i++) {
			if (!files[i].equals(keep)) {
				long length = files[i].length();
				if (files[i].delete()) {
					total -= length;
				}
			}
		}
	}

	/** Decodes at the largest power-of-two reduction that still leaves the image at least the max size. */
	private Bitmap decode(File file) {
		if (!file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int max = Math.max(maxSize > 0 ? maxSize : Math.max(metrics.widthPixels, metrics.heightPixels), 1);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= max || options.outHeight / (sample * 2) >= max) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
