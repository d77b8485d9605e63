/*
 * Lets the user write a consultation (a title and a body) for the expert named by the mChatId and
 * mChatName intent extras, with an emoji panel, draft saving and submission. onCreate runs
 * initViews, initData, initFacePage and registerListener in that order. The flags mIsFaceShow and
 * isTitle are shared by all the listeners and decide whether the soft keyboard or the emoji panel
 * is shown; most of those switches go through mHandler messages. A draft is kept in shared storage
 * under "consult". A successful POST clears the draft, sends chat notifications through the chat
 * SDK and closes the screen.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.zenratro.expert.data.HxUser;
import com.zenratro.expert.data.NewCard;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.hx.DemoHXSDKHelper;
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
import com.easemob.chat.EMGroupManager;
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

public class ProfressorConsultActivity extends BaseActivity {

	private Context mContext;

	private CirclePageIndicator indicator;
	private EditText et_content, et_title;
	private TextView mTVSend, mTextViewLength, mTVtitle;
	private ImageView iv_jianpan;
	private LinearLayout mFaceRoot;
	/**
	 * Index of the emoji page now on screen. The indicator's page listener updates it, and
	 * handleBiaoQing uses it to turn a grid position into an emoji.
	 */
	private int mEmotionPage = 0;
	/**
	 * True while the emoji panel is meant to be open. It picks the 557px rather than the 180px
	 * bottom margin, and decides whether touching the content reopens the panel or the keyboard.
	 */
	private boolean mIsFaceShow = false;

	public ArrayList<String> selectPics = new ArrayList<String>();
	private ImageView iv_yincang;
	/**
	 * Set when the title gains focus so the emoji button refuses to insert into the title; any
	 * touch, click or long click on the content clears it.
	 */
	private boolean isTitle;

	private RelativeLayout mRelativeLayoutLengh;
	private String mChatId;
	private String mChatName;
	private ViewPager mFaceViewPager;
	/**
	 * Blocks a second submit while a POST is in flight; set in the request's onStart and cleared
	 * in both onFailure and onSuccess.
	 */
	private boolean isRunning = false;
	private ImageView mImageViewSnm, iv_back;
	/**
	 * Keys of the application face map copied into a list, so that emojis can be looked up by
	 * index; the order follows the set's iteration order.
	 */
	private List<String> mFaceMapKeys;
	private EMConversation conversation;
	private InputMethodManager mInputMethodManager;

	/**
	 * Draft read from shared storage under "consult"; null when no draft has been saved.
	 */
	private NewCard mNewCard;
	/**
	 * Progress dialog for the POST; reset to null after each response so the next onStart creates
	 * a new one.
	 */
	private Dialog mProcessDialog;

	private UserInfo mUserInfo;

	private DsHttpUtils mDsHttpUtils;

	private DsShareUtils mDsShareUtils;

	@Override
	protected void onCreate(Bundle arg0) {
		// The order matters: initData writes into views that initViews looks up, and
		// registerListener runs last so the text watchers do not fire while the draft text is
		// restored.
		super.onCreate(arg0);
		setContentView(R.layout.profressor_consult);

		mContext = this;

		initViews();
		initData();
		initFacePage();
		registerListener();
	};

	private void cancelKeyboard() {
		// Keeps the keyboard hidden on entry and resizes the window when the keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	private void initViews() {
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		et_content = (EditText) findViewById(R.id.et_content);
		et_title = (EditText) findViewById(R.id.et_title);
		mTVSend = (TextView) findViewById(R.id.mTVSend);
		mTextViewLength = (TextView) findViewById(R.id.mTextViewLength);
		iv_jianpan = (ImageView) findViewById(R.id.iv_jianpan);
		mTVtitle = (TextView) findViewById(R.id.mTVtitle);
		iv_yincang = (ImageView) findViewById(R.id.iv_yincang);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mImageViewSnm = (ImageView) findViewById(R.id.mImageViewSnm);

		cancelKeyboard();
	}

	private void initData() {
		// mChatId is used both as the POST user_id and as the recipient of the first chat message.
		mChatId = getIntent().getStringExtra("mChatId");
		mChatName = getIntent().getStringExtra("mChatName");
		mTVtitle.setText(mChatName);
		mDsHttpUtils = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(mContext);
		mNewCard = mDsShareUtils.getEntryForShare("consult", NewCard.class);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		// Both branches add one empty entry to selectPics. Restoring a draft also sets the 180px
		// margin and the length counter by hand, because the content watcher that normally does
		// this is not attached yet.
		if (mNewCard == null) {
			selectPics.add("");
		} else {
			setMargin((int) this.getResources().getDimension(
					R.dimen.dd_dimen_180px));
			et_title.setText(mNewCard.title);
			et_content.setText(StringUtils.addStringLight(mContext,
					mNewCard.content));
			mTextViewLength.setText(mNewCard.content.length() + "");
			selectPics.add("");
		}
		HxUser mPostItem = null;

		// If the conversation lookup throws, the code falls back to a chat login with credentials
		// parsed from mUserInfo.easemob. If parsing fails as well, mPostItem stays null and
		// loginHx does nothing.
		try {
			conversation = EMChatManager.getInstance()
					.getConversationByType(mChatId, EMConversation.EMConversationType.Chat);
		} catch (Exception e) {
			try {
				mPostItem = JsonUtils.getBean(mUserInfo.easemob, null, null, HxUser.class);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			loginHx(mPostItem);
			e.printStackTrace();
			e.printStackTrace();
		}

		Set<String> keySet = ZenraTroApplication.getInstance().getFaceMap()
				.keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);

		mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Does nothing when easemob is null. On success it stores the credentials in the application
	 * and loads groups and conversations. If loading fails, it logs out through runOnUiThread and
	 * returns before the nick update.
	 */
	private void loginHx(HxUser easemob) {
		if (easemob != null) {
			EMChatManager.getInstance().login(easemob.username,
					easemob.password, new EMCallBack() {

						@Override
						public void onSuccess() {
							DsLogUtil.e("easemob-suc", easemob.toString());
							ZenraTroApplication.getInstance().setUserName(
									easemob.username);
							ZenraTroApplication.getInstance().setPassword(
									easemob.password);
							try {
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
							} catch (Exception e) {
								e.printStackTrace();
								// 取好友或者群聊失败，退出登录
								runOnUiThread(new Runnable() {
									public void run() {
										DemoHXSDKHelper.getInstance().logout(true, null);
									}
								});
								return;
							}
							// 更新当前用户的nickname
							boolean updatenick = EMChatManager.getInstance()
									.updateCurrentUserNick(
											ZenraTroApplication.currentUserNick
													.trim());
							if (!updatenick) {
								Log.e("LoginActivity", "update current user nick fail");
							}
						}

						@Override
						public void onProgress(int progress, String status) {
							
						}

						@Override
						public void onError(int code, String message) {
							DsLogUtil.e("easemob-error", message.toString());
						}
					});
		}
	}

	/**
	 * Hides the keyboard for the window that holds the given view; callers pass both fields
	 * because either one may have focus.
	 */
	private void hideInput(Context context,View view){
		InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
	
	private void registerListener() {
		mTVSend.setOnClickListener(mOnClickListener);
		iv_jianpan.setOnClickListener(mOnClickListener);
		iv_yincang.setOnClickListener(mOnClickListener);
		iv_back.setOnClickListener(mOnClickListener);
		mImageViewSnm.setOnClickListener(mOnClickListener);

		// Only warns and never cuts the text. The toast shows when the length becomes exactly 30,
		// so typing the 30th character triggers it, while a paste that jumps from 28 to 32 does
		// not.
		et_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 30) {
					Toast.makeText(mContext, "标题不能超过30个字符！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// When the title gains focus, the emoji panel closes and the keyboard opens through
		// message 1201, which mHandler handles after this callback has returned.
		et_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mFaceRoot.getVisibility() == View.VISIBLE) {
						mFaceRoot.setVisibility(View.GONE);
					}
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					isTitle = true;
					mIsFaceShow = false;
					mHandler.sendEmptyMessage(1201);
				}
			}
		});

		// If the panel was open, it stays open and message 1204 hides the keyboard; otherwise the
		// panel closes and the keyboard opens. Returning false lets the EditText still place the
		// cursor.
		et_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
					StringUtils.openKeybord(et_content,ProfressorConsultActivity.this);
				}
				return false;
			}
		});

		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Bottom margin rule: 0 when the content is empty, 557px with the panel open,
				// 180px otherwise. For example, typing "a" with the panel closed gives a 180px
				// margin and a counter of "1".
				if (arg0.toString().length() == 0) {
					setMargin(0);
				} else {
					if (mIsFaceShow) {
						setMargin((int) ProfressorConsultActivity.this
								.getResources().getDimension(
										R.dimen.dd_dimen_557px));
					} else {
						setMargin((int) ProfressorConsultActivity.this
								.getResources().getDimension(
										R.dimen.dd_dimen_180px));
					}

				}

				// The counter shows the raw length, so spaces and line breaks count.
				mTextViewLength.setText(arg0.toString().length() + "");
			}
		});

		et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {}
		});

		// Repeats the touch logic for clicks, so the panel or keyboard state stays consistent
		// however the field is activated.
		et_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
					StringUtils.openKeybord(et_content, ProfressorConsultActivity.this);
				}
			}
		});

		// Returning false keeps the default long-press behaviour, such as the text selection menu.
		et_content.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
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
					StringUtils.openKeybord(et_content, ProfressorConsultActivity.this);
				}
				return false;
			}
		});
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Toggles the flag and its icon; getParams_2 sends the flag as anm "1" or "0".
			case R.id.mImageViewSnm:
				if (mIsSnm) {
					mIsSnm = false;
					mImageViewSnm.setImageResource(R.drawable.check_question);
				} else {
					mImageViewSnm.setImageResource(R.drawable.checked_question);
					mIsSnm = true;
				}
				break;

			case R.id.iv_back:
				// With both fields blank, the screen closes through message 1205; otherwise the
				// save dialog asks whether to keep the draft.
				if(isEmpty()){
					hideInput(mContext,et_content);
					hideInput(mContext,et_title);
					mHandler.sendEmptyMessage(1205);
				}else{
					mInputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);//隐藏键盘
					// The dialog is created on first use and reused after that; onKeyDown shares
					// it.
					if (saveDialog == null) {
						saveDialog = new PhotoDialog(mContext, mOnClickListener2, 3);
						saveDialog.show();
					} else {
						saveDialog.show();
					}
				}
				break;
				
			case R.id.mTVSend:
				// Taps are ignored while a request is running.
				if (!isRunning) {
					hideInput(mContext,et_content);
					hideInput(mContext,et_title);
					pubNewCard();
				}
				break;

			case R.id.iv_jianpan:
				// Emojis may only go into the content, so the button does nothing while the title
				// is active.
				if (isTitle) {
					Toast.makeText(mContext, "标题不能添加表情",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Opening the panel: the keyboard is hidden, the pager returns to page 0 and the
				// margin grows when there is text. The panel becomes visible, and mIsFaceShow is
				// set, only when message 1200 arrives 100 ms later.
				if (!mIsFaceShow) {
					mInputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
					mFaceViewPager.setCurrentItem(0);
					iv_jianpan.setImageResource(R.drawable.jianpanselecter);
					DsLogUtil.e("length1", (int) getResources().getDimension(R.dimen.dd_dimen_80px) + "+");
					DsLogUtil.e("length", mFaceRoot.getHeight() + "");
					
					if (et_content.getText().toString().length() > 0) {
						setMargin((int) getResources().getDimension(
								R.dimen.dd_dimen_557px));
					}
					mHandler.sendEmptyMessageDelayed(1200, 100);
				} else {
					iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
					StringUtils.openKeybord(et_content, ProfressorConsultActivity.this);
					mFaceRoot.setVisibility(View.GONE);
					mIsFaceShow = false;
					if (et_content.getText().toString().length() > 0) {
						setMargin((int) getResources().getDimension(
								R.dimen.dd_dimen_180px));
					}
				}
				break;

			// Hides both the keyboard and the panel; the margin falls to 0 when the content is
			// blank and stays 180px otherwise.
			case R.id.iv_yincang:
				mInputMethodManager.hideSoftInputFromWindow(
						et_content.getWindowToken(), 0);
				mInputMethodManager.hideSoftInputFromWindow(et_title.getWindowToken(), 0);
				
				mIsFaceShow = false;
				iv_jianpan.setImageResource(R.drawable.biaoqing_selecter);
				mFaceRoot.setVisibility(View.GONE);
				if (!StringUtils.isNullOrEmpty(et_content.getText().toString())) {
					setMargin((int) getResources().getDimension(
							R.dimen.dd_dimen_180px));
				}else{
					setMargin(0);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Anonymous-submission flag shared by the toggle button and getParams_2.
	 */
	protected boolean mIsSnm = false;
	private PhotoDialog saveDialog;
	/**
	 * Save dialog buttons: mBtnPhoto stores the draft and closes, mBtnCarmera clears the stored
	 * draft and closes, and mBtnCancel only dismisses the dialog.
	 */
	View.OnClickListener mOnClickListener2 = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnPhoto:
				saveNewCard();
				hideInput(mContext,et_content);
				hideInput(mContext,et_title);
				saveDialog.dismiss();
				finish();
				break;
			case R.id.mBtnCarmera:
				mDsShareUtils.setShareForEntry("consult", null);
				hideInput(mContext,et_content);
				hideInput(mContext,et_title);
				saveDialog.dismiss();
				finish();
				break;
			case R.id.mBtnCancel:
				hideInput(mContext,et_content);
				hideInput(mContext,et_title);
				saveDialog.dismiss();
				break;
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When both fields are blank, finish is queued and the key still reaches super; when there
		// is text, the dialog is shown and returning true consumes the key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(isEmpty()){
				StringUtils.closeInputSoftState(this);
				mHandler.sendEmptyMessage(1205);
			}else{
				mInputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);//隐藏键盘
				if (saveDialog == null) {
					saveDialog = new PhotoDialog(mContext, mOnClickListener2, 3);
					saveDialog.show();
				} else {
					saveDialog.show();
				}
				return true;
			}
			break;
			
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Trims before checking, so fields holding only spaces count as empty and leave without the
	 * save prompt.
	 */
	private boolean isEmpty() {
		return StringUtils.isNullOrEmpty(et_title.getText().toString().trim()) && StringUtils.isNullOrEmpty(et_content.getText().toString().trim());
	}
	
	/**
	 * Stores the plain text of both fields under "consult", which initData restores the next time
	 * the screen opens.
	 */
	private void saveNewCard() {
		NewCard mNewCard = new NewCard();
		String title = et_title.getText().toString();
		String content = et_content.getText().toString();
		mNewCard.title = title;
		mNewCard.content = content;
		mDsShareUtils.setShareForEntry("consult", mNewCard);
		StringUtils.closeInputSoftState(this);
		finish();
	}

	/**
	 * Returns true when the form is invalid and shows only the first failing reason. The checks
	 * run in order: empty title, empty content, then content under 100 characters, counted
	 * untrimmed. For example, 99 characters are rejected and 100 are accepted.
	 */
	private boolean isNotFit() {
		boolean b = true;
		if (StringUtils.isNullOrEmpty(et_title.getText().toString())) {
			Toast.makeText(mContext, "标题不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isNullOrEmpty(et_content.getText().toString())) {
			Toast.makeText(mContext, "咨询内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (et_content.getText().toString().length() < 100) {
			Toast.makeText(mContext, "咨询内容必须在100字以上", Toast.LENGTH_SHORT)
					.show();
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * Form body: the title, the content as issue, the expert id as user_id, and the anonymous flag
	 * as anm.
	 */
	private RequestParams getParams_2() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("title", et_title.getText().toString());
		params.addBodyParameter("issue", et_content.getText().toString());
		params.addBodyParameter("user_id", mChatId);
		if (mIsSnm) {
			params.addBodyParameter("anm", "1");
		} else {
			params.addBodyParameter("anm", "0");
		}
		return params;
	}

	/**
	 * Nothing is sent unless isNotFit passes. onStart marks the request as running and shows the
	 * progress dialog.
	 */
	private void pubNewCard() {
		if (!isNotFit()) {
			RequestParams mRequestParams = getParams_2();
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.consult.example/expert/consult/v2/commit",
					mRequestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(mContext, "咨询发送失败",
									Toast.LENGTH_SHORT).show();
							mProcessDialog.dismiss();
							mProcessDialog = null;
							isRunning = false;

						}

						@Override
						public void onStart() {
							super.onStart();
							isRunning = true;
							if (mProcessDialog == null) {
								mProcessDialog = Utils
										.showProcessDialog(mContext);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							mProcessDialog.dismiss();
							mProcessDialog = null;
							isRunning = false;
							DsLogUtil.e("suc", responseInfo.result);
							// When isSuc rejects the reply, the screen stays open with no toast
							// and the draft is kept.
							if (mDsHttpUtils.isSuc(responseInfo.result)) {
								mDsShareUtils.setShareForEntry("consult", null);
								Toast.makeText(mContext, "提交成功",
										Toast.LENGTH_SHORT).show();
								
								// The expert receives one notice; the same user-and-expert text
								// then goes to the fixed ids "209" and "3060" before the screen
								// closes.
								sendText("收到一条新咨询，小主请批阅", mChatId);
								
								sendText(mUserInfo.name+"咨询了"+mChatName, "209");
								sendText(mUserInfo.name+"咨询了"+mChatName, "3060");
								finish();

							}
						}
					});
		}
	}

	/**
	 * Empty content is skipped, so no message is built.
	 */
	public void sendText(String content, String id) {
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(content);

			message.addBody(txtBody);

			sendSms(message, id);
		}
	}

	/**
	 * Reloads the user profile from storage on every call and replaces the mDsShareUtils field.
	 * The message is added to the local conversation before it is sent, and the send result is
	 * only logged.
	 */
	private void sendSms(EMMessage message, String id) {
		mDsShareUtils = new DsShareUtils(
				ProfressorConsultActivity.this);
		UserInfo mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		message.setAttribute("from_avatar", mUserInfo.avatar);
		message.setAttribute("from_name", mUserInfo.name);
		message.setAttribute("to_name", mChatName);
		message.setAttribute("is_consult", 168);
		message.setReceipt(id);
		EMChatManager.getInstance()
				.getConversationByType(id, EMConversation.EMConversationType.Chat)
				.addMessage(message);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// 消息发送成功，打印下日志
				LogUtils.e("onSuccess---suc");
			}

			@Override
			public void onError(int i, String s) {
				// 消息发送失败，打印下日志
				LogUtils.e("error---error");
			}

			@Override
			public void onProgress(int i, String s) {

			}
		});

		// Runs once per message sent, so the caller receives RESULT_OK after a successful
		// submission.
		setResult(RESULT_OK);
	}

	/**
	 * 1200 shows the panel and sets mIsFaceShow; 1201 opens the title keyboard; 1202 hides both
	 * keyboards; 1204 hides the keyboard and shows the panel without touching the flag; 1205
	 * finishes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1200:
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				break;

			case 1201:
				StringUtils.openKeybord(et_title, ProfressorConsultActivity.this);
				break;

			case 1202:
				hideInput(mContext,et_content);
				hideInput(mContext,et_title);
				break;

			case 1204:
				StringUtils.hideSoftKeyBoard(ProfressorConsultActivity.this);
				mFaceRoot.setVisibility(View.VISIBLE);
				break;
				
			case 1205:
				finish();
				break;
				
			default:
				break;
			}
		};
	};

	/**
	 * Builds new params from the current ones with fixed 20px side margins, an 89px top margin and
	 * the given bottom margin, then replaces the content field's params.
	 */
	private void setMargin(int height) {
		ViewGroup.MarginLayoutParams m = new ViewGroup.MarginLayoutParams(
				et_content.getLayoutParams());
		m.setMargins((int) getResources().getDimension(R.dimen.dd_dimen_20px),
				(int) getResources().getDimension(R.dimen.dd_dimen_89px),
				(int) getResources().getDimension(R.dimen.dd_dimen_20px),
				height);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				m);
		et_content.setLayoutParams(layoutParams2);
	}


	/**
	 * Creates four emoji grid pages, each backed by a FaceAdapter for its page index, and attaches
	 * the indicator. The panel starts hidden.
	 */
	private void initFacePage() {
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

		// The listener is set on the indicator, which is attached to the pager, and it keeps
		// mEmotionPage in step with swipes.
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
	 * Consuming ACTION_MOVE stops the grid from scrolling while taps still reach the item click
	 * listener.
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Six columns with 23px spacing. A click passes the item position and mEmotionPage to
	 * handleBiaoQing, which inserts the emoji into the content.
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(mContext);
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(23);
		gv.setVerticalSpacing(23);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				StringUtils.handleBiaoQing(et_content, arg2, mEmotionPage,
						mContext, mFaceMapKeys);
			}
		});
		return gv;
	}

}
