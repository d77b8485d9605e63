/*
 * Uploads a video file from device storage to Qiniu cloud storage and shows the upload's progress
 * on a progress bar. onCreate binds the bar, builds the context and HTTP helpers, and then asks
 * the server for an upload token. When that request succeeds, the nested "data" JSON supplies the
 * token and object key to submitShipin. submitShipin starts the upload. Progress callbacks move
 * the bar, and mUpCompletionHandler fills it or shows a failure message.
 */
package com.zenratro.expert.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadOutlineActivity extends Activity{
	
	private Context mContext;
	private ProgressBar progressBar;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	private DsHttpUtils mDsHttpUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_outline);
		initViews();
		initData();
		registerListener();
		// getQNToken uses mDsHttpUtils and mContext, so it has to run after initData has set them.
		getQNToken();
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		mContext = this;
		mDsShareUtils = new DsShareUtils(mContext);
		mDsHttpUtils = new DsHttpUtils(mContext);
	}
	private void registerListener() {
	}
	
	/**
	 * Takes the token and key from the server response; the key names the object stored on Qiniu.
	 */
	private void submitShipin(final String qiniuToken,final String qiniu_key){
		UploadManager uploadManager = new UploadManager();
		//需要上传的文件
		String path = "/storage/emulated/0/DCIM/100MEDIA/VIDEO0001.mp4";
        // The upload reads a fixed path on external storage rather than a file the user picked.
        File file = new File(path);
        // Only the progress handler is supplied in UploadOptions; the other arguments are null or
        // false. Completion goes to the shared mUpCompletionHandler field.
        uploadManager.put(file, qiniu_key, qiniuToken,mUpCompletionHandler,new UploadOptions(null, null, false, new UpProgressHandler() {
					 @Override
					 public void progress(String key, double percent) {
					   Log.i("qiniu", key + ": " + percent);
					   // percent is a fraction between 0 and 1, and percent*1000/10 scales it to a
					   // percentage. For example, 0.427 gives 427/10 = 42.7, which the cast
					   // truncates to 42.
					   progressBar.setProgress((int) (percent*1000/10));
					 }
				 }, null));
	}

	/**
	 * Built in a field initializer, so the handler exists before onCreate runs and before
	 * submitShipin passes it to put.
	 */
	private UpCompletionHandler mUpCompletionHandler=new UpCompletionHandler() {
		@Override
		public void complete(String arg0, ResponseInfo arg1, JSONObject arg2) {
			// Fills the bar once the upload succeeds; otherwise reports the failure.
			if (arg1 != null && arg1.isOK()) {
				progressBar.setProgress(100);
			} else {
				Toast.makeText(mContext, "上传视频失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	private void getQNToken(){
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST,"https://api.parenting.example/uploadtoken",new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed token request shows the same message as a failed upload, and no upload
				// is attempted.
				Toast.makeText(mContext, "上传视频失败", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
				try {
					// The data field is read as a string and parsed again. A parse failure logs
					// and shows a message, so no upload starts.
					String msg = new JSONObject(responseInfo.result.toString()).optString("data");
					JSONObject object = new JSONObject(msg);
					String upload_token = object.optString("upload_token");
					String qiniu_key = object.optString("qiniu_key");
					DsLogUtil.e("info", "==qiniu_key==222="+qiniu_key);
					// Empty strings reach the upload if either field is missing, because optString
					// does not throw.
					submitShipin(upload_token,qiniu_key);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "上传视频失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
