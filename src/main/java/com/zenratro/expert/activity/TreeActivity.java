/*
 * Shows a paged, sortable list of events in a fragment, fetched by POST with the chosen city, the
 * stored coordinates and the saved sort settings. initData restores the saved sort and cached
 * location, marks the matching tab and calls one of the sortBy methods. Each sortBy method clears
 * the list, saves the sort and calls getActionListData, whose success handler passes the JSON to
 * fillData to merge into mTreeList. PAGE, mNoMore and mSort are shared by the tab clicks, the
 * footer load-more callback and the city picker result, and each of these sets or advances PAGE
 * before it requests. The location callbacks only write the shared "location" entry, and a second
 * request fetches badge counts, saves them in the "download" entry and broadcasts "login_success".
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ActionListAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.Location;
import com.zenratro.expert.data.Sort;
import com.zenratro.expert.data.Tree;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.manager.DSLocationManager;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.TongJiHttpUtils;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面列表，活动
 */
public class TreeActivity extends Fragment implements DSLocationManager.LocationListener,
		AbPullToRefreshView.OnFooterLoadListener
{
	private View mRootView;
	@ViewInject(R.id.mListViewAction)
	private ListView mListViewAction;
	@ViewInject(R.id.mLinearLayoutLocation)
	private LinearLayout mLinearLayoutLocation;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mLinearLayoutSearch)
	private LinearLayout mLinearLayoutSearch;
	@ViewInject(R.id.mLinearLayoutF)
	private LinearLayout mLinearLayoutF;
	@ViewInject(R.id.mImageViewF)
	private ImageView mImageViewF;
	@ViewInject(R.id.mTextViewF)
	private TextView mTextViewF;
	@ViewInject(R.id.mTextViewActionTop)
	private TextView mTextViewActionTop;
	@ViewInject(R.id.mLinearLayoutS)
	private LinearLayout mLinearLayoutS;
	@ViewInject(R.id.mImageViewS)
	private ImageView mImageViewS;
	@ViewInject(R.id.mTextViewS)
	private TextView mTextViewS;
	@ViewInject(R.id.mLinearLayoutT)
	private LinearLayout mLinearLayoutT;
	@ViewInject(R.id.mImageViewT)
	private ImageView mImageViewT;
	@ViewInject(R.id.mTextViewT)
	private TextView mTextViewT;
	@ViewInject(R.id.mViewF)
	private View mViewF;
	@ViewInject(R.id.mViewS)
	private View mViewS;
	@ViewInject(R.id.mViewT)
	private View mViewT;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	/**
	 * Tapping this view retries the list request through onclick; fillData shows it when the first
	 * page comes back with no events, and a successful response hides it again.
	 */
	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	/**
	 * Shown after a failed request or an empty first page, and hidden again whenever a first-page
	 * request starts.
	 */
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;
	/**
	 * Full-screen loading view, shown only while page 1 loads; later pages rely on the
	 * pull-to-refresh footer instead.
	 */
	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;
	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	private ActionListAdapter adapter;
	/**
	 * Sent as "pagesize"; a response holding fewer regular events than this marks the end of the
	 * list.
	 */
	private int PAGESIZE = 10;
	/**
	 * One-based page number. It is reset to 1 for a new sort or city, raised by onFooterLoad, and
	 * stepped back after a failed later page so that the next footer load asks for the same page
	 * again.
	 */
	private int PAGE = 1;
	private DsHttpUtils http;
	/**
	 * Updated by the list's scroll listener; the sort tabs ignore taps while it is true, so the
	 * sort cannot change during a touch scroll or fling.
	 */
	protected boolean mScrolling = false;
	private Sort mSort;
	private Location mLocationCache;
	/**
	 * When true, a first-page load in fillData also scrolls the list back to the top through
	 * mHandler.
	 */
	private boolean isChage = false;
	/**
	 * Set once a short page arrives; onFooterLoad then shows a toast instead of requesting, and
	 * every reload from page 1 clears it.
	 */
	private boolean mNoMore = false;
	/**
	 * Jumps the list to its first row; sending it as a message queues the jump until fillData has
	 * finished.
	 */
	Handler mHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message arg0)
		{

			mListViewAction.setSelection(0);
			return false;
		}
	});

	private View mInclude;

	private DSLocationManager mLocation;
	private String mSelectCity;
	/**
	 * Coordinates kept as strings, starting at "0" and replaced from the cached location in
	 * initData; they are sent as request headers and passed to the search screen.
	 */
	private String Latitude = "0";
	private String Longitude = "0";
	private ArrayList<Tree> mTreeList;
	/**
	 * Active sort tab: 1 is distance, 2 is start time, 3 is price. It decides which tab setLine
	 * highlights and whether a tab tap flips the direction or switches type.
	 */
	private int mCurrentSelect = 1;
	private UserInfo mUserInfo;
	private VersionDownLoad mVersion;
	private DsShareUtils mDsShareUtils;
	private Badges mBadges;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.treeactivity, container, false);
		ViewUtils.inject(this, mRootView);
		initData();
		// This view belongs to the host activity, not this fragment's layout, and is hidden while
		// this list is shown.
		mInclude = getActivity().findViewById(R.id.mInclude);
		mInclude.setVisibility(View.GONE);
		return mRootView;
	}

	/**
	 * Wires up the views and state, then starts the first list request through a sortBy method and
	 * the badge request through getFans.
	 */
	private void initData()
	{
		mLocation = new DSLocationManager(getActivity());
		// Location results only update the stored "location" entry; the values used below come
		// from the cache, not from this lookup.
		mLocation.startLocationAndSendMessage();
		mLocation.setSoufunLocationListener(this);
		mIVBack.setVisibility(View.GONE);
		http = new DsHttpUtils(getActivity());
		mTreeList = new ArrayList<Tree>();
		// The adapter shares mTreeList, so every change to the list must be followed by
		// notifyDataSetChanged.
		adapter = new ActionListAdapter(getActivity(), mTreeList, 0);
		mListViewAction.setAdapter(adapter);
		mDsShareUtils = new DsShareUtils(getActivity());
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);

		mPullRefreshView.setOnFooterLoadListener(TreeActivity.this);
		// Only the load-more footer is used; pull-down refresh is turned off.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		// The city picker stays disabled until the first successful list response enables it.
		mLinearLayoutLocation.setEnabled(false);
		mListViewAction.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1)
			{
				switch (arg1)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mScrolling = false;

					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mScrolling = true;
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mScrolling = true;
					break;
				}

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
			{

			}
		});
		mSort = mDsShareUtils.getEntryForShare("sort", Sort.class);
		// With no saved sort, distance with direction "0" is stored as the default.
		if (mSort == null)
		{
			mSort = new Sort();
			mSort.SortType = "distance";
			mSort.SortIndex = "0";
			mDsShareUtils.setShareForEntry("sort", mSort);
		}
		mLocationCache = mDsShareUtils.getEntryForShare("location", Location.class);
		mSelectCity = mLocationCache.SelectCity;
		Latitude = mLocationCache.Latitude;
		Longitude = mLocationCache.Longitude;
		LogUtils.e("location4" + Latitude);
		mTVtitle.setText(mSelectCity);
		// The direction always starts at "0" on creation, whatever direction was saved last time.
		mSort.SortIndex = "0";
		// The saved type picks the tab; any value other than "distance" or "price" falls through
		// to the start-time tab.
		if ("distance".equals(mSort.SortType))
		{
			mCurrentSelect = 1;
			mImageViewF.setBackgroundResource(R.drawable.jiantou);
			sortByDistance();
		} else if ("price".equals(mSort.SortType))
		{
			mCurrentSelect = 3;
			mImageViewT.setBackgroundResource(R.drawable.jiantou);
			sortByPrice();
		} else
		{
			mCurrentSelect = 2;
			mImageViewS.setBackgroundResource(R.drawable.jiantou);
			sortByTime();
		}
		getFans();
	}

	/**
	 * Retry handler for the empty-state view; it requests the current PAGE again without resetting
	 * it.
	 */
	@OnClick(R.id.mIncludeNull)
	private void onclick(View v)
	{
		switch (v.getId())
		{
		case R.id.mIncludeNull:
			getActionListData();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one page request from mSort, PAGE and the city, with the coordinates sent as headers
	 * rather than body fields, and hands a successful result to fillData.
	 */
	private void getActionListData()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderby", mSort.SortType);
		params.addBodyParameter("ordertype", mSort.SortIndex);
		params.addBodyParameter("page", PAGE + "");
		params.addBodyParameter("pagesize", PAGESIZE + "");
		params.addHeader("longitude", "" + Longitude);
		params.addHeader("latitude", "" + Latitude);
		params.addBodyParameter("city", "" + mSelectCity);

		http.send(HttpRequest.HttpMethod.POST, "https://api.kids-events.example/event/index", params,
				new RequestCallBack<String>()
		{

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				LogUtils.e("onSuccess---" + responseInfo.result);
				mIncludeNull.setVisibility(View.GONE);
				mLinearLayoutLocation.setEnabled(true);
				fillData(responseInfo.result);
			}

			@Override
			public void onStart()
			{
				LogUtils.e("onStart---");
				mTextViewWord.setText("");
				// Only a first-page request swaps the error view for the loading view; later pages
				// leave the visible list in place.
				if (PAGE == 1)
				{
					rl_nodataornetwork.setVisibility(View.GONE);
					mDSloadview.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				LogUtils.e("onFailure-----msg--" + msg);
				// Undo of the footer's increment. Example: a footer load moves PAGE from 2 to 3
				// and fails, PAGE returns to 2, and the next footer load asks for page 3 again.
				if (PAGE > 1)
				{
					PAGE--;
				}
				mTextViewWord.setText("请检查网络连接");
				mPullRefreshView.onFooterLoadFinish();
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mDSloadview.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Reads data.events from the JSON and, for page 1, data.top_events as well. The top events go
	 * first, and the adapter is told how many there are.
	 */
	protected void fillData(String result)
	{
		List<String> list = new ArrayList<String>();
		list.add("data");
		try
		{
			// The sortBy methods have already cleared the list, but the retry and city-change
			// paths may reach page 1 with old rows, so they are cleared here.
			if (PAGE == 1)
			{
				mTreeList.clear();
				adapter.notifyDataSetChanged();
			}
			ArrayList<Tree> mTreeListCurr = JsonUtils.getBeanList(result, list, "events", Tree.class);
			if (PAGE == 1)
			{
				ArrayList<Tree> mTopAction = JsonUtils.getBeanList(result, list, "top_events",
						Tree.class);
				mTreeList.addAll(mTopAction);
				adapter.setmTopSize(mTopAction.size());
			}
			// Only regular events count toward this check; with PAGESIZE 10, a page of 7 events
			// sets mNoMore even if top events were added.
			if (mTreeListCurr.size() < PAGESIZE)
			{
				mNoMore = true;
			}
			mTreeList.addAll(mTreeListCurr);

			// An empty first page shows the empty-state message and image, which also acts as the
			// retry button.
			if (PAGE == 1 && mTreeList.size() == 0)
			{
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				mTextViewWord.setText("暂时没有活动");
				iv_nodata.setBackgroundResource(R.drawable.nodata);

			}
			adapter.notifyDataSetChanged();

			mPullRefreshView.onFooterLoadFinish();
			if (PAGE == 1 && isChage)
			{
				mHandler.sendEmptyMessage(0);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			mPullRefreshView.onFooterLoadFinish();
			if (PAGE > 1)
			{
				PAGE--;
			} else
			{
				mTextViewWord.setText("请检查网络连接");
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mDSloadview.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reloads the stored "download" entry and copies five badge counts from data.badges into it.
	 * It saves the entry and broadcasts "login_success"; any exception, such as a parse failure,
	 * is only printed.
	 */
	private void setNewSms(String json)
	{
		try
		{
			mVersion = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
			List<String> listso1 = new ArrayList<>();
			listso1.add("data");
			listso1.add("badges");
			Badges mBadges = JsonUtils.getBean(json, listso1, "", Badges.class);
			mVersion.dialog_badge = mBadges.dialog_badge;
			mVersion.sns_badge = mBadges.sns_badge;
			mVersion.message_badge = mBadges.message_badge;
			mVersion.consult_badge = mBadges.consult_badge;
			mVersion.consult2_badge = mBadges.consult2_badge;
			mDsShareUtils.setShareForEntry("download", mVersion);
			Intent mIntent = new Intent("login_success");
			getActivity().sendBroadcast(mIntent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Click handler for the city picker, the search entry and the three sort tabs.
	 */
	@OnClick(
	{ R.id.mLinearLayoutLocation, R.id.mLinearLayoutSearch, R.id.mLinearLayoutF, R.id.mLinearLayoutS,
			R.id.mLinearLayoutT, R.id.mIVBack })
	public void testButtonClick(View v)
	{
		switch (v.getId())
		{
		case R.id.mLinearLayoutLocation:
			Intent intent = new Intent();

			intent.setClass(getActivity(), SelectCityActivity.class);
			// The picker is opened with request code 252, but onActivityResult only checks for
			// result code 250.
			startActivityForResult(intent, 252);
			break;
		case R.id.mLinearLayoutSearch:
			Intent intent1 = new Intent();
			intent1.putExtra("lng", "" + Longitude);
			intent1.putExtra("lat", "" + Latitude);

			intent1.setClass(getActivity(), SearchActivity.class);
			startActivity(intent1);
			break;
		case R.id.mLinearLayoutF:

			// Tapping the active tab flips SortIndex between "0" and "1" and rotates its arrow.
			// Tapping another tab resets the direction to "0"; in both cases PAGE is reset and the
			// list reloads from page 1.
			if (!mScrolling)
			{
				if (mCurrentSelect == 1)
				{
					mImageViewF.clearAnimation();
					Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sort);
					mImageViewF.startAnimation(rotateAnimation);

					if (mSort.SortIndex.equals("0"))
					{
						mSort.SortIndex = "1";

					} else
					{
						mSort.SortIndex = "0";

					}
					rotateAnimation.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationStart(Animation arg0)
						{

						}

						@Override
						public void onAnimationRepeat(Animation arg0)
						{

						}

						@Override
						public void onAnimationEnd(Animation arg0)
						{
							// The arrow image is swapped only when the rotation ends, matching the
							// direction that was already flipped above.
							if (mSort.SortIndex.equals("1"))
							{
								mImageViewF.setBackgroundResource(R.drawable.jiantou_down);

							} else
							{
								mImageViewF.setBackgroundResource(R.drawable.jiantou);

							}
						}
					});
				} else
				{
					mImageViewF.setBackgroundResource(R.drawable.jiantou);
					mSort.SortIndex = "0";
				}
				// mCurrentSelect must be set before sortByDistance, because setLine inside it
				// reads the new value.
				mCurrentSelect = 1;
				PAGE = 1;
				mNoMore = false;
				sortByDistance();
			}

			break;
		case R.id.mLinearLayoutS:
			if (!mScrolling)
			{
				if (mCurrentSelect == 2)
				{
					mImageViewS.clearAnimation();
					Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sort);
					mImageViewS.startAnimation(rotateAnimation);
					if (mSort.SortIndex.equals("0"))
					{
						mSort.SortIndex = "1";

					} else
					{
						mSort.SortIndex = "0";

					}
					rotateAnimation.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationStart(Animation arg0)
						{

						}

						@Override
						public void onAnimationRepeat(Animation arg0)
						{

						}

						@Override
						public void onAnimationEnd(Animation arg0)
						{
							if (mSort.SortIndex.equals("1"))
							{
								mImageViewS.setBackgroundResource(R.drawable.jiantou_down);

							} else
							{
								mImageViewS.setBackgroundResource(R.drawable.jiantou);

							}
						}
					});

				} else
				{
					mImageViewS.setBackgroundResource(R.drawable.jiantou);
					mSort.SortIndex = "0";
				}
				mNoMore = false;
				mCurrentSelect = 2;
				PAGE = 1;
				sortByTime();

			}

			break;
		case R.id.mLinearLayoutT:

			if (!mScrolling)
			{
				if (mCurrentSelect == 3)
				{
					mImageViewT.clearAnimation();
					Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sort);
					mImageViewT.startAnimation(rotateAnimation);

					if (mSort.SortIndex.equals("0"))
					{
						mSort.SortIndex = "1";
					} else
					{
						mSort.SortIndex = "0";

					}

					rotateAnimation.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationStart(Animation arg0)
						{

						}

						@Override
						public void onAnimationRepeat(Animation arg0)
						{

						}

						@Override
						public void onAnimationEnd(Animation arg0)
						{
							if (mSort.SortIndex.equals("1"))
							{
								mImageViewT.setBackgroundResource(R.drawable.jiantou_down);

							} else
							{
								mImageViewT.setBackgroundResource(R.drawable.jiantou);

							}
						}
					});

				} else
				{
					mImageViewT.setBackgroundResource(R.drawable.jiantou);
					mSort.SortIndex = "0";
				}
				mNoMore = false;
				mCurrentSelect = 3;
				PAGE = 1;
				sortByPrice();

			}

			break;

		default:
			break;
		}
	}

	@OnItemClick(R.id.mListViewAction)
	public void itemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes mTreeList, top events included. Type "2" records a statistics hit
		// and opens jump_url in a browser; any other type opens the detail screen with the event
		// id.
		if (mTreeList.get(position).etype.equals("2"))
		{
			TongJiHttpUtils.tongji(getActivity(), mTreeList.get(position).event_id, "1");
			Uri uri = Uri.parse(mTreeList.get(position).jump_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			startActivity(intent);
		} else
		{

			Intent intent = new Intent();
			intent.setClass(getActivity(), ActionDetailActivity.class);
			intent.putExtra("event_id", mTreeList.get(position).event_id);
			startActivity(intent);
		}
	}

	/**
	 * Clears the rows at once so old results vanish while loading, and saves the type so the next
	 * launch restores this tab.
	 */
	private void sortByPrice()
	{
		setLine();
		mTreeList.clear();
		adapter.notifyDataSetChanged();
		mSort.SortType = "price";
		mDsShareUtils.setShareForEntry("sort", mSort);
		getActionListData();
	}

	private void sortByTime()
	{
		setLine();
		mTreeList.clear();
		adapter.notifyDataSetChanged();
		mSort.SortType = "start_time";
		mDsShareUtils.setShareForEntry("sort", mSort);
		getActionListData();
	}

	private void sortByDistance()
	{
		setLine();
		mTreeList.clear();
		adapter.notifyDataSetChanged();
		mSort.SortType = "distance";
		mDsShareUtils.setShareForEntry("sort", mSort);
		getActionListData();
	}

	/**
	 * Shows the arrow, selected text and underline for the tab in mCurrentSelect and hides the
	 * other two; any value other than 1 or 2 highlights the price tab.
	 */
	private void setLine()
	{
		if (mCurrentSelect == 1)
		{
			mImageViewF.setVisibility(View.VISIBLE);
			mImageViewS.setVisibility(View.INVISIBLE);
			mImageViewT.setVisibility(View.INVISIBLE);

			mTextViewF.setSelected(true);
			mTextViewS.setSelected(false);
			mTextViewT.setSelected(false);
			mViewF.setVisibility(View.VISIBLE);
			mViewS.setVisibility(View.GONE);
			mViewT.setVisibility(View.GONE);
		} else if (mCurrentSelect == 2)
		{
			mImageViewF.setVisibility(View.INVISIBLE);
			mImageViewS.setVisibility(View.VISIBLE);
			mImageViewT.setVisibility(View.INVISIBLE);
			mTextViewS.setSelected(true);
			mTextViewF.setSelected(false);
			mTextViewT.setSelected(false);
			mViewF.setVisibility(View.GONE);
			mViewS.setVisibility(View.VISIBLE);
			mViewT.setVisibility(View.GONE);
		} else
		{
			mImageViewF.setVisibility(View.INVISIBLE);
			mImageViewS.setVisibility(View.INVISIBLE);
			mImageViewT.setVisibility(View.VISIBLE);
			mTextViewT.setSelected(true);
			mTextViewS.setSelected(false);
			mTextViewF.setSelected(false);
			mViewF.setVisibility(View.GONE);
			mViewS.setVisibility(View.GONE);
			mViewT.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the new city changes; the coordinates and sort are kept, and the list reloads from
		// page 1.
		if (resultCode == 250)
		{
			mSelectCity = data.getStringExtra("city");
			mTVtitle.setText(mSelectCity);
			mTreeList.clear();
			adapter.notifyDataSetChanged();
			PAGE = 1;
			mNoMore = false;
			getActionListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{
		// Called by the footer; it either reports the end of the list or requests the next page.
		if (mNoMore)
		{
			Toast.makeText(getActivity(), "已经加载完毕", 1000).show();
			mPullRefreshView.onFooterLoadFinish();
		} else
		{
			PAGE++;
			getActionListData();
		}

	}

	/**
	 * The result is only saved for later; the city and coordinates in use are not changed. A
	 * missing city falls back to a fixed default name.
	 */
	@Override
	public void locationSuccess(BDLocation locationInfo, boolean hasCity)
	{
		Location location = new Location();
		location.Latitude = locationInfo.getLatitude() + "";
		location.Longitude = locationInfo.getLongitude() + "";
		String mSelectCity = locationInfo.getCity();
		if (mSelectCity == null)
		{
			mSelectCity = "北京";
		}
		location.SelectCity = mSelectCity;
		mDsShareUtils.setShareForEntry("location", location);
	}

	@Override
	public void locationError()
	{
		// On failure, fixed fallback coordinates and city are saved instead, so the next read of
		// "location" finds an entry.
		Location location = new Location();
		location.Latitude = "39.5427";
		location.Longitude = "116.2317";
		String mSelectCity = "北京";
		location.SelectCity = mSelectCity;
		mDsShareUtils.setShareForEntry("location", location);

	}

	/**
	 * Runs only when stored user info exists, and requests the user's counts with no parameters; a
	 * failure is only logged.
	 */
	private void getFans()
	{
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null)
		{
			http.send(HttpRequest.HttpMethod.POST,
					"https://api.kids-events.example/user/" + mUserInfo.user_id + "/fansnum",

			new RequestCallBack<String>()
			{

				@Override
				public void onLoading(long total, long current, boolean isUploading)
				{
					LogUtils.e("onLoading---");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					LogUtils.e("onSuccess---fans" + responseInfo.result);
					setNewSms(responseInfo.result);
				}

				@Override
				public void onStart()
				{
					LogUtils.e("onStart---");
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					LogUtils.e("onFailure-----msg--" + msg);
				}
			});

		}
	}

}
