/*
 * Shows the posts of one circle in a pull-to-refresh list whose header holds either a video slide
 * carousel or a row of up to three experts. onCreate builds the header, reads the circle from the
 * intent (a serialized VoiceIndex, or plain id and name extras), then requests the header data and
 * the first page of posts. Post pages are fetched one at a time, guarded by isRunning and counted
 * by currentPage; page 1 rebuilds mCardsNormal with pinned posts first, and later pages append.
 * Screens opened from here report back through onActivityResult, which edits mCardsNormal or the
 * video slide states. Scrolling the outer NewScrollView fades the title bar in and swaps the back
 * icon.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.CardAdapter;
import com.zenratro.expert.adapter.VideoClassRoomAdapter;
import com.zenratro.expert.data.Card;
import com.zenratro.expert.data.Circle;
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.data.QueryResult;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.utils.ViewPagerUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.LVForSV;
import com.zenratro.expert.view.NewScrollView;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴子列表页面
 */
@ContentView(R.layout.activity_card)
public class CardListActivity extends BaseActivity implements CardAdapter.ToComment,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,
		ViewPager.OnPageChangeListener, VideoClassRoomAdapter.ToVideoClass {
	private Context mContext;
	/**
	 * Request code used by toLogin when a card callback needs the user to log in first.
	 */
	public static final int	TOCOMMENGT						= 30001;// 评论跳转
	private VideoClassRoomAdapter mViewPagerAdapter;
	private View headerView;
	private CardAdapter mCardAdapter;// 帖子适配器
	/**
	 * Count of pinned posts at the front of mCardsNormal, so a card returned with result 20086 is
	 * inserted just after them.
	 */
	private int topSize = 0;
	private String				url								= null;
	/**
	 * Last requested page: raised before each request, lowered again on failure, and reset to 0 by
	 * a pull refresh so the next request asks for page 1.
	 */
	private int					currentPage						= 0;
	private int					currentPageALL					= 1;
	private int					currentPageNEW					= 1;
	private int					currentPageJH					= 1;
	/**
	 * True from a post request's onStart until its onSuccess or onFailure; while set, getCardList,
	 * the retry tap and the header refresh start no new request.
	 */
	private boolean				isRunning						= false;

	/**
	 * The list handed to mCardAdapter; code here changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<Card>			mCardsNormal;
	private DsHttpUtils			http;
	/**
	 * Whether the last parsed response reported more pages, as read by JsonUtils.hasNext;
	 * onFooterLoad fetches only while this is true.
	 */
	private boolean				next;
	/**
	 * Circle parsed from the page 1 response; the all-experts click prefers its id and name over
	 * the intent values once it is set.
	 */
	private Circle				mCircle;
	public String				mCircle_id;
	public String				mCircle_name;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView	mPullRefreshView;
	@ViewInject(R.id.mListViewCard)
	private LVForSV				mListViewCard;
	@ViewInject(R.id.tv_cardlist_title)
	private TextView			tv_cardlist_title;
	@ViewInject(R.id.mScrollViewProfessor)
	private NewScrollView		mScrollViewProfessor;
	@ViewInject(R.id.mTopBac)
	private View				mTopBac;																		// 头部的黑色背景
	@ViewInject(R.id.mLine)
	private View				mLine;																			// 悬浮在下方的横线
	@ViewInject(R.id.mImageViewBack)
	private ImageView			mImageViewBack;
	@ViewInject(R.id.mIVcardnew)
	private ImageView			mIVcardnew;																		// 发帖按钮
	private FrameLayout			fl_pro1,fl_pro2,fl_pro3;
	private TextView			tv_pro1,tv_pro2,tv_pro3;
	private ImageView			iv_pro1,iv_pro2,iv_pro3;
	/**
	 * Experts from the header response; stays null until that response is parsed, which startPage
	 * checks.
	 */
	private ArrayList<ExpertEntity>			professorItems;
	private RelativeLayout		rl_image;
	private View				include_nodate,include_video;
	private RelativeLayout		rl_nodataornetwork;															// 网络异常或者空白提示
	private ZenratroImageView		mDSloadview;																	// 加载动画
	private TextView			mTextViewWord;
	private UserInfo			mUserInfo;
	private DsShareUtils		mDsShareUtils;
	private BitmapUtils			mBitmapUtils;
	private Card				mCard;
	private int					position;
	SelectType					mSelectType;
	private VoiceIndex	circle;
	// 头部布局
	@ViewInject(R.id.mTextViewAll)
	private TextView			mTextViewAll;
	private LayoutInflater 		inflater;
	private ViewPager mViewPagerVideo;
	private ViewGroup mViewGroup;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	private LinearLayout include_pro;

	private List<View> views;
	private List<ImageView> tips;
	/**
	 * Carousel page index after the wrap-around adjustment in onPageSelected.
	 */
	private int currentItem = 0;// 当前图片的索引号
	// 贴子分三种类型
	enum SelectType {
		ALLCARD, NEWCARD, JHCARD
	}			//0,1,2
	/**
	 * Last slide tapped in the carousel, kept so result code 999 can find it again in
	 * mVideoClassRooms.
	 */
	private VideoClassRoom slide;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected before initViews, which adds the header to the injected
		// mListViewCard.
		ViewUtils.inject(this);
		mContext = CardListActivity.this;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initViews must run first because initData sets visibility and size on the header views
		// it creates; registerListener in turn needs the adapter that initData builds.
		initViews();
		initData();
		registerListener();
		// isHasVideo is decided in initData: a VoiceIndex extra leads to the slide request, plain
		// id and name extras lead to the expert request.
		if(isHasVideo){
			getVideoList();
		}else{
			getList();
		}
		// The first page of posts is requested independently of the header request.
		getCardList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(mContext, "帖子列表页");
		MobclickAgent.onResume(this);
	}

	private void initData() {
		views = new ArrayList<View>();
		tips = new ArrayList<ImageView>();

		mSelectType = SelectType.ALLCARD;
		mDsShareUtils = new DsShareUtils(mContext);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		mBitmapUtils = new BitmapUtils(mContext);
		http = new DsHttpUtils(this);
		// When no VoiceIndex is passed, one is built from the id and name extras, so later code
		// such as getVideoList and toVideoClass can read circle fields without a null check.
		circle = (VoiceIndex) getIntent().getSerializableExtra("circle");
		isHasVideo = circle != null;// 只带mCircle_id的入口(专家分类)显示前三位专家
		if (circle == null) {
			circle = new VoiceIndex();
			circle.circle_id = getIntent().getStringExtra("mCircle_id");
			circle.name = getIntent().getStringExtra("mCircle_name");
		}
		mCircle_id = circle.circle_id;
		mCircle_name = circle.name;
		// Exactly one of the two header sections is visible, chosen by isHasVideo.
		include_video.setVisibility(isHasVideo ? View.VISIBLE : View.GONE);
		include_pro.setVisibility(isHasVideo ? View.GONE : View.VISIBLE);
		// Header height is three quarters of the screen width, e.g. 1080 px wide gives 810 px;
		// list children need AbsListView.LayoutParams.
		headerView.setLayoutParams(new AbsListView.LayoutParams(DSDeviceUtil.getScreenWidth(mContext), DSDeviceUtil.getScreenWidth(mContext)*3/4));
		if (!StringUtils.isNullOrEmpty(mCircle_name)) {
			// One fixed circle name is shown under a different title; every other non-empty name
			// is shown as is.
			if(mCircle_name.equals("综合")){
				tv_cardlist_title.setText("自由讨论");
			}else{
				tv_cardlist_title.setText(mCircle_name);
			}
		}
		// The title starts transparent; mScroll raises its alpha as the page scrolls.
		tv_cardlist_title.setAlpha(0.0f);
		position = getIntent().getIntExtra("position", 0);
		mCardsNormal = new ArrayList<Card>();
		mCardAdapter = new CardAdapter(mContext, mCardsNormal);
		mListViewCard.setAdapter(mCardAdapter);
	}

	private void initViews() {
		// Inflated with no parent, so its layout params are set later in initData.
		headerView = inflater.inflate(R.layout.card_header, null);
		include_video = headerView.findViewById(R.id.include_video);
		include_pro = (LinearLayout) headerView.findViewById(R.id.include_pro);
		mViewGroup = (ViewGroup) headerView.findViewById(R.id.mViewGroup);
		mViewPagerVideo = (ViewPager) headerView.findViewById(R.id.mViewPagerVideo);
		mTextViewAll = (TextView) headerView.findViewById(R.id.mTextViewAll);
		
		fl_pro1 = (FrameLayout) headerView.findViewById(R.id.fl_pro1);
		fl_pro2 = (FrameLayout) headerView.findViewById(R.id.fl_pro2);
		fl_pro3 = (FrameLayout) headerView.findViewById(R.id.fl_pro3);
		tv_pro1 = (TextView) headerView.findViewById(R.id.tv_pro1);
		tv_pro2 = (TextView) headerView.findViewById(R.id.tv_pro2);
		tv_pro3 = (TextView) headerView.findViewById(R.id.tv_pro3);
		iv_pro1 = (ImageView) headerView.findViewById(R.id.iv_pro1);
		iv_pro2 = (ImageView) headerView.findViewById(R.id.iv_pro2);
		iv_pro3 = (ImageView) headerView.findViewById(R.id.iv_pro3);
		
		setProWidth(fl_pro1);
		setProWidth(fl_pro2);
		setProWidth(fl_pro3);
		
		include_nodate = findViewById(R.id.include_nodate);
		rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
		mDSloadview = (ZenratroImageView) findViewById(R.id.mDSloadview);
		mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);
		mTextViewWord.setText("");

		// The header is added here, before initData sets the adapter; older Android versions
		// require headers to be added before setAdapter.
		mListViewCard.addHeaderView(headerView);
	}
	private void setProWidth(FrameLayout view){
		// Each expert slot is a square one third of the screen width minus a margin, e.g. a 1080
		// px screen with the dimension at 90 px gives (1080 - 90) / 3 = 330 px.
		int screenwidth = DSDeviceUtil.getScreenWidth(mContext) - (int)(mContext.getResources().getDimension(R.dimen.dd_dimen_60px));
		// The cast requires each slot to sit inside a RelativeLayout in the header layout, or it
		// throws ClassCastException.
		RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams)view.getLayoutParams();
		paras.width = screenwidth/3;
		paras.height = screenwidth/3;
		view.setLayoutParams(paras);
	}

	private void registerListener() {
		mViewPagerVideo.setOnPageChangeListener(this);
		mViewPagerVideo.setOnPageChangeListener(this);
		rl_nodataornetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying after a failure asks for the same page again, because onFailure lowered
				// currentPage.
				if (DSDeviceUtil.isNetworkAvailable(mContext)) {
					if (!isRunning) {
						getCardList();
					}
				} else {
					Toast.makeText(mContext, "请检查网络设置", Toast.LENGTH_LONG).show();
				}
			}
		});
		mCardAdapter.setToComment(this);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(true);
		mPullRefreshView.setLoadMoreEnable(true);
		mListViewCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List position 0 is the header, so item positions are one ahead of mCardsNormal
				// indexes; the index sent to the detail screen comes back with result 10088.
				if(position-1 != -1){
					Card mCard = mCardsNormal.get(position - 1);
					startActivityForResult(new Intent(mContext,
							CardDetailActivity.class)
							.putExtra("post_id", mCard.post_id)
							.putExtra("position", position-1)
							.putExtra("mCircle_id", mCircle_id)
							.putExtra("isHasCircle", false), 30086);
				}
			}
		});
		iv_pro1.setOnClickListener(mOnClickListener);
		iv_pro2.setOnClickListener(mOnClickListener);
		iv_pro3.setOnClickListener(mOnClickListener);
		mTextViewAll.setOnClickListener(mOnClickListener);
		mScrollViewProfessor.setOnScrollListener(mScroll);
		mListViewCard.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {  
		        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
		        	Isscroller = true;
		        	DsLogUtil.e("state", "SCROLL_STATE_IDLE");
		            break;  
		        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
		        	Isscroller = false;
		        	DsLogUtil.e("state", "SCROLL_STATE_TOUCH_SCROLL");
		            break;  
		        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
		        	Isscroller = false;
		        	DsLogUtil.e("state", "SCROLL_STATE_FLING");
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
	private void startPage(int position){
		// Taps before the experts arrive, or on a slot beyond the number returned, do nothing;
		// e.g. with two experts, slot index 2 is not below size 2 and returns.
		if(professorItems == null || position >= professorItems.size() || professorItems.get(position) == null){
			return;
		}
		startActivity(new Intent(mContext, ProfessorActivity.class).putExtra("userid", professorItems.get(position).user_id).putExtra("username", professorItems.get(position).name));
	}
	private boolean Isscroller = false;
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
					case R.id.mTextViewAll://全部专家
						intent = new Intent();
						// Before page 1 is parsed mCircle is null, so the intent's id and name are
						// sent instead.
						intent.putExtra("category_id", mCircle != null ? mCircle.circle_id : mCircle_id);
						intent.putExtra("category_name", mCircle != null ? mCircle.name : mCircle_name);
						intent.setClass(mContext, AllProfessorActivity.class);
						mContext.startActivity(intent);
						break;
					case R.id.iv_pro1:
						startPage(0);
						break;
					case R.id.iv_pro2:
						startPage(1);
						break;
					case R.id.iv_pro3:
						startPage(2);
						break;
				default:
					break;
			}
		}
	};
	// 监听滚动距离，处理滚动过程中相关组件出现、消失、颜色等渐变效果
	NewScrollView.OnScrollListener mScroll = new NewScrollView.OnScrollListener() {
		@Override
		public void onScroll(int scrollY) {
			// The scroll position is read from the view itself rather than from the scrollY
			// argument.
			float mDistance = mScrollViewProfessor.getScrollY();
			@SuppressWarnings("unused")
			float mScreenHeight = (float) mScrollViewProfessor.getHeight();
			// mHeight is how far the page scrolls before the header is fully covered by the top
			// bar; the first two thirds of it fade the light back icon out and the last third
			// fades the dark one in.
			float mHeight = headerView.getHeight()
					- mTopBac.getHeight();
			float mHeightZoom = (float) ((2 * mHeight) / 3.0);
			float mChage = (mDistance - mHeightZoom)
					/ ((float) ((1 * mHeight) / 3.0));
			// Example: header 810 and top bar 150 give mHeight 660 and mHeightZoom 440; at 550 the
			// bar and title alpha is 550/660 ≈ 0.83 and back_2 gets alpha (550 - 440) / 220 = 0.5,
			// while at 220 back_3 gets alpha (440 - 220) / 440 = 0.5.
			if (mHeight > mDistance) {
				mLine.setVisibility(View.GONE);
				mTopBac.setAlpha(mDistance / mHeight);
				tv_cardlist_title.setAlpha(mDistance / mHeight);
				if (mDistance > mHeightZoom) {
					mImageViewBack.setImageDrawable(getResources()
							.getDrawable(R.drawable.back_2));
					mImageViewBack.setAlpha(mChage);
				} else {
					float mAlpha = (mHeightZoom - mDistance) / mHeightZoom;
					mImageViewBack.setAlpha(mAlpha);
					mImageViewBack.setImageDrawable(getResources()
							.getDrawable(R.drawable.back_3));
				}
			} else {
				// Past the header only the divider line changes; the alphas keep their last
				// values.
				mLine.setVisibility(View.VISIBLE);

			}

		}
	};
	@OnClick({ R.id.mImageViewBack, R.id.mIVcardnew, R.id.mTextViewAll,
		R.id.mTextViewNEWCard, R.id.mTextViewJH ,R.id.mIVBack })
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.mImageViewBack:
			mBack();
			break;
		case R.id.mIVcardnew:
			// User info is read again at tap time so a login since onCreate counts; without it the
			// login screen opens with request 10001, and result 50005 then resumes posting in
			// onActivityResult.
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo == null) {
				startActivityForResult(new Intent(mContext, LoginActivity.class), 10001);
			}else{
				if (mCircle_id!= null) {
					startActivityForResult(new Intent(mContext,
							PubNewCardActivity.class).putExtra("mCircle_id", mCircle_id), 2500);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Default only; initData overwrites it from whether a VoiceIndex extra was passed.
	 */
	private boolean isHasVideo = true;//是否有视频

	private void getCardList() {

		if (!isRunning) {
			// The page number rises before sending; onFailure lowers it again so a failed page is
			// requested once more next time.
			currentPage++;
			RequestParams params = new RequestParams();
			params.addBodyParameter("page", "" + currentPage);
			params.addBodyParameter("type", "all");
			params.addBodyParameter("circle_id", mCircle_id);
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);// token
			}
			http.send(HttpRequest.HttpMethod.POST, "https://api.parenting.example/post/index", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							// Cleared before parsing so every return path below lets the next
							// request start.
							isRunning = false;
							DsLogUtil.e("info",
									"onSuccess---" + responseInfo.result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(
										responseInfo.result.toString());
								String msg = jsonObject.optString("msg");
								String res = jsonObject.optString("res");
								// A response whose res is not success shows the server's msg and
								// leaves the list untouched.
								if (!res.equals("success")) {
									Toast.makeText(
											mContext,
											msg,
											Toast.LENGTH_LONG).show();
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A body that is not JSON is handled like a network failure, which
								// resets the views and lowers currentPage.
								onFailure(null, e.getMessage());
								return;
							}
							// Page 1 comes from the first load, a retry or a pull refresh, so the
							// list is rebuilt from scratch and the loading and error views are
							// hidden.
							if (currentPage == 1) {
								mIVcardnew.setVisibility(View.VISIBLE);
								mDSloadview.setVisibility(View.GONE);
								rl_nodataornetwork
										.setVisibility(View.GONE);
								include_nodate.setVisibility(View.GONE);
								mListViewCard.setVisibility(View.VISIBLE);
								mCardsNormal.clear();
								mQueryResult = null;
								topSize = 0;

								if (mQueryResult == null) {
									// 同时处理置顶贴子和普通贴子
									mQueryResult = parseCard(json);
									if (mQueryResult != null) {
										if (mQueryResult.getTopCards() != null &&
												mQueryResult.getTopCards().size() != 0 ) {
											topSize = mQueryResult.getTopCards()
													.size();
											mCardsNormal.addAll(mQueryResult
													.getTopCards());
										}
										if (mQueryResult.getList() != null &&
												mQueryResult.getList().size() != 0) {
											mCardsNormal.addAll(mQueryResult
													.getList());
										}
										
									}
								} else {
									if (mQueryResult != null) {
										if (mQueryResult.getTopCards() != null &&
												mQueryResult.getTopCards().size() != 0) {
											mCardsNormal.addAll(mQueryResult
													.getTopCards());
										}
									}
									addCard(json);
								}
								if (mCardAdapter != null) {
									mCardAdapter.notifyDataSetChanged();
								}
								mPullRefreshView.onHeaderRefreshFinish();

							} else {
								// Later pages are appended by addCard and end the footer loading
								// animation instead of the header one.
								addCard(json);
								if (mCardAdapter != null) {
									mCardAdapter.notifyDataSetChanged();
								}
								mPullRefreshView.onFooterLoadFinish();
							}
						}

						@Override
						public void onStart() {
							DsLogUtil.e("info", "onStart");
							isRunning = true;
							// The full-screen loader only covers the first page; later pages rely
							// on the footer animation.
							if ((currentPage == 1)
									&& mSelectType == SelectType.ALLCARD) {
								include_nodate.setVisibility(View.VISIBLE);
								mDSloadview.setVisibility(View.VISIBLE);
								rl_nodataornetwork.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							DsLogUtil.e("info", "onFailure");
							isRunning = false;
							mPullRefreshView.onHeaderRefreshFinish();
							mPullRefreshView.onFooterLoadFinish();
							// A failed first page replaces the list with the error panel, whose
							// tap listener in registerListener retries.
							if (currentPage == 1) {
								mIVcardnew.setVisibility(View.GONE);
								include_nodate.setVisibility(View.VISIBLE);
								mListViewCard.setVisibility(View.GONE);
								mDSloadview.setVisibility(View.GONE);
								rl_nodataornetwork.setVisibility(View.VISIBLE);
								mTextViewWord.setText("请检查网络连接");
							}
							currentPage--;
						}
					});
		}
	}

	private void addCard(String json) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		// When the server reports no more pages, load-more is turned off until a pull refresh
		// turns it back on.
		next = JsonUtils.hasNext(json);
		if (!next) {
			mPullRefreshView.onFooterLoadFinish();
			mPullRefreshView.setLoadMoreEnable(false);
		}
		DsLogUtil.e("next", "next===" + next);
		try {
			// Posts are read from data.posts; each card's author field holds a JSON string whose
			// fields are copied onto the card, and any exception drops the whole page.
			List<Card> mCard1s = JsonUtils.getBeanList(json, list,
					"posts", Card.class);
			for (int i = 0; i < mCard1s.size(); i++) {
				JSONObject jsonObject = new JSONObject(mCard1s.get(i).author);
				mCard1s.get(i).user_id = jsonObject.optString("user_id");
				mCard1s.get(i).name = jsonObject.optString("name");
				mCard1s.get(i).gender = jsonObject.optString("gender");
				mCard1s.get(i).role = jsonObject.optString("role");
				mCard1s.get(i).location = jsonObject.optString("location");
				mCard1s.get(i).avatar = jsonObject.optString("avatar");
			}
			// The end-of-data toast appears for a later page holding zero posts or a count not a
			// multiple of 10, e.g. page 3 with 7 posts; page 1 never shows it.
			if ((mCard1s.size() != 0 && mCard1s.size() % 10 == 0 || currentPage == 1)) {

			} else {
				Toast.makeText(mContext,
						"数据加载完毕", Toast.LENGTH_LONG).show();
			}
			// Keeps mQueryResult's list in step with the rows shown.
			mQueryResult.getList().addAll(mCard1s);
			mCardsNormal.addAll(mCard1s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < mCardsNormal.size(); i++) {
			DsLogUtil.e("info", mCardsNormal.get(i).toString());
		}
	}

	private QueryResult<Card>	mQueryResult;

	/**
	 * Builds a QueryResult from data.circle, data.posts and data.top_posts, and also updates next,
	 * load-more and the mCircle field as side effects; the result itself is never null.
	 */
	private QueryResult<Card> parseCard(String json) {//解析返回的数据

		QueryResult<Card> mResult = new QueryResult<Card>();
		List<String> list = new ArrayList<String>();
		List<Card> mCards = new ArrayList<Card>();
		list.add("data");
		List<String> listso = new ArrayList<String>();
		listso.add("data");
		listso.add("circle");
		// The circle is parsed in its own try block so a bad circle entry does not lose the posts.
		try {
			next = JsonUtils.hasNext(json);
			if (!next) {
				mPullRefreshView.setLoadMoreEnable(false);
				mPullRefreshView.onFooterLoadFinish();
			}
			DsLogUtil.e("next", "next===" + next);
			Circle mCircle = JsonUtils.getBean(json, listso, "", Circle.class);
			this.mCircle = mCircle;
			mResult.setmCircle(mCircle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mCards = JsonUtils.getBeanList(json, list,
					"posts", Card.class);
			for (int i = 0; i < mCards.size(); i++) {
				JSONObject jsonObject = new JSONObject(mCards.get(i).author);
				mCards.get(i).user_id = jsonObject.optString("user_id");
				mCards.get(i).name = jsonObject.optString("name");
				mCards.get(i).gender = jsonObject.optString("gender");
				mCards.get(i).role = jsonObject.optString("role");
				mCards.get(i).location = jsonObject.optString("location");
				mCards.get(i).avatar = jsonObject.optString("avatar");
			}

			mResult.setList(mCards);
			if (mCards.size() != 0) {
				DsLogUtil.e("info", mCards.get(0).toString());
			}

			// Pinned posts are read from top_posts and marked with is_top "1"; a failure in the
			// posts block above skips this part as well.
			mCards = JsonUtils.getBeanList(json, list,
					"top_posts", Card.class);
			for (int i = 0; i < mCards.size(); i++) {
				JSONObject jsonObject = new JSONObject(mCards.get(i).author);
				mCards.get(i).user_id = jsonObject.optString("user_id");
				mCards.get(i).name = jsonObject.optString("name");
				mCards.get(i).gender = jsonObject.optString("gender");
				mCards.get(i).role = jsonObject.optString("role");
				mCards.get(i).location = jsonObject.optString("location");
				mCards.get(i).avatar = jsonObject.optString("avatar");
				mCards.get(i).avatar = jsonObject.optString("avatar");
				mCards.get(i).is_top = "1";
			}
			mResult.setTopCards(mCards);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mResult;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 50005 on the login request 10001 resumes the posting action that sent the user to
		// log in.
		if (resultCode == 50005){//发帖跳转到登陆
			if (10001 == requestCode) {
				if (mCircle_id!= null) {
					startActivityForResult(new Intent(mContext,
							PubNewCardActivity.class).putExtra("mCircle_id", mCircle_id), 2500);
				}
			}
			
		}
		// Result 20086 carries a Card that is inserted after the pinned posts, e.g. at index 2
		// when topSize is 2.
		if (20086 == resultCode) {
			Card card = (Card) data.getSerializableExtra("card");
			if (card != null) {
				if (topSize == 0) {
					mCardsNormal.add(0, card);
				} else {
					mCardsNormal.add(topSize, card);
				}
				try {
					mCardAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (10088 == resultCode) {
			// Result 10088 updates the comment count of the card at the index the detail screen
			// was opened with; the index defaults to 0 if absent.
			String comment_num = data.getStringExtra("comment_num");
			int posi = data.getIntExtra("position", 0);
			if (mCardsNormal != null && mCardsNormal.size() != 0) {
				if (mCardsNormal.get(posi) != null) {
					mCardsNormal.get(posi).comment_count = comment_num;
					try {
						mCardAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Result 999 sets state "2" on the slide whose vid matches the last tapped slide and
		// rebuilds the carousel views.
		if (999 == resultCode) {
			if(slide != null){
				for (int i = 0; i < mVideoClassRooms.size(); i++) {
					if(mVideoClassRooms.get(i).vid.equals(slide.vid)){
						mVideoClassRooms.get(i).state = "2";
						break;
					}
				}
				ViewPagerUtils.addVedioToVP(mVideoClassRooms,inflater,views,tips,mContext,mViewGroup,mViewPagerAdapter,mViewPagerVideo,this);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/*
	 * @Description: CardAdapter 中接口回调，跳转到评论页面
	 */
	@Override
	public void toComment(Card mCard) {
		this.mCard = mCard;
		startActivity(new Intent(mContext, CommentActivity.class).putExtra(
				"mCard", mCard));
	}

	@Override
	public void toLogin(Card mCard) {
		this.mCard = mCard;
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivityForResult(intent.putExtra("loginType", "addCircle"),
				TOCOMMENGT);// 去登陆
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Loads the next page only when the last response reported more; otherwise shows the
		// end-of-data toast.
		if (next) {
			getCardList();
		} else {
			Toast.makeText(mContext, "数据加载完毕",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A refresh during a request is ended at once rather than queued behind it.
		if (isRunning) {
			mPullRefreshView.onHeaderRefreshFinish();
			return;
		}
		// Page 0 makes getCardList ask for page 1, and load-more is enabled again because a
		// previous last page may have turned it off.
		currentPage = 0;
		mCardsNormal.clear();
		mPullRefreshView.setLoadMoreEnable(true);
		getCardList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				mBack();
				break;

		}
		return super.onKeyDown(keyCode, event);
	}

	private void mBack() {
		finish();
	}


	protected void getList() {
		RequestParams params = new RequestParams();
		// Asks for one page of three experts in the circle's category, matching the three header
		// slots; failures are ignored and the slots stay empty.
		params.addBodyParameter("category", mCircle_id);
		params.addBodyParameter("page", "1");
		params.addBodyParameter("pagesize", "3");
		http.send(HttpRequest.HttpMethod.POST, "https://api.parenting.example/expert/category/index/v3", params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				fillHeaderDataList(responseInfo.result);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}
	
	protected void getVideoList() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
				UserInfo.class);
		RequestParams params = new RequestParams();
		String url;
		if (mUserInfo!= null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		// Without a jumptype the slide URL is built from the circle id by AppConstant.getUrl; with
		// one, a fixed endpoint receives the vid and jumptype as body parameters.
		if(StringUtils.isNullOrEmpty(circle.jumptype)){
			url = AppConstant.getUrl(circle.circle_id,"/slides2");
		}else{
			url = "https://api.parenting.example//voice/slides3";
			params.addBodyParameter("vid", circle.vid);
			params.addBodyParameter("vtp", circle.jumptype);
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				fillHeaderDataList(responseInfo.result);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	
	private ArrayList<VideoClassRoom> mVideoClassRooms = new ArrayList<VideoClassRoom>();
	private void fillHeaderDataList(String json) {
		// The same handler parses either header response, choosing by isHasVideo.
		if(isHasVideo){
			List<String> list = new ArrayList<String>();
			list.add("data");
			try {
				ArrayList<VideoClassRoom> lists = new ArrayList<VideoClassRoom>();
				lists = JsonUtils.getBeanList(json, list,
						"slides", VideoClassRoom.class);
				if(lists != null && lists.size() != 0){
					// New slides are appended to mVideoClassRooms, and a single slide hides the
					// indicator group.
					mVideoClassRooms.addAll(lists);
		
					if(mVideoClassRooms.size() != 0){
						ViewPagerUtils.addVedioToVP(mVideoClassRooms,inflater,views,tips,mContext,mViewGroup,mViewPagerAdapter,mViewPagerVideo,this);
						if (mVideoClassRooms.size() == 1) {
							mViewGroup.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			List<String> list = new ArrayList<String>();
			list.add("data");
			try {
				professorItems = JsonUtils.getBeanList(json, list,
						"experts", ExpertEntity.class);
				// The first expert is read without a size check, so an empty list throws, the
				// catch logs it and all three slots stay empty.
				tv_pro1.setText(professorItems.get(0).name);
				BitmapHelp.getBitmapUtils(mContext, 2).display(iv_pro1, professorItems.get(0).cover);
				if (professorItems.size() > 1) {
					tv_pro2.setText(professorItems.get(1).name);
					BitmapHelp.getBitmapUtils(mContext, 2).display(iv_pro2, professorItems.get(1).cover);
				}
				if (professorItems.size() > 2) {
					tv_pro3.setText(professorItems.get(2).name);
					BitmapHelp.getBitmapUtils(mContext, 2).display(iv_pro3, professorItems.get(2).cover);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int page, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int page) {
		// With n slides the code treats pages 0 and n + 1 as wrap positions: page 0 jumps to n and
		// page n + 1 jumps to 1 without animation, e.g. with 3 slides a swipe to 4 lands on 1.
		int pageIndex = page;
		if (page == 0) {
			pageIndex = mVideoClassRooms.size();
		} else if (page == mVideoClassRooms.size() + 1) {
			pageIndex = 1;
		}
		if (page != pageIndex) {
			currentItem = pageIndex;//滑到首位时跳到最后一张，滑到末尾时跳回第一张
		} else {
			currentItem = page;
		}
		mViewPagerVideo.setCurrentItem(currentItem, false);
		setImageBackground(currentItem);
	}
	/**
	 * 设置选中的tip的背景
	 * 
	 * @param position
	 */
	private void setImageBackground(int position) {
		// The tip at index position gets the selected drawable and all others the normal one; a
		// position outside the tip list highlights none.
		for (int i = 0; i < tips.size(); i++) {
			if (i == position) {
				tips.get(i).setBackgroundResource(R.drawable.lunbo_p);
			} else {
				tips.get(i).setBackgroundResource(R.drawable.lunbo);
			}
		}
	}

	@Override
	public void toVideoClass(VideoClassRoom slide) {
		this.slide = slide;
		// A jump value of "1" opens ClientActivity and anything else opens
		// VoiceClassIntroActivity; the slide is stored first so result 999 can mark it afterwards.
		if("1".equals(circle.jump)){
			startActivityForResult(new Intent(this, ClientActivity.class)
			.putExtra("mClassId", slide.vid),0);
		}else{
			startActivityForResult(new Intent(this, VoiceClassIntroActivity.class)
			.putExtra("voice", slide.vid)
			.putExtra("owner",slide.owner),1);
		}
	}
}
