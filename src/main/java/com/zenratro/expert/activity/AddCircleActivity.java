/*
 * Shows a list of circles fetched from the server and lets the user focus or unfocus each one
 * through CircleAdapter callbacks. onCreate binds views, then initData builds the adapter over the
 * shared mCircles list and starts the first fetch, and only after that does registerListener
 * attach the adapter callback, since the adapter does not exist before initData. getCicleAll posts
 * to circle/all and appends the parsed circles to mCircles. addCircle and deleteCircle remember
 * the tapped circle in mCircle and post to circle/focus or circle/notfocus, then update that
 * circle's is_focused flag on success. The isRunning flag is set in each request's onStart and
 * cleared on success or failure, so a second request cannot start while one is pending.
 */
package com.zenratro.expert.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.CircleAdapter;
import com.zenratro.expert.data.Circle;
import com.zenratro.expert.data.FristCircle;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/** 
 * 添加圈子
 */
public class AddCircleActivity extends BaseActivity implements CircleAdapter.AddOrDelete {
	private Context mContext;
	private LayoutInflater inflater;
	private ImageView mIVBack;
	/**
	 * Circle last passed to addCircle, deleteCircle or toLogin; the focus response handler updates
	 * this object's is_focused, so it must stay the same while a focus request is pending.
	 */
	private Circle mCircle;
	private ListView mListViewSns;
	/**
	 * Backing list shared with mCircleAdapter; circles are only appended to it, and
	 * notifyDataSetChanged is needed after each change.
	 */
	private List<Circle> mCircles;
	private CircleAdapter mCircleAdapter;
	private BitmapUtils mBitmapUtils;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private List<Circle> mSelectCircles;
	private FristCircle mFristCircle;
	private View notData;
	private TextView mTextViewWord;
	private View view;
	private DsHttpUtils http;
	private Dialog mProcessDialog;
	private List<ImageView> tips;
	private int currentItem = 0;
	/**
	 * Full URL of the latest focus request; the response handler reads this field, not a local, to
	 * tell focus from unfocus.
	 */
	private String url = null;
	private String is_recommented;
	/**
	 * True from a request's onStart until its onSuccess or onFailure; the retry view and the focus
	 * callbacks check it so requests do not overlap.
	 */
	private boolean isRunning=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.add_circle);
		this.inflater = LayoutInflater.from(mContext);
		initViews();
		initData();
		registerListener();
	}
	
	private void initViews() {
		mIVBack = (ImageView) findViewById(R.id.mIVBack);
		mListViewSns = (ListView) findViewById(R.id.mListViewSns);
		notData = (RelativeLayout) findViewById(R.id.include_nodate);
		mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
		// The no-data view doubles as a retry button, so its text asks the user to check the
		// network connection.
		mTextViewWord.setText("请检查网络连接");
	}

	private void registerListener() {
		mIVBack.setOnClickListener(mOnClickListener);
		notData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries only when a connection is available and no request is in flight; without
				// a connection a toast asks the user to check network settings.
				if (DSDeviceUtil.isNetworkAvailable(mContext)) {
					if(!isRunning){
						getCicleAll();
					}
				} else {
					Toast.makeText(mContext, "请检查网络设置", Toast.LENGTH_LONG).show();
				}
			}
		});
		mCircleAdapter.setAddOrDelete(this);
		mListViewSns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VoiceIndex mVoiceIndex = new VoiceIndex();
				// Position indexes mCircles directly, matching the adapter rows; the circle's id
				// and name reach CardListActivity wrapped in a VoiceIndex.
				mVoiceIndex.circle_id = mCircles.get(position).circle_id;
				mVoiceIndex.name = mCircles.get(position).name;
				startActivity(new Intent(mContext, CardListActivity.class).putExtra("circle", mVoiceIndex));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity, and the event is still passed on to the superclass.
			mBack();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		is_recommented = getIntent().getStringExtra("is_recommented");
		// The progress dialog stays up until the first circle/all request succeeds or fails.
		mProcessDialog = Utils.showProcessDialog(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		http = new DsHttpUtils(this);
		tips = new ArrayList<ImageView>();
		mCircles = new ArrayList<Circle>();
		mCircleAdapter = new CircleAdapter(mContext, mCircles, true);
		mBitmapUtils = new BitmapUtils(mContext);
		mListViewSns.setAdapter(mCircleAdapter);
		getCicleAll();
	}
	
	@SuppressWarnings("unused")
	private FristCircle parseCicle(String mReaponse, boolean hasSlide) {
		List<String> arrayIndexs = new ArrayList<String>();
		List<Circle> mCircles = new ArrayList<Circle>();
		ArrayList<Slide> mSlides = new ArrayList<Slide>();
		FristCircle mFristCircle = new FristCircle();
		arrayIndexs.add("data");
		try {
			mCircles = JsonUtils.getBeanList(mReaponse, arrayIndexs, "circles",Circle.class);
			mFristCircle.setmCricles(mCircles);
			if (hasSlide) {
				mSlides = JsonUtils.getBeanList(mReaponse, arrayIndexs, "slides",Slide.class);
				mFristCircle.setmSlides(mSlides);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < mCircles.size(); i++) {
			DsLogUtil.e("Circle", mCircles.get(i).toString());
		}
		for (int i = 0; i < mSlides.size(); i++) {
			DsLogUtil.e("Slide", mSlides.get(i).toString());
		}
		return mFristCircle;
	}
	
	// onClick
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mIVBack:
				mBack();
				break;
			}
		}
	};

	private void getCicleAll() {
		String url = "https://api.service.example/".trim() + "circle/all".trim();
		url = url.trim();
		RequestParams params = new RequestParams();
		// The session token header is added only when a saved UserInfo exists, so the list is
		// still requested without a logged-in user.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (null != mUserInfo) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		DsLogUtil.e("url", url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				DsLogUtil.e("info", "onLoading");
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isRunning=false;
				LogUtils.e("onSuccess---" + responseInfo.result);
				mProcessDialog.dismiss();
				mListViewSns.setVisibility(View.VISIBLE);
				notData.setVisibility(View.GONE);
				mFristCircle = parseCicle(responseInfo.result, true);
				// Circles are appended only when parsing produced a non-empty list; an empty or
				// unparsable response leaves mCircles unchanged but has already hidden the no-data
				// view.
				if (null != mFristCircle && null != mFristCircle.getmCricles()&& 0 != mFristCircle.getmCricles().size()) {
					mCircles.addAll(mFristCircle.getmCricles());
					mCircleAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onStart() {
				DsLogUtil.e("info", "onStart");
				isRunning=true;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isRunning=false;
				DsLogUtil.e("info", "onFailure");
				// On failure the list is hidden and the no-data view, which retries on tap, is
				// shown instead.
				mListViewSns.setVisibility(View.GONE);
				notData.setVisibility(View.VISIBLE);
				mProcessDialog.dismiss();
			}
		});
	}
