/*
 * Runs the splash screen: it fades in the startup image and, when the animation ends, opens the
 * guide, login or main tab screen and closes itself. While the animation runs, onCreate stores a
 * default Beijing location, starts a location lookup and starts StatisticService. It also sends
 * two requests, one that caches a leafs payload and one that merges update info into the stored
 * "download" entry. Location callbacks overwrite the stored location with the real fix or with the
 * same default. The screen that opens does not wait for the requests or the location lookup to
 * finish.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.zenratro.expert.R;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.service.StatisticService;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@ContentView(R.layout.startup)
public class StartupActivity extends BaseActivity implements DSLocationManager.LocationListener {
	/**
	 * Read from the "first_pref" preferences when the animation ends, defaulting to true when the
	 * key is absent; this class only reads that preference.
	 */
	boolean isFirstIn = false;
	@ViewInject(R.id.mImgStartup)
	private ImageView mImgStartup;

	private DsHttpUtils http;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;

	private DSLocationManager mLocation;
	/**
	 * Replaced in onCreate by the stored "download" entry, which may be null; setVersion creates a
	 * new object in that case.
	 */
	private VersionDownLoad mVersion = new VersionDownLoad();
	private static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		ViewUtils.inject(this);
		initUmengTJ();
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		mVersion = mDsShareUtils.getEntryForShare("download",
				VersionDownLoad.class);
		// Stores a default location before the lookup is answered, so readers of "location" find a
		// value even if no location callback has arrived yet.
		Location location = new Location();
		location.Latitude = "39.5427";
		location.Longitude = "116.2317";
		location.SelectCity = "北京";
		mDsShareUtils.setShareForEntry("location", location);
		// Removes the stored "sort" entry on each launch.
		mDsShareUtils.clearShare("sort");
		LogUtils.e("location1" + location.Latitude);
		Animation myAnimation_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		mImgStartup.startAnimation(myAnimation_Alpha);
		myAnimation_Alpha.setAnimationListener(mAnimationListener);
		// Both requests run alongside the animation; navigation in onAnimationEnd does not wait
		// for them.
		getVersion();
		getLeafs();
		Intent i = new Intent(this, StatisticService.class);
		startService(i);
	}

	private void getLeafs() {
		RequestParams params = new RequestParams();
		http.send(HttpRequest.HttpMethod.GET, "https://api.kidsevents.example/wxpay/leafs",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Stores the raw response body under "leafs" as is; on failure nothing is
						// written and any earlier value stays.
						mDsShareUtils.setStringForShare("leafs", "leafs",
								responseInfo.result);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
				});
	}

	private void initUmengTJ() {
		mLocation = new DSLocationManager(this);
		mLocation.startLocationAndSendMessage();
		// This activity becomes the location listener, so locationSuccess or locationError
		// overwrites the default location stored in onCreate.
		mLocation.setSoufunLocationListener(this);
		MobclickAgent.onEvent(this, "start");
		MobclickAgent.setSessionContinueMillis(1000);
		MobclickAgent.updateOnlineConfig(this);

	}

	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// First launch, or a missing preference, opens GuideActivity; otherwise a stored
			// Userinfo decides between MainTabActivity and LoginActivity. finish then closes the
			// splash so back does not return to it.
			SharedPreferences preferences = getSharedPreferences("first_pref",
					MODE_PRIVATE);
			isFirstIn = preferences.getBoolean("isFirstIn", true);
			Intent intent = new Intent();
			if (isFirstIn) {
				intent.setClass(StartupActivity.this, GuideActivity.class);
				startActivity(intent);
				isFirstIn = false;
			} else {
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
						UserInfo.class);
				if (mUserInfo == null) {
					intent.setClass(StartupActivity.this, LoginActivity.class);
				} else {
					intent.setClass(StartupActivity.this, MainTabActivity.class);
				}
				startActivity(intent);
			}
			finish();
		}
	};

	private void getVersion() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("platform", "android");
		params.addBodyParameter("pname", "com.zenratro.expert");
		// Sends the installed app's version name so the server can answer with update info for it.
		params.addBodyParameter("version",
				StringUtils.getVersionName(this));
		http.send(HttpRequest.HttpMethod.POST, "https://api.kidsevents.example/update", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						setVersion(responseInfo.result);

					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);

					}
				});

	}

	/**
	 * Parses the object under "data" and copies its five update fields into the stored entry,
	 * keeping the badge fields already stored. Any badge still null becomes "0" before the entry
	 * is written back. Example: a stored sns_badge of "3" survives, while a missing consult_badge
	 * is saved as "0". If the response has no object, the earlier update fields are kept.
	 */
	private void setVersion(String result) {
		VersionDownLoad mVersionThis;
		ArrayList<String> listso = new ArrayList<String>();
		// 参数设置
		listso.add("data");
		try {
			// 版本更新
			mVersionThis = JsonUtils.getBean(result, listso,
					"", VersionDownLoad.class);
			if (mVersion == null) {
				mVersion = new VersionDownLoad();
			}
			if (mVersionThis != null) {
				mVersion.info = mVersionThis.info;
				mVersion.version = mVersionThis.version;
				mVersion.pub_date = mVersionThis.pub_date;
				mVersion.url = mVersionThis.url;
				mVersion.level = mVersionThis.level;
			}
			if (mVersion.consult_badge == null) {
				mVersion.consult_badge = "0";
			}
			if (mVersion.dialog_badge == null) {
				mVersion.dialog_badge = "0";
			}
			if (mVersion.sns_badge == null) {
				mVersion.sns_badge = "0";
			}
			if (mVersion.message_badge == null) {
				mVersion.message_badge = "0";
			}
			if (mVersion.consult2_badge == null) {
				mVersion.consult2_badge = "0";
			}
			mDsShareUtils.setShareForEntry("download", mVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void locationSuccess(BDLocation locationInfo, boolean hasCity) {
		// Drops the reference to the location manager once it has given a result.
		mLocation = null;
		Location location = new Location();
		// The double coordinates are turned into strings because Location keeps them as text.
		location.Latitude = "" + locationInfo.getLatitude();
		location.Longitude = "" + locationInfo.getLongitude();
		String mSelectCity = locationInfo.getCity();
		// A fix without a city falls back to Beijing as the city but keeps the real coordinates.
		if (mSelectCity == null) {
			mSelectCity = "北京";
		}
		location.SelectCity = mSelectCity;
		mDsShareUtils.setShareForEntry("location", location);
		LogUtils.e("location2" + location.Latitude);
	}

	@Override
	public void locationError() {
		// On failure the same default coordinates and city as in onCreate are stored again.
		mLocation = null;

		Location location = new Location();
		location.Latitude = "39.5427";
		location.Longitude = "116.2317";
		String mSelectCity = "北京";
		location.SelectCity = mSelectCity;
		mDsShareUtils.setShareForEntry("location", location);
		LogUtils.e("location3" + location.Latitude);
	}

}
