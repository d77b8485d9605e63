/*
 * Runs as an unbound started service that posts device and app details to a statistics endpoint
 * once a minute. onStartCommand fills the fields, then restarts a self-rescheduling Runnable on a
 * Handler. Each run calls sendData and queues itself again. sendData reloads the stored user info
 * on every call, so a login or logout shows up on the next send. onDestroy removes the pending
 * Runnable, which ends the loop.
 */
package com.zenratro.expert.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.zenratro.expert.R;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class StatisticService extends Service {
    private DsHttpUtils mDsHttpUtils;
    private UserInfo mUserInfo;
    private DsShareUtils mDsShareUtils;

    private String mOs = "os";
    private String mOsValue = "";
    private String mVersion = "os_version";
    private String mVersionValue = "";
    private String mChannel = "channel";
    private String mChannelValue = "";
    /**
     * The manufacturer and model values are sent as dn and dv.
     */
    private String mModelName;
    private String mModelValue;
    private String mAppversion = "app_version";
    private String mAppversionValue = "";
    private String mUserid = "logined_userid";
    private String mUseridValue = "";
    private String mDeviceid = "device_id";
    private String mDeviceidValue = "";

    /**
     * The Handler is created when the service is constructed, so it uses that thread's Looper, and
     * every run happens on that thread.
     */
    Handler mHandler = new Handler();
    // Sends the statistics once a minute
    private Runnable StatisticRunnable = new Runnable() {
        public void run() {
            sendData();
            // Each run queues the next one 1000 * 60 = 60000 ms later, so the loop goes on until
            // removeCallbacks clears it.
            mHandler.postDelayed(StatisticRunnable, 1000 * 60);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Without this removal the Handler would keep running the Runnable, and keep the service
        // referenced, after destruction.
        mHandler.removeCallbacks(StatisticRunnable);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The helpers are rebuilt on every start command, and sendData needs both, so the first
        // run must come after this.
        mDsHttpUtils = new DsHttpUtils(this);
        mDsShareUtils = new DsShareUtils(this);

        mOsValue = "Android";

        mModelName = android.os.Build.MANUFACTURER; // 手机生产厂商
        mModelValue = android.os.Build.MODEL; // 手机型号

        mVersionValue = Build.VERSION.RELEASE;

        // The channel id comes from a string resource, so it is fixed for a given build.
        mChannelValue = getString(R.string.channel_id);

        mAppversionValue = StringUtils.getVersionName(this);

        if (mUserInfo != null) {
            mUseridValue = mUserInfo.user_id;
        }

        mDeviceidValue = DSDeviceUtil.getDeviceId(this);

        // Removing before posting keeps a single pending loop when start commands repeat, and a
        // delay of 0 sends at once.
        mHandler.removeCallbacks(StatisticRunnable);
        mHandler.postDelayed(StatisticRunnable, 0);

        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressWarnings("deprecation")
    protected void sendData() {
        RequestParams params = new RequestParams();
        // Reads the user stored under "Userinfo". When none is stored, the sesstoken header and
        // uid field are left out and the rest is still posted.
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        if (mUserInfo != null) {
            params.addHeader("sesstoken", mUserInfo.sesstoken);
            params.addBodyParameter("uid", mUserInfo.user_id);// 用户uid
        }
        params.addBodyParameter("pf", mChannelValue);// 渠道号
        params.addBodyParameter("dn", mModelName);// 手机生产厂商
        params.addBodyParameter("dv", mModelValue);// 手机型号
        params.addBodyParameter("did", mDeviceidValue); // 手机的唯一标识
        params.addBodyParameter("os", "android"); // 小写
        params.addBodyParameter("osv", mVersionValue); // 手机操作系统版本
        params.addBodyParameter("v", mAppversionValue);// 客户端版本号
        // The callbacks only log, so a failed post is not retried until the next scheduled run.
        mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.statshost.example/tj/hb", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpException, String msg) {
                LogUtils.e("error====" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Logs the request params on success, not the response body.
                LogUtils.e("suc====" + params.toString());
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
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }
}
