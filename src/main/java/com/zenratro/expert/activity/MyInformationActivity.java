/*
 * Edits the signed-in user's profile (avatar, nickname, gender, location, signature and a grid of
 * babies), starting from the UserInfo cached by DsShareUtils under "Userinfo". fillData copies
 * that cache into the views, mProvince and the babies list, which GridAdapter renders and the
 * click listeners change in place. One shared click listener serves both PhotoDialog, whose two
 * buttons mean gallery/camera or male/female depending on pickType, and AddBabyDialog. Saving runs
 * in order: with a new avatar bitmap it fetches an upload token, uploads the image, then calls
 * mSubmitInfomation; without one it submits directly. isRunning and mProcessDialog are shared by
 * these asynchronous steps.
 */
package com.zenratro.expert.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.R;
import com.zenratro.expert.adapter.GridAdapter;
import com.zenratro.expert.data.Baby;
import com.zenratro.expert.data.Province;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.CalendarUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.TouXiangUtils;
import com.zenratro.expert.utils.Utils;
import com.zenratro.expert.view.AddBabyDialog;
import com.zenratro.expert.view.MyGridView;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.expert.view.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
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
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@ContentView(R.layout.activity_my)
public class MyInformationActivity extends BaseActivity {
	private BitmapUtils mBitmapUtils;
	private Context mContext;
	private DsHttpUtils http;
	/**
	 * Cropped avatar set in onActivityResult; when non-null, saving goes through the token and
	 * upload steps before the profile is posted.
	 */
	Bitmap bitmap;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	private UserInfo mUserInfo;
	@ViewInject(R.id.iv_touxiang)
    private RoundImageView iv_touxiang;
	@ViewInject(R.id.et_nichen)
	private EditText et_nichen;
	@ViewInject(R.id.tv_gender)
	private TextView tv_gender;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.et_qianming)
	private EditText et_qianming;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack; 
	private DsShareUtils mDsShareUtils;
	@ViewInject(R.id.rl_gender)
	private RelativeLayout rl_gender;
	@ViewInject(R.id.rl_address)
	private RelativeLayout rl_address;
	
	@ViewInject(R.id.view_line)
	private View view_line;
	
	@ViewInject(R.id.ll_ziliao_baby)
	private LinearLayout ll_ziliao_baby;
	
	
	private Dialog mProcessDialog;
	@ViewInject(R.id.mMyGridView)
	private MyGridView mMyGridView;
	private AddBabyDialog mAddBabyDialog;
	private GridAdapter mGridAdapter;
	/**
	 * Holds the real babies plus, while there are fewer than six, one trailing placeholder Baby
	 * with no birthday that the grid shows as the add slot.
	 */
	private ArrayList<Baby> babies;
	private boolean isUpdate = false;//记录是新增宝宝还是修改
	/**
	 * Starts as the placeholder appended by fillData and is later reused for each baby built in
	 * the confirm handler.
	 */
	private Baby mBaby;
	/**
	 * Index of the baby being edited, set on a grid click and read when an edit is confirmed.
	 */
	private int positon;
	@ViewInject(R.id.mEditBaby)
	private TextView mEditBaby; 
	private PhotoDialog dialog;
	/**
	 * 0 when PhotoDialog was opened from the avatar, 1 when opened from the gender row; decides
	 * what the dialog's two buttons do.
	 */
	private int pickType;
	
	@ViewInject(R.id.ll_ziliao)
	private RelativeLayout ll_ziliao; 
	
	
	/**
	 * 0 means not set, 1 male, 2 female, matching the values fillData reads from UserInfo.gender.
	 */
	private int gender=0;
	
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "header.jpg";
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE = 2;
	private RequestParams params;
	private String url;
	/**
	 * True while a save is in flight; the save button ignores taps until a failure or success path
	 * clears it.
	 */
	private boolean isRunning=false;
	
	private Province mProvince;
	private int type;
	
	@ViewInject(R.id.mTVSave)
	private TextView mTVSave; 
	
	/**
	 * Read from the "isThrid" intent extra; picks result code 50005 instead of 100 on every exit
	 * path.
	 */
	private boolean mFrom=false;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to run before initData, which writes to injected views such as mTVtitle
		// and mMyGridView.
		ViewUtils.inject(this);
		
		initData();
		
		cancelKeyboard();
		
		
	}
	private void cancelKeyboard(){
		 // Keeps the soft keyboard hidden when the screen opens and resizes the layout when it
		 // does appear, so the edit fields stay visible.
		 getWindow().setSoftInputMode(  
	                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |   
	                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
	}
	
	@OnClick({R.id.mIVBack,R.id.iv_touxiang,R.id.rl_gender,R.id.mTVSave,R.id.rl_address,R.id.mEditBaby})
	public void testButtonClick(View v){
		switch (v.getId()) {
		case R.id.mIVBack:
			// The back arrow, the hardware back key and a successful save all set the same result
			// code before finishing.
			if (mFrom) {
				setResult(50005);
			}else {
				setResult(100);
			}
			finish();
			break;
		case R.id.iv_touxiang:
			// PhotoDialog is built with the same mode number as pickType, and mClickListener reads
			// pickType to interpret its buttons.
			pickType=0;
			dialog = new PhotoDialog(mContext,mClickListener, 0);
			dialog.show();
			break;
		case R.id.rl_gender:
			pickType=1;
			dialog = new PhotoDialog(mContext,mClickListener, 1);
			dialog.show();
			break;
		case R.id.rl_address:
			
			Intent mi =new Intent(mContext,SelectProvinceActivity.class);
			mi.putExtra("Province", mProvince);
			startActivityForResult(mi, 0);
			break;
		
		case R.id.mEditBaby:
			// Opens the baby dialog on mBaby with update off; the confirm handler still decides
			// add or edit from the isUpdate field as last set by a grid click.
			mAddBabyDialog=new AddBabyDialog(mContext, mClickListener, mBaby, false);
			mAddBabyDialog.show();
			break;
		case R.id.mTVSave:
			// Index 0 is the placeholder when no real baby exists, so an empty birthday there
			// means the list holds no babies.
			if (babies.size()==0||StringUtils.isNullOrEmpty(babies.get(0).birthday)) {
				Toast.makeText(mContext, "至少添加一个宝宝！", Toast.LENGTH_LONG).show();
			}else if (StringUtils.isNullOrEmpty(et_nichen.getText().toString())) {
				Toast.makeText(mContext, "昵称不能为空！", Toast.LENGTH_LONG).show();
			}else {
				if (!isRunning) {
					if (bitmap==null) {
						mSubmitInfomation(null);
					}else {
						// The avatar must be uploaded first because the profile post sends the
						// stored key returned by the upload.
						getQNToken();
					}
				}
				
				
				
			}
			
			
			break;
		default:
			break;
		}
		
	}
	
	
	
	private void initData() {
		mContext=MyInformationActivity.this;
		http=new DsHttpUtils(MyInformationActivity.this);
		mDsShareUtils = new DsShareUtils(MyInformationActivity.this);
		

		mTVtitle.setText("个人资料");

		mUserInfo=mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mFrom=getIntent().getBooleanExtra("isThrid", false);
		
		
		// Cache configuration 3 is used for this field, while fillData loads the avatar through a
		// separate instance with configuration 4.
		mBitmapUtils = BitmapHelp.getBitmapUtils(mContext,3);
		
		mTVSave.setVisibility(View.VISIBLE);
		// The list and placeholder must exist before fillData fills them; the adapter is created
		// afterwards on the same list object, so later edits plus notifyDataSetChanged refresh the
		// grid.
		babies=new ArrayList<Baby>();
		mBaby=new Baby();
		fillData();
		
		
		mGridAdapter=new GridAdapter(babies,mContext);
		mMyGridView.setAdapter(mGridAdapter);
		
		registerListener();
	}

	private void fillData() {
		
		
		// Starts empty and copies only the non-empty location fields from UserInfo, so a blank
		// cached value never overwrites another.
		mProvince=new Province();
		if (!StringUtils.isNullOrEmpty(mUserInfo.avatar)) {
			BitmapHelp.getBitmapUtils(mContext, 4).display(iv_touxiang, mUserInfo.avatar);
		}
		if (!StringUtils.isNullOrEmpty(mUserInfo.name)) {
			et_nichen.setText(mUserInfo.name); 
		}
		
		if (!StringUtils.isNullOrEmpty(mUserInfo.gender)) {
			
			// Any numeric value other than 1 or 2 is shown as not set and leaves gender at 0.
			if(Integer.valueOf(mUserInfo.gender)==1){
				tv_gender.setText("男");
				gender=1;
			}else if (Integer.valueOf(mUserInfo.gender)==2) {
				tv_gender.setText("女");
				gender=2;
			}else{
				tv_gender.setText("未设置");
				gender=0;
			}
		}else{
			gender=0;
			tv_gender.setText("未设置");
		}
		
		if (!StringUtils.isNullOrEmpty(mUserInfo.location)) {
			tv_address.setText(mUserInfo.location); 
			
		}
		
		
		if (!StringUtils.isNullOrEmpty(mUserInfo.city_name)) {
			mProvince.name=mUserInfo.city_name;
		}
		if (!StringUtils.isNullOrEmpty(mUserInfo.city_id)) {
			mProvince.city_id=mUserInfo.city_id;
		}
		if (!StringUtils.isNullOrEmpty(mUserInfo.province_name)) {
			mProvince.province_name=mUserInfo.province_name;
		}
		if (!StringUtils.isNullOrEmpty(mUserInfo.province_id)) {
			mProvince.province_id=mUserInfo.province_id;
		}
		

		if (!StringUtils.isNullOrEmpty(mUserInfo.introduction)) {
			et_qianming.setText(mUserInfo.introduction);
		}
		
		if (!StringUtils.isNullOrEmpty(mUserInfo.babies)) {
			// The cached babies field is a JSON array string parsed with fastjson into Baby
			// objects.
			List<Baby> mBabies = JSONObject.parseArray(mUserInfo.babies, Baby.class);
			babies.addAll(mBabies);
		}
		// Appends the add slot only while fewer than six babies are stored; with six, the grid has
		// no empty cell.
		if (babies.size()<6) {
			babies.add(mBaby);
		}
		
	}

	private void registerListener() {
		mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				DsLogUtil.e("info", "---babies.get(position)--"+babies.get(position).toString());
				
				// An empty birthday marks the placeholder, so tapping it adds a baby; tapping a
				// real baby records its index and edits it.
				if (StringUtils.isNullOrEmpty(babies.get(position).birthday)) {
					isUpdate=false;
					mAddBabyDialog=new AddBabyDialog(mContext, mClickListener, babies.get(position), isUpdate);
					mAddBabyDialog.show();
				}else {
					positon = position;
					isUpdate=true;
					mAddBabyDialog=new AddBabyDialog(mContext, mClickListener, babies.get(position), isUpdate);
					mAddBabyDialog.show();
				}
			}
		});
		mMyGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only real babies can be deleted; returning true below consumes the long press so
				// the item click does not also fire.
				if (!StringUtils.isNullOrEmpty(babies.get(position).birthday)) {
					Dialog dialog = new AlertDialog.Builder(mContext)
					.setTitle("确定删除吗？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// With six real babies there is no placeholder, so after removing one
							// a fresh placeholder is appended; otherwise the existing placeholder
							// stays last.
							if (babies.size()==6&&!StringUtils.isNullOrEmpty(babies.get(babies.size()-1).birthday)) {
								babies.remove(position);
								mBaby=new Baby();
								mBaby.isFinish=false;
								babies.add(mBaby);
								
							}else {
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
		et_qianming.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Warns only when the length reaches exactly 30; this watcher does not change the
				// text.
				if (s.length()==30) {
					
					Toast.makeText(mContext, "签名不能超过30个字符！", Toast.LENGTH_LONG).show();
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
		et_nichen.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Warns only when the length reaches exactly 12; this watcher does not change the
				// text.
				if (s.length()==12) {
					
					Toast.makeText(mContext, "签名不能超过12个字符！", Toast.LENGTH_LONG).show();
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
		
	
	}

	/**
	 * Builds the baby fields of the update form, keyed by list index, for example
	 * babies[0]['gender'], and skips entries without a birthday; for [A, B, placeholder] only
	 * indexes 0 and 1 are sent.
	 */
	private RequestParams getParams(ArrayList<Baby> babies) {
		
		RequestParams params = new RequestParams();
		for (int i=0;i<babies.size();i++) {
			DsLogUtil.e("info", "babies---"+babies.get(i).toString());
			if (!StringUtils.isNullOrEmpty(babies.get(i).birthday)) {
				
				params.addBodyParameter("babies["+i+"]['gender']", babies.get(i).gender);
				params.addBodyParameter("babies["+i+"]['birthday']", babies.get(i).birthday);
				
				// A missing friendly_birthday is derived from the birthday through
				// CalendarUtils.getAge.
				if (StringUtils.isNullOrEmpty(babies.get(i).friendly_birthday)) {
					params.addBodyParameter("babies["+i+"]['friendly_birthday']", CalendarUtils.getAge(babies.get(i).birthday));

				}else {
					params.addBodyParameter("babies["+i+"]['friendly_birthday']", babies.get(i).friendly_birthday);

				}
				
				
			}
			
			
		}
		
		return params;
		
	}
	
	
	/**
	 * First step of saving with a new avatar: requests an upload token and object key, then hands
	 * them to getQINIU.
	 */
	private void getQNToken() {
		http.send(
				HttpRequest.HttpMethod.POST,
				"https://api.app.example/uploadtoken",
				
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						isRunning = false;
						mProcessDialog.dismiss();
						mProcessDialog=null;
						Toast.makeText(mContext, "个人资料保存失败", Toast.LENGTH_LONG).show();

					}

    
					@Override
					public void onStart() {
						super.onStart();
						isRunning = true;
						// Shows the progress dialog only if none is open; the later submit step
						// applies the same check, so one dialog covers the whole chain.
						if (mProcessDialog == null) {
							mProcessDialog = Utils.showProcessDialog(mContext);
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The response's data field is itself a JSON string, so it is parsed a
							// second time to read upload_token and qiniu_key.
							String msg = new org.json.JSONObject(responseInfo.result
									.toString()).optString("data");
							org.json.JSONObject object = new org.json.JSONObject(msg);
							String upload_token = object.optString("upload_token");
							String qiniu_key = object.optString("qiniu_key");
							
							
							getQINIU(upload_token,qiniu_key);

							DsLogUtil.e("info", "upload_token received");
							DsLogUtil.e("info", "qiniu_key====="+qiniu_key);
						} catch (JSONException e) {
							e.printStackTrace();
							isRunning = false;
							if (mProcessDialog != null) {
								mProcessDialog.dismiss();
								mProcessDialog=null;
							}
							Toast.makeText(mContext, "个人资料保存失败", Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	/**
	 * Uploads the avatar bitmap as bytes under the server-issued key and token; on success the
	 * returned key becomes the avatar value passed to mSubmitInfomation.
	 */
	private void getQINIU(String qiniuToken,String qiniu_key){
		
		byte[] bs = TouXiangUtils.Bitmap2Bytes(bitmap);
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(bs, qiniu_key, qiniuToken, new UpCompletionHandler() {

			@Override
			public void complete(String key, com.qiniu.android.http.ResponseInfo info,
					org.json.JSONObject response) {

				try {
					// An empty error string counts as success; any error closes the progress
					// dialog and clears isRunning so the user can try again.
					if (StringUtils.isNullOrEmpty(info.error)) {

						mSubmitInfomation(key);
					
					}else {
						mProcessDialog.dismiss();
						mProcessDialog=null;
						Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_LONG).show();
						

						isRunning = false;
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, null);
		
	}
	
	/**
	 * Posts the whole profile; avatar is the uploaded key, or null to resend the cached avatar
	 * URL.
	 */
	private void mSubmitInfomation(String avatar) {
		
		
		
		final RequestParams params = getParams(babies);
		
		if (StringUtils.isNullOrEmpty(avatar)) {
			
			params.addBodyParameter("avatar", mUserInfo.avatar);
		}else {
			params.addBodyParameter("avatar", avatar);
		}
		
		if (!StringUtils.isNullOrEmpty(et_nichen.getText().toString().trim())) {
			params.addBodyParameter("name", et_nichen.getText().toString().trim());
		}
		// When no gender was picked here, the stored 1 or 2 is resent; if nothing is stored, no
		// gender field is sent.
		if (gender==0) {
			if (StringUtils.isNullOrEmpty(mUserInfo.gender)) {
				// no stored gender to fall back on
			}else if (Integer.valueOf(mUserInfo.gender)==1) {
				params.addBodyParameter("gender", "1");
			}else if (Integer.valueOf(mUserInfo.gender)==2) {
				params.addBodyParameter("gender", "2");
			}
		
		}else if (gender==1) {
			params.addBodyParameter("gender", "1");
		}else if (gender==2) {
			params.addBodyParameter("gender", "2");
		}
		
		
		if (StringUtils.isNullOrEmpty(et_qianming.getText().toString())) {
			params.addBodyParameter("introduction", et_qianming.getText().toString());
		}else {
			
			params.addBodyParameter("introduction", et_qianming.getText().toString());
		}

		
		
		
		// Sends the chosen city_id when there is one, otherwise falls back to the cached
		// province_id.
		if (mProvince!=null) {
			if (!StringUtils.isNullOrEmpty(mProvince.city_id)) {

				params.addBodyParameter("city_id", mProvince.city_id);
			}else{
				params.addBodyParameter("city_id", mUserInfo.province_id);
		
			}
			
			
		}else{
			params.addBodyParameter("city_id", mUserInfo.province_id);
		}
		

		// The session token travels as a request header, not as a form field.
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		
		LogUtils.e("https://api.app.example/user/update" +"?"+params.toString());

		http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/user/update", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						DsLogUtil.e("info", "--onStart----");
						isRunning = true;
						if (mProcessDialog == null) {
							mProcessDialog = Utils.showProcessDialog(mContext);
						}

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						DsLogUtil.e("info", "--onLoading----");
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						DsLogUtil.e("info", "--onFailure----");
						Toast.makeText(mContext, "个人资料保存失败", Toast.LENGTH_LONG).show();
						
						mProcessDialog.dismiss();
						mProcessDialog=null;
						isRunning = false;
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						org.json.JSONObject jsonObject = null;
						// The dialog and isRunning are reset before parsing, so a malformed body
						// still leaves the screen usable.
						mProcessDialog.dismiss();
						mProcessDialog=null;
						isRunning = false;
						try {
							jsonObject = new org.json.JSONObject(responseInfo.result
									.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "个人资料保存失败", Toast.LENGTH_LONG).show();
							return;
						}
						String msg = jsonObject.optString("msg");
						String res = jsonObject.optString("res");
						String data = jsonObject.optString("data");
						List<String> listso = new ArrayList<String>();
						listso.add("data");
						listso.add("user");
						try {
							// Replaces mUserInfo with the object found under data then user in the
							// response; if that fails, the previous UserInfo is kept.
							mUserInfo = JsonUtils.getBean(responseInfo.result
									.toString(), listso, "", UserInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Only a res of "success" stores the new session token globally, persists
						// the profile and closes the screen; otherwise the server's msg is shown.
						if (res.equals("success")) {

							AppConstant.TOKEN = mUserInfo.sesstoken;
							mDsShareUtils.setShareForEntry("Userinfo", mUserInfo);
							DsLogUtil.e("info", "mUserInfo---"+mUserInfo.toString());
							Toast.makeText(mContext, "个人信息保存成功", Toast.LENGTH_LONG).show();

							
							if (mFrom) {
								setResult(50005);
							}else {
								setResult(100);
							}
							
							finish();

						} else {
							Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
						}

						DsLogUtil.e("info",
								"responseInfo.result---" + responseInfo.result);
					}
				});
	}

	
	
	/**
	 * Shared by PhotoDialog and AddBabyDialog and dispatches on the clicked button's id.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBtnSureBaby:
				// isSelectBoy returns 0 when no gender was picked, 1 for boy and 2 for girl.
				if (mAddBabyDialog.isSelectBoy()==0) {
					Toast.makeText(mContext, "请选择宝宝性别", 2000).show();
				}else {
					String ss=mAddBabyDialog.getTime();
					// A negative month count from CalendarUtils.getMonths rejects the date before
					// any Baby is built.
					if (CalendarUtils.getMonths(ss)<0) {
						Toast.makeText(mContext, "选择的日期不正确", 2000).show();
						
					}else {
						
						mBaby=new Baby();
						mBaby.birthday=ss;
						mBaby.friendly_birthday=CalendarUtils.getAge(ss);

						if (mAddBabyDialog.isSelectBoy()==1) {
							mBaby.gender="1";
						}else if (mAddBabyDialog.isSelectBoy()==2) {
							mBaby.gender="2";
						}
						mAddBabyDialog.dismiss();
						DsLogUtil.e("info", "isUpdate-ppp--"+isUpdate);
						
						if (!isUpdate) {
							// Inserts before the trailing placeholder; with five babies the list
							// grows to seven, so index 5 is marked finished and the placeholder is
							// dropped, leaving six.
							babies.add(babies.size()-1, mBaby);
							for (int i = 0; i < babies.size(); i++) {
								DsLogUtil.e("info", "--mBaby--"+babies.get(i).toString());
							}
							if(babies.size()==7){
								babies.get(5).isFinish=true;
								babies.remove(babies.size()-1);
							}
							
						}else {
							// Editing in place keeps the size; with a full list of six, the
							// replacement is marked finished like the baby it replaces.
							if (babies.size()==6) {
								mBaby.isFinish=true;
							}
							babies.remove(positon);
							babies.add(positon, mBaby);
						}
						mGridAdapter.notifyDataSetChanged();
						ll_ziliao.setVisibility(View.GONE);
						ll_ziliao_baby.setVisibility(View.VISIBLE);
						
						
					}
				}
				break;
			case R.id.mBtnCancelBaby:
				mAddBabyDialog.dismiss();
				break;
			case R.id.mBtnPhoto:
				// From the avatar row the buttons start gallery or camera picking; from the gender
				// row they set male or female directly.
				if (pickType==0) {
		    		  TouXiangUtils.gallery(MyInformationActivity.this);

				}else if (pickType==1) {
					gender=1;
					tv_gender.setText("男");
				}
				
				dialog.dismiss();
				break;
			case R.id.mBtnCarmera:
				if (pickType==0) {
					TouXiangUtils.camera(MyInformationActivity.this);

				}else if (pickType==1) {
					gender=2;
					tv_gender.setText("女");
				}
				
				dialog.dismiss();
				break;
			case R.id.mBtnCancel:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	// Result code 10001 is checked without a request code; it carries the Province chosen in
	// SelectProvinceActivity, and the address is shown as province name, a space, then city name.
	if (resultCode == 10001) {
			mProvince=(Province) data.getSerializableExtra("Province");
			tv_address.setText(mProvince.province_name+" "+mProvince.name);
			
			
			} else if (requestCode == 10002) {
			if (data != null) {
				Uri uri = data.getData();
				// The returned image URI goes to TouXiangUtils.crop; request code 10004 later
				// delivers the cropped result.
				TouXiangUtils.crop(uri, this);
			}
		} else if (requestCode == 10003 && resultCode == RESULT_OK) {
			if (TouXiangUtils.isSdcardExisting()) {
				// The captured photo is read from the fixed file name on external storage before
				// cropping.
				TouXiangUtils.tempFile = new File(Environment
						.getExternalStorageDirectory(),
						TouXiangUtils.PHOTO_FILE_NAME);
				TouXiangUtils.crop(Uri.fromFile(TouXiangUtils.tempFile), this);
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (requestCode == 10004) {
			if (data != null) {
				// The cropped image arrives as the "data" extra; keeping it in bitmap is what
				// makes the next save upload an avatar.
				bitmap = data.getParcelableExtra("data");
				iv_touxiang.setImageBitmap(bitmap);
			}
			
			try {
				
				// The temporary photo file is deleted even when no image came back, and any
				// failure here is only logged.
				TouXiangUtils.tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back sets the same result code as the back arrow and finishes; other keys go to the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			
			if (mFrom) {
				setResult(50005);
			}else {
				setResult(100);
			}
			
			finish();
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
