/*
 * Shows another user's profile page with three tabs: profile details (the default), that user's
 * moments, and the list of people they follow. On creation it reads the stored login record and
 * the target user id from the Intent, and binds three adapters to lists that the activity owns. It
 * then fires three POST requests whose callbacks fill the header, the moments list and the follow
 * list. Clicking a tab sets mSelectType and posts a delayed handler message that picks which list
 * or empty-state text is visible, and footer load-more pages the active list with one of two page
 * counters. Follow and unfollow, whether for the profile owner or for a row of the follow list, go
 * through circleFocusOrNot; when nobody is logged in, login runs first through
 * startActivityForResult and the action resumes in onActivityResult.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.R;
import com.zenratro.expert.adapter.BabyGridAdapter;
import com.zenratro.expert.adapter.FenSiAdapter;
import com.zenratro.expert.adapter.ProfressorActionAdapter;
import com.zenratro.expert.data.Baby;
import com.zenratro.expert.data.FenSi;
import com.zenratro.expert.data.FocusAction;
import com.zenratro.expert.data.FocusCircle;
import com.zenratro.expert.data.FocusPost;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.ProfessorAction;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.MyGridView;
import com.zenratro.expert.view.NewScrollView;
import com.zenratro.expert.view.RoundImageView;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @description 他的个人资料界面（非自己）
 */
@ContentView(R.layout.activity_person)
public class PersonInfomationActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener, FenSiAdapter.AddGuanZhu {

	/** 个人动态/粉丝列表 */
	@ViewInject(R.id.mScrollViewProfessor)	
	private NewScrollView mScrollViewProfessor;
	
	/** 返回 */
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	
	@ViewInject(R.id.tv_qianming)
	private TextView tv_qianming;
	
	/**
	 * Shows "粉丝" plus the fans count. Clicking it opens FocusFensi for this user id, and the count
	 * is changed locally by one after a follow or unfollow call succeeds.
	 */
	@ViewInject(R.id.tv_fensi_num)
	private TextView tv_fensi_num;
	
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	
	/** 标题 */
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	
	/** 关注按钮 */
	@ViewInject(R.id.mBtnFocus)
	private Button mBtnFocus;
	
	/** 私信按钮 */
	@ViewInject(R.id.mBtnCall)
	private Button mBtnCall;
    /** 顶部透明度 */
	@ViewInject(R.id.mTopBac)
	private View mTopBac;
	/** 水平线 */
	@ViewInject(R.id.mLine)
	private View mLine;
	/**
	 * Its background is switched between white and transparent by the scroll listener once the
	 * scroll passes the header height.
	 */
	@ViewInject(R.id.mTopView)
	private FrameLayout mTopView;
	/** 头像 */
	@ViewInject(R.id.mCircleImage)
	private RoundImageView mCircleImage;
	
	/**
	 * Underline indicators for the three tabs. Each tab case in the click listener makes its own
	 * indicator visible and hides the other two.
	 */
	@ViewInject(R.id.iv_guanzhu)
	private ImageView iv_guanzhu;
	
	@ViewInject(R.id.iv_dongtai)
	private ImageView iv_dongtai;
	
	@ViewInject(R.id.iv_ziliao)
	private ImageView iv_ziliao;
	/** 背景大图 */
	@ViewInject(R.id.iv_header_bg)
	private ImageView iv_header_bg;
	
	/**
	 * Enlarged avatar overlay. It is shown together with rl_all when the avatar is tapped, and
	 * hidden again by any touch on rl_all.
	 */
	@ViewInject(R.id.iv_big_header)
	private ImageView iv_big_header;
	
	@ViewInject(R.id.tv_guanzhu)
	private TextView tv_guanzhu;
	
	@ViewInject(R.id.tv_dongtai)
	private TextView tv_dongtai;
	@ViewInject(R.id.tv_daren)
	private TextView tv_daren;
	
	@ViewInject(R.id.tv_ziliao)
	private TextView tv_ziliao;
	
	/**
	 * Empty-state text shared by the moments tab and the follow tab, so its wording is whatever
	 * the branch that ran last set.
	 */
	@ViewInject(R.id.tv_no_data)
	private TextView tv_no_data;
	/** 关注列表标签 */
	@ViewInject(R.id.rl_guanzhu)
	private RelativeLayout rl_guanzhu;
	
	/**
	 * Made visible when the profile response arrives and hidden again when the request fails or
	 * the profile cannot be parsed.
	 */
	@ViewInject(R.id.iv_index_bac)
	private ImageView iv_index_bac;
	
	@ViewInject(R.id.include_nodate)
	private View include_nodate;
	
	/** 动态 */
	@ViewInject(R.id.mListViewProAction)
	private ListView mListViewProAction;	
	
	/** 关注列表 */
	@ViewInject(R.id.mListViewPinglun)
	private ListView mListViewPinglun;
	
	/**
	 * Grid of the user's babies, fed by mGridAdapter from the babies list.
	 */
	@ViewInject(R.id.mMyGridView)
	private MyGridView mMyGridView;
	
	/** 条目数据适配器 */
	private ProfressorActionAdapter adapter;
	
	/** 专家资料（个人资料） */
	private ProfresorEntity mProfessor;
	
