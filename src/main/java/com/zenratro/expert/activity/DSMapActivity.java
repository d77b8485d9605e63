/*
 * Shows a single point on a Baidu map. The point comes from the "lat", "lng" and "Address" intent
 * extras and is drawn as a marker with an info window. Tapping the info window opens a PhotoDialog
 * whose buttons launch an external map app by intent, and if an app is missing a prompt offers to
 * fetch the Baidu map app. The screen also starts DSLocationManager: each fix pans to the device
 * position and then calls addLocationMarker again, which pans back to the extras point and adds
 * another marker. onCreate must inject the views and create the inflater before initViews and
 * initData, since both use them. onDestroy stops location updates before the map view is
 * destroyed.
 */
package com.zenratro.expert.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.zenratro.expert.R;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.Utils;
import com.zenratro.expert.view.PhotoDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.URISyntaxException;

/**
 * 地图界面，用来显示位置信息
 */
@ContentView(R.layout.activity_map)
public class DSMapActivity extends BaseActivity implements DSLocationManager.LocationListener {
	/**
	 * Set in initData and used by the dialog and toasts. Clicks arrive only after onCreate, so it
	 * is already set by then.
	 */
	private Context mContext;
	private Marker locationMarker;
	private DSLocationManager mDSLocationManager;
	private BaiduMap mBaiduMap = null;
	@ViewInject(R.id.mDSMapView)
	private MapView mDSMapView;//地图
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;//标题栏
	private PhotoDialog mPhotoDialog;
	/**
	 * Raw strings from the intent. If either is null, addLocationMarker draws nothing.
	 */
	private String lat,lng;
	/**
	 * The last centre point, overwritten both by location fixes and by addLocationMarker.
	 */
	private LatLng sh;
	private String address;
	private LayoutInflater mLayoutInflater;
	private ZenraTroApplication mApp;
	/**位置信息布局*/
	private View popView;
	private TextView pop_tv;
	private RelativeLayout rl_daohan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resolves the @ViewInject fields and the @OnClick handler. initData reads mTVtitle and
		// mDSMapView, so this must come first.
		ViewUtils.inject(this);
		mLayoutInflater=LayoutInflater.from(this);
		initViews();
		initData();
		registListenner();
	}

	/**
	 * 初始化布局View
	 */
	private void initViews() {
		/**位置信息布局*/
		popView = mLayoutInflater.inflate(R.layout.map_popview, null);
		rl_daohan=(RelativeLayout) popView.findViewById(R.id.rl_daohan);
		pop_tv=(TextView)  popView.findViewById(R.id.tv_title);
		rl_daohan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog in mode 2 is made on each tap. mClickListener later dismisses it
				// through the mPhotoDialog field.
				mPhotoDialog=new PhotoDialog(mContext,mClickListener,2);
				mPhotoDialog.show();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mContext=this;
		mTVtitle.setText("位置信息");
		mApp = ZenraTroApplication.getInstance();
		mBaiduMap = mDSMapView.getMap();
		mDSMapView.showZoomControls(false);
		lat=getIntent().getStringExtra("lat");
		lng=getIntent().getStringExtra("lng");
		address=getIntent().getStringExtra("Address");

		// Must follow the mBaiduMap assignment above, which it uses.
		addLocationMarker();//设置位置信息
	}

	@OnClick(R.id.mIVBack)
	public void testButtonClick(View v) {
		switch (v.getId()) {
			case R.id.mIVBack:
				finish();
				break;
		}
	}

	/**
	 * 注册监听器
	 */
	private void registListenner() {
		mDSLocationManager = new DSLocationManager(this);
		mDSLocationManager.setSoufunLocationListener(this);
		// Results come back through locationSuccess or locationError on this activity.
		mDSLocationManager.startLocationAndSendMessage();
	}

	@Override
	protected void onDestroy() {
		// The listener is cleared so later location callbacks no longer reach this activity. The
		// map view is destroyed only after that.
		mDSLocationManager.stop();
		mDSLocationManager.setSoufunLocationListener(null);
		mDSMapView.onDestroy();
		super.onDestroy();
	}
	
	/**位置更改监听**/
	@Override
	public void locationSuccess(BDLocation aLocation, boolean hasCity) {
		// Pans to the device fix. The addLocationMarker call below then pans again to the extras
		// point when lat and lng are present.
		sh = new LatLng(aLocation.getLatitude(),
				aLocation.getLongitude());
		MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).target(sh)
				.build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u);
		// These two return values are discarded.
		aLocation.getProvince();//省
		aLocation.getCity();//市
		// Each fix adds a further marker overlay at the extras point, because the marker from
		// earlier calls is never removed.
		addLocationMarker();
		DsLogUtil.e("city", "aLocation.getCity()---"+aLocation.getProvince()+"-----"+aLocation.getCityCode());
		Toast.makeText(mContext, "定位成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public void locationError() {
		Toast.makeText(mContext, "定位失败", Toast.LENGTH_LONG).show();
	}
	private void addLocationMarker(){
		if(lat!=null&&lng!=null){
			// Double.valueOf throws NumberFormatException if an extra is not numeric. No check
			// guards against that here.
			sh = new LatLng(Double.valueOf(lat),
					Double.valueOf(lng));
			MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).target(sh)
					.build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
			mBaiduMap.animateMapStatus(u);
			OverlayOptions locationMarkers = null;
			locationMarkers=new MarkerOptions()
					.position(new LatLng(Double.valueOf(lat),
							Double.valueOf(lng))).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.daohang2));
			locationMarker = (Marker) mBaiduMap.addOverlay(locationMarkers);
			// Addresses longer than 12 characters are cut. For example, a 20-character address
			// shows its first 12 characters plus "...", while one of 12 or fewer is shown whole. A
			// null or empty address leaves the popup text unchanged.
			if (!StringUtils.isNullOrEmpty(address)) {
				if (address.length()>12) {
					pop_tv.setText(address.subSequence(0, 12)+"...");
				}else {
					pop_tv.setText(address);
				}
			}
			// The window is anchored at the marker with a vertical offset read from the
			// dd_dimen_n62px dimension.
			mBaiduMap.showInfoWindow(new InfoWindow(popView, locationMarker.getPosition(),(int) getResources().getDimension(R.dimen.dd_dimen_n62px)));

		}
	}
	/**
	 * The dialog's button ids are reused as they stand: mBtnPhoto opens startGaodeMap and
	 * mBtnCarmera opens startBaiduMap. Every branch dismisses the dialog first.
	 */
	View.OnClickListener mClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mBtnPhoto:
					mPhotoDialog.dismiss();
					startGaodeMap();
					break;
				case R.id.mBtnCarmera:
					mPhotoDialog.dismiss();
					startBaiduMap();
					break;
				case R.id.mBtnCancel:
					mPhotoDialog.dismiss();
					break;
				default:
					break;
			}
		}
	};
	/**启动高德地图应用**/
	private void startGaodeMap(){
		try{
			// The URI carries the raw lat and lng strings with dev=1. setPackage limits the VIEW
			// intent to that one app, so startActivity throws when the app is absent, and the
			// catch shows the prompt.
			Intent  intent  = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://viewReGeo?sourceApplication=com.zenratro.expert" +
					"&lat="+lat+"&lon="+lng+"&dev=1"));
			intent.setPackage("com.autonavi.minimap");
			startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
			showDialog("您尚未安装高德地图app或app版本过低，点击确认安装？");
		}
	}
	/**
	 * 提示框，是否下载安装其他软件
	 * @param msg 提示文字信息
	 */
	private void showDialog(String msg){
		// Whatever the message says, the confirm button always calls
		// OpenClientUtil.getLatestBaiduMapApp. Cancel only closes the dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				OpenClientUtil.getLatestBaiduMapApp(DSMapActivity.this);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**打开百度地图导航*/
	public void startBaiduMap(){
		// The package is checked before launching, so a missing app leads to the prompt rather
		// than an exception.
		if (Utils.isAvilible(mContext, "com.baidu.BaiduMap")) {
			try {
				// Intent.getIntent parses the "intent:" URI, taking the scheme and package from
				// its #Intent section. A malformed URI is printed, and nothing opens.
				Intent intent = Intent
						.getIntent("intent://map/geocoder?location="+lat+","+lng+"&name=28&referer=示例科技有限公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				startActivity(intent); // 启动调用
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}else{
			showDialog("您尚未安装百度地图app或app版本过低，点击确认安装？");
		}
	}
	
}
