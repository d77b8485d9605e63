/*
 * Shows a paged list of posts from the experts the signed-in user follows, or, when started with a
 * type extra of "800", the list for expert_type 2. initData builds the adapter over mActionList,
 * registers this activity as ProfessorActivity's SmsChage listener and requests page 1. Each
 * footer pull in onFooterLoad asks for the next page through getFocusActionList, whose success
 * path feeds fillData. PAGE and mHasMore are the shared paging state: fillData clears mHasMore
 * once a page comes back short, and onFailure steps PAGE back. changeVoice and changeNomal let
 * ProfessorActivity take a row out of the list and later put it back at the top.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ProfressorActionAdapter;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.ProfessorAction;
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
 * 关注的专家
 */
@ContentView(R.layout.smsconsult)
public class FocusProfressorActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener, SmsChage {

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.mListViewSMS)
	private ListView mListViewSMS;

	// data
	private ArrayList<ProfessorAction> mActionList;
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
	/**
	 * Sent as pagesize; fillData separately treats any page of fewer than 10 rows as the last one.
	 */
	private int PAGESIZE = 10;
	private int PAGE = 1;
	private Context mContext;
	private ProfressorActionAdapter mActionAdapter;
	private Handler mHandler = new Handler();
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	/**
	 * The expert_type value sent with each request, "1" or "2"; initData overwrites this default
	 * from the intent, and fillData reads it to pick the empty-list text.
	 */
	private String mUserType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化
		LogUtils.customTagPrefix = "detail";
		// These LogUtils fields are static, so this turns off info-level logging beyond this
		// screen too; the callbacks below log through LogUtils.e.
		LogUtils.allowI = false;
		// Fills the @ViewInject fields and binds the @OnClick and @OnItemClick handlers; it must
		// run before initData, which uses mTVtitle, mListViewSMS and mPullRefreshView.
		ViewUtils.inject(this);
		initData();
	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			return false;
		}
	});

	private void initData() {
		mContext = this;
		// 获取网络管理和分享用户信息辅助类
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);

		// 初始化ListView数据适配器
		mActionList = new ArrayList<ProfessorAction>();
		mActionAdapter = new ProfressorActionAdapter(mContext, mActionList);

		// A missing extra gives null, which the check below sends to the "1" branch; for example
		// "800" becomes "2", while "5" or null becomes "1".
		mUserType = getIntent().getStringExtra("type");
		// 判断是专家还是达人
		if (mUserType != null && mUserType.equals("800")) {
			mUserType = "2";
			mTVtitle.setText("关注的达人");
		} else {
			mTVtitle.setText("关注的专家");
			mUserType = "1";
		}

		mActionAdapter.setmType(1);
		mListViewSMS.setAdapter(mActionAdapter);

		// 接口设置
		ProfessorActivity.setmSmsChage(this);

		// 上啦全部设置
		mPullRefreshView.setOnFooterLoadListener(this);

		// 不允许下拉刷新
		mPullRefreshView.setPullRefreshEnable(false);

		// 允许上拉加载
		mPullRefreshView.setLoadMoreEnable(true);
		// Loads with PAGE still at 1, so fillData clears the list and may show the empty
		// placeholder.
		getFocusActionList();

	}

	// 请求关注专家朋友圈接口
	private void getFocusActionList() {

		// 请求网络
		RequestParams params = new RequestParams();

		// Read again on every request, so a login or logout between page loads changes the header
		// sent on the next one.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		// 用户已登录时带上 sesstoken
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// PAGE starts at 1 and grows in onFooterLoad, stepping back when a further page fails. Page 1 is the only case that clears
		// the list or shows the empty placeholder.
		params.addBodyParameter("page", "" + PAGE);
		params.addBodyParameter("pagesize", "" + PAGESIZE);
		params.addBodyParameter("expert_type", mUserType);

		http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/user/focusexperts", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						// Hidden before fillData so a non-empty page removes any earlier
						// placeholder; fillData shows it again only for an empty first page.
						mIncludeNull.setVisibility(View.GONE);
						fillData(responseInfo.result);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						// Clears an earlier network-error or empty-list message before the request
						// runs.
						mTextViewWord.setText("");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						mTextViewWord.setText("请检查网络连接");
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						// Rolls back the increment made by onFooterLoad so the next pull asks for
						// the same page: a failed page 3 leaves PAGE at 2, and the next pull
						// requests 3 again.
						if (PAGE > 1) {
							PAGE = PAGE - 1;
						}
						// Releases the footer's loading state on failure, as fillData does on
						// success.
						mPullRefreshView.onFooterLoadFinish();
					}
				});
	}

	protected void fillData(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			// Page 1 replaces the rows instead of appending, and the adapter is told at once so
			// the list view does not keep showing the old rows.
			if (PAGE == 1) {
				mActionList.clear();
				mActionAdapter.notifyDataSetChanged();
			}
			ArrayList<ProfessorAction> mActionListCur = JsonUtils
					.getBeanList(result, list, "experts_moments",
							ProfessorAction.class);

			// A short page ends paging: with 10 per page, a page of 7 rows sets mHasMore to false
			// and later pulls only show the finished toast. Nothing in this class sets it back to
			// true.
			if (mActionListCur.size() < 10) {
				mHasMore = false;
			}
			mActionList.addAll(mActionListCur);

			// Empty first page: hide the loading view and show the placeholder, whose wording
			// depends on expert_type.
			if (PAGE == 1 && mActionList.size() == 0) {
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);

				mIncludeNull.setVisibility(View.VISIBLE);

				if (mUserType != null && mUserType.equals("2")) {
					mTextViewWord.setText("达人支招，分享成功教育经验");
				} else {
					mTextViewWord.setText("专家等候，助力孩子健康成长");
				}
				iv_nodata.setBackgroundResource(R.drawable.nodate_new);

			} else if (mActionListCur != null && mActionListCur.size() == 0) {
				Toast.makeText(this, "已经加载完毕", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, keeping the list view in step with whatever rows were
		// added before the footer is released.
		mActionAdapter.notifyDataSetChanged();

		handler.sendEmptyMessage(0);
		// 影藏listView下面的下啦刷新的小箭头
		mPullRefreshView.onFooterLoadFinish();
	}

	@OnClick({ R.id.mIVBack })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mIVBack:
			finish();
			break;

		default:
			break;
		}
	}

	@OnItemClick(R.id.mListViewSMS)
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Turns the row's expert field into a FocusProfessor; any failure here or below,
			// including a bad position or unparsable data, is printed and the tap opens nothing.
			FocusProfessor mPost = JsonUtils.getBean(
					mActionList.get(position).expert, null, null,
					FocusProfessor.class);
			Intent intent = new Intent();
			intent.putExtra("userid", mPost.user_id);
			intent.putExtra("username", mPost.name);
			intent.putExtra("postion", position);
			intent.putExtra("comeType", 168);
			intent.setClass(this, ProfessorActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean mHasMore = true;

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Each pull advances PAGE before requesting; onFailure undoes the step if the request
		// fails.
		if (mHasMore) {
			PAGE = PAGE + 1;
			getFocusActionList();
		} else {
			Toast.makeText(this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}

	@Override
	public void add(SmsDetailEntity sms, int mComePostion) {

	}

	/**
	 * The one row held between changeVoice and changeNomal; a second changeVoice before
	 * changeNomal replaces it.
	 */
	private ProfessorAction professorAction;

	// 把先前移除的条目放回列表顶部
	@Override
	public void changeNomal(int mComePostion) {
		// Inserts at index 0, not at the row's old index, and relies on changeVoice having stored
		// a row, since nothing else sets professorAction.
		mActionList.add(0, professorAction);
		mActionAdapter.notifyDataSetChanged();
	}

	// 暂存并移除指定位置的条目
	@Override
	public void changeVoice(int mComePostion) {
		// mComePostion must be a valid index into mActionList, or get throws
		// IndexOutOfBoundsException before anything is removed.
		professorAction = mActionList.get(mComePostion);
		mActionList.remove(mComePostion);
		mActionAdapter.notifyDataSetChanged();
	}

	@Override
	public void clear(int mComePostion) {

	}

}
