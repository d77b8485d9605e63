/*
 * Shows a list of events for the selected city, fetched by POST from the event index endpoint,
 * with three tabs that re-sort it by distance, start time or price. initData reads the stored
 * location, shows its city as the title and makes the first request. Each sort tab, and each city
 * returned from SelectCityActivity, clears mTreeList and requests again. Parsed events are
 * appended to mTreeList, which the adapter and the item click handler share, so a list position
 * maps straight to an event. A request counter discards responses that a newer request has
 * overtaken.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ActionListAdapter;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.Tree;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

//树
@ContentView(R.layout.treeactivity)
public class SmsPrivateActivity extends BaseActivity {
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTextViewF)
	private TextView mTextViewF;
	@ViewInject(R.id.mTextViewS)
	private TextView mTextViewS;
	@ViewInject(R.id.mTextViewT)
	private TextView mTextViewT;
	@ViewInject(R.id.mListViewAction)
	private ListView mListViewAction;
	@ViewInject(R.id.mViewF)
	private View mViewF;
	@ViewInject(R.id.mViewS)
	private View mViewS;
	@ViewInject(R.id.mViewT)
	private View mViewT;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mLinearLayoutLocation)
	private LinearLayout mLinearLayoutLocation;
	@ViewInject(R.id.mLinearLayoutSearch)
	private LinearLayout mLinearLayoutSearch;
	
	
	private DsHttpUtils http;
	private ArrayList<Tree> mTreeList;
	private ActionListAdapter adapter;

	/**
	 * Sent as strings in every request; nothing in this class changes them, so each request asks
	 * for page 1 with 10 events.
	 */
	private int PAGESIZE = 10;
	private int PAGE = 1;
	/**
	 * Starts null, so the request made from initData goes out before any sort tab has been picked;
	 * once set, later requests (for example after a city change) keep the last chosen order.
	 */
	private String order;
	private Location mLocation;
	/**
	 * Raised once per request; a response is applied only if the number it captured still equals
	 * this field.
	 */
	private int mRequestSeq;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		http = new DsHttpUtils(this);
		mTreeList = new ArrayList<Tree>();
		adapter = new ActionListAdapter(this, mTreeList, 0);
		mListViewAction.setAdapter(adapter);
		// StartupActivity stores a Location under the same "location" key, either a default or the
		// result of a location lookup.
		mLocation = new DsShareUtils(this).getEntryForShare("location", Location.class);
		mTVtitle.setText(mLocation.SelectCity);
		getActionListData();
	}

	
	
	
	
	private void getActionListData() {
		// Example: tapping price and then time quickly gives seq 2 and 3; when the price response
		// arrives, 2 != 3 and it is dropped, so the cleared list is not filled with both result
		// sets.
		final int seq = ++mRequestSeq;
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderby", order);
		params.addBodyParameter("page", "" + PAGE);
		params.addBodyParameter("pagesize", "" + PAGESIZE);
		// The city comes from the title text rather than mLocation, so a city picked in
		// onActivityResult is used even though mLocation.SelectCity still holds the stored city.
		params.addBodyParameter("city", mTVtitle.getText().toString());
		// Coordinates come from the stored location and are not changed by picking another city.
		params.addHeader("longitude", mLocation.Longitude);
		params.addHeader("latitude", mLocation.Latitude);

		http.send(HttpRequest.HttpMethod.POST, "https://api.kidsevents.example/event/index",
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						if (seq != mRequestSeq) {
							return;
						}
						fillData(responseInfo.result);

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

	/**
	 * Reads the "events" array found under the "data" path and appends it; callers clear mTreeList
	 * first when they want a fresh list. If parsing throws, the list stays as it was, but the
	 * adapter is still notified.
	 */
	protected void fillData(String result) {

		ArrayList<Tree> mTreeListCurr;
		List<String> list = new ArrayList<String>();
		// 参数设置
		list.add("data");
		try {
			mTreeListCurr = JsonUtils.getBeanList(result,
					list, "events", Tree.class);
			mTreeList.addAll(mTreeListCurr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@OnClick({R.id.mIVBack, R.id.mTextViewF, R.id.mTextViewS, R.id.mTextViewT,
		R.id.mLinearLayoutSearch, R.id.mLinearLayoutLocation })
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mLinearLayoutLocation://选择城市
			Intent intent = new Intent();
			intent.setClass(this, SelectCityActivity.class);
			// Request code 252; onActivityResult checks only the result code (250), not this
			// value.
			startActivityForResult(intent, 252);
			break;
		case R.id.mTextViewF://按距离排序
			sortByDistance();
			break;
		case R.id.mTextViewS://按开始时间排序
			sortByTime();
			break;
		case R.id.mTextViewT://按价格排序
			sortByPrice();
			break;
		case R.id.mLinearLayoutSearch:
			Intent intentS = new Intent();
			intentS.setClass(this, SearchActivity.class);
			startActivity(intentS);
			break;

		}
	}
	
	@OnItemClick(R.id.mListViewAction)
	public void itemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent= new Intent();
		intent.setClass(this, ActionDetailActivity.class);
		// position indexes mTreeList directly, which holds because the adapter was built over this
		// same list.
		intent.putExtra("event_id", mTreeList.get(position).event_id);
		startActivity(intent);
	}

	

	/**
	 * Each sort method highlights its tab, clears the list so the new order is not appended after
	 * the old one, stores the order key and requests again.
	 */
	private void sortByPrice() {
		setLine(3);
		mTreeList.clear();
		order = "price";
		getActionListData();
	}

	private void sortByTime() {
		setLine(2);
		mTreeList.clear();
		order = "start_time";
		getActionListData();
	}

	private void sortByDistance() {
		setLine(1);
		mTreeList.clear();
		order="distance";
		getActionListData();
		
	}

	/**
	 * 1 selects the distance tab, 2 the start-time tab, and any other value the price tab; only
	 * the chosen tab is selected and only its underline view is visible.
	 */
	private void setLine(int i) {
		if (i==1){
			mTextViewF.setSelected(true);
			mTextViewS.setSelected(false);
			mTextViewT.setSelected(false);
			mViewF.setVisibility(View.VISIBLE);
			mViewS.setVisibility(View.GONE);
			mViewT.setVisibility(View.GONE);
		}else if (i==2){
			mTextViewS.setSelected(true);
			mTextViewF.setSelected(false);
			mTextViewT.setSelected(false);
			mViewF.setVisibility(View.GONE);
			mViewS.setVisibility(View.VISIBLE);
			mViewT.setVisibility(View.GONE);
		}else{
			mTextViewT.setSelected(true);
			mTextViewS.setSelected(false);
			mTextViewF.setSelected(false);
			mViewF.setVisibility(View.GONE);
			mViewS.setVisibility(View.GONE);
			mViewT.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code 250 is taken as a city pick, whatever the request code; the new city
		// becomes the title, which getActionListData then sends as the city parameter.
		if (resultCode == 250) {
			mTVtitle.setText(data.getStringExtra("city"));
			mTreeList.clear();
			getActionListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
