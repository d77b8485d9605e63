/*
 * Lets the user pick a province and then a city in SelectSecondCityActivity, and passes the choice
 * back to the caller with result code 10001. The province list is parsed from the city_list.json
 * asset on a worker thread and handed to mHandler, which fills the adapter on the main thread. A
 * header row shows the located city reported by DSLocationManager and the province passed in the
 * "Province" extra. Tapping the located city returns a match directly only for the four cities
 * named in the check.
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
import com.zenratro.expert.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.select_province)
public class SelectProvinceActivity extends BaseActivity implements DSLocationManager.LocationListener {

    @ViewInject(R.id.mIVBack)
    private ImageView mIVBack;

    @ViewInject(R.id.lv_province)
    private ListView lv_province;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;
    private TextView mTVLocation;
    private TextView mTVProvince;

    private Context mContext;
    private DSLocationManager mLocation;
    private ArrayList<Province> mProvinces;
    private View headView;
    private ProvinceAdapter mProvinceAdapter;
    //当前城市，省
    private String city,province;
    /**
     * The province passed in by the caller; it may be null, in which case the header shows 未设置.
     */
    private Province mProvince;
    private boolean isLocationSuccess = false;
    private String district;
    BDLocation locationInfo;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        ViewUtils.inject(this);
        initData();
        registerListener();
    }

    private void initData() {
        mContext =this;
        mProvinces =new ArrayList<Province>();
        mLocation = new DSLocationManager(this);
        mLocation.setSoufunLocationListener(this);
        mLocation.startLocationAndSendMessage();
        // Must be read before initHeaderViews, which uses it for the header text.
        mProvince=(Province)getIntent().getSerializableExtra("Province");
        mTVtitle.setText("选择省份");
        headView = LayoutInflater.from(this).inflate(R.layout.select_province_header, null);
        initHeaderViews();
        // The header is added before setAdapter, which older Android versions require.
        lv_province.addHeaderView(headView);
        mProvinceAdapter =new ProvinceAdapter(mContext,mProvinces,true);
        lv_province.setAdapter(mProvinceAdapter);
        getProvinces();
        registerListener();
    }
    //    监听器
    private void registerListener() {
        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so list positions are shifted by one: position 1 opens
                // the first province. The result comes back through onActivityResult.
                if(position!=0){
                    startActivityForResult(new Intent(mContext,SelectSecondCityActivity.class)
                            .putExtra("City",(Serializable) mProvinces.get(position-1)),0);
                }
            }
        });
        mTVLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a successful fix only the four listed cities return immediately, and other
                // cities do nothing. Without a fix, the tap restarts location.
                if (isLocationSuccess) {
                    if (city.equals("北京市") || city.equals("上海市") || city.equals("天津市") || city.equals("重庆市")) {//直辖市
                    	Province province=findSecondProvince();
                        setResult(10001, new Intent().putExtra("Province", province));
                        finish();
                    }
                } else {
                    mLocation.startLocationAndSendMessage();
                }
            }
        });

        //返回
        mIVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Takes the first province whose name is a prefix of the located province and parses its
     * cities JSON. For the four listed cities it matches the district by prefix; otherwise it
     * matches the city by prefix. If no city matches, the province entry itself is returned with
     * province_name set.
     */
    private Province findSecondProvince(){
    	String provinceName="";
    	Province mProvince=null;
    	//在省列表中查找当前省
    	for(int i=0;i<mProvinces.size();i++){
    		if(province.startsWith(mProvinces.get(i).name)){
    			provinceName=mProvinces.get(i).name;
    			mProvince=mProvinces.get(i);
    			break;
    		}
    	}
    	//解析该省下的城市列表
    	JSONObject jsonObject=new JSONObject();
    	// The cities field holds a JSON array string that fastjson turns into Province objects.
    	List<Province> provinces=jsonObject.parseArray(mProvince.cities, Province.class);
    	//直辖市按区县匹配，其他按城市匹配
    	if(city.equals("北京市") || city.equals("上海市") || city.equals("天津市") || city.equals("重庆市")){
		    	for(int i=0;i<provinces.size();i++){
		    		if(district.startsWith(provinces.get(i).name)){
		    			mProvince=provinces.get(i);
		    			break;
		    		}
		    	}
    		}else{
		    	for(int i=0;i<provinces.size();i++){
		    		if(city.startsWith(provinces.get(i).name)){
		    			mProvince=provinces.get(i);
		    			break;
		    		}
		    	}
		    	}
    		mProvince.province_name=provinceName;
    		return mProvince;
    	
    }
    private void initHeaderViews() {
        mTVLocation = (TextView) headView.findViewById(R.id.mTVLocation);//get id of text
        mTVProvince = (TextView) headView.findViewById(R.id.mTVProvince);
        //设置listview的头部显示的省市
        if (mProvince != null) {
            if (!StringUtils.isNullOrEmpty(mProvince.province_name)) {
                mTVProvince.setText(mProvince.province_name);}
                else {
                    mTVProvince.setText("未设置");//传入的省没有名称
                }
            } else {
                mTVProvince.setText("未设置");//一直没有进行省选择的情况显示
            }
        }
    @Override
    public void locationSuccess(BDLocation locationInfo, boolean hasCity) {
        isLocationSuccess = true;
        city = locationInfo.getCity();
        province = locationInfo.getProvince();
        district = locationInfo.getDistrict();
        mTVLocation.setText(city);
    }

    @Override
    public void locationError() {
        // Clearing the flag makes the next header tap restart location instead of returning a
        // result.
        isLocationSuccess = false;
        city = "";
        mTVLocation.setText("定位失败");
        LogUtils.e("定位失败");
    }

    /**
     * 提取省份 市 区县
     */
    private void getProvinces() {
        // Reads the asset one byte at a time into a buffer, parses it as a Province list and posts
        // it with code 0x2711. A read error is only printed, so the list stays empty.
        new Thread() { // 放在子线程执行
            @Override
            public void run() {
                InputStream is = null;
                try {
                    is = getAssets().open("city_list.json");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len = -1;
                    while ((len = is.read()) != -1) {
                        baos.write(len);
                    }
                    String ragebeanString = baos.toString();
                    JSONObject object = new JSONObject();
                    List<Province> provinces =object.parseArray(ragebeanString,Province.class);
                    mHandler.obtainMessage(0x2711, provinces).sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();

    }
    private Handler mHandler = new Handler() {
        // Created on the main thread, so the adapter is updated there even though the list is
        // parsed on the worker thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x2711: {
                    mProvinces.addAll((List<Province>) msg.obj);
                    mProvinceAdapter.notifyDataSetChanged();
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code: any child result with 10001 is
        // forwarded to this activity's caller and closes it.
        switch (resultCode) {
            case 10001: {
                Province province = (Province) data.getSerializableExtra("Province");
                setResult(10001, new Intent().putExtra("Province", province));
                finish();
            }
            break;
            default:
                break;
        }
    }
}
