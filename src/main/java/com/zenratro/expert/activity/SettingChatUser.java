/*
 * Shows the chat settings for one conversation partner, passed in the intent extra "mSmsFrom", and
 * lets the user open that partner's profile, report them, blacklist them or delete the
 * conversation. Each settings row opens a dialog, and all three dialogs share the listener
 * mOnclcker, which sends button presses on to the HTTP calls. Every request is a POST carrying the
 * stored session token header. When the server answers "success", the open dialogs are dismissed
 * and a toast is shown. A confirmed delete sets a flag that is returned to the caller on exit, and
 * it notifies the static SmsChage callback with the list position.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.SmsFromEntity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CancelDialog;
import com.zenratro.expert.view.HeimingdanDialog;
import com.zenratro.expert.view.JubaoDialog;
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

@ContentView(R.layout.smssetchat)
public class SettingChatUser extends BaseActivity
{
	/**
	 * Each dialog field is set only when its dialog is first opened, so dialogdismiss null-checks
	 * all three and works whichever one is showing.
	 */
	private CancelDialog dialogDEL;
	private HeimingdanDialog dialogHMD;
	private JubaoDialog dialogQB;

	// 绑定控件
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mLinearLayoutPerson)
	private LinearLayout mLinearLayoutPerson;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mImageViewHeader)
	private ImageView mImageViewHeader;
	@ViewInject(R.id.mTextViewChatName)
	private TextView mTextViewChatName;
	@ViewInject(R.id.mLinearLayoutJubao)
	private LinearLayout mLinearLayoutJubao;
	@ViewInject(R.id.mLinearLayoutHeimingdan)
	private LinearLayout mLinearLayoutHeimingdan;
	@ViewInject(R.id.mLinearLayoutCancel)
	private LinearLayout mLinearLayoutCancel;
	/**
	 * Read from shared storage under "Userinfo"; its sesstoken becomes the "sesstoken" header of
	 * every request sent here.
	 */
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	private DsHttpUtils http;
	/**
	 * Conversation partner taken from the intent; its user_id builds the delete and blacklist URLs
	 * and the report body.
	 */
	SmsFromEntity mSmsFrom;
	/**
	 * Set to true only by the delete confirmation button, and sent back to the caller as "isClear"
	 * by both exit paths.
	 */
	private boolean isCealer = false;
	/**
	 * -168 marks that no "postion" extra was passed; the same value is the getIntExtra default and
	 * the guard in clear().
	 */
	private int mComePostion = -168;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		// Must run before initData, because initData writes into the injected TextViews and
		// ImageView.
		ViewUtils.inject(this);
		initData();
	}

	/**
	 * Static, so it is shared by every instance and set from outside through setmSmsChage; clear()
	 * calls it only when a list position was received.
	 */
	static SmsChage mSmsChageAll;

	public static SmsChage getmSmsChage()
	{
		return mSmsChageAll;
	}

	public static void setmSmsChage(SmsChage mSmsChage)
	{
		SettingChatUser.mSmsChageAll = mSmsChage;
	}

	private void initData()
	{
		http = new DsHttpUtils(this);
		mTVtitle.setText("聊天设置");
		mDsShareUtils = new DsShareUtils(this);
		// The key "postion" is spelled this way and must match the key the starting screen uses.
		mComePostion = getIntent().getIntExtra("postion", -168);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mSmsFrom = (SmsFromEntity) getIntent().getSerializableExtra("mSmsFrom");
		// The avatar is loaded only when the entity exists and its avatar string is non-empty; the
		// name is set whenever the entity exists.
		if (null != mSmsFrom && !StringUtils.isNullOrEmpty(mSmsFrom.avatar))
		{
			BitmapHelp.getBitmapUtils(this, 2).display(mImageViewHeader, mSmsFrom.avatar);
		}
		if (null != mSmsFrom)
		{
			mTextViewChatName.setText(mSmsFrom.name);
		}

	}

	@OnClick(
	{ R.id.mIVBack, R.id.mLinearLayoutPerson, R.id.mLinearLayoutJubao, R.id.mLinearLayoutHeimingdan,
			R.id.mLinearLayoutCancel })
	public void onclik(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.mIVBack:
			intent = new Intent();
			intent.putExtra("isClear", isCealer);
			// Result code 168 with "isClear" is the same result onKeyDown sends, so the caller
			// gets the same data whichever way the user leaves.
			setResult(168, intent);
			finish();

			break;
		case R.id.mLinearLayoutPerson:
			intent = new Intent();
			// A partner with is_pro or is_expert equal to "1" opens ProfessorActivity; for example
			// is_pro "0" with is_expert "1" still goes there. Both targets receive "userid" and
			// "username".
			if ("1".equals(mSmsFrom.is_pro) || "1".equals(mSmsFrom.is_expert))
			{
				intent.setClass(this, ProfessorActivity.class);
			}
			else
			{
				intent.setClass(this, PersonInfomationActivity.class);
			}
			intent.putExtra("userid", mSmsFrom.user_id);
			intent.putExtra("username", mSmsFrom.name);
			startActivity(intent);
			break;
		case R.id.mLinearLayoutJubao:
			jubaoDialog();
			break;
		case R.id.mLinearLayoutHeimingdan:
			heimingdanDialog();
			break;
		case R.id.mLinearLayoutCancel:
			cancelDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key returns the same "isClear" result as the on-screen back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			intent.putExtra("isClear", isCealer);
			setResult(168, intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives the button ids of all three dialogs; cancel, blacklist confirm, the three report
	 * categories and delete confirm each map to one action.
	 */
	View.OnClickListener mOnclcker = new View.OnClickListener()
	{
		private VersionDownLoad mVersion;

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// 取消按钮
			case R.id.mButtonCancel:
				dialogdismiss();
				break;
			// 确认按钮
			case R.id.mButtonOk:
				lahei();
				break;
			case R.id.mButtonGuanggao:
				// JUBAOTYPE is set before calling jubao() because jubao reads the field when it
				// builds the "report_type" parameter.
				JUBAOTYPE = 1;
				jubao();
				break;
			case R.id.mButtonSex:
				JUBAOTYPE = 2;
				jubao();
				break;
			case R.id.mButtonHitHeart:
				JUBAOTYPE = 3;
				jubao();
				break;
			case R.id.mButtonExit:
				// The flag is set and the local conversation is cleared for this user_id before
				// the server delete is sent, so "isClear" is true whatever the server answers.
				isCealer = true;
				dialogdismiss();
				EMChatManager.getInstance().clearConversation(mSmsFrom.user_id);
				clear();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Holds the last report category chosen: 1, 2 or 3 for the three report buttons, and 0 before
	 * any is pressed.
	 */
	private int JUBAOTYPE;

	private void jubaoDialog()
	{
		// Each call builds a new dialog and replaces the field, so dialogdismiss only reaches the
		// newest instance of each kind.
		dialogQB = new JubaoDialog(this, mOnclcker);
		dialogQB.show();

	}

	private void heimingdanDialog()
	{
		dialogHMD = new HeimingdanDialog(this, mOnclcker);
		dialogHMD.show();

	}

	private void cancelDialog()
	{
		dialogDEL = new CancelDialog(this, mOnclcker);
		dialogDEL.show();

	}

	private void dialogdismiss()
	{
		if (dialogDEL != null)
		{
			dialogDEL.dismiss();
		}
		if (dialogHMD != null)
		{
			dialogHMD.dismiss();
		}
		if (dialogQB != null)
		{
			dialogQB.dismiss();
		}
	}

	/**
	 * 删除某个会话
	 */
	protected void clear()
	{
		RequestParams params = new RequestParams();
		// The session token goes in a header, and the partner id goes in the URL path.
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.service.example/dialog/delete/" + mSmsFrom.user_id,params,
				new RequestCallBack<String>()
				{

					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						LogUtils.e("onSuccess---" + responseInfo.result);
						try
						{
							Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
							// A missing body, a null res or a parse error throws, is caught and
							// printed, so no toast appears and the dialog stays open.
							if (result.res.equals("success"))
							{
								dialogdismiss();
								Toast.makeText(SettingChatUser.this, "删除成功", 1000).show();
								
								// The list position is passed to the shared callback only when one
								// was received; for example a position of 3 calls clear(3).
								if (mComePostion != -168)
								{
									mSmsChageAll.clear(mComePostion);
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onStart()
					{
						LogUtils.e("onStart---");

					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						// Failures are only logged; the user gets no message and any open dialog
						// stays on screen.
						LogUtils.e("onFailure-----msg--" + msg);

					}
				});
	}

	/**
	 * 拉黑接口
	 */
	private void lahei()
	{
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.service.example/user/blacklist/" + mSmsFrom.user_id,params,
				new RequestCallBack<String>()
				{

					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						LogUtils.e("onSuccess---" + responseInfo.result);
						try
						{
							Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
							if (result.res.equals("success"))
							{
								dialogdismiss();
								Toast.makeText(SettingChatUser.this, "拉黑成功", 1000).show();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onStart()
					{
						LogUtils.e("onStart---");

					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						LogUtils.e("onFailure-----msg--" + msg);

					}
				});
	}

	/**
	 * 举报
	 */
	private void jubao()
	{
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		// The category is sent as text, for example 2 becomes "2", together with the reported
		// user's id.
		params.addBodyParameter("report_type", JUBAOTYPE + "");
		params.addBodyParameter("be_reported", mSmsFrom.user_id);
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.service.example/report/new",params,
				new RequestCallBack<String>()
				{

					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						LogUtils.e("onSuccess---" + responseInfo.result);
						try
						{
							Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
							if (result.res.equals("success"))
							{
								dialogdismiss();
								Toast.makeText(SettingChatUser.this, "举报成功", 1000).show();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onStart()
					{
						LogUtils.e("onStart---");

					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						LogUtils.e("onFailure-----msg--" + msg);

					}
				});
	}

	/**
	 * Only calls the superclass method; nothing here reads a returned result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

}