/**
 * 添加或者删除圈子,根据b判断
 * @param b
 * @param circle_id
 */
	private void circleFocusOrNot(boolean b,String circle_id){
		RequestParams params = new RequestParams();
		mUserInfo=mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		if(b){
			url="circle/focus";
		}else {
			url="circle/notfocus";
		}
		url="https://api.service.example/"+url+"/"+circle_id;
		url = url.trim();
		DsLogUtil.e("info", "url---"+url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				DsLogUtil.e("info", "onFailure---");
				isRunning=false;
			}
			
			@Override
			public void onStart() {
				super.onStart();
				isRunning=true;
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isRunning=false;
				// A response that isSuc rejects leaves is_focused and the list unchanged.
				if(!http.isSuc(responseInfo.result)){
					return;
				}
				// The string circle/notfocus does not contain circle/focus, so the two branches
				// cannot both match.
				if(url.contains("circle/focus")){
					mCircle.is_focused="1";
					mCircleAdapter.notifyDataSetChanged();
					DsLogUtil.e("info", "1---"+mCircle.circle_id);
				}else if (url.contains("circle/notfocus")) {
					mCircle.is_focused="0";
					mCircleAdapter.notifyDataSetChanged();
					DsLogUtil.e("info", "0---"+mCircle.circle_id);
				}
			}
		});
	}
	
	@Override
	public void addCircle(Circle mCircle) {
		// Taps while any request is running are ignored, which keeps mCircle and url tied to the
		// pending request.
		if(!isRunning){
			this.mCircle=mCircle;
			circleFocusOrNot(true,mCircle.circle_id);
		}

	}

	@Override
	public void deleteCircle(Circle mCircle) {
		if(!isRunning){
			this.mCircle=mCircle;
			circleFocusOrNot(false,mCircle.circle_id);
		}
	}

	@Override
	public void toLogin(Circle mCircle) {
		// Remembers the circle the user tried to act on, then opens login with request code 0 and
		// loginType addCircle.
		this.mCircle=mCircle;
		startActivityForResult(new Intent(mContext, LoginActivity.class).putExtra("loginType", "addCircle"), 0);
	}
	
	private void mBack() {
		finish();
	}

}
