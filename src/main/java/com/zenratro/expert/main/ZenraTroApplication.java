/*
 * Application subclass that sets up process-wide services once at startup and then acts as a
 * shared store, reached through getInstance or its public statics. onCreate installs the crash
 * handler, initializes the Baidu map SDK, registers the WeChat, Weibo and QQ share clients,
 * publishes itself and passes the context to hxSDKHelper. Instance fields carry pay state, a
 * video, a leaf selection and the last latitude and longitude, which DSLocationManager writes. The
 * face map is filled on demand from two parallel arrays in AppConstant.
 */
package com.zenratro.expert.main;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.zenratro.expert.data.LeafsInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.hx.DemoHXSDKHelper;
import com.zenratro.expert.utils.CrashHandlerUtil;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ZenraTroApplication extends MultiDexApplication {
	/**
	 * Created when the class loads, before onCreate runs, so it exists but is not initialized
	 * until onInit is called.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	public static Context mAplication;
	/**
	 * Matches the shortest run of non-whitespace inside square brackets, so "[ab][cd]" yields the
	 * two groups "ab" and "cd" rather than one.
	 */
	private static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	public static int NUM = 17;
	public static boolean IS_LOCATION_SUCCESS = false;
	public static String currentUserNick = "";
	private int mPayType = 0;
	/**
	 * 价格
	 */
	private float mPayPrice = 0;
	private boolean mActivtyPayTrue = false;
	private VideoClassRoom mDetail;
	private LeafsInfo mSendLeaf = new LeafsInfo();

	public VideoClassRoom getmVid() {
		return mDetail;
	}

	public void setmVid(VideoClassRoom mDetail) {
		this.mDetail = mDetail;
	}

	public boolean ismActivtyPayTrue() {
		return mActivtyPayTrue;
	}

	public void setmActivtyPayTrue(boolean mActivtyPayTrue) {
		this.mActivtyPayTrue = mActivtyPayTrue;
	}

	public LeafsInfo getmSendLeaf() {
		return mSendLeaf;
	}

	public void setmSendLeaf(LeafsInfo mSendLeaf) {
		this.mSendLeaf = mSendLeaf;
	}

	public int getmPayType() {
		return mPayType;
	}

	public void setmPayType(int mPayType) {
		this.mPayType = mPayType;
	}

	public float getmPayPrice() {
		return mPayPrice;
	}

	public void setmPayPrice(float mPayPrice) {
		this.mPayPrice = mPayPrice;
	}

	/**
	 * Both coordinates are read and written only through the synchronized accessors below, which
	 * lock on this application instance.
	 */
	private double LAT_LOCATION;// 纬度
	private double LNG_LOCATION;// 经度
	/**
	 * 百度地址
	 */
	public static String mLocationCity;
	public static String mCityCode;

	// 表情文字到图片资源的映射
	public static Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

	/**
	 * @return the lAT_LOCATION
	 */
	public synchronized double getLAT_LOCATION() {
		return LAT_LOCATION;
	}

	/**
	 * @return the lNG_LOCATION
	 */
	public synchronized double getLNG_LOCATION() {
		return LNG_LOCATION;
	}

	/**
	 * @param lAT_LOCATION
	 *            the lAT_LOCATION to set
	 */
	public synchronized void setLAT_LOCATION(double lAT_LOCATION) {
		LAT_LOCATION = lAT_LOCATION;
	}

	/**
	 * @param lNG_LOCATION
	 *            the lNG_LOCATION to set
	 */
	public synchronized void setLNG_LOCATION(double lNG_LOCATION) {
		LNG_LOCATION = lNG_LOCATION;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//注册全局异常捕获
		CrashHandlerUtil crashHandler = CrashHandlerUtil.getInstance();
		crashHandler.init(getApplicationContext());
		/**
		 * 初始化百度地图
		 */
		SDKInitializer.initialize(this);

		initShare();
		// mAplication is set before hxSDKHelper.onInit because that call receives it. mApp, set
		// just after, is what getInstance returns, so getInstance yields null until this line has
		// run.
		mAplication = this;
		hxSDKHelper.onInit(mAplication);
		mApp = this;
	}

	/**
	 * 微博、qq、微信的分享
	 */
	private void initShare() {
		//微信
		IWXAPI mWXApi= WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID,true);
		//将应用的appId注册到微信
		mWXApi.registerApp(AppConstant.WX_APP_ID);
		//微博
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConstant.SINA_APP_KEY);
		mWeiboShareAPI.registerApp();
		//创建qq分享
		mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID,this);
	}

	private static ZenraTroApplication mApp;
	public static ZenraTroApplication getInstance(){
		return mApp;
	}
	public IWeiboShareAPI mWeiboShareAPI  = null;//新浪分享相关api
	public Tencent mTencent;//qq分享相关

	/**
	 * Refills the static map on each call, then returns it, or null when AppConstant's arrays are
	 * empty. Repeated calls put the same keys again, so the map does not grow, and the
	 * LinkedHashMap keeps the order in which keys were first inserted.
	 */
	public Map<String, Integer> getFaceMap() {
		initFaceMap();
		Map<String, Integer> mFaceMap = null;
		if (!ZenraTroApplication.mFaceMap.isEmpty()) {
			Log.e("mFaceMap", "mFaceMap!null");
			mFaceMap = ZenraTroApplication.mFaceMap;
		}
		return mFaceMap;
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * Pairs faceTextArray[i] with mThumbIds[i]. The loop bound comes from faceTextArray, so
	 * mThumbIds must be at least as long, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	private void initFaceMap() {
		for (int i = 0; i < AppConstant.faceTextArray.length; i++) {
			mFaceMap.put(AppConstant.faceTextArray[i], AppConstant.mThumbIds[i]);
		}
	}
}
