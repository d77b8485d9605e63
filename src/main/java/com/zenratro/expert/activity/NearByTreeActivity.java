/*
 * Shows a paged list of nearby users, fetched by POST with the stored coordinates and session
 * token, and refreshes badge counts in stored settings. onCreateView injects the views, then
 * initData builds the adapter, reads the cached user and location, and loads page 1. The footer
 * loader requests later pages, and PAGE tracks the last requested page, rolling back when a later
 * page fails. Tapping a row opens a profile screen, which reports follow changes back through the
 * SmsChage callbacks registered here, indexed by list position. Location fixes are only written to
 * stored settings, so requests use the coordinates read when initData ran.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zenratro.expert.R;
import com.zenratro.expert.adapter.NeatByTreeAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.NearByTree;
import com.zenratro.expert.data.SmsDetailEntity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class NearByTreeActivity extends Fragment implements
		DSLocationManager.LocationListener, AbPullToRefreshView.OnFooterLoadListener,SmsChage {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;


	@ViewInject(R.id.mListViewNearTree)
	private ListView mListViewNearTree;
	
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	

	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;

	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	

	private ArrayList<NearByTree> mNearByTree;

	private DsShareUtils mDsShareUtils;

	private NeatByTreeAdapter adapter;

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	private UserInfo mUserInfo;

	private DsHttpUtils http;

	private VersionDownLoad mVersion;

	private Location mLocationCache;

	/**
	 * Sent as headers when no cached location exists, so the first request may carry "0" and "0".
	 */
	private String Longitude = "0";
	private String Latitude = "0";
	
	// 页码
	private int PAGESIZE = 10;
	/**
	 * One-based page of the most recent request; it is incremented before a footer load and
	 * decremented again if that load fails or cannot be parsed.
	 */
	private int PAGE = 1;

	private String order;

	private View mInclude;
	
	private View mRootView;

	private DSLocationManager mLocation;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.nearbytree, container, false);
		// Must run before initData, which reads the injected views.
		ViewUtils.inject(this, mRootView); // 注入view和事件
		initData();
		// Registers this fragment with both profile screens so they can flip the follow flag on
		// the row at the position passed in itemClick.
		PersonInfomationActivity.setmSmsChage(this);
		ProfessorActivity.setmSmsChage(this);
		getFans();
		mInclude=getActivity().findViewById(R.id.mInclude);
		mInclude.setVisibility(View.GONE);
		return mRootView;
	}
	
	@OnClick({ R.id.mIncludeNull,})
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIncludeNull:
			// Retries with the current PAGE; the retry panel is shown only on page-1 outcomes, so
			// this normally reloads page 1.
			getNeatByTree();
			break;

		default:
			break;
		}
	}

	private void initData() {
		// 初始化百度
		mLocation = new DSLocationManager(getActivity());
		// Later fixes go to locationSuccess or locationError, which only update stored settings,
		// not the Latitude and Longitude fields.
		mLocation.startLocationAndSendMessage();
		mLocation.setSoufunLocationListener(this);
		mInclude=getActivity().findViewById(R.id.mInclude);
		mInclude.setVisibility(View.GONE);
		mIVBack.setVisibility(View.GONE);
		http = new DsHttpUtils(getActivity());
		mNearByTree = new ArrayList<NearByTree>();

		mTVtitle.setText("身边的大树");

		adapter = new NeatByTreeAdapter(getActivity(), mNearByTree);
		mListViewNearTree.setAdapter(adapter);

		mDsShareUtils = new DsShareUtils(getActivity());
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mVersion = mDsShareUtils.getEntryForShare("download",
				VersionDownLoad.class);
		mPullRefreshView.setOnFooterLoadListener(this);
		// Only footer loading is enabled; pull-down refresh is off, so new results arrive only by
		// paging.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);

		mLocationCache = mDsShareUtils.getEntryForShare("location",
				Location.class);
		// 没有缓存的位置时保留默认坐标
		if (mLocationCache != null) {
			Latitude = mLocationCache.Latitude;
			Longitude = mLocationCache.Longitude;
		}
		PAGE = 1;
		getNeatByTree();
	}

	private void getNeatByTree() {
		RequestParams params = new RequestParams();
		// Without a stored user the request is still sent, just with no session header.
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// Paging goes in the body while the coordinates go in headers.
		params.addBodyParameter("page", "" + PAGE);
		params.addBodyParameter("pagesize", "" + PAGESIZE);
		params.addHeader("longitude", "" + Longitude);
		params.addHeader("latitude", "" + Latitude);
		
		
		http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/user/nearby", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						mIncludeNull.setVisibility(View.GONE);
						fillData(responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						
						mTextViewWord.setText("");
						// Later pages keep the current list visible and show no full-screen
						// loader.
						if (PAGE==1) {
							rl_nodataornetwork.setVisibility(View.GONE);
							mDSloadview.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						// Undoes the increment from onFooterLoad so the next footer pull asks for
						// the same page again; for example, a failure on page 3 leaves PAGE at 2.
						if (PAGE > 1) {
							PAGE--;
							mPullRefreshView.onFooterLoadFinish();
							return;
						}
						mTextViewWord.setText("请检查网络连接");
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
					}

				});
	}

	/**
	 * Parses the "users" array under "data" and appends it, with page 1 replacing the list first.
	 * The adapter refresh, footer close and loader hide at the end run whether parsing succeeded
	 * or threw.
	 */
	protected void fillData(String result) {
		List<String> list = new ArrayList<String>();// 新建一个空的泛型为String的ArrayList
		list.add("data");
		try {
			if (PAGE == 1) {
				mNearByTree.clear();
				// Notified right after clearing so the list shows no old rows even if parsing
				// throws below.
				adapter.notifyDataSetChanged();
			}
			ArrayList<NearByTree> mNeatByCurr = JsonUtils.getBeanList(result,
					list, "users", NearByTree.class);
			mNearByTree.addAll(mNeatByCurr);
			// Because page 1 cleared the list, a size of zero here means the first page itself was
			// empty.
			if (PAGE == 1 && mNearByTree.size() == 0) {// 第一页没有数据
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("亲，附近没有人哦");
				iv_nodata.setBackgroundResource(R.drawable.nodata);
			} else if (mNeatByCurr != null && mNeatByCurr.size() == 0) {
				Toast.makeText(getActivity(), "已经加载完毕", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure on page 1 shows the retry panel; on a later page it rolls PAGE back,
			// as onFailure does.
			if (PAGE == 1) {
				mTextViewWord.setText("数据加载失败");
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
			} else {
				PAGE--;
			}
		}
		adapter.notifyDataSetChanged();
		mPullRefreshView.onFooterLoadFinish();
		mDSloadview.setVisibility(View.GONE);
	}

	/**
	 * Copies the five badge counts found under data.badges into the stored download record and
	 * saves it. Any exception, such as a missing stored record, is printed and the stored record
	 * stays unchanged.
	 */
	private void setNewSms(String json) {
		// 在这里应该去sharedpreferences的获取数据
		try {
			mVersion = mDsShareUtils.getEntryForShare("download",
					VersionDownLoad.class);
			Badges mBadges;
			List<String> listso1 = new ArrayList<String>();// 新建一个空的泛型为String的ArrayList
			listso1.add("data");
			listso1.add("badges");
			mBadges = JsonUtils
					.getBean(json, listso1, "", Badges.class);

			// 设置红点
			mVersion.dialog_badge = mBadges.dialog_badge;
			mVersion.sns_badge = mBadges.sns_badge;
			mVersion.message_badge = mBadges.message_badge;
			mVersion.consult2_badge = mBadges.consult2_badge;
			mVersion.consult_badge = mBadges.consult_badge;
			mDsShareUtils.setShareForEntry("download", mVersion);
			// Other components listening for this action can re-read the saved badge counts.
			Intent mIntent = new Intent("login_success");
			getActivity().sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.mIVBack)
	public void testButtonClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@OnItemClick(R.id.mListViewNearTree)
	public void itemClick(AdapterView<?> parent, View v, int position, long id) {
		// position indexes mNearByTree directly, which is the adapter's backing list.
		NearByTree nearByTree = mNearByTree.get(position);
		Intent intent = new Intent();
		// Either flag set to "1" opens the professional profile; otherwise the plain profile
		// opens.
		if ("1".equals(nearByTree.is_pro)||"1".equals(nearByTree.is_expert)) {
			intent.setClass(getActivity(), ProfessorActivity.class);
		} else {
			intent.setClass(getActivity(), PersonInfomationActivity.class);
		}
		// The extra key is spelled "postion"; this index is what comes back as mComePostion in
		// changeNomal and changeVoice.
		intent.putExtra("postion", position);
		intent.putExtra("userid", nearByTree.user_id);
		intent.putExtra("username", nearByTree.name);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void locationSuccess(BDLocation locationInfo, boolean hasCity) {
		Location location=new Location();
		// Coordinates are stored as strings, matching how initData reads them back.
		location.Latitude=""+locationInfo.getLatitude();
		location.Longitude=""+locationInfo.getLongitude();
		String mSelectCity=locationInfo.getCity();
		// getCity can return null, in which case a fixed city name is stored instead.
		if (mSelectCity==null) {
			mSelectCity="北京";
		}
		location.SelectCity=mSelectCity;
		mDsShareUtils.setShareForEntry("location", location);
	}

	@Override
	public void locationError() {
		Location location=new Location();
		// Fixed fallback coordinates are stored so later loads still have a position.
		location.Latitude="39.5427";
		location.Longitude="116.2317";
		String mSelectCity="北京";
		location.SelectCity=mSelectCity;
		mDsShareUtils.setShareForEntry("location", location);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// A full last page is taken to mean more rows may follow. With 20 rows, 20 % 10 is 0, so
		// PAGE goes to 3; with 15 rows the remainder is 5 and only the end toast shows. The
		// literal 10 matches PAGESIZE.
		if (mNearByTree.size() % 10 == 0) {
			PAGE++;
			getNeatByTree();
		} else {
			Toast.makeText(getActivity(), "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}

	private void getFans() {
		// Re-reads the stored user so the request uses the current id; nothing is sent when no
		// user is stored.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/user/" + mUserInfo.user_id
					+ "/fansnum", new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

					LogUtils.e("onLoading---");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.e("onSuccess---fans" + responseInfo.result);
					setNewSms(responseInfo.result);
				}

				@Override
				public void onStart() {
					LogUtils.e("onStart---");
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e("onFailure-----msg--" + msg);
				}

			});
		}
	}

	@Override
	public void add(SmsDetailEntity sms, int mComePostion) {
		
	}

	@Override
	public void changeNomal(int mComePostion) {
		// Marks the row at the reported position as followed and redraws; the index must still be
		// valid in the current list.
		mNearByTree.get(mComePostion).is_focused="1";
		adapter.notifyDataSetChanged();
	}

	@Override
	public void changeVoice(int mComePostion) {
		// Works like changeNomal but clears the follow flag.
		mNearByTree.get(mComePostion).is_focused="0";
		adapter.notifyDataSetChanged();
	}

	@Override
	public void clear(int mComePostion) {
		
	}
}
