/*
 * Handles sign-in for the expert app. A phone-and-password form posts to the login endpoint.
 * WeChat, QQ and Weibo authorizations report to one shared IThirdLoginListener, which posts the
 * profile to the third-party login endpoint. Every server reply goes through parseUserInfo: it
 * stores and broadcasts badge counts, reads data.user into a UserInfo, then either completes
 * sign-in or, for a third-party account with no user_id, passes the ThirdModel to
 * ThridLoginActivity. The WeChat listener is registered on a shared instance in initData and
 * cleared in onDestroy, and isRunning blocks a second password request while one is in flight.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.HxUser;
import com.zenratro.expert.data.ThirdModel;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.fragment.CircleFragment;
import com.zenratro.expert.impl.SinaAuthImpl;
import com.zenratro.expert.impl.TencentAuthImpl;
import com.zenratro.expert.impl.WXEntryImpl;
import com.zenratro.expert.listener.IThirdLoginListener;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.LoginUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.weibo.KeyInfo;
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
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity{
		@ViewInject(R.id.mTVForgetPass)
		private TextView mTVForgetPass;
		@ViewInject(R.id.mEditPhone)
		private EditText mEditPhone;
		@ViewInject(R.id.mEditPass)
		private EditText mEditPass;
		@ViewInject(R.id.mIVBack)
		private ImageView mIVBack;
		@ViewInject(R.id.mBtnLogin)
		private Button mBtnLogin;
		/**
		 * Badge and download record loaded from shared storage under "download"; setNewSms updates
		 * it and writes it back.
		 */
		private VersionDownLoad mVersion;
		private String loginType = "";
		@ViewInject(R.id.mTVtitle)
		private TextView mTVtitle;
		private DsShareUtils mDsShareUtils ;
		private UserInfo mUserInfo ;
		
		/*第三方登录*/
		private AuthInfo mAuthInfo;
		/**
		 * Keys from getPlatformKeyInfo, read by loginWB, loginWX and loginQQ.
		 */
		private KeyInfo keyInfo;
		private SsoHandler mSsoHandler;
		private Tencent mTencent;
		private IWXAPI mWXApi;
		/**
		 * Profile of the latest third-party authorization, rebuilt in each listener callback and
		 * forwarded to ThridLoginActivity when the server has no user_id for it.
		 */
		private ThirdModel mThirdModel;
		private SinaAuthImpl sinaAuthListener;
		private TencentAuthImpl tencentAuthListener;
		/**
		 * Set only by loginWB, so onActivityResult forwards results to the Weibo SSO handler only
		 * after a Weibo attempt.
		 */
		private boolean isSinaLogin;
		private DsHttpUtils http;
		
		/**
		 * True from a password request's onStart until its onSuccess or onFailure; the login click
		 * is ignored while it is set.
		 */
		private boolean isRunning =false;
		@ViewInject(R.id.rl_top)
		private RelativeLayout rl_top;
		@ViewInject(R.id.rl_bottom)
		private RelativeLayout rl_bottom;
		private boolean isFromMy;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Turns off xUtils info-level logging and tags its log output for this screen.
			com.lidroid.xutils.util.LogUtils.customTagPrefix = "login";
			com.lidroid.xutils.util.LogUtils.allowI = false;
			ViewUtils.inject(this);
			// initData must run after injection because it writes to mTVtitle, mIVBack and rl_top.
			initData(); 
			registListener();
		}
		
		private void registListener() {
			// One watcher on both fields, because the button state depends on phone and password
			// together.
			mEditPass.addTextChangedListener(mTextWatcher);
			mEditPhone.addTextChangedListener(mTextWatcher);
		}
		
		@Override
		protected void onDestroy() {
			// The WeChat entry object comes from getInstance and is shared, so its listener is
			// cleared here to stop it calling back into this destroyed activity.
			WXEntryImpl.getInstance().setThridLoginListener(null);
			super.onDestroy();
		}
		
		
		private void initData() {
			http = new DsHttpUtils(this);
			keyInfo = getPlatformKeyInfo();
			mDsShareUtils = new DsShareUtils(this);
			mVersion = mDsShareUtils.getEntryForShare("download",VersionDownLoad.class);
			tencentAuthListener = new TencentAuthImpl(this);
			sinaAuthListener = new SinaAuthImpl(this);
			// One listener object serves all three platforms; the callback it receives tells
			// WeChat apart from Weibo and QQ.
			WXEntryImpl.getInstance().setThridLoginListener(iThirdLoginListener);
			sinaAuthListener.setThridLoginListener(iThirdLoginListener);
			tencentAuthListener.setThridLoginListener(iThirdLoginListener);
			mTVtitle.setText("登录");
			mIVBack.setVisibility(View.GONE);
			loginType = getIntent().getStringExtra("loginType");
			isFromMy = getIntent().getBooleanExtra("isFromMy", false);
			boolean isFirstIn = getIntent().getBooleanExtra("isFirstIn",false);
			// The top hint bar shows only when the caller sets the isFirstIn extra, and the close
			// button hides it again.
			if(isFirstIn)
			{
				rl_top.setVisibility(View.VISIBLE);
			}else{
				rl_top.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 点击事件
		 * @param view
		 */
		@OnClick({R.id.mTVForgetPass,R.id.mBtnLogin,R.id.close,
				R.id.mTVtitle})
		public void testButtonClick(View view) {
				// The phone is read once, before the switch, so the login case sends the trimmed
				// value.
				String strPhone = mEditPhone.getText().toString().trim();
				switch (view.getId()) {
						case R.id.close://关闭顶部提示
								rl_top.setVisibility(View.GONE);
							break;
						case R.id.mBtnLogin://登录
								// Login is sent only when both trimmed fields are non-empty and no
								// request is running; the text watcher separately disables the
								// button until the input looks valid.
								if (!StringUtils.isNullOrEmpty(mEditPhone.getText().toString().trim()) && !StringUtils.isNullOrEmpty(mEditPass.getText().toString().trim())&&!isRunning) {
									loginOrRegister(mEditPass.getText().toString().trim(), strPhone, "", 1);
								}
							break;
						case R.id.mTVForgetPass://忘记密码
							// Request code 0; a child that finishes with result 50005 makes
							// onActivityResult open the main tab screen.
							startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class).putExtra("isRegister", false), 0);
							break;
						 
						default:
							break;
				}
		}
		
		/**	获得第三方登录key*/
		public KeyInfo getPlatformKeyInfo(){
				// Builds the key holder from AppConstant values for QQ, Weibo and WeChat.
				KeyInfo keyInfo = new KeyInfo();
				//qq
				keyInfo.setUseAlipay(AppConstant.USE_QQ_LOGIN);
				keyInfo.setTencentAppId(AppConstant.QQ_APP_ID);
				//sina
				keyInfo.setUseAlipay(AppConstant.USE_SINA_LOGIN);
				keyInfo.setSinaAppKey(AppConstant.SINA_APP_KEY);
				keyInfo.setSinaRedirectUrl(AppConstant.SINA_REDIRECT_URL);
				keyInfo.setSinaScope(AppConstant.SINA_SCOPE);
				//wx
				keyInfo.setUseAlipay(AppConstant.USE_WX_LOGIN);
				keyInfo.setWeChatAppId(AppConstant.WX_APP_ID);
				keyInfo.setWeChatAppSecrect(AppConstant.WX_APP_SECRECT);
				return keyInfo;
		}
		
		/**	微博登录*/
		private void loginWB() {
			mAuthInfo = new AuthInfo(this, keyInfo.getSinaAppKey(), keyInfo.getSinaRedirectUrl(), keyInfo.getSinaScope());
			isSinaLogin = true;
			mSsoHandler = new SsoHandler(this, mAuthInfo);
			// The SSO result comes back through onActivityResult, which forwards it to
			// mSsoHandler.authorizeCallBack, and sinaAuthListener then reports to
			// iThirdLoginListener.
			mSsoHandler.authorize(sinaAuthListener); 
		}
		
		private void loginWX() {
			// The WeChat result comes back through the shared WXEntryImpl, whose listener initData
			// set to iThirdLoginListener.
			mWXApi = WXAPIFactory.createWXAPI(this, keyInfo.getWeChatAppId(), true);
			mWXApi.registerApp(keyInfo.getWeChatAppId());
			SendAuth.Req req = new SendAuth.Req();
			// Requests the user-info scope, so the callback's result JSON carries sex and
			// headimgurl.
			req.scope = "snsapi_userinfo";
			req.state = "com.zenratro.expert";
			mWXApi.sendReq(req);
		}
		
		private void loginQQ() {
			mTencent = Tencent.createInstance(keyInfo.getTencentAppId(), this);
			// The QQ auth listener gets the Tencent instance for use after login succeeds.
			tencentAuthListener.setmTencent(mTencent);
			mTencent.login(this, "all", tencentAuthListener);
		} 
		
		 
		
		/**登录或注册*/
		private void loginOrRegister(String pass_word, String mobile, String verifyCode, int statu) {
				// Mode statu picks endpoint and fields: 1 posts mobile and password to
				// user/expert/login, 2 posts mobile, verify_code and password to user/register, 3
				// posts mobile, verify_code and new_password to user/forget; any other value
				// leaves url empty and posts mobile to the base address alone.
				RequestParams param = new RequestParams();
				param.addBodyParameter("mobile", mobile);
				String url = "";
				if (statu == 1) {
						// 登录
						url = "user/expert/login";
						param.addBodyParameter("password", pass_word);
				} else if (statu == 2) {
						// 注册
						url = "user/register";
						param.addBodyParameter("verify_code", verifyCode);
						param.addBodyParameter("password", pass_word);
				} else if (statu == 3) {
						// 忘记密码
						url = "user/forget";
						param.addBodyParameter("verify_code", verifyCode);
						param.addBodyParameter("new_password", pass_word);
				}
				LogUtils.e("http://192.168.1.29/" + url);
				http.send(HttpRequest.HttpMethod.POST, "https://api.example/" + url, param, new RequestCallBack<String>() {
						
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
								LogUtils.e("onLoading---");
								// Kept true during progress updates so a tap cannot start a second
								// request.
								isRunning=true;
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Cleared before parsing so a failed parse does not leave the login
							// button blocked.
							isRunning=false;
								parseUserInfo(responseInfo, false);
						}
						
						@Override
						public void onStart() {
								isRunning=true;
								LogUtils.e("onStart---");
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
								LogUtils.e("onFailure-----msg--" + msg);
								// Cleared so the user can retry; the server message is shown as a
								// toast.
								isRunning = false;
								Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
						}
				});
		}
		
		/**	发送验证码*/
		private void getCode(RequestParams param, String mobile) {
				// The caller supplies params; this adds mobile and posts to user/verify, showing a
				// toast on success or failure.
				param.addBodyParameter("mobile", mobile);
				http.send(HttpRequest.HttpMethod.POST, "https://api.example/user/verify", param, new RequestCallBack<String>() {
						
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
								
								Toast.makeText(LoginActivity.this, "获取验证码成功" + responseInfo.result.toString(), 1000).show();
						}
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
								Toast.makeText(LoginActivity.this, msg, 1000).show();
						}
				});
		}
		
		/**	微信，qq,微博登录请求 */
		private void loginThird(String login_type, String open_id, String gender, String avatar, String name, String unionid) {
				// Fields are posted as given; unionid is added only when non-empty, and the reply
				// is parsed with the third-party flag set.
				RequestParams param = new RequestParams();
				param.addBodyParameter("login_type", login_type);
				param.addBodyParameter("open_id", open_id);
				param.addBodyParameter("gender", gender);
				param.addBodyParameter("avatar", avatar);
				param.addBodyParameter("name", name);
				if(!StringUtils.isNullOrEmpty(unionid))
				{	param.addBodyParameter("unionid", unionid);}
				
				http.send(HttpRequest.HttpMethod.POST, "https://api.example/user/thirdlogin2", param, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
								parseUserInfo(responseInfo, true);
						}
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
								Toast.makeText(LoginActivity.this, msg, 1000).show();
						}
				});
		}
		
		IThirdLoginListener iThirdLoginListener = new IThirdLoginListener() {
				
				// WeChat callback: gender and avatar come from the JSON in result, not from the
				// other arguments. Malformed JSON is caught and both stay "".
				@Override
				public void onCompleteWX(String accesstoken, String openid, String gonder, String headiment, String sex, String result) {
						String gender = "";
						String avatar = "";
						try {
								JSONObject json = new JSONObject(result);
								gender = json.getString("sex");
								avatar = json.getString("headimgurl");
						} catch (JSONException e) {
								e.printStackTrace();
						}
						mThirdModel = new ThirdModel();
						mThirdModel.type = "weixin";
						mThirdModel.openid = openid;
						mThirdModel.gender = gender;
						mThirdModel.avatar = avatar;
						mThirdModel.name = headiment;
						mThirdModel.thirdId = accesstoken;
						// The access token is posted in the unionid slot, and headiment is posted
						// as name.
						loginThird("weixin", openid, gender, avatar, headiment,accesstoken);
				}
				
				@Override
				public void onComplete(String uid, String type, String account, String headimg, String sex) {
						// A null or empty type, or one other than "weibo" or "qq", is ignored
						// without any request.
						if (!StringUtils.isNullOrEmpty(type)) {
								if ("weibo".equals(type)) {
										String gender = "";
										// Weibo sex codes: empty gives "0", "m" gives "1", "w"
										// gives "2", and any other value leaves gender "".
										if (StringUtils.isNullOrEmpty(sex)) {
												gender = "0";
										} else if (sex.equals("m")) {
												gender = "1";
										} else if (sex.equals("w")) {
												gender = "2";
										}
										mThirdModel = new ThirdModel();
										mThirdModel.type = "weibo";
										mThirdModel.openid = uid;
										mThirdModel.gender = gender;
										mThirdModel.avatar = headimg;
										mThirdModel.name = account;
										mThirdModel.thirdId = uid;
										loginThird("weibo", uid, gender, headimg, account,uid);
								} else if ("qq".equals(type)) {
								  String gender = "";
										// QQ sex: empty gives "0", "男" gives "1", and any other
										// non-empty value gives "2".
										if (StringUtils.isNullOrEmpty(sex)) {
												gender = "0";
										} else if (sex.equals("男")) {
												gender = "1";
										} else  {
												gender = "2";
										} 
										mThirdModel = new ThirdModel();
										mThirdModel.type = "qq";
														mThirdModel.openid = uid;
														mThirdModel.gender = gender;
														mThirdModel.avatar = headimg;
														mThirdModel.name = account;
														mThirdModel.thirdId = uid;
										 loginThird("qq", uid, gender, headimg, account,uid);
								}
						}
				}
		};
		
		/**回调*/
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				// -1 is Activity.RESULT_OK; only then does a pending Weibo SSO result go to its
				// handler.
				if (resultCode == -1) {
						if (isSinaLogin && mSsoHandler != null) {
								// 微博授权后
								mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
						}
				}else if(resultCode == 50005){
					// A child that returns 50005 makes this screen pass the code on, hide the
					// keyboard, open MainTabActivity and finish.
					StringUtils.closeInputSoftState(LoginActivity.this);
					setResult(50005);
				   	 Intent mIntent = new Intent();
			     	mIntent.setClass(LoginActivity.this, MainTabActivity.class);
			     	startActivity(mIntent);
			     	this.finish();
				}
		}
		
		/**	解析后返回数据
		 * @param isThridLogin*/
		private void parseUserInfo(ResponseInfo<String> responseInfo, boolean isThridLogin) {
				// Badges are saved and broadcast before the reply is checked, so this happens for
				// failed logins as well.
				setNewSms(responseInfo.result);
				try {
						JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
						String msg = jsonObject.optString("msg");
						String res = jsonObject.optString("res");
						// Path data, user: the user bean is read from the object at data.user.
						List<String> listso = new ArrayList<String>();
						listso.add("data");
						listso.add("user");
						// Reset so a failed parse leaves null, not the previous attempt's user.
						mUserInfo = null;
						try {
								mUserInfo = JsonUtils.getBean(responseInfo.result.toString(), listso, "", UserInfo.class);
						} catch (Exception e) {
								e.printStackTrace();
						}
						// Third-party replies with no parseable user do nothing. A user without
						// user_id opens ThridLoginActivity with request code 0, and a user with
						// one signs in. Password replies always go to handleLoginSuccess.
						if (isThridLogin) {
								if (mUserInfo != null) {
										if (StringUtils.isNullOrEmpty(mUserInfo.user_id)) {
												startActivityForResult(new Intent(LoginActivity.this, ThridLoginActivity.class).putExtra("ThirdModel", mThirdModel), 0);
										} else {
												handleLoginSuccess(msg, res);
										}
								}
						} else {
								handleLoginSuccess(msg, res);
						}
				} catch (Exception e) {
						e.printStackTrace();
				}
		}
		
		private void handleLoginSuccess(String msg, String res) throws Exception {
				DsLogUtil.e("info", "mUserInfo---"+mUserInfo);
				// The token is set whenever a user parsed, even if res is not "success".
				if (mUserInfo != null) AppConstant.TOKEN = mUserInfo.sesstoken;
				// Success needs res equal to "success" and a parsed user. The user is then stored
				// as "Userinfo", CircleFragment is flagged to reload, the easemob field is parsed
				// into an HxUser for LoginUtils.loginHx, and the main tab screen replaces this
				// one.
				if ("success".equals(res) && mUserInfo != null) {
						mDsShareUtils.setShareForEntry("Userinfo", mUserInfo);
						CircleFragment.isChange=true;
						HxUser mPostItem = JsonUtils.getBean(mUserInfo.easemob, null, null, HxUser.class);
						LoginUtils.loginHx(mPostItem, mUserInfo, LoginActivity.this);
						StringUtils.closeInputSoftState(LoginActivity.this);
						Intent mIntent = new Intent();
						mIntent.setClass(LoginActivity.this, MainTabActivity.class);
				     	startActivity(mIntent);
				     	LoginActivity.this.finish();	
						
				} else {
						// Otherwise the server's msg is shown. If JSON parsing throws in between,
						// the caller catches it and nothing is shown.
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
						LogUtils.e("msg---" + msg);
				}
		}
		
		/**
		 * 显示赞,评论,订阅程序的红点
		 * 
		 * @param json
		 */
		private void setNewSms(String json) {
				try {
						List<String> listso1 = new ArrayList<String>();
						listso1.add("data");
						listso1.add("badges");
						// Reads the bean at data.badges and copies its five counts into mVersion.
						// If either object is null, the exception is caught and neither the save
						// nor the broadcast happens.
						Badges mBadges = JsonUtils.getBean(json, listso1, "", Badges.class);
						mVersion.dialog_badge = mBadges.dialog_badge;
						mVersion.sns_badge = mBadges.sns_badge;
						mVersion.message_badge = mBadges.message_badge;
						mVersion.consult_badge = mBadges.consult_badge;
						mVersion.consult2_badge = mBadges.consult2_badge;
						mDsShareUtils.setShareForEntry("download", mVersion);
						// Broadcasts the "login_success" action after the counts are saved.
						Intent mIntent = new Intent("login_success");
						sendBroadcast(mIntent);
				} catch (Exception e) {
						e.printStackTrace();
				}
		}
		
		/**监听edittext*/
		TextWatcher mTextWatcher = new TextWatcher() {
				// temp, editStart and editEnd are only assigned here; the button state is computed
				// from both fields in afterTextChanged.
				private CharSequence temp;
				private int editStart;
				private int editEnd;
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						temp = s;
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
						// Both fields are re-read on every change, since the watcher cannot tell
						// which one fired.
						String mPhone = mEditPhone.getText().toString().trim();
						String mPass = mEditPass.getText().toString().trim();
						// 检测输入的手机号码是否是正确的
						boolean isPhone = mPhone.matches("^1[3-9][0-9]{9}$");
						// 检测输入的密码是否是正确的
						boolean isPassWord = !StringUtils.isNullOrEmpty(mPass)&&mPass.length()>5;
						// The phone must be 11 digits, with 1 first and 3 to 9 second:
						// "13812345678" passes and "12812345678" fails. The trimmed password needs
						// 6 or more characters: "abc123" passes and "abc12" fails.
						boolean isLoginSuccess= (isPhone && isPassWord);
						// 登录按钮点亮状态
						mBtnLogin.setEnabled(isLoginSuccess);
						mBtnLogin.setBackgroundResource(isLoginSuccess?R.drawable.login_register_selecter:R.drawable.loginerror);
						mBtnLogin.setAlpha(isLoginSuccess?1:0.5f);
						
				}
		};
}
