/*
 * Shows a gallery of circle slides fetched from the server, with one indicator dot per slide, and
 * opens the video, card list, search, all-circles or add-circle screens from clicks. onCreateView
 * builds the views, creates the shared helpers and list, wires listeners and asks for badge
 * counts; onResume then reloads the slides each time the fragment comes back. mCircles is one list
 * held by both the gallery adapter and the parser, so the parser refills it in place and then
 * notifies the adapter. The isRunning flag, set when a slide request starts and cleared when it
 * ends, stops a retry tap from sending a second request. A payment path can also build a signed
 * pay request from a server order and send it through the WeChat SDK.
 */
package com.zenratro.expert.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.AddCircleActivity;
import com.zenratro.expert.activity.AllVoicesActivity;
import com.zenratro.expert.activity.CardListActivity;
import com.zenratro.expert.activity.SearchClassActivity;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.adapter.CircleAdapter;
import com.zenratro.expert.adapter.GalleryAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.FristCircle;
import com.zenratro.expert.data.PayInfo;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.MD5Util;
import com.zenratro.expert.view.MyGallery;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title bar views (mTitle, mTVRight, mInclude) belong to the host activity, not to this fragment's
 * layout, so they are looked up through getActivity().
 */
public class CircleFragment2 extends Fragment implements View.OnClickListener{
	
	private View mDSloadview;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater	 inflater;
	private  String is_recommented;//推荐的学堂
	private TextView mTextViewWord;
	private View rl_nodataornetwork ;
	private TextView tv_all_class ;//所有学堂
	private TextView tv_add_circle;//添加学堂
	private View mRootView;
	private TextView mTitle;
	private ImageView mTVRight;
	private View mInclude;
	private ViewPager  mViewPagerVideo;
	private View view;
	private ViewGroup 		mViewGroup ;
	private MyGallery gallery;
	private List<ImageView> tips;
	private UserInfo mUserInfo;
	private PayInfo mPayInfo;
	private Context mContext;
	private View mIncludeNull;
	private DsHttpUtils http;
	private CircleAdapter mCircleAdapter;
	/**
	 * Not read or written anywhere in this class.
	 */
	private int currentPage =0;
	private RelativeLayout rl_content;
	
