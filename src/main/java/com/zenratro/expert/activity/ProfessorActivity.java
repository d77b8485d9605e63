/*
 * Shows one user's profile screen, loaded by the id passed in the intent, with three tabs: a
 * detail list, a paged consult list and a paged comment list. Three requests start together from
 * initData and fill shared lists that back the adapters. Each fill method then posts to the
 * handler, which resets the scroll and the header. Scrolling drives a fading top bar and a sticky
 * copy of the tab header, and a layout listener infers the soft keyboard from a height change to
 * show or hide the comment send bar. Follow, like, consult and comment actions send the user to
 * login first and retry the same action when login returns a result.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.zenratro.expert.adapter.ProDetailListAdapter;
import com.zenratro.expert.adapter.ProfressorActionAdapter;
import com.zenratro.expert.adapter.ProfressorAnswerAdapter;
import com.zenratro.expert.adapter.ProfressorPinglunAdapter;
import com.zenratro.expert.data.Articles;
import com.zenratro.expert.data.Books;
import com.zenratro.expert.data.FocusAction;
import com.zenratro.expert.data.FocusCircle;
import com.zenratro.expert.data.FocusPost;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.Lectures;
import com.zenratro.expert.data.ProfessorAction;
import com.zenratro.expert.data.ProfessorPinglun;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.data.ProfressorAanswer;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.LVForSV;
import com.zenratro.expert.view.NewScrollView;
import com.zenratro.expert.view.RoundImageView;
import com.zenratro.expert.view.ShreDialog;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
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
import java.util.Set;

@ContentView(R.layout.professor)
public class ProfessorActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.mScrollViewProfessor)
	private NewScrollView						mScrollViewProfessor;
	@ViewInject(R.id.mImageViewPro)
	private ImageView							mImageViewPro;
	@ViewInject(R.id.mCircleImage)
	private RoundImageView						mCircleImage;
	@ViewInject(R.id.mTextViewProFensi)
	private TextView							mTextViewProFensi;
	@ViewInject(R.id.mTextViewProFensijump)
	private TextView							mTextViewProFensijump;
	@ViewInject(R.id.mRelativeLayoutF)
	private RelativeLayout						mRelativeLayoutF;
	@ViewInject(R.id.mImageViewF)
	private ImageView							mImageViewF;
	@ViewInject(R.id.mTextViewF)
	private TextView							mTextViewF;
	@ViewInject(R.id.mRelativeLayoutS)
	private RelativeLayout						mRelativeLayoutS;
	@ViewInject(R.id.mImageViewS)
	private ImageView							mImageViewS;
	@ViewInject(R.id.mTextViewS)
	private TextView							mTextViewS;
	@ViewInject(R.id.mRelativeLayoutT)
	private RelativeLayout						mRelativeLayoutT;
	@ViewInject(R.id.mImageViewT)
	private ImageView							mImageViewT;
	@ViewInject(R.id.mTextViewT)
	private TextView							mTextViewT;
	@ViewInject(R.id.mListViewProfessor)
	private LVForSV								mListViewProfessor;
	@ViewInject(R.id.mListViewProAction)
	private LVForSV								mListViewProAction;
	@ViewInject(R.id.mTextViewNoData)
	private TextView							mTextViewNoData;
	@ViewInject(R.id.mViewHeader)
	private View								mViewHeader;

	@ViewInject(R.id.mTextViewZixun)
	private TextView							mTextViewZixun;
	@ViewInject(R.id.mTextViewZixunTop)
	private TextView							mTextViewZixunTop;
	@ViewInject(R.id.mTextViewRenzheng)
	private TextView							mTextViewRenzheng;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView					mPullRefreshView;
	@ViewInject(R.id.mBtnCall)
	private Button								mBtnCall;
	@ViewInject(R.id.mBtnFocus)
	private Button								mBtnFocus;

	@ViewInject(R.id.mTextViewPro)
	private TextView							mTextViewPro;
	@ViewInject(R.id.mTextViewDianzan)
	private TextView							mTextViewDianzan;
	@ViewInject(R.id.mImageViewZan)
	private ImageView							mImageViewZan;
	@ViewInject(R.id.mImageViewFace)
	private ImageView							mImageViewFace;
	@ViewInject(R.id.mLinearLayoutToPinglun)
	private LinearLayout						mLinearLayoutToPinglun;
	@ViewInject(R.id.mLinearLayoutToPinglunTop)
	private LinearLayout						mLinearLayoutToPinglunTop;
	@ViewInject(R.id.mEditTextPingLun)
	private EditText							mEditTextPingLun;
	@ViewInject(R.id.mTextVuewSend)
	private TextView							mTextVuewSend;

	@ViewInject(R.id.mRelativeLayoutSendSms)
	private RelativeLayout						mRelativeLayoutSendSms;
	@ViewInject(R.id.mRelativeLayoutFocus)
	private RelativeLayout						mRelativeLayoutFocus;
	@ViewInject(R.id.face_ll)
	private LinearLayout						mFaceRoot;
	@ViewInject(R.id.face_pager)
	private ViewPager							mFaceViewPager;
	@ViewInject(R.id.iv_biaoqing)
	private ImageView							iv_biaoqing;
	@ViewInject(R.id.iv_nodata)
	private ImageView							iv_nodata;

	/**
	 * Page sizes and 1-based page counters for the comment and consult lists; onFooterLoad raises
	 * a counter before fetching, and a failed fetch lowers it again so the same page is asked for
	 * next time.
	 */
	private int									PINGLUNPAGESIZE	= 10;
	private int									PINGPAGE		= 1;
	private int									ZIXUNPAGESIZE	= 5;
	private int									ZIXUNPAGE		= 1;
	/**
	 * Selected tab: 1 is the detail list, 2 the consult list, 3 the comment list. Most touch,
	 * scroll and fill logic branches on this value.
	 */
	private int									mCurrentSelect	= 1;

	/**
	 * Set while a comment post is in flight so the send button cannot start a second post; it is
	 * cleared on every failure path and 300 ms after a success.
	 */
	private boolean								isSending		= false;

	/**
	 * Index of the emoji pager page now shown, kept up to date by the page listener so a grid tap
	 * can be mapped to a key in mFaceMapKeys.
	 */
	private boolean								mIsFaceShow		= false;
	private int									mEmotionPage	= 0;
	private InputMethodManager					mInputMethodManager;
	@ViewInject(R.id.indicator)
	private CirclePageIndicator					indicator;
	private List<String>						mFaceMapKeys;

	@ViewInject(R.id.mTextViewWord)
	private TextView							mTextViewWord;
	@ViewInject(R.id.mLinearLayoutShare)
	private ImageView							mLinearLayoutShare;
	@ViewInject(R.id.mLinearLayoutZan)
	private LinearLayout						mLinearLayoutZan;
	@ViewInject(R.id.mDSloadview)
	private View								mDSloadview;

	private ArrayList<ProfessorAction>			mActionList;
	private ArrayList<ProfressorAanswer>		mAnswerList;

	private ProfressorAnswerAdapter				mAnswerAdapter;
	private ProfressorActionAdapter				mActionAdapter;
	private ProfressorPinglunAdapter			mPinglunAdapter;
	private UserInfo							mUserInfo;
	private DsShareUtils						mDsShareUtils;
	private ProfresorEntity						mProfessor;

	@ViewInject(R.id.mIVBack)
	private ImageView							mIVBack;
	private Context								mContext;
	@ViewInject(R.id.rl_all)
	private RelativeLayout						rl_all;
	@ViewInject(R.id.iv_big_header)
	private ImageView							iv_big_header;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout						mIncludeNull;
	@ViewInject(R.id.mRelativeLayoutZiXun)
	private RelativeLayout						mRelativeLayoutZiXun;
	@ViewInject(R.id.mRelativeLayoutZiXuntop)
	private RelativeLayout						mRelativeLayoutZiXuntop;
	@ViewInject(R.id.mListViewPinglun)
	private LVForSV								mListViewPinglun;
	@ViewInject(R.id.mRelativeLayoutPinglun)
	private RelativeLayout						mRelativeLayoutPinglun;
	@ViewInject(R.id.mRelativeLayoutPingluntop)
	private RelativeLayout						mRelativeLayoutPingluntop;
	@ViewInject(R.id.mTextViewPinglunNum)
	private TextView							mTextViewPinglunNum;
	@ViewInject(R.id.mTextViewPinglunNumTop)
	private TextView							mTextViewPinglunNumTop;
	@ViewInject(R.id.mTopView)
	private FrameLayout							mTopView;
	@ViewInject(R.id.mTopBac)
	private View								mTopBac;
	@ViewInject(R.id.mLine)
	private View								mLine;
	@ViewInject(R.id.mRoot)
	private FrameLayout							mRoot;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout						rl_nodataornetwork;
	private ArrayList<ProfessorPinglun>			mActionPinglun;
	private String								mProfessorId;
	private String								mProfessorName;
	private ProDetailListAdapter				mProDeatail;
	private ArrayList<Integer>					mProfressorList;
	private FocusCircle							mCircle;
	/**
	 * Both come from intent extras and default to -168 when absent; -168 as a position means no
	 * caller list entry is told about follow changes.
	 */
	private int									mComeType;
	/**
	 * Static callback shared with whichever screen opened this one; the follow handlers call it
	 * with mComePostion so that screen can update its own row.
	 */
	static SmsChage								mSmsChageAll;
	private int									mComePostion;
	private Tencent								mTencent;
	private ShreDialog							dialog;
	private IWeiboShareAPI						mWeiboShareAPI	= null;
	private int									shareType		= 1;
	private DsHttpUtils							http;

	public static SmsChage getmSmsChage() {
		return mSmsChageAll;
	}

	public static void setmSmsChage(SmsChage mSmsChage) {
		ProfessorActivity.mSmsChageAll = mSmsChage;
	}

	/**
	 * Handles taps in the share dialog. Each target builds its message from mProfessor, which the
	 * share button only opens this dialog for once the profile has loaded.
	 */
	View.OnClickListener						mOnclcker		= new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	switch (v.getId()) {
																		case R.id.mBtnCancel:
																			dialog.dismiss();
																			break;
																		case R.id.mLinearLayoutWeixinfri:
																			toShareWeixin(false);
																			dialog.dismiss();
																			break;
																		case R.id.mLinearLayoutQq:
																			dialog.dismiss();
																			// shareType is read by qqShareListener.onCancel to
																			// decide whether a cancel toast is shown.
																			shareType = 1;
																			final Bundle params = new Bundle();
																			params.putString("title", mProfessor.name);
																			params.putString("summary", mProfessor.introduction);
																			params.putString("targetUrl", mProfessor.share_link);
																			params.putString("imageUrl", mProfessor.share_image);
																			toShareQQ(params);
																			break;
																		case R.id.mLinearLayoutWeixin:
																			toShareWeixin(true);
																			dialog.dismiss();
																			break;
																		case R.id.mLinearLayoutWeibo:
																			toShareWeibo();
																			dialog.dismiss();
																			break;
																		default:
																			break;
																	}
																}
															};
	/**
	 * Receives the QQ share result; onCancel stays silent only when shareType is 5, and every
	 * complete or error shows a toast.
	 */
	IUiListener													qqShareListener	= new IUiListener() {
																@Override
																public void onCancel() {
																	if (shareType != 5) {
																		Toast.makeText(ProfessorActivity.this, "分享取消: ", Toast.LENGTH_LONG).show();
																	}
																}

																@Override
																public void onComplete(Object response) {
																	Toast.makeText(ProfessorActivity.this, "分享完成", Toast.LENGTH_LONG).show();
																}

																@Override
																public void onError(UiError e) {
																	Toast.makeText(ProfessorActivity.this, "分享失败", Toast.LENGTH_LONG).show();
																}
															};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the log tag prefix and turns off info-level logs from the xUtils logger for this
		// screen.
		LogUtils.customTagPrefix = "detail";
		LogUtils.allowI = false;
		// Fills every @ViewInject field from the layout. It must run before initData and
		// registerLisner, which use those views at once.
		ViewUtils.inject(this);
		initData();
		registerLisner();
	}

	/**
	 * Drives the top bar from the scroll offset. The offset is read with getScrollY rather than
	 * taken from the argument.
	 */
	NewScrollView.OnScrollListener	mScroll	= new NewScrollView.OnScrollListener() {
												public void onScroll(int scrollY) {
													float mDistance = mScrollViewProfessor.getScrollY();
													// Fade range is the header image height minus the
													// top bar height. With a range of 300, a is 200 and
													// c is 100. At offset 250 the bar alpha is 250/300 ≈
													// 0.83, and b is (250-200)/100 = 0.5 for the dark
													// icons. At offset 100 the light icons get alpha
													// (200-100)/200 = 0.5. Past the range only the
													// divider line shows, and the alphas keep their last
													// values.
													float mHeight = (mImageViewPro.getHeight() - mTopBac.getHeight());
													float a = (float) 2 * mHeight / 3;
													float c = (float) 1 * mHeight / 3;
													float b = (mDistance - a) / c;
													if (mHeight > mDistance) {
														mLine.setVisibility(View.GONE);
														mTopBac.setAlpha(mDistance / mHeight);
														if (mDistance > a) {
															mIVBack.setImageDrawable(getResources().getDrawable(R.drawable.back_2));
															mLinearLayoutShare.setImageDrawable(getResources().getDrawable(R.drawable.share_html));
															mIVBack.setAlpha(b);
															mLinearLayoutShare.setAlpha(b);
														} else {
															float faf = a - mDistance;
															float bt = faf / a;
															mIVBack.setAlpha(bt);
															mLinearLayoutShare.setAlpha(bt);
															mLinearLayoutShare.setImageDrawable(getResources().getDrawable(R.drawable.share_2));
															mIVBack.setImageDrawable(getResources().getDrawable(R.drawable.back_3));
														}
													} else {
														mLine.setVisibility(View.VISIBLE);
													}
													// On the comment and consult tabs, once the header
													// image has scrolled away, the in-page tab header is
													// hidden and its copy pinned at the top is shown.
													// isSeting records that state so goToPinglun does
													// not scroll by a further image height.
													if (mCurrentSelect == 3) {
														if (mDistance > mHeight) {
															mRelativeLayoutPinglun.setVisibility(View.INVISIBLE);
															mRelativeLayoutPingluntop.setVisibility(View.VISIBLE);
															isSeting = true;
														} else {
															isSeting = false;
															mRelativeLayoutPinglun.setVisibility(View.VISIBLE);
															mRelativeLayoutPingluntop.setVisibility(View.INVISIBLE);
														}
													} else if (mCurrentSelect == 2) {
														if (mDistance > mHeight) {
															mTopView.setBackgroundColor(getResources().getColor(android.R.color.white));
															mRelativeLayoutZiXun.setVisibility(View.INVISIBLE);
															mRelativeLayoutZiXuntop.setVisibility(View.VISIBLE);
															isSeting = true;
														} else {
															mTopView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
															isSeting = false;
															mRelativeLayoutZiXun.setVisibility(View.VISIBLE);
															mRelativeLayoutZiXuntop.setVisibility(View.INVISIBLE);
														}
													}
												}
											};
	protected boolean								isPingLun		= false;
	protected boolean								isSeting		= false;
	protected boolean								isTouch			= false;
	private boolean									isFace			= false;
	/**
	 * Shared touch listener for several views. It always returns false, so scrolling, list touches
	 * and text editing still get the event after it runs.
	 */
	View.OnTouchListener							mOntoucher		= new View.OnTouchListener() {
																@Override
																public boolean onTouch(View v, MotionEvent event) {
																	switch (v.getId()) {
																		// A touch anywhere on the enlarged avatar overlay
																		// closes it.
																		case R.id.rl_all:
																			rl_all.setVisibility(View.GONE);
																			break;
																		// While composing a comment on tab 3, touching the
																		// scroll view, the root or the comment list ends
																		// composing and hides the keyboard.
																		case R.id.mScrollViewProfessor:
																			if (mCurrentSelect == 3 && isPingLun) {
																				pingEnd(true);
																			}
																			break;
																		case R.id.mEditTextPingLun:
																			// isTouch tells the layout listener that the next
																			// layout with no keyboard comes from this tap, so it
																			// skips hiding the send bar once.
																			isTouch = true;
																			notFace();
																			break;
																		case R.id.mRoot:
																			if (mCurrentSelect == 3 && isPingLun) {
																				pingEnd(true);
																			}
																			break;
																		case R.id.mListViewPinglun:
																			if (mCurrentSelect == 3 && isPingLun) {
																				pingEnd(true);
																			}
																			break;
																		default:
																			break;
																	}
																	return false;
																}
															};
	/**
	 * Relies on the resize soft-input mode set in startHideKeyboard, which shrinks mRoot while the
	 * keyboard is up, so the root view height minus mRoot height measures the keyboard.
	 */
	ViewTreeObserver.OnGlobalLayoutListener	onGlobalLayoutListener	= new ViewTreeObserver.OnGlobalLayoutListener() {
														@Override
														public void onGlobalLayout() {
															// a height difference above 150 means the soft keyboard is showing
															int heightDiff = mRoot.getRootView().getHeight() - mRoot.getHeight();
															// Keyboard up on the comment tab: show the send bar,
															// focus the input and mark composing.
															if (heightDiff > 150 && mCurrentSelect == 3) {
																mRelativeLayoutSendSms.setVisibility(View.VISIBLE);
																mEditTextPingLun.requestFocus();
																isPingLun = true;
															} else {
																// With no keyboard, the send bar is kept while the
																// emoji panel is open (isFace) or while a tap on the
																// input is being handled (isTouch, reset here).
																// Otherwise composing ends and both bars are hidden.
																if (!isFace) {
																	if (isTouch) {
																		isTouch = false;
																	} else {
																		isPingLun = false;
																		mRelativeLayoutSendSms.setVisibility(View.GONE);
																		mRelativeLayoutFocus.setVisibility(View.GONE);
																	}
																}
															}
														}
													};

	private void registerLisner() {
		mScrollViewProfessor.setOnTouchListener(mOntoucher);
		mScrollViewProfessor.setOnScrollListener(mScroll);
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		mRoot.setOnTouchListener(mOntoucher);
		// The footer load-more drives paging of tabs 2 and 3; pull-down refresh is turned off.
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);
		mEditTextPingLun.setOnTouchListener(mOntoucher);
		mListViewPinglun.setOnTouchListener(mOntoucher);
		rl_all.setOnTouchListener(mOntoucher);
	}

	private void cancelkeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTextPingLun.getWindowToken(), 0);
	}

	private void comekeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		imm.showSoftInput(mEditTextPingLun, InputMethodManager.SHOW_FORCED);
	}

	@OnItemClick(R.id.mListViewProfessor)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Opens the screen for an embedded item whose JSON string is parsed by type. Types 1, 5 and 3
	 * are skipped when the string is empty, and any parse or launch error is caught and printed.
	 */
	private void jump(int type, ProfessorAction professorAction) {
		// 1, 5 post / 2 event / 3 circle / 4 expert
		try {
			if (type == 1 || type == 5) {
				if (!StringUtils.isNullOrEmpty(professorAction.post)) {
					FocusPost mPost = JsonUtils.getBean(professorAction.post, null, null, FocusPost.class);
					Intent intent = new Intent();
					intent.putExtra("post_id", mPost.post_id);
					intent.putExtra("mCircle_id", mPost.circle_id);
					intent.setClass(this, CardDetailActivity.class);
					startActivity(intent);
				}
			} else if (type == 2) {
				FocusAction mPost = JsonUtils.getBean(professorAction.event, null, null, FocusAction.class);
				Intent intent = new Intent();
				intent.putExtra("event_id", mPost.event_id);
				intent.setClass(this, ActionDetailActivity.class);
				startActivity(intent);
			} else if (type == 3) {
				if (!StringUtils.isNullOrEmpty(professorAction.circle)) {
					mCircle = JsonUtils.getBean(professorAction.circle, null, null, FocusCircle.class);
					Intent intent = new Intent();
					intent.putExtra("mCircle_id", mCircle.circle_id);
					intent.setClass(this, CardListActivity.class);
					startActivity(intent);
				}
			} else if (type == 4) {
				FocusProfessor mPost = JsonUtils.getBean(professorAction.expert, null, null, FocusProfessor.class);
				Intent intent = new Intent();
				intent.putExtra("userid", mPost.user_id);
				intent.putExtra("username", mPost.name);
				// Type 4 opens another instance of this activity, passing the same userid and
				// username extras that initData reads.
				intent.setClass(this, ProfessorActivity.class);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single click handler for the buttons listed in the annotation. Most actions are ignored
	 * while a comment is being written, so a tap there only ends the input mode through the touch
	 * listener.
	 */
	@OnClick({ R.id.mBtnFocus, R.id.mBtnCall, R.id.mImageViewFace, R.id.mTextVuewSend, R.id.mIVBack, R.id.mCircleImage, R.id.mLinearLayoutShare,
			R.id.mLinearLayoutZan, R.id.mRelativeLayoutF, R.id.mRelativeLayoutS, R.id.mRelativeLayoutT, R.id.mLinearLayoutToPinglun,
			R.id.mLinearLayoutToPinglunTop })
	private void onclick(View v) {
		switch (v.getId()) {
			case R.id.mBtnFocus:
				// A logged-in user viewing their own profile cannot follow or consult themselves.
				// The check is skipped when either side is not loaded yet, and startFocus or
				// toCall then handles it.
				if (mUserInfo != null && mProfessor != null) {
					if (mUserInfo.user_id.equals(mProfessor.user_id)) {
						Toast.makeText(mContext, "不能关注自己", 0).show();
						break;
					}
				}
				if (!isPingLun) {
					startFocus();
				}
				break;
			case R.id.mBtnCall:
				if (mUserInfo != null && mProfessor != null) {
					if (mUserInfo.user_id.equals(mProfessor.user_id)) {
						Toast.makeText(mContext, "不能咨询自己", 0).show();
						break;
					}
				}
				if (!isPingLun) {
					toCall();
				}
				break;
			case R.id.mImageViewFace:
				if (!isFace) {
					toface();
				} else {
					pingEnd(false);
				}
				break;
			case R.id.mTextVuewSend:
				// A tap during a pending post only disables the button. Otherwise the button stays
				// enabled and the login check plus send begin.
				if (isSending) {
					mTextVuewSend.setEnabled(false);
				} else {
					mTextVuewSend.setEnabled(true);
					startPinglun();
				}
				break;
			case R.id.mIVBack:
				finish();
				break;
			case R.id.mCircleImage:
				// Grows the enlarged avatar from zero to full size in 200 ms, with the pivot at
				// the small avatar's position, then shows the overlay that holds it.
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, mCircleImage.getX(), mCircleImage.getY());
				scaleAnimation.setDuration(200);
				iv_big_header.startAnimation(scaleAnimation);
				iv_big_header.setVisibility(View.VISIBLE);
				rl_all.setVisibility(View.VISIBLE);
				break;
			case R.id.mLinearLayoutShare:
				if (!isPingLun && mProfessor != null) {
					share();
				}
				break;
			case R.id.mLinearLayoutZan:
				if (!isPingLun) {
					startZan();
				}
				break;
			// Tab taps store the selection first, because setPage, the scroll listener and the
			// paging code all read mCurrentSelect.
			case R.id.mRelativeLayoutF:
				mCurrentSelect = 1;
				setPage(mCurrentSelect);
				break;
			case R.id.mRelativeLayoutS:
				mCurrentSelect = 2;
				setPage(mCurrentSelect);
				break;
			case R.id.mRelativeLayoutT:
				mCurrentSelect = 3;
				setPage(mCurrentSelect);
				break;
			case R.id.mLinearLayoutToPinglun:
				if (!isPingLun) {
					goToPinglun();
				}
				break;
			case R.id.mLinearLayoutToPinglunTop:
				if (!isPingLun) {
					goToPinglun();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs the QQ share on the Tencent SDK's main-thread handler. Nothing happens if the instance
	 * was not created.
	 */
	private void toShareQQ(final Bundle params) {
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(ProfessorActivity.this, params, qqShareListener);
				}
			}
		});
	}

	protected void toShareWeibo() {
		// Sends a text object with name and introduction plus a webpage card with a thumbnail and
		// link. Introductions longer than 50 characters are cut to their first 49 for the card
		// description. When the client lacks SDK support, only a toast is shown.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			TextObject mTextObject = new TextObject();
			mTextObject.text = mProfessor.name + "：" + mProfessor.introduction;
			weiboMessage.textObject = mTextObject;
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = mProfessor.name;
			if (mProfessor.introduction.length() > 50) {
				mediaObject.description = mProfessor.introduction.substring(0, 49);
			} else {
				mediaObject.description = mProfessor.introduction;
			}
			mediaObject.setThumbImage(BitmapHelp.getAuthorImage(mProfessor.share_image, this));
			mediaObject.actionUrl = mProfessor.share_link;
			mediaObject.defaultText = mProfessor.name;
			weiboMessage.mediaObject = mediaObject;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as the request's transaction id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(this, request);
		} else {
			Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * isPeople true sends to a chat session with a title and description. False sends to the
	 * timeline with name and introduction joined into the title alone. Both cut introductions
	 * longer than 50 characters to 49.
	 */
	protected void toShareWeixin(boolean isPeople) {
		WXWebpageObject webpageObject = new WXWebpageObject(mProfessor.share_link);
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.setThumbImage(BitmapHelp.getAuthorImage(mProfessor.share_image, this));
		msg.mediaObject = webpageObject;
		if (isPeople) {
			msg.title = mProfessor.name;
			if (mProfessor.introduction.length() > 50) {
				msg.description = mProfessor.introduction.substring(0, 49);
			} else {
				msg.description = mProfessor.introduction;
			}
		} else {
			if (mProfessor.introduction.length() > 50) {
				msg.title = mProfessor.name + "：" + mProfessor.introduction.substring(0, 49);
			} else {
				msg.title = mProfessor.name + "：" + mProfessor.introduction;
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isPeople ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// The API object is created on every share from the configured app id.
		IWXAPI api = WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID);
		api.sendReq(req);
	}

	private String buildTransaction(String type) {
		// Prefixes the type to the current time in milliseconds, so "webpage" gives "webpage"
		// followed by the millisecond digits; null gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void share() {
		dialog = new ShreDialog(this, mOnclcker);
		dialog.show();
	}

	/**
	 * Enters comment input mode: hides the focus bar and emoji panel, shows the send bar, then on
	 * the next loop pass toggles the keyboard. It scrolls the list up by the header image height
	 * unless the tab header is already pinned.
	 */
	private void goToPinglun() {
		mRelativeLayoutFocus.setVisibility(View.GONE);
		isPingLun = true;
		mFaceRoot.setVisibility(View.GONE);
		mRelativeLayoutSendSms.setVisibility(View.VISIBLE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				welcomeKeyboard();
				if (!isSeting) {
					mScrollViewProfessor.smoothScrollBy(0, mImageViewPro.getHeight());
				}
			}
		}, 0);
	}

	/**
	 * Main-thread handler for the delayed UI steps (keyboard toggles, panel showing, resetting
	 * isSending). It is separate from the message handler further down.
	 */
	private Handler	mHandler	= new Handler();

	/**
	 * Switches the input from keyboard to the emoji panel. isFace goes true first so the layout
	 * listener keeps the send bar when the keyboard closes. The panel appears 300 ms later, after
	 * the keyboard has gone.
	 */
	private void toface() {
		isFace = true;
		mImageViewFace.setBackgroundResource(R.drawable.jianpanselecter);
		cancelkeyboard();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mFaceRoot.setVisibility(View.VISIBLE);
			}
		}, 300);
	}

	/**
	 * Always hides the emoji panel. close true ends composing, hides the keyboard and send bar,
	 * and hides the focus bar after 300 ms. close false brings the keyboard back after 300 ms,
	 * which is how the emoji button returns to typing.
	 */
	private void pingEnd(boolean close) {
		notFace();
		if (close) {
			isPingLun = false;
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mRelativeLayoutFocus.setVisibility(View.GONE);
				}
			}, 300);
			cancelkeyboard();
			mRelativeLayoutSendSms.setVisibility(View.GONE);
		} else {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					welcomeKeyboard();
				}
			}, 300);
		}
	}

	private void notFace() {
		isFace = false;
		mImageViewFace.setBackgroundResource(R.drawable.biaoqing_selecter);
		mFaceRoot.setVisibility(View.GONE);
	}

	private void welcomeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard if hidden and hides it if shown, so callers use it
		// only when they expect it to be hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void startHideKeyboard() {
		// Resize mode makes the layout shrink when the keyboard opens, which the global layout
		// listener needs to detect it. The hidden state keeps the keyboard closed on entry.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Posts the typed text as a comment for this profile with the session token header. An empty
	 * text clears isSending and shows a toast without any request.
	 */
	private void sendPinglun() {
		isSending = true;
		String string = mEditTextPingLun.getText().toString();
		if (StringUtils.isNullOrEmpty(string)) {
			isSending = false;
			Toast.makeText(this, "评论不能为空", 1000).show();
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("sesstoken", mUserInfo.sesstoken);
			params.addBodyParameter("user_id", mProfessorId);
			params.addBodyParameter("content", string);
			http.send(HttpRequest.HttpMethod.POST, "https://api.sample-app.example/expert/comment", params, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					LogUtils.e("onLoading---");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.e("onSuccess---pinglun" + responseInfo.result);
					try {
						// The reply is first read as a generic Result; only res equal to "success"
						// is handled as posted. Any other reply or a parse error re-enables
						// sending.
						Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
						if (result.res.equals("success")) {
							pinglunsuc(responseInfo);
						} else {
							isSending = false;
							mTextVuewSend.setEnabled(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						isSending = false;
						mTextVuewSend.setEnabled(true);
					}
				}

				// Reads the new comment from data.expert_comment and puts it at the top of the
				// list. It then ends composing, clears the input and adds one to the stored count,
				// so "12" becomes "13" in both count labels. The send button unlocks 300 ms later,
				// with the view scrolled to the first comment.
				private void pinglunsuc(ResponseInfo<String> responseInfo) {
					List<String> list = new ArrayList<String>();
					list.add("data");
					list.add("expert_comment");
					try {
						ProfessorPinglun result = JsonUtils.getBean(responseInfo.result, list, "", ProfessorPinglun.class);
						mActionPinglun.add(0, result);
						mPinglunAdapter.notifyDataSetChanged();
						pingEnd(true);
						mEditTextPingLun.setText("");
						mProfessor.comments_num = "" + (Integer.parseInt(mProfessor.comments_num) + 1);
						setNum();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								isSending = false;
								mTextVuewSend.setEnabled(true);
								mScrollViewProfessor.scrollTo(0, 0);
								mListViewPinglun.setSelection(0);
							}
						}, 300);
					} catch (Exception e) {
						e.printStackTrace();
						isSending = false;
						mTextVuewSend.setEnabled(true);
					}
				}

				@Override
				public void onStart() {
					LogUtils.e("onStart---");
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e("onFailure-----msg--" + msg);
					isSending = false;
					mTextVuewSend.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Switches the visible tab. It ends any comment input first, hides the other tabs' lists and
	 * marks the chosen tab title at full alpha with the others at 0.4. Load-more is on only when
	 * the tab's list has entries.
	 */
	private void setPage(int page) {
		pingEnd(true);
		if (page == 3) {
			mTextViewNoData.setVisibility(View.GONE);
			if (mActionPinglun.size() == 0) {
				mPullRefreshView.setLoadMoreEnable(false);
			} else {
				mPullRefreshView.setLoadMoreEnable(true);
			}
			mRelativeLayoutZiXun.setVisibility(View.GONE);
			mListViewProfessor.setVisibility(View.GONE);
			mPinglunAdapter.notifyDataSetChanged();
			mListViewProAction.setVisibility(View.GONE);
			mImageViewF.setVisibility(View.GONE);
			mImageViewT.setVisibility(View.VISIBLE);
			mImageViewS.setVisibility(View.GONE);
			mTextViewF.setAlpha((float) 0.4);
			mTextViewT.setAlpha((float) 1);
			mTextViewS.setAlpha((float) 0.4);
		} else if (page == 2) {
			if (mAnswerList.size() == 0) {
				mTextViewNoData.setVisibility(View.VISIBLE);
			} else {
				mTextViewNoData.setVisibility(View.GONE);
			}
			if (mAnswerList.size() == 0) {
				mPullRefreshView.setLoadMoreEnable(false);
			} else {
				mPullRefreshView.setLoadMoreEnable(true);
			}
			mAnswerAdapter.notifyDataSetChanged();
			mListViewPinglun.setVisibility(View.GONE);
			mRelativeLayoutPinglun.setVisibility(View.GONE);
			mListViewProfessor.setVisibility(View.GONE);
			mImageViewF.setVisibility(View.GONE);
			mImageViewT.setVisibility(View.GONE);
			mImageViewS.setVisibility(View.VISIBLE);
			mTextViewF.setAlpha((float) 0.4);
			mTextViewT.setAlpha((float) 0.4);
			mTextViewS.setAlpha((float) 1);
		} else {
			mTextViewNoData.setVisibility(View.GONE);
			mPullRefreshView.setLoadMoreEnable(false);
			mListViewProAction.setVisibility(View.GONE);
			mListViewPinglun.setVisibility(View.GONE);
			mRelativeLayoutPinglun.setVisibility(View.GONE);
			mProDeatail.notifyDataSetChanged();
			mRelativeLayoutZiXun.setVisibility(View.GONE);
			mImageViewF.setVisibility(View.VISIBLE);
			mImageViewS.setVisibility(View.GONE);
			mImageViewT.setVisibility(View.GONE);
			mTextViewF.setAlpha((float) 1);
			mTextViewS.setAlpha((float) 0.4);
			mTextViewT.setAlpha((float) 0.4);
		}
		mEditTextPingLun.clearFocus();
		// The chosen list itself is shown by the handler for message code page, after the scroll
		// reset that every handler message performs.
		handler.sendEmptyMessage(page);
	}

	/**
	 * Reloads the saved user each time, so a login that just finished is seen. Without a user it
	 * opens login with request code 158, which onActivityResult maps back here.
	 */
	private void toCall() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo == null) {
			toLogin(158);
		} else {
			Intent intent = new Intent();
			intent.putExtra("mChatId", mProfessorId);
			intent.putExtra("mChatName", mProfessorName);
			intent.setClass(this, ProfressorConsultActivity.class);
			startActivity(intent);
		}
	}

	public void toLogin(int type) {
		startActivityForResult(new Intent(this, LoginActivity.class), type);
	}

	/**
	 * Toggles follow: is_focused "1" means unfollow, anything else means follow. No user opens
	 * login with code 168, which retries this method.
	 */
	private void startFocus() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo == null) {
			toLogin(168);
		} else if (mProfessor != null && "1".equals(mProfessor.is_focused)) {
			deleFocus();
		} else {
			toFocus();
		}
	}

	/**
	 * Toggles like on is_like "1" the same way; the login request code 888 retries it.
	 */
	private void startZan() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo == null) {
			toLogin(888);
		} else if (mProfessor != null && "1".equals(mProfessor.is_like)) {
			deleZan();
		} else {
			toZan();
		}
	}

	/**
	 * Login request code 668 makes onActivityResult call this method again after login.
	 */
	private void startPinglun() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo == null) {
			toLogin(668);
		} else {
			sendPinglun();
		}
	}

	/**
	 * On a "success" reply, sets is_focused to "1", adds one to the fan count and shows the
	 * followed style. A caller list entry is notified only when a position was passed in. Failures
	 * are only logged, and the button keeps its state.
	 */
	private void toFocus() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-app.example/user/focus/" + mProfessorId, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---focus" + responseInfo.result);
				LogUtils.e("onSuccess---" + responseInfo.result);
				try {
					Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
					if (result.res.equals("success")) {
						mProfessor.is_focused = "1";
						mProfessor.fans_num = "" + (Integer.parseInt(mProfessor.fans_num) + 1);
						mTextViewProFensi.setText(mProfessor.fans_num);
						mBtnFocus.setTextColor(getResources().getColor(R.color.dsa4a4a4));
						mBtnFocus.setText("已关注");
						if (mComePostion != -168) {
							mSmsChageAll.changeNomal(mComePostion);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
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
	 * Mirrors toFocus. It subtracts one fan and calls changeVoice for the caller's position. With
	 * comeType 168 the stored position then becomes 0, so later follow changes report position 0.
	 */
	private void deleFocus() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-app.example/user/notfocus/" + mProfessorId, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					LogUtils.e("onSuccess---del" + responseInfo.result);
					Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
					if (result.res.equals("success")) {
						mProfessor.is_focused = "0";
						mProfessor.fans_num = "" + (Integer.parseInt(mProfessor.fans_num) - 1);
						mTextViewProFensi.setText(mProfessor.fans_num);
						mBtnFocus.setTextColor(getResources().getColor(R.color.main));
						mBtnFocus.setText("关注");
						if (mComePostion != -168) {
							mSmsChageAll.changeVoice(mComePostion);
							if (mComeType == 168) {
								mComePostion = 0;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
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
	 * On a "success" reply, sets is_like to "1", adds one to like_num and shows the filled like
	 * icon. A non-numeric like_num throws and is caught, which leaves the view unchanged.
	 */
	private void toZan() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-app.example/user/like/" + mProfessorId, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---focus" + responseInfo.result);
				LogUtils.e("onSuccess---" + responseInfo.result);
				try {
					Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
					if (result.res.equals("success")) {
						mProfessor.is_like = "1";
						mProfessor.like_num = "" + (Integer.parseInt(mProfessor.like_num) + 1);
						mTextViewDianzan.setText(mProfessor.like_num);
						mImageViewZan.setBackgroundResource(R.drawable.zan_p);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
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
	 * Mirrors toZan: is_like "0", one like less and the empty icon.
	 */
	private void deleZan() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-app.example/user/notlike/" + mProfessorId, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					LogUtils.e("onSuccess---del" + responseInfo.result);
					Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
					if (result.res.equals("success")) {
						mProfessor.is_like = "0";
						mProfessor.like_num = "" + (Integer.parseInt(mProfessor.like_num) - 1);
						mTextViewDianzan.setText(mProfessor.like_num);
						mImageViewZan.setBackgroundResource(R.drawable.zan);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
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
	 * Setup order matters. The lists must exist before the adapters that wrap them, and the
	 * adapters before setPage, which notifies them. setPage(1) shows the detail tab before the
	 * three fetches run at the same time. initFacePage needs mContext, which is set earlier.
	 */
	private void initData() {
		startHideKeyboard();
		mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, ProfessorActivity.this);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConstant.SINA_APP_KEY);
		mContext = this;
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(ProfessorActivity.this);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mAnswerList = new ArrayList<ProfressorAanswer>();
		mActionList = new ArrayList<ProfessorAction>();
		mActionPinglun = new ArrayList<ProfessorPinglun>();
		mProfressorList = new ArrayList<Integer>();
		// The detail list starts with one entry of value 1; fillDetailData appends 2, 3 and 4
		// entries for lectures, articles and books.
		mProfressorList.add(1);
		mProfessorId = getIntent().getStringExtra("userid");
		// The -168 defaults mark an absent extra and are compared in the follow handlers.
		mComeType = getIntent().getIntExtra("comeType", -168);
		mComePostion = getIntent().getIntExtra("postion", -168);
		mProfessorName = getIntent().getStringExtra("username");
		mTextViewPro.setText(mProfessorName);
		mProDeatail = new ProDetailListAdapter(this, mProfressorList);
		mListViewProfessor.setAdapter(mProDeatail);
		mPinglunAdapter = new ProfressorPinglunAdapter(this, mActionPinglun);
		mListViewPinglun.setAdapter(mPinglunAdapter);
		mAnswerAdapter = new ProfressorAnswerAdapter(this, mAnswerList);
		mListViewProAction.setAdapter(mAnswerAdapter);
		setPage(mCurrentSelect);
		getProfessorData();
		getPinglunList();
		getProfressorZixun();
		initFacePage();
	}

	/**
	 * Loads page ZIXUNPAGE of the consult list; the success body is handed to fillZiXun only when
	 * res is "success".
	 */
	private void getProfressorZixun() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + ZIXUNPAGE);
		params.addBodyParameter("pagesize", "" + ZIXUNPAGESIZE);
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-app.example/expert/" + mProfessorId + "/consultlist", params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.e("onSuccess---zixun" + responseInfo.result);
							try {
								LogUtils.e("onSuccess---" + responseInfo.result);
								Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
								if (result.res.equals("success")) {
									fillZiXun(responseInfo.result);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						mPullRefreshView.onFooterLoadFinish();
						// Undoes the page increase made by onFooterLoad so a later load asks for
						// the same page again.
						if (ZIXUNPAGE > 1) {
							ZIXUNPAGE--;
						}
					}
				});
	}

	/**
	 * Set once a consult page comes back shorter than the page size while tab 2 is shown;
	 * onFooterLoad then stops requesting.
	 */
	private boolean	misZixunEnd	= false;

	/**
	 * Page 1 replaces the list, and later pages append. Fewer than ZIXUNPAGESIZE items marks the
	 * end, so 3 items with a size of 5 ends paging, but only while tab 2 is shown. consults_total
	 * is read from the data object into both consult labels.
	 */
	protected void fillZiXun(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			if (ZIXUNPAGE == 1) {
				mAnswerList.clear();
				mAnswerAdapter.notifyDataSetChanged();
			}
			ArrayList<ProfressorAanswer> mActionListCur = JsonUtils.getBeanList(result, list, "consults",
					ProfressorAanswer.class);
			Result zixunNum = JsonUtils.getBean(result, list, "", Result.class);
			if (mActionListCur.size() < ZIXUNPAGESIZE && mCurrentSelect == 2) {
				misZixunEnd = true;
				Toast.makeText(this, "已经加载完毕", 1000).show();
				mPullRefreshView.onFooterLoadFinish();
				mPullRefreshView.setLoadMoreEnable(false);
			}
			mAnswerList.addAll(mActionListCur);
			if (mAnswerList.size() == 0 && mCurrentSelect == 2) {
				mTextViewNoData.setVisibility(View.VISIBLE);
				mTextViewNoData.setText(" ");
			} else {
				mTextViewNoData.setVisibility(View.GONE);
			}
			mTextViewZixun.setText(zixunNum.consults_total + "人咨询");
			mTextViewZixunTop.setText(zixunNum.consults_total + "人咨询");
			if (mCurrentSelect == 2) {
				if (mAnswerList.size() == 0) {
					mPullRefreshView.setLoadMoreEnable(false);
				} else {
					mPullRefreshView.setLoadMoreEnable(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAnswerAdapter.notifyDataSetChanged();
		// Only the first page triggers the handler's scroll-to-top reset, so loading more keeps
		// the position.
		if (ZIXUNPAGE == 1) {
			handler.sendEmptyMessage(0);
		}
		mPullRefreshView.onFooterLoadFinish();
	}

	/**
	 * Loads page PINGPAGE of comments; the body goes to fillPinglunData on a "success" reply, and
	 * a failure lowers the page counter as for consults.
	 */
	private void getPinglunList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + PINGPAGE);
		params.addBodyParameter("pagesize", "" + PINGLUNPAGESIZE);
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-app.example/expert/" + mProfessorId + "/commentlist",
				params, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.e("onSuccess---" + responseInfo.result);
							Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
							if (result.res.equals("success")) {
								fillPinglunData(responseInfo.result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						mPullRefreshView.onFooterLoadFinish();
						if (PINGPAGE > 1) {
							PINGPAGE--;
						}
					}
				});
	}

	// 专家介绍
	private void getProfessorData() {
		// The session token is sent only when a user is saved, so the profile can load logged out;
		// the follow and like flags in the reply fill the buttons.
		RequestParams params = new RequestParams();
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("page", "1");
		params.addBodyParameter("pagesize", "1");
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-app.example/user/profile/" + mProfessorId, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					LogUtils.e("onSuccess---deatail" + responseInfo.result);
					Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
					if (result.res.equals("success")) {
						fillDetailData(responseInfo.result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				LogUtils.e("onStart---");
				mTextViewWord.setText("");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure swaps the loading view for the no-network view with a hint
				// text.
				LogUtils.e("onFailure-----msg--" + msg);
				mPullRefreshView.onFooterLoadFinish();
				mTextViewWord.setText("请检查网络连接");
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
			}
		});
	}

	// 约见动态
	private void getActionList() {
		// Requests page PINGPAGE of the user's moments with user_id and the comment page size; a
		// "success" reply hides the empty view and goes to fillData.
		RequestParams params = new RequestParams();
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("user_id", mProfessorId);
		params.addBodyParameter("page", "" + PINGPAGE);
		params.addBodyParameter("pagesize", "" + PINGLUNPAGESIZE);
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-app.example/moment/index", params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					LogUtils.e("onSuccess---" + responseInfo.result);
					Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
					if (result.res.equals("success")) {
						mIncludeNull.setVisibility(View.GONE);
						fillData(responseInfo.result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				LogUtils.e("onStart---");
				mTextViewWord.setText("");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("onFailure-----msg--" + msg);
				mPullRefreshView.onFooterLoadFinish();
				mTextViewWord.setText("请检查网络连接");
			}
		});
	}

	/**
	 * Page 1 replaces the comment list and later pages append. Fewer than PINGLUNPAGESIZE items
	 * while tab 3 is shown sets isPingLunEnd, so 4 items with a size of 10 stop paging.
	 */
	protected void fillPinglunData(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			if (PINGPAGE == 1) {
				mActionPinglun.clear();
				mPinglunAdapter.notifyDataSetChanged();
			}
			ArrayList<ProfessorPinglun> mActionListCur = JsonUtils.getBeanList(result, list, "comments",
					ProfessorPinglun.class);
			if (mActionListCur.size() < PINGLUNPAGESIZE && mCurrentSelect == 3) {
				isPingLunEnd = true;
				Toast.makeText(this, "已经加载完毕", 1000).show();
				mPullRefreshView.onFooterLoadFinish();
				mPullRefreshView.setLoadMoreEnable(false);
			}
			mActionPinglun.addAll(mActionListCur);
			if (mCurrentSelect == 3) {
				if (mActionPinglun.size() == 0) {
					mPullRefreshView.setLoadMoreEnable(false);
				} else {
					mPullRefreshView.setLoadMoreEnable(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPinglunAdapter.notifyDataSetChanged();
		if (PINGPAGE == 1) {
			handler.sendEmptyMessage(0);
		}
		mPullRefreshView.onFooterLoadFinish();
	}

	/**
	 * End-of-list flag for comment paging, read by onFooterLoad; fillData also sets it.
	 */
	private boolean	isPingLunEnd	= false;

	/**
	 * Parses data.moments into mActionList, sets the end flag on a short page and updates the
	 * no-data text and load-more state when tab 3 is shown.
	 */
	protected void fillData(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			if (PINGLUNPAGESIZE == 1) {
				mActionList.clear();
				mActionAdapter.notifyDataSetChanged();
			}
			ArrayList<ProfessorAction> mActionListCur = JsonUtils
					.getBeanList(result, list, "moments", ProfessorAction.class);
			if (mActionListCur.size() < PINGLUNPAGESIZE) {
				isPingLunEnd = true;
			}
			mActionList.addAll(mActionListCur);
			if (mActionList.size() == 0 && mCurrentSelect == 3) {
				mTextViewNoData.setVisibility(View.VISIBLE);
			} else {
				mTextViewNoData.setVisibility(View.GONE);
			}
			if (mCurrentSelect == 3) {
				if (mActionList.size() == 0) {
					mPullRefreshView.setLoadMoreEnable(false);
				} else {
					mPullRefreshView.setLoadMoreEnable(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mActionAdapter.notifyDataSetChanged();
		if (PINGPAGE == 1) {
			handler.sendEmptyMessage(0);
		}
		mPullRefreshView.onFooterLoadFinish();
	}

	/**
	 * Parses data.user into mProfessor, then fills the detail adapter and header views. If parsing
	 * fails, the later field reads throw into the outer catch, which leaves the screen unfilled.
	 */
	protected void fillDetailData(String result) {
		try {
			List<String> list = new ArrayList<String>();
			list.add("data");
			list.add("user");
			try {
				mProfessor = JsonUtils.getBean(result, list, "", ProfresorEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!StringUtils.isNullOrEmpty(mProfessor.lectures)) {
				// Each lecture, article and book appends its type code to the detail list. With 2
				// lectures and 1 article the list becomes [1, 2, 2, 3], one entry per row.
				ArrayList<Lectures> mP = JsonUtils.getBeanList(result, list, "lectures", Lectures.class);
				mProDeatail.setmLectures(mP);
				for (int i = 0; i < mP.size(); i++) {
					mProfressorList.add(2);
				}
			}
			if (!StringUtils.isNullOrEmpty(mProfessor.articles)) {
				ArrayList<Articles> mP = JsonUtils.getBeanList(result, list, "articles", Articles.class);
				mProDeatail.setmArticles(mP);
				for (int i = 0; i < mP.size(); i++) {
					mProfressorList.add(3);
				}
			}
			if (!StringUtils.isNullOrEmpty(mProfessor.books)) {
				ArrayList<Books> mP = JsonUtils.getBeanList(result, list, "books", Books.class);
				mProDeatail.setmBooks(mP);
				for (int i = 0; i < mP.size(); i++) {
					mProfressorList.add(4);
				}
			}
			setNum();
			mProDeatail.setmProfessor(mProfessor);
			mAnswerAdapter.setmProfressor(mProfessor);
			mAnswerAdapter.notifyDataSetChanged();
			// Only the exact flag "0" shows the not-liked icon and unfollowed style; any other
			// value, null included, shows the active style.
			if ("0".equals(mProfessor.is_like)) {
				mImageViewZan.setBackgroundResource(R.drawable.zan);
			} else {
				mImageViewZan.setBackgroundResource(R.drawable.zan_p);
			}
			mProDeatail.notifyDataSetChanged();
			if ("0".equals(mProfessor.is_focused)) {
				mBtnFocus.setTextColor(getResources().getColor(R.color.main));
				mBtnFocus.setText("关注");
			} else {
				mBtnFocus.setTextColor(getResources().getColor(R.color.dsa4a4a4));
				mBtnFocus.setText("已关注");
			}
			if (!StringUtils.isNullOrEmpty(mProfessor.share_image)) {
				BitmapHelp.getBitmapUtils(this, 3).display(mCircleImage, mProfessor.share_image);
			}
			BitmapHelp.setImage(mContext, iv_big_header, mProfessor.avatar);
			if (!StringUtils.isNullOrEmpty(mProfessor.background)) {
				BitmapHelp.getBitmapUtils(this, 7).display(mImageViewPro, mProfessor.background);
			}
			if (!StringUtils.isNullOrEmpty(mProfessor.like_num)) {
				mTextViewDianzan.setText(mProfessor.like_num);
			} else {
				mTextViewDianzan.setText("0");
			}
			if (!StringUtils.isNullOrEmpty(mProfessor.fans_num)) {
				mTextViewProFensi.setText(mProfessor.fans_num);
			} else {
				mTextViewProFensi.setText("0");
			}
			// This visibility is set again by the expert_type check below, so the badge ends up
			// shown exactly when expert_type is non-empty. Type "1" gets one label, and any other
			// type the other.
			if (!StringUtils.isNullOrEmpty(mProfessor.is_expert) && "1".equals(mProfessor.is_expert)) {
				mTextViewRenzheng.setVisibility(View.VISIBLE);
			} else {
				mTextViewRenzheng.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(mProfessor.expert_type)) {
				if ("1".equals(mProfessor.expert_type)) {
					mTextViewRenzheng.setText("认证专家");
				} else {
					mTextViewRenzheng.setText("认证达人");
				}
				mTextViewRenzheng.setVisibility(View.VISIBLE);
			} else {
				mTextViewRenzheng.setVisibility(View.GONE);
			}
			// Message 0 matches no tab case and only resets the scroll, send bar, header and empty
			// view.
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the comment count into both the in-page and the pinned tab headers; a null or empty
	 * count shows 0.
	 */
	private void setNum() {
		String comments_num = mProfessor.comments_num;
		if (StringUtils.isNullOrEmpty(comments_num)) {
			mTextViewPinglunNum.setText("共0条评论");
			mTextViewPinglunNumTop.setText("共0条评论");
		} else {
			mTextViewPinglunNum.setText("共" + comments_num + "条评论");
			mTextViewPinglunNumTop.setText("共" + comments_num + "条评论");
		}
	}

	/**
	 * Message codes 1 to 3 show the list, and where needed the header, of that tab. Every message,
	 * 0 included, then hides the send bar, scrolls to the top and shows the header. Returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	Handler	handler	= new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							switch (msg.what) {
								case 1:
									mListViewProfessor.setVisibility(View.VISIBLE);
									break;
								case 2:
									mListViewProAction.setVisibility(View.VISIBLE);
									mRelativeLayoutZiXun.setVisibility(View.VISIBLE);
									break;
								case 3:
									mListViewPinglun.setVisibility(View.VISIBLE);
									mRelativeLayoutPinglun.setVisibility(View.VISIBLE);
									break;
								default:
									break;
							}
							mRelativeLayoutSendSms.setVisibility(View.GONE);
							mScrollViewProfessor.smoothScrollTo(0, 0);
							mViewHeader.setVisibility(View.VISIBLE);
							mIncludeNull.setVisibility(View.GONE);
							return false;
						}

					});

	View.OnClickListener	mOnclckerItem	= new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ProfessorActivity.this, TreeActivity.class);
							startActivity(intent);
						}
					};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		cancelkeyboard();
		// Result code 0 is RESULT_CANCELED, so a cancelled login does nothing. Otherwise the
		// request code picks the action that was waiting for login.
		if (resultCode != 0) {
			if (requestCode == 168) {
				cancelkeyboard();
				startFocus();
			} else if (requestCode == 668) {
				startPinglun();
			} else if (requestCode == 888) {
				startZan();
			} else if (requestCode == 158) {
				toCall();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds four emoji grid pages for the pager, the page indicator and the list of face map keys
	 * used to turn a grid tap into text.
	 */
	private void initFacePage() {
		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 4; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mEmotionPage);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		// The listener is set on the indicator, which is bound to the pager, so mEmotionPage
		// follows page changes.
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
		});

	}

	/**
	 * Each page is a six-column grid whose adapter gets the page index. A tap passes the position
	 * and the current page to StringUtils.handleBiaoQing, which edits the comment input.
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(mContext);
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StringUtils.handleBiaoQing(mEditTextPingLun, position, mEmotionPage, mContext, mFaceMapKeys);
			}
		});
		return gv;
	}

	/**
	 * Consumes ACTION_MOVE events so the grid itself never scrolls; taps pass through for item
	 * clicks.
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
	 * Loads the next page for tab 2 or 3 only when that tab already has items. When its end flag
	 * is set, load-more is turned off instead of fetching. Other tabs do nothing here.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (mCurrentSelect == 2) {
			if (mAnswerList.size() != 0) {
				if (misZixunEnd) {
					mPullRefreshView.onFooterLoadFinish();
					mPullRefreshView.setLoadMoreEnable(false);
				} else {
					mPullRefreshView.setLoadMoreEnable(true);
					ZIXUNPAGE++;
					getProfressorZixun();
				}
			}
		} else if (mCurrentSelect == 3) {
			if (mActionPinglun.size() != 0) {
				if (isPingLunEnd) {
					mPullRefreshView.onFooterLoadFinish();
					mPullRefreshView.setLoadMoreEnable(false);
				} else {
					mPullRefreshView.setLoadMoreEnable(true);
					PINGPAGE++;
					getPinglunList();
				}
			}
		}
	}
}
