/*
 * Shows the second-level areas of one province and returns the picked one to the caller. The
 * caller passes a Province under the "City" extra, and its cities JSON text is parsed into the
 * list behind the adapter. A tap copies the parent's id and name into the chosen entry, returns it
 * under "Province" with result code 10001, and closes the screen. A background loader and a
 * main-thread Handler can also fill the same mProvinces list from a bundled asset and then refresh
 * the adapter.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ProvinceAdapter;
import com.zenratro.expert.data.Province;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.manager.DSLocationManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.select_province)
public class SelectSecondCityActivity extends BaseActivity implements
		DSLocationManager.LocationListener {

	private Context mContext;
	private TextView mTVLocation;
	private TextView mTVProvince;

	private View headView;

	private DSLocationManager mLocation;

	private Province mProvince;
	/**
	 * Backing list shared with mProvinceAdapter, so anything added here shows up after
	 * notifyDataSetChanged.
	 */
	ArrayList<Province> mProvinces;

	private ProvinceAdapter mProvinceAdapter;

	@ViewInject(R.id.lv_province)
	private ListView lv_province;
	
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ViewUtils.inject(this);
		initData();
		registerListener();
	}

	private void initData() {
		mContext = SelectSecondCityActivity.this;
		mTVtitle.setText("选择地区");
		// The caller must supply this extra, because the next step reads mProvince.cities straight
		// away.
		mProvince = (Province) getIntent().getSerializableExtra("City");
		mProvinces = new ArrayList<Province>();
		 // The cities field holds a JSON array as text, and each element becomes a Province row.
		 List<Province> list3 = JSONObject.parseArray(mProvince.cities,
				 Province.class);// 将JsonArray转化为List集合
		 mProvinces.addAll(list3);
		mProvinceAdapter = new ProvinceAdapter(mContext, mProvinces,true);
		lv_province.setAdapter(mProvinceAdapter);
		registerListener();

	}

	private void registerListener() {
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The child rows carry no parent data of their own, so the parent's id and name
				// are copied in before the row is returned.
				mProvinces.get(arg2).province_id = mProvince.province_id;
				mProvinces.get(arg2).province_name = mProvince.name;
				setResult(10001,
						new Intent().putExtra("Province", mProvinces.get(arg2)));
				finish();
			}
		});
		mIVBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void initHeaderViews() {
		mTVLocation = (TextView) headView.findViewById(R.id.mTVLocation);
		mTVProvince = (TextView) headView.findViewById(R.id.mTVProvince);

	}

	@Override
	public void locationSuccess(BDLocation paramBDLocation,
			boolean paramBoolean) {
		// 定位成功后，
		mTVLocation.setText(paramBDLocation.getCity());
		LogUtils.e("定位成功");
	}

	@Override
	public void locationError() {
		// 定位失败后，
		mTVLocation.setText("定位失败");
		LogUtils.e("定位失败");

	}

	private void getProvinces() {
		// Reads the asset off the main thread one byte at a time, appends the parsed rows, and
		// then posts message 10001 so the adapter is refreshed on the UI thread.
		new Thread() {
			public void run() {

				InputStream inputStream;
				try {
					inputStream = getAssets().open("city_list.json");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int i = -1;
					while ((i = inputStream.read()) != -1) {
						baos.write(i);
					}

					String ragebeanString = baos.toString();
					List<Province> list3 = JSONObject.parseArray(
							ragebeanString, Province.class);// 将JsonArray转化为List集合
					mProvinces.addAll(list3);
					mHandler.sendEmptyMessage(10001);// 更新主界面

				} catch (IOException e) {
					e.printStackTrace();
				}

			};
		}.start();

	}

	/**
	 * This Handler is created with the activity on the main thread, so handleMessage may touch the
	 * adapter safely.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				mProvinceAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		};
	};

}
