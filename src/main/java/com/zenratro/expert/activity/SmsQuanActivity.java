/*
 * Shows the user's circle notifications page by page, fetched by POST with the stored session
 * token, and loads the next page when the list footer is pulled. PAGE drives paging: onFooterLoad
 * raises it and requests, fillData replaces the list on page 1 and appends on later pages, and a
 * failed request lowers it again so the same page can be retried. An empty first page, or a parse
 * failure on page 1, swaps the list for an empty-state view. Tapping a notification parses its
 * embedded post and opens CardDetailActivity; coming back with result 168 resets to page 1 and
 * reloads.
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
import com.zenratro.expert.adapter.QuandongtaiAdapter;
import com.zenratro.expert.data.FocusPost;
import com.zenratro.expert.data.Quandongtai;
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

@ContentView(R.layout.smsconsult)
public class SmsQuanActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	@ViewInject(R.id.mListViewSMS)
	private ListView mListViewSMS;

	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;

	private DsHttpUtils http;
	private ArrayList<Quandongtai> mTreeList;

	private QuandongtaiAdapter adapter;
	private DsShareUtils mDsShareUtils;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	private int PAGESIZE = 10;
	private int PAGE = 1;
	/**
	 * Set when a page brings fewer than PAGESIZE items, for example 7 of 10; after that, footer
	 * pulls only show the "loaded" toast.
	 */
	private boolean mNoMore = false;
	private UserInfo mUserInfo;
	private String order;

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
		mTreeList = new ArrayList<Quandongtai>();
		adapter = new QuandongtaiAdapter(this, mTreeList);
		mDsShareUtils = new DsShareUtils(this);
		mTVtitle.setText("圈动态");
		// May be null when no user is stored; then requests go out without the sesstoken header.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mListViewSMS.setAdapter(adapter);
		 mPullRefreshView.setOnFooterLoadListener(this);//上拉加载更多
		 // Pull-down refresh is turned off; new pages come only through the footer load.
		 mPullRefreshView.setPullRefreshEnable(false);//刷新
		 mPullRefreshView.setLoadMoreEnable(true);//加载更早
		getActionListData();
	}

	private void getActionListData() {
		RequestParams params = new RequestParams();
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("page", "" + PAGE);
		params.addBodyParameter("pagesize", "" + PAGESIZE);

		http.send(HttpRequest.HttpMethod.POST,
				"https://api.kidsevents.example/sns/notifications", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						// Success hides the empty-state include and restores the white background
						// before parsing, undoing what a failure or empty result showed.
						mIncludeNull.setVisibility(View.GONE);
						mListViewSMS.setBackgroundColor(getResources().getColor(R.color.white));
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
						mListViewSMS.setBackgroundColor(getResources().getColor(R.color.gray));
						mTextViewWord.setText("请检查网络连接");

						//网络加载失败
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						// onFooterLoad raised PAGE before this request, so it is lowered again;
						// example: PAGE 3 fails, drops back to 2, and the next pull asks for 3
						// again. Page 1 is never lowered.
						if (PAGE > 1) {
							PAGE--;
						}
						// Ends the footer's loading state on failure too, so the footer can be
						// pulled again.
						mPullRefreshView.onFooterLoadFinish();
					}
				});

	}

	protected void fillData(String result) {
		 ArrayList<Quandongtai> mTreeListCurr;
		 List<String> list = new ArrayList<String>();
		 List<String> listso = new ArrayList<String>();

		// 参数设置
		 list.add("data");
		try {
			// On page 1 the list is cleared before the new items go in, so a reload replaces the
			// notifications instead of appending them.
			if (PAGE == 1) {
				mTreeList.clear();
				adapter.notifyDataSetChanged();
			}
			 mTreeListCurr = JsonUtils.getBeanList(result,
			 list, "sns_notifications", Quandongtai.class);
			 mTreeList.addAll(mTreeListCurr);
			 // Example: with PAGESIZE 10, a page of 7 items sets mNoMore to true and a page of
			 // exactly 10 leaves it false.
			 mNoMore = mTreeListCurr.size() < PAGESIZE;
			
			
			adapter.notifyDataSetChanged();
			// The empty state is shown only for an empty first page; an empty later page leaves
			// the items already loaded on screen.
			if (PAGE==1&&mTreeList.size()==0){
				showNoNotifications();
			}else{
				mListViewSMS.setVisibility(View.VISIBLE);
			}


			listso.add("data");
			listso.add("badges");
			
		} catch (Exception e) {
			e.printStackTrace();
			if (PAGE == 1) {
				showNoNotifications();
			}
		}
		 // Runs whether parsing succeeded or threw, so the footer always leaves its loading state
		 // after a response.
		 mPullRefreshView.onFooterLoadFinish();
	}

	/** The first page holds nothing: the list gives way to the empty state. */
	private void showNoNotifications() {
		mDSloadview.setVisibility(View.GONE);
		rl_nodataornetwork.setVisibility(View.VISIBLE);
		mIncludeNull.setVisibility(View.VISIBLE);
		mTextViewWord.setText("开启动态，留住美好");
		iv_nodata.setBackgroundResource(R.drawable.nodate_new);
		mListViewSMS.setVisibility(View.GONE);
	}

	public void sendBoradcastReceiver() {
		Intent mIntent = new Intent("login_success");
		sendBroadcast(mIntent);
	}

	@OnClick({ R.id.mIVBack})
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			// The caller gets RESULT_CANCELED when the user leaves with the back icon.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
	
	@OnItemClick(R.id.mListViewSMS)
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FocusPost mPost;
		try {
			// The notification's post field is parsed into a FocusPost; if parsing throws, the
			// exception is caught and the tap opens nothing.
			mPost = JsonUtils.getBean(mTreeList.get(position).post, null, null,
					FocusPost.class);
			Intent intent = new Intent();
			intent.putExtra("post_id", mPost.post_id);
			intent.putExtra("mCircle_id", mPost.circle_id);
			// Both the mFromtype extra and the request code are 168; onActivityResult reacts to a
			// result code of 168.
			intent.putExtra("mFromtype", 168);
			intent.setClass(this, CardDetailActivity.class);
			startActivityForResult(intent, 168);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the list, resets PAGE to 1 and requests again, so fillData treats the response as
		// a fresh first page.
		if (resultCode == 168) {
			mTreeList.clear();
			adapter.notifyDataSetChanged();
			PAGE = 1;
			getActionListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Loads the next page only when the last page was full and the item count is a multiple of
		// 10 (the same value as PAGESIZE); example: 20 items request page 3, while 25 items show
		// the toast.
		if (!mNoMore && mTreeList.size() % 10 == 0) {
			PAGE++;
			getActionListData();
		} else {
			Toast.makeText(SmsQuanActivity.this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}

	}
}
