/*
 * Runs the expert tab. It loads a paged list of experts and a set of banner slides from one POST
 * endpoint, using currentPage and isRunning to coordinate the request, pull-down refresh,
 * load-more and retry taps. Slides go into a ViewPager that, with two or more slides, is padded
 * with one extra page at each end so swiping past either end wraps around, with a row of indicator
 * dots kept in step in onPageSelected. Every onCreateView also fetches badge counts for the stored
 * user, writes them into the shared "download" entry and broadcasts "login_success". Slide taps
 * come back through toVideoClass, and a 999 result marks the tapped slide's state and rebinds the
 * pager.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.ProfessorActivity;
import com.zenratro.expert.activity.SearchExpertActivity;
import com.zenratro.expert.activity.VoiceClassIntroActivity;
import com.zenratro.expert.adapter.ProfessorAdapter;
import com.zenratro.expert.adapter.VideoViewPagerAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.ProfessorItem;
import com.zenratro.expert.data.ProlEntity;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.main.ZenraTroApplication;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.LVForSV;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the pager's page listener, the pull view's refresh and load-more listener, and the slide
 * adapter's callback for opening a slide.
 */
public class FragmentPage3 extends Fragment implements
		ViewPager.OnPageChangeListener,AbPullToRefreshView.OnFooterLoadListener,AbPullToRefreshView.OnHeaderRefreshListener,VideoViewPagerAdapter.ToCardList{
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	@ViewInject(R.id.mDSloadview)
	private ZenratroImageView mDSloadview;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.mGridViewTuijiang)
	private LVForSV mGridViewTuijiang;
	@ViewInject(R.id.mViewHeader)
	private View mViewHeader;
	@ViewInject(R.id.mTextViewProContent)
	private TextView mTextViewProContent;
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	@ViewInject(R.id.mViewGroup)
	private ViewGroup mViewGroup;

	private Intent intent;

	private Context mContext;
	private List<View> views;
	/**
	 * Reassigned, not refilled, on each page-1 load, so the adapter built afterwards in
	 * addVedioToVP holds the new list.
	 */
	public ArrayList<Slide> mSlides = new ArrayList<Slide>();
	/**
	 * Pager position last settled on, after padding pages are mapped to real ones.
	 */
	private int currentItem = 0;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	private DsHttpUtils http;

	private View mRootView;
	@ViewInject(R.id.include_header)
	private View include_header;
	private UserInfo mUserInfo;
	private LayoutInflater inflater;
	private DsShareUtils mDsShareUtils;
	private VersionDownLoad mVersion;
	@ViewInject(R.id.mTVRight)
	private ImageView mTVRight;
	Slide mSlide;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated, injected and loaded only once, so later calls reuse the list,
		// pager and paging state; the header setup and getFans below run on every call.
		if (mRootView == null) {
			this.inflater = inflater;
			mRootView = inflater
					.inflate(R.layout.fragment_3, container, false);
			ViewUtils.inject(this, mRootView);
			initData();
		}
		// Depends on mDsShareUtils and http, which initData creates, so it must stay after the
		// first-time block.
		getFans();
		TextView mTitle = (TextView) (getActivity()
				.findViewById(R.id.mTVtitle));
		mTVRight = (ImageView) (getActivity().findViewById(R.id.mTVRight));
		mTVRight.setImageResource(R.drawable.action_fangdajing);
		mTVRight.setVisibility(View.VISIBLE);
		mTVRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),SearchExpertActivity.class));
			}
		});
		mTitle.setText("专家");
		mInclude = getActivity().findViewById(R.id.mInclude);
		mInclude.setVisibility(View.VISIBLE);

		// The cached root view may still be attached to a previous container
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void registerListener() {
		mViewPagerVideo.setOnPageChangeListener(this);
		mViewPagerVideo.setOnPageChangeListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setPullRefreshEnable(true);
		mPullRefreshView.setLoadMoreEnable(true);
	}

	private ArrayList<ProfessorItem> mProList = new ArrayList<ProfessorItem>();
	private boolean isRunning = false;
	private int currentPage = 1;
	/**
	 * Sent to the server as the page size; the odd-count checks in fillDataList rely on this being
	 * 2.
	 */
	private int pagesize = 2;
	/**
	 * One dot per pager page, padding pages included, so a dot's index equals a pager position.
	 */
	private List<ImageView> tips;

	private void initData() {

		currentPage = 1;
		mDsShareUtils = new DsShareUtils(getActivity());
		mVersion = mDsShareUtils.getEntryForShare("download",
				VersionDownLoad.class);
		mContext = getActivity();
		// Header is as wide as the screen with a 4:3 ratio, e.g. width 1080 gives height 1080 * 3
		// / 4 = 810.
		include_header.setLayoutParams(new LinearLayout.LayoutParams(
				DSDeviceUtil.getScreenWidth(mContext), DSDeviceUtil
						.getScreenWidth(mContext) * 3 / 4));
		views = new ArrayList<View>();
		tips = new ArrayList<ImageView>();
		http = new DsHttpUtils(getActivity());
		// Listeners must be attached before getList, whose callbacks finish the header and footer
		// spinners.
		registerListener();
		getList();
	}

	private VideoViewPagerAdapter mViewPagerAdapter;

	@ViewInject(R.id.mViewPagerVideo)
	private ViewPager mViewPagerVideo;

	/**
	 * Rebuilds the pager pages and dots from mSlides. For example, 3 slides give 5 pages: 0 and 4
	 * are padding, 1 to 3 are real.
	 */
	private void addVedioToVP() {
		views.clear();
		tips.clear();
		mViewGroup.removeAllViews();
		// With several slides, one extra page is added at each end so the pager can wrap around
		if (mSlides == null || mSlides.size() == 0 || mSlides.size() == 1) {
			// With zero or one slide there is a single page and no padding; its only dot has index
			// 0 and is hidden.
			View view = inflater.inflate(R.layout.vp_item, null);
			views.add(view);
		} else
			for (int i = 0; i < mSlides.size() + 2; i++) {
				View view = inflater.inflate(R.layout.vp_item, null);
				views.add(view);
			}
		for (int i = 0; i < views.size(); i++) {
			ImageView image = new ImageView(ZenraTroApplication.getInstance());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					32, 32);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			tips.add(image);
			// Dots at the first and last index mark padding pages and stay hidden, index 1 starts
			// highlighted as the first real slide, and the rest use the normal drawable.
			if (i == 0)
				image.setVisibility(View.GONE);
			else if (i == 1) {
				image.setVisibility(View.VISIBLE);
				image.setBackgroundResource(R.drawable.lunbo_p);
			} else if (i > 1 && i < (views.size() - 1)) {
				image.setVisibility(View.VISIBLE);
				image.setBackgroundResource(R.drawable.lunbo);
			} else
				image.setVisibility(View.GONE);
			mViewGroup.addView(image);
			// The margin params copy the size the parent assigned in addView; since the second
			// setLayoutParams replaces the first, each dot ends with that size plus a left margin
			// of dd_dimen_10px.
			ViewGroup.MarginLayoutParams m = new ViewGroup.MarginLayoutParams(
					image.getLayoutParams());
			m.setMargins(
					(int) mContext.getResources().getDimension(
							R.dimen.dd_dimen_10px), 0, 0, 0);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(m);
			image.setLayoutParams(params);
			image.setLayoutParams(layoutParams);
		}
		// Same 4:3 screen-width size as the header, so the pager fills it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DSDeviceUtil.getScreenWidth(mContext),
				DSDeviceUtil.getScreenWidth(mContext) * 3 / 4);
		mViewPagerVideo.setLayoutParams(params);
		mViewPagerAdapter = new VideoViewPagerAdapter(getActivity(), mSlides);
		mViewPagerAdapter.setToCardList(this);
		mViewPagerAdapter.setViews(views);
		mViewPagerVideo.setAdapter(mViewPagerAdapter);
		// Position 1 is the first real slide when padding exists; with a single page ViewPager
		// clamps it to 0.
		mViewPagerVideo.setCurrentItem(1);
	}

	/**
	 * Posts the current page and page size. onStart sets isRunning, which blocks overlapping
	 * refresh, load-more and retry requests until onSuccess or onFailure clears it.
	 */
	protected void getList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + currentPage);
		params.addBodyParameter("pagesize", "" + pagesize);
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.parenting-app.example/expert/index/v5", params,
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
						isRunning = true;
						rl_nodataornetwork.setVisibility(View.GONE);
						mDSloadview.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						mTextViewWord.setText("请检查网络连接");
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						isRunning = false;
						// A failed load-more rolls the page back because onFooterLoad increments
						// before sending, e.g. page 3 fails, currentPage returns to 2 and the next
						// load-more asks for 3 again.
						if (currentPage == 1) {
							mPullRefreshView.onHeaderRefreshFinish();
						} else {
							currentPage = currentPage - 1;
							mPullRefreshView.onFooterLoadFinish();
						}
					}
				});
	}

	/**
	 * Copies the five counts found under data.badges into the stored "download" entry, saves it
	 * and broadcasts "login_success". Any exception, such as a missing stored entry or badges
	 * object, is printed and the save and broadcast are skipped.
	 */
	private void setNewSms(String json) {
		try {
			mVersion = mDsShareUtils.getEntryForShare("download",
					VersionDownLoad.class);
			List<String> listso1 = new ArrayList<String>();
			listso1.add("data");
			listso1.add("badges");
			Badges mBadges = JsonUtils.getBean(json, listso1, "",
					Badges.class);
			mVersion.dialog_badge = mBadges.dialog_badge;
			mVersion.sns_badge = mBadges.sns_badge;
			mVersion.message_badge = mBadges.message_badge;
			mVersion.consult_badge = mBadges.consult_badge;
			mVersion.consult2_badge = mBadges.consult2_badge;
			mDsShareUtils.setShareForEntry("download", mVersion);
			Intent mIntent = new Intent("login_success");
			getActivity().sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page 1 replaces the slides, the list and the adapter; later pages only append experts.
	 * Experts come from data.experts and slides from data.slides.
	 */
	protected void fillDataList(String result) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			ArrayList<ProfessorItem> items = JsonUtils.getBeanList(result,
					list, "experts", ProfessorItem.class);

			if (currentPage == 1) {
				mSlides.clear();
				mSlides = JsonUtils.getBeanList(result, list,
						"slides", Slide.class);
				// This condition holds only when there is exactly one slide, and then the dot row
				// is hidden.
				if (mSlides.size() != 0 && mSlides.size() == 1) {
					mViewGroup.setVisibility(View.GONE);
				} else {
					mViewGroup.setVisibility(View.VISIBLE);
				}
				addVedioToVP();
				mProList.clear();
				mProList.addAll(items);
				// An empty first page shows the no-data view with its message and image in place
				// of the list.
				if (items.size() == 0) {
					mDSloadview.setVisibility(View.GONE);
					rl_nodataornetwork.setVisibility(View.VISIBLE);
					mIncludeNull.setVisibility(View.VISIBLE);
					mTextViewWord.setText("暂时没有专家");
					iv_nodata.setBackgroundResource(R.drawable.nodata);
				}

				proAdapter = new ProfessorAdapter(getActivity(), mProList);
				mGridViewTuijiang.setAdapter(proAdapter);
				mPullRefreshView.onHeaderRefreshFinish();
				// An odd count means the last page came back short
				if (mProList.size() % 2 != 0)
					mPullRefreshView.setLoadMoreEnable(false);
				else
					mPullRefreshView.setLoadMoreEnable(true);
			} else {
				// An empty later page only shows a toast; load-more stays enabled.
				if (items.size() == 0) {
					Toast.makeText(mContext, "数据加载完毕", Toast.LENGTH_SHORT)
							.show();
				} else {
					// With pages of 2, 2 and 1 the total is 5, which is odd, so load-more is
					// turned off. A last page of exactly 2 leaves it on, and the next load returns
					// no experts.
					mProList.addAll(items);
					if (mProList.size() % 2 != 0) {
						Toast.makeText(mContext, "数据加载完毕", Toast.LENGTH_SHORT)
								.show();
						mPullRefreshView.setLoadMoreEnable(false);
					}
				}
			}
			if (proAdapter != null)
				proAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			// A parse error on page 1 hides the loader and ends the header spinner; on later pages
			// only the footer finish below runs.
			if (currentPage == 1) {
				mDSloadview.setVisibility(View.GONE);
				mPullRefreshView.onHeaderRefreshFinish();
			}
		}
		if (proAdapter != null)
			proAdapter.notifyDataSetChanged();
		// Called after every response, page 1 included, so the footer spinner stops whichever
		// gesture started the load.
		mPullRefreshView.onFooterLoadFinish();
	}

	private ProfessorAdapter proAdapter;
	private View mInclude;

	/**
	 * A header tap opens the expert profile only when todayPro and its user_id are set. A tap on
	 * the error view retries with the current page, but only while no request is running.
	 */
	@OnClick({ R.id.mViewHeader, R.id.rl_nodataornetwork })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.mViewHeader:
			try {
				if (todayPro != null && todayPro.user_id != null) {
					intent = new Intent();
					intent.putExtra("userid", todayPro.user_id);
					intent.putExtra("username", todayPro.name);
					intent.setClass(getActivity(), ProfessorActivity.class);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rl_nodataornetwork:
			if (!isRunning)
				getList();
			break;
		default:
			break;
		}
	}

	private ProlEntity todayPro;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * With 3 slides, selecting padding page 0 jumps without animation to page 3, and page 4 jumps
	 * to page 1; real pages are kept. The dot with the same index is then highlighted.
	 */
	@Override
	public void onPageSelected(int arg0) {
		// Jump from the padding pages at both ends to the matching real page
		int pagerPosition = arg0;
		if (arg0 == 0)
			pagerPosition = mSlides.size();
		else if (arg0 == (mSlides.size() + 1))
			pagerPosition = 1;
		if (arg0 != pagerPosition)
			currentItem = pagerPosition;
		else
			currentItem = arg0;
		mViewPagerVideo.setCurrentItem(currentItem, false);
		setImageBackground(currentItem);
	}

	private void setImageBackground(int selectItems) {
		// Only the dot whose index equals selectItems gets the highlighted drawable.
		for (int i = 0; i < tips.size(); i++) {
			if (i == selectItems) {
				tips.get(i).setBackgroundResource(R.drawable.lunbo_p);
			} else {
				tips.get(i).setBackgroundResource(R.drawable.lunbo);
			}
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The page number advances only when a request is sent; otherwise the spinner just stops.
		if (!isRunning) {
			currentPage = currentPage + 1;
			getList();
		} else
			mPullRefreshView.onFooterLoadFinish();

	}

	/**
	 * Runs only when a user is stored under "Userinfo". A failure is just logged, leaving stored
	 * badge counts as they were.
	 */
	private void getFans() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			http.send(HttpRequest.HttpMethod.POST,
					"https://api.parenting-app.example/user/" + mUserInfo.user_id
							+ "/fansnum", new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.e("onLoading---");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.e("onSuccess---fans"
									+ responseInfo.result);
							setNewSms(responseInfo.result);
						}

						@Override
						public void onStart() {
							LogUtils.e("onStart---");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e("onFailure-----msg--" + msg);
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DsLogUtil.e("onActivityResult",
				"onActivityResultonActivityResultonActivityResult");
		// The request code is ignored and only result code 999 is handled. It updates the slide
		// remembered in toVideoClass, if it is still in mSlides, then sets the adapter again so
		// the pager rebuilds its pages.
		switch (resultCode) {
		case 999:
			if (mSlides.contains(mSlide)) {
				mSlide.state = "2";
				mViewPagerVideo.setAdapter(mViewPagerAdapter);
				mViewPagerAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void toVideoClass(Slide mSlide) {
		// Kept so onActivityResult can find the slide; the slide's jumpto and owner go out as
		// "voice" and "owner" with request code 1.
		this.mSlide = mSlide;
		startActivityForResult(
				new Intent(mContext, VoiceClassIntroActivity.class).putExtra(
						"voice", mSlide.jumpto).putExtra("owner", mSlide.owner),
				1);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A pull-down restarts from page 1 unless a request is still running.
		if (!isRunning) {
			currentPage = 1;
			getList();
		} else
			mPullRefreshView.onHeaderRefreshFinish();
	}

}
