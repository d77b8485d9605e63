/*
 * Shows nearby events as a list loaded one page at a time. Each request posts paging and
 * distance-ordering fields and, when a location is stored, puts longitude and latitude in headers.
 * Each page is appended to mTreeList, which the adapter shares, and the footer load increments
 * PAGE before requesting. A failed page moves PAGE back so the next footer load asks for it again.
 * Tapping an event with etype "2" records a statistic and opens its jump_url in another app; other
 * events open the detail screen.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ActionListAdapter;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.Tree;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.TongJiHttpUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 身边的活动：按离当前位置的距离排序的活动列表（event/index，经纬度放请求头），上拉加载更多
 */
@ContentView(R.layout.nearbyaction)
public class NearByActionActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.mListViewNearByAction)
	private ListView mListViewNearByAction;
	/**
	 * Shared with the adapter and only ever appended to, so each page adds to what is shown.
	 */
	private ArrayList<Tree> mTreeList = new ArrayList<Tree>();
	private ActionListAdapter adapter;
	private Location mLocation;
	/**
	 * Counts from 1; raised before each footer load and lowered again on failure.
	 */
	private int PAGE = 1;
	private int PAGESIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTVtitle.setText("身边的活动");
		mLocation = new DsShareUtils(this).getEntryForShare("location", Location.class);
		adapter = new ActionListAdapter(this, mTreeList, 0);
		mListViewNearByAction.setAdapter(adapter);
		mPullRefreshView.setOnFooterLoadListener(this);
		// Only footer loading is used; there is no pull-down refresh to reset the list.
		mPullRefreshView.setPullRefreshEnable(false);
		getActionListData();
	}

	private void getActionListData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderby", "distance");
		params.addBodyParameter("ordertype", "0");
		params.addBodyParameter("page", "" + PAGE);
		params.addBodyParameter("pagesize", "" + PAGESIZE);
		// Without a stored location the headers are left out entirely.
		if (mLocation != null) {
			params.addHeader("longitude", mLocation.Longitude);
			params.addHeader("latitude", mLocation.Latitude);
		}
		new DsHttpUtils(this).send(HttpRequest.HttpMethod.POST, "https://api.kids-events.example/event/index", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							List<Tree> list = JsonUtils.getBeanList(responseInfo.result, Arrays.asList("data"), "events",
									Tree.class);
							mTreeList.addAll(list);
							// A full page suggests more to come; a short page turns footer loading
							// off. With PAGESIZE 10, a page of 7 stops further loads.
							mPullRefreshView.setLoadMoreEnable(list.size() >= PAGESIZE);
							// The list is empty only when the first page returned nothing.
							if (mTreeList.isEmpty()) {
								Toast.makeText(NearByActionActivity.this, "暂时没有活动", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// For example, a failed page 3 sets PAGE to 2, so the next footer load
							// asks for 3 again; the floor keeps PAGE at least 1.
							PAGE = Math.max(1, PAGE - 1);
							Toast.makeText(NearByActionActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
						}
						// The spinner is ended on both the success and the parse-error paths, or
						// the footer would stay in its loading state.
						adapter.notifyDataSetChanged();
						mPullRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The same rollback as a parse error; the list did not change, so it is
						// not redrawn.
						PAGE = Math.max(1, PAGE - 1);
						Toast.makeText(NearByActionActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
						mPullRefreshView.onFooterLoadFinish();
					}
				});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		PAGE++;
		getActionListData();
	}

	/** 同TreeActivity：etype为2的活动打开外部链接 */
	@OnItemClick(R.id.mListViewNearByAction)
	private void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header views, so the click position indexes mTreeList directly.
		Tree tree = mTreeList.get(position);
		if ("2".equals(tree.etype)) {
			// The statistics call goes out with the event id and "1" before the external link
			// opens.
			TongJiHttpUtils.tongji(this, tree.event_id, "1");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tree.jump_url)));
		} else {
			startActivity(new Intent(this, ActionDetailActivity.class).putExtra("event_id", tree.event_id));
		}
	}

	@OnClick(R.id.mIVBack)
	private void onclick(View v) {
		finish();
	}
}
