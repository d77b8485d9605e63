/*
 * Shows a paged list of classrooms fetched for the course id passed in the "cid" extra, and opens
 * the matching screen when a row is tapped. onCreate injects views, then initData wires the
 * adapter over mProfresorEntitys and requests the first page. getList posts the page number, and
 * fillDataList appends each response to that same list before notifying the adapter. The isRunning
 * and nextpage flags and currentPage are shared by the scroll listener, the retry click, header
 * refresh and footer load, so one request runs at a time and pages are asked for in order.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.AllProAdapter;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.all_voices)
public class ClassDirActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Backing list for the adapter; pages are only appended and it is cleared only by a header
	 * refresh, so a tapped row position is used directly as an index here.
	 */
	private ArrayList<VideoClassRoom> mProfresorEntitys = new ArrayList<VideoClassRoom>();

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mTVRight)
	private ImageView mTVRight;
	@ViewInject(R.id.mListViewAllPro)
	private ListView mListViewAllPro;
	private DsHttpUtils http;
	/**
	 * Set from each response by JsonUtils.hasNext; it stays false until the first response
	 * arrives, so scrolling requests nothing before then.
	 */
	private boolean nextpage;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;

	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	private AllProAdapter mAllProAdapter;
	private boolean isRunning = false;
	/**
	 * Number of the last page requested; it is raised before each request and lowered again on a
	 * network or parse failure, so a retry asks for the same page.
	 */
	private int currentPage = 0;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	private String cid;
	private Intent intent;
	private int position;
	private VoiceIndex mVoiceIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		registerListener();
	}

	/**
	 * Must run after ViewUtils.inject because it uses the injected list view; the stored user it
	 * reads may be null, and it starts the first load.
	 */
	private void initData() {
		mDsShareUtils = new DsShareUtils(this);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		TextView mTVtitle = (TextView) findViewById(R.id.mTVtitle);
		mTVtitle.setText("课程目录");
		cid = getIntent().getStringExtra("cid");
		mAllProAdapter = new AllProAdapter(ClassDirActivity.this,
				mProfresorEntitys, 4);
		mListViewAllPro.setAdapter(mAllProAdapter);
		http = new DsHttpUtils(this);
		getList();
	}

	private void registerListener() {
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		// Both are set to false here; further pages are requested from the scroll listener below.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(false);

		mListViewAllPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				VideoClassRoom mVideoClassRoom = mProfresorEntitys.get(arg2);
				// With no stored user a tap does nothing. The classroom's owner is routed by
				// state: "0" or "1" opens the recording screen with "vid", "2" opens the client
				// screen, and any other state does nothing. Other users get the client screen when
				// the price is "0" or when either purchase flag is "1"; otherwise a toast asks
				// them to buy.
				if (mUserInfo != null) {
					if (mUserInfo.user_id.equals(mVideoClassRoom.owner)) {
						// 专家
						if (mVideoClassRoom.state.equals("1")
								|| mVideoClassRoom.state.equals("0")) {
							startActivityForResult(
									new Intent(ClassDirActivity.this,
											VoiceRecordExpertActivity.class)
											.putExtra("vid",
													mVideoClassRoom.vid), 0);
						} else if (mVideoClassRoom.state.equals("2")) {
							startActivityForResult(
									new Intent(ClassDirActivity.this,
											ClientActivity.class).putExtra(
											"mClassId", mVideoClassRoom.vid), 0);
						}
					} else {// 听众
						if (mVideoClassRoom.price.equals("0")) {
							// 表示免费
							startActivityForResult(
									new Intent(ClassDirActivity.this,
											ClientActivity.class).putExtra(
											"mClassId", mVideoClassRoom.vid), 0);

						} else {
							if (mVideoClassRoom.has_buy_live.equals("1") || mVideoClassRoom.has_buy_replay.equals("1")) {
								startActivityForResult(
										new Intent(ClassDirActivity.this,
												ClientActivity.class).putExtra(
												"mClassId", mVideoClassRoom.vid), 0);
							} else {
								Toast.makeText(ClassDirActivity.this,
										"请去购买此课程！", 2000).show();
							}
						}
					}
				}
			}
		});
		mListViewAllPro.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				switch (arg1) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Another page loads when the list comes to rest with the last visible row at
					// or past size - 4, no request is running and the server reported more pages.
					boolean isTop = mListViewAllPro.getLastVisiblePosition() >= mProfresorEntitys
							.size() - 4;
					if (isTop && !isRunning) {
						if (nextpage) {
							getList();
						}

					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
	}
	
	@OnClick({2131427488, 2131427390, 2131427793, 2131427729})
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;

		// A retry is sent only when no request is running, so repeated taps don't raise
		// currentPage twice.
		case R.id.rl_nodataornetwork://重新加载数据
			if (!isRunning) {
				getList();
			}
			break;
		}
	}
	protected void getList() {
		// isRunning is set before the request is sent, so this guard also covers requests whose
		// onStart has not run yet.
		if (!isRunning) {
			isRunning = true;
			// Example: from 0 the first call sends page 1; if it fails currentPage drops back to 0
			// and the next call sends page 1 again.
			currentPage++;
			RequestParams params = new RequestParams();
			params.addBodyParameter("page", "" + currentPage);
			http.send(HttpRequest.HttpMethod.POST, AppConstant.getUrl(cid, "/detail2"),
					params, new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.e("onLoading---");

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.e("onSuccess---" + responseInfo.result);
							// isRunning is cleared before the page is parsed, so the scroll and
							// footer checks can request the next page as soon as the new rows are
							// shown.
							mIncludeNull.setVisibility(View.GONE);
							isRunning = false;
							fillDataList(responseInfo.result);

						}

						@Override
						public void onStart() {
							LogUtils.e("onStart---");

							mTextViewWord.setText("");
							rl_nodataornetwork.setVisibility(View.GONE);
							mDSloadview.setVisibility(View.VISIBLE);
							isRunning = true;
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e("onFailure-----msg--" + msg);
							mTextViewWord.setText("请检查网络连接");
							mDSloadview.setVisibility(View.GONE);
							rl_nodataornetwork.setVisibility(View.VISIBLE);
							isRunning = false;
							currentPage--;
						}
					});
		}

	}

	/**
	 * Items are read from "info_list" under the "data" key and appended. If the list is still
	 * empty afterwards, the no-data view is shown. An exception while parsing undoes the page
	 * increment and shows the failure text, keeping rows already loaded.
	 */
	private void fillDataList(String json) {
		List<String> keywords = new ArrayList<String>();
		List<String> infos = new ArrayList<String>();

		keywords.add("data");
		nextpage = JsonUtils.hasNext(json);
		try {
			ArrayList<VideoClassRoom> professors = JsonUtils.getBeanList(json,
					keywords, "info_list", VideoClassRoom.class);
			mProfresorEntitys.addAll(professors);
			if (mProfresorEntitys.size() == 0) {
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("暂时没有音频课堂");
				iv_nodata.setBackgroundResource(R.drawable.nodata);

			}
			if (nextpage) {

			} else {
				// Shown after every page that reports no next page, the first page included.
				Toast.makeText(ClassDirActivity.this, "数据加载完毕", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			currentPage--;
			if (mProfresorEntitys.size() == 0) mIncludeNull.setVisibility(View.VISIBLE);
			mTextViewWord.setText("数据加载失败");
			mDSloadview.setVisibility(View.GONE);
			rl_nodataornetwork.setVisibility(View.VISIBLE);
		}
		// Runs after both success and parse failure, so the list and the pull view's header and
		// footer states are settled either way.
		mAllProAdapter.notifyDataSetChanged();
		mPullRefreshView.onHeaderRefreshFinish();
		mPullRefreshView.onFooterLoadFinish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// With no further page, or a request already running, the pull view is finished at once
		// and the all-loaded toast is shown.
		if (nextpage == true && !isRunning) {
			getList();
		} else {
			mPullRefreshView.onHeaderRefreshFinish();
			mPullRefreshView.onFooterLoadFinish();
			Toast.makeText(ClassDirActivity.this, "数据加载完毕", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 999 is handled: it is forwarded with setResult and this screen closes,
		// passing the code on to the screen before it; other codes leave the list as it is.
		switch (resultCode) {
		case 999:
			setResult(999);
			finish();
			break;

		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Clears the rows and resets paging so the next request sends page 1 again; ignored while
		// a request is running.
		if (!isRunning) {
			mProfresorEntitys.clear();
			nextpage = true;
			currentPage = 0;
			getList();
		}

	}
}
