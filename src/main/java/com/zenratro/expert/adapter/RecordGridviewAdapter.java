/*
 * Shows picture and video items in a grid and uploads any item that has no url yet. getView starts
 * an upload for an item in type "1", which walks through getQNToken for an upload token and key,
 * then submitShipin to push the bytes or file to Qiniu with progress sent through mHandler, then
 * uploadShipin to register the key with the server, which fills in url and sets type "3". The type
 * field works as the upload state: "1" waiting, "2" uploading, "3" done, "4" failed. A tap on the
 * progress text starts a type "4" item again. setmSourceExpert supplies size and lastFileNumber,
 * which fix the file number in every key, and setupdateRefresh must be called before any upload
 * ends, because results are reported through it without a null check.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.SourceExpert;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSBitmaputils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.ImageTools;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.photo.Bimp;
import com.zenratro.expert.utils.photo.BitmapCache;
import com.zenratro.expert.view.VideoThumbnail;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordGridviewAdapter extends BaseAdapter {
	private SourceExpert mSource;
	DsHttpUtils mDsHttpUtils;
	UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	List<SourceExpert> list;
	Context context;
	String vid;
	/**
	 * Both are set by setmSourceExpert and used only to compute the number appended to each upload
	 * key.
	 */
	private int lastFileNumber = 0;
	private int size = 0;
	BitmapCache cache;

	public RecordGridviewAdapter(Context _context, List<SourceExpert> _list,
			String _vid) {
		list = _list;
		context = _context;
		mDsShareUtils = new DsShareUtils(_context);
		mDsHttpUtils = new DsHttpUtils(_context);
		vid = _vid;
		cache = new BitmapCache();
	}

	/**
	 * lastFileNumber is the number after the first "_" of the given url. For tp "1", "k_7" gives
	 * 7. For tp "2", "k_7.mp4" becomes "7_mp4" after the replace, giving 7. A size of 0 resets
	 * lastFileNumber to 0. An empty url leaves it unchanged. A url with no "_" or a non-numeric
	 * part throws.
	 */
	public void setmSourceExpert(SourceExpert mSourceExper, int mSize) {
		mSource = mSourceExper;
		size = mSize;
		if (mSize == 0) {
			lastFileNumber = 0;
		} else if (!StringUtils.isNullOrEmpty(mSource.url)) {
			if (mSource.tp.equals("1")) {
				String[] s = mSource.url.split("_");
				lastFileNumber = Integer.valueOf(s[1]);
			} else if (mSource.tp.equals("2")) {
				String[] s = mSource.url.split("_");
				String[] ss = s[1].replace(".", "_").split("_");
				lastFileNumber = Integer.valueOf(ss[0]);
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SourceExpert getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		SourceExpert mSourceExpert = list.get(position);
		// Logs every bind; the item's toString runs for each row drawn.
		DsLogUtil.e("info", "mSourceExpert---" + mSourceExpert.toString());
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gv_adapter, null);
			mViewHolder.iv_video = (VideoThumbnail) convertView
					.findViewById(R.id.iv_video);
			mViewHolder.iv_shipin = (ImageView) convertView
					.findViewById(R.id.iv_shipin);
			mViewHolder.tv_progress = (TextView) convertView
					.findViewById(R.id.tv_progress);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Keeping the item on the holder lets the upload task built from it carry the same item.
		mViewHolder.mSourceExpert = mSourceExpert;

		if (!StringUtils.isNullOrEmpty(mSourceExpert.tp)
				&& mSourceExpert.tp.equals("2")) {
			mViewHolder.iv_shipin.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.iv_shipin.setVisibility(View.GONE);
		}
		// With no local path, the thumbnail comes from the remote url at 110x110; with a local
		// path, a picture is decoded from the file and a video thumbnail is fetched by videoid,
		// whose text must parse as a long.
		if (StringUtils.isNullOrEmpty(mSourceExpert.mImagepath)) {
			if (mSourceExpert.tp.equals("1")) {
				BitmapHelp.getBitmapUtils(context, 2).display(
						mViewHolder.iv_video,
						DSBitmaputils.getUrl(mSourceExpert.url, 110, 110));
			} else if (mSourceExpert.tp.equals("2")) {
				BitmapHelp.getBitmapUtils(context, 2).display(
						mViewHolder.iv_video,
						DSBitmaputils.getVideoUrl(mSourceExpert.url, 110, 110));
			}
		} else {
			try {
				if (mSourceExpert.tp.equals("1")) {
					mViewHolder.iv_video.setImageBitmap(Bimp
							.revitionImageSize(mSourceExpert.mImagepath));
				} else if (mSourceExpert.tp.equals("2")) {
					mViewHolder.iv_video.fetchImage(Long
							.valueOf(mSourceExpert.videoid));
				}
			} catch (IOException e) {
				DsLogUtil.e("error", "eeee--" + e.getMessage());
				e.printStackTrace();
			}
		}
		final ViewHolder holder = mViewHolder;
		if (!StringUtils.isNullOrEmpty(mSourceExpert.url)) {
			// 上传完毕
			mViewHolder.tv_progress.setVisibility(View.GONE);
		} else {
			// 正在上传
			mViewHolder.tv_progress.setVisibility(View.VISIBLE);
			// 类型是1表示等待状态，则马上上传
			if (mSourceExpert.type.equals("1")) {
				// The state moves to "2" before the upload starts, so binding this row again does
				// not start a second upload.
				mSourceExpert.type = "2";
				// Continues numbering after the last uploaded file. With size 5, lastFileNumber 7
				// and position 5: 5 + 1 - 5 + 7 = 8.
				ViewHolder task = newUploadHolder(mViewHolder, mSourceExpert,
						position + 1 - size + lastFileNumber);
				DsLogUtil.e("aaa", "position===" + task.position);
				getQNToken(1, task);
			}
		}
		mViewHolder.tv_progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an item with no url and type "4" restarts; taps in any other state do
				// nothing.
				if (StringUtils.isNullOrEmpty(mSourceExpert.url)
						&& !StringUtils.isNullOrEmpty(mSourceExpert.type)
						&& mSourceExpert.type.equals("4")) {
					// 如果失败标识是4，直接上传
					mSourceExpert.type = "2";// 回复成正在上传的状态
					// 重新上传标识
					mSourceExpert.again = "1";
					ViewHolder task = newUploadHolder(holder, mSourceExpert,
							position + 1 - size + lastFileNumber);
					DsLogUtil.e("aaa", "position===" + task.position);
					getQNToken(1, task);
				}
			}
		});
		
		// 图片是选中状态的
		if(!StringUtils.isNullOrEmpty(mSourceExpert.isSelect)&& !StringUtils.isNullOrEmpty(mSourceExpert.url)){
			mViewHolder.tv_progress.setVisibility(View.VISIBLE);
			mViewHolder.tv_progress.setText("");
		}else{
			// 图片不是选中状态
			if(!StringUtils.isNullOrEmpty(mSourceExpert.url) && StringUtils.isNullOrEmpty(mSourceExpert.isSelect)){
				mViewHolder.tv_progress.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * The task shares the row's views but has its own item and number; position here holds the
	 * file number, not the adapter position.
	 */
	private ViewHolder newUploadHolder(ViewHolder row, SourceExpert item,
			int number) {
		ViewHolder task = new ViewHolder();
		task.iv_shipin = row.iv_shipin;
		task.iv_video = row.iv_video;
		task.tv_progress = row.tv_progress;
		task.mSourceExpert = item;
		task.position = number;
		return task;
	}

	/**
	 * 获取七牛云的token
	 */
	private void getQNToken(final int type, final ViewHolder mViewHolder) {
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.kidsapp.example/uploadtoken", new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String msg) {
						// 失败
						mViewHolder.tv_progress.setText("失败");
						// Failure is reported before the state becomes "4", so the listener still
						// sees the old state on the item.
						mupdateRefresh.updateRefresh(false,
								mViewHolder.mSourceExpert);
						mViewHolder.mSourceExpert.type = "4";// 回复成失败状态，以便再次上传
					}

					@Override
					public void onStart() {
						super.onStart();
						// 正在上传
						mViewHolder.mSourceExpert.type = "2";
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result
									.toString());
							String msg = object.optString("data");
							JSONObject object2 = new JSONObject(msg);
							String upload_token = object2
									.optString("upload_token");
							String qiniu_key = object2.optString("qiniu_key");

							DsLogUtil.e("images", "qiniu_key--" + qiniu_key);
							if (mViewHolder.mSourceExpert.tp.equals("1")) {
								// 图片
								submitShipin(upload_token, qiniu_key + "_"
										+ mViewHolder.position, mViewHolder);
							} else if (mViewHolder.mSourceExpert.tp.equals("2")) {
								// 视频
								submitShipin(upload_token, qiniu_key + "_"
										+ mViewHolder.position + ".mp4",
										mViewHolder);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A response that is not the expected JSON is treated like a failed
							// request.
							mViewHolder.mSourceExpert.type = "4";
							mViewHolder.tv_progress.setText("失败");
							mupdateRefresh.updateRefresh(false,
									mViewHolder.mSourceExpert);
						}
					}
				});
	}

	/**
	 * 上传图片视频到服务器
	 */
	private void uploadShipin(String url_, String uid_, String id,
			final ViewHolder mViewHolder) {
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		if (mUserInfo != null)
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("url", url_);
		params.addBodyParameter("uid", uid_);
		params.addBodyParameter("tp", mViewHolder.mSourceExpert.tp);
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST,
				AppConstant.getUrl(id, "/upload"), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String msg) {
						mViewHolder.mSourceExpert.type = "4";
						mViewHolder.tv_progress.setText("失败");
						mupdateRefresh.updateRefresh(false,
								mViewHolder.mSourceExpert);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseInfo.result.toString()));
							jsonObject.optString("msg");
							if (jsonObject.optString("res").equals(
									"success")) {
								List<String> list = new ArrayList<String>();
								list.add("data");
								SourceExpert mm = JsonUtils.getBean(
										responseInfo.result, list, "",
										SourceExpert.class);
								mViewHolder.mSourceExpert.url = mm.url;
								mViewHolder.mSourceExpert.tp = mm.tp;
								mViewHolder.mSourceExpert.uid = mm.uid;
								mViewHolder.mSourceExpert.type = "3";
								mViewHolder.tv_progress.setVisibility(View.GONE);
								mupdateRefresh.updateRefresh(true,
										mViewHolder.mSourceExpert);

							} else {
								// 返回值为error
								mViewHolder.tv_progress.setText("失败");
								mViewHolder.mSourceExpert.type = "4";
								mupdateRefresh.updateRefresh(false,
										mViewHolder.mSourceExpert);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mViewHolder.mSourceExpert.type = "4";
							mViewHolder.tv_progress.setText("失败");
							mupdateRefresh.updateRefresh(false,
									mViewHolder.mSourceExpert);
						}
					}
				});

	}

	Bitmap bitmap;
	/**
	 * A Handler built without a Looper is bound to the thread that creates the adapter, and the
	 * upload callbacks route their view updates through it. Message 1 shows the percent stored on
	 * the holder, 2 shows a failure and reports it, and 3 shows 100%, while the success report
	 * waits for uploadShipin.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewHolder mViewHolder = (ViewHolder) msg.obj;
			switch (msg.what) {
			case 1:
				// 更新进度
				mViewHolder.tv_progress.setText(mViewHolder.percent + "%");
				mViewHolder.tv_progress.invalidate();
				break;
			case 2:
				// 失败
				mViewHolder.tv_progress.setText("失败");
				mupdateRefresh.updateRefresh(false, mViewHolder.mSourceExpert);
				break;
			case 3:
				// 成功
				mViewHolder.tv_progress.setText("100%");

				break;

			default:
				break;
			}
		}

	};
	/**
	 * Set through setupdateRefresh; called with false on each failure and with true once the
	 * server has registered the upload.
	 */
	UpdateRefresh mupdateRefresh;

	public interface UpdateRefresh {
		public void updateRefresh(boolean suc, SourceExpert mSourceExpert);
	}

	/**
	 * 上传照片视频到七牛
	 * 
	 * @param qiniuToken
	 * @param key
	 * @param mViewHolder
	 */
	private void submitShipin(String qiniuToken, String key,
			final ViewHolder mViewHolder) {
		UploadManager uploadManager = new UploadManager();
		byte[] imagepath = null;
		String path = mViewHolder.mSourceExpert.mImagepath;
		// Pictures are resized and sent as bytes, videos are sent from their file path. If the
		// resized bytes are null, the item is marked failed so that a tap retries it.
		if (mViewHolder.mSourceExpert.tp.equals("1")) {
			try {
				bitmap = Bimp.revitionImageSize(mViewHolder.mSourceExpert.mImagepath);
				imagepath = ImageTools.bitmapToBytes(bitmap);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (imagepath != null) {
				uploadManager.put(imagepath, key, qiniuToken,
						new UpCompletionHandler() {
							@Override
							public void complete(String imagepath,
									com.qiniu.android.http.ResponseInfo arg1, JSONObject arg2) {
								DsLogUtil.e("images", "imagepath--" + imagepath
										+ "--arg1--" + arg1 + "--arg2--" + arg2);
								if (StringUtils.isNullOrEmpty(arg1.error)
										&& !StringUtils.isNullOrEmpty(imagepath)) {
									// 上传成功
									mUserInfo = mDsShareUtils
											.getEntryForShare(
													"Userinfo",
													UserInfo.class);
									if (mUserInfo == null) {
										sendHandler(mViewHolder, 2, 0);
										mViewHolder.mSourceExpert.type = "4";
										return;
									}
									sendHandler(mViewHolder, 3, 0);
									uploadShipin(imagepath, mUserInfo.user_id,
											vid, mViewHolder);

								} else {
									// 上传失败
									sendHandler(mViewHolder, 2, 0);
									mViewHolder.mSourceExpert.type = "4"; // 恢复成失败状态，以便再次上传
								}

							}
						}, new UploadOptions(null, null, false,
								new UpProgressHandler() {
									public void progress(String key,
											double percent) {

										// Qiniu reports a fraction from 0 to 1; 0.456 becomes 45
										// because the cast truncates.
										int progress = (int) (100 * percent);

										sendHandler(mViewHolder, 1, progress);
									}
								}, null));
			} else {
				sendHandler(mViewHolder, 2, 0);
				mViewHolder.mSourceExpert.type = "4"; // 恢复成失败状态，以便再次上传
			}
		} else {
			uploadManager.put(path, key, qiniuToken, new UpCompletionHandler() {
				@Override
				public void complete(String imagepath, com.qiniu.android.http.ResponseInfo arg1,
						JSONObject arg2) {
					if (StringUtils.isNullOrEmpty(arg1.error)
							&& !StringUtils.isNullOrEmpty(imagepath)) {
						// 上传成功
						mUserInfo = mDsShareUtils.getEntryForShare(
								"Userinfo", UserInfo.class);
						if (mUserInfo == null) {
							sendHandler(mViewHolder, 2, 0);
							mViewHolder.mSourceExpert.type = "4";
							return;
						}
						sendHandler(mViewHolder, 3, 0);
						uploadShipin(imagepath, mUserInfo.user_id, vid,
								mViewHolder);

					} else {
						// 上传失败
						sendHandler(mViewHolder, 2, 0);
						mViewHolder.mSourceExpert.type = "4"; // 恢复成失败状态，以便再次上传
					}
				}

			},

			new UploadOptions(null, null, false,
					new UpProgressHandler() {
						public void progress(String key, double percent) {
							DsLogUtil.e("progress",
									"percent---" + (int) (percent * 100));
							int progress = (int) (100 * percent);
							sendHandler(mViewHolder, 1, progress);
						}
					}, null));

		}

	}

	/**
	 * The percent is kept on the holder rather than in the message, so message 1 reads it from
	 * there; since each upload has its own task holder, parallel uploads do not overwrite each
	 * other's value.
	 */
	private void sendHandler(final ViewHolder mViewHolder, int what,
			int percent) {
		Message msg = new Message();
		mViewHolder.percent = percent;
		msg.obj = mViewHolder;
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	public void setupdateRefresh(UpdateRefresh _mupdateRefresh) {
		mupdateRefresh = _mupdateRefresh;
	}

	/**
	 * Serves both as the row's view cache and as the state of one upload task; toString needs a
	 * non-null mSourceExpert.
	 */
	public class ViewHolder {
		@Override
		public String toString() {
			return "ViewHolder [iv_shipin=" + iv_shipin + ", iv_video="
					+ iv_video + ", tv_progress=" + tv_progress + ", position="
					+ position + ", mSourceExpert=" + mSourceExpert.toString()
					+ ", percent=" + percent + "]";
		}

		private ImageView iv_shipin;
		private VideoThumbnail iv_video;
		private TextView tv_progress;
		private int position;
		private SourceExpert mSourceExpert;
		private int percent;
	}

	/**
	 * Sets the loaded bitmap only when both the view and the bitmap are non-null.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {

				imageView.setImageBitmap(bitmap);
			}
		}
	};
}
