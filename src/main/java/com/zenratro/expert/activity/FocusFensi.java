/*
 * Shows a paged list of a user's fans fetched from the server by POST, loading further pages when
 * the list footer is pulled. onCreate injects the views and calls initData, which binds
 * NeatByTreeAdapter to mNearByTree, decides whose fans to show and starts the first request in
 * getNeatByTree. A successful response goes to fillData, which parses the NearByTree items and
 * appends them, or replaces the list on page 1. onFooterLoad advances PAGE and fetches again, and
 * onFailure steps PAGE back so the next attempt retries that page. Tapping a row opens a profile
 * screen chosen by that row's flags.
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
import com.zenratro.expert.data.UserInfo;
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
 * 粉丝列表
 */
@ContentView(R.layout.nearbytree)
public class FocusFensi extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener
{

	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	@ViewInject(R.id.mListViewNearTree)
	private ListView mListViewNearTree;

	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;

	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;

	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;

	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	private NeatByTreeAdapter adapter;

	private DsShareUtils mDsShareUtils;
	private DsHttpUtils http;
	private ArrayList<NearByTree> mNearByTree;
	// 经纬度
	private double Longitude = 0.0;
	private double Latitude = 0.0;
	private UserInfo mUserInfo;
	private String mUserId;

	/**
	 * Page size sent in each request body; PAGE is 1-based and always names the page currently
	 * being requested.
	 */
	private int PAGESIZE = 10;
	private int PAGE = 1;

	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		// Both LogUtils settings are static, so they apply process-wide and not just to this
		// screen.
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		// Must run before initData, because the @ViewInject fields stay null until injection fills
		// them.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {

		mDsShareUtils = new DsShareUtils(this);
		http = new DsHttpUtils(this);
		mNearByTree = new ArrayList<NearByTree>();
		adapter = new NeatByTreeAdapter(this, mNearByTree);

		// A caller may pass the user whose fans to list; when the extra is absent, the logged-in
		// user's own fans are shown.
		mUserId = getIntent().getStringExtra("userid");

		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);// 是否可下拉刷新
		mPullRefreshView.setLoadMoreEnable(true);// 是否可上滑刷新
		// Stored login info; null when nothing is stored, in which case no session header is sent
		// and mUserId is not filled from it.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);

		if (mUserId == null)
		{

			if (mUserInfo != null)
			{
				mUserId = mUserInfo.user_id;
			}
			mTVtitle.setText("我的粉丝");
		} else
		{
			mTVtitle.setText("粉丝");
		}

		adapter.setmType(1);

		mListViewNearTree.setAdapter(adapter);

		// The first request uses PAGE 1, so fillData replaces the list rather than appending to
		// it.
		getNeatByTree();
	}

	@OnClick(R.id.mIVBack)
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.mIVBack:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取粉丝列表
	 */
	private void getNeatByTree() {
		RequestParams params = new RequestParams();

		if (mUserInfo != null)
		{
			// The session token travels as a header only when login info exists.
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("page", PAGE + "");
		params.addBodyParameter("pagesize", PAGESIZE + "");

		// The user id goes into the path, while page and pagesize travel in the POST body.
		String emnent = "https://api.parenting-app.example/user/" + mUserId + "/fans";
		http.send(HttpRequest.HttpMethod.POST, emnent, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						LogUtils.e("onSuccess---" + responseInfo.result);
						// Hides the placeholder up front; fillData shows it again if page 1 turns
						// out empty.
						mIncludeNull.setVisibility(View.GONE);

						fillData(responseInfo.result);
					}

					@Override
					public void onStart()
					{
						LogUtils.e("onStart---");
						mTextViewWord.setText("");

					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						LogUtils.e("onFailure-----msg--" + msg);
						mTextViewWord.setText("请检查网络连接");
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						// Undoes the increment made in onFooterLoad so the next footer pull asks
						// for the same page: a failed page 3 sets PAGE back to 2, and the next
						// pull requests 3 again; page 1 is left as is.
						if (PAGE > 1)
						{
							PAGE--;
						}
						// Ends the footer's loading state on failure, just as fillData does on
						// success.
						mPullRefreshView.onFooterLoadFinish();

					}
				});

	}

	protected void fillData(String result)
	{
		// Path keys passed to JsonUtils together with the "fans" key, to locate the array in the
		// response.
		List<String> list = new ArrayList<String>();
		list.add("data");
		try
		{
			// Page 1 is a fresh load, so old rows are cleared before the new ones are appended.
			if (PAGE == 1)
			{
				mNearByTree.clear();
				adapter.notifyDataSetChanged();
			}
			ArrayList<NearByTree> mNeatByCurr = JsonUtils
					.getBeanList(result, list, "fans", NearByTree.class);
			mNearByTree.addAll(mNeatByCurr);
			// An empty first page shows the no-fans placeholder with its text and image.
			if (PAGE == 1 && mNearByTree.size() == 0)
			{
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("亲，你还没有粉丝啊");
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				iv_nodata.setBackgroundResource(R.drawable.nodata);

			} else if (mNeatByCurr != null && mNeatByCurr.size() == 0)
			{
				// A later page that comes back empty means everything has been loaded.
				Toast.makeText(this, "已经加载完毕", 1000).show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// These two calls sit outside the try, so the list redraws and the footer is released even
		// if parsing throws.
		adapter.notifyDataSetChanged();
		mPullRefreshView.onFooterLoadFinish();

	}

	/**
	 * Same back-arrow handling as onClick.
	 */
	@OnClick(R.id.mIVBack)
	public void testButtonClick(View v)
	{

		switch (v.getId())
		{
		case R.id.mIVBack:
			finish();
			break;

		default:
			break;
		}

	}

	@OnItemClick(R.id.mListViewNearTree)
	public void itemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent();
		NearByTree nearByTree = mNearByTree.get(position);
		// A row with either flag equal to "1" opens the professor screen, and every other row
		// opens the person screen; equals on the literal also handles null flags.
		if ("1".equals(nearByTree.is_pro) || "1".equals(nearByTree.is_expert))
		{
			intent.setClass(FocusFensi.this, ProfessorActivity.class);
		} else
		{
			intent.setClass(FocusFensi.this, PersonInfomationActivity.class);
		}
		// Both target screens receive the tapped user's id and name.
		intent.putExtra("userid", nearByTree.user_id);
		intent.putExtra("username", nearByTree.name);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 250 carries a "city" extra, and that value replaces the title.
		if (resultCode == 250)
		{
			mTVtitle.setText(data.getStringExtra("city"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{
		// A row count that is a multiple of 10 implies the last page was full. With 20 rows PAGE
		// goes to 3 and is fetched; with 15 rows the list is treated as complete and the footer is
		// released.
		if (mNearByTree.size() % 10 == 0)
		{
			PAGE++;
			getNeatByTree();
		} else
		{
			Toast.makeText(this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}
}
