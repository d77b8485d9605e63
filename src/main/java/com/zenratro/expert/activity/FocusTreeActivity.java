/*
 * Shows a paged list of the users the signed-in user follows, fetched from a per-user focuslist
 * endpoint. initData builds NeatByTreeAdapter over mNearByTree, registers this activity as
 * PersonInfomationActivity's SmsChage listener and loads page 1. onFooterLoad advances PAGE and
 * calls getNeatByTree again while mHasMore holds. fillData parses the "focus" list from each
 * response, clears the rows on page 1 and shows a placeholder when that page is empty, while
 * onFailure steps PAGE back. Tapping a row opens PersonInfomationActivity for that user, and
 * changeVoice/changeNomal let that screen remove a row and later restore it at the top.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.NeatByTreeAdapter;
import com.zenratro.expert.data.NearByTree;
import com.zenratro.expert.data.SmsDetailEntity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.listener.SmsChage;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的大树
 */
@ContentView(R.layout.nearbytree)
public class FocusTreeActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener, SmsChage {

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.mListViewNearTree)
	private ListView mListViewNearTree;

	// data
	private ArrayList<NearByTree> mNearByTree;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;

	private DsHttpUtils http;
	private double Longitude = 0;
	private double Latitude = 0;
	private int PAGESIZE = 10;
	/**
	 * Current page, starting at 1; only page 1 clears the list or shows the empty placeholder.
	 */
	private int PAGE = 1;
	private NeatByTreeAdapter adapter;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化
		LogUtils.customTagPrefix = "tree";
		// Static LogUtils settings, so they also change logging for other screens.
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		mDsShareUtils = new DsShareUtils(this);
		// 获取网络管理辅助类
		http = new DsHttpUtils(this);

		// 初始化ListView数据适配器
		mNearByTree = new ArrayList<NearByTree>();
		mTVtitle.setText("关注的大树");
		adapter = new NeatByTreeAdapter(this, mNearByTree);

		adapter.setmType(1);
		mListViewNearTree.setAdapter(adapter);

		// 接口设置
		PersonInfomationActivity.setmSmsChage(this);

		// 上啦全部设置
		mPullRefreshView.setOnFooterLoadListener(this);

		// 不允许下拉刷新
		mPullRefreshView.setPullRefreshEnable(false);

		// 允许上拉加载
		mPullRefreshView.setLoadMoreEnable(true);

		getNeatByTree();

	}

	// 请求关注的大树
	private void getNeatByTree() {

		// 请求网络
		RequestParams params = new RequestParams();

		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		// 用户没有登陆 不做操作
		if (mUserInfo == null) {
			// With no stored user nothing is sent, so no callback runs: neither fillData nor
			// onFooterLoadFinish happens for this call, and a PAGE raised by onFooterLoad stays
			// raised.
			return;
		}
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		params.addBodyParameter("page", "" + PAGE);
		params.addBodyParameter("pagesize", "" + PAGESIZE);

		// The stored user's id is part of the path, so the list fetched is that user's.
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.app.example/user/" + mUserInfo.user_id + "/focuslist", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						// Hidden before fillData, which shows it again only for an empty first
						// page.
						mIncludeNull.setVisibility(View.GONE);
						fillData(responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						mTextViewWord.setText("");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						mTextViewWord.setText("请检查网络连接");
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						// Undoes onFooterLoad's increment: a failed page 2 returns PAGE to 1, so
						// the next pull asks for page 2 again.
						if (PAGE > 1) {
							PAGE = PAGE - 1;
						}
						mPullRefreshView.onFooterLoadFinish();
					}
				});
	}

	protected void fillData(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			// Page 1 replaces the old rows instead of appending to them.
			if (PAGE == 1) {
				mNearByTree.clear();
				adapter.notifyDataSetChanged();
			}
			ArrayList<NearByTree> mNeatByCurr = JsonUtils
					.getBeanList(result, list, "focus", NearByTree.class);

			// Fewer than 10 rows marks the last page: a page of 4 sets mHasMore to false, and
			// later pulls only show the toast.
			if (mNeatByCurr.size() < 10) {
				mHasMore = false;
			}
			mNearByTree.addAll(mNeatByCurr);

			// Empty first page: hide the loading view and show the placeholder with its hint and
			// image.
			if (PAGE == 1 && mNearByTree.size() == 0) {

				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);

				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("快去发现身边的潮爸辣妈吧");
				iv_nodata.setBackgroundResource(R.drawable.nodate_new);

			} else if (mNeatByCurr != null && mNeatByCurr.size() == 0) {
				Toast.makeText(this, "已经加载完毕", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after a parse error too, keeping the list view in step with mNearByTree before the
		// footer is released.
		adapter.notifyDataSetChanged();

		// 影藏listView下面的下啦刷新的小箭头
		mPullRefreshView.onFooterLoadFinish();
	}

	@OnClick({ R.id.mIVBack })
	public void testButtonClick(View v) {
		switch (v.getId()) {

		case R.id.mIVBack:
			finish();
			break;

		default:
			break;
		}
	}

	@OnItemClick(R.id.mListViewNearTree)
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, PersonInfomationActivity.class);
		// Reads user_id and name straight from the tapped row; the position is sent too, under the
		// key "postion".
		intent.putExtra("userid", mNearByTree.get(position).user_id);
		intent.putExtra("username", mNearByTree.get(position).name);
		intent.putExtra("postion", position);
		intent.putExtra("comeType", 168);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 250 carries a "city" extra that replaces the title; other codes leave the
		// title alone.
		if (resultCode == 250) {
			mTVtitle.setText(data.getStringExtra("city"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean mHasMore = true;

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Each pull advances PAGE before asking for the next page.
		if (mHasMore) {
			PAGE = PAGE + 1;
			getNeatByTree();
		} else {
			Toast.makeText(this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}

	@Override
	public void add(SmsDetailEntity sms, int mComePostion) {

	}

	/**
	 * The single row held between changeVoice and changeNomal; a second changeVoice overwrites it.
	 */
	private NearByTree professorAction;

	// 把先前移除的条目放回列表顶部
	@Override
	public void changeNomal(int mComePostion) {
		// Re-inserts at index 0, not at the old position, and depends on changeVoice having set
		// professorAction first.
		mNearByTree.add(0, professorAction);
		adapter.notifyDataSetChanged();
	}

	// 暂存并移除指定位置的条目
	@Override
	public void changeVoice(int mComePostion) {
		// mComePostion must index an existing row, or get throws before the list changes.
		professorAction = mNearByTree.get(mComePostion);
		mNearByTree.remove(mComePostion);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void clear(int mComePostion) {

	}
}
