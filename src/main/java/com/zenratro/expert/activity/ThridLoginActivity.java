/*
 * Completes a third-party sign-up by collecting a phone number, an SMS verification code and up to
 * six babies, then posts them together with the third-party profile that was passed in through the
 * intent. The get-code button sends a server request. When that request succeeds, Handler message
 * 1 runs a countdown that re-posts itself every second. A ContentObserver on the SMS provider
 * sends message 0, which reads the newest inbox message and fills in a four-character code. The
 * grid is backed by one baby list whose last entry, while it has no birthday, serves as the add
 * slot; dialog clicks insert or replace entries and long clicks remove them. After a successful
 * registration, the user info and token are stored, the chat login is started and the activity
 * finishes with result 50005.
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
import com.zenratro.expert.data.ThirdModel;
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
public class ThridLoginActivity extends BaseActivity {

	@ViewInject(R.id.mBtnSureOrRegister)
	private Button mBtnSureOrRegister;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	@ViewInject(R.id.mEditPhone)
	private EditText mEditPhone;
	@ViewInject(R.id.mEditCode)
	private EditText mEditCode;

	@ViewInject(R.id.mEditPass)
	private EditText mEditPass;
	@ViewInject(R.id.mBtnGetCode)
	private Button mBtnGetCode;

	@ViewInject(R.id.ll_ziliao)
	private LinearLayout ll_ziliao;
	@ViewInject(R.id.v_line_pass)
	private View v_line_pass;
	@ViewInject(R.id.ll_line_pass)
	private LinearLayout ll_line_pass;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.view_line)
	private View view_line;

	@ViewInject(R.id.ll_ziliao_baby)
	private LinearLayout ll_ziliao_baby;

	@ViewInject(R.id.mMyGridView)
	private GridView mMyGridView;


	private GridAdapter mGridAdapter;
	/**
	 * Backs the grid. It holds the real babies in order and ends with one placeholder without a
	 * birthday until six real babies are present.
	 */
	private ArrayList<Baby> babies;
	/**
	 * Holds either the current placeholder or the baby last built in the dialog, depending on
	 * which path assigned it most recently.
	 */
	private Baby mBaby;
	private Context mContext;
	private DsHttpUtils http;
	private AddBabyDialog mAddBabyDialog;
	private UserInfo mUserInfo;
	/**
	 * Tells the dialog's confirm handler whether to replace the entry at positon or to insert a
	 * new entry before the placeholder.
	 */
	private boolean isUpdate=false;
	private int positon;
	private DsShareUtils mDsShareUtils;
	private ThirdModel mThirdModel;
	/**
	 * Seconds left on the resend countdown. A value of 60 means idle, and the TextWatcher checks
	 * exactly that value.
	 */
	private int mReSendTime = 60;


	/**
	 * Message 0 fills the code field from the SMS inbox, and message 1 advances the resend
	 * countdown by one tick.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					try {
						String codestr = getsmsyzm(ThridLoginActivity.this);
						if (codestr != null)
							mEditCode.setText(codestr);
						break;
					} catch (Exception e) {
					}
					break;
				case 1:
					DsLogUtil.e("info", "mReSendTime---" + mReSendTime);
					// Starting from 60, the first tick shows 59. The tick that sees 2 shows 1, and
					// the next tick sees 1 and resets, so the label counts from 59 down to 1.
					if (mReSendTime > 1) {
						mReSendTime--;
						mBtnGetCode.setEnabled(false);
						mBtnGetCode.setText("重新获取(" + mReSendTime + ")");
						mHandler.sendEmptyMessageDelayed(1, 1000);
						mBtnGetCode.setTextColor(mContext.getResources().getColor(R.color.white));
						mBtnGetCode.setBackgroundResource(R.drawable.loginerror);

					} else {
						// Resetting to exactly 60 is what lets afterTextChanged re-enable the
						// button later.
						mReSendTime = 60;
						mBtnGetCode.setEnabled(true);
						mBtnGetCode.setText("获取验证码");
						mBtnGetCode.setBackgroundResource(R.drawable.verifycode_shap_orange);

					}

					break;

				default:
					break;
			}
		}

	};


	/**
	 * Built with mHandler, so onChange runs on that handler's thread. It only posts message 0, so
	 * the inbox query runs inside handleMessage.
	 */
	ContentObserver smsObserver = new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mHandler.sendEmptyMessage(0);


		}
	};

	/**
	 * Reads only the newest inbox row and replaces newlines with spaces. It returns null when the
	 * cursor is null or empty, or when the body is empty or lacks the fixed marker phrase;
	 * otherwise it extracts a four-character code. The cursor is closed on every return path.
	 */
	public String getsmsyzm(Activity activity) {
		Uri uri = Uri.parse("content://sms/inbox");
		String[] projection = {"address", "person", "body"};
		String selection = "";
		String[] selectionArgs = {};
		String sortOrder = "date desc";
		Cursor cur = activity.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		String body = null;
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();// 最新的一条短信
			body = cur.getString(cur.getColumnIndex("body")).replaceAll("\n", " ");
			if (StringUtils.isNullOrEmpty(body) || !body.contains("大树亲子")) {
				cur.close();
				return null;
			}
		} else {
			if (cur != null) {
				cur.close();
			}
			return null;
		}

		cur.close();
		return getyzm(body,4);
	}

	/**
	 * Finds the first run of exactly YZMLENGTH ASCII letters or digits that no other ASCII letter
	 * or digit borders. For "验证码 5821，请勿泄露" with length 4 it returns "5821". A lone "12345" gives
	 * no match, because every four-character window touches another digit.
	 */
	public static String getyzm(String body, int YZMLENGTH){
		String regex = "(?<![a-zA-Z0-9])([a-zA-Z0-9]{"+YZMLENGTH+"})(?![a-zA-Z0-9])";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(body);
		if (m.find()) {
			System.out.println(m.group());// 符合条件的内容
			return m.group(0);
		}

		return null;
	}


	/**
	 * ViewUtils.inject must run before initData, because initData touches the injected views.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		LogUtils.customTagPrefix="login";
		LogUtils.allowI=false;
		ViewUtils.inject(this);
		initData();
		registerListener();
	}

	private void registerListener() {

		// All three fields share one watcher, so any edit re-evaluates both buttons.
		mEditCode.addTextChangedListener(mTextWatcher);
		mEditPass.addTextChangedListener(mTextWatcher);
		mEditPhone.addTextChangedListener(mTextWatcher);
		mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, View view, final int i, long l) {
				DsLogUtil.e("info", "---babies.get(position)--" + babies.get(i).toString());
				// An entry without a birthday is the placeholder, so the dialog opens in add mode.
				// Otherwise the index is saved in positon so the confirm handler can replace that
				// entry.
				if (StringUtils.isNullOrEmpty(babies.get(i).birthday)) {
					isUpdate=false;
					mAddBabyDialog = new AddBabyDialog(mContext, mClickListener, babies.get(i),false);
					mAddBabyDialog.show();
				} else{
					positon=i;
					isUpdate=true;
					mAddBabyDialog = new AddBabyDialog(mContext, mClickListener, babies.get(i),true);
					mAddBabyDialog.show();
				}
			}
		});

		mMyGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only real babies can be deleted. The event is consumed in both cases, so a long
				// click never also fires the item click.
				if (!StringUtils.isNullOrEmpty(babies.get(position).birthday)) {
					Dialog dialog = new AlertDialog.Builder(mContext).setTitle("确定删除吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Six entries with a dated last one means the list is full and has no
							// placeholder. In that case the removal appends a fresh placeholder,
							// for example six real babies become five real plus one empty.
							// Otherwise the placeholder is already at the end.
							if (babies.size() == 6 && !StringUtils.isNullOrEmpty(babies.get(babies.size() - 1).birthday)) {
								babies.remove(position);
								mBaby = new Baby();
								mBaby.isFinish = false;
								babies.add(mBaby);
							} else {
								babies.remove(position);
							}
							Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();

							mGridAdapter.notifyDataSetChanged();
						}
					}).create();
					dialog.show();
				}
				return true;
			}
		});
	}

	/**
	 * Registers the observer on all SMS URIs, including descendants; onDestroy unregisters it.
	 * mThirdModel comes from the intent extra, and loginOrRegister reads its fields.
	 */
	private void initData() {
		mContext = this;
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);

		// 注册短信变化监听
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true, smsObserver);

		mThirdModel = (ThirdModel) getIntent().getSerializableExtra("ThirdModel");

		mTVtitle.setText("完善个人信息");
		mBtnSureOrRegister.setText("保存");
		ll_ziliao.setVisibility(View.VISIBLE);
		view_line.setVisibility(View.VISIBLE);
		v_line_pass.setVisibility(View.GONE);
		ll_line_pass.setVisibility(View.GONE);
		mEditPhone.setHint("手机号（必填）");
		// The button stays disabled until the watcher sees a valid phone number while the
		// countdown is idle.
		mBtnGetCode.setEnabled(false);
		babies = new ArrayList<Baby>();
		mBaby = new Baby();
		babies.add(mBaby);
		mGridAdapter = new GridAdapter(babies, mContext);
		mMyGridView.setAdapter(mGridAdapter);
	}

	@OnClick(value = { R.id.mIVBack, R.id.mEditBaby, R.id.mBtnGetCode, R.id.mBtnSureOrRegister })
	public void testButtonClick(View v) {
		String phone=mEditPhone.getText().toString().trim();
		switch (v.getId()) {

			case R.id.mIVBack:
				finish();
				break;

			case R.id.mEditBaby:
				mAddBabyDialog = new AddBabyDialog(mContext, mClickListener, mBaby,false);
				mAddBabyDialog.show();
				break;
			case R.id.mBtnGetCode:
				RequestParams params = new RequestParams();
				// Only the length is checked here; the stricter pattern is applied by the
				// TextWatcher.
				if (phone.length() == 11) {
					getCode(params, phone);
				} else {
					Toast.makeText(this, "请输入正确的电话号码", 1000).show();
				}
				break;

			case R.id.mBtnSureOrRegister:
				if (phone.length() == 11) {
					// Saving needs an 11-character phone, a 4-character code and a dated first
					// entry. Because the placeholder always sits last, a dated first entry means
					// at least one real baby.
					if(mEditCode.getText().length() == 4){
					if(babies.size() != 0 && !StringUtils.isNullOrEmpty(babies.get(0).birthday)){
						loginOrRegister(phone,mEditCode.getText().toString().trim());
						}else {
							Toast.makeText(mContext,"至少添加一个宝宝",2000).show();
						}
					}
				} else {
					Toast.makeText(this, "请输入正确的电话号码", 1000).show();
				}
				break;
		}
	}

	/**
	 * Skips entries without a birthday. Keys use the list index, and since the placeholder is
	 * last, real babies get consecutive indices from 0: two babies plus the placeholder produce
	 * babies[0] and babies[1].
	 */
	private RequestParams getParams(ArrayList<Baby> babies) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < babies.size(); i++) {
			DsLogUtil.e("key", babies.get(i).toString());
			if (StringUtils.isNullOrEmpty(babies.get(i).birthday)) {
			} else {
				params.addBodyParameter("babies[" + i + "]['gender']", babies.get(i).gender);
				params.addBodyParameter("babies[" + i + "]['birthday']", babies.get(i).birthday);
				params.addBodyParameter("babies[" + i + "]['friendly_birthday']", babies.get(i).friendly_birthday);
			}
		}
		return params;
	}

	/**
	 * Sends the baby fields, phone, code and third-party profile in one POST, so mThirdModel must
	 * have been supplied in the starting intent.
	 */
	private void loginOrRegister(String phone,String code){
		RequestParams params = getParams(babies);
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("verify_code",code);
		params.addBodyParameter("login_type",mThirdModel.type);
		params.addBodyParameter("open_id",mThirdModel.openid);
		params.addBodyParameter("gender",mThirdModel.gender);
		params.addBodyParameter("avatar",mThirdModel.avatar);
		params.addBodyParameter("name",mThirdModel.name);
		LogUtils.e("https://api.sample-host.example/user/thirdregister2?" + params.toString());
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/user/thirdregister2", params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					String msg = jsonObject.optString("msg");
					String res = jsonObject.optString("res");
					String data = jsonObject.optString("data");
					// The path data → user tells JsonUtils.getBean where the user object sits in
					// the response.
					List<String> listso = new ArrayList<String>();
					listso.add("data");
					listso.add("user");
					try {
						mUserInfo = JsonUtils.getBean(responseInfo.result.toString(), listso, "", UserInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogUtils.e("mUserInfo---"+mUserInfo);
					// Success needs both res equal to "success" and a user that parsed. Otherwise
					// the server's msg is shown as a toast.
					if ("success".equals(res) && mUserInfo != null) {
						AppConstant.TOKEN = mUserInfo.sesstoken;
						mDsShareUtils.setShareForEntry("Userinfo", mUserInfo);
						CircleFragment.isChange=true;
						HxUser mPostItem = null;
						try {
							// If parsing the easemob field throws, mPostItem stays null, and that
							// value is what loginHx receives.
							mPostItem = JsonUtils.getBean(mUserInfo.easemob, null, null, HxUser.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						LoginUtils.loginHx(mPostItem, mUserInfo, ThridLoginActivity.this);
						toWhere();
					} else {
						LogUtils.e("msg---"+msg);
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				LogUtils.e("onStart---");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("onFailure-----msg--"+msg);
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shared by every AddBabyDialog instance. Cancel only dismisses the dialog; confirm validates
	 * the input, builds a new Baby and updates the list.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mBtnCancelBaby:
					mAddBabyDialog.dismiss();
					break;
				case R.id.mBtnSureBaby:
					// isSelectBoy returns 0 when no gender is chosen; 1 and 2 map to gender
					// strings "1" and "2".
					if (mAddBabyDialog.isSelectBoy() == 0) {
						Toast.makeText(mContext, "请选择宝宝性别", 2000).show();
						return;
					}
					String ss = mAddBabyDialog.getTime();
					// A negative month count from getMonths for the chosen date is rejected before
					// any list change.
					if (CalendarUtils.getMonths(ss) < 0) {
						Toast.makeText(mContext, "选择的日期不正确", 2000).show();
						return;
					}
					mBaby=new Baby();
					mBaby.birthday=ss;
					mBaby.friendly_birthday=CalendarUtils.getAge(ss);
					if (mAddBabyDialog.isSelectBoy() == 1) {
						mBaby.gender = "1";
					} else if (mAddBabyDialog.isSelectBoy() == 2) {
						mBaby.gender = "2";
					}


					mAddBabyDialog.dismiss();
					DsLogUtil.e("info", "isUpdate-ppp--"+isUpdate);
					if(!isUpdate){
						// Inserts before the placeholder, so [A, empty] becomes [A, B, empty].
						babies.add(babies.size() - 1, mBaby);
						for(int i=0;i<babies.size();i++){
							DsLogUtil.e("info", "--mBaby--"+babies.get(i).toString());
						}
						// Six real babies plus the placeholder make seven entries. Index 5 is then
						// flagged isFinish and the placeholder is dropped, leaving six entries.
						if(babies.size()==7){
							babies.get(5).isFinish = true;
							babies.remove(babies.size()-1);
						}
					} else{
						// In edit mode a list of six entries gets the replacement flagged
						// isFinish. Removing and re-adding at positon keeps the order unchanged.
						if(babies.size()==6){
							mBaby.isFinish=true;
						}
						babies.remove(positon);
						babies.add(positon, mBaby);
					}
					mGridAdapter.notifyDataSetChanged();
					// After the first confirm, the form panel is hidden and the baby panel is
					// shown.
					ll_ziliao.setVisibility(View.GONE);
					ll_ziliao_baby.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {

			String verifycode = mEditCode.getText().toString().trim();
			String phoneNumber = mEditPhone.getText().toString().trim();
			// Accepts 11 digits that start with 1 followed by 3–9: "13812345678" passes and
			// "12812345678" fails.
			boolean flag1 = phoneNumber.matches("^1[3-9][0-9]{9}$");
			DsLogUtil.e("info", "mReSendTime-----" + mReSendTime);
				// The button is enabled only while the countdown is idle, so typing during a
				// countdown cannot re-enable it.
				if (!StringUtils.isNullOrEmpty(phoneNumber) && flag1 && mReSendTime==60) {
				mBtnGetCode.setEnabled(flag1);
				mBtnGetCode.setBackgroundResource(flag1 ? R.drawable.login : R.drawable.loginerror);

			}

			// The code must be exactly four digits, matching the length checked on save.
			boolean flag2 = verifycode.matches("^[0-9]{4}$");

			mBtnSureOrRegister.setEnabled(flag1 && flag2);
			mBtnSureOrRegister.setBackgroundResource(flag1 && flag2 ? R.drawable.login_register_selecter : R.drawable.loginerror);
		}
	};

	/**
	 * A "success" res sends message 1, which starts the countdown. The server's msg is shown as a
	 * toast either way.
	 */
	private void getCode(RequestParams params, String phone) {
		params.addBodyParameter("mobile", phone);
		http.send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/user/verify", params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					String msg = jsonObject.optString("msg");
					String res = jsonObject.optString("res");
					DsLogUtil.e("info", "res---" + res);
					if ("success".equals(res)) {
						DsLogUtil.e("info", "success");
						mHandler.sendEmptyMessage(1);
					}
					Toast.makeText(ThridLoginActivity.this, msg, Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ThridLoginActivity.this, msg, 1000).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a child activity returns result 50005, the same result is passed back to this
		// activity's caller and this activity finishes.
		if (resultCode == 50005) {
			setResult(50005);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops SMS callbacks from reaching the handler after the activity is gone.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	/**
	 * Sets the same 50005 result that onActivityResult forwards, so the caller handles both paths
	 * the same way.
	 */
	private void toWhere() {
			setResult(50005);
			finish();

	}
}
