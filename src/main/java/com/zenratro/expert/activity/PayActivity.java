/*
 * Shows a course sign-up and payment screen for the VideoClassRoom passed in the launching intent,
 * and lets the user choose how many copies to buy when discounted multi-copy pricing applies. Each
 * count change recomputes the displayed total from the unit price in cents and the first matching
 * Product discount. Tapping pay posts an order, turns the returned PayInfo into a signed WeChat
 * PayReq and hands it to the SDK. The result comes back as a "pay_success" broadcast, which closes
 * the screen with result code 888.
 */
package com.zenratro.expert.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.data.PayInfo;
import com.zenratro.expert.data.Product;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.MD5Util;
import com.zenratro.expert.utils.StringUtils;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

@ContentView(R.layout.paydetail)
public class PayActivity extends BaseActivity {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mImageViewPro)
	private ImageView mImageViewPro;
	@ViewInject(R.id.mTextViewTitle)
	private TextView mTextViewTitle;
	@ViewInject(R.id.mTextViewTime)
	private TextView mTextViewTime;
	@ViewInject(R.id.mTextViewName)
	private TextView mTextViewName;
	@ViewInject(R.id.mImageViewDown)
	private ImageView mImageViewDown;
	@ViewInject(R.id.mTextViewNum)
	private TextView mTextViewNum;
	@ViewInject(R.id.mImageViewUp)
	private ImageView mImageViewUp;
	@ViewInject(R.id.mTextViewPrice)
	private TextView mTextViewPrice;
	@ViewInject(R.id.mTextViewType)
	private TextView mTextViewType;
	@ViewInject(R.id.mTextViewPayVoice)
	private TextView mTextViewPayVoice;
	@ViewInject(R.id.mRelativeLayoutMiss)
	private RelativeLayout mRelativeLayoutMiss;
	private Context mContext;
	/**
	 * Copies the user is buying; initData overwrites it from buy_total_num, and the buttons keep
	 * it between 1 and mLiveConunt.
	 */
	private int mPayNum = 1;
	/**
	 * Upper bound for mPayNum, replaced in initData by a per-state maximum from mDetail.
	 */
	private int mLiveConunt = 99999;
	private IWXAPI mApi;
	private VideoClassRoom mDetail;
	private PayInfo mPayInfo;
	private DsHttpUtils http;
	private ZenraTroApplication mApp;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initData, which writes into the injected views and would otherwise hit
		// null fields.
		ViewUtils.inject(this);
		initData();
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerBoradcastReceiver();
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("pay_success");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void initData() {
		mContext = this;
		mApp = ZenraTroApplication.getInstance();
		mTVtitle.setText("报名");
		http = new DsHttpUtils(mContext);
		// Every later method dereferences mDetail without a null check, so the launching intent
		// must carry this extra.
		mDetail = (VideoClassRoom) getIntent().getSerializableExtra("mDetail");
		this.mApi = WXAPIFactory.createWXAPI(mContext, AppConstant.WX_APP_ID);
		this.mApi.registerApp(AppConstant.WX_APP_ID);
		mDsShareUtils = new DsShareUtils(mContext);
		this.mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (!StringUtils.isNullOrEmpty(mDetail.image)) {
			BitmapHelp.getBitmapUtils(mContext, 1).display(mImageViewPro, mDetail.image);
		}
		mLiveConunt = Integer.parseInt(mDetail.buy_total_num);
		mPayNum = Integer.parseInt(mDetail.buy_total_num);
		// State "2" selects price2 and buy_live_max_num; any other state uses price and
		// buy_replay_max_num, matching setAllPrice and getPayInfo.
		if ("2".equals(mDetail.state)) {
			mTextViewType.setText("点播");
			mLiveConunt = Integer.parseInt(mDetail.buy_live_max_num);
		} else {
			mTextViewType.setText("直播");
			mLiveConunt = Integer.parseInt(mDetail.buy_replay_max_num);
		}
		mTextViewTitle.setText(mDetail.title);
		mTextViewTime.setText(mDetail.stime);
		mTextViewName.setText(mDetail.expert);
		//vtp==1 单价显示，vtp==2 可选份数并按折扣计价
		if ("1".equals(mDetail.vtp)) {
			// With vtp "1" the count controls are hidden and the price is shown as cents divided
			// by 100, without rounding.
			mRelativeLayoutMiss.setVisibility(View.GONE);
			if ("2".equals(mDetail.state)) {
				double mPrice = Double.parseDouble(mDetail.price2);
				mTextViewPrice.setText("¥ " + mPrice / 100);
			} else {
				double mPrice = Double.parseDouble(mDetail.price);
				mTextViewPrice.setText("¥ " + mPrice / 100);
			}
		} else if ("2".equals(mDetail.vtp)) {
			mRelativeLayoutMiss.setVisibility(View.VISIBLE);
			setAllPrice();
		}
	}

	/**
	 * Called after every change to mPayNum so the total and the count on screen stay in step.
	 */
	private void setAllPrice() {
		if ("2".equals(mDetail.state)) {
			double mPrice = Double.parseDouble(mDetail.price2);
			mPrice = getAllPrice(mPrice);
			mTextViewPrice.setText("¥ " + mPrice);
		} else {
			double mPrice = Double.parseDouble(mDetail.price);
			mPrice = getAllPrice(mPrice);
			mTextViewPrice.setText("¥ " + mPrice);
		}
		mTextViewNum.setText(mPayNum + "");

	}

	/**
	 * Example: price "1000" gives 10.0; with a first Product of num "3", value "0.8" and mPayNum
	 * 3, the check 3 > 2 holds, so the unit price becomes 8.0 and the total is 24.0.
	 */
	private double getAllPrice(double mPrice) {
		//单价（分转元）
		double mOnePrice = mPrice / 100;
		//计算价格  折扣
		for (Product product : mDetail.getmProducts()) {
			double parseNum = Double.parseDouble(product.num);
			double parseValue = Double.parseDouble(product.value);
			// 大于几份
			if (mPayNum > (parseNum - 1)) {
				//每份打几折
				mOnePrice = getMul(mOnePrice, parseValue);
				break;
			}
		}
		double mPay = mPayNum;
		return round(getMul(mOnePrice, mPay), 2);
	}

	/**
	 * Truncates toward zero at the given scale, e.g. round(2.349, 2) gives 2.34.
	 */
	public double round(double v, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b = new BigDecimal(Double.toString(v));
		BigDecimal one = new BigDecimal("1");
		// 1 == BigDecimal.ROUND_DOWN
		return b.divide(one, scale, 1).doubleValue();
	}

	public double getMul(Double v1, Double v2) {
		// Null becomes 0; going through Double.toString keeps the decimal digits as printed rather
		// than the binary expansion of the double.
		BigDecimal b1 = v1 == null ? new BigDecimal("0.0") : new BigDecimal(Double.toString(v1));
		BigDecimal b2 = v2 == null ? new BigDecimal("0.0") : new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	@OnClick({ R.id.mIVBack, R.id.mImageViewDown, R.id.mImageViewUp,
			R.id.mTextViewPayVoice })
	private void onclick(View view) {
		switch (view.getId()) {
			case R.id.mIVBack:
				finish();
				break;
			case R.id.mImageViewDown:
				// Keeps the count at 1 or more.
				if (mPayNum >= 2) {
					mPayNum--;
					setAllPrice();
				}
				break;
			case R.id.mImageViewUp:
				//已达到可购买的上限
				if (mPayNum > (mLiveConunt - 1)) {
					Toast.makeText(mContext, "没有更多的课了", 0).show();
				} else {
					mPayNum++;
					setAllPrice();
				}
				break;
			case R.id.mTextViewPayVoice:
				long mCurTime = System.currentTimeMillis();
				// Ignores pay taps within 2000 ms of the last accepted one, so a double tap sends
				// one order.
				if (mCurTime - this.mPayTime >= 2000L) {
					this.mPayTime = System.currentTimeMillis();
					getPayInfo();
				}
				break;

			default:
				break;
		}
	}

	//获取支付信息
	private void getPayInfo() {
		// Posts the order for mDetail with the current mPayNum; the reply goes to fillData.
		RequestParams params = new RequestParams();
		// Re-read on every request so a session saved after onCreate is used; with no stored user
		// the header is left out.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("vid", mDetail.vid);
		params.addBodyParameter("product_id", mDetail.vid);
		// vtp and state choose product_type; any vtp other than "1" or "2" sends no product_type.
		if ("1".equals(mDetail.vtp)) {
			if ("2".equals(mDetail.state)) {
				params.addBodyParameter("product_type", "voice2");
			} else {
				params.addBodyParameter("product_type", "voice");
			}
		} else if ("2".equals(mDetail.vtp)) {
			if ("2".equals(mDetail.state)) {
				params.addBodyParameter("product_type", "discount2");
			} else {
				params.addBodyParameter("product_type", "discount");
			}
		}

		params.addBodyParameter("product_num", mPayNum + "");
		http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/wxpay/order", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException httpException, String s) {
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
	 * Builds the client-side PayReq from the order reply and records the amount, type and course
	 * on the application for later steps.
	 */
	private void fillData(String json) {
		List<String> listso = new ArrayList<>();
		listso.add("data");
		LogUtils.e("payinfo===========" + json);
		try {
			// Reads the bean from the reply's "data" object.
			mPayInfo = JsonUtils.getBean(json, listso, "", PayInfo.class);
			PayReq req = new PayReq();
			req.appId = AppConstant.WX_APP_ID;
			req.partnerId = mPayInfo.mch_id;
			req.prepayId = mPayInfo.prepay_id;
			req.nonceStr = mPayInfo.nonce_str;
			req.timeStamp = mPayInfo.timestamp;
			req.packageValue = "Sign=WXPay";
			// getMd5 reads mPayInfo, so it must be set above first.
			req.sign = getMd5();
			float mAllprice = Float.parseFloat(mPayInfo.total_fee);
			// total_fee arrives in cents and is stored in yuan.
			mApp.setmPayPrice(mAllprice / 100);
			mApp.setmPayType(1);//微信是1，支付宝是2
			mApp.setmVid(mDetail);
			this.mApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces the PayReq signature: sorted key=value pairs joined by "&", the key appended, then
	 * the uppercase MD5 hex.
	 */
	@SuppressLint ("DefaultLocale")
	private String getMd5() {
		// TreeMap sorts keys lexically, giving appid, noncestr, package, partnerid, prepayid,
		// timestamp, the order the signature string needs.
		SortedMap<Object, Object> parameters = new TreeMap();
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
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			String k = (String) entry.getKey();
			Object v = entry.getValue();
			// Null or empty values and any "sign" or "key" entries are left out of the signed
			// string.
			if ((v == null) || ("".equals(v)) || ("sign".equals(k)) || ("key".equals(k))) continue;
			sb.append(k + "=" + v + "&");
		}
		sb.append("key=YOUR_WXPAY_API_KEY");
		String sign = MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
		return sign;
	}

	/**
	 * Time of the last accepted pay tap; starting at 0, the first tap always passes the 2000 ms
	 * check.
	 */
	private long mPayTime;

	/**
	 * Listens for the "pay_success" broadcast and closes the screen after a payment succeeds.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("pay_success")) {
				// 888 tells the calling activity that payment succeeded.
				PayActivity.this.setResult(888);
				finish();
			}
		}
	};
}