	@ViewInject(R.id.rl_dongtai)
	private RelativeLayout rl_dongtai;
	@ViewInject(R.id.rl_ziliao)
	private RelativeLayout rl_ziliao;
	@ViewInject(R.id.rl_bottom)
	private RelativeLayout rl_bottom;
	@ViewInject(R.id.rl_gridview)
	private RelativeLayout rl_gridview;
	/** 动态的数集 */
	private ArrayList<ProfessorAction> mActionList; 	
	/** 粉丝数集 */
	private ArrayList<FenSi> mFenSis; 	
	/** 每页条数 */
	private int PAGESIZE = 10;
	
	/**
	 * 1-based page number sent with the moments request. onFooterLoad raises it and a failed
	 * request lowers it again.
	 */
	private int PAGE = 1;
	
	/**
	 * 1-based page number for the follow-list request, kept apart from PAGE so the two tabs page
	 * independently.
	 */
	private int mCurrentPage=1;
	 
	private DsShareUtils mDsShareUtils;
	/** 专家id */
	private String mProfessorId ;
	/**
	 * Taken from the Intent and used as the title until the profile name arrives. It is also
	 * passed to the chat screen.
	 */
	private String mProfessorName ;
	/**
	 * Logged-in user record stored under the key "Userinfo", or null when nobody is logged in. It
	 * is re-read before each follow or chat action so that a login made elsewhere is seen.
	 */
	private UserInfo mUserInfo;
	
	@ViewInject(R.id.rl_all)
	private RelativeLayout rl_all;
	private Context mContext;
	private List<Fragment> mDatas;
	/** 关注状态变化的回调 */
	static SmsChage mSmsChageAll;
	/**
	 * Static callback shared by every instance, set from outside through the setter. It is called
	 * after a follow change only when mComePostion holds a real position rather than the -168
	 * default.
	 */
	public static SmsChage getmSmsChage() {
		return mSmsChageAll;
	}

	public static void setmSmsChage(SmsChage mSmsChageAll) {
		PersonInfomationActivity.mSmsChageAll = mSmsChageAll;
	}
	
	/** 第一次进来的位置 */
	private int mComePostion;
	/** 进入来源类型 */
	private int mComeType;
	
	/**
	 * Matches the initial layout, where the details block is shown and load-more is left disabled.
	 */
	private SelectType mSelectType = SelectType.ZILIAO;//默认选中资料
	
	private DsHttpUtils http;
	
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	
	@ViewInject(R.id.rl_header)
	private RelativeLayout rl_header;
	
	@ViewInject(R.id.ll_baby)
	private LinearLayout ll_baby;
	
	@ViewInject(R.id.ll_ziliao)
	private LinearLayout ll_ziliao;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	/** 加载框 */
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	/**
	 * Adapter over the babies list, filled from the profile's babies JSON in fillDetailData.
	 */
	private BabyGridAdapter mGridAdapter;
	private ArrayList<Baby> babies;
	/**
	 * Receives this activity as its AddGuanZhu listener, so follow, unfollow and login taps on a
	 * row come back to addGuanZhu, cancelGuanZhu and toLogin.
	 */
	private FenSiAdapter mFenSiAdapter;
	
	//当前选中的标签
	enum SelectType {
	    /**
	     * Active tab. fillData, parseFensi, onFooterLoad, onHeaderRefresh and the handler read it
	     * to decide visibility and whether more pages may load.
	     */
	    DONGTAI, GUANZHU, ZILIAO
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before initData, because initData and registListener use the
		// injected views straight away.
		ViewUtils.inject(this);
		mContext = this;
		initData();
		registListener();
	}

	/**
	 * 
	 *描述：初始化数据
	 */
	private void initData() {		
	    mDsShareUtils = new DsShareUtils(mContext);
		// Null here means nobody is logged in; the requests then go out without the session
		// header.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		http=new DsHttpUtils(this);
		mActionList = new ArrayList<ProfessorAction>() ;	
		mDsShareUtils = new DsShareUtils(this);
		mProfessorId = getIntent().getStringExtra("userid");
		mProfessorName=getIntent().getStringExtra("username");
		if(!StringUtils.isNullOrEmpty(mProfessorName)){
			mTVtitle.setText(mProfessorName);
		}
		// -168 is the default when an extra is absent. The success branch of circleFocusOrNot
		// checks mComePostion against this value before calling the static callback.
		mComeType = getIntent().getIntExtra("comeType", -168);
		mComePostion = getIntent().getIntExtra("postion", -168);
		/**初始化personinfomation*/
		adapter = new ProfressorActionAdapter(this,mActionList);
		mListViewProAction.setAdapter(adapter);
		mFenSis=new ArrayList<FenSi>();
		mFenSiAdapter = new FenSiAdapter(mContext, mFenSis,this);
		mListViewPinglun.setAdapter(mFenSiAdapter);
		babies = new ArrayList<Baby>();
		mGridAdapter = new BabyGridAdapter(babies, mContext);
		mMyGridView.setAdapter(mGridAdapter);
		// The three requests run at the same time and may finish in any order. The profile is
		// handed to the moments adapter only when its own response arrives.
		getProfessorData();
		getActionList();//默认动态
		getFensiList();
	}

