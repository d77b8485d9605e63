/*
 * Lets the user edit one course text, either its outline or its introduction, chosen by the
 * boolean "tigang" extra, and saves it to the server. onCreate binds the views, reads the "vid",
 * "intro" and "tigang" extras, then wires the send and back buttons. Tapping send calls
 * mEditDetail, which posts the box text along with the stored session token. On a success reply,
 * the server's saved text goes back to the caller under the "content" extra with result code 10003
 * and the screen closes; otherwise a toast shows the server message or a save failure.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑简介和大纲
 */
public class VoiceEditInfoActivity extends BaseActivity {
    private Context mContext;

    private EditText mEditTextInput;// 内容框
    private LinearLayout mTVSend;// 发送
    private TextView mTVtitle;// 菜单标题
    private ImageView mIVBack;// 返回

    /**
     * Set true when a save request starts and false when it ends either way, so send taps are
     * ignored while a request is in flight.
     */
    private boolean isRunning = false;
    private boolean isTigang = false;// 如果是true连接为提纲
    private String vid;
    private String intro;

    private DsHttpUtils mDsHttpUtils;// 请求网络数据
    private DsShareUtils mDsShareUtils;// 用户信息的保存和读取
    private UserInfo mUserInfo;// 当前用户信息
    /**
     * Assigned only from a success reply, just before the screen finishes.
     */
    private String content;// 内容


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.voiceeditinfo);
        mContext = this;
        // Views must be bound before initData, which writes into the edit box and the title.
        initViews();
        initData();
        registerListener();
    }

    /**
     * Asks for the soft keyboard to be shown on entry and for the window to resize above it rather
     * than be covered.
     */
    private void cancelKeyboard() {
        // 软键盘显示，界面随软键盘调整大小
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /*
     * 获取控件
     */
    private void initViews() {
        mEditTextInput = (EditText) findViewById(R.id.mEditTextInput);
        mTVSend = (LinearLayout) findViewById(R.id.mLinearLayoutShare);
        mTVtitle = (TextView) findViewById(R.id.mTVtitle);
        mIVBack = (ImageView) findViewById(R.id.mIVBack);
        cancelKeyboard();
    }

    private void initData() {
        mDsHttpUtils = new DsHttpUtils(this);
        mDsShareUtils = new DsShareUtils(mContext);
        isTigang = getIntent().getBooleanExtra("tigang", false);
        vid = getIntent().getStringExtra("vid");
        intro = getIntent().getStringExtra("intro");
        // content is still null on a new instance, so the box starts with the passed intro; a null
        // intro leaves the box empty and shows the hint.
        if (StringUtils.isNullOrEmpty(content)) {
            mEditTextInput.setText(intro);
        }
        if (isTigang) {
            mTVtitle.setText("编辑提纲");
            mEditTextInput.setHint("此处可以输入课程提纲");
        } else {
            mTVtitle.setText("课程介绍");
            mEditTextInput.setHint("此处可以输入课程介绍");
        }
    }

    private void registerListener() {
        mTVSend.setOnClickListener(mOnClickListener);
        mIVBack.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mLinearLayoutShare:
                    if (!isRunning) {
                        mEditDetail();
                    }
                    break;
                case R.id.mIVBack:
                    VoiceEditInfoActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 编辑详情
     */
    private void mEditDetail() {
        RequestParams params = new RequestParams();
        // The user is read on every save; with no stored user, the request goes out without the
        // sesstoken header.
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        if (mUserInfo != null) {
            params.addHeader("sesstoken", mUserInfo.sesstoken);
        }
        params.addBodyParameter("content", mEditTextInput.getText().toString());
        String url;
        // The same vid with a different path suffix selects whether the outline or the intro is
        // saved.
        if (isTigang) {
            url = AppConstant.getUrl(vid, "/outline/edit");
        } else {
            url = AppConstant.getUrl(vid, "/intro/edit");
        }
        mDsHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                isRunning = true;
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                isRunning = false;
                Toast.makeText(mContext, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                isRunning = false;
                DsLogUtil.e("edit", "responseInfo---" + responseInfo.result);
                try {
                    // The reply must be a JSON object with res, msg and data, where data is itself
                    // a JSON string holding an outline or intro field for the current mode. A
                    // parse error is only logged, so the screen stays open with no message.
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    String msg = jsonObject.optString("msg");
                    String res = jsonObject.optString("res");
                    String data = jsonObject.optString("data");
                    if (res.equals("success")) {
                        if (isTigang) {
                            JSONObject jsonObject1 = new JSONObject(data);
                            content = jsonObject1.optString("outline");
                            // The caller receives the text echoed back by the server, not the box
                            // contents.
                            setResult(10003, new Intent().putExtra("content", content));
                            VoiceEditInfoActivity.this.finish();

                        } else {
                            JSONObject jsonObject1 = new JSONObject(data);
                            content = jsonObject1.optString("intro");
                            setResult(10003, new Intent().putExtra("content", content));
                            VoiceEditInfoActivity.this.finish();
                        }
                    } else {
                        // Any res other than success shows the server's msg and keeps the screen
                        // open for another try.
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }
}
