/*
 * Lists the experts of one category, whose id and name come in through the Intent, loading one
 * page at a time as the user pulls up at the list footer. onCreate injects views through xUtils,
 * then initData sets the title, builds AllProAdapter over mProfresorEntitys and loads the first
 * page. getList posts the category and the next page number. fillDataList appends the parsed
 * data.experts entries and stores in nextpage whether more pages exist, which onFooterLoad checks
 * before asking for another page. currentPage is raised before each request and lowered on failure
 * so the same page is requested again, and isRunning keeps requests from overlapping.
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
import com.zenratro.expert.adapter.AllProAdapter;
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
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

@ContentView(R.layout.all_professor)
public class AllProfessorActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener {
	private DsHttpUtils http;
	private AllProAdapter mAllProAdapter;
	@ViewInject(R.id.mListViewAllPro)
	private ListView mListViewAllPro;
	private DsShareUtils mDsShareUtils;
	/**
	 * Backing list for mAllProAdapter; pages are appended in order, and item clicks index into it
	 * by position.
	 */
	private ArrayList<ExpertEntity> mProfresorEntitys = new ArrayList<ExpertEntity>();
	private Intent intent;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	/**
	 * Set from each response; once false, footer loading is disabled and onFooterLoad stops
	 * requesting more.
	 */
	private boolean nextpage;
	private boolean isRunning=false;
	/**
	 * Number of the last page requested; it is 0 before any request, so the first call asks for
	 * page 1.
	 */
	private int currentPage = 0;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mTVtitle)
	private TextView mRlToCircle;
	@ViewInject(R.id.mRlToCircle)
	private ImageView mIVBack;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	private String mStrTitle;
	private String mDataID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		registerListener();
	}

	private void initData() {
		mStrTitle = getIntent().getStringExtra("category_name");
		// The category name 自由讨论 is shown as 综合; any other name, including null or empty, is used
		// as it is.
		if(!StringUtils.isNullOrEmpty(mStrTitle)&&mStrTitle.equals("自由讨论")){
			mStrTitle="综合";
		}
		mDataID = getIntent().getStringExtra("category_id");
		mDsShareUtils = new DsShareUtils(this);
		TextView mTitle = (TextView) findViewById(R.id.mTVtitle);
		mTitle.setText(mStrTitle);
		http = new DsHttpUtils(this);
		mAllProAdapter = new AllProAdapter(this, mProfresorEntitys,1);
		mListViewAllPro.setAdapter(mAllProAdapter);
		getList();
	}

	private void registerListener() {
		mPullRefreshView.setOnFooterLoadListener(this);
		// Only footer load-more is enabled; pull-down refresh is off.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);

		mListViewAllPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Position indexes mProfresorEntitys directly; the expert's user_id and name are
				// passed to ProfessorActivity.
				intent.putExtra("userid", mProfresorEntitys.get(position).user_id);
				intent.putExtra("username", mProfresorEntitys.get(position).name);
				intent.setClass(AllProfessorActivity.this, ProfessorActivity.class);
				AllProfessorActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * xUtils binds this handler to the listed view ids. Tapping the no-data area retries unless a
	 * request is pending, and mRlToCircle opens CardListActivity with this category's id and
	 * title.
	 */
	@OnClick({ R.id.mIVBack,R.id.mRlToCircle,R.id.rl_nodataornetwork })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.rl_nodataornetwork:
			if(!isRunning){
				getList();
			}
			break;
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mRlToCircle:
			startActivity(new Intent(this, CardListActivity.class)
			.putExtra("mCircle_id", mDataID)
			.putExtra("mCircle_name", mStrTitle));
			break;
		}
	}

	protected void getList() {
		// Returns at once while a request is pending, so a repeated footer pull or retry tap
		// cannot skip a page.
		if(isRunning){
			return;
		}
		isRunning=true;
		// Example: after pages 1 and 2 have loaded, currentPage is 2 and this call requests 3; if
		// it fails, onFailure sets it back to 2, so the next call asks for 3 again.
		currentPage++;
		RequestParams params = new RequestParams();
		params.addBodyParameter("category", mDataID);
		params.addBodyParameter("page", "" + currentPage);
		http.send(HttpRequest.HttpMethod.POST, "https://api.service.example/expert/category/index/v3", params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						LogUtils.e("onLoading---");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						mIncludeNull.setVisibility(View.GONE);
						isRunning=false;
						fillDataList(responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						// Clears the message and swaps the retry area for the loading view while
						// the request runs.
						mTextViewWord.setText("");
						rl_nodataornetwork.setVisibility(View.GONE);
						mDSloadview.setVisibility(View.VISIBLE);
						isRunning=true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						mTextViewWord.setText("请检查网络连接");
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						isRunning=false;
						currentPage--;
						mPullRefreshView.onFooterLoadFinish();
					}

				});
	}

	private void fillDataList(String result) {
		List<String> arrayIndexs = new ArrayList<String>();
		arrayIndexs.add("data");
		// nextpage is read before the experts are parsed, so it is set even when that parsing
		// throws.
		nextpage = JsonUtils.hasNext(result);
		try {
			ArrayList<ExpertEntity> professorItems = JsonUtils.getBeanList(result, arrayIndexs, "experts",ExpertEntity.class);
			mProfresorEntitys.addAll(professorItems);
			// The empty state appears only when no page has yielded any expert, not when a later
			// page comes back empty.
			if (mProfresorEntitys.size() == 0) {
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("暂时没有音频课堂");
				iv_nodata.setBackgroundResource(R.drawable.nodata);
			}
			if (!nextpage) {
				Toast.makeText(this, "数据加载完毕", Toast.LENGTH_LONG).show();
				mPullRefreshView.setLoadMoreEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure is handled like a network failure: the page number is rolled back
			// and the retry area is shown.
			currentPage--;
			if (mProfresorEntitys.size() == 0) mIncludeNull.setVisibility(View.VISIBLE);
			mTextViewWord.setText("请检查网络连接");
			mDSloadview.setVisibility(View.GONE);
			rl_nodataornetwork.setVisibility(View.VISIBLE);
		}
		// Runs after both the success and the exception path, so the adapter is refreshed and the
		// footer load is closed either way.
		mAllProAdapter.notifyDataSetChanged();
		mPullRefreshView.onFooterLoadFinish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// With no next page, the header and footer loads are closed and a finished toast is shown
		// instead of sending a request.
		if (nextpage) {
			getList();
		} else {
			mPullRefreshView.onHeaderRefreshFinish();
			mPullRefreshView.onFooterLoadFinish();
			Toast.makeText(this, "数据加载完毕", Toast.LENGTH_LONG).show();
		}
	}
}
