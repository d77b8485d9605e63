/*
 * Lets the user pick photos from the device album in a grid and returns their paths to the caller.
 * AlbumHelper supplies the images. ImageGridAdapter receives the handler, the count the caller
 * already holds (size) and the limit (maxNum). The adapter reports back through mHandler messages,
 * which add to or remove from selectPics, and through a TextCallback that updates the finish
 * button. Finish returns selectPics with result code 10001. Preview opens PhotoActivity, and its
 * 9001 result is passed back the same way before this activity closes.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ImageGridAdapter;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.photo.AlbumHelper;
import com.zenratro.expert.utils.photo.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends BaseActivity {

	private AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private List<ImageItem> dataList;
	private GridView gridView;
	private ImageGridAdapter adapter;
	private TextView mTVFinish, mTVCancel, mTVScan;
	private ImageView mIVBack;
	/**
	 * Count of photos the caller already has, read from the "size" extra and passed to the adapter
	 * along with maxNum.
	 */
	private int total = 0;
	public ArrayList<String> selectPics = new ArrayList<String>();
	private int maxNum = 0;
	/**
	 * Message codes: 0 shows the limit toast, 40002 adds the path in msg.obj, and 40001 removes
	 * it. remove matches by equals, so only the first equal path is dropped.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ImageGridActivity.this, "最多选择" + maxNum + "张照片",
						400).show();
				break;
			case 40002:
				selectPics.add((String) msg.obj);
				break;
			case 40001:
				selectPics.remove(msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_image_gv);
		helper = AlbumHelper.getHelper();
		// Initialised with the application context before any album data is read.
		helper.init(getApplicationContext());
		total = getIntent().getIntExtra("size", 0);
		maxNum = getIntent().getIntExtra("maxNum", 0);
		initView();
		registListener();
	}

	private void initView() {
		mTVFinish = (TextView) findViewById(R.id.mTVFinish);
		mTVScan = (TextView) findViewById(R.id.mTVScan);
		mIVBack = (ImageView) findViewById(R.id.mIVBack);
		mTVCancel = (TextView) findViewById(R.id.mTVCancel);
		gridView = (GridView) findViewById(R.id.gridview);
		// 透明的选择器
		gridView.setSelector(new ColorDrawable(0));
		dataList = AlbumHelper.getHelper().getAllImageData(ImageGridActivity.this);
		// A null list leaves adapter null, so registListener skips the callback and the item-click
		// setup.
		if (dataList == null) {
			Toast.makeText(this, "相册没有图片", 2000).show();
		} else {
			adapter = new ImageGridAdapter(this, dataList, mHandler, total,
					maxNum);
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * 监听事件
	 */
	private void registListener() {

		// 关闭界面
		mTVCancel.setOnClickListener(mOnClickListener);
		mTVScan.setOnClickListener(mOnClickListener);
		mTVFinish.setOnClickListener(mOnClickListener);
		mIVBack.setOnClickListener(mOnClickListener);
		if (adapter != null) {
			adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
				public void onListen(int count) {
					// With nothing selected the label still reads 完成(0), but in the faded main40
					// colour.
					if (count == 0) {
						mTVFinish.setText("完成" + "(" + count + ")");
						mTVFinish.setTextColor(getResources().getColor(
								R.color.main40));
					} else {
						mTVFinish.setText("完成" + "(" + count + ")");
						mTVFinish.setTextColor(getResources().getColor(
								R.color.main));
					}
				}
			});

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only redraws the grid; this listener does not change selectPics.
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mTVCancel:
				finish();
				break;
			case R.id.mIVBack:
				finish();
				break;
			case R.id.mTVScan:
				// Preview needs at least one selection; it sends selectPics under "datalist" with
				// request code 120.
				if (selectPics.size() != 0) {
					Intent mIntent = new Intent();
					mIntent.putStringArrayListExtra("datalist", selectPics);
					mIntent.setClass(ImageGridActivity.this,
							PhotoActivity.class);
					startActivityForResult(mIntent, 120);
				} else {
					Toast.makeText(ImageGridActivity.this, "请选择照片", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.mTVFinish:
				Intent intent = new Intent();
				intent.putStringArrayListExtra("datalist", selectPics);
				setResult(10001, intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 监听返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not on request code 120. A 9001 result with no data clears
		// the selection and returns it empty; a 9001 result with data replaces selectPics with the
		// returned list. Both cases return 10001 and finish.
		switch (resultCode) {
		case 9001:
			if (data == null) {
				Intent intent = new Intent();
				selectPics.clear();
				intent.putStringArrayListExtra("datalist", selectPics);
				setResult(10001, intent);
			} else {
				selectPics = data.getStringArrayListExtra("datalist");
				Intent intent = new Intent();
				intent.putStringArrayListExtra("datalist", selectPics);
				setResult(10001, intent);
			}
			finish();
			break;

		default:
			break;
		}
	}
}
