/*
 * Wraps a Baidu LocationClient so that each start yields one position result, which is reported to
 * a single LocationListener. The constructor registers the inner SDK listener and configures GPS,
 * a 1000 ms scan span and full address output. startLocationAndSendMessage starts the client when
 * the network is up and posts an error straight away when it is not. The SDK callback stores the
 * coordinates in the application and posts a Message. The Handler then calls the listener, sets
 * IS_LOCATION_SUCCESS and stops the client, so a later fix needs another start.
 */
package com.zenratro.expert.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsLogUtil;

import java.util.Observable;

/**
 * 	百度定位
 */
public class DSLocationManager extends Observable {
    private ZenraTroApplication mApp;
    private LocationClient mLocClient = null;

    private LocationListener mSoufunLocationListener;
    private boolean isListener;
    /**
     * Passed to locationSuccess as canShowAlert. Nothing in this class changes it from true.
     */
    private boolean hasCity = true;
    private static final int LOCATION_SUCCESS = 1;
    private static final int LOCATION_ERROR = 2;
    long i;

    // 定位相关
    public mBDLocationListener mLocationListener;
    private SharedPreferences lastLocationCity;
    /**
     * Last good fix. It is written by the SDK callback and read by the Handler, and cleared on
     * each start so a success never reports a fix from an earlier run.
     */
    private BDLocation info;

    public DSLocationManager(Context context) {
        // 定位初始化
        mLocClient = new LocationClient(context);
        mLocationListener = new mBDLocationListener();
        mLocClient.registerLocationListener(mLocationListener);
        LocationClientOption mLocOption = new LocationClientOption();
        mLocOption.setOpenGps(true);
        // A 1000 ms span asks for a fix every second. The Handler stops the client after the first
        // result, so a start normally delivers one fix.
        mLocOption.setScanSpan(1000);
        // This is null if the manager is built before ZenraTroApplication.onCreate has run.
        mApp = ZenraTroApplication.getInstance();
        mLocOption.setCoorType("bd09ll");
        mLocOption.setAddrType("all");
        mLocClient.setLocOption(mLocOption);
    }

    public void startLocationAndSendMessage(){
        DsLogUtil.e("zhw","startLocationAndSendMessage");
        isHasFail = false;
        // 重新启动定位功能
        if (DSDeviceUtil.isNetworkAvailable(mApp)) {
            isListener = true;
            info = null;
            mLocClient.start();
        } else {
            mApp.setLAT_LOCATION(0.0);
            mApp.setLNG_LOCATION(0.0);
            Message msg = handler.obtainMessage();
            msg.what = LOCATION_ERROR;
            msg.sendToTarget();
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs this manager, so
     * construction must happen on a thread with a Looper, such as the main thread. Listener
     * callbacks then run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCATION_SUCCESS: // 定位成功
                    DsLogUtil.e("zhw", "--LOCATION_SUCCESS--");
                    // The listener is told only when one is set and a fix was stored, but the
                    // success flag and the stop happen either way.
                    if (mSoufunLocationListener != null && info != null) {
                        mSoufunLocationListener.locationSuccess(info,hasCity);
                    }
                    ZenraTroApplication.IS_LOCATION_SUCCESS = true;
                    if (null != mLocClient) {
                        mLocClient.stop();
                    }
                    break;
                case LOCATION_ERROR: // 定位失败
                    // Within one run, consecutive errors alternate between reported and swallowed: 1st reported,
                    // 2nd only clears the flag, 3rd reported. Each start clears the flag; a success does not.
                    if(!isHasFail){
                        isHasFail = true;
                        DsLogUtil.e("zhw", "--LOCATION_ERROR--");
                        mApp.setLAT_LOCATION(0.0);
                        mApp.setLNG_LOCATION(0.0);
                        ZenraTroApplication.IS_LOCATION_SUCCESS = false;
                        if (DSLocationManager.this.mSoufunLocationListener != null) {
                            DSLocationManager.this.mSoufunLocationListener.locationError();
                        }
                    }else{
                        isHasFail = false;
                    }

                    if (null != mLocClient) {
                        mLocClient.stop();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    boolean isHasFail = false;
    /**
     * 定位SDK监听函数
     */
    public class mBDLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            Log.d("deb", "recieve data");
            DsLogUtil.e("zhw", "----onReceiveLocation--location--" + location + "---location----"
                    + (location != null ? String.valueOf(location.getLongitude()) : "null"));
            final long locationTime = System.currentTimeMillis();
            // A longitude equal to Double.MIN_VALUE is treated like a missing location: both cases
            // zero the coordinates and post LOCATION_ERROR.
            if (location == null || location.getLongitude() == Double.MIN_VALUE) {
                mApp.setLAT_LOCATION(0.0);
                mApp.setLNG_LOCATION(0.0);
                final Message msg = handler.obtainMessage();
                msg.what = LOCATION_ERROR;
                msg.sendToTarget();
            } else {
                location.getCity();
                location.getAddrStr();
                double dLat = location.getLatitude();
                double dLon = location.getLongitude();
                // 记录定位坐标

                final Message msg = handler.obtainMessage();
                // Stored before sendToTarget so the Handler reads this fix when it processes the
                // message.
                info = location;

                mApp.setLAT_LOCATION(dLat);
                mApp.setLNG_LOCATION(dLon);

                msg.what = LOCATION_SUCCESS;
                msg.sendToTarget();
            }
        }
    }

    /**
     * 主动停止定位
     */
    public void stop() {
        // Stops the client without posting a message, so neither listener callback fires.
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    // 这里提供外部接口
    public void setSoufunLocationListener(
            LocationListener mSoufunLocationListener) {
        // Only one listener is held. Setting another replaces it, and passing null silences both
        // callbacks.
        this.mSoufunLocationListener = mSoufunLocationListener;
    }

    /**
     * 返回结果接口
     */
    public interface LocationListener {
        public void locationSuccess(BDLocation info, boolean canShowAlert);
        public void locationError();
    }

    public void setListener(boolean isListener) {
        this.isListener = isListener;
    }
}
