/*
 * Shows a paged list of posts and moments fetched from the server by POST, loading further pages
 * when the list footer is pulled. initData binds ProfressorActionAdapter to mActionList and fires
 * the first request. getFocusActionList sends the current PAGE, and its callback hands the body to
 * fillData, which parses and appends the items. onFooterLoad advances PAGE and onFailure rolls it
 * back. Tapping a row opens the post's detail screen for a result, and the return resets that
 * row's post_isupdata to "0".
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
import com.zenratro.expert.data.FocusPost;
import com.zenratro.expert.data.ProfessorAction;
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
 * 发表的帖子
 */

@ContentView(R.layout.smsconsult)
public class FocusPostActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener
{

	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	@ViewInject(R.id.mListViewSMS)
	private ListView mListViewSMS;

	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;

	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;

	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;

	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	private ProfressorActionAdapter mActionAdapter;

	private ArrayList<ProfessorAction> mActionList;

	private DsHttpUtils http;
	private Context mContext;

	private UserInfo mUserInfo;

	private int PAGESIZE = 10;
	/**
	 * PAGE is 1-based and always names the page currently being requested; it is raised by
	 * onFooterLoad and lowered by onFailure.
	 */
	private int PAGE = 1;

	private DsShareUtils mDsShareUtils;
	private Handler mHandler = new Handler();
	/**
	 * Index of the row last opened, so onActivityResult knows which item to update.
	 */
	private int mSelectPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// These LogUtils fields are static and affect logging across the process.
		LogUtils.customTagPrefix = "detail";
		LogUtils.allowI = false;
		// Fills the @ViewInject fields, which initData uses right away.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		mContext = this;
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		mActionList = new ArrayList<ProfessorAction>();
		mActionAdapter = new ProfressorActionAdapter(mContext, mActionList);
		mActionAdapter.setmType(1);
		mTVtitle.setText("发表的帖子");
		mListViewSMS.setAdapter(mActionAdapter);

		mPullRefreshView.setOnFooterLoadListener(this);// 上拉加载
		mPullRefreshView.setPullRefreshEnable(false);// 是否可下拉刷新
		mPullRefreshView.setLoadMoreEnable(true);// 是否可上滑刷新

		// Starts with PAGE 1, so fillData replaces rather than appends.
		getFocusActionList();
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
	 * The callback matches no message kinds and returns false for every message, so the Handler's
	 * own handleMessage runs next.
	 */
	Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			default:
				break;
			}
			return false;
		}
	});

	private void getFocusActionList() {
		RequestParams params = new RequestParams();
		// Re-reads the stored login on every request, so each page uses the current session token;
		// without login info no header is sent.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null)
		{
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// Paging values travel in the POST body as strings.
		params.addBodyParameter("page", PAGE + "");
		params.addBodyParameter("pagesize", PAGESIZE + "");

		String emnent = "https://api.parenting-app.example/user/postsmoments";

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
						// Hides the placeholder before filling; fillData shows it again if page 1
						// is empty.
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
						// Rolls back the increment from onFooterLoad so the next pull retries the
						// same page: a failed page 2 resets PAGE to 1, and the next pull asks for
						// 2 again.
						if (PAGE > 1)
						{
							PAGE--;
						}
						// Releases the footer's loading state on failure, as fillData does on
						// success.
						mPullRefreshView.onFooterLoadFinish();

					}
				});

	}

	/**
	 * 填充帖子列表数据
	 * 
	 * @param result
	 */
	protected void fillData(String result)
	{

		// Path keys passed to JsonUtils with the "posts_moments" key to find the array in the
		// response.
		List<String> list = new ArrayList<String>();
		list.add("data");
		try
		{
			// On a fresh load (page 1), earlier rows are dropped before the new ones are appended.
			if (PAGE == 1)
			{

				mActionList.clear();

				mActionAdapter.notifyDataSetChanged();

			}

			ArrayList<ProfessorAction> mActionListCur = JsonUtils
					.getBeanList(result, list, "posts_moments", ProfessorAction.class);

			mActionList.addAll(mActionListCur);
			// An empty first page shows the placeholder with its prompt text and image.
			if (PAGE == 1 && mActionList.size() == 0)
			{
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("共享达人育儿宝典，轻松应对熊孩子");
				iv_nodata.setBackgroundResource(R.drawable.nodate_new);
			} else if (mActionListCur != null && mActionListCur.size() == 0)
			{
				// A later page that returns no items means the list is complete.
				Toast.makeText(this, "已经加载完毕", 1000).show();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Kept outside the try, so the list redraws and the footer is released even when parsing
		// throws.
		mActionAdapter.notifyDataSetChanged();
		// Sends message 0 to the handler declared above.
		handler.sendEmptyMessage(0);
		mPullRefreshView.onFooterLoadFinish();

	}

	/**
	 * 查看详情 *
	 */
	@OnItemClick(R.id.mListViewSMS)
	public void itemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			// Each row keeps its post as a JSON string in post, which is parsed here for the ids
			// the detail screen needs. Any failure is caught, and nothing opens.
			FocusPost mPost = JsonUtils.getBean(mActionList.get(position).post,
					null, null, FocusPost.class);

			Intent intent = new Intent();
			intent.putExtra("post_id", mPost.post_id);

			intent.putExtra("mCircle_id", mPost.circle_id);

			intent.setClass(FocusPostActivity.this, CardDetailActivity.class);
			// Stored before launching, so the result can be matched back to this row.
			mSelectPosition = position;
			// Request code 168 is the one onActivityResult checks.
			startActivityForResult(intent, 168);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any return from the detail screen, whatever its result code, sets post_isupdata to "0"
		// on the row that was opened, and the adapter then redraws.
		if (requestCode == 168)
		{
			mActionList.get(mSelectPosition).post_isupdata = "0";
			mActionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{
		// A multiple of 10 rows implies the last page was full, so the next page is fetched: 10
		// rows request page 2, while 7 rows end loading with a toast.
		if (mActionList.size() % 10 == 0)
		{
			PAGE++;
			getFocusActionList();
		} else
		{
			Toast.makeText(this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}

}
