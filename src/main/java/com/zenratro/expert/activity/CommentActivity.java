/*
 * Requests the detail of a post with the fixed id "1" when the screen is created, then parses the
 * response into a QueryResult holding the card detail, the share link and the comment list, and
 * writes them to the log. The HTTP helper built in initData serves every request, so initData must
 * run before any request is sent. getQNToken is a second request chain: it reads an upload token
 * and key from the response and passes them to getQINIU.
 */
package com.zenratro.expert.activity;

import android.os.Bundle;

import com.zenratro.expert.R;
import com.zenratro.expert.data.CardDetail;
import com.zenratro.expert.data.Comment;
import com.zenratro.expert.data.QueryResult;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
	private DsHttpUtils http;
	private ArrayList<String>  mPaths = new ArrayList<>();
	private ArrayList<String>  mUrls = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tzdetail);
		initView();
		initData();
		registerListener();
		// This runs after initData because the request needs the http helper that initData
		// creates.
		getCardDetail("1");

	}

	private void initView() {

	}

	private void initData() {
		http = new DsHttpUtils(this);
	}

	private void registerListener() {

	}
	private void getCardDetail(String id){
		// The id is appended after a double slash, so id "1" requests ".../post//1". No body
		// parameters are sent with this POST.
		http.send(HttpRequest.HttpMethod.POST, "https://api.kidsapp.example/post//"+id, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---" + responseInfo.result);
				// The parsed result is only logged here. It is not bound to any view.
				QueryResult<Comment> mQueryResult=parseCardDetail(responseInfo.result);
				DsLogUtil.e("info",""+mQueryResult.getList().size()+"\\"+"CardDetail--"+String.valueOf(mQueryResult.getmCardDetail())+"----boolean---"+mQueryResult.getShare_link());
			}

			@Override
			public void onStart() {
				DsLogUtil.e("info", "onStart");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DsLogUtil.e("info", "onFailure");
			}
		});
	}
	/**
	 * Fills the result in two separate try blocks, so a failure while reading the post does not
	 * stop the comments from being read. listso names the nested keys "data" then "post" for the
	 * card bean. list names only "data", and "comments" is passed as the array key inside it.
	 */
	private QueryResult<Comment> parseCardDetail(String json){
		QueryResult<Comment>  mResult =  new QueryResult<>();
		List<String>  list  = new ArrayList<>();
		List<Comment>mComments  = new ArrayList<>();
		list.add("data");
		List<String>  listso = new ArrayList<>();
		listso.add("data");
		listso.add("post");
		CardDetail  mCardDetail = null;
		try {
			mCardDetail = JsonUtils.getBean(json, listso, "", CardDetail.class);
			// The author field is itself JSON text, so it is parsed again. Its head_photo, type
			// and name are then copied onto the detail. optString yields "" for any key that is
			// missing.
			JSONObject jsonObject = new JSONObject(mCardDetail.author);
			// share_link is read from the top level of the response, not from under "data".
			JSONObject jsonObject1 = new JSONObject(json);
			mCardDetail.head_photo = jsonObject.optString("head_photo");
			mCardDetail.type = jsonObject.optString("type");
			mCardDetail.name = jsonObject.optString("name");
			mResult.setShare_link(jsonObject1.optString("share_link"));
			mResult.setmCardDetail(mCardDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// If this throws, mComments keeps the empty list made above and setList is never
			// called, so the loop below logs nothing.
			mComments= JsonUtils.getBeanList(json, list, "comments", Comment.class);
			mResult.setList(mComments);
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i <mComments.size(); i++) {
			DsLogUtil.e("info",mComments.get(i).toString());
		}
		DsLogUtil.e("info",String.valueOf(mCardDetail));
		return  mResult;
	}
	private void getQNToken(){
		http.send(HttpRequest.HttpMethod.POST, "https://api.kidsapp.example/uploadtoken", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					// The "data" value is taken with optString and parsed again. This works
					// whether the server sends a nested object, whose text optString returns, or a
					// string that holds JSON.
					JSONObject mJson = new JSONObject(arg0.result.toString());
					String msg = mJson.optString("data");
					mJson = new JSONObject(msg);
					String qiniuToken = mJson.optString("upload_token");
					String qiniu_key = mJson.optString("qiniu_key");
					// The token and key are handed on only when both JSON parses succeed. A
					// JSONException is printed and nothing is forwarded.
					getQINIU(qiniuToken,qiniu_key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void getQINIU(String qiniuToken,String qiniu_key){
	}
	
}
