/*
 * Shows the detail page of a voice class or, when the intent's mVoiceType is 1, a meeting.
 * onCreate finds the views, reads the intent extras, wires the clicks and, if the network is up,
 * posts a detail request. fillData parses the response, fills the text views and picks the price
 * text and the main button's label and visibility from vtp, state, the price fields, purchase
 * flags, ownership and voice type. onClick routes by view id, and for the main button by its
 * current label, to the directory, recording, playback, payment, login, edit or share screens.
 * onActivityResult can then reload the detail, update the intro or close this screen.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.AllProAdapter;
import com.zenratro.expert.data.Product;
import com.zenratro.expert.data.ShareData;
import com.zenratro.expert.data.TimeLine;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSBitmaputils;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.ShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.LVForSV;
import com.zenratro.expert.view.ShreDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 语音课堂的详情界面 
 */
public class VoiceClassIntroActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_client;
	private ImageView iv_back;
	private ImageView iv_share;
	private ImageView iv_expert;

	private TextView tv_class_author;
	private TextView tv_class_title;
	private TextView tv_class_stime;

	private TextView tv_class_introduction;
	private TextView tv_price;
	private TextView tv_go_class;
	private TextView tv_intro_edit;// 编辑

	private ImageView iv_nodata;
	private View include_nodate;
	private TextView mTextViewWord;
	private DsShareUtils mDsShareUtils;
	private DsHttpUtils mDsHttpUtils;
	private String vid;
	private String owner;
	private VideoClassRoom mVideoClassRoom;
	private UserInfo mUserInfo;

	/**
	 * Guards getVoiceDetail against overlapping requests: set true in the request's onStart and
	 * back to false in onFailure and onSuccess.
	 */
	private boolean isRunning = false;
	private ZenratroImageView mDSloadview;

	private Context mContext;
	private TextView tv_class_dir;// 课程目录
	private TextView tv_buy_class;// 购买

	private ShareData mShareData;
	private ShreDialog mShreDialog;
	private LinearLayout ll_buy;
	private RelativeLayout rl_nodataornetwork;
	private TextView tvClassIntro;
	private AllProAdapter mAllProAdapter;
	private LVForSV mLVPrice;
	private ImageView iv_yun_class;
	/** 0:云课堂，1：会议 */
	private int mVoiceType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_intro_classroom);
		// initViews must run before initData, because initData sets the icon on iv_yun_class, and
		// initData must run before the network check, because it assigns mContext.
		initViews();
		initData();
		registerListener();
		if (DSDeviceUtil.isNetworkAvailable(mContext)) {
			getVoiceDetail(vid);
		} else {
			Toast.makeText(mContext, "请检查网络连接！", Toast.LENGTH_LONG).show();
		}
		// When the activity is recreated with saved state, the starting intent is passed to the
		// Weibo share API so a pending share result is handled; onNewIntent does the same for
		// intents that arrive later.
		if (savedInstanceState != null) {
			ZenraTroApplication.getInstance().mWeiboShareAPI.handleWeiboResponse(
					getIntent(),
					ShareUtils.getResponse(this, mShreDialog));
		}

	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZenraTroApplication.getInstance().mWeiboShareAPI.handleWeiboResponse(
				intent,
				ShareUtils.getResponse(this, mShreDialog));
	}

	private void initViews() {
		this.mLVPrice = (LVForSV) findViewById(R.id.mLVPrice);
		this.ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
		this.iv_back = (ImageView) findViewById(R.id.iv_back);
		this.iv_share = (ImageView) findViewById(R.id.iv_share);
		this.iv_expert = (ImageView) findViewById(R.id.iv_expert);
		this.tv_buy_class = (TextView) findViewById(R.id.tv_buy_class);
		this.tv_class_dir = (TextView) findViewById(R.id.tv_class_dir);
		this.tv_class_author = (TextView) findViewById(R.id.tv_class_author);
		this.tv_class_title = (TextView) findViewById(R.id.tv_class_title);
		this.tv_class_stime = (TextView) findViewById(R.id.tv_class_stime);
		this.tv_intro_edit = (TextView) findViewById(R.id.tv_intro_edit);
		this.tv_class_introduction = (TextView) findViewById(R.id.tv_class_introduction);
		this.tv_go_class = (TextView) findViewById(R.id.tv_go_class);
		this.tv_price = (TextView) findViewById(R.id.tv_price);
		tvClassIntro = (TextView) findViewById(R.id.tvClassIntro);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		ll_client = (LinearLayout) findViewById(R.id.ll_client);
		include_nodate = findViewById(R.id.include_nodate);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
		mDSloadview = (ZenratroImageView) findViewById(R.id.mDSloadview);
		rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
		// Underlines the price text by replacing the paint flags with the underline flag and
		// enabling anti-aliasing on the same paint.
		tv_price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_price.getPaint().setAntiAlias(true);// 抗锯齿
		this.iv_yun_class = (ImageView) findViewById(R.id.iv_yun_class);
		
	}

	private void initData() {
		this.mContext = this;
		mDsShareUtils = new DsShareUtils(mContext);
		mDsHttpUtils = new DsHttpUtils(mContext);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		// The class id comes from the "voice" extra and the type from "mVoiceType", which defaults
		// to 0 (voice class) when the extra is absent; any value other than 0 shows the meeting
		// icon.
		vid = getIntent().getStringExtra("voice");
		owner = getIntent().getStringExtra("owner");
		mVoiceType = getIntent().getIntExtra("mVoiceType",0);
		if(mVoiceType == 0){
			iv_yun_class.setImageResource(R.drawable.yun_class);
		}else{
			iv_yun_class.setImageResource(R.drawable.yun_meeting);
		}
	}

	private void registerListener() {

		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		tv_intro_edit.setOnClickListener(this);
		tv_go_class.setOnClickListener(this);
		include_nodate.setOnClickListener(this);

		tv_class_dir.setOnClickListener(this);
		tv_buy_class.setOnClickListener(this);
	}

	/**
	 * Posts the detail request for id unless one is already running; the stored user is read again
	 * on each call, so a login made meanwhile adds its sesstoken header.
	 */
	private void getVoiceDetail(final String id) {
		if (isRunning == false) {
			RequestParams params = new RequestParams();
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			String url;
			// Voice classes build the URL with AppConstant.getUrl, while meetings use a fixed
			// endpoint with the id percent-encoded by Uri.encode so it stays a single path
			// segment.
			if(mVoiceType == 0){
				 url = AppConstant.getUrl(id,
						"/detail");
			}else{//会议语音课堂地址特殊
				 url = "https://api.classroom.example/meeting/detail/" + Uri.encode(id);
			}
			
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException,
								String msg) {
							// On failure the no-data panel is shown with a reload prompt;
							// include_nodate is clickable, and its click in onClick repeats this
							// request.
							rl_nodataornetwork.setVisibility(View.VISIBLE);
							isRunning = false;
							include_nodate.setVisibility(View.VISIBLE);
							mTextViewWord.setText("点击重新加载");
							iv_nodata.setVisibility(View.VISIBLE);
							mDSloadview.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunning = false;
							include_nodate.setVisibility(View.GONE);
							fillData(responseInfo.result);
						}

						@Override
						public void onStart() {
							super.onStart();
							isRunning = true;
							rl_nodataornetwork.setVisibility(View.GONE);
							include_nodate.setVisibility(View.VISIBLE);
							mDSloadview.setVisibility(View.VISIBLE);
						};

						@Override
						public void onCancelled() {
							super.onCancelled();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

					});

		}
	}

	/**
	 * Parses the detail JSON into the share data, the class, the discount products and the
	 * timeline, then drives every view state of the page from them.
	 */
	private void fillData(String json) {
		DsLogUtil.e("json", "json---" + json);
		// Each list is the chain of nested keys handed to JsonUtils: class and discounts under
		// data/detail, timeline under data/detail/tl, share data under data/shareSign.
		List<String> listso = new ArrayList<String>();
		List<String> list = new ArrayList<String>();
		List<String> listpay = new ArrayList<>();
		listpay.add("data");
		listpay.add("detail");

		listso.add("data");
		listso.add("detail");

		list.add("data");
		list.add("detail");
		list.add("tl");
		

		List<String> listshare = new ArrayList<String>();
		listshare.add("data");
		listshare.add("shareSign");
		List<Product> mProducts = null;
		// All parsing shares one try block, so a throw skips the remaining steps; mVideoClassRoom
		// is a field, so a failed parse on a reload leaves the object from the earlier load in
		// place.
		try {
			mShareData = JsonUtils.getBean(json, listshare, "",
					ShareData.class);
			mVideoClassRoom = JsonUtils.getBean(json, listso, "", VideoClassRoom.class);
			 mProducts = JsonUtils.getBeanList(json, listpay,"discount", Product.class);
			List<TimeLine> mTimeLines = JsonUtils.getBeanList(json, list,"act", TimeLine.class);
			mVideoClassRoom.setmTimeLines(mTimeLines);
			 
			// The tl field holds a JSON object string whose "cover" value is copied to
			// timelinecover; optString yields an empty string when the key is missing.
			String timelinecover = new JSONObject(mVideoClassRoom.tl).optString("cover");
			mVideoClassRoom.timelinecover = timelinecover;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a missing class object counts as no data; the same reload panel as a network
		// failure is shown and nothing else is filled.
		if (mVideoClassRoom == null) {
			rl_nodataornetwork.setVisibility(View.VISIBLE);
			include_nodate.setVisibility(View.VISIBLE);
			mTextViewWord.setText("点击重新加载");
			iv_nodata.setVisibility(View.VISIBLE);
			mDSloadview.setVisibility(View.GONE);
			return;
		}
		DsLogUtil.e("json", "json---" + mVideoClassRoom.toString());
		//会议与语音课堂的主讲人显示方式不同
		if(mVoiceType == 0){
			if (!StringUtils.isNullOrEmpty(mVideoClassRoom.expert)) {
				tv_class_author.setText("主讲人：" + mVideoClassRoom.expert);
			}
		}else{
			// Meetings show the speaker as uname and gname joined by a space, with no empty check,
			// whereas voice classes show the expert field only when it is non-empty.
			tv_class_author.setText("主讲人：" + mVideoClassRoom.uname+" "+mVideoClassRoom.gname);
		}
		if (!StringUtils.isNullOrEmpty(mVideoClassRoom.title)) {
			tv_class_title.setText(mVideoClassRoom.title);
		}
		if (!StringUtils.isNullOrEmpty(mVideoClassRoom.stime)) {
			tv_class_stime.setText(mVideoClassRoom.stime);
		}
		if (!StringUtils.isNullOrEmpty(mVideoClassRoom.intro)) {
			tv_class_introduction.setText(mVideoClassRoom.intro);
		}

		// 免费的显示的价格是免费的
		if(!StringUtils.isNullOrEmpty(mVideoClassRoom.vtp)){
			// vtp "1" is a voice class with a single button and no price list; state "0" or "1"
			// prices from price, state "2" from price2.
			if(mVideoClassRoom.vtp.equals("1")){//语音课堂
				mLVPrice.setVisibility(View.GONE);
				tv_go_class.setVisibility(View.VISIBLE);
				ll_buy.setVisibility(View.GONE);
				if (!StringUtils.isNullOrEmpty(mVideoClassRoom.state)) {
					if (mVideoClassRoom.state.equals("0")
							|| mVideoClassRoom.state.equals("1")) {
						if (!StringUtils.isNullOrEmpty(mVideoClassRoom.price)) {
							if (mVideoClassRoom.price.equals("0")) {
								tv_price.setText("免费");
								tv_go_class.setText("进入课堂");
							} else {
								tv_go_class.setText("购买此课程");
								// Prices are in cents and divided as a double, so a price of
								// "1990" gives 19.9 and the text 价格:¥19.9; a non-numeric price
								// throws NumberFormatException here, outside the try.
								tv_price.setText("价格:¥"
										+ Double.valueOf(mVideoClassRoom.price)
												.doubleValue() / 100);
							}
						} else {
							tv_go_class.setText("进入课堂");
							tv_price.setText("免费");
						}
					} else if (mVideoClassRoom.state.equals("2")) {
						if (!StringUtils.isNullOrEmpty(mVideoClassRoom.price2)) {
							if (mVideoClassRoom.price2.equals("0")) {
								tv_price.setText("免费");
								tv_go_class.setText("进入课堂");
							} else {
								tv_go_class.setText("购买此课程");
								tv_price.setText("价格:¥"
										+ Double.valueOf(mVideoClassRoom.price2)
												.doubleValue() / 100);
							}
						} else {
							tv_go_class.setText("进入课堂");
							tv_price.setText("免费");
						}
					}
				}
				// These two flag checks run after the state branch and both write the button
				// label, so the replay flag, being read last, decides the final label.
				if(mVideoClassRoom.has_buy_live.equals("1")){
					tv_go_class.setText("进入课堂");
				}else{
					tv_go_class.setText("购买此课程");
				}
				if(mVideoClassRoom.has_buy_replay.equals("1")){
					tv_go_class.setText("进入课堂");
				}else{
					tv_go_class.setText("购买此课程");
				}
			}else if(mVideoClassRoom.vtp.equals("2")){//视频课堂
				if(mVideoClassRoom.price2.equals("0")&& mVideoClassRoom.price.equals("0")){
					mLVPrice.setVisibility(View.GONE);
					tv_go_class.setVisibility(View.VISIBLE);
					ll_buy.setVisibility(View.GONE);
					tv_go_class.setText("课程目录");
				}else{
					//多价格的列表显示，已购买显示目录，否则显示购买
					tv_price.setText("价格");
					mLVPrice.setVisibility(View.VISIBLE);
					if(mVideoClassRoom.has_buy_v2_live.equals("1")|| mVideoClassRoom.has_buy_v2_replay.equals("1")){
						tv_go_class.setVisibility(View.VISIBLE);
						ll_buy.setVisibility(View.GONE);
						tv_go_class.setText("课程目录");
					}else{
						tv_go_class.setVisibility(View.GONE);
						ll_buy.setVisibility(View.VISIBLE);
					}
					// With no discount products only the base price is shown; with products, the
					// adapter lists them and is given the base price as well.
					if(mProducts.size()==0){
						mLVPrice.setVisibility(View.GONE);
						tv_price.setText("价格:¥"+Double.valueOf(mVideoClassRoom.price).doubleValue() / 100);
					}else{
						//有多个价格时显示价格列表
						mVideoClassRoom.setmProducts(mProducts);
						mLVPrice.setVisibility(View.VISIBLE);
						mAllProAdapter = new AllProAdapter(mContext, mProducts, 3);
						mAllProAdapter.setPrice(mVideoClassRoom.price);
						mLVPrice.setAdapter(mAllProAdapter);
						mAllProAdapter.notifyDataSetChanged();
					}
					
				}
			}
		}
  
		// The owner of the class always gets the single button, labelled by vtp, and the intro
		// heading is hidden; everyone else, including logged-out users, sees the heading.
		if (mUserInfo != null) {
			if (mUserInfo.user_id.equals(mVideoClassRoom.owner)) {
				tvClassIntro.setVisibility(View.GONE);
				tv_go_class.setVisibility(View.VISIBLE);
				ll_buy.setVisibility(View.GONE);
				if (mVideoClassRoom.vtp.equals("1")) {
					tv_go_class.setText("进入课堂");
				} else if (mVideoClassRoom.vtp.equals("2")) {
					tv_go_class.setText("课程目录");
				}
			} else {
				tvClassIntro.setVisibility(View.VISIBLE);
			}
		} else {
			tvClassIntro.setVisibility(View.VISIBLE);
		}
		// The edit link shows to the owner only.
		tv_intro_edit.setVisibility(mUserInfo != null && mUserInfo.user_id.equals(mVideoClassRoom.owner) ? View.VISIBLE : View.GONE);

		// The class image is displayed in the expert view and also downloaded, as is the share
		// image, via BitmapHelp.downImage.
		if (!StringUtils.isNullOrEmpty(mVideoClassRoom.image)) {
			BitmapHelp.getBitmapUtils(mContext, 1).display(iv_expert,
					mVideoClassRoom.image);
		}

		if (!StringUtils.isNullOrEmpty(mVideoClassRoom.image)) {
			BitmapHelp.downImage(null, mVideoClassRoom.image, mContext);
		}
		if (!StringUtils.isNullOrEmpty(mShareData.imgurl)) {
			BitmapHelp.downImage(null, mShareData.imgurl, mContext);
		}
		
		// Runs last so that, for meetings, it overrides every earlier label and visibility choice
		// with a plain enter button.
		if(mVoiceType == 1){//会议不需要显示购买按钮或者是课程目录
			tv_go_class.setVisibility(View.VISIBLE);
			ll_buy.setVisibility(View.GONE);
			tv_go_class.setText("进入课堂");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the no-data panel retries the detail request when the network is available.
		case R.id.include_nodate:
			if (DSDeviceUtil.isNetworkAvailable(mContext)) {
				getVoiceDetail(vid);
			} else {
				Toast.makeText(mContext, "请检查网络连接！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
			// The share dialog opens only after a class has loaded, since the share rows read
			// mShareData.
			if(mVideoClassRoom!=null){
				share();
			}
			break;
		// The share row ids are not registered in registerListener; their clicks reach this method
		// through the ShreDialog built in share() with this activity. Live or upcoming classes
		// pass 1 as the last argument, ended ones pass 2.
		case R.id.mLinearLayoutWeixinfri:
			if(mVideoClassRoom.state.equals("0") || mVideoClassRoom.state.equals("1")){
				ShareUtils.toShareWeixin(mContext, mShreDialog, false, mShareData.imgurl,
						mShareData.shareurl, mShareData.title, mShareData.desc,
						mShareData.durl,1);
			}else{
				ShareUtils.toShareWeixin(mContext, mShreDialog, false, mShareData.imgurl,
						mShareData.shareurl, mShareData.title, mShareData.desc,
						mShareData.durl,2);
			}
			break;
		case R.id.mLinearLayoutQq:
			// QQ receives the share image URL built by DSBitmaputils.getUrl with 96 by 96.
			ShareUtils.toShareQQ(this,mShreDialog,mShareData.shareurl,DSBitmaputils.getUrl(mShareData.imgurl,96,96),mShareData.title ,mShareData.desc,mShareData.durl,1);
			break;
		case R.id.mLinearLayoutWeixin:
			ShareUtils.toShareWeixin(mContext, mShreDialog, true, mShareData.imgurl,
					mShareData.shareurl, mShareData.title, mShareData.desc,
					mShareData.durl,1);
			break;
		case R.id.mLinearLayoutWeibo:
			//微博分享
			ShareUtils.toShareWeibo(this,mShreDialog,mShareData.title,mShareData.desc,mShareData.shareurl,mShareData.imgurl,mShareData.durl,1);
			break;
			
		case R.id.tv_intro_edit:// 编辑
			if (mVideoClassRoom != null
					&& !StringUtils.isNullOrEmpty(mVideoClassRoom.vid)) {
				// Opens the intro editor with the class id and current intro; it returns result
				// code 10003 with the new text, handled in onActivityResult.
				startActivityForResult(new Intent(mContext,
						VoiceEditInfoActivity.class).putExtra("tigang", false)
						.putExtra("vid", mVideoClassRoom.vid)
						.putExtra("intro", mVideoClassRoom.intro), 0);
			}
			break;

		case R.id.tv_go_class:// 购买此课程或者是进入课堂
			// The action is chosen from the button's label text, so the labels set in fillData
			// must match these strings exactly.
			if(tv_go_class.getText().toString().equals("课程目录")){
				startActivity(new Intent(this,ClassDirActivity.class)
				.putExtra("cid", mVideoClassRoom.vid));
			}else{
				if (mVideoClassRoom.state.equals("0")//直播中
						|| mVideoClassRoom.state.equals("1")) {//即将直播
					// Live or upcoming classes open the recording screen: voice classes pass
					// mVideoClassRoom.vid, meetings pass the vid from the intent.
					if(mVoiceType == 0){
						startActivityForResult(
								new Intent(this,
										VoiceRecordExpertActivity.class).putExtra(
										"vid", mVideoClassRoom.vid), 0);
					}else{
						startActivityForResult(
								new Intent(mContext,
										VoiceMeetingRecordActivity.class).putExtra(
										"vid", vid), 0);	
					}
					
				} else if (mVideoClassRoom.state.equals("2")) {// 已经结束
					// Ended classes open ClientActivity with the intent's class id and the voice
					// type.
					startActivityForResult(new Intent(this, ClientActivity.class).putExtra("mClassId", vid).putExtra("mVoiceType", mVoiceType), 0);
				}
			}
			break;

			case R.id.tv_class_dir:// 课程目录
				// The stored user is reread so a login finished since the page loaded counts;
				// without one the login screen starts with request code 1002.
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
						UserInfo.class);
				if (mUserInfo != null) {
					startActivity(new Intent(this,ClassDirActivity.class)
					.putExtra("cid", mVideoClassRoom.vid));
				} else {
					startActivityForResult(new Intent(this,LoginActivity.class), 1002);
				}
				break;
			case R.id.tv_buy_class:// 购买课程
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
						UserInfo.class);
				// Buying needs a stored user; otherwise login starts with request code 0.
				if (mUserInfo != null) {
					toPay();
				} else {
					startActivityForResult(new Intent(this,LoginActivity.class), 0);
				}
			break;

		default:
			break;
		}
	}

	
	private void toPay() {
		Intent intent = new Intent();
		intent.setClass(mContext, PayActivity.class);
		// The whole class object goes as the "mDetail" extra, so VideoClassRoom must be
		// Serializable or Parcelable for this putExtra call to compile.
		intent.putExtra("mDetail", mVideoClassRoom);
		startActivityForResult(intent, 0);
	}

	private void share() {
		// A new dialog is built on each share tap and kept in mShreDialog, which the share calls
		// and the Weibo response handler receive.
		mShreDialog = new ShreDialog(this,this);
		mShreDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, not the request code, so any launched screen returning
		// one of these codes triggers the matching branch.
		switch (resultCode) {
		case 10003:// 简介编辑返回

			String content = data.getStringExtra("content");
			if (!StringUtils.isNullOrEmpty(content)) {
				tv_class_introduction.setText(content);
				mVideoClassRoom.intro = content;
			}
			break;
		// Result codes 888 and 50005 reload the detail so purchase and state changes show.
		case 888:
			getVoiceDetail(vid);
			break;
		case 50005:
			getVoiceDetail(vid);
			break;
		case 999:
			// Result 999 is passed on to this screen's caller before finishing.
			setResult(999);
			finish();
			break;
		default:
			break;
		}
	}
}
