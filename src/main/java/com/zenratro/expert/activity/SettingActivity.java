/*
 * Settings screen that handles checking for updates, sharing the app, opening the about and
 * feedback screens, and login or logout. At start it loads the cached user, version and download
 * entries from DsShareUtils. These cached entries decide the update badge and whether the last row
 * reads login or exit. One listener, mOnclcker, serves both the share dialog and the exit dialog.
 * Sharing goes through the QQ, WeChat or Weibo SDK, and each share carries the same title and
 * link. Logging out sends a request to the server, then clears the local session at once and
 * finishes the screen with result 100.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.Version;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.fragment.CircleFragment;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ExitDialog;
import com.zenratro.expert.view.ShreDialog;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 *
 *
 */
@ContentView(R.layout.settting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.mIVBack)
    private ImageView mIVBack;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;

    private long mChange;
    @ViewInject(R.id.mLinearLayoutUpdate)
    private LinearLayout mLinearLayoutUpdate;
    @ViewInject(R.id.mImageViewUpdate)
    private ImageView mImageViewUpdate;
    @ViewInject(R.id.mTextViewUpdate)
    private TextView mTextViewUpdate;
    @ViewInject(R.id.mTextViewTuijiang)
    private TextView mTextViewTuijiang;
    @ViewInject(R.id.mTextViewGuanyu)
    private TextView mTextViewGuanyu;
    @ViewInject(R.id.mTextViewFankui)
    private TextView mTextViewFankui;
    @ViewInject(R.id.mTextViewExit)
    private TextView mTextViewExit;
    private ShreDialog dialog;
    private UserInfo mUserInfo;
    private DsShareUtils mDsShareUtils;
    private ExitDialog dialogExit;

    /**
     * Both mVersion and versionDown are read from the same "download" key. mVersion is the copy
     * whose badge counters setNewSms updates and writes back.
     */
    private VersionDownLoad mVersion;
    private Version version;
    private VersionDownLoad versionDown;
    private DsHttpUtils http;
    /**
     * QQ sharing sets this to 1, and qqShareListener only suppresses the cancel toast when it
     * equals 5.
     */
    private int shareType = 1;// 分享的类型

    /**
     * 微博微博分享接口实例
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Set by setversion. When true, tapping the update row only shows a toast instead of starting
     * a download.
     */
    private boolean isNew = true;
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // These LogUtils fields are static, so the tag prefix and the disabled info logging apply
        // to the whole process from here on.
        LogUtils.customTagPrefix = "tree";
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        // 连接腾讯QQ
        mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, this);
        http = new DsHttpUtils(SettingActivity.this);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConstant.SINA_APP_KEY);
        mDsShareUtils = new DsShareUtils(this);
        version = mDsShareUtils.getEntryForShare("Version", Version.class);
        mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
        // Must run after mDsShareUtils exists, since it reads the cached download entry.
        setversion(mImageViewUpdate);
        mTVtitle.setText("设置");
        setStatus();
    }

    /**
     * 检测版本升级
     */
    private void setversion(ImageView mMainXiaoiTiaoshu) {
        versionDown = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
        String versionName = StringUtils.getVersionName(this);
        // Any difference between the versions counts as an update, not only a newer one. For
        // example, installed "1.2" with cached "1.3" shows the badge and sets isNew to false. A
        // missing entry or a null version hides the badge.
        if (versionDown != null && versionDown.version != null && !versionName.equals(versionDown.version)) {

            mMainXiaoiTiaoshu.setVisibility(View.VISIBLE);
            isNew = false;
        } else {
            mMainXiaoiTiaoshu.setVisibility(View.GONE);
            isNew = true;
        }
    }

    private void setStatus() {
        // A stored "Userinfo" entry means a session exists, so the row offers exit. Without one it
        // offers login.
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        if (null == mUserInfo) {
            mTextViewExit.setText("登录");
        } else {
            mTextViewExit.setText("退出");
        }
    }

    @OnClick({R.id.mIVBack, R.id.mLinearLayoutUpdate, R.id.mTextViewTuijiang, R.id.mTextViewGuanyu,
            R.id.mTextViewFankui, R.id.mTextViewExit})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:
                finish();
                break;
            case R.id.mLinearLayoutUpdate:
                if (isNew) {
                    Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    // Uses versionDown as read by setversion, so the download matches the version
                    // that lit the badge.
                    StringUtils.download(versionDown, SettingActivity.this);
                }
                break;
            case R.id.mTextViewTuijiang:
                share();
                break;
            case R.id.mTextViewGuanyu:
                Intent intent0 = new Intent();
                intent0.setClass(SettingActivity.this, AboutZenratroActivity.class);
                startActivity(intent0);
                break;
            case R.id.mTextViewFankui:
                Intent intent1 = new Intent();
                intent1.setClass(SettingActivity.this, SmsReturnActivity.class);
                startActivity(intent1);
                break;
            case R.id.mTextViewExit:
                if (mUserInfo == null) {
                    // Request code 100 is matched in onActivityResult to refresh this label once
                    // login returns.
                    toLogin(100);
                } else {
                    dialog();
                }
                break;
            default:
                break;
        }

    }

    public void toLogin(int type) {
        startActivityForResult(new Intent(SettingActivity.this, LoginActivity.class), type);
    }

    private void dialog() {
        // The exit dialog reports its buttons to mOnclcker, which routes mButtonExit and
        // mButtonCancel.
        dialogExit = new ExitDialog(SettingActivity.this, mOnclcker, 0);
        dialogExit.show();
    }

    private void setNewSms(String json) {
        try {
            List<String> listso1 = new ArrayList<String>();
            listso1.add("data");
            listso1.add("badges");
            // Picks the object at data.badges in the response. Any parse failure, or a missing
            // cached mVersion, ends in the catch below and nothing is saved.
            Badges mBadges = JsonUtils.getBean(json, listso1, "", Badges.class);
            mVersion.dialog_badge = mBadges.dialog_badge;
            mVersion.sns_badge = mBadges.sns_badge;
            mVersion.message_badge = mBadges.message_badge;
            mVersion.consult_badge = mBadges.consult_badge;
            mVersion.consult2_badge = mBadges.consult2_badge;
            // The badge counters are persisted and the "login_success" broadcast is sent, so other
            // screens can reread them.
            mDsShareUtils.setShareForEntry("download", mVersion);
            Intent mIntent = new Intent("login_success");
            sendBroadcast(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exit() {
        RequestParams params = new RequestParams();
        // The sesstoken header is only added when a user is cached. The request is asynchronous,
        // and its callbacks may run after this activity has finished.
        if (mUserInfo != null) {
            params.addHeader("sesstoken", mUserInfo.sesstoken);
        }
        http.send(HttpRequest.HttpMethod.POST, "https://api.sharehost.example/user/logout", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        LogUtils.e("onLoading---");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("onSuc---" + responseInfo.result);
                        setNewSms(responseInfo.result);

                    }

                    @Override
                    public void onStart() {
                        LogUtils.e("onStart---");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("onFailure-----msg--" + msg);
                        Toast.makeText(SettingActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    View.OnClickListener mOnclcker = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mBtnCancel:
                    // dialog is the share dialog, and both dialogs use this listener. Each id
                    // therefore belongs to only one of them.
                    dialog.dismiss();
                    break;
                case R.id.mButtonExit:
                    exit();
                    // exit() only starts the request, so the local session is cleared and the
                    // screen closes without waiting for the server reply.
                    fillData();
                    break;
                case R.id.mButtonCancel:
                    dialogExit.dismiss();
                    break;
                case R.id.mLinearLayoutWeixinfri:// 分享微信朋友圈
                    toShareWeixin(false);
                    dialog.dismiss();
                    break;
                case R.id.mLinearLayoutQq:// 分享qq好友
                    shareType = 1;

                    Bundle params = new Bundle();
                    params.putString("title", "示例应用");
                    params.putString("summary", "口袋里的亲子教育专家");
                    params.putString("targetUrl", "http://app.sharehost.example/");
                    params.putString("imageUrl",
                            "http://cdn.sharehost.example/appui/share_logo.png");
                    toShareQQ(params);
                    dialog.dismiss();
                    break;
                case R.id.mLinearLayoutWeixin:// 分享微信好友
                    toShareWeixin(true);
                    dialog.dismiss();
                    break;
                case R.id.mLinearLayoutWeibo:// 分享新浪微博
                    toShareWeibo();
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    protected void fillData() {
        // Removes the stored user, flags CircleFragment to reload, and logs out of the chat
        // service. It then broadcasts "login_success" so listeners refresh, and returns result
        // 100.
        mDsShareUtils.clearShare("Userinfo");
        CircleFragment.isChange = true;
        EMChatManager.getInstance().logout();
        dialogExit.dismiss();
        sendBoradcastReceiver();
        setResult(100);
        finish();
    }

    public void sendBoradcastReceiver() {
        Intent mIntent = new Intent("login_success");
        sendBroadcast(mIntent);
    }

    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            // Only a shareType of 5 hides the cancel toast. This screen always sets 1, so a cancel
            // is always reported.
            if (shareType != 5) {
                Toast.makeText(SettingActivity.this, "分享取消", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(SettingActivity.this, "分享完成", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(SettingActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }
    };

    private void toShareQQ(final Bundle params) {
        // The share call is posted to the QQ SDK's main-thread handler, so it runs on the UI
        // thread whatever thread calls toShareQQ.
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(SettingActivity.this, params, qqShareListener);
                }
            }
        });
    }

    protected void toShareWeibo() {

        // If the installed Weibo client can't take SDK requests, only a toast is shown and nothing
        // is sent.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject mTextObject = new TextObject();
            mTextObject.text = "示例应用,口袋里的亲子教育专家";
            WebpageObject mediaObject = new WebpageObject();
            // A fresh GUID gives each shared web page a distinct identity.
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = "示例应用";
            mediaObject.description = "口袋里的亲子教育专家";
            mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
            mediaObject.actionUrl = "http://app.sharehost.example/";
            mediaObject.defaultText = "示例应用";

            weiboMessage.mediaObject = mediaObject;

            weiboMessage.textObject = mTextObject;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the transaction id.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            mWeiboShareAPI.sendRequest(this, request);

        } else {
            Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    protected void toShareWeixin(boolean isPeople) {
        WXWebpageObject webpageObject = new WXWebpageObject("http://app.sharehost.example/");

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
        msg.mediaObject = webpageObject;
        // For a chat share, the title and description go in separate fields. For the timeline,
        // both lines are packed into the title and no description is set.
        if (isPeople) {
            msg.title = "示例应用";
            msg.description = "口袋里的亲子教育专家";
        } else {
            msg.title = "示例应用\n口袋里的亲子教育专家";
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // isPeople picks the target: true sends to a chat session and false posts to the timeline.
        req.scene = isPeople ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID);
        api.sendReq(req);

    }

    private String buildTransaction(final String type) {
        // Appends the current millisecond count to the type, giving "webpage" followed by the
        // digits. A null type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void share() {
        // A new share dialog is built on each tap, and it reports its choices to mOnclcker.
        dialog = new ShreDialog(SettingActivity.this, mOnclcker);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request (code 100) refreshes the label, whatever resultCode comes back,
        // because setStatus rereads the stored user.
        if (requestCode == 100) {
            setStatus();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
