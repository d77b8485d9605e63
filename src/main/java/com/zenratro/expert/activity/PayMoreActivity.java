/*
 * Lets the user pick a leaf item from a grid, set a quantity from 0 to 99999 and pay the total
 * through WeChat Pay. onCreate loads the leaf list from a cached JSON string, then wires the
 * quantity field, grid and buttons, all of which share mSelect and mPayNum. A pay click posts an
 * order to the server, fillData turns the reply into a signed PayReq for the WeChat API, and the
 * payment result comes back later as a "pay_success" or "pay_error" broadcast. That broadcast is
 * re-sent as "payback_*" and closes the screen.
 */
package com.zenratro.expert.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.LeafsAdapter;
import com.zenratro.expert.data.LeafsInfo;
import com.zenratro.expert.data.PayInfo;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.MD5Util;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.MyGridView;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

//打赏
@ContentView(R.layout.paymore)
public class PayMoreActivity extends BaseActivity {

	private Context mContext;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	@ViewInject(R.id.mGridViewYezi)
	private MyGridView mGridViewYezi;
	@ViewInject(R.id.mTextViewYezi)
	private TextView mTextViewYezi;
	@ViewInject(R.id.mTextViewNum)
	private EditText mTextViewNum;
	@ViewInject(R.id.mTextViewPrice)
	private TextView mTextViewPrice;
	@ViewInject(R.id.mTextViewPay)
	private TextView mTextViewPay;

	/**
	 * mPayNum is the quantity, kept between 0 and 99999; mSelect indexes mLeafsInfo and stays -1
	 * until a grid tap, so every path that reads mLeafsInfo.get(mSelect) must check it first.
	 */
	private long mChange = 0;
	private int mPayNum = 0;
	private int mSelect = -1;//默认未选中

	private UserInfo mUserInfo;
	private DsHttpUtils http;
	private VideoClassRoom mDetail;
	/**
	 * Time of the last order request, used to ignore pay clicks within 2 seconds of it.
	 */
	private long mPayTime;
	private LeafsAdapter mAdapter;
	private ArrayList<LeafsInfo> mLeafsInfo;

	private IWXAPI mApi;
	private ZenraTroApplication mApp;

