/*
 * Shows a paged list of voice classes fetched by POST, in one of two modes picked by the "type"
 * extra ("2" sets the title 点播 and requests "voice2"; anything else sets 直播 and requests "voice").
 * getList sends one page at a time, and fillDataList appends the parsed items to the list the
 * adapter shows. Four fields are shared across these steps: isRunning blocks overlapping requests,
 * currentPage counts the pages requested, nextpage records whether the server reports more pages,
 * and mProfresorEntitys holds the rows. A new page loads when the list stops scrolling near its
 * end, on a footer pull, or on a retry tap. A header pull clears the list and starts again from
 * page 1.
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
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.VoiceIndex;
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
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.all_voices)
public class AllVoicesActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener{
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.mListViewAllPro)
	private ListView mListViewAllPro;
	private AllProAdapter mAllProAdapter;
	/**
	 * Backing list the adapter reads directly, so every change is followed by
	 * notifyDataSetChanged; pages are appended to it and only onHeaderRefresh clears it.
	 */
	private ArrayList<VoiceIndex> mProfresorEntitys = new ArrayList<VoiceIndex>();
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mTVRight)
	private ImageView mTVRight;
	/**
	 * True from the start of getList until onSuccess or onFailure runs; every entry point checks
	 * it so only one page request is in flight.
	 */
	private boolean isRunning = false;
	private DsHttpUtils http;
	/**
	 * Number of the last page requested; 0 means none yet, so the first request sends page 1.
	 */
	private int currentPage = 0;
	private String mDataID;
	private Intent intent;
	/**
	 * Whether the last response reported another page; it stays false until a response arrives,
	 * and onHeaderRefresh forces it back to true.
	 */
	private boolean nextpage;
	private DsShareUtils mDsShareUtils;
	private String type;
	/**
	 * The voice item last opened and its row index, kept so onActivityResult can update and
	 * reselect that row.
	 */
	private VoiceIndex mVoiceIndex;
	private int position;
	private String mStrTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		registerListener();
	}

	private void initData() {
		mTVRight.setImageResource(R.drawable.action_fangdajing);
		mTVRight.setVisibility(View.GONE);
		mDsShareUtils = new DsShareUtils(this);
		TextView mTitle = (TextView) findViewById(R.id.mTVtitle);
		type = getIntent().getStringExtra("type");
		// Compares against the literal, so a missing extra falls through to the 直播 branch instead
		// of failing.
		if ("2".equals(type)) {
			mTitle.setText("点播");
		} else {
			mTitle.setText("直播");
		}

		mAllProAdapter = new AllProAdapter(AllVoicesActivity.this,mProfresorEntitys,2);
		mListViewAllPro.setAdapter(mAllProAdapter);
		http = new DsHttpUtils(AllVoicesActivity.this);
		// Loads page 1 as soon as the views are set up.
		getList();
	}

	private void registerListener() {
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setOnHeaderRefreshListener(this);

		mPullRefreshView.setPullRefreshEnable(true);
		mPullRefreshView.setLoadMoreEnable(true);

		mListViewAllPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				//跳转到课堂列表，课堂的两种状态
				if (mProfresorEntitys.get(position).jumptype.equals("voice")) {
					mVoiceIndex = mProfresorEntitys.get(position);
					AllVoicesActivity.this.position = position;
					// A free item (both prices "0") that is already in state "2" opens the client
					// screen directly with request code 0; any other voice item opens the intro
					// screen with request code 1. onActivityResult looks only at the result code,
					// not at which of these was used.
					if (mProfresorEntitys.get(position).price.equals("0") &&
						mProfresorEntitys.get(position).price2.equals("0")
							&& mProfresorEntitys.get(AllVoicesActivity.this.position).state.equals("2")) {
						startActivityForResult(new Intent(AllVoicesActivity.this, ClientActivity.class).putExtra("mClassId", mProfresorEntitys.get(position).vid), 0);
					} else {
						startActivityForResult(new Intent(AllVoicesActivity.this, VoiceClassIntroActivity.class)
								.putExtra("voice", mProfresorEntitys.get(position).vid).putExtra("owner", mProfresorEntitys.get(position).owner), 1);
					}
				} else if (mProfresorEntitys.get(position).jumptype.equals("video")) {
					Slide slide = new Slide();
					slide.jumpto =mProfresorEntitys.get(position).jumpto;
					startActivity(new Intent(AllVoicesActivity.this, VideoDetailActivity.class).putExtra("vedio", slide));
				} else if (mProfresorEntitys.get(position).jumptype.equals("meeting")) {
                    // Meeting items are started without a result, and the intro screen receives
                    // mid here rather than vid; both meeting screens get mVoiceType 1.
                    if(mProfresorEntitys.get(position).state.equals("2")){
                        startActivity(new Intent(AllVoicesActivity.this, ClientActivity.class).putExtra("mClassId", mProfresorEntitys.get(position).vid).putExtra("mVoiceType",1));
                    }else {
                        startActivity(new Intent(AllVoicesActivity.this, VoiceClassIntroActivity.class).putExtra("voice", mProfresorEntitys.get(position).mid).putExtra("owner", mProfresorEntitys.get(position).owner).putExtra("mVoiceType",1));
                    }
				}
			}
		});

		mListViewAllPro.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Loads only when the last visible row is within four rows of the end. For
						// example, with 20 rows a last visible position of 16 loads the next page,
						// while 15 does nothing.
						if (mListViewAllPro.getLastVisiblePosition() < mProfresorEntitys.size() - 4) {
							;
						} else {
							if (isRunning == true) {
								return;
							}
							if (nextpage) {
								getList();
							}
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Clicking the no-data or no-network area retries the same load, unless a request is already
	 * running.
	 */
	@OnClick({2131427488, 2131427390, 2131427793, 2131427729})
	private void onclick(View v) {
		switch (v.getId()) {
			case R.id.mIVBack:
				finish();
				break;

			case R.id.mTVRight:
				startActivity(new Intent(AllVoicesActivity.this, SearchClassActivity.class));
				break;
			case R.id.rl_nodataornetwork:
				if (isRunning == true) {
					return;
				}
				getList();
				break;
			default:
				break;
		}
	}

	protected void getList() {
		if (isRunning == true) {
			return;
		}
		// The page number is incremented before sending, so the request asks for the next page;
		// onFailure reverses this.
		isRunning = true;
		currentPage++;
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + currentPage);
		if ("2".equals(type)) {
			params.addBodyParameter("vtp", "voice2");
		} else {
			params.addBodyParameter("vtp", "voice");
		}
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/voice/all3",
				params,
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
						isRunning = false;
						fillDataList(responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						mTextViewWord.setText("");
						rl_nodataornetwork.setVisibility(View.GONE);
						mDSloadview.setVisibility(View.VISIBLE);
						// Besides setting the guard, onStart hides the error area and shows the
						// loading view for each request.
						isRunning = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						mTextViewWord.setText("请检查网络连接");
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						isRunning = false;
						// Undoing the increment makes a retry request the same page again instead
						// of skipping it.
						currentPage--;
						mPullRefreshView.onHeaderRefreshFinish();
						mPullRefreshView.onFooterLoadFinish();
					}

				});
	}

	private void fillDataList(String responseInfo) {
		List<String> list = new ArrayList<String>();
		ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
		list.add("data");
		// The flag is read before parsing, so it is updated even when parsing the items throws.
		nextpage = JsonUtils.hasNext(responseInfo);
		try {
			ArrayList<VoiceIndex> professorItems = JsonUtils.getBeanList(responseInfo, list, "slides", VoiceIndex.class);
			mProfresorEntitys.addAll(professorItems);
			// Checks the accumulated list, so the empty state appears only when nothing at all has
			// loaded, not when a later page comes back empty.
			if (mProfresorEntitys.size() == 0) {
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("暂时没有音频课堂");
				iv_nodata.setBackgroundResource(R.drawable.nodata);
			}
			if (nextpage == false) {
				Toast.makeText(AllVoicesActivity.this, "数据加载完毕", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These run after the try/catch, so the pull indicators stop even when parsing fails.
		mAllProAdapter.notifyDataSetChanged();
		mPullRefreshView.onHeaderRefreshFinish();
		mPullRefreshView.onFooterLoadFinish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The else branch also runs when a load is already in progress, and in that case it still
		// shows the 数据加载完毕 toast.
		if (nextpage == true && isRunning == false) {
			getList();
		} else {
			mPullRefreshView.onHeaderRefreshFinish();
			mPullRefreshView.onFooterLoadFinish();
			Toast.makeText(AllVoicesActivity.this, "数据加载完毕", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			// Result 999 sets the remembered item to state "2". Because that object is the same
			// one held in the list, redrawing the adapter shows the change, and the row is then
			// reselected.
			case 999:
				mVoiceIndex.state="2";
				mAllProAdapter.notifyDataSetChanged();
				mListViewAllPro.setSelection(position);
				break;
			default:
				break;
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		if (isRunning == true) {
			return;
		}
		// Clearing the rows and resetting the page to 0 makes the following getList fetch page 1
		// again.
		mProfresorEntitys.clear();
		mAllProAdapter.notifyDataSetChanged();
		nextpage = true;
		currentPage = 0;
		getList();
	}
}
