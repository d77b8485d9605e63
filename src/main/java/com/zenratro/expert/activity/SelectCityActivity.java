/*
 * Lets the user pick a city for the result. A header row shows the stored location's SelectCity,
 * or 北京 when none is stored. The rows below come from the assets file city_list.json: the four
 * municipalities are added by their province name, and other provinces are expanded into their
 * cities. Tapping any row, the header included, returns result 250 with that row's name.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenratro.expert.R;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.Province;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsShareUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 选择活动城市：头部是定位到的城市，下面是assets/city_list.json里的城市（直辖市取省名）。
 * 选中后返回250，extra "city"为城市名。
 */
@ContentView(R.layout.selectcity)
public class SelectCityActivity extends BaseActivity {
	@ViewInject(R.id.mListViewCity)
	private ListView mListViewCity;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	private ArrayList<String> mCities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTVtitle.setText("选择城市");
		View header = LayoutInflater.from(this).inflate(R.layout.locationcity, null);
		Location location = new DsShareUtils(this).getEntryForShare("location", Location.class);
		((TextView) header.findViewById(R.id.mTVLocation)).setText(location == null ? "北京" : location.SelectCity);
		// Giving the header its city as data and making it selectable lets getItemAtPosition
		// return it, so itemClick handles it like any other row.
		mListViewCity.addHeaderView(header, location == null ? "北京" : location.SelectCity, true);
		try {
			InputStream is = getAssets().open("city_list.json");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Bytes are collected first and decoded as UTF-8 afterwards, so multi-byte characters
			// are not split.
			for (int b; (b = is.read()) != -1;) {
				baos.write(b);
			}
			is.close();
			for (Province province : JSON.parseArray(baos.toString("UTF-8"), Province.class)) {
				// A substring test: a province whose name appears in the joined string is listed
				// by itself instead of by its cities.
				if ("北京上海天津重庆".contains(province.name)) {
					mCities.add(province.name);
				} else {
					// The cities field holds JSON text of its own, parsed again into Province
					// objects, and only their names are kept.
					for (Province city : JSON.parseArray(province.cities, Province.class)) {
						mCities.add(city.name);
					}
				}
			}
		} catch (Exception e) {
			// A read or parse failure is only logged; the list keeps whatever was added before it,
			// possibly only the header.
			e.printStackTrace();
		}
		mListViewCity.setAdapter(new ArrayAdapter<String>(this, R.layout.cityitem, R.id.tv_location_city, mCities));
	}

	@OnItemClick(R.id.mListViewCity)
	private void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition accounts for the header, so position 0 returns the header's city
		// rather than mCities.get(0).
		setResult(250, new Intent().putExtra("city", (String) parent.getItemAtPosition(position)));
		finish();
	}

	@OnClick(R.id.mIVBack)
	private void onclick(View v) {
		finish();
	}
}
