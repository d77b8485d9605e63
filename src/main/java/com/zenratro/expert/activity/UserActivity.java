/*
 * Profile setup screen where the user enters a name, picks a gender, sets an avatar from the
 * gallery or camera, and keeps a grid of up to six babies. The babies list normally ends in an
 * empty Baby that acts as the grid's add slot. Tapping an entry opens AddBabyDialog in add or edit
 * mode, and mClickListener applies the result. Saving with an avatar chains a token request, a
 * Qiniu byte upload and the profile POST. Saving without an avatar posts directly. A successful
 * response is stored as "Userinfo" and closes the screen with result 50005.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.GridAdapter;
import com.zenratro.expert.data.Baby;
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
import com.zenratro.expert.view.AddBabyDialog;
import com.zenratro.expert.view.PhotoDialog;
import com.zenratro.expert.view.RoundImageView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.user_activity)
public class UserActivity extends BaseActivity {

	private static final int CAMERA_REQUEST_CODE = 1;
	private static final String IMAGE_FILE_NAME = "header.jpg";
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESIZE_REQUEST_CODE = 2;
	@ViewInject(R.id.tv_skip_activity)
	private TextView tv_skip_activity;
	@ViewInject(R.id.iv_header_bg)
	private ImageView iv_header_bg;
	@ViewInject(R.id.mMyGridView)
	private GridView mMyGridView;
	@ViewInject(R.id.mCircleImage)
	private RoundImageView mCircleImage;
	@ViewInject(R.id.mEditBaby)
	private TextView mEditBaby;
	@ViewInject(R.id.mEditName)
	private EditText mEditName;
	@ViewInject(R.id.mEditSex)
	private TextView mEditSex;
	@ViewInject(R.id.mBtnSave)
	private Button mBtnSave;
	@ViewInject(R.id.ll_user)
	private LinearLayout ll_user;
	@ViewInject(R.id.ll_ziliao)
	private LinearLayout ll_ziliao;
	@ViewInject(R.id.rl_bg)
	private RelativeLayout rl_bg;
	@ViewInject(R.id.ll_ziliao_baby)
	private LinearLayout ll_ziliao_baby;
	
	private int type;
	private String path;
	private String url;
	/**
	 * Chooses what the shared PhotoDialog buttons mean: 0 picks an avatar source, 1 picks a
	 * gender. It is set just before the dialog is shown.
	 */
	private int dialogType;
	private PhotoDialog dialog;
	/**
	 * Cropped avatar from onActivityResult; when non-null, Save uploads it before submitting the
	 * profile.
	 */
	private Bitmap bitmap;
	private Context mContext;
	private ArrayList<Baby> babies;
	private RequestParams params;
	private DsHttpUtils http;
	/**
	 * The most recently created Baby. It starts as the initial empty add-slot entry.
	 */
	private Baby mBaby;
	private GridAdapter mGridAdapter;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	/**
	 * True when the baby dialog edits an existing entry at positon, false when it adds a new one.
	 */
	private boolean isUpdate = false;
	private AddBabyDialog mAddBabyDialog;
	private int positon;
	private int gender = 0; //0 未选  1 男 2 女
	private String bendi = "";
	private boolean isRunning = false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Sets the xUtils log tag prefix and turns off its info-level logging for this screen.
		LogUtils.customTagPrefix = "UserActivity";
		LogUtils.allowI = false;
		// Fills the @ViewInject fields, sets the @ContentView layout and binds @OnClick. It must
		// precede initData, which uses mMyGridView.
		ViewUtils.inject(this);
		initData();
		registListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns result 50005, the same code that skip and a successful save use.
			setResult(50005);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void registListener() {
		mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DsLogUtil.e("info", "---babies.get(position)--"+babies.get(position).toString());
				// An entry with no birthday is the add slot, so the dialog opens in add mode;
				// otherwise the tapped position is recorded for replacement.
				if(StringUtils.isNullOrEmpty(babies.get(position).brith)){
					isUpdate = false;
					mAddBabyDialog = new AddBabyDialog(mContext,mClickListener, babies.get(position),false);
					mAddBabyDialog.show();
				}else{
					positon = position;
					isUpdate = true;
					mAddBabyDialog = new AddBabyDialog(mContext,mClickListener, babies.get(position),true);
					mAddBabyDialog.show();
				}
			}
		});
		
		mMyGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only real babies can be deleted. A long press on the add slot does nothing, but
				// it is still consumed by returning true.
				if(!StringUtils.isNullOrEmpty(babies.get(position).brith)){
					Dialog dialog = new AlertDialog.Builder(mContext).setTitle("确定删除吗？").setNegativeButton("取消",null).setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// When six babies fill the list, a fresh empty Baby is appended
								// after the removal, giving back an add slot.
								if(babies.size()==6&&!StringUtils.isNullOrEmpty(babies.get(babies.size()-1).brith)){
									babies.remove(position);
									mBaby = new Baby();
									mBaby.isFinish = false;
									babies.add(mBaby);
								}else{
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

	private void initData() {
		http = new DsHttpUtils(this);
		mContext = this;
		// Seeds the list with one empty Baby, so the grid starts with just the add slot.
		babies = new ArrayList<>();
		mBaby = new Baby();
		babies.add(mBaby);
		mGridAdapter = new GridAdapter(babies,mContext);
		mMyGridView.setAdapter(mGridAdapter);
		mDsShareUtils = new DsShareUtils(mContext);
		// Header images load only when stored user info exists under "Userinfo".
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if(mUserInfo!=null){
			BitmapHelp.getBitmapUtils(mContext,5).display(iv_header_bg,mUserInfo.background);
			BitmapHelp.getBitmapUtils(mContext,4).display(mCircleImage,mUserInfo.avatar);
		}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// With dialogType 0 these buttons launch the gallery or camera; with dialogType 1 they
			// set gender 1 (男) or 2 (女).
			case R.id.mBtnPhoto:
				// 从图库中加载
				if (dialogType == 0) {
					TouXiangUtils.gallery(UserActivity.this);
				} else if (dialogType == 1) {
					gender = 1;
					mEditSex.setText("男");
				}
				dialog.dismiss();
				break;
			case R.id.mBtnCarmera:
				// 现在拍照
				if (dialogType == 0) {
					TouXiangUtils.camera(UserActivity.this);
				} else if (dialogType == 1) {
					gender = 2;
					mEditSex.setText("女");
				}
				dialog.dismiss();
				break;
			case R.id.mBtnCancel:
				dialog.dismiss();
				break;
			case R.id.mBtnSureBaby:
				// isSelectBoy is read as 0 for no choice, 1 for boy and 2 for girl.
				if(mAddBabyDialog.isSelectBoy()==0){
					Toast.makeText(mContext, "请选择宝宝性别", 2000).show();
					return;
				}
				String ss = mAddBabyDialog.getTime();
				int k = CalendarUtils.getMonths(ss);
				// A negative month count from CalendarUtils is rejected, and the dialog stays
				// open.
				if(k<0){
					Toast.makeText(mContext, "选择的日期不正确", 2000).show();
					return;
				}
				mBaby = new Baby();
				// Both fields get the date; brith is the one the grid, deletion and getParams
				// check.
				mBaby.brith = mBaby.birthday = ss;
				if(mAddBabyDialog.isSelectBoy()==1){
					mBaby.gender = "1";
				}else if (mAddBabyDialog.isSelectBoy()==2) {
					mBaby.gender = "2";
				}
				mAddBabyDialog.dismiss();
				DsLogUtil.e("info", "isUpdate-ppp--"+isUpdate);
				if(isUpdate==false){
					// Inserting before the last index keeps the add slot at the end. For example,
					// [A, slot] becomes [A, B, slot].
					babies.add(babies.size()-1, mBaby);
					for (int i = 0; i < babies.size(); i++) {
						DsLogUtil.e("info", "--mBaby--"+babies.get(i).toString());
					}
					// Adding the sixth baby to [A..E, slot] gives size 7. The new entry at index 5
					// is marked isFinish and the add slot is dropped, so at most six babies
					// remain.
					if (babies.size()==7) {
						babies.get(5).isFinish = true;
						babies.remove(babies.size()-1);
					}
				}else{
					// When the sixth entry is replaced, the replacement carries isFinish, matching
					// the sixth entry after the add branch.
					if(babies.size()==6&&positon==5){
						mBaby.isFinish = true;
					}
					// Removing and then inserting at positon replaces the entry in place and keeps
					// the grid order.
					babies.remove(positon);
					babies.add(positon, mBaby);
				}		
				mGridAdapter.notifyDataSetChanged();
				// After the first confirmed baby, the baby section replaces the profile section.
				ll_ziliao.setVisibility(View.GONE);
				ll_ziliao_baby.setVisibility(View.VISIBLE);
				break;
			case R.id.mBtnCancelBaby:
				mAddBabyDialog.dismiss();
				break;
			}
		}
	};
	

	@OnClick({ 2131427390, 2131428047, 2131428046, 2131427414, 2131428048, 2131427422, 2131428049 })
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.tv_skip_activity:
			setResult(50005);
			finish();
			break;
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mEditBaby:
			isUpdate = false;
			// Opens the add dialog with the current mBaby; the entry is inserted only when the
			// dialog is confirmed.
			mAddBabyDialog = new AddBabyDialog(mContext,mClickListener, mBaby,false);
			mAddBabyDialog.show();
			break;
		case R.id.mCircleImage:
			dialogType = 0;
			dialog = new PhotoDialog(mContext, mClickListener,0);
			dialog.show();
			break;
		case R.id.mEditSex:
			dialogType = 1;
			dialog = new PhotoDialog(mContext, mClickListener,1);
			dialog.show();
			break;
		case R.id.mBtnSave:
			// If nothing was entered, the screen closes without any request.
			if(isEmptyForZiLiao()){
				setResult(50005);
				finish();
				return;
			}
			// With an avatar, the order is token, then Qiniu upload, then mSubmitInfomation with
			// the returned key.
			if(bitmap!=null){
				getQNToken();
			}else{
				mSubmitInfomation(null);
			}
			break;
		}
	}
	private boolean isEmptyForZiLiao(){
		// Babies are checked through the first entry, which has a birthday once any baby is added.
		if(StringUtils.isNullOrEmpty(mEditName.getText().toString().trim())&&gender==0&&bitmap==null&&StringUtils.isNullOrEmpty(babies.get(0).brith)){
			return true;
		}
		return false;
	}
	/**
	 * Only entries with a birthday are sent, indexed by list position. The add slot is always
	 * last, so the indices run without gaps; for example, [A, B, slot] yields babies[0] and
	 * babies[1].
	 */
	private RequestParams getParams(ArrayList<Baby> babies) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < babies.size(); i++) {
			if(!StringUtils.isNullOrEmpty(babies.get(i).brith)){
				params.addBodyParameter("babies[" + i + "]['gender']", babies.get(i).gender);
				params.addBodyParameter("babies[" + i + "]['birthday']", babies.get(i).brith);
			}
		}
		return params;
	}
	
	/**
	 * avatar is the Qiniu key of the uploaded image, or null when no new avatar was chosen.
	 */
	private void mSubmitInfomation(String avatar) {
		RequestParams params = getParams(babies);
		if(!StringUtils.isNullOrEmpty(avatar)){
			params.addBodyParameter("avatar", avatar);
		}
		if(!StringUtils.isNullOrEmpty(mEditName.getText().toString().trim())){
			params.addBodyParameter("name", mEditName.getText().toString().trim());
		}
		// Gender is sent only when chosen; 0 leaves the server value untouched by this request.
		if(gender!=0){
			if(gender==1){
				params.addBodyParameter("gender", "1");
			}else if (gender==2) {
				params.addBodyParameter("gender", "2");
			}
		}
		// The session token header comes from the user info stored under "Userinfo".
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		LogUtils.e("https://api.parenting.example/user/update?" + params.toString());
		http.send(HttpRequest.HttpMethod.POST, "https://api.parenting.example/user/update", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				DsLogUtil.e("info", "--onStart----");
			}

			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				super.onLoading(total, current, isUploading);
				DsLogUtil.e("info", "--onLoading----");
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				DsLogUtil.e("info", "--onFailure----");
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseInfo.result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An unparseable response ends the callback with no message to the user.
				if (jsonObject == null) {
					return;
				}
				String  msg = jsonObject.optString("msg");
				String  res = jsonObject.optString("res");
				jsonObject.optString("data");
				// The bean is read from the "data" then "user" path of the response.
				List<String> listso = new ArrayList<>();
				listso.add("data");
				listso.add("user");
				try {
					mUserInfo = JsonUtils.getBean(responseInfo.result.toString(), listso, "", UserInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On "success", the returned session token becomes the global token and the user
				// is saved before closing; otherwise the server's msg is shown.
				if(res.equals("success")){
					AppConstant.TOKEN = mUserInfo.sesstoken;
					mDsShareUtils.setShareForEntry("Userinfo", mUserInfo);
					DsLogUtil.e("info", "mUserInfo---"+mUserInfo.toString());
					Toast.makeText(mContext, "个人信息保存成功", Toast.LENGTH_LONG).show();
					setResult(50005);
					finish();
				}else{
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				}
				DsLogUtil.e("info", "responseInfo.result---" + responseInfo.result);
			}
		});
	}
	
	
	private void getQNToken(){
		http.send(HttpRequest.HttpMethod.POST,"https://api.parenting.example/uploadtoken",new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String msg = new JSONObject(responseInfo.result.toString()).optString("data");
					JSONObject object = new JSONObject(msg);
					String upload_token = object.optString("upload_token");
					String qiniu_key = object.optString("qiniu_key");
					// Same nested "data" parsing as the other upload screens; a JSON failure only
					// prints the stack trace, so nothing is uploaded.
					getQINIU(upload_token,qiniu_key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void getQINIU(String qiniuToken,String qiniu_key){
		// The cropped avatar is converted to bytes and uploaded under the server-issued key.
		byte[] bs = TouXiangUtils.Bitmap2Bytes(bitmap);
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(bs, qiniu_key, qiniuToken,new UpCompletionHandler() {
			@Override
			public void complete(String arg0, com.qiniu.android.http.ResponseInfo arg1, JSONObject arg2) {
				DsLogUtil.e("key", "arg0----"+arg0);
				if(arg1 != null && arg1.isOK()){
					mSubmitInfomation(arg0);
				}else{
					Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		},null);
	}
	

	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The first branch crops the picked content URI. The second crops the camera's temp file
		// when storage is mounted. The third shows and keeps the cropped bitmap.
		if (requestCode == 10002) {
			if (data != null) {
				Uri uri = data.getData();
				TouXiangUtils.crop(uri, this);
			}
		} else if (requestCode == 10003 && resultCode == RESULT_OK) {
			if (TouXiangUtils.isSdcardExisting()) {
				TouXiangUtils.crop(Uri.fromFile(TouXiangUtils.tempFile), this);
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", 0).show();
			}
		} else if (requestCode == 10004) {
			if (data != null) {
				bitmap = data.getParcelableExtra("data");
				mCircleImage.setImageBitmap(bitmap);
			}
			// The temp file is deleted after every crop result, even when no data came back.
			try {
				TouXiangUtils.tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
