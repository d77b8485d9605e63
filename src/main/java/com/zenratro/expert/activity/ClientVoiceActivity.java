/*
 * Lets a user write a text review with an emoji picker and a star rating, then posts it to an
 * "/evaluate" address built from the class id and voice type passed in the launching intent.
 * onCreate wires the screen up, and the listeners share the mIsFaceShow flag, which decides
 * whether touching the input opens the soft keyboard or brings the emoji panel back. The input's
 * bottom margin is recomputed from that flag and from whether the text is empty. Handler messages
 * drive panel visibility, keyboard hiding and finishing. A successful post returns the parsed
 * review to the caller and, when the "isPlay" extra was true, also opens ClientActivity.
 */
package com.zenratro.expert.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.FaceAdapter;
import com.zenratro.expert.adapter.FacePageAdeapter;
import com.zenratro.expert.adapter.SelectedImageGridAdapter;
import com.zenratro.expert.data.NewCard;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VoicePinglun;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.PhotoDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ClientVoiceActivity extends BaseActivity
{

	private Context mContext;
	private ViewPager mFaceViewPager;
	private CirclePageIndicator indicator;
	/**
	 * Index of the emoji page on screen, updated by the indicator's page listener and handed to
	 * handleBiaoQing together with the tapped grid position.
	 */
	private int mEmotionPage = 0;
	private EditText mEditTextInput;
	private LinearLayout mTVSend;
	/**
	 * True while the emoji panel counts as open; message 1200 sets it, and opening the keyboard or
	 * hiding the panel clears it.
	 */
	private boolean mIsFaceShow = false;
	private InputMethodManager mInputMethodManager;
	public ArrayList<String> selectPics = new ArrayList<String>();
	private Dialog mProcessDialog;
	private List<String> mFaceMapKeys;
	private RatingBar mRatingBar;
	private TextView mTVtitle;
	private DsHttpUtils mDsHttpUtils;
	private ImageView iv_jianpan;
	private String mClassId;
	
	private PhotoDialog dialog;
	private PhotoDialog saveDialog;
	private ImageView iv_back;
	private SelectedImageGridAdapter mSelectedImageGridAdapter;
	private boolean isRunning = false;
	/**
	 * When true, the emoji button only shows a toast instead of toggling the panel; every input
	 * listener resets it to false.
	 */
	private boolean isTitle;
	private ImageView iv_yincang;
	/**
	 * Read from the "mVoiceType" extra with a default of 0, and passed to AppConstant.getUrl when
	 * the review is posted.
	 */
	private int mVoiceType=0;
	/**
	 * Runs on the main thread and reacts to internal codes: 1202 hides the keyboard for the input,
	 * 1200 shows the panel and sets mIsFaceShow, 1204 hides the keyboard and shows the panel
	 * without changing the flag, and 1205 finishes the activity. The emoji button sends 1200 with
	 * a 100 ms delay, after it has asked the keyboard to close.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1202:
				hideInput(mContext, mEditTextInput);
				break;
			case 1200:
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				break;
			case 1204:

				StringUtils.hideSoftKeyBoard(ClientVoiceActivity.this);
				mFaceRoot.setVisibility(View.VISIBLE);
				break;
			case 1205:
				finish();
			default:
				break;
			}
		}
	};
	private LinearLayout mFaceRoot;
	/**
	 * Tells the window to show the soft keyboard when the input gets focus and to resize the
	 * layout around it, so the bottom views move up above the keyboard.
	 */
	private void cancelKeyboard()
	{
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientlevel);
		mContext = this;
		// initViews has to run first, because the three calls after it use the view fields it
		// assigns.
		initViews();
		initData();
		initFacePage();
		registerListener();
	}
	private void initViews()
	{
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mEditTextInput = (EditText) findViewById(R.id.mEditTextInput);
		mTVSend = (LinearLayout) findViewById(R.id.mLinearLayoutShare);
		iv_jianpan = (ImageView) findViewById(R.id.iv_jianpan);
		mRatingBar = (RatingBar) findViewById(R.id.mRatingBar);
		mTVtitle = (TextView) findViewById(R.id.mTVtitle);
		iv_yincang = (ImageView) findViewById(R.id.iv_yincang);
		iv_back = (ImageView) findViewById(R.id.mIVBack);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		cancelKeyboard();
	}

	private DsShareUtils mDsShareUtils;
	private void initData()
	{
		// A missing "mClassId" extra leaves null, which later goes unchanged into the request
		// address; "isPlay" defaults to false.
		mClassId = getIntent().getStringExtra("mClassId");
		mVoiceType = getIntent().getIntExtra("mVoiceType", 0);
		mIsPlay = getIntent().getBooleanExtra("isPlay", false);
		mDsHttpUtils = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(mContext);
		// The face map's keys are copied into a list so handleBiaoQing can look them up by index;
		// their order is whatever order the map's key set iterates in.
		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		mInputMethodManager = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
	}

	/**
	 * Hides the soft keyboard attached to the given view's window; flag 0 sets no extra conditions
	 * on hiding.
	 */
	private void hideInput(Context context, View edittext)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}

	private void registerListener()
	{
		mTVSend.setOnClickListener(mOnClickListener);
		iv_jianpan.setOnClickListener(mOnClickListener);
		iv_yincang.setOnClickListener(mOnClickListener);
		iv_back.setOnClickListener(mOnClickListener);
		// Touch, click and long click on the input all take the same branch. If the panel is
		// flagged open, the keyboard is hidden and the panel shown again through 1204. Otherwise
		// the panel is hidden and the keyboard opened. Returning false lets the EditText still
		// handle the touch, for example to place the cursor.
		mEditTextInput.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (mIsFaceShow)
				{
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(1204);
				}
				else
				{
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(mEditTextInput, ClientVoiceActivity.this);
				}
				return false;
			}
		});

		mEditTextInput.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			// The bottom margin keeps the input clear of what sits below it: 0 when the text is
			// empty, the 557px dimension while the panel is open, and the 180px one otherwise.
			// setMargin only replaces layout params, so the text itself is never changed here.
			@Override
			public void afterTextChanged(Editable s)
			{
				// 需要注意在afterTextChanged中不要再对输入框内容进行改变
				if (s.toString().length() == 0)
				{
					setMargin(0);
				}
				else
				{
					if (mIsFaceShow)
					{
						setMargin((int) getResources().getDimension(R.dimen.dd_dimen_557px));
					}
					else
					{
						setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
					}
				}
			}
		});
		mEditTextInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{

			}
		});
		mEditTextInput.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mIsFaceShow)
				{
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(1204);
				}
				else
				{
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(mEditTextInput, ClientVoiceActivity.this);
				}

			}
		});
		mEditTextInput.setOnLongClickListener(new OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				if (mIsFaceShow)
				{
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(1204);
				}
				else
				{
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(mEditTextInput, ClientVoiceActivity.this);
				}

				return false;
			}
		});

	}
	/**
	 * Stores the input text as a draft under the "level" key, closes the keyboard and finishes.
	 * Only the content field of NewCard is filled in.
	 */
	private void saveNewCard()
	{
		NewCard mNewCard = new NewCard();

		String content2 = mEditTextInput.getText().toString();
		mNewCard.content = content2;
		mDsShareUtils.setShareForEntry("level", mNewCard);

		StringUtils.closeInputSoftState(this);
		finish();
	}

	/**
	 * Handles the three buttons of saveDialog: save the draft, discard it by storing null under
	 * "level", or cancel, which only hides the keyboard and closes the dialog.
	 */
	OnClickListener mOnClickListener2 = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.mBtnPhoto:// 保存草稿
				saveNewCard();
				hideInput(mContext, mEditTextInput);
				saveDialog.dismiss();
				finish();
				break;

			case R.id.mBtnCarmera:// 放弃
				mDsShareUtils.setShareForEntry("level", null);
				hideInput(mContext, mEditTextInput);
				saveDialog.dismiss();
				finish();
				break;
			case R.id.mBtnCancel:// 取消
				hideInput(mContext, mEditTextInput);
				saveDialog.dismiss();
				break;
			}

		}
	};
	protected UserInfo mUserInfo=new UserInfo();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens LoginActivity for a result. onActivityResult only calls super, so after login the
	 * review is not sent again until the user taps send once more.
	 */
	public void toLogin(int requestCode)
	{
		startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
	}

	/**
	 * Copies the current params into new margin params, with left, top and right margins taken
	 * from dimension resources and the bottom margin given by the caller. They are then wrapped as
	 * RelativeLayout params, which carry over only the size and the margins.
	 */
	private void setMargin(int bottom)
	{
		ViewGroup.MarginLayoutParams m = new ViewGroup.MarginLayoutParams(mEditTextInput.getLayoutParams());
		m.setMargins((int) getResources().getDimension(R.dimen.dd_dimen_20px),
				(int) getResources().getDimension(R.dimen.dd_dimen_352px),
				(int) getResources().getDimension(R.dimen.dd_dimen_20px), bottom);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(m);
		mEditTextInput.setLayoutParams(layoutParams2);

	}

	/**
	 * Builds the emoji pages, binds them to the pager and the indicator, selects the saved page
	 * and starts with the panel hidden. The page listener is set on the indicator, which is
	 * attached to the pager, and it keeps mEmotionPage current.
	 */
	private void initFacePage()
	{
		List<View> views = new ArrayList<View>();

		// Exactly four pages are built, one FaceAdapter for each page index from 0 to 3, however
		// many faces the map holds.
		for (int i = 0; i < 4; i++)
		{
			views.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(views);

		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mEmotionPage);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				mEmotionPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

	}

	/**
	 * Consumes ACTION_MOVE so the grid does not scroll when dragged. Other events fall through, so
	 * taps still reach the item click listener.
	 */
	private OnTouchListener forbidenScroll()
	{
		return new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Makes one six-column grid of faces for page i, with 23px spacing and a transparent selector
	 * and background.
	 */
	private GridView getGridView(final int i)
	{
		GridView gv = new GridView(mContext);
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				StringUtils.handleBiaoQing(mEditTextInput, position, mEmotionPage, mContext, mFaceMapKeys);

			}
		});
		return gv;
	}

	/**
	 * Shared by the back, emoji toggle, hide and send buttons, and switches on the view id.
	 */
	private OnClickListener mOnClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.mIVBack:
				StringUtils.closeInputSoftState(ClientVoiceActivity.this);
				// Finishing is queued as message 1205, after the keyboard has been closed.
				mHandler.sendEmptyMessage(1205);
				break;
			case R.id.iv_jianpan:
				if (isTitle)
				{
					Toast.makeText(mContext, "标题不能添加表情", 2000).show();
				}
				else
				{
					// Opening the panel hides the keyboard, jumps to the first page, swaps the
					// icon and widens the bottom margin if there is text. mIsFaceShow only becomes
					// true when 1200 arrives 100 ms later, so a second tap before then takes this
					// same opening branch again.
					if (!mIsFaceShow)
					{
						mInputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
						mFaceViewPager.setCurrentItem(0);
						iv_jianpan.setImageResource(R.drawable.jianpanselecter);
						DsLogUtil.e("length1", (int) getResources().getDimension(R.dimen.dd_dimen_80px) + "+");
						DsLogUtil.e("length", mFaceRoot.getHeight() + "");
						if (mEditTextInput.getText().toString().length() > 0)
						{
							setMargin((int) getResources().getDimension(R.dimen.dd_dimen_557px));

						}

						mHandler.sendEmptyMessageDelayed(1200, 100);

					}
					else
					{
						iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
						StringUtils.openKeybord(mEditTextInput, ClientVoiceActivity.this);
						mFaceRoot.setVisibility(View.GONE);
						mIsFaceShow = false;
						if (mEditTextInput.getText().toString().length() > 0)
						{
							setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));

						}

					}
				}
				break;
			// Hides both the keyboard and the panel. The margin becomes 0 for empty text and the
			// 180px dimension otherwise.
			case R.id.iv_yincang:
				mInputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
				mIsFaceShow = false;
				iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
				mFaceRoot.setVisibility(View.GONE);
				if (StringUtils.isNullOrEmpty(mEditTextInput.getText().toString()))
				{
					setMargin(0);
				}
				else
				{
					setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
				}

				break;
			case R.id.mLinearLayoutShare:
				// The stored "Userinfo" entry stands for a logged-in user. A null result opens
				// login with request code 368, and only a non-null one posts the review.
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
			
				if(mUserInfo==null){
					toLogin(368);
				}else{
					sendLevel(mClassId);
				}

				break;
			default:
				break;
			}

		}
	};

	/**
	 * The back key closes the keyboard and queues message 1205 to finish, and the event is still
	 * passed on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{

		case KeyEvent.KEYCODE_BACK:

			StringUtils.closeInputSoftState(this);
			mHandler.sendEmptyMessage(1205);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends the text as "content" and the star count as "star", adding the "sesstoken" header when
	 * user info is present. The rating is cast to int, so 3.5 stars is sent as "3", and anything
	 * below 1, such as 0.5, becomes 0. A 0 only shows a toast, and no request is made.
	 */
	private void sendLevel(String id)
	{
		RequestParams mRequestParams = new RequestParams();
		if(mUserInfo!=null){
		mRequestParams.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		mRequestParams.addBodyParameter("content", "" + mEditTextInput.getText().toString());

		int rating = (int) mRatingBar.getRating();
		if (rating == 0)
		{
			Toast.makeText(mContext, "你还没有打星", 0).show();
		}
		else
		{
			mRequestParams.addBodyParameter("star", "" + rating);
			// A failed request only shows a toast, so the screen stays open and the user can send
			// again.
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.getUrl(id, "/evaluate",mVoiceType),
					mRequestParams, new RequestCallBack<String>()
					{

						@Override
						public void onFailure(HttpException error, String msg)
						{
							Toast.makeText(mContext, "评价提交失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							try
							{
								LogUtils.e("suc p_lsit" + responseInfo.result);
								List<String> mList = new ArrayList<String>();
								mList.add("data");
								StringUtils.closeInputSoftState(ClientVoiceActivity.this);

								Intent intent = new Intent();
								// The bean is read from the "data" field of the response. If
								// parsing throws, the catch below shows a message, so no result is
								// set and the screen stays open.
								VoicePinglun mode=
										JsonUtils.getBean(responseInfo.result, mList, "", VoicePinglun.class);

								intent.putExtra("result",mode);
								// The result goes back under code 16888 with the parsed
								// VoicePinglun in the "result" extra. The extra compiles only
								// because the bean is Serializable or Parcelable.
								setResult(16888, intent);
								
								// With mIsPlay set, ClientActivity is started before finishing is
								// queued, so both happen after one successful post.
								if(mIsPlay){
									jump();
								}
								mHandler.sendEmptyMessage(1205);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								Toast.makeText(mContext, "评价结果解析失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onStart()
						{
							super.onStart();

						}

						@Override
						public void onCancelled()
						{
							super.onCancelled();

						}

						@Override
						public void onLoading(long total, long current, boolean isUploading)
						{
							super.onLoading(total, current, isUploading);

						}
					});
		}
	}
/**
 * Read from the "isPlay" extra in initData; it decides whether a successful post also calls jump.
 */
private boolean mIsPlay=false;
	/**
	 * Starts ClientActivity with the same class id and "isEnd" set to true, using startActivity,
	 * so no result comes back here.
	 */
	protected void jump(){
		Intent intent=new Intent();
		intent.putExtra("mClassId", mClassId);
		intent.putExtra("isEnd", true);
		intent.setClass(mContext, ClientActivity.class);
		startActivity(intent);
	}
}
