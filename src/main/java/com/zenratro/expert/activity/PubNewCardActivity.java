/*
 * Lets a user write a new forum post with a title, body text, emoticons and up to nine pictures,
 * then publish it to a circle whose id comes from the launching intent. Pictures are collected in
 * selectPics from the camera or an album picker. On send, each picture is uploaded in turn: an
 * upload token is fetched over HTTP, the bytes are pushed with the Qiniu UploadManager, and
 * message 10001 goes to mHandler, which starts the next upload or calls pubNewCard. pubNewCard
 * posts the title, content, circle id and collected image keys, then returns the created card with
 * result code 20086 and finishes. Leaving with unsent text offers to save the title and content as
 * a draft in shared storage, and initData restores that draft on the next launch.
 */
package com.zenratro.expert.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.FaceAdapter;
import com.zenratro.expert.adapter.FacePageAdeapter;
import com.zenratro.expert.adapter.SelectedImageGridAdapter;
import com.zenratro.expert.data.Card;
import com.zenratro.expert.data.NewCard;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.ImageTools;
import com.zenratro.expert.utils.IntentUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.Utils;
import com.zenratro.expert.utils.photo.Bimp;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.MyGridView;
import com.zenratro.expert.view.PhotoDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PubNewCardActivity extends BaseActivity {

    /**
     * Request code for the camera capture intent. onActivityResult compares against it to tell a
     * taken photo from the album picker, which is recognised by result code 10001 instead.
     */
    private static final int CAMERA_REQUEST_CODE = 8801;
    /**
     * True while the title field holds focus; the emoticon button checks it and refuses to open
     * the face panel for the title.
     */
    private boolean isTitle;
    private List<ImageView> tips;
    private LinearLayout mViewGroup;
    /**
     * Circle the post is published to, read from the "mCircle_id" intent extra and sent as
     * circle_id; it is null if the extra is absent.
     */
    private String mCircle_id;
    /**
     * One progress dialog shared by the whole send chain. The first request's onStart creates it
     * and later requests reuse it while it is non-null; failure paths and the final post success
     * dismiss it and set it to null.
     */
    private Dialog mProcessDialog;
    /**
     * Logged-in user loaded from shared storage under "Userinfo"; its sesstoken becomes a request
     * header when the user is non-null.
     */
    private UserInfo mUserInfo;
    /**
     * Local paths of the pictures to upload, copied from selectPics without the placeholder when
     * sending and indexed by uplodePosition.
     */
    private ArrayList<String> mImagePaths = new ArrayList<String>();
    /**
     * Keys handed back by each finished upload, in upload order; getParams_2 sends them as
     * images[0], images[1] and so on.
     */
    private ArrayList<String> mImageUrls = new ArrayList<String>();
    /**
     * Index into mImagePaths of the picture being uploaded. It is reset to 0 at each send and on
     * upload failure, and advanced by message 10001.
     */
    private int uplodePosition = 0;
    private InputMethodManager mInputMethodManager;
    private EditText mChatEditText;
    /**
     * Emoticon keys of the application face map in the set's iteration order, passed to
     * StringUtils.handleBiaoQing with the page and position of the tapped face.
     */
    private List<String> mFaceMapKeys;
    private DsShareUtils mDsShareUtils;
    private TextView mTVSend;
    /**
     * Draft loaded from shared storage under "mNewCard". It is null when none was saved, or after
     * a post or a discard cleared it.
     */
    private NewCard mNewCard;
    private DsHttpUtils mDsHttpUtils;
    private FrameLayout mOtherFunctionLayout;
    private SelectedImageGridAdapter mSelectedImageGridAdapter;
    private EditText et_title;
    private ViewPager mFaceViewPager;
    private LinearLayout mFaceRoot;
    private CirclePageIndicator indicator;
    private int mCurrentPage = 1;
    /**
     * Emoticon page currently shown, kept up to date by the indicator listener so that a tap on a
     * face grid is resolved together with its page.
     */
    private int mEmotionPage = 0;
    private Context mContext;
    /**
     * True while the emoticon panel is meant to be open; the emoticon button and the body field's
     * click handler decide from it whether to show the panel or the keyboard.
     */
    private boolean mIsFaceShow = false;
    /**
     * Paths of the chosen pictures, followed by an empty string that stands for the add-picture
     * cell, and never more than nine entries; with nine pictures the empty entry is dropped. So
     * [""] means no pictures, [a, ""] one picture, and nine paths a full grid. The grid adapter
     * and removal message 50001 work on this same list.
     */
    public ArrayList<String> selectPics = new ArrayList<String>();
    private ImageView iv_zhaoxiang, iv_jianpan, iv_yincang,iv_back;
    private RelativeLayout rl_control;
    private MyGridView gv_images;
    /**
     * Both dialogs share mOnClickListener2: dialog offers album or camera, saveDialog offers to
     * save or discard on leaving, and type records which one is open.
     */
    private PhotoDialog dialog,saveDialog;
    /**
     * Picture last decoded for upload; replaced at each upload step.
     */
    private Bitmap bitmap;
    private int maxNum = 300;
    /**
     * Tells the shared dialog listener which dialog it serves: 1 for the picture source dialog, 2
     * for the save-draft dialog. It is set just before each show.
     */
    private int type = 0;
    /**
     * True from the onStart of a token or post request until a failure clears it; the send button
     * ignores taps while it is set, so the upload chain is not started twice. A successful post
     * does not clear it because the activity finishes.
     */
    private boolean isRunning = false;
    /**
     * Created on the main thread, so every step posted here runs from the main message queue; each
     * message code selects one UI step.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1205 closes the screen; callers hide the keyboard before sending it.
                case 1205:
                    finish();
                    break;
                // 1200 arrives 100 ms after the emoticon button has hidden the keyboard, so the
                // panel appears once the keyboard is gone.
                case 1200:
                    mFaceRoot.setVisibility(View.VISIBLE);
                    mIsFaceShow = true;
                    break;
                // 1201 opens the keyboard for the title after it gains focus; 1202 hides it for
                // both fields before leaving after a post.
                case 1201:
                    StringUtils.openKeybord(et_title, PubNewCardActivity.this);
                    break;
                case 1202:
                    hideInput(mContext, mChatEditText);
                    hideInput(mContext, et_title);
                    break;
                // 1204 swaps the keyboard for the emoticon panel when the body is clicked while
                // the panel is meant to be open.
                case 1204:
                    StringUtils.hideSoftKeyBoard(PubNewCardActivity.this);
                    mFaceRoot.setVisibility(View.VISIBLE);
                    break;
                // Removes the picture at index arg1. A full grid of nine has no placeholder, so
                // one is appended after the removal to bring back the add cell: [p1..p9] minus
                // index 2 leaves eight paths plus "". Otherwise the last entry is already the
                // placeholder and only the picture goes; [a, ""] minus index 0 leaves [""], size
                // 1, and the grid is hidden.
                case 50001:
                    if(!StringUtils.isNullOrEmpty(selectPics.get(selectPics.size()-1))){
                        selectPics.remove(msg.arg1);
                        selectPics.add("");
                    }else{
                        selectPics.remove(msg.arg1);
                    }
                    if(selectPics.size() == 1){
                        gv_images.setVisibility(View.GONE);
                    }else{
                        gv_images.setVisibility(View.VISIBLE);
                    }
                    mSelectedImageGridAdapter.notifyDataSetChanged();
                    break;
                // 上传下一张图片，全部上传完后发帖
                case 10001:
                    // Example with three pictures, mImagePaths [a, b, c]: after a finishes the
                    // index becomes 1 and a token is fetched for b, then 2 for c, then 3, which is
                    // past the last index 2, so the post is published with three image keys.
                    uplodePosition ++;
                    if(uplodePosition<=mImagePaths.size()-1){
                        getQNToken();
                    }else {
                        pubNewCard();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews finds the views that later steps use, initData fills selectPics
        // and sets the grid adapter, initFacePage builds the emoticon pages, and registerListener
        // wires the handlers last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubnewcard);
        mContext = this;

        initViews();
        initData();
        initFacePage();
        registerListener();
    }
    /**
     * Makes the window resize for the keyboard and keeps the keyboard hidden when the screen
     * opens, so it does not cover the form at start.
     */
    private void cancelKeyboard() {
        //关闭键盘弹出。
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void initViews() {
        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
        indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mChatEditText = (EditText) findViewById(R.id.et_content);
        et_title = (EditText) findViewById(R.id.et_title);
        mTVSend = (TextView) findViewById(R.id.mTVSend);
        iv_zhaoxiang = (ImageView) findViewById(R.id.iv_zhaoxiang);
        iv_jianpan = (ImageView) findViewById(R.id.iv_jianpan);
        iv_yincang = (ImageView) findViewById(R.id.iv_yincang);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_control = (RelativeLayout) findViewById(R.id.rl_control);
        mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
        mViewGroup = (LinearLayout) findViewById(R.id.mViewGroup);
        mOtherFunctionLayout = (FrameLayout)findViewById(R.id.other_function_layout);
        gv_images = (MyGridView) findViewById(R.id.gv_images);

        cancelKeyboard();
    }


    /**
     * Loads the circle id, the user and any saved draft, and starts the picture list. A restored
     * draft fills only the title and body, because pictures are never saved, so both branches
     * start selectPics as the lone placeholder [""].
     */
    private void initData() {
        //获取圈子id
        mCircle_id = getIntent().getStringExtra("mCircle_id");

        mDsHttpUtils = new DsHttpUtils(this);
        mDsShareUtils = new DsShareUtils(mContext);
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        mNewCard = mDsShareUtils.getEntryForShare("mNewCard", NewCard.class);
        mSelectedImageGridAdapter = new SelectedImageGridAdapter(this, selectPics,mHandler);
        tips = new ArrayList<ImageView>();
        gv_images.setAdapter(mSelectedImageGridAdapter);
        if(mNewCard == null){
            selectPics.add("");
        }else{
            et_title.setText(mNewCard.title);
            mChatEditText.setText(StringUtils.addStringLight(mContext,mNewCard.content));
            selectPics.add("");
        }

        
        // The face map keys are copied into a list so that handleBiaoQing can reach them by index.
        Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap().keySet();
        mFaceMapKeys = new ArrayList<String>(); 
        mFaceMapKeys.addAll(keySet);
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hides the soft keyboard attached to the window that holds editView; it is called for both
     * fields before leaving or opening a dialog.
     */
    private void hideInput(Context context,View editView){
        InputMethodManager	imm = (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    }


    /**
     * Wires the toolbar buttons to mOnClickListener and sets up the grid, focus, touch and click
     * handlers that keep the keyboard, the emoticon panel and the emoticon button icon in step.
     */
    private void registerListener() {
        mTVSend.setOnClickListener(mOnClickListener);
        iv_jianpan.setOnClickListener(mOnClickListener);
        iv_yincang.setOnClickListener(mOnClickListener);
        iv_zhaoxiang.setOnClickListener(mOnClickListener);
        iv_back.setOnClickListener(mOnClickListener);
        gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the placeholder cell, whose path is empty, opens the picture source dialog;
                // taps on chosen pictures do nothing here. The dialog is built on the first tap
                // and reused after that.
                if(StringUtils.isNullOrEmpty(selectPics.get(position))){
                    StringUtils.hideInput(mContext,et_title);
                    StringUtils.hideInput(mContext,mChatEditText);
                    if (dialog == null) {
                        type = 1;
                        dialog = new PhotoDialog(mContext, mOnClickListener2, 0);
                        dialog.show();
                    } else {
                        type = 1;
                        dialog.show();
                    }
                }
            }
        });

        // Any touch on the body hides the emoticon panel and resets the button icon. Returning
        // false lets the field handle the touch as usual, so focus and the cursor still work.
        mChatEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
                mFaceRoot.setVisibility(View.GONE);
                mIsFaceShow = false;
                return false;
            }
        });
        et_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                              @Override
                                              public void onFocusChange(View v, boolean hasFocus) {
                                                  // Focus on the title closes the emoticon panel and
                                                  // sets isTitle, so the emoticon button shows a toast
                                                  // instead of opening the panel; the keyboard is
                                                  // opened through message 1201.
                                                  if (hasFocus) {
                                                      if(mFaceRoot.getVisibility() == View.VISIBLE){
                                                          mFaceRoot.setVisibility(View.GONE);
                                                      }
                                                      iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
                                                      isTitle = true;
                                                      mIsFaceShow = false;
                                                      mHandler.sendEmptyMessage(1201);
                                                  }

                                              }
                                          }

        );
        mChatEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                              @Override
                                              public void onFocusChange(View v, boolean hasFocus) {
                                                  // Focus on the body clears isTitle and opens the
                                                  // keyboard; losing focus hides the emoticon panel.
                                                  if (hasFocus) {
                                                      mIsFaceShow = false;
                                                      isTitle = false;
                                                      iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
                                                      mFaceRoot.setVisibility(View.GONE);
                                                      StringUtils.openKeybord(mChatEditText, PubNewCardActivity.this);
                                                  } else {
                                                      mFaceRoot.setVisibility(View.GONE);
                                                  }

                                              }
                                          }

                );

        mChatEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click while the panel is meant to be open keeps the panel and hides the
                // keyboard through 1204; otherwise the panel closes and the keyboard opens.
                if (mIsFaceShow) {
                    mIsFaceShow = true;
                    isTitle = false;
                    iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
                    mHandler.sendEmptyMessage(1204);
                } else {
                    mIsFaceShow = false;
                    isTitle = false;
                    iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
                    mFaceRoot.setVisibility(View.GONE);
                    StringUtils.openKeybord(mChatEditText, PubNewCardActivity.this);
                }
            }
        });

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Leaving with nothing entered closes the screen at once. Otherwise the
                    // save-draft dialog (style 3) is shown with type 2, so its buttons save or
                    // discard.
                    if(isEmpty()){
                        hideInput(mContext,mChatEditText);
                        hideInput(mContext,et_title);
                        mHandler.sendEmptyMessage(1205);
                    }else{
                        mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0); //强制隐藏键盘
                        if (saveDialog == null) {
                            type = 2;
                            saveDialog = new PhotoDialog(mContext, mOnClickListener2, 3);
                            saveDialog.show();
                        } else {
                            type = 2;
                            saveDialog.show();
                        }
                    }
                    break;
                case R.id.mTVSend:
                    if(isNotEmpty() && !isRunning){
                        // Each send starts from the current pictures, whatever an earlier,
                        // failed send left behind.
                        uplodePosition = 0;
                        mImagePaths.clear();
                        mImageUrls.clear();
                        // A lone entry is the placeholder, so there is nothing to upload and the
                        // post is sent straight away.
                        if (selectPics.size() == 1) {
                            if(!isRunning) {
                                hideInput(mContext, mChatEditText);
                                hideInput(mContext, et_title);
                                pubNewCard();
                            }
                        }else{
                            // Nine entries are either eight pictures with the placeholder at index
                            // 8, which is dropped, or nine pictures with no placeholder, all of
                            // which are kept. Any other size ends with the placeholder, which is
                            // removed: [a, b, ""] gives [a, b].
                            if(selectPics.size() == 9){
                                if(StringUtils.isNullOrEmpty(selectPics.get(8))){
                                    mImagePaths.addAll(selectPics);
                                    mImagePaths.remove(8);
                                }else{
                                    mImagePaths.addAll(selectPics);
                                }
                            }else{
                                mImagePaths.addAll(selectPics);
                                mImagePaths.remove(selectPics.size()-1);
                            }

                            if(!isRunning) {
                                hideInput(mContext, mChatEditText);
                                hideInput(mContext, et_title);
                                // Starts the upload chain with the picture at index 0; message
                                // 10001 carries it through the rest of the pictures and then on to
                                // pubNewCard.
                                getQNToken();
                            }
                        }
                    }
                    break;
                case R.id.iv_jianpan:
                    // Faces cannot go into the title, so the button only shows a toast while the
                    // title has focus.
                    if(isTitle){
                        Toast.makeText(mContext,"标题不能添加表情",2000).show();
                    }else if(!mIsFaceShow){
                        //强制隐藏键盘
                        mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
                        // Resets the pager to the first emoticon page, then shows the panel 100 ms
                        // later through 1200, after the keyboard has been hidden.
                        mFaceViewPager.setCurrentItem(0);
                        iv_jianpan.setImageResource(R.drawable.jianpanselecter);
                        mHandler.sendEmptyMessageDelayed(1200, 100);
                    } else {
                        // A second tap turns the panel back into the keyboard.
                        iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
                        StringUtils.openKeybord(mChatEditText, PubNewCardActivity.this);
                        mFaceRoot.setVisibility(View.GONE);
                        mIsFaceShow = false;
                    }
                    break;
                case R.id.iv_yincang:
                    // Hides the keyboard for both fields and closes the emoticon panel.
                    mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0); //强制隐藏键盘
                    mInputMethodManager.hideSoftInputFromWindow(et_title.getWindowToken(), 0); //强制隐藏键盘
                    mIsFaceShow = false;
                    iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
                    mFaceRoot.setVisibility(View.GONE);
                    break;

                case R.id.iv_zhaoxiang:
                    // Unlike the grid tap, this always builds a new picture source dialog, and it
                    // sets type 1 so the dialog buttons mean album or camera.
                    mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0); //强制隐藏键盘
                    mInputMethodManager.hideSoftInputFromWindow(et_title.getWindowToken(), 0); //强制隐藏键盘
                    mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0); //强制隐藏键盘
                    mFaceRoot.setVisibility(View.GONE);
                    type = 1;
                    dialog = new PhotoDialog(mContext, mOnClickListener2,0);
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener mOnClickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both dialogs use the same button ids, so type decides what a button means. With type
            // 1, Photo opens the album picker and Carmera opens the camera; with type 2, Photo
            // saves the draft and Carmera clears it, and both then finish.
            switch (v.getId()) {
                case R.id.mBtnCancel:
                    if(type == 1) {
                        dialog.dismiss();
                    }else if(type == 2){
                        hideInput(mContext, mChatEditText);
                        hideInput(mContext, et_title);
                        saveDialog.dismiss();
                    }
                    break;
                case R.id.mBtnPhoto:
                    if(type == 1) {
                        // Passes the number of pictures already chosen (selectPics size minus the
                        // placeholder) and the limit of nine; the picked paths come back in
                        // onActivityResult with result code 10001.
                        IntentUtils.selectPhoto(selectPics.size() - 1, 9, PubNewCardActivity.this);
                        dialog.dismiss();
                    }else if(type == 2){
                        saveNewCard();
                        hideInput(mContext, mChatEditText);
                        hideInput(mContext,et_title);
                        saveDialog.dismiss();
                        finish();
                    }
                    break;
                case R.id.mBtnCarmera:
                    if(type == 1) {
                        toPaishe();
                        dialog.dismiss();
                    }else if(type == 2){
                        // Discarding stores null under "mNewCard", so no draft is restored next
                        // time.
                        mDsShareUtils.setShareForEntry("mNewCard",null);
                        hideInput(mContext,mChatEditText);
                        hideInput(mContext,et_title);
                        saveDialog.dismiss();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores only the title and body text as the draft; chosen pictures are not kept. The local
     * variable shadows the field, so the loaded draft in the field is left unchanged.
     */
    private void saveNewCard(){
        NewCard mNewCard = new NewCard();
        String title = et_title.getText().toString();
        String content = mChatEditText.getText().toString();
        mNewCard.title = title;
        mNewCard.content = content;
        mDsShareUtils.setShareForEntry("mNewCard", mNewCard);
        StringUtils.closeInputSoftState(PubNewCardActivity.this);
        finish();
    }

    /**
     * Name of the file the camera writes into, set by getImageUri; onActivityResult rebuilds the
     * photo's path from it, so getImageUri must run before the result arrives.
     */
    private String IMAGE_FILE_NAME = "";// 拍照图片文件名
    /**
     * Absolute path of the last photo taken, which is what gets added to selectPics.
     */
    private String bendi = "";
    /**
     * 使用系统当前时间作为照片的名称
     * 获取SD卡的路径作为图像Uri路径前半截
     */
    private Uri getImageUri()
    {
        // The current time in milliseconds gives each capture its own name; a reading of 12345
        // would give 12345.jpg in the external storage root.
        IMAGE_FILE_NAME = (System.currentTimeMillis() + ".jpg");
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
    }



    /**
     * Starts the system camera with EXTRA_OUTPUT pointing at a new file in external storage, so
     * the full-size photo is written there instead of coming back in the intent. Without mounted
     * storage only a toast is shown.
     */
    protected void toPaishe() {
        if (isSdcardExisting()) {
            Intent intent_imageCapyure = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径
            intent_imageCapyure.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
            intent_imageCapyure.putExtra("android.intent.extra.videoQuality", 0);
            startActivityForResult(intent_imageCapyure, CAMERA_REQUEST_CODE);
        } else {
            Toast.makeText(mContext, "没有sd卡", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Mounted external storage is needed both to write the photo and to read it back.
     */
    private boolean isSdcardExisting() {
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
 
    /**
     * Builds four emoticon pages, one grid per page index, puts them in the pager and binds the
     * page indicator. The panel starts hidden, and the listener keeps mEmotionPage matching the
     * page on screen.
     */
    private void initFacePage() {
        List<View> views = new ArrayList<View>();  
        for(int i = 0; i < 4; ++i) {  
            views.add(getGridView(i));  
        }  
        FacePageAdeapter adapter = new FacePageAdeapter(views);
        mFaceViewPager.setAdapter(adapter);
        mFaceViewPager.setCurrentItem(mEmotionPage);
        indicator.setViewPager(mFaceViewPager);
        adapter.notifyDataSetChanged();
        mFaceRoot.setVisibility(View.GONE); 
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                      @Override
                      public void onPageSelected(int arg0) {
                          mEmotionPage = arg0;
                      }

                      @Override
                      public void onPageScrolled(int arg0, float arg1, int arg2) {

                      }

                      @Override
                      public void onPageScrollStateChanged(int arg0) {

                      }
                  }
        );
    }

    /**
     * Consumes ACTION_MOVE so the face grid itself never scrolls; other events pass through, so
     * taps still select a face.
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Builds one page with six columns of faces from FaceAdapter for page i. A tap passes the body
     * field, the tapped position, the current page and the key list to handleBiaoQing.
     */
    private GridView getGridView(int i) {
        GridView gv = new GridView(mContext);  
        gv.setNumColumns(6);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));  
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT); 
        gv.setHorizontalSpacing(23);
        gv.setVerticalSpacing(23);
        gv.setLayoutParams(new ViewGroup.LayoutParams(  
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));  
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(mContext,i));
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                StringUtils.handleBiaoQing(mChatEditText,position,mEmotionPage,mContext,mFaceMapKeys);
            }
        });
        return gv;
    }

    /**
     * First step of each upload: asks the server for an upload token and a storage key for the
     * picture at uplodePosition and hands them to getQINIU. It runs once per picture, so a post
     * with three pictures makes three token requests.
     */
    private void getQNToken() {
        mDsHttpUtils.send(
                HttpRequest.HttpMethod.POST,
                "https://api.forum.example/uploadtoken",
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        // A failed token request ends the chain; uplodePosition and the lists are
                        // left as they are, and the next send resets them.
                        isRunning = false;
                        if(mProcessDialog != null){
                            mProcessDialog.dismiss();
                        }
                        mProcessDialog = null;
                        Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_LONG)
                                .show();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs for every request in the chain, but the dialog is created
                        // only the first time, so one dialog spans all uploads and the post.
                        isRunning = true;
                        if (mProcessDialog == null) {
                            mProcessDialog = Utils.showProcessDialog(mContext);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        JSONObject object;
                        try {
                            // The "data" field holds a JSON object encoded as a string, so it is
                            // parsed a second time; missing keys come back from optString as empty
                            // strings.
                            object = new JSONObject(arg0.result.toString());
                            String msg = object.optString("data");
                            object = new JSONObject(msg);
                            String upload_token = object.optString("upload_token");
                            String qiniu_key = object.optString("qiniu_key");
                            DsLogUtil.e("info", "==qiniu_key==222=" + qiniu_key);
                            getQINIU(upload_token, qiniu_key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(mProcessDialog != null){
                                mProcessDialog.dismiss();
                            }
                            mProcessDialog = null;
                            Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_LONG).show();
                            isRunning = false;
                        }
                    }


                });


    }


    /**
     * Shrinks the picture at uplodePosition with Bimp, turns it into bytes and uploads them under
     * qiniu_key with qiniuToken. On success the key handed back is added to mImageUrls and 10001
     * is posted so the handler moves the chain on; on error the position and both lists are reset
     * and the chain ends.
     */
    private void getQINIU(final String qiniuToken, final String qiniu_key) {
        final UploadManager uploadManager = new UploadManager();
        try {
            bitmap = Bimp.revitionImageSize(mImagePaths.get(uplodePosition));
        } catch (IOException e1) {
            e1.printStackTrace();
            if(mProcessDialog != null){
                mProcessDialog.dismiss();
            }
            mProcessDialog = null;
            Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_LONG).show();
            isRunning = false;
            return;
        }   
        byte[] bs = ImageTools.bitmapToBytes(bitmap);
        uploadManager.put(bs, qiniu_key, qiniuToken, new UpCompletionHandler() {
            @Override
            public void complete(String imagepath, com.qiniu.android.http.ResponseInfo info,
                                 JSONObject arg2) {
                try {
                    DsLogUtil.e("info", "imagepath---" + imagepath);
                    DsLogUtil.e("info", "arg1---" + info.toString());
                    DsLogUtil.e("info", "arg1.error---" + info.error);
                    DsLogUtil.e("info", "arg2---" + arg2.toString());
                    // A non-empty error in the response info marks the upload as failed.
                    if (!StringUtils.isNullOrEmpty(info.error)) {
                        uplodePosition = 0;
                        mImagePaths.clear();
                        mImageUrls.clear();
                        mProcessDialog.dismiss();
                        mProcessDialog = null;
                        Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_LONG).show();
                        isRunning = false;
                    } else {
                        // Keys are appended in upload order, which follows mImagePaths, so
                        // images[i] in the post matches the order of the grid.
                        mImageUrls.add(imagepath);
                        // Going through mHandler rather than calling directly runs the next step
                        // from the main thread's message queue.
                        Message msg = new Message();
                        msg.what = 10001;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uplodePosition = 0;
                    mImagePaths.clear();
                    mImageUrls.clear();
                    mProcessDialog.dismiss();
                    mProcessDialog = null;
                    Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_LONG).show();
                    isRunning = false;
                }
            }
        }, null);

    }

    /**
     * Handles both ways a picture comes back. The camera photo is found by rebuilding its path
     * from IMAGE_FILE_NAME, and a zero length means nothing was written, so nothing is added.
     * Album picks are recognised by result code 10001 whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (isSdcardExisting()) {
                File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);//获取拍照原始图像
                bendi = file.getAbsolutePath();
                if (file.length() != 0) {
                    // An empty first entry means no pictures yet, so the placeholder is removed
                    // from the front. Otherwise the trailing placeholder is removed before
                    // appending; with nine pictures and no placeholder the photo is not added.
                    if(StringUtils.isNullOrEmpty(selectPics.get(0))){
                        selectPics.remove(0);
                        selectPics.add(bendi);
                        // [""] becomes [bendi] and then [bendi, ""], size 2, so the grid is shown;
                        // from eight pictures plus the placeholder, the new photo makes nine and
                        // no placeholder is appended.
                        if(selectPics.size()!=9){
                            selectPics.add("");
                        }
                        if(selectPics.size() == 1){
                            gv_images.setVisibility(View.GONE);
                        }else{
                            gv_images.setVisibility(View.VISIBLE);
                            mSelectedImageGridAdapter.notifyDataSetChanged();
                        }
                    }else if(StringUtils.isNullOrEmpty(selectPics.get(selectPics.size()-1))){
                        selectPics.remove(selectPics.size()-1);
                        selectPics.add(bendi);
                        if(selectPics.size()!=9){
                            selectPics.add("");
                        }
                        if(selectPics.size() == 1){
                            gv_images.setVisibility(View.GONE);
                        }else{
                            gv_images.setVisibility(View.VISIBLE);
                            mSelectedImageGridAdapter.notifyDataSetChanged();
                        }
                    }
                    // Registering the file with the media store makes the photo appear in the
                    // device gallery; if it fails, the error is only logged.
                    try
                    {
                        //把拍到的照片插入到系统mediaStore中，这样用户通过手机的图片管理就可以看到拍到的照片
                        MediaStore.Images.Media.insertImage(getContentResolver(),
                                file.getAbsolutePath(), IMAGE_FILE_NAME, null);
                    } catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(PubNewCardActivity.this, "没有sd卡", Toast.LENGTH_LONG).show();
            }
        }
        switch (resultCode) {
            case 10001:
                // "datalist" holds the paths picked in the album. They are added only where a
                // placeholder is left, so the total stays within nine.
                ArrayList<String> arrayList = data.getStringArrayListExtra("datalist");
                // Example: [a, ""] with picks [b, c] has its placeholder removed, giving [a, b,
                // c]; "" is then appended, for size 4.
                if(StringUtils.isNullOrEmpty(selectPics.get(0))){
                    selectPics.remove(0);
                    selectPics.addAll(arrayList);
                    if(selectPics.size()!=9){
                        selectPics.add("");
                    }
                    if(selectPics.size() == 1){
                        gv_images.setVisibility(View.GONE);
                    }else{
                        gv_images.setVisibility(View.VISIBLE);
                        mSelectedImageGridAdapter.notifyDataSetChanged();
                    }
                }else if(StringUtils.isNullOrEmpty(selectPics.get(selectPics.size()-1))){
                    selectPics.remove(selectPics.size()-1);
                    selectPics.addAll(arrayList);
                    if(selectPics.size()!=9){
                        selectPics.add("");
                    }
                    if(selectPics.size() == 1){
                        gv_images.setVisibility(View.GONE);
                    }else{
                        gv_images.setVisibility(View.VISIBLE);
                        mSelectedImageGridAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Back with nothing entered closes the screen through 1205 and also lets the default back
     * handling run. Otherwise the save-draft dialog is shown and the key is consumed by returning
     * true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(isEmpty()){
                    StringUtils.closeInputSoftState(PubNewCardActivity.this);
                    mHandler.sendEmptyMessage(1205);
                }else{
                    mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0); //强制隐藏键盘
                    if (saveDialog == null) {
                        type = 2;
                        saveDialog = new PhotoDialog(mContext, mOnClickListener2, 3);
                        saveDialog.show();
                    } else {
                        type = 2;
                        saveDialog.show();
                    }
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Toggles the soft keyboard; with HIDE_NOT_ALWAYS an open keyboard is hidden unless it was
     * shown with SHOW_ALWAYS.
     */
    private void welcomeKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * True only when no picture is chosen (the list is empty or starts with the placeholder) and
     * both title and body are blank after trimming. A title of three spaces with no pictures and
     * no body counts as empty.
     */
    private boolean isEmpty(){
        if((selectPics.size() == 0) || StringUtils.isNullOrEmpty(selectPics.get(0))){
            if(StringUtils.isNullOrEmpty(et_title.getText().toString().trim())){
                if(StringUtils.isNullOrEmpty(mChatEditText.getText().toString().trim())){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Checks before sending that the title and body are non-empty, with a toast naming the missing
     * one. Unlike isEmpty it does not trim, so a title of only spaces passes.
     */
    private boolean isNotEmpty() {
        if(StringUtils.isNullOrEmpty(et_title.getText().toString())){
            Toast.makeText(mContext,"标题不能为空",Toast.LENGTH_LONG).show();
            return false;
        }else if(StringUtils.isNullOrEmpty(mChatEditText.getText().toString())){
            Toast.makeText(mContext,"内容不能为空",Toast.LENGTH_LONG).show();
            return false;
        }else{
            return true;
        }
    }


    /**
     * Builds the post form: a sesstoken header when a user is loaded, one images[i] field per
     * uploaded key, then title, content and circle_id. With two keys the body carries images[0]
     * and images[1]; with none, no image fields are sent.
     */
    private RequestParams getParams_2(){
        RequestParams params = new RequestParams();
        if (mUserInfo != null)
            params.addHeader("sesstoken", mUserInfo.sesstoken);
        if(mImageUrls.size()!=0){
            for (int i = 0; i < mImageUrls.size(); i++) {
                params.addBodyParameter("images[" + i + "]" ,mImageUrls.get(i));
            }
        }
        params.addBodyParameter("title", et_title.getText().toString());
        params.addBodyParameter("content", mChatEditText.getText().toString());
        params.addBodyParameter("circle_id", mCircle_id);
        return params;
    }

    /**
     * Publishes the post. It is reached either straight from send when there are no pictures, or
     * from message 10001 after the last upload, in which case onStart reuses the progress dialog
     * already on screen.
     */
    private void pubNewCard(){
        RequestParams mRequestParams = getParams_2();
        mDsHttpUtils
                .send(
                        HttpRequest.HttpMethod.POST,
                        "https://api.forum.example/post/new",mRequestParams,
                        new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException error,
                                                  String arg1) {
                                Toast.makeText(mContext,
                                        "新帖发表失败", Toast.LENGTH_LONG).show();
                                mProcessDialog.dismiss();
                                mProcessDialog = null;
                                isRunning = false;
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                isRunning = true;
                                if (mProcessDialog == null ) {
                                    mProcessDialog = Utils
                                            .showProcessDialog(mContext);
                                }
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                mProcessDialog.dismiss();
                                mProcessDialog = null;
                                JSONObject object;
                                try {
                                    object = new JSONObject(arg0.result.toString());
                                    String res = object.optString("res");
                                    String msg = object.optString("msg");
                                    // On success the created post is read from data.post into a
                                    // Card. Its author field is a JSON string whose user fields
                                    // are copied onto the card, the draft is cleared, and the card
                                    // is returned with result code 20086.
                                    if (res.equals("success")) {
                                        List<String> list = new ArrayList<String>();
                                        list.add("data");
                                        list.add("post");
                                        Card card = null;
                                        try {
                                            card = JsonUtils.getBean(arg0.result, list, "", Card.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (card == null) {
                                            // The post went through; only the echo is unreadable.
                                            mDsShareUtils.setShareForEntry("mNewCard",null);
                                            mHandler.sendEmptyMessage(1202);
                                            setResult(20086, new Intent());
                                            Toast.makeText(mContext, "新帖发表成功", Toast.LENGTH_LONG).show();
                                            finish();
                                            return;
                                        }
                                        object = new JSONObject(card.author);
                                        card.user_id = object.optString("user_id");
                                        card.name = object.optString("name");
                                        card.gender = object.optString("gender");
                                        card.role = object.optString("role");
                                        card.location = object.optString("location");
                                        card.avatar = object.optString("avatar");
                                        mDsShareUtils.setShareForEntry("mNewCard",null);
                                        mHandler.sendEmptyMessage(1202);
                                        Intent intent = new Intent();
                                        intent.putExtra("card", card);
                                        setResult(20086, intent);
                                        Toast.makeText(mContext,
                                                "新帖发表成功", Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        isRunning = false;
                                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // A malformed response only clears isRunning; the dialog was
                                    // already dismissed and no toast is shown.
                                    e.printStackTrace();
                                    isRunning = false;
                                }

                            }


                        });
    }

}
