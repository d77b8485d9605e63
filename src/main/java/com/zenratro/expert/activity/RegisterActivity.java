/*
 * Runs a phone-number screen that either registers a new account, with a grid of children entered
 * through a dialog, or resets a forgotten password, chosen by the "isRegister" intent extra. One
 * text watcher checks all three inputs and enables the buttons. getCode asks the server for an SMS
 * code and starts a countdown driven by mHandler message 1, while a content observer on the SMS
 * provider posts message 0 so the newest matching inbox message fills the code field. On submit,
 * loginOrRegister posts the form, stores the returned user and passes it to LoginUtils.loginHx,
 * then either opens UserActivity or finishes with result 50005.
 */
package com.zenratro.expert.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.GridAdapter;
import com.zenratro.expert.data.Baby;
import com.zenratro.expert.data.HxUser;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.fragment.CircleFragment;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.CalendarUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.LoginUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.AddBabyDialog;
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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.register)
public class RegisterActivity extends BaseActivity
{

	@ViewInject(R.id.mBtnSureOrRegister)
	private Button mBtnSureOrRegister;
	@ViewInject(R.id.mBtnGetCode)
	private Button mBtnGetCode;
	@ViewInject(R.id.mEditPhone)
	private EditText mEditPhone;
	@ViewInject(R.id.mEditCode)
	private EditText mEditCode;
	@ViewInject(R.id.mEditPass)
	private EditText mEditPass;
	@ViewInject(R.id.view_line)
	private View view_line;
	@ViewInject(R.id.ll_ziliao)
	private LinearLayout ll_ziliao;
	@ViewInject(R.id.ll_ziliao_baby)
	private LinearLayout ll_ziliao_baby;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mMyGridView)
	private GridView mMyGridView;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	private DsHttpUtils http;
	private Context mContext;
	private UserInfo mUserInfo;
	private GridAdapter mGridAdapter;
	private ArrayList<Baby> babies;
	private Baby mBaby;
	/**
	 * Set once in initData from the intent extra; it picks the title and button texts, whether
	 * children are required, and whether the request carries children's fields.
	 */
	private boolean isRegister = false;
	/**
	 * Tells mClickListener whether the dialog edits an existing child at positon (true) or inserts
	 * a new one (false); set by the grid click handler, but not by the mEditBaby button.
	 */
	private boolean isUpdate = false;
	/**
	 * Index of the child being edited; only meaningful while isUpdate is true.
	 */
	private int positon;
	private AddBabyDialog mAddBabyDialog;
	/**
	 * Countdown seconds for the get-code button; 60 means no countdown is running, which the text
	 * watcher checks before touching that button.
	 */
	private int mReSendTime = 60;
	private DsShareUtils mDsShareUtils;

	/**
	 * Message 0 fills the code field from the SMS inbox; message 1 is one countdown tick. Starting
	 * from 60, the first tick shows 59 and reposts itself every second, and the tick that finds 1
	 * resets the value to 60 and re-enables the button, giving 59 visible seconds.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
			{
				try
				{
					// Any exception from the inbox query is swallowed, so a failed read simply
					// leaves the field as it was.
					String codestr = getsmsyzm(RegisterActivity.this);
					if (codestr != null)
						mEditCode.setText(codestr);
				}
				catch (Exception e)
				{
				}
			}
				break;

			case 1:
			{
				DsLogUtil.e("info", "mReSendTime---" + mReSendTime);
				if (mReSendTime > 1)
				{
					mReSendTime--;
					mBtnGetCode.setEnabled(false);
					mBtnGetCode.setText("重新获取(" + mReSendTime + ")");
					mHandler.sendEmptyMessageDelayed(1, 1000);
					mBtnGetCode.setTextColor(mContext.getResources().getColor(
							R.color.white));
					mBtnGetCode.setBackgroundResource(R.drawable.loginerror);
				}
				else
				{
					mReSendTime = 60;
					mBtnGetCode.setEnabled(true);
					mBtnGetCode.setText("获取验证码");
					mBtnGetCode
							.setBackgroundResource(R.drawable.verifycode_shap_orange);
				}
			}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Declared after mHandler, so the handler is already set when it is passed here and onChange
	 * runs on its thread; each change only posts message 0 instead of reading the inbox directly.
	 */
	ContentObserver contentObserver = new ContentObserver(mHandler)
	{
		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			mHandler.sendEmptyMessage(0);
		}
	};

	// 通过Activity类来获取短信内容，再通过解析短信内容来获取短信验证码
	public String getsmsyzm(Activity activity)
	{
		// Sorted newest first, and only the first row is examined, so an older matching message is
		// never used if a newer unrelated one arrived.
		Uri uri = Uri.parse("content://sms/inbox");
		String[] projection = new String[] { "address", "person", "body" };
		String selection = "";
		String[] selectionArgs = new String[] {};
		String sortOrder = "date desc";
		Cursor cur = activity.getContentResolver().query(uri, projection,
				selection, selectionArgs, sortOrder);
		if (cur != null && cur.getCount() > 0)
		{
			cur.moveToFirst();
			String yzmcode;
			String body = cur.getString(cur.getColumnIndex("body")).replaceAll(
					"\n", " ");

			// Only a body containing the fixed marker text is parsed; any other newest message
			// gives null and the code field is left untouched.
			if (!StringUtils.isNullOrEmpty(body) && body.contains("大树亲子"))
			{
				cur.close();
				yzmcode = getyzm(body, 4);
				return yzmcode;
			}
		}
		cur.close();
		return null;
	}

	/**
	 * Returns the first run of exactly yzmLength letters or digits that is not part of a longer
	 * run, or null when there is none. The lookarounds reject longer runs, and the loop breaks on
	 * the first hit. Example with length 4: in "验证码:5831，请勿泄露" the Chinese characters are outside
	 * the class, so "5831" is returned. A four-letter word earlier in the text would match first.
	 */
	public static String getyzm(String body, int yzmLength)
	{

		Pattern pattern = Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{"
				+ yzmLength + "})(?![a-zA-Z0-9])");
		Matcher matcher = pattern.matcher(body);
		String str = null;
		while (matcher.find())
		{
			System.out.println(matcher.group());
			str = matcher.group(0);
			break;
		}
		return str;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "login";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
		registerListener();
	}

	private void registerListener()
	{
		// One shared watcher on all three fields, because the submit button depends on all of them
		// together.
		mEditCode.addTextChangedListener(mTextWatcher);
		mEditPass.addTextChangedListener(mTextWatcher);
		mEditPhone.addTextChangedListener(mTextWatcher);

		mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				DsLogUtil.e("info",
						"---babies.get(position)--"
								+ babies.get(position).toString());
				// A child with no birthday is the trailing placeholder, so tapping it opens an
				// empty add dialog; tapping a filled child opens the dialog in edit mode and
				// remembers its index for mClickListener.
				if (StringUtils.isNullOrEmpty(babies.get(position).birthday))
				{
					isUpdate = false;
					mAddBabyDialog = new AddBabyDialog(mContext,
							mClickListener, babies.get(position), false);
					mAddBabyDialog.show();
				}
				else
				{
					positon = position;
					isUpdate = true;
					mAddBabyDialog = new AddBabyDialog(mContext,
							mClickListener, babies.get(position), true);
					mAddBabyDialog.show();
				}
			}
		});
		mMyGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id)
			{
				// Only filled children can be deleted; a long click on the placeholder is consumed
				// and does nothing.
				if (!StringUtils.isNullOrEmpty(babies.get(position).birthday))
				{
					Dialog dialog = new AlertDialog.Builder(mContext)
							.setTitle("确定删除吗？")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											// Six entries with a filled last one means the grid is
											// full and has no placeholder. The deletion then
											// appends a new placeholder so another child can be
											// added. Example: six children, delete index 2,
											// leaving five children plus a placeholder.
											if (babies.size() == 6
													&& !StringUtils
															.isNullOrEmpty(babies
																	.get(babies
																			.size() - 1).birthday))
											{
												babies.remove(position);
												mBaby = new Baby();
												mBaby.isFinish = false;
												babies.add(mBaby);
											}
											else
											{
												babies.remove(position);
											}
											Toast.makeText(mContext, "删除成功",
													Toast.LENGTH_LONG).show();
											mGridAdapter.notifyDataSetChanged();
										}

									}).create();
					dialog.show();
				}
				return true;
			}
		});
	}

	private void initData()
	{
		mContext = this;
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		// The second argument true also watches descendant URIs such as the inbox. The observer is
		// unregistered in onDestroy.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true, contentObserver);

		isRegister = getIntent().getBooleanExtra("isRegister", false);
		if (isRegister)
		{
			mTVtitle.setText("注册");
			mBtnSureOrRegister.setText("注册");
			ll_ziliao.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
		}
		else
		{
			mTVtitle.setText("找回密码");
			mBtnSureOrRegister.setText("确定");
			ll_ziliao.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		}
		// Both buttons start disabled; only the text watcher enables them.
		mBtnSureOrRegister.setEnabled(false);
		mBtnGetCode.setEnabled(false);
		// The list starts with a single placeholder child, and filled children are always inserted
		// before it.
		babies = new ArrayList<Baby>();
		mBaby = new Baby();
		babies.add(mBaby);
		mGridAdapter = new GridAdapter(babies, mContext);
		mMyGridView.setAdapter(mGridAdapter);
	}

	@OnClick({ R.id.mIVBack, R.id.mEditBaby, R.id.mBtnGetCode,
			R.id.mBtnSureOrRegister })
	public void testButtonClick(View v)
	{
		// Read once so every branch checks the same trimmed number.
		String phone = mEditPhone.getText().toString().trim();
		switch (v.getId())
		{
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mEditBaby:
			// 添加孩子
			mAddBabyDialog = new AddBabyDialog(mContext, mClickListener, mBaby,
					false);
			mAddBabyDialog.show();
			break;
		case R.id.mBtnGetCode:// 获取验证码
			RequestParams params = new RequestParams();
			// Only the length is checked here; the stricter prefix pattern is enforced by the text
			// watcher, which keeps this button disabled until the number matches.
			if (phone.length() == 11)
			{
				getCode(params, phone);
			}
			else
			{
				Toast.makeText(this, "请输入正确的电话号码", 1000).show();
			}
			break;
		case R.id.mBtnSureOrRegister:
			if (phone.length() == 11)
			{
				if (mEditCode.getText().length() == 4)
				{
					// The password must be 6 to 18 characters. A code whose length is not 4 falls
					// through with no message.
					if (18 >= mEditPass.length() && mEditPass.length() > 5)
					{
						if (isRegister)// 注册
						{
							// Filled children are inserted before the placeholder, so a birthday
							// at index 0 means at least one child was added.
							if (babies.size() != 0
									&& !StringUtils
											.isNullOrEmpty(babies.get(0).birthday))
							{
								// Status 2 registers; status 3 in the else branch resets the
								// password.
								loginOrRegister(mEditPass.getText().toString()
										.trim(), phone, mEditCode.getText()
										.toString().trim(), 2);
							}
							else
							{
								Toast.makeText(mContext, "至少添加一个宝宝", 2000)
										.show();
							}

						}
						else
						// 忘记密码--修改密码
						{
							loginOrRegister(mEditPass.getText().toString()
									.trim(), phone, mEditCode.getText()
									.toString().trim(), 3);
						}
					}
					else
					{
						Toast.makeText(this, "请输入6-18位的密码", 1000).show();
					}
				}
			}
			else
			{
				Toast.makeText(this, "请输入正确的电话号码", 1000).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检测输入是否合法
	 */
	TextWatcher mTextWatcher = new TextWatcher()
	{

		private int editStart;
		private int editEnd;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		// Recomputes everything from all three fields on every edit, whichever field changed.
		@Override
		public void afterTextChanged(Editable s)
		{
			String verifycode = mEditCode.getText().toString().trim();
			String phoneNumber = mEditPhone.getText().toString().trim();
			String password = mEditPass.getText().toString().trim();

			// Eleven digits, starting with 1 followed by 3 to 9.
			boolean flag1 = phoneNumber.matches("^1[3-9][0-9]{9}$");
			DsLogUtil.e("info", "mReSendTime-----" + mReSendTime);
			// Gated on mReSendTime == 60 so typing during a countdown cannot re-enable the
			// get-code button early.
			if (!StringUtils.isNullOrEmpty(phoneNumber) && flag1
					&& mReSendTime == 60)
			{
				mBtnGetCode.setEnabled(flag1);
				mBtnGetCode
						.setBackgroundResource(flag1 ? R.drawable.login
								: R.drawable.loginerror);
			}

			// The submit button needs a phone match, exactly four digits of code, and a password
			// longer than five characters.
			boolean flag2 = verifycode.matches("^[0-9]{4}$");
			boolean flag3 = false;

			if (!StringUtils.isNullOrEmpty(password) && password.length() > 5)
				flag3 = true;

			mBtnSureOrRegister.setEnabled((flag1 && flag2 && flag3));
			mBtnSureOrRegister
					.setBackgroundResource((flag1 && flag2 && flag3) ? R.drawable.login_register_selecter
							: R.drawable.loginerror);
		}
	};

	/**
	 * The status selects the endpoint and field names: 1 is login, 2 is register with verify_code
	 * and password, and 3 is reset with verify_code and new_password. In registration mode the
	 * parameters start from getParams, so the children's fields go in the same POST.
	 */
	private void loginOrRegister(final String password, String phone,
			String code, int status)
	{
		RequestParams params = new RequestParams();
		if (isRegister)
		{
			params = getParams(babies);
		}
		params.addBodyParameter("mobile", phone);
		String url = "";
		if (status == 1)// 登陆
		{
			url = "user/expert/login";
			params.addBodyParameter("password", password);
			params.addBodyParameter("sesstoken", "");
		}
		else if (status == 2)// 注册
		{
			url = "user/register";
			params.addBodyParameter("verify_code", code);
			params.addBodyParameter("password", password);
		}
		else if (status == 3)// 修改密码
		{
			url = "user/forget";
			params.addBodyParameter("verify_code", code);
			params.addBodyParameter("new_password", password);
		}
		LogUtils.e("https://api.sample-service.example/" + url);
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-service.example/" + url, params,
				new RequestCallBack<String>()
				{

					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{
							// The response is read as JSON with "res" as the status and "msg" as
							// text for the user.
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							String msg = jsonObject.optString("msg");
							String res = jsonObject.optString("res");
							jsonObject.optString("data");
							List<String> listso = new ArrayList<String>();
							listso.add("data");
							listso.add("user");
							try
							{
								// The user object is taken from the data → user path. If parsing
								// throws, mUserInfo keeps its previous value, null on first use.
								mUserInfo = JsonUtils
										.getBean(responseInfo.result
												.toString(), listso, "",
												UserInfo.class);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							// Success requires both res equal to "success" and a parsed user;
							// otherwise the server's msg is shown.
							if ("success".equals(res) && mUserInfo != null)
							{
								// The session token goes into the global constant before the user
								// is saved and CircleFragment is flagged to refresh.
								AppConstant.TOKEN = mUserInfo.sesstoken;
								// 保存用户信息
								mDsShareUtils.setShareForEntry("Userinfo",
										mUserInfo);
								CircleFragment.isChange = true;
								HxUser mPostItem = null;
								try
								{
									mPostItem = JsonUtils.getBean(
											mUserInfo.easemob, null, null,
											HxUser.class);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								LoginUtils.loginHx(mPostItem, mUserInfo,
										RegisterActivity.this);
								// After registering, UserActivity is started with request code 0,
								// and its result 50005 is forwarded by onActivityResult.
								if (isRegister)
								{
									Intent intent = new Intent();
									intent.setClass(RegisterActivity.this,
											UserActivity.class);
									startActivityForResult(intent, 0);
								}
								else
								{
									toWhere();
								}
							}
							else
							{
								LogUtils.e("msg---" + msg);
								Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
							}
						}
						catch (JSONException e)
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
	 * Only filled children become parameters, and each uses its list index. Because the
	 * placeholder is last, the indices stay contiguous. Example with two children:
	 * babies[0]['gender'], babies[0]['birthday'], babies[0]['friendly_birthday'], then the same
	 * three keys for index 1.
	 */
	private RequestParams getParams(ArrayList<Baby> babies)
	{
		RequestParams params = new RequestParams();
		for (int i = 0; i < babies.size(); i++)
		{
			DsLogUtil.e("key", babies.get(i).toString());
			if (!StringUtils.isNullOrEmpty(babies.get(i).birthday))
			{
				params.addBodyParameter("babies[" + i + "]['gender']",
						babies.get(i).gender);
				params.addBodyParameter("babies[" + i + "]['birthday']",
						babies.get(i).birthday);
				params.addBodyParameter(
						"babies[" + i + "]['friendly_birthday']",
						babies.get(i).friendly_birthday);
			}
		}
		return params;
	}

	/**
	 * Shared by every AddBabyDialog, which is always stored in mAddBabyDialog before being shown,
	 * so this listener acts on the dialog currently open.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.mBtnCancelBaby:
				mAddBabyDialog.dismiss();
				break;
			case R.id.mBtnSureBaby:
				// isSelectBoy returns 0 when no gender is chosen, 1 or 2 otherwise, and that value
				// is stored as the gender string.
				if (mAddBabyDialog.isSelectBoy() == 0)
				{
					Toast.makeText(mContext, "请选择宝宝性别", 2000).show();
				}
				else
				{
					String ss = mAddBabyDialog.getTime();
					// A birthday giving a negative month count is rejected and the dialog stays
					// open.
					if (CalendarUtils.getMonths(ss) < 0)
					{
						Toast.makeText(mContext, "选择的日期不正确", 2000).show();
					}
					else
					{
						mBaby = new Baby();
						mBaby.birthday = ss;
						mBaby.friendly_birthday = CalendarUtils.getAge(ss);
						if (mAddBabyDialog.isSelectBoy() == 1)
							mBaby.gender = "1";
						else if (mAddBabyDialog.isSelectBoy() == 2)
							mBaby.gender = "2";
						mAddBabyDialog.dismiss();
						DsLogUtil.e("info", "isUpdate-ppp--" + isUpdate);

						if (!isUpdate)
						{
							// The new child is inserted just before the placeholder. Example: five
							// children plus a placeholder makes seven entries, so index 5 is
							// marked finished and the placeholder is dropped, leaving six children
							// and no add slot.
							babies.add(babies.size() - 1, mBaby);
							for (int i = 0; i < babies.size(); i++)
							{
								DsLogUtil.e(
										"info",
										"--mBaby--"
												+ babies.get(i).toString());
							}
							if (babies.size() == 7)
							{
								babies.get(5).isFinish = true;
								babies.remove(babies.size() - 1);
							}
						}
						else
						{
							// When editing, the child at positon is replaced in place; in a
							// six-entry list the replacement is marked finished.
							if (babies.size() == 6)
							{
								mBaby.isFinish = true;
							}
							babies.remove(positon);
							babies.add(positon, mBaby);
						}
						mGridAdapter.notifyDataSetChanged();
						// After the first saved child, the intro section is hidden and the
						// children section is shown.
						ll_ziliao.setVisibility(View.GONE);
						ll_ziliao_baby.setVisibility(View.VISIBLE);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The caller's params object is filled with the number. Only a "success" response starts the
	 * countdown, while the server's msg is toasted in both cases.
	 */
	private void getCode(RequestParams params, String phone)
	{
		params.addBodyParameter("mobile", phone);
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-service.example/user/verify", params,
				new RequestCallBack<String>()
				{

					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							String msg = jsonObject.optString("msg");
							String res = jsonObject.optString("res");
							DsLogUtil.e("info", "res---" + res);
							if ("success".equals(res))
							{
								DsLogUtil.e("info", "success");
								mHandler.sendEmptyMessage(1);
							}
							Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG)
									.show();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onStart()
					{
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						Toast.makeText(RegisterActivity.this, msg, 1000).show();
					}

				});
	}

	/**
	 * Passes 50005 from UserActivity back to this screen's caller and closes, so both screens end
	 * together.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 50005)
		{
			setResult(50005);
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregistered before super so the SMS observer no longer posts to mHandler once the
		// activity is destroyed.
		getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}

	/**
	 * The password-reset path ends with the same 50005 result that the registration path forwards
	 * from UserActivity.
	 */
	private void toWhere()
	{
		setResult(50005);
		finish();
	}
}
