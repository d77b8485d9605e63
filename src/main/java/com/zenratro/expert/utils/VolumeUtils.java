/*
 * Draws a live volume meter on a transparent SurfaceView. initVolumes must run first to attach the
 * surface and create the paint. The surface callbacks and setDrawing switch isDrawing, and
 * drawVolume checks that flag before repainting the bars for each recorder message.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenratro.expert.R;

/**
 * 直播录音时在 SurfaceView 上画音量条. 录音的 Handler 消息 (what 2) 的 arg1 为 PCM 峰值 (0 ~ 32767)
 */
public class VolumeUtils {
	private static final int BARS = 10;
	private SurfaceView mSurfaceView;
	private Paint mPaint;
	private boolean isDrawing;

	/**
	 * Surface 创建后才能画, 销毁时停止
	 */
	public void initVolumes(SurfaceView surfaceView, Context context) {
		mSurfaceView = surfaceView;
		// Putting the surface on top with a translucent format lets the cleared areas show the
		// views behind it.
		mSurfaceView.setZOrderOnTop(true);
		mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				isDrawing = true;
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				isDrawing = false;
			}
		});
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(context.getResources().getColor(R.color.main));
	}

	public void setDrawing(boolean isDrawing) {
		this.isDrawing = isDrawing;
	}

	/**
	 * 从左到右画逐渐升高的音量条, 点亮的条数与音量成正比
	 */
	public void drawVolume(Message msg) {
		// Skipping while not drawing avoids locking a surface that does not exist yet or has been
		// destroyed.
		if (!isDrawing) {
			return;
		}
		SurfaceHolder holder = mSurfaceView.getHolder();
		Canvas canvas = holder.lockCanvas();
		// lockCanvas returns null when the surface is not ready, so nothing is drawn for this
		// message.
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Example: a peak of 16000 gives 16000*10/32767 = 4, plus 1, so 5 bars. Silence still
		// shows one bar, and 32767 gives 11, which is capped to 10.
		int level = Math.min(BARS, msg.arg1 * BARS / 32767 + 1);
		// Each bar and each gap is one twentieth of the canvas width, so ten bars with their gaps
		// fill it.
		float width = canvas.getWidth() / (BARS * 2f);
		int height = canvas.getHeight();
		for (int i = 0; i < level; i++) {
			// Bar i rises (i+1)/10 of the height from the bottom. The multiplication happens
			// before the integer division, so the steps stay even.
			canvas.drawRect(i * 2 * width, height - height * (i + 1) / BARS, i * 2 * width + width, height, mPaint);
		}
		holder.unlockCanvasAndPost(canvas);
	}
}