	/**
	 * 
	 *描述：绑定监听器
	 */
	private void registListener() {		
		// Only the footer listener is registered here. Pull-to-refresh stays off, and load-more
		// stays off until moments arrive or a list tab is chosen.
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(false);
		rl_dongtai.setOnClickListener(mOnClickListener);
		rl_guanzhu.setOnClickListener(mOnClickListener);
		rl_ziliao.setOnClickListener(mOnClickListener);
		mIVBack.setOnClickListener(mOnClickListener);
		mBtnCall.setOnClickListener(mOnClickListener);
		mBtnFocus.setOnClickListener(mOnClickListener);
		tv_fensi_num.setOnClickListener(mOnClickListener);
		mCircleImage.setOnClickListener(mOnClickListener);
		/** 滑动监听 */
		mScrollViewProfessor.setOnScrollListener(mScroll);
		//无网络状态下点击请求数据
		rl_nodataornetwork.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isRunning tracks only the profile request, so a second tap while it is running
				// does nothing. Both page counters go back to 1 and both lists are cleared so the
				// reload starts from the first page.
				if(!isRunning){
					getProfessorData();
					mCurrentPage=1;
					PAGE = 1;
					mActionList.clear();
					mFenSis.clear();
					getActionList();//默认动态
					getFensiList();
				}
			
			}
		});
		//点击大图区域关闭大图
		rl_all.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so taps on the overlay do not reach the views
				// beneath it.
				rl_all.setVisibility(View.GONE);
				iv_big_header.setVisibility(View.GONE);
				return true;
			}
		});
		
	}
	
	/**
	 *详情点击后
	 */
	@OnItemClick(R.id.mListViewProAction)
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used directly as an index into mActionList, the list behind the moments
		// adapter.
		ProfessorAction professorAction = mActionList.get(position);
		String moment_type = professorAction.moment_type;
		if(StringUtils.isNullOrEmpty(moment_type)){
			return;
		}else{
			try {
				// moment_type strings "1" to "5" choose a detail screen, and "1" and "5" open the
				// same post detail. Any other value does nothing.
				if("1".equals(moment_type)){
					jump(1, professorAction);
				}else if("5".equals(moment_type)){
					jump(5, professorAction);
				}else if("2".equals(moment_type)){
					jump(2, professorAction);
				}else if("3".equals(moment_type)){
					jump(3, professorAction);
				}else if("4".equals(moment_type)){
					jump(4, professorAction);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *描述：按动态类型跳转到对应详情
	 * @param type
	 * @param professorAction
	 */
	private void jump(int type,ProfessorAction professorAction) {
		try {
			// The post field holds a JSON string that is parsed into FocusPost, whose post and
			// circle ids are passed to CardDetailActivity.
			if(type == 1||type == 5){
				if(!StringUtils.isNullOrEmpty(professorAction.post)){
					FocusPost mPost = JsonUtils.getBean(professorAction.post, null, null, FocusPost.class);
					Intent intent = new Intent();
					intent.putExtra("post_id", mPost.post_id);
					intent.putExtra("mCircle_id", mPost.circle_id);
					intent.setClass(this, CardDetailActivity.class);
					startActivity(intent);
				}
			}else if(type == 2){		
				// Unlike the post and circle branches, this one parses without checking for an
				// empty string first; any exception is caught below and the user stays on this
				// screen.
				FocusAction mPost = JsonUtils.getBean(professorAction.event, null, null, FocusAction.class);
				Intent intent = new Intent();
				intent.putExtra("event_id", mPost.event_id);
				intent.setClass(this,ActionDetailActivity.class);
				startActivity(intent);
			}else if(type == 3){
				if(!StringUtils.isNullOrEmpty(professorAction.circle)){
					// The parsed circle is kept in the mCircle field and its id is passed to
					// CardListActivity.
					mCircle = JsonUtils.getBean(professorAction.circle, null, null, FocusCircle.class);
					Intent intent = new Intent();
					intent.putExtra("mCircle_id", mCircle.circle_id);
					intent.setClass(this,CardListActivity.class);
					startActivity(intent);
				}
			}else if(type == 4){
				FocusProfessor mPost = JsonUtils.getBean(professorAction.expert, null, null, FocusProfessor.class);
				Intent intent = new Intent();
				intent.putExtra("userid", mPost.user_id);
				intent.putExtra("username", mPost.name);
				intent.setClass(this,ProfessorActivity.class);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 *描述：获取个人资料数据
	 */
	private void getProfessorData() {
		// The session token header is added only when someone is logged in; the profile is
		// requested either way.
		RequestParams params = new RequestParams();
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		http.send(
				HttpRequest.HttpMethod.POST,
				"https://api.example/" + "user/profile/" + mProfessorId,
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
						// Cleared before filling, so the retry area can trigger a new load right
						// away.
						isRunning=false;
						fillDetailData(responseInfo.result);
					}
					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						// Shows the loading view and hides the retry area while the request runs.
						isRunning=true;
						mDSloadview.setVisibility(View.VISIBLE);
						rl_nodataornetwork.setVisibility(View.GONE);
						include_nodate.setVisibility(View.VISIBLE);
					}
					@Override
					public void onFailure(HttpException error,
							String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						isRunning=false;
						// Hides the follow/chat bar and shows the retry area with the network
						// hint; tapping that area runs all three requests again.
						rl_bottom.setVisibility(View.GONE);
						mTextViewWord.setText("请检查网络连接");
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						include_nodate.setVisibility(View.VISIBLE);
						iv_index_bac.setVisibility(View.GONE);
					}
				});
	}

	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord; 
	
	/**
	 *描述：获取关注列表
	 */
	private void getFensiList() {
		RequestParams params = new RequestParams();
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("user_id", mProfessorId);
		// The page comes from mCurrentPage, which onFooterLoad has already raised when this is a
		// load-more call.
		params.addBodyParameter("page", "" + mCurrentPage);
		params.addBodyParameter("pagesize", "" + PAGESIZE);
		http.send(
				HttpRequest.HttpMethod.POST,
				"https://api.example/" + "user/"+mProfessorId+"/focuslistall",
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						// On the first page, the handler message 1111 is sent only while the
						// follow tab is active, so it can choose between the list and the empty
						// text. Later pages only end the footer animation.
						if(mCurrentPage==1){//清空数据						
							parseFensi(responseInfo.result);
							mFenSiAdapter.notifyDataSetChanged();
							mPullRefreshView.onHeaderRefreshFinish();
							if(mSelectType==SelectType.GUANZHU){
								mHandler.sendEmptyMessage(1111);
							}
						}else{//加载下一页
							parseFensi(responseInfo.result);
							mFenSiAdapter.notifyDataSetChanged();
							mPullRefreshView.onFooterLoadFinish();
						}
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						// Rolls back the raise made by onFooterLoad so that the same page is asked
						// for next time. For example, a failed move from 2 to 3 leaves
						// mCurrentPage at 2.
						if(mCurrentPage>1){
							mCurrentPage--;
							mPullRefreshView.onFooterLoadFinish();
						}
					}
				});
	}
	
	
	/**
	 * 
	 *描述：获取个人动态
	 */
	private void getActionList() {
		RequestParams params = new RequestParams();
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		params.addBodyParameter("user_id", mProfessorId);
		params.addBodyParameter("page", ""+PAGE);
		params.addBodyParameter("pagesize",""+PAGESIZE);
		
		http.send(
				HttpRequest.HttpMethod.POST,
				"https://api.example/" + "moment/index", params, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						fillData(responseInfo.result);
					}
					
					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						// Same rollback for the moments counter. The footer is finished on every
						// failure, page 1 included.
						if(PAGE>1)PAGE--;
						mPullRefreshView.onFooterLoadFinish();
					}
				});
	}
	
	/**
	 * 显示动态
	 * @param result
	 */
	protected void fillData(String result) {
		
		// The moments array is read from the key "moments" inside the "data" object.
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {					
			// Page 1 replaces the list instead of adding to it, which is what lets the retry path
			// reload without duplicates.
			if(PAGE==1){
				mActionList.clear();
			}
			ArrayList<ProfessorAction> mActionListCur = JsonUtils.getBeanList(result, list, "moments", ProfessorAction.class);		
			mActionList.addAll(mActionListCur);
			// Load-more is enabled whenever any moments exist. The checks below switch it off
			// again for an empty moments tab or for the details tab.
			if(mActionList.size()==0){
				mPullRefreshView.setLoadMoreEnable(false);
			}else{
				mPullRefreshView.setLoadMoreEnable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		if(PAGE==1){
			// On page 1, message 1110 refreshes the moments view if that tab is active. Otherwise
			// message 0, which has no case, only makes the handler scroll to the top.
			mHandler.sendEmptyMessage(mSelectType==SelectType.DONGTAI ? 1110 : 0);
		}
		mPullRefreshView.onFooterLoadFinish();
		//没有动态时仅在动态标签下提示
		if(mActionList==null || mActionList.size()==0){
			// The empty text is shown only when the moments tab is active, so a user with no
			// moments does not see it on the other tabs.
			if(mSelectType==SelectType.DONGTAI){
				mListViewProAction.setVisibility(View.GONE);
				tv_no_data.setVisibility(View.VISIBLE);
				tv_no_data.setText("TA还没有相关的动态");	
				mPullRefreshView.setLoadMoreEnable(false);
			}
		}else{
			tv_no_data.setVisibility(View.GONE);
		}
		//资料下不显示底部
		if(mSelectType==SelectType.ZILIAO){
			mPullRefreshView.setLoadMoreEnable(false);
		}
	
	}
	
	/**
	 * 
	 *描述：显示个人信息数据
	 * @param result
	 */
	protected void fillDetailData(String result) {
		// Shown first and hidden again below if parsing gives no profile.
		iv_index_bac.setVisibility(View.VISIBLE);
		List<String> list = new ArrayList<String>();
		// With no login the follow/chat bar is shown. With a login, the id check further down
		// decides whether it shows.
		if(mUserInfo==null)rl_bottom.setVisibility(View.VISIBLE);
		mDSloadview.setVisibility(View.GONE);
		rl_nodataornetwork.setVisibility(View.GONE);
		include_nodate.setVisibility(View.GONE);
		list.add("data");
		// The profile is read from the object at data.user in the response.
		list.add("user");
		try {
			mProfessor = JsonUtils.getBean(result, list, "",
					ProfresorEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A response without a user object is handled like a network failure: it shows the retry
		// area and stops before any header field is touched.
		if(mProfessor==null){
			rl_bottom.setVisibility(View.GONE);
			mTextViewWord.setText("请检查网络连接");
			rl_nodataornetwork.setVisibility(View.VISIBLE);
			include_nodate.setVisibility(View.VISIBLE);
			iv_index_bac.setVisibility(View.GONE);
			return;
		}
		/** 把个人资料交给动态适配器 */
		adapter.setmProfressor(mProfessor);
		/** 刷新动态列表 */
		adapter.notifyDataSetChanged(); 
		// 加载头部
		BitmapHelp.setImage(mContext, iv_big_header, mProfessor.avatar);
		// The avatar is loaded twice, full size for the overlay and round for the header; the
		// background goes into the header image.
		BitmapHelp.getBitmapUtils(this, 3).display(mCircleImage, mProfessor.avatar);
		BitmapHelp.getBitmapUtils(this, 7).display(iv_header_bg, mProfessor.background);
		mDSloadview.setVisibility(View.GONE);
		rl_nodataornetwork.setVisibility(View.GONE);
		include_nodate.setVisibility(View.GONE);
		ll_ziliao.setVisibility(View.VISIBLE);
		// A missing count is shown as 0. circleFocusOrNot follows the same rule when it adjusts
		// the count.
		if(!StringUtils.isNullOrEmpty(mProfessor.fans_num)){
			tv_fensi_num.setText("粉丝"+mProfessor.fans_num);
		}else{
			tv_fensi_num.setText("粉丝"+"0");
		}
		if(!StringUtils.isNullOrEmpty(mProfessor.introduction)){
			tv_qianming.setText(mProfessor.introduction);
		}
		if(!StringUtils.isNullOrEmpty(mProfessor.gender)){
			// Gender "1" shows 男, "2" shows 女, and any other number or an empty value shows 未设置.
			if(Integer.valueOf(mProfessor.gender) == 1){
				tv_sex.setText("男");
			}else if(Integer.valueOf(mProfessor.gender) == 2){
				tv_sex.setText("女");
			}else{
				tv_sex.setText("未设置");
			}
		}else{
			tv_sex.setText("未设置");
		}
		if(!StringUtils.isNullOrEmpty(mProfessor.name)){	
			mTVtitle.setText(mProfessor.name);
		}
		// is_focused "1" means the viewer already follows this user: grey "已关注". Any other number
		// shows the main-colour "关注". The follow click reads the same field to choose follow or
		// unfollow.
		if(!StringUtils.isNullOrEmpty(mProfessor.is_focused)){
			if(Integer.valueOf(mProfessor.is_focused)==1){
				mBtnFocus.setTextColor(getResources().getColor(R.color.dsa4a4a4));
		        mBtnFocus.setText("已关注");
			}else{
				mBtnFocus.setTextColor(getResources().getColor(R.color.main));
		        mBtnFocus.setText("关注");
			}
		}
		if(!StringUtils.isNullOrEmpty(mProfessor.location)){
			tv_address.setText(mProfessor.location);
		}else{
			tv_address.setText("未设置");
		}
		//是否是达人
		if(!StringUtils.isNullOrEmpty(mProfessor.is_pro) && "1".equals(mProfessor.is_pro)){
	        tv_daren.setVisibility(View.VISIBLE);
		}else{
			tv_daren.setVisibility(View.GONE);
		}
		// Re-read so that a login made while this screen was open decides the bar. The bar is
		// hidden when the viewer is looking at their own profile.
		mUserInfo = mDsShareUtils.getEntryForShare(
				"Userinfo", UserInfo.class);
		//对自己 不显示底部
		if(!StringUtils.isNullOrEmpty(mProfessorId)&&mUserInfo!=null){
			if(mProfessorId.equals(mUserInfo.user_id)){
				rl_bottom.setVisibility(View.GONE);
			}else{
				rl_bottom.setVisibility(View.VISIBLE);
			}
		}
		//baby数据显示
		if(!StringUtils.isNullOrEmpty(mProfessor.babies)){
			ll_baby.setVisibility(View.GONE);
			rl_gridview.setVisibility(View.VISIBLE);
			try {
				JSONObject user_info_json = null;
				user_info_json = new JSONObject();
				List<Baby> mBabies=JSONObject.parseArray(mProfessor.babies,Baby.class);
				babies.addAll(mBabies);
				mGridAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(babies.size()==0){
				ll_baby.setVisibility(View.VISIBLE);
				rl_gridview.setVisibility(View.GONE);
				
			}
		}else{
			ll_baby.setVisibility(View.VISIBLE);
			rl_gridview.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 解析粉丝
	 * @param json
	 */
	private void parseFensi(String json){
		// Parses one page of the follow list from the "focus" key inside "data". Each row's babies
		// JSON string is also turned into its own mBabies list.
		List<String> list = new ArrayList<String>();
		ArrayList<FenSi> mList=new ArrayList<FenSi>();
		list.add("data");
		
		try {					
			mList = JsonUtils.getBeanList(json, list, "focus", FenSi.class);
			for (int i = 0; i < mList.size(); i++) {
				JSONObject user_info_json = null;
				user_info_json = new JSONObject();
				List<Baby> mBabies=JSONObject.parseArray(mList.get(i).babies,Baby.class);
				mList.get(i).mBabies = (ArrayList<Baby>)mBabies;
				
			}
			// A short or empty page means no more pages. For example, with PAGESIZE 10, 10 rows
			// leave load-more possible and 7 rows end it; the "已经加载完毕" toast appears only beyond
			// page 1.
			if(mList.size()==0 || mList.size()%PAGESIZE!=0){
				if(mCurrentPage!=1){
					Toast.makeText(mContext, "已经加载完毕", Toast.LENGTH_LONG).show();
				}
				mPullRefreshView.onFooterLoadFinish();//加载完毕
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if(mFenSis==null){
			mFenSis=mList;
		}else{
			// Page 1 replaces the rows and later pages add to them. The adapter sees the change
			// once the caller calls notifyDataSetChanged.
			if(mCurrentPage==1){
				mFenSis.clear();
			}
			mFenSis.addAll(mList);
		}
		//资料下不显示底部
		if(mSelectType==SelectType.ZILIAO){
			mPullRefreshView.setLoadMoreEnable(false);
		}
	}
	
	/**
	 * 描述：底部加载更多数据
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Decides whether another page exists from the total number of rows loaded so far. For
		// example, 20 moments after two full pages raise PAGE to 3, while 23 show the finished
		// toast. The details tab loads nothing.
		if(mSelectType==SelectType.GUANZHU){
			if(mFenSis.size()!=0){
				if(mFenSis.size()%PAGESIZE==0){
					mCurrentPage++;
					getFensiList();
				}else{
					Toast.makeText(this, "已经加载完毕", 1000).show();
					mPullRefreshView.onFooterLoadFinish();
				}
			}
		}else if(mSelectType==SelectType.DONGTAI){
			if(mActionList.size()!=0){
				if(mActionList.size()%PAGESIZE==0){
					PAGE++;
					getActionList();
				}else{
					Toast.makeText(this, "已经加载完毕", 1000).show();
					mPullRefreshView.onFooterLoadFinish();
				}
			}
		}
	}
	
	/**
	 * 描述：头部刷新
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Resets the follow list to page 1; parseFensi then replaces the rows. Other tabs ignore
		// the refresh.
		if(mSelectType==SelectType.GUANZHU){
			mCurrentPage=1;
			getFensiList();
		}

	}
	
	/** ********************滑动顶部事件监听*********************** */
	 NewScrollView.OnScrollListener mScroll = new NewScrollView.OnScrollListener() {
		@Override
		public void onScroll(int scrollY) {
			// Fades the top bar as the header scrolls away. Example: with a 600 px background and
			// a 120 px bar, mHeight is 480 and two thirds of it is 320. At scrollY 400 the bar
			// alpha is 400/480 ≈ 0.83 and the dark back icon shows at (400−320)/160 = 0.5.
			float mDistance = mScrollViewProfessor.getScrollY();
			float mHeight = iv_header_bg.getHeight() - mTopBac.getHeight();
			float twoThirdHeight = (2f * mHeight) / 3f;
			float alpha = (mDistance - twoThirdHeight) / ((1f * mHeight) / 3f);
			if (mHeight > mDistance) {
				mLine.setVisibility(View.GONE);
				mTopBac.setAlpha((mDistance) / mHeight);
				if (mDistance > twoThirdHeight) {
					mIVBack.setImageDrawable(getResources().getDrawable(
							R.drawable.back_2));
					mIVBack.setAlpha(alpha);
				} else {
					// Below two thirds of the height, the light back icon fades out instead. At
					// scrollY 160, (320−160)/320 gives alpha 0.5, and it is fully opaque at the
					// top.
					float remaining = twoThirdHeight - mDistance;
					float ratio = (remaining / twoThirdHeight);
					mIVBack.setAlpha(ratio);
					mIVBack.setImageDrawable(getResources().getDrawable(
							R.drawable.back_3));
				}
			} else {
				mLine.setVisibility(View.VISIBLE);
			}
			// Past the full height the bar turns solid white and the divider line shows.
			if (mDistance > mHeight) {
				mTopView.setBackgroundColor(getResources().getColor(
						android.R.color.white));
			} else {
				mTopView.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
		}
	};

	
	/** 点击监听器*/
	View.OnClickListener mOnClickListener =new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_dongtai:
				// Load-more is switched on for the moments tab. The 100 ms delayed 1110 message
				// then shows the list or the empty text and scrolls to the top.
				mPullRefreshView.setLoadMoreEnable(true);
				mListViewPinglun.setVisibility(View.GONE);
				ll_ziliao.setVisibility(View.GONE);
				iv_dongtai.setVisibility(View.VISIBLE);
				tv_dongtai.setAlpha(1f);
				tv_guanzhu.setAlpha(0.4f);
				tv_ziliao.setAlpha(0.4f);
				iv_guanzhu.setVisibility(View.GONE);
				iv_ziliao.setVisibility(View.GONE);
				mSelectType=SelectType.DONGTAI;
				mHandler.sendEmptyMessageDelayed(1110,100);
				break;
				
				case R.id.rl_guanzhu:
					// Same pattern for the follow list, with message 1111.
					mPullRefreshView.setLoadMoreEnable(true);
					mListViewProAction.setVisibility(View.GONE);
					ll_ziliao.setVisibility(View.GONE);
					tv_guanzhu.setAlpha(1f);
					tv_dongtai.setAlpha(0.4f);
					tv_ziliao.setAlpha(0.4f);
					iv_dongtai.setVisibility(View.GONE);
					iv_guanzhu.setVisibility(View.VISIBLE);
					iv_ziliao.setVisibility(View.GONE);
					mSelectType=SelectType.GUANZHU;
					mHandler.sendEmptyMessageDelayed(1111,100);
					break;
					
				// The details tab turns load-more off. Message 1112 has no case, so the handler
				// only scrolls to the top.
				case R.id.rl_ziliao:
					tv_ziliao.setAlpha(1f);
					tv_dongtai.setAlpha(0.4f);
					tv_guanzhu.setAlpha(0.4f);
					tv_no_data.setVisibility(View.GONE);
					iv_dongtai.setVisibility(View.GONE);
					iv_guanzhu.setVisibility(View.GONE);
					iv_ziliao.setVisibility(View.VISIBLE);
					mSelectType=SelectType.ZILIAO;
					mListViewProAction.setVisibility(View.GONE);
					mListViewPinglun.setVisibility(View.GONE);
					ll_ziliao.setVisibility(View.VISIBLE);
					mPullRefreshView.setLoadMoreEnable(false);
					mHandler.sendEmptyMessageDelayed(1112,100);
					break;
			case R.id.mIVBack:
				finish();
				break;
			case R.id.mBtnFocus:
				//如果没有登录 先登录
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
				if (null == mUserInfo) {
					Intent login_intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(login_intent, 10001);
				} else {
					//TA并不是自己
					if (!mUserInfo.user_id.equals(mProfessor.user_id)) {
						if(Integer.valueOf(mProfessor.is_focused)==1){//已关注
							  circleFocusOrNot(false,false);//请求取消关注
						}else{
							  circleFocusOrNot(true,false);//请求关注
						}
					}
				}
				break;
			case R.id.mBtnCall:
				//如果没有登录 先登录
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
				if (null == mUserInfo) {
					Intent login_intent = new Intent(mContext, LoginActivity.class);
					// Request code 10002 makes onActivityResult open the chat after login.
					startActivityForResult(login_intent, 10002);
				} else {
					//TA并不是自己 跳转至私信页面
					if (!mUserInfo.user_id.equals(mProfessor.user_id)) {					 
						  // Opens the chat with the target id, the name from the Intent and the
						  // avatar.
						  startActivity(new Intent(mContext, SmsDeatailActivity.class).putExtra("mChatId", mProfessorId).putExtra("mChatName", mProfessorName).putExtra("avatar", mProfessor.avatar));
					}
				}
				break;
			case R.id.mCircleImage://头像点击显示大图
				if(mProfessor!=null && !StringUtils.isNullOrEmpty(mProfessor.avatar)){					
									
					/** 放大显示头像 */
					ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, mCircleImage.getX(), mCircleImage.getY()); 
					scaleAnimation.setDuration(200);
					iv_big_header.startAnimation(scaleAnimation);
					iv_big_header.setVisibility(View.VISIBLE);
					rl_all.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.tv_fensi_num:
				Intent intent=new Intent();
				intent.putExtra("userid", mProfessorId);
				intent.setClass(PersonInfomationActivity.this, FocusFensi.class);
				startActivity(intent);
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * True only while the profile request is running; it guards the retry click.
	 */
	private boolean isRunning =false;
	
	/**
	 * 描述：切换标签后刷新列表显示
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Moments: an empty list hides the list view, shows the empty text and disables
			// load-more.
			case 1110:
				    /** 动态,或者没有动态信息 关注数据清空隐藏*/
				    if(mActionList==null || mActionList.size()==0){
				 	  mListViewProAction.setVisibility(View.GONE);
				 	  tv_no_data.setVisibility(View.VISIBLE);
					  tv_no_data.setText("TA还没有相关的动态");		
					  mPullRefreshView.setLoadMoreEnable(false);
				    }else{
					  mListViewProAction.setVisibility(View.VISIBLE);
					  tv_no_data.setVisibility(View.GONE);
				    }		   
				break;
			// Follow list: the same handling, with its own wording.
			case 1111:
				 /** 关注数据没有 动态清空隐藏*/
				 if(mFenSis==null || mFenSis.size() == 0){	
					 mListViewPinglun.setVisibility(View.GONE);
					 tv_no_data.setVisibility(View.VISIBLE);
					 tv_no_data.setText("TA还没有关注任何人");
					 mPullRefreshView.setLoadMoreEnable(false);
				 }else{
					 mListViewPinglun.setVisibility(View.VISIBLE);
					 tv_no_data.setVisibility(View.GONE);
				 }		
				break;
			}
			mScrollViewProfessor.smoothScrollTo(0, 0);
		}
	};	
	
	View.OnClickListener mOnclckerItem=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(PersonInfomationActivity.this, TreeActivity.class);
			startActivity(intent);
		}
	};
	/** 圈的对象 */
	private FocusCircle mCircle;
	
	/**
	 * 描述：处理返回
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 50005, returned after a successful login, resumes an action. The bottom
		// bar is re-decided with the freshly stored user.
		if (resultCode == 50005) {
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
			if(!StringUtils.isNullOrEmpty(mProfessorId)){
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
				if(mProfessorId.equals(mUserInfo.user_id)){
					rl_bottom.setVisibility(View.GONE);
				}else{
					rl_bottom.setVisibility(View.VISIBLE);
				}
			}
			// Replays the follow toggle that was cut short by the login request in the focus
			// button case.
			if (10001 == requestCode) {//对专家进行关注
				//TA并不是自己
				if (mProfessor != null && !mUserInfo.user_id.equals(mProfessor.user_id)){
					 if(Integer.valueOf(mProfessor.is_focused)==1){//已关注
						  circleFocusOrNot(false,false);//请求取消关注
					 }else{
						  circleFocusOrNot(true,false);//请求关注
					 }
				}			
			}else if (10002 == requestCode) {
				if (!mUserInfo.user_id.equals(mProfessor.user_id)) {//私信
					  startActivity(new Intent(mContext, SmsDeatailActivity.class).putExtra("mChatId", mProfessorId).putExtra("mChatName", mProfessorName));					
				}			
			}else if (10003 == requestCode) {//对粉丝直接进行关注
				    // Request code 10003 comes from toLogin, which stored the row index in
				    // position before starting the login.
				    if (!mUserInfo.user_id.equals(mFenSis.get(position).user_id)) {//不是自己关注或者取消关注
						 if(Integer.valueOf(mFenSis.get(position).is_focused)==1){//已关注
							  circleFocusOrNot(false,true);//请求取消关注
						 }else{
							  circleFocusOrNot(true,true);//请求关注
						 }
					}		
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    /**
     * Remembers which endpoint was called, so the success callback can tell a follow from an
     * unfollow.
     */
    private String url = "";
    /**
     * Row index in mFenSis, set by addGuanZhu, cancelGuanZhu and toLogin before circleFocusOrNot
     * reads it.
     */
    private int position = 0;
    
	/**
	 * 请求关注 描述：
	 */
	private void circleFocusOrNot(final boolean focus,final boolean isFenSi) {
         // Re-read because a login may have just completed; the session token is sent as a header.
         mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		 RequestParams params = new RequestParams();
		 params.addHeader("sesstoken", mUserInfo.sesstoken);
		 if (focus) {//请求进行关注
			 url = "user/focus";
		 }else{//请求取消关注
			 url = "user/notfocus";
		 }			
		 // The target is the chosen follow-list row when isFenSi is set, otherwise the profile
		 // owner.
		 String id;//借助参数id
		 if(isFenSi){//是粉丝关注跳转id
			 id=mFenSis.get(position).user_id;
		 }else{//是他们详情关注跳转id
		     id=mProfessorId;
		 }
		 http.send(HttpRequest.HttpMethod.POST,
				 "https://api.example/" + url + "/"+id,
				 params, new RequestCallBack<String>() {
					 @Override
					public void onFailure(HttpException arg0,
							String arg1) {
						DsLogUtil.e("info", "onFailure---");
					}		 
				@Override
				public void onSuccess(
						ResponseInfo<String> responseInfo) {
					try {
						org.json.JSONObject mSMSuccessBase;
						mSMSuccessBase = new org.json.JSONObject(responseInfo.result.toString());
						String msg = mSMSuccessBase.optString("msg");
						String res=mSMSuccessBase.optString("res");
						String data=mSMSuccessBase.optString("data");
						// Any res other than "success" shows the server's msg in a toast and
						// changes no state.
						if("success".equals(res)){
							 if(isFenSi){//是粉丝关注  取消关注
								 // For a row, only its is_focused flag changes and the adapter is
								 // refreshed.
								 if(url.contains("user/focus")){//进行关注操作
									 mFenSis.get(position).is_focused="1";
								 }else if(url.contains("user/notfocus")){//进行取消关注操作
									 mFenSis.get(position).is_focused="0";
								 }
								 mFenSiAdapter.notifyDataSetChanged();
							 }else{
							     if(url.contains("user/focus")){//进行关注操作
									mProfessor.is_focused="1";
									mBtnFocus.setTextColor(getResources().getColor(R.color.dsa4a4a4));
							        mBtnFocus.setText("已关注");
							        if(!StringUtils.isNullOrEmpty(mProfessor.fans_num)){
							        	// The owner's fans count is adjusted locally instead of
							        	// reloading the profile. For example, "12" becomes 13 on
							        	// follow; an empty count becomes "1" on follow and "0" on
							        	// unfollow.
							        	int num = Integer.valueOf(mProfessor.fans_num) +1;
										mProfessor.fans_num = ""+num;
							        	tv_fensi_num.setText("粉丝"+num);
							        }else{
							        	mProfessor.fans_num = "1";
							        	tv_fensi_num.setText("粉丝"+mProfessor.fans_num);
							        }
							        // Tells the caller screen about the change at the position it
							        // passed in, using the static callback.
							        if (mComePostion != -168) {//首页的关注
										mSmsChageAll.changeNomal(mComePostion);
									}
									
								}else if(url.contains("user/notfocus")){//进行取消关注操作
									mProfessor.is_focused="0";
									mBtnFocus.setTextColor(getResources().getColor(R.color.main));
									mBtnFocus.setText("关注");
				                    if(!StringUtils.isNullOrEmpty(mProfessor.fans_num)){
				                    	int num = Integer.valueOf(mProfessor.fans_num) - 1;
										mProfessor.fans_num = ""+num;
										tv_fensi_num.setText("粉丝"+num);
							        }else{
							        	mProfessor.fans_num = "0";
							        	tv_fensi_num.setText("粉丝"+mProfessor.fans_num);
							        }
							        if (mComePostion != -168) {//首页的不关注							        	
										//change UI
										mSmsChageAll.changeVoice(mComePostion);
										//清空标识
										if (mComeType == 168) {
											mComePostion = 0;
										}
									}						   									                     
								}
							  }
							}else{
							     Toast.makeText(PersonInfomationActivity.this,msg, 1000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});	
	}

	/** 关注粉丝 */
	@Override
	public void addGuanZhu(int position) {
		// Stores the row index for circleFocusOrNot and skips the request when the row is the
		// viewer.
		this.position=position;
		if (!mUserInfo.user_id							
					.equals(mFenSis.get(position).user_id)) {//不是自己的时候关注				
				circleFocusOrNot(true,true);//请求关注
			}												
	}

	/** 取消关注粉丝 */
	@Override
	public void cancelGuanZhu(int position) {
		this.position=position;
		if (!mUserInfo.user_id
				.equals(mFenSis.get(position).user_id)) {//不是自己时
		circleFocusOrNot(false,true);//请求取消关注
	    }
	}

	@Override
	public void toLogin(int position) {
		// Stores the row index so that onActivityResult, on request code 10003, can resume the
		// follow toggle for that row.
		this.position=position;
		Intent login_intent = new Intent(mContext, LoginActivity.class);
		startActivityForResult(login_intent, 10003);
	}
	
}
