package com.zenratro.expert.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.zenratro.expert.R;

/** ImageView that shows the thumbnail of a local video, loaded off the main thread. */
public class VideoThumbnail extends ImageView {
	private static final LruCache<Long, Bitmap> CACHE = new LruCache<Long, Bitmap>(32);
	private long mVideoId = -1;

	public VideoThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** videoId is the MediaStore _ID; a recycled cell drops the result of an older request. */
	public void fetchImage(final long videoId) {
		mVideoId = videoId;
		Bitmap cached = CACHE.get(videoId);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		setImageResource(R.drawable.vedio_default);
		final ContentResolver resolver = getContext().getContentResolver();
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
				} catch (RuntimeException e) {
					// no thumbnail: the placeholder stays
				}
				if (bitmap != null) {
					CACHE.put(videoId, bitmap);
					final Bitmap result = bitmap;
					post(new Runnable() {
						@Override
						public void run() {
							if (mVideoId == videoId) {
								setImageBitmap(result);
							}
						}
					});
				}
			}
		}.start();
	}
}
