/*
 * Shows a list of circles fetched from the server, with a footer row that leads either to login or
 * to a circle-picking screen. onCreateView builds the views once and caches mRootView; initData
 * binds the adapter to the shared mCircles list and starts the first fetch. getCircleIndex posts
 * to the index endpoint, parseCicle turns the reply into a FristCircle and sets the title, and the
 * callback refills mCircles in place so the adapter sees the change. onActivityResult takes the
 * picker's result from toAddCircle, while getFans fetches badge counts that setNewSms stores
 * before broadcasting "login_success".
 */
package com.zenratro.expert.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.AddCircleActivity;
import com.zenratro.expert.activity.CardListActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.adapter.CircleAdapter;
import com.zenratro.expert.adapter.VideoViewPagerAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.Circle;
import com.zenratro.expert.data.FristCircle;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleFragment extends Fragment{
	private Context mContext;
	
	private View mRootView;
	private TextView mTitle;
	private ViewPager mViewPagerVideo;
	private VideoViewPagerAdapter mViewPagerAdapter;
	private ListView mListViewSns;
	private RelativeLayout rl_nodataornetwork;
	private View mDSloadview;
	private TextView mTextViewWord;
	private List<Circle> mCircles;
	private BitmapUtils mBitmapUtils;
	private DsHttpUtils http;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private CircleAdapter mCircleAdapter;
	private int currentPage=0;
	private boolean isRunning=false;     //判断是否在下载
	private View circle_footer;
	LayoutInflater inflater;
	private View view;
	FristCircle mFristCircle;
	private View mInclude;
	
	/**
	 * 为 true 时重新获取圈子列表
	 */
	public static boolean isChange = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 初始化
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is cached across view recreations, so setup, the adapter and the listeners
		// run only the first time and the loaded list survives.
		if(mRootView==null)
		{
			mContext=getActivity();
			mRootView=inflater.inflate(R.layout.fragment_circle, null);
			// The footer must exist before initViews, which adds it to the list.
			circle_footer=inflater.inflate(R.layout.circle_footer, null);//添加 更多圈子
			this.inflater=inflater;
			initViews(mRootView);
			initData();
			registerListener();
		}
		// Runs on every onCreateView, even when the cached view is reused, so badge counts refresh
		// each time the fragment is shown.
		getFans();
		// The title and header live in the host activity's layout, not in this fragment's view.
		mTitle=(TextView)getActivity().findViewById(R.id.mTVtitle);
		mInclude=getActivity().findViewById(R.id.mInclude);
		mInclude.setVisibility(View.VISIBLE);
		
		// A cached view may still be attached to the previous container, and Android throws if a
		// view with a parent is added again.
		ViewGroup parent = (ViewGroup)mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		if(mUserInfo==null)
		{
			mTitle.setText("推荐的圈子");
		}
		else {
			// The title reads "我的圈子" only when the first circle's is_focused is "1"; an empty list
			// or a logged-out user gets the recommended title.
			if(mCircles != null && mCircles.size() != 0 && mCircles.get(0).is_focused.equals("1"))
			{
				mTitle.setText("我的圈子");
			}
			else {
				mTitle.setText("推荐的圈子");
			}
		}
		// isChange is static and cleared in onSuccess, so setting it elsewhere forces one refetch
		// the next time the view is created.
		if(isChange)
		{
			
			getCircleIndex(false);
		}
		return mRootView;
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}



	private void initViews(View view)
	{
		mListViewSns=(ListView)view.findViewById(R.id.mListViewSns);
		rl_nodataornetwork=(RelativeLayout)view.findViewById(R.id.rl_nodataornetwork);
		mDSloadview=view.findViewById(R.id.mDSloadview);
		mTextViewWord=(TextView)view.findViewById(R.id.mTextViewWord);
		mTextViewWord.setText("");
		// Added before initData calls setAdapter, which older ListView versions require for
		// footers.
		mListViewSns.addFooterView(circle_footer);
	}
	private void registerListener()
	{
		circle_footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-reads the stored user at click time so that a login since creation is seen.
				mUserInfo=mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
				if(mUserInfo==null)
				{
					startActivityForResult(new Intent(mContext, LoginActivity.class), 0);
				}
				else {
					toAddCircle();
				}
			}
		});
		mListViewSns.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// position indexes mCircles directly because the list has no header; the footer
				// has its own click listener.
				startActivity(new Intent(mContext, CardListActivity.class).
						putExtra("mCircle_id", mCircles.get(position).circle_id).
						putExtra("mCircle_name", mCircles.get(position).name).
						putExtra("has_voice", mCircles.get(position).has_voice));
			}
		});
		rl_nodataornetwork.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry is started only with a network and no request in flight, so repeated
				// taps don't stack requests.
				if(!DSDeviceUtil.isNetworkAvailable(mContext))return;
				if(!isRunning)
				{
					getCircleIndex(true);
				}
			}
		});
	}
	private void initData()
	{
		http=new DsHttpUtils(mContext);
		mDsShareUtils=new DsShareUtils(mContext);
		mUserInfo=mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mCircles=new ArrayList<Circle>();
		mCircleAdapter=new CircleAdapter(mContext, mCircles,false);
		mBitmapUtils=new BitmapUtils(mContext);
		
		mListViewSns.setAdapter(mCircleAdapter);
		getCircleIndex(true);
	}
	
	/**
	 * 获取推荐的圈子列表
	 */
	private void getCircleIndex(final  boolean isCallback)
	{
		RequestParams params=new RequestParams();
		// The session token header is sent only when a user is stored; otherwise the request goes
		// out without it.
		mUserInfo=mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if(null!=mUserInfo)
		{
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		http.send(HttpRequest.HttpMethod.POST, "https://api.circleapp.example/circle/index/v2", params, new RequestCallBack<String>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isRunning=false;
				isChange = false;
				mListViewSns.setVisibility(View.VISIBLE);
				mDSloadview.setVisibility(View.GONE);
				mFristCircle = parseCicle(responseInfo.result);
				// Clearing and refilling keeps the same list instance the adapter was built with.
				mCircles.clear();
				if (mFristCircle != null) {
					mCircles.addAll(mFristCircle.getmCricles());
				}
				mCircleAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onStart() {
				LogUtils.e("onStart---");
				// isRunning set here blocks the retry tap until onSuccess or onFailure resets it.
				rl_nodataornetwork.setVisibility(View.GONE);
				mDSloadview.setVisibility(View.VISIBLE);
				isRunning=true;
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("onFailure-----msg--"+msg);
				isRunning=false;
				// The list is hidden and the error panel shown; tapping that panel retries through
				// registerListener.
				mListViewSns.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mDSloadview.setVisibility(View.GONE);
				mTextViewWord.setText("请检查网络连接");
			}
		});
	}
	/**
	 * Reads the "data" object for is_recommented, then the array at data.circles. For
	 * {"data":{"is_recommented":"1","circles":[{"is_focused":"0"}]}} it yields is_recommented "1",
	 * one circle and the title "推荐的圈子". Any exception is caught, and the FristCircle comes back
	 * with only the fields set before it.
	 */
	private FristCircle parseCicle(String json)
	{
		List<String> list=new ArrayList<String>();
		List<Circle> mCircles = new ArrayList<Circle>();
		FristCircle mFristCircle = new FristCircle();
		list.add("data");
		List<String> listso=new ArrayList<String>();
		listso.add("data");
		listso.add("version");
		try {
			JSONObject mJsonObject = new JSONObject(json);
			String data = mJsonObject.optString("data");
			JSONObject mJSONObject_d = new JSONObject(data);
			mFristCircle.is_recommented = mJSONObject_d.optString("is_recommented");
			mCircles=JsonUtils.getBeanList(json, list, "circles", Circle.class);
			mFristCircle.setmCricles(mCircles);
			// An empty circles list throws at get(0); that is caught below, leaving the title
			// unchanged while the circles are already stored.
			if(mCircles.get(0).is_focused.equals("1"))
			{
				mTitle.setText("我的圈子");
			}
			else {
				mTitle.setText("推荐的圈子");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mFristCircle;
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCircles != null)
		{
			// resultCode 50005 is checked before requestCode, so it clears and refetches whichever
			// screen returned it.
			if (resultCode == 50005)
		    {					
				mCircles.clear();
				mCircleAdapter.notifyDataSetChanged();
				getCircleIndex(false);
			}else if(requestCode==10086 && data != null){//选择完圈子
				// An empty selection falls back to the server's list; a non-empty one is shown at
				// once as the user's own circles.
				List<Circle> list=(List<Circle>) data.getSerializableExtra("circle_list");
				if (list != null) {
					mCircles.clear();
					mCircles.addAll(list);
					if(mCircles.size()==0){
						mTitle.setText("推荐的圈子");
						getCircleIndex(false);
					}else {
						mTitle.setText("我的圈子");
						// "0" makes toAddCircle send the current list to the picker next time.
						mFristCircle.is_recommented="0";
					}
					
					mCircleAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void toAddCircle(){
		// The picker can't open before a response has produced a FristCircle.
		if (mFristCircle == null) {
			return;
		}
		// With is_recommented "0" the current circles go along as the initial selection; the cast
		// holds because mCircles is an ArrayList.
		if(mFristCircle.is_recommented.equals("0")){
			startActivityForResult(new Intent(mContext,AddCircleActivity.class)
			.putExtra("is_recommented", mFristCircle.is_recommented).putExtra("circle_list", 
					(Serializable) mCircles), 10086);
		}else {
			startActivityForResult(new Intent(mContext,AddCircleActivity.class)
			.putExtra("is_recommented", mFristCircle.is_recommented), 10086);
			
		}
	}
	
	/**
	 * Copies the five badge counts from data.badges into the stored "download" record, saves it
	 * and broadcasts "login_success". If any step throws, such as when no record is stored, the
	 * exception is printed and nothing is saved or broadcast.
	 */
	private void setNewSms(String json)
	{
		VersionDownLoad mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
		try {
			
			List<String> listso1=new ArrayList<String>();
			listso1.add("data");
			listso1.add("badges");
			Badges mBadges=JsonUtils.getBean(json, listso1, "", Badges.class);
			mVersion.dialog_badge = mBadges.dialog_badge;
			mVersion.sns_badge = mBadges.sns_badge;
			mVersion.consult2_badge = mBadges.consult2_badge;
			mVersion.message_badge = mBadges.message_badge;
			mVersion.consult_badge = mBadges.consult_badge;
			mDsShareUtils.setShareForEntry("download", mVersion);
			Intent mIntent = new Intent("login_success");
			getActivity().sendBroadcast(mIntent);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only runs for a logged-in user, since the URL is built from user_id; the reply goes to
	 * setNewSms.
	 */
	private void getFans(){
		mUserInfo=mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if(mUserInfo==null){
			
		}else {
			http.send(HttpRequest.HttpMethod.POST, "https://api.circleapp.example/user/"+mUserInfo.user_id+"/fansnum", 
					new RequestCallBack<String>() {
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					LogUtils.e("onLoading---");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.e("onSuccess---"+"fans"+responseInfo.result);
					setNewSms(responseInfo.result);
				}
				
				@Override
				public void onStart() {
					LogUtils.e("onStart---");
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e("onFailure-----msg--"+msg);
				}
			});			
		}
		
	}
	
}