	@ViewInject(R.id.mImageViewDown)
	private TextView mImageViewDown;
	@ViewInject(R.id.mImageViewUp)
	private TextView mImageViewUp;
	private DsShareUtils mDsShareUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initData, which uses the injected views.
		ViewUtils.inject(this);
		initData();
		registerListener();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made from onCreate through registerListener.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The receiver below matches these same two action strings.
		myIntentFilter.addAction("pay_success");
		myIntentFilter.addAction("pay_error");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void registerListener() {
		registerBoradcastReceiver();
		mTextViewNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText inside this watcher fires it again, and the check that the text differs
				// from mPayNum ends that loop: typing "07" sets mPayNum to 7 and writes "7", and
				// the next pass sees "7" equal to mPayNum and stops.
				String string = s.toString();
				if (StringUtils.isNullOrEmpty(string)) {
					mPayNum = 0;
					mTextViewNum.setText("0");
					mTextViewNum.setSelection(1);
				} else {
					// More than five characters clamps to 99999 without parsing, so a long entry
					// such as "1234567890" never reaches Integer.parseInt.
					int mCurrNum = string.length() > 5 ? 99999 : Integer.parseInt(string);
					if (!(mPayNum + "").equals(string)) {
						mPayNum = mCurrNum;
						// With no leaf chosen the quantity is forced back to 0, and the toast
						// shows at most once per second, timed by mToasTime.
						if (mSelect < 0) {
							long curtime = System.currentTimeMillis();
							if (curtime - mToasTime > 1000) {
								Toast.makeText(mContext, "树叶未选择,请选择", 0).show();
								mToasTime = System.currentTimeMillis();
							}
							mPayNum = 0;
							mTextViewNum.setText("0");
							mTextViewNum.setSelection(1);
						} else {
							if (string.length() > 5) {
								mPayNum = 99999;
								mTextViewNum.setText("99999");
								mTextViewNum.setSelection(5);
							} else {
								int selectionStart;
								boolean mIsEnd = false;
								// A leading zero is dropped when mPayNum is written back, so the
								// cursor goes to the end of the new number, e.g. "05" becomes "5"
								// with selection 1.
								if (string.startsWith("0")) {
									String substring = string.substring(1, string.length());
									mIsEnd = true;
								}
								if (mIsEnd) {
									selectionStart = (mPayNum + "").length();
								} else {
									// Otherwise the cursor stays where the user was typing.
									selectionStart = mTextViewNum.getSelectionStart();
								}

								mTextViewNum.setText("" + mPayNum);
								mTextViewNum.setSelection(selectionStart);
								setAllPrice();
							}
						}
					}
				}
			}
		});

		mGridViewYezi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a leaf resets the quantity to 1 before the total is redrawn.
				mPayNum = 1;
				mSelect = position;
				mAdapter.setmSelect(mSelect);
				mAdapter.notifyDataSetChanged();
				LeafsInfo leafsInfo = mLeafsInfo.get(mSelect);
				String price = leafsInfo.price;
				float mPrice = Float.parseFloat(price);
				// Prices are strings in hundredths, so "250" shows as "¥ 2.5".
				String text = leafsInfo.name + "  ¥ " + (mPrice / 100);
				SpannableString span = StringUtils.getMoreStyle(null, text, 0.75,leafsInfo.name.length(), text.length(), getResources().getColor(R.color.dsa4a4a4), 0);
				mTextViewYezi.setText(span);
				setAllPrice();
			}
		});
	}

	private void initData() {
		mApp = ZenraTroApplication.getInstance();
		mLeafsInfo = new ArrayList<LeafsInfo>();
		mContext = this;
		mTVtitle.setText("打赏");
		// Needed later by getPayInfo for the "vid" parameter.
		mDetail = (VideoClassRoom) getIntent().getSerializableExtra("mDetail");
		http = new DsHttpUtils(mContext);
		comekeyboard();
		mApi = WXAPIFactory.createWXAPI(mContext, AppConstant.WX_APP_ID);
		// The app must be registered with WeChat before fillData calls sendReq.
		mApi.registerApp(AppConstant.WX_APP_ID);
		mDsShareUtils = new DsShareUtils(mContext);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mLeafsInfo = new ArrayList<LeafsInfo>();
		mTextViewNum.setSelection(1);
		// The leaf list is read from shared preferences rather than fetched here.
		String mLeafs = mDsShareUtils.getStringForShare("leafs", "leafs");
		fillDataLeafs(mLeafs);
	}

	private void comekeyboard() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@OnClick({ R.id.mIVBack, R.id.mTextViewPay, R.id.mImageViewDown, R.id.mImageViewUp })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mImageViewDown:
			// Decreasing stops at 0 and needs a chosen leaf.
			if (mPayNum >= 1 && mSelect >= 0) {
				mPayNum--;
				mTextViewNum.setText("" + mPayNum);
				mTextViewNum.setSelection(("" + mPayNum).length());
				setAllPrice();
			}
			break;
		case R.id.mImageViewUp:
			// At 99998 one more tap reaches 99999, and further taps are ignored.
			if (mPayNum <= 99998) {
				if (mSelect < 0) {
					Toast.makeText(mContext, "树叶未选择,请选择", 0).show();
				} else {
					mPayNum++;
					// setAllPrice writes the new number into the field; the watcher then sees it
					// equal to mPayNum and does nothing.
					setAllPrice();
				}
			}
			break;
		case R.id.mTextViewPay:
			if (mSelect < 0) {
				Toast.makeText(mContext, "树叶未选择,请选择", 0).show();
			} else if (mPayNum == 0) {
				Toast.makeText(mContext, "数量为0,请选择", 0).show();
			} else {
				long mCurTime = System.currentTimeMillis();
				// mPayTime starts at 0, so the first click always passes; later clicks within 2
				// seconds send nothing.
				if (mCurTime - mPayTime >= 2000) {
					mPayTime = System.currentTimeMillis();
					getPayInfo();
				}
			}
			break;
		}

	}

	private void setAllPrice() {
		mTextViewNum.setText("" + mPayNum);
		mTextViewNum.setSelection(("" + mPayNum).length());
		// Callers check mSelect >= 0 before calling this.
		LeafsInfo leafsInfo = mLeafsInfo.get(mSelect);
		String price = leafsInfo.price;
		float mPrice = Float.parseFloat(price);
		// Total is quantity times unit price in hundredths, e.g. 3 × "250" = 750, shown as "¥
		// 7.5".
		mTextViewPrice.setText("¥ " + ((mPayNum * mPrice) / 100.0));
	}

	// 获取网络数据(微信支付请求数据)
	private void getPayInfo() {
		RequestParams params = new RequestParams();
		// Re-read on each request so the current session token goes in the header.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		/*
		 * 请求参数(vid,product_id,product_type,product_num)
		 */
		params.addBodyParameter("vid", mDetail.vid);
		params.addBodyParameter("product_id", mLeafsInfo.get(mSelect).leaf_id);
		params.addBodyParameter("product_type", "leaf");
		params.addBodyParameter("product_num", "" + mPayNum);
		// Failures are silent; the user can tap pay again once the 2-second window has passed.
		http.send(HttpRequest.HttpMethod.POST, "https://api.payapp.example/wxpay/order", params, new RequestCallBack<String>() {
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
	
	protected void fillDataLeafs(String result) {
		List<String> listso = new ArrayList<String>();
		listso.add("data");
		LogUtils.e("Leafs===========" + result);
		try {
			// On a parse error the exception is caught, the adapter is never set and the grid
			// stays empty.
			mLeafsInfo = JsonUtils.getBeanList(result, listso, "detail", LeafsInfo.class);
			for (int i = 0; i < mLeafsInfo.size(); i++) {
				// Starts a download of each leaf image, keyed by its leaf_id.
				http.downloadShuye(mLeafsInfo.get(i).image, mLeafsInfo.get(i).leaf_id);
			}
			mAdapter = new LeafsAdapter(mLeafsInfo, mContext);
			mGridViewYezi.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void fillData(String json) {
		List<String> listso = new ArrayList<String>();
		listso.add("data");
		LogUtils.e("payinfo===========" + json);
		try {
			// Kept in a field because getMd5 and the broadcast receiver both read it.
			mPayInfo = JsonUtils.getBean(json, listso, "", PayInfo.class);
			PayReq req = new PayReq();
			req.appId = AppConstant.WX_APP_ID;// 应用的id
			req.partnerId = mPayInfo.mch_id;// 商户的id
			req.prepayId = mPayInfo.prepay_id;// 预支付id
			req.nonceStr = mPayInfo.nonce_str;// 随机数
			req.timeStamp = mPayInfo.timestamp;// 时间戳
			// Must equal the "package" value signed in getMd5, or the sign will not match these
			// fields.
			req.packageValue = "Sign=WXPay";
			req.sign = getMd5();
			// total_fee is in hundredths; the application stores it divided by 100, together with
			// pay type 2.
			float mAllprice = Float.parseFloat(mPayInfo.total_fee);
			mApp.setmPayPrice(mAllprice / 100);
			mApp.setmPayType(2);
			// The outcome arrives later through the "pay_success" or "pay_error" broadcast.
			mApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until fillData parses a reply.
	 */
	private PayInfo mPayInfo;

	/****
	 * 微信支付回调结果
	 */

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On success the chosen leaf is stored in the application with its quantity and trade
			// number, "payback_success" is sent, the result is set to 888 and the screen closes.
			if (action.equals("pay_success")) {
				LeafsInfo mSendLeaf = mLeafsInfo.get(mSelect);
				mSendLeaf.num = mPayNum + "";
				mSendLeaf.out_trade_no = mPayInfo.out_trade_no;
				mApp.setmSendLeaf(mSendLeaf);
				Intent mIntent = new Intent("payback_success");
				sendBroadcast(mIntent);
				mApp.setmActivtyPayTrue(true);
				PayMoreActivity.this.setResult(888);
				finish();
			} else if (action.equals("pay_error")) {
				Intent mIntent = new Intent("payback_error");
				sendBroadcast(mIntent);
				finish();
			}
		}
	};
	protected long mToasTime = 0;

	@SuppressLint("DefaultLocale")
	private String getMd5() {
		// The TreeMap orders keys ascending, so they are joined as appid, noncestr, package,
		// partnerid, prepayid, timestamp.
		SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();// 自动排序
		parameters.put("appid", AppConstant.WX_APP_ID);
		parameters.put("partnerid", mPayInfo.mch_id);
		parameters.put("prepayid", mPayInfo.prepay_id);
		parameters.put("noncestr", mPayInfo.nonce_str);
		parameters.put("timestamp", mPayInfo.timestamp);
		parameters.put("package", "Sign=WXPay");
		StringBuffer sb = new StringBuffer(); // 取出所有参数，进行MD5
		Set<Map.Entry<Object, Object>> es = parameters.entrySet();// 所有参与传参的参数按照accsii排序（升序）
		Iterator<Map.Entry<Object, Object>> it = es.iterator();
		while (it.hasNext()) {
			Map.Entry<Object, Object> entry = it.next();
			String k = (String) entry.getKey();
			Object v = entry.getValue();
			// Null or empty values and any "sign" or "key" entry are left out of the string.
			if (null != v && !"".equals(v)   && !"sign".equals(k) && !"key".equals(k)) {
				sb.append(k + "=" + v + "&");
			}
		}
		// The key is appended last, outside the sorted order.
		sb.append("key=" + "YOUR_WX_API_KEY");

		// The MD5 of the joined string is upper-cased to form the sign sent with the PayReq.
		String sign = MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
		return sign;
	}
}
