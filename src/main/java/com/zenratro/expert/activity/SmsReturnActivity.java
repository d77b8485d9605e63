/*
 * Screen for typing a reply: either feedback, or an expert answer to the consultation named by
 * consult_id when the intent's mComeType is 168. One EditText takes the text. Its bottom margin
 * and an emoji panel are switched against the soft keyboard through shared flags and handler
 * messages; the panel is four paged grids over the application's face map. The send button posts
 * the text with xUtils, and in answer mode a success also pushes chat text messages and returns
 * result 168. Leaving with text opens a dialog that saves it as a draft under the shared key
 * "answer", discards that draft, or stays; answer mode restores the draft on entry.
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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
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
import com.zenratro.expert.data.NewCard;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.Utils;
import com.zenratro.expert.view.CirclePageIndicator;
import com.zenratro.expert.view.PhotoDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SmsReturnActivity extends BaseActivity{
	/**
	 * Chat conversation with mChatId. It is looked up only in answer mode, and sendSms, its one
	 * user, is reached only from that mode's success path.
	 */
	private EMConversation conversation;
	private ImageView iv_back;
	private ImageView iv_jianpan;
	private  ImageView iv_yincang;
	private TextView mTVtitle;
	private InputMethodManager mInputMethodManager;
	private ViewPager mFaceViewPager;
	private PhotoDialog saveDialog;
	private LinearLayout mFaceRoot;
	/**
	 * Index of the emoji page on screen. The page listener keeps it current, and it is combined
	 * with a tapped grid position to pick the emoji.
	 */
	private int mEmotionPage = 0;
	private LinearLayout mTVSend;
	private String mChatName;
	private String mChatId;
	private DsHttpUtils mDsHttpUtils;
	private Dialog mProcessDialog;
	private DsShareUtils mDsShareUtils;
	private String mConsult;
	private NewCard mNewCard;
	/**
	 * Read by the emoji button, which while this is true only shows a toast instead of opening the
	 * panel. The listeners here only ever set it false.
	 */
	private boolean isTitle;
	private int mComeType;
	private EditText mEditTextInput;
	private CirclePageIndicator indicator;
	/**
	 * True while the emoji panel counts as shown. It picks the input's bottom margin (the 557px
	 * dimen rather than the 180px one) and which way the emoji button toggles.
	 */
	private boolean mIsFaceShow = false;
	private Context mContext;
	private SelectedImageGridAdapter mSelectedImageGridAdapter;
	private List<String> mFaceMapKeys;
	public  ArrayList<String> selectPics = new ArrayList<String>();
	private PhotoDialog dialog;
	/**
	 * Blocks the send button while an answer post is in flight. Only pubNewCard's callbacks change
	 * it, so feedback sends never set it.
	 */
	private boolean isRunning = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsreturn);
		mContext = this;
		// initViews must run first, because initData writes to the title, hint and text of the
		// views it looks up.
		initViews();
		initData();
		initFacePage();
		registerListener();
	}
	private void cancelKeyboard() {
    	// Asks for the keyboard to be shown when the window opens and for the window to resize
    	// around it.
    	getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
	private void initViews() {
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mEditTextInput = (EditText) findViewById(R.id.mEditTextInput);
		mTVSend = (LinearLayout) findViewById(R.id.mLinearLayoutShare);
		iv_jianpan = (ImageView)findViewById(R.id.iv_jianpan);
		mTVtitle = (TextView)findViewById(R.id.mTVtitle);
		iv_yincang = (ImageView)findViewById(R.id.iv_yincang);
		iv_back = (ImageView)findViewById(R.id.mIVBack);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll); 
		cancelKeyboard();
	}
	private void initData() {
		mChatName = getIntent().getStringExtra("mChatName");
		mChatId = getIntent().getStringExtra("mChatId");
		mConsult = getIntent().getStringExtra("consult_id");
		// Defaults to 0 when absent; only the value 168 switches on answer mode.
		mComeType = getIntent().getIntExtra("mComeType", 0);
		if(mComeType == 168)
		{
			mTVtitle.setText("专家解答");
			mEditTextInput.setHint("您的人品爆棚啊，快来解答用户的提问吧！");
		}    
    mDsHttpUtils = new DsHttpUtils(this);
    mDsShareUtils = new DsShareUtils(mContext);
    // Draft stored by saveNewCard on an earlier exit, or null when none was stored or it was
    // cleared.
    mNewCard = mDsShareUtils.getEntryForShare("answer", NewCard.class);
    if(mComeType == 168)
    {
			if(mNewCard == null)
			{
				selectPics.add("");
			}else {
				// A restored draft means the input is not empty, so the margin is set as for text
				// with the emoji panel closed.
				setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
				mEditTextInput.setText(StringUtils.addStringLight(mContext, mNewCard.content));
				selectPics.add("");
			}
			conversation = EMChatManager.getInstance().getConversationByType(mChatId,EMConversation.EMConversationType.Chat);
    }
		// The keys are copied into a list so an emoji can be picked by index; their order is the
		// set's iteration order.
		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	
	private void hideInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}


	private void registerListener() {
		mTVSend.setOnClickListener(mOnClickListener);
		iv_jianpan.setOnClickListener(mOnClickListener);
		iv_yincang.setOnClickListener(mOnClickListener);
		iv_back.setOnClickListener(mOnClickListener);
		mEditTextInput.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the panel is up, a touch keeps it: message 1204 hides the keyboard and
				// shows the panel. Otherwise the panel closes and the keyboard opens. Click and
				// long click repeat this branch.
				if(mIsFaceShow)
				{
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(1204);
				}else {
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(mEditTextInput, 
							SmsReturnActivity.this);
				}
			
				// Returning false lets the EditText still handle the touch, so cursor placement
				// works as usual.
				return false;
			}
		});
		mEditTextInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The bottom margin follows the content: 0 when empty, the 557px dimen while the
				// panel is up, else the 180px dimen. For example, typing one character with the
				// panel shown gives the 557px margin.
				if(s.toString().length() == 0)
				{
					setMargin(0);
				}else{
					if(mIsFaceShow)
					{
						setMargin((int) getResources().getDimension(R.dimen.dd_dimen_557px));
					}else {
						setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
					}
				}
			}
		});
		mEditTextInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		mEditTextInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIsFaceShow)
				{
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(1204);
				}else {
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(mEditTextInput, 
							SmsReturnActivity.this);
				}
			}
		});
		mEditTextInput.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(mIsFaceShow)
				{
					mIsFaceShow = true;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.jiangpangtubiao);
					mHandler.sendEmptyMessage(1204);
				}else {
					mIsFaceShow = false;
					isTitle = false;
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					mFaceRoot.setVisibility(View.GONE);
					StringUtils.openKeybord(mEditTextInput, 
							SmsReturnActivity.this);
				}
				// False so the default long-press handling of the EditText still runs.
				return false;
			}
		});
	}
	

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mIVBack:
				// Blank or whitespace-only text leaves at once through message 1205; any other
				// text asks first through the save dialog.
				if(isEmpty())
				{
					hideInput(mContext, mEditTextInput);
					mHandler.sendEmptyMessage(1205);
				}else {
					mInputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
					if (saveDialog == null) {
						// Built once with mode 3 and then reused; its buttons are handled by
						// mOnClickListener2.
						saveDialog = new PhotoDialog(mContext, mOnClickListener2, 3);
					}
					saveDialog.show();
				}
				break;
			case R.id.iv_jianpan:
				if(isTitle)
				{
					Toast.makeText(mContext, "标题不能添加表情", 2000).show();
				}else{
					// Opening the panel hides the keyboard first. The panel appears 100 ms later
					// through message 1200, so mIsFaceShow stays false until that message runs.
					if (!mIsFaceShow) {
						mInputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
						mFaceViewPager.setCurrentItem(0);
						iv_jianpan.setImageResource(R.drawable.jianpanselecter);
						DsLogUtil.e("length1", (int) getResources().getDimension(R.dimen.dd_dimen_80px)+"+");
						DsLogUtil.e("length",mFaceRoot.getHeight()+"");
						if(mEditTextInput.getText().toString().length()>0)
						{
							setMargin((int) getResources().getDimension(R.dimen.dd_dimen_557px));
						}
						mHandler.sendEmptyMessageDelayed(1200, 100);
						break;
					} else {
						// Closing the panel reopens the keyboard and clears the flag. With text
						// present, the margin drops back to the 180px dimen.
						iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
						StringUtils.openKeybord(mEditTextInput, SmsReturnActivity.this);
						mFaceRoot.setVisibility(View.GONE);
						mIsFaceShow = false;
						if(mEditTextInput.getText().toString().length()>0)
						{
							setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
						}
					}
				}
				
				break;
			case R.id.iv_yincang:
				// Hides both keyboard and panel. The margin returns to 0 or to the 180px dimen
				// depending on whether there is text.
				mInputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
				mIsFaceShow = false;
				iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
				mFaceRoot.setVisibility(View.GONE);
				if(StringUtils.isNullOrEmpty(mEditTextInput.getText().toString()))
				{
					setMargin(0);
				}else {
					setMargin((int) getResources().getDimension(R.dimen.dd_dimen_180px));
				}
				break;
			case R.id.mLinearLayoutShare:
				// In answer mode the text is posted as an answer; otherwise it goes out as
				// feedback.
				if (!isRunning) {
					if (mComeType == 168) {
						hideInput(mContext, mEditTextInput);
						pubNewCard();
					} else {
						smsreturn();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	OnClickListener mOnClickListener2 = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnPhoto:
				// Keeps the current text as the "answer" draft before leaving.
				saveNewCard();
				hideInput(mContext, mEditTextInput);
				saveDialog.dismiss();
				finish();
				break;
			case R.id.mBtnCarmera:
				// Drops any stored draft and leaves.
				mDsShareUtils.setShareForEntry("answer",null);
				 
			    hideInput(mContext, mEditTextInput);
				saveDialog.dismiss();
				finish();
				break;
			case R.id.mBtnCancel:
				// Only closes the dialog; the screen and its text stay.
				hideInput(mContext, mEditTextInput);
				saveDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	private void saveNewCard()
	{
		// A new card holding only the content; it replaces whatever draft was stored before.
		NewCard mNewCard = new NewCard();
		String content = mEditTextInput.getText().toString();
		mNewCard.content = content;
		mDsShareUtils.setShareForEntry("answer", mNewCard);
		StringUtils.closeInputSoftState(this);
		finish();
	}
	
	public void sendText(String content,String id) {
		// Empty content sends nothing. Non-empty content becomes one text message, routed by
		// sendSms.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(content);
			// 设置消息body
			message.addBody(txtBody);
			sendSms(message,id);
		}
	}
	private void sendSms(EMMessage message,String id) {
		mDsShareUtils = new DsShareUtils(this);
		// mUserInfo has to be loaded by now; pubNewCard reads it from the shared store just before
		// calling sendText.
		message.setAttribute("from_name", mUserInfo.name);
		message.setAttribute("to_name",mChatName);
		message.setAttribute("is_consult", 168);
		// The given id becomes the message's receiver, so each recipient needs its own call.
		message.setReceipt(id);
		// The message is added to the local conversation before sending, and the send callbacks
		// only log, so it stays in the history whatever the delivery outcome.
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				LogUtils.e("onSuccess---suc");
			}

			@Override
			public void onError(int i, String s) {
				LogUtils.e("error---error");
			}

			@Override
			public void onProgress(int i, String s) {

			}
		});
		// -1 is RESULT_OK; pubNewCard's later setResult(168) replaces it before finishing.
		setResult(-1);
		
	}
	
	private void setMargin(int Height) {
		// Copies the current params, sets left and right to the 20px dimen, top to the 89px dimen
		// and bottom to Height, then applies them as RelativeLayout params.
		MarginLayoutParams m = new MarginLayoutParams(mEditTextInput.getLayoutParams());
		m.setMargins((int) getResources().getDimension(R.dimen.dd_dimen_20px),
				(int) getResources().getDimension(R.dimen.dd_dimen_89px),
				(int) getResources().getDimension(R.dimen.dd_dimen_20px),Height);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(m);
		mEditTextInput.setLayoutParams(layoutParams2);
	}
	/**
	 * 初始化表情GridView
	 */
	private void initFacePage() {
		// Four pages, each a grid built by getGridView with its page index.
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < 4; ++i) {
			views.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(views);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mEmotionPage);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		// Page changes are watched through the indicator bound above. mEmotionPage then tells the
		// click handler which page a position belongs to.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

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

	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only moves are consumed, so the grid cannot scroll while taps still reach the
				// item click listener.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	private GridView getGridView(int i) {
		GridView gv = new GridView(mContext);
		// Six columns with 23-pixel spacing; FaceAdapter gets the page index i.
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Inserts the emoji for this position on the current page, looked up through
				// mFaceMapKeys.
				StringUtils.handleBiaoQing(mEditTextInput,position,mEmotionPage,mContext,mFaceMapKeys);
			}
		});
		return gv;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same rule as the back icon: blank text leaves without asking.
			if(isEmpty())
			{
				StringUtils.closeInputSoftState(this);
				mHandler.sendEmptyMessage(1205);
			}else {
				mInputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
				if (saveDialog == null) {
					saveDialog = new PhotoDialog(mContext, mOnClickListener2, 3);
				}
				saveDialog.show();
				// True consumes the key, so the activity stays open behind the dialog.
				return true;
			}
			break;
		default:
			break;
		}
		
		// Also reached for an empty input, where the default back handling runs as well as message
		// 1205.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empty user until pubNewCard loads the stored one; sendSms reads its name.
	 */
	protected UserInfo mUserInfo = new UserInfo();
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1205 closes the screen, 1200 shows the panel and marks it shown, 1202
			// hides the keyboard, and 1204 hides the keyboard and shows the panel without touching
			// the flag.
			switch (msg.what) {
			case 1205:
				finish();
				break;
			case 1200:
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				break;
			case 1202:
				hideInput(mContext, mEditTextInput);
				break;
			case 1204:
				StringUtils.hideSoftKeyBoard(SmsReturnActivity.this);
				mFaceRoot.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private boolean isEmpty() {
		// Trims first, so input made only of spaces counts as empty here.
		return StringUtils.isNullOrEmpty(mEditTextInput.getText().toString().trim());
	}
	private boolean isNotFit() {
		boolean isNotFit = false;
		// No trim here, so input made only of spaces passes this check even though isEmpty treats
		// it as empty.
		if (StringUtils.isNullOrEmpty(mEditTextInput.getText().toString())) {
			Toast.makeText(mContext, "回复内容不能为空", Toast.LENGTH_LONG).show();
			isNotFit = true;
		}
		return isNotFit;
	}
	private RequestParams getParams_2() {
		RequestParams params = new RequestParams();
		// The answer text, plus the consultation id taken from the intent.
		params.addBodyParameter("answer", mEditTextInput.getText().toString());
		params.addBodyParameter("consult_id", mConsult);
		return params;
	}
	private void smsreturn(){
		RequestParams params = new RequestParams();
	  // Only the content field is sent, and only a parsed res of "success" closes the screen.
	  params.addBodyParameter("content", mEditTextInput.getText().toString());
	  mDsHttpUtils.send(HttpRequest.HttpMethod.POST,"https://api.parenting.example/feedback/new", params,
				new RequestCallBack<String>() {
					@Override
				   public void onFailure(HttpException error, String msg) {
						Toast.makeText(SmsReturnActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Result result = JsonUtils.getBean(responseInfo.result, null,"",Result.class);
							// The screen closes only when res is "success". Other replies say the
							// feedback failed; they, and parse errors, which are caught and
							// printed, leave it open with the text intact.
							if (result.res.equals("success")) {
								Toast.makeText(SmsReturnActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
								StringUtils.hideSoftKeyBoard(SmsReturnActivity.this);
								finish();
							} else {
								Toast.makeText(SmsReturnActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	private void pubNewCard() {
		 // Empty text shows a toast and posts nothing.
		 if (isNotFit()) {  
		     return;
		    }
		    RequestParams mRequestParams = getParams_2(); 
		    mDsHttpUtils.send(HttpRequest.HttpMethod.POST,"https://api.parenting.example/expert/consult/v2/answer", mRequestParams,
					new RequestCallBack<String>() {
			    @Override
			    public void onFailure(HttpException error, String msg) {
			        Toast.makeText(mContext, "回复失败", Toast.LENGTH_LONG).show();
			        mProcessDialog.dismiss();
			        mProcessDialog = null;
			        isRunning = false;
			    }
			    @Override
			    public void onStart() {
			        super.onStart();
			        // isRunning blocks further taps until a callback clears it; the progress
			        // dialog is created only if none exists.
			        isRunning = true;
			        if (mProcessDialog == null) {
			            mProcessDialog = Utils.showProcessDialog(mContext);
			        }
			    }
			    @Override
			    public void onSuccess(ResponseInfo<String> responseInfo) {
			        mProcessDialog.dismiss();
			        mProcessDialog = null;
			        isRunning = false;
			        DsLogUtil.e("suc", responseInfo.result);
			        // A reply that isSuc rejects closes the dialog and leaves the screen open with
			        // no toast.
			        if (mDsHttpUtils.isSuc(responseInfo.result)) {
			            mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
			            // Three notices go out: one to the asking user mChatId, and two with the
			            // same text to the fixed ids "209" and "3060".
			            sendText("回复了你的问题",mChatId);
			            sendText(mUserInfo.name+"回复了"+mChatName,"209");
			            sendText(mUserInfo.name+"回复了"+mChatName,"3060");
			            // The answer is posted, so the stored draft is cleared.
			            mDsShareUtils.setShareForEntry("answer",null);
			            StringUtils.hideSoftKeyBoard(SmsReturnActivity.this);
			            Toast.makeText(mContext, "回复成功", Toast.LENGTH_LONG).show();
		                // Result 168 tells the caller an answer was sent.
		                setResult(168);
		                finish();
			        }
			    }
				});
		}
}
