/*
 * Shows the videos returned by VideoProviderUtils in a grid and opens VideoScanActivity for a
 * tapped item no larger than 100 MiB. When that preview returns result code 10002, the chosen
 * VideoLocal is passed back to this screen's caller with the same code and the screen closes. The
 * back icon and the cancel text both just finish.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.AllVideosAdapter;
import com.zenratro.expert.data.VideoLocal;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.VideoProviderUtils;

import java.util.List;

public class VoiceAllVideosActivity extends BaseActivity implements View.OnClickListener {
    ImageView mIVBack;
    private GridView gridview;
    AllVideosAdapter mAllVideosAdapter;
    TextView mTVCancel;
    List<VideoLocal> mVideoLocals;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_image_gv);
        initViews();
        initData();
        registerListener();
    }

    private void initViews() {
        gridview = (GridView) findViewById(R.id.gridview);
        mTVCancel = (TextView) findViewById(R.id.mTVCancel);
        mIVBack = (ImageView) findViewById(R.id.mIVBack);
    }

    private void initData() {
        VideoProviderUtils mVideoProviderUtils = new VideoProviderUtils(this);
        mVideoLocals = mVideoProviderUtils.getList();
        mAllVideosAdapter = new AllVideosAdapter(mVideoLocals, this);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setAdapter(mAllVideosAdapter);
    }

    private void registerListener() {
        mTVCancel.setOnClickListener(this);
        mIVBack.setOnClickListener(this);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoLocal mVideoLocal = mVideoLocals.get(position);
                // size is parsed with Long.valueOf, so it must hold a decimal integer; the limit
                // is 100*1024*1024 = 104857600 bytes, and larger items only get a toast.
                if (Long.valueOf(mVideoLocal.size) > 100 * 1024 * 1024) {
                    Toast.makeText(VoiceAllVideosActivity.this, "上传的视频不能大于100M", 2000).show();
                } else {
                    Intent intent = new Intent(VoiceAllVideosActivity.this, VideoScanActivity.class).putExtra("VideoLocal", mVideoLocal);
                    // Request code 999 is not checked in onActivityResult; only the result code
                    // is.
                    startActivityForResult(intent, 999);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIVBack:  //返回
                finish();
                break;
            case R.id.mTVCancel:  //取消
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 10002 is handled; any other result, such as a plain back from the preview, leaves
        // this grid open for another choice.
        switch (resultCode) {
            case 10002:
                VideoLocal mVideoLocal = (VideoLocal) data.getSerializableExtra("VideoLocal");
                setResult(10002, new Intent().putExtra("VideoLocal", mVideoLocal));
                finish();
                break;
        }
    }
}
