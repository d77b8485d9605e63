/*
 * Lets the user crop an image and hands the crop back to the caller. initView decodes the file
 * named by the "bitmap" extra into the clipping layout. The commit button clips the image, writes
 * it under a time-based name in the external storage root, and finishes with result 250 and that
 * name under the same "bitmap" key. The return button and the back key finish with 500.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zenratro.expert.R;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ClipImageLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResizeActivity extends BaseActivity {

	private ClipImageLayout mClipImageLayout;
	private Button mBtnReturn;
	private Button mBtnCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resize);
		initView();

		registerListener();
	}

	private void registerListener() {
		mBtnReturn.setOnClickListener(mOnClicker);
		mBtnCommit.setOnClickListener(mOnClicker);
	}

	private void initView() {
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		mBtnReturn = (Button) findViewById(R.id.mBtnReturn);
		mBtnCommit = (Button) findViewById(R.id.mBtnCommit);
		
		String fileName = getIntent().getStringExtra("bitmap");

		Bitmap bitmap = StringUtils.getBitMapFromFile(fileName);
		// When the file cannot be decoded, the layout is left without an image, but the padding
		// below is still set.
		if (bitmap != null) {
			mClipImageLayout.setImageBitmap(bitmap);
		}
		mClipImageLayout.setHorizontalPadding((int) getResources().getDimension(R.dimen.dd_dimen_72px));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回
			setResult(500);
			finish();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener mOnClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnReturn:
				setResult(500);
				finish();
				break;
			case R.id.mBtnCommit:
				Bitmap bitmap = mClipImageLayout.clip();
				// Only this bare name is returned, so the caller must resolve it against the
				// external storage root, where saveMyBitmap writes it.
				String fileName = System.currentTimeMillis()+".jpg";
				try {
					saveMyBitmap(fileName, bitmap);
				} catch (IOException e) {
					e.printStackTrace();
					// If saving fails, no result is set and the activity stays open.
					return;
				}

				Intent intent = new Intent();
				intent.putExtra("bitmap", fileName);
				setResult(250,intent);
				finish();
				break;
			default:
				break;
			}

		}
	};

	public void saveMyBitmap(String bitName, Bitmap bitmap) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), bitName);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		try {
			// PNG is lossless, so the quality value 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
		} finally {
			// Closing in finally releases the stream even when compress or flush throws.
			fOut.close();
		}
	}
}
