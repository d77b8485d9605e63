/*
 * Shows the signed-in user's followed events as a paged list with footer loading only. Each
 * request posts page and pagesize, plus a sesstoken header when stored user info exists. fillData
 * appends the "events_moments" array read from under "data", and page 1 replaces the list. PAGE
 * goes up on each footer load while more pages remain, and goes back down when that request fails.
 * The activity registers itself with ActionDetailActivity through a static setter, so that screen
 * can call changeVoice and changeNomal to take an item out of the list and put it back in.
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
import com.zenratro.expert.data.FocusAction;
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

@ContentView(R.layout.smsconsult)
public class FocusActionActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener, SmsChage {
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mListViewSMS)
	private ListView mListViewSMS;
	private Context mContext;
	/**
	 * Shared with the adapter by reference, so every change here is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ProfessorAction> mActionList;
	private ProfressorActionAdapter mActionAdapter;
	private DsHttpUtils http;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	/**
	 * PAGE starts at 1, grows by one on each footer load and steps back when that page fails.
	 * PAGESIZE is sent as the page size.
	 */
	private int PAGESIZE = 10,PAGE = 1;
	private Handler mHandler = new Handler();
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	/**
	 * Cleared when a page returns fewer than 10 items. Nothing in this class sets it back to true.
	 */
	private boolean mHasMore =true;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	/**
	 * Holds the item removed by changeVoice until changeNomal inserts it again.
	 */
	private ProfessorAction  professorAction;
	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are static LogUtils fields, so the "detail" prefix and the disabled info logs
		// apply to all later LogUtils calls.
		LogUtils.customTagPrefix = "detail";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
	}
	private void initData() {
		mContext = this;
		http = new DsHttpUtils(FocusActionActivity.this);
		mDsShareUtils = new DsShareUtils(this);
		mActionList = new ArrayList<>();
		mActionAdapter = new ProfressorActionAdapter(mContext, mActionList);
		mActionAdapter.setmType(1);
		mTVtitle.setText("关注的活动");
		mListViewSMS.setAdapter(mActionAdapter);
		// A static registration that lets the detail screen call back into this list.
		ActionDetailActivity.setmSmsChage(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		// Pull-down refresh is off, so after the first load PAGE changes only through onFooterLoad
		// and failed requests.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		getFocusActionList();
	}
	private void getFocusActionList() {
		RequestParams params = new RequestParams();
		// The stored user is read again on each request. Without one, the request goes out with no
		// sesstoken header.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
		if(mUserInfo!=null){
			params.addHeader("sesstoken",mUserInfo.sesstoken);
		}
		// For example, the third footer load sends page=3 and pagesize=10.
		params.addBodyParameter("page", ""+PAGE);
		params.addBodyParameter("pagesize", ""+PAGESIZE);
		http.send(HttpRequest.HttpMethod.POST,"https://api.kidsapp.example/user/focusevents",params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---" + responseInfo.result);
				// Hidden before parsing. fillData shows it again if page 1 turns out empty.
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
				LogUtils.e("onFailure-----msg--"+msg);
				mTextViewWord.setText("请检查网络连接");
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				// Undoes the increment from onFooterLoad, so the next footer load asks for the
				// same page again. For example, page 3 fails, PAGE drops to 2, and the next load
				// requests 3. Page 1 is never decremented.
				if(PAGE > 1){
					PAGE--;
				}
				// Ends the footer loading state on failure, just as fillData does on success.
				mPullRefreshView.onFooterLoadFinish();
			}
		});
	}

	protected void fillData(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			// The first page replaces the list. The adapter is notified at once so the old rows
			// disappear even if parsing fails below.
			if(PAGE == 1){
				mActionList.clear();
				mActionAdapter.notifyDataSetChanged();
			}
			ArrayList<ProfessorAction>  mActionListCur = JsonUtils.getBeanList(result, list, "events_moments", ProfessorAction.class);
			// The literal 10 matches the default PAGESIZE. A short page is taken as the last one.
			if(mActionListCur.size()<10){
				mHasMore=false;
			}
			mActionList.addAll(mActionListCur);
			// An empty first page shows the no-data view with its text and image instead of the
			// list.
			if (PAGE == 1&&mActionList.size() == 0) {
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("发现美好，开启温馨亲子时光");
				iv_nodata.setBackgroundResource(R.drawable.nodate_new);
			}else if(mActionListCur!=null && mActionListCur.size()==0){
				Toast.makeText(this, "已经加载完毕", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mActionAdapter.notifyDataSetChanged();
		// Message 0 matches no case in handler, so it has no effect beyond returning false.
		handler.sendEmptyMessage(0);
		mPullRefreshView.onFooterLoadFinish();
	}

	/**
	 * 事件监听
	 * @param v
	 */
	@OnClick(R.id.mIVBack)
	public void mOnclick(View v){
		switch (v.getId()) {
			case R.id.mIVBack:
				finish();
				break;
			default:
				break;
		}
	}
	@OnItemClick(R.id.mListViewSMS)
	public void itemClick(AdapterView<?> parent,View view,int position,long id){
		try {
			// Each item's event field is JSON text, parsed into FocusAction only to get its
			// event_id. The list position goes under the key "postion", and comeType is 168.
			FocusAction mPost = JsonUtils.getBean(mActionList.get(position).event,null, null, FocusAction.class);
			Intent intent = new Intent();
			intent.putExtra("event_id",mPost.event_id);
			intent.putExtra("postion",position);
			intent.putExtra("comeType", 168);
			intent.setClass(FocusActionActivity.this, ActionDetailActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			switch (arg0.what) {

				default:
					break;
			}
			return false;
		}
	});

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// With more pages, PAGE goes up before the request, and onFailure lowers it again if the
		// request fails. With no more pages, the footer is closed at once.
		if(mHasMore){
			PAGE++;
			getFocusActionList();
		}else{
			Toast.makeText(this, "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}
	@Override
	public void add(SmsDetailEntity sms, int mComePostion) {

	}
	@Override
	public void changeNomal(int mComePostion) {
		// The saved item goes back at the top, not at its old position.
		mActionList.add(0,professorAction);

		mActionAdapter.notifyDataSetChanged();
	}
	@Override
	public void changeVoice(int mComePostion) {
		// Saves the item before removing it, so that changeNomal can insert it again.
		professorAction = mActionList.get(mComePostion);
		mActionList.remove(mComePostion);
		mActionAdapter.notifyDataSetChanged();
	}
	@Override
	public void clear(int mComePostion) {
	}
}