	private Button mPay;
	private FristCircle mFristCircle;
	/**
	 * The same list instance is passed to GalleryAdapter in initData, so it must be cleared and
	 * refilled, never replaced, or the gallery would stop seeing new data.
	 */
	private List<VoiceIndex>  mCircles;
	private DsShareUtils mDsShareUtils;
	private IWXAPI mApi;
	/**
	 * True from a slide request's onStart until its success, failure or a failed response; onClick
	 * checks it before retrying.
	 */
	private boolean isRunning =false;
	private GalleryAdapter mGalleryAdapter;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext=getActivity();
		mRootView = inflater.inflate(R.layout.fragment_circle2, null);
		this.inflater=inflater;
		// initViews must run before initData, since initData sets the adapter on the gallery it
		// finds; getFans needs the http and storage helpers initData creates.
		initViews(mRootView);
		initData();
		registerListener();
		getFans();
		mTitle = (TextView) getActivity().findViewById(R.id.mTVtitle);
		mTVRight = (ImageView) getActivity().findViewById(R.id.mTVRight);
		mTVRight.setImageResource(R.drawable.action_fangdajing);
		mTVRight.setVisibility(View.VISIBLE);
		mTVRight.setOnClickListener(this);
		mInclude = getActivity().findViewById(R.id.mInclude);
		mInclude.setVisibility(View.VISIBLE);
		// Detaches the root if it already has a parent, so the returned view can be attached by
		// the fragment manager.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		// With no stored user the title shows the recommended label at once; otherwise it is set
		// later from the server's is_recommented flag.
		if( mUserInfo == null){
			mTitle.setText("推荐的学堂");
		}
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the slides and dots are rebuilt whenever the user returns from
		// a screen opened here.
		getCircleIndex();
	}
	
	/**
	 * 初始化view
	 */
	private void initViews(View view) {
		tv_all_class = (TextView) view.findViewById(R.id.tv_all_class);
		tv_add_circle = (TextView) view.findViewById(R.id.tv_add_circle);
		gallery=(MyGallery) view.findViewById(R.id.gallery);
		mViewGroup = (ViewGroup) view.findViewById(R.id.mViewGroup);
		rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
		rl_nodataornetwork = view.findViewById(R.id.rl_nodataornetwork);
		mPay = (Button) view.findViewById(R.id.mPay);
		mIncludeNull = view.findViewById(R.id.mIncludeNull);
		mDSloadview = view.findViewById(R.id.mDSloadview);
		mTextViewWord = (TextView) view.findViewById(R.id.mTextViewWord);
		mTextViewWord.setText("");
	}

	 
	/**
	 * 请求微信支付订单
	 */
	private void getPayInfo(){
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if(mUserInfo != null){
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addHeader("product_id", "222");
		params.addHeader("product_type", "leaf");
		params.addHeader("product_num", "34");
		http.send(HttpRequest.HttpMethod.POST, "https://api.parenting-app.example/wxpay/order", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				fillData(responseInfo.result);
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onCancelled() {
				super.onCancelled();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
		});
	}
	/**
	 * 此处调用微信
	 */
	private void fillData(String json){
		List<String> listso = new ArrayList<String>();
		listso.add("data");
		LogUtils.e("payinfo==========="+json);
		try {
			mPayInfo = JsonUtils.getBean(json, listso, "", PayInfo.class);
			PayReq req = new PayReq();
			req.appId =AppConstant.WX_APP_ID;
			req.partnerId = mPayInfo.mch_id;
			req.prepayId= mPayInfo.prepay_id;
			req.nonceStr = mPayInfo.nonce_str;
			req.timeStamp = mPayInfo.timestamp;
			// Must match the "package" value put into the signed map in getMd5, or the signature
			// would not cover what is sent.
			req.packageValue = "Sign=WXPay";
			req.sign = getMd5();
			Toast.makeText(mContext, mApi.sendReq(req)+"", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按参数名排序拼接后加上密钥做MD5签名
	 */
	@SuppressLint("DefaultLocale")
	private String getMd5() {
		SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
		parameters.put("appid", AppConstant.WX_APP_ID);
		parameters.put("partnerid", mPayInfo.mch_id);
		parameters.put("prepayid", mPayInfo.prepay_id);
		parameters.put("noncestr", mPayInfo.nonce_str);
		parameters.put("timestamp", mPayInfo.timestamp);
		parameters.put("package", "Sign=WXPay");
		StringBuffer sb = new StringBuffer();
		Set es = parameters.entrySet();
		Iterator it = es.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String k = (String) entry.getKey();
			Object v = entry.getValue();
			// Null or empty values are left out of the string, and any sign or key entries are
			// skipped because the key is appended separately at the end.
			if (null != v && !"".equals(v) && !"sign".equals(k)
					&& !"key".equals(k)) {
				sb.append(k + "=" + v + "&");
			}
		}
		sb.append("key=YOUR_WXPAY_API_KEY");
		String sign = MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
		return sign;
	}
	
	private void registerListener(){
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Keeps the adapter's highlighted item and the indicator dot in step with the
				// slide now selected.
				mGalleryAdapter.setSelectItem(position);
				setImageBackground(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				// Only "video" and "voice" slides open a screen; a slide with any other jumptype
				// does nothing on click, and a null jumptype would throw here.
				if(mCircles.get(position).jumptype.equals("video")){
					// The video screen receives a Slide that carries only jumpto, under the
					// "vedio" extra key.
					Slide slide = new Slide();
					slide.jumpto = mCircles.get(position).jumpto;
					startActivity(new Intent(getActivity(),VideoDetailActivity.class).putExtra("vedio", slide)); 
				}else if(mCircles.get(position).jumptype .equals("voice")){
					// The card list screen receives the whole VoiceIndex under "circle"; the cast
					// to Serializable throws at runtime if VoiceIndex does not implement it.
					startActivity(new Intent(mContext,CardListActivity.class).putExtra("circle", (Serializable) mCircles.get(position)));
				}
			}
		});
		rl_nodataornetwork .setOnClickListener(this);
		tv_all_class .setOnClickListener(this);
		tv_add_circle .setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.tv_all_class:	
				
				startActivity(new Intent(mContext, AllVoicesActivity.class));
				break;
			case R.id.tv_add_circle:	
				
				startActivity(new Intent(mContext,AddCircleActivity.class));
				break;

			case R.id.mTVRight:
				startActivity(new Intent(getActivity(),SearchClassActivity.class));
				break;
			case R.id.rl_nodataornetwork:
				// The retry area reloads only when the device reports a network and no slide
				// request is in flight, so repeated taps do not stack requests.
				if(DSDeviceUtil.isNetworkAvailable(mContext) &&!isRunning){
					getCircleIndex();
				}
				
				break;
		}
	}
	
	/**
	 * 初始化各种数据
	 */
	private void initData() {
		// The WeChat API is created and registered with the app id here, before fillData can call
		// sendReq on it.
		mApi = WXAPIFactory.createWXAPI(mContext,AppConstant.WX_APP_ID);
		mApi.registerApp(AppConstant.WX_APP_ID);
		tips=new ArrayList<>();
		http = new DsHttpUtils(mContext);
		mDsShareUtils = new DsShareUtils(mContext);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mCircles = new ArrayList<VoiceIndex>();
		mBitmapUtils  = new BitmapUtils(mContext);
		mGalleryAdapter = new GalleryAdapter(getActivity(), mCircles);
        gallery.setAdapter(mGalleryAdapter);
	}

	/**
	 * Sends the session token when a user is stored and toggles the loading, content, empty and
	 * retry views through the request's callbacks.
	 */
	private void getCircleIndex(){
		RequestParams params = new RequestParams();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if(mUserInfo != null){
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		http.send(HttpRequest.HttpMethod.POST, "https://api.parenting-app.example/voice/index4", params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// isRunning is cleared before parsing, so a failed "res" in parseCicle still
				// leaves retry enabled.
				isRunning =false;
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.GONE);
				rl_content.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.GONE); 
				parseCicle(responseInfo.result);
			}

			@Override
			public void onStart() {
				LogUtils.e("onStart---");
				mDSloadview.setVisibility(View.VISIBLE);
				rl_nodataornetwork.setVisibility(View.GONE);
				mTextViewWord.setText("");
				isRunning =true;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("onFailure-----msg--"+msg);
				isRunning =false;
				mIncludeNull.setVisibility(View.VISIBLE);//null包
				rl_nodataornetwork.setVisibility(View.VISIBLE);//txt包
				mDSloadview.setVisibility(View.GONE);
				mTextViewWord.setVisibility(View.VISIBLE);
				mTextViewWord.setText("请检查网络连接");
			}
		});
	}


	/**
	 * Clears the slide list and dot list first, so every outcome, including failure, leaves the
	 * gallery rebuilt from the new response only.
	 */
	private void parseCicle(String json) {
		mCircles.clear();
		tips.clear();
		List<VoiceIndex> listCircles;
		List<String> list = new ArrayList<String>();
		List<String> listso = new ArrayList<String>();
		list.add("data");
		try {
			JSONObject js = new JSONObject(json);
			String msg = js.optString("msg");
			if(js.optString("res").equals("success")){
				String data = new JSONObject(json).optString("data");
				// "data" is parsed a second time as its own object; is_recommented equal to "1"
				// picks the recommended title, any other value the own-circles title.
				is_recommented = new JSONObject(data).optString("is_recommented");
				 // Slides come from the "slides" array inside "data", read through JsonUtils with
				 // the path list ["data"].
				 listCircles = JsonUtils.getBeanList(json,list, "slides", VoiceIndex.class);
				 if(is_recommented.equals("1")){
					mTitle.setText("推荐的学堂");
				}else{
					 mTitle.setText("我的学堂");
				}
				 mCircles.addAll(listCircles);
				 initTAips();
			    mGalleryAdapter.notifyDataSetChanged();
			}else{
				isRunning =false;
				initTAips();
				mGalleryAdapter.notifyDataSetChanged();
				mIncludeNull.setVisibility(View.VISIBLE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mDSloadview.setVisibility(View.GONE);
				mTextViewWord.setText(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			initTAips();
			mGalleryAdapter.notifyDataSetChanged();
			mIncludeNull.setVisibility(View.VISIBLE);
			rl_nodataornetwork.setVisibility(View.VISIBLE);
			mTextViewWord.setVisibility(View.VISIBLE);
			mTextViewWord.setText("数据加载失败，请点击重试");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Copies the five badge counts from data.badges into the stored "download" entry, saves it
	 * back and broadcasts "login_success" so other screens refresh their red dots. If nothing is
	 * stored under "download" or the JSON lacks the badges, the exception is caught and nothing is
	 * saved or broadcast.
	 */
	private void setNewSms(String json) {
		VersionDownLoad mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
		try {
			List<String> listso1 = new ArrayList<String>();
			listso1.add("data");
			listso1.add("badges");
			Badges	mBadges = JsonUtils.getBean(json, listso1, "", Badges.class);
		   mVersion.dialog_badge = mBadges.dialog_badge; 
		   mVersion.sns_badge = mBadges.sns_badge;
		   mVersion.consult2_badge = mBadges.consult2_badge;
   		   mVersion.message_badge = mBadges.message_badge;
   		   mVersion.consult_badge = mBadges.consult_badge;
		   
		   mDsShareUtils.setShareForEntry("download", mVersion);
		   Intent mIntent = new Intent("login_success");
		   getActivity().sendBroadcast(mIntent);//知会会话界面红点
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Runs only with a stored user, since the URL is built from the user id; the reply is used for
	 * its badge counts, not a fan number.
	 */
	private void getFans() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if(mUserInfo !=null){
			http.send(HttpRequest.HttpMethod.POST, "https://api.parenting-app.example/user/" + mUserInfo.user_id+"/fansnum", new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					LogUtils.e("onLoading---");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.e("onSuccess---fans"+responseInfo.result);
					setNewSms(responseInfo.result);
				}

				@Override
				public void onStart() {
					LogUtils.e("onStart---");
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e("onFailure-----msg--"+msg);
				}
			});
		}
	}
	
	/**
	 * 设置轮播的指示点
	 */
	private void initTAips() {
		mViewGroup.removeAllViews();
		if(mCircles.size() !=1){
			for (int j = 0; j < mCircles.size(); j++) {
				ImageView imageView = new ImageView(ZenraTroApplication.getInstance());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(32, 32);
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				tips.add(imageView);
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.lunbo);
				mViewGroup.addView(imageView);
				// The margin-based params are set last and are the ones each dot keeps:
				// wrap-content size with a left margin of dd_dimen_10px.
				ViewGroup.MarginLayoutParams m = new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
				m.setMargins((int)mContext.getResources().getDimension(R.dimen.dd_dimen_10px),0, 0, 0);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(m);
				imageView.setLayoutParams(layoutParams);
				imageView.setLayoutParams(layoutParams2);
			}
			setImageBackground(0);
		}
	}
	/**
	 * Marks the dot at position with the selected drawable and every other dot with the normal
	 * one; a position outside tips leaves all dots normal.
	 */
	private void setImageBackground(int position) {
		for (int i = 0; i < tips.size(); i++) {
			if (i == position) {
				tips.get(i).setBackgroundResource(R.drawable.dot_p);
			} else {
				tips.get(i).setBackgroundResource(R.drawable.dot);
			}
		}
	}
}
