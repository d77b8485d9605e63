/*
 * Shows a paged list of past courses or a listening record, picked by flags on the stored user,
 * plus a grid of six leaf tallies built from the course reply. onCreate finds the views, picks the
 * endpoint and loads page 1. Later pages load when the footer is pulled, as long as the last
 * reply's next flag allows it. getRewards posts the page number with the session token and is
 * guarded by isRunning. filldata appends the parsed rows to mHistroyVideos and may rebuild mLeafs;
 * any failure goes through loadFailed, which steps the page back. One adapter class serves both
 * the grid (type 1) and the list (type 2).
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.data.HistroyVideo;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.main.Leaf;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.LVForSV;
import com.zenratro.expert.view.MyGridView;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the footer listener so the pull view calls onFooterLoad when the user pulls past the
 * last row.
 */
public class VideoClassHistroyActivity extends BaseActivity implements
		com.zenratro.expert.view.listview.AbPullToRefreshView.OnFooterLoadListener {
	private RelativeLayout rl_nodataornetwork;
	private View include_nodate;
	private MyGridView gv_leaves;
	private ImageView mIVBack;
	private LVForSV lv_histroy;
	private TextView mTVtitle, mTextViewWord;
	private ImageView iv_nodata;
	private ZenratroImageView mDSloadview;
	private LinearLayout ll_reward;
	private Context mContext;
	private DsHttpUtils mDsHttpUtils;
	private DsShareUtils mDsShareUtils;
	/**
	 * Both lists are handed to the adapters by reference, so they are changed in place and then
	 * followed by notifyDataSetChanged.
	 */
	private List<Leaf> mLeafs = new ArrayList<Leaf>();
	private List<HistroyVideo> mHistroyVideos = new ArrayList<HistroyVideo>();
	private HistroyAdapter mShuyeAdapter;
	private HistroyAdapter mHistroyAdapter;
	private UserInfo mUserInfo;
	private AbPullToRefreshView mPullRefreshView;
	/**
	 * Number of the last page requested: 0 before the first load, raised before each request and
	 * lowered again by loadFailed.
	 */
	private int page = 0;
	/**
	 * Set in onStart and cleared in both result callbacks; getRewards does nothing while it is
	 * true, so footer pulls cannot stack requests.
	 */
	private boolean isRunning = false;
	public String url;
	/**
	 * The reply's data object from the latest successful page, read for its next flag and its
	 * gifts.
	 */
	private HistroyVideo mshare;
	/**
	 * Taken from the latest reply; onFooterLoad requests more only while it is true.
	 */
	boolean next;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_leaf);
		// The order matters: initData sets adapters on the views found here, and the listeners
		// registered after it use mContext, which initData sets.
		initViews();
		initData();
		registListener();
	}


	private void initViews() {
		gv_leaves = (MyGridView) findViewById(R.id.gv_leaves);
		lv_histroy = (LVForSV) findViewById(R.id.lv_histroy);
		mIVBack = (ImageView) findViewById(R.id.mIVBack);
		mTVtitle = (TextView) findViewById(R.id.mTVtitle);
		mPullRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mPullRefreshView.setOnFooterLoadListener(this);
		include_nodate = findViewById(R.id.include_nodate);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);// 无数据
		mTextViewWord = (TextView) findViewById(R.id.mTextViewWord);// 无数据
		mDSloadview = (ZenratroImageView) findViewById(R.id.mDSloadview);// 动画
		rl_nodataornetwork = (RelativeLayout) findViewById(R.id.rl_nodataornetwork);
		ll_reward = (LinearLayout) findViewById(R.id.ll_reward);
	}

	private void registListener() {
		// Only footer loading is used; pull-down refresh is switched off.
		mPullRefreshView.setPullRefreshEnable(false);
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_histroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mHistroyVideos directly, the same list the adapter draws,
				// and the row's vid is passed as mClassId.
				VideoClassHistroyActivity.this.startActivity(new Intent(
						VideoClassHistroyActivity.this, ClientActivity.class)
						.putExtra("mClassId", mHistroyVideos.get(position).vid));
			}
		});
		// The placeholder doubles as a retry button. Because loadFailed stepped page back,
		// getRewards asks again for the page that failed.
		include_nodate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DSDeviceUtil.isNetworkAvailable(mContext)) {
					getRewards();
				} else {
					Toast.makeText(mContext, "请检查网络连接！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void initData() {
		mContext = VideoClassHistroyActivity.this;
		mDsShareUtils = new DsShareUtils(mContext);
		mDsHttpUtils = new DsHttpUtils(mContext);
		// The grid and the list share one adapter class: type 1 binds Leaf tiles and type 2 binds
		// HistroyVideo rows.
		mShuyeAdapter = new HistroyAdapter(mLeafs, mContext, 1);
		gv_leaves.setAdapter(mShuyeAdapter);
		mHistroyAdapter = new HistroyAdapter(mHistroyVideos, mContext,2);
		lv_histroy.setAdapter(mHistroyAdapter);
			// The stored user may be null when nobody is saved, which takes the listening-record
			// branch.
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			mTVtitle.setText("往期课程");
			// A pro or expert gets the course endpoint; anyone else, or no user, gets the
			// focus-detail endpoint. filldata later checks this url to pick the array key and to
			// decide whether leaves are built.
			if (mUserInfo != null) {
				if ("1".equals(mUserInfo.is_pro)){
					mTVtitle.setText("往期课程");
					url = "https://api.service.example/voice/icourse";
				}else if ("1".equals(mUserInfo.is_expert)) {
					mTVtitle.setText("往期课程");
					url = "https://api.service.example/voice/icourse";
				} else {
					mTVtitle.setText("收听记录");
					url = "https://api.service.example/voice/focus/detail";
				}
			} else {
				mTVtitle.setText("收听记录");
				url = "https://api.service.example/voice/focus/detail";
			}
		ll_reward.setVisibility(View.GONE);

		getRewards(); // 获取数据
	}

	/***
	 * 获取数据
	 */
	private void getRewards() {
		if (!isRunning) {
			// The page is raised before sending, so with page at 2 this request carries "3".
			page++;
			RequestParams params = new RequestParams();
			// The user is read again on every request so the current session token is sent; the
			// header is left off when no user is stored.
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				params.addHeader("sesstoken", mUserInfo.sesstoken);
			}
			params.addBodyParameter("page", page + "");
			mDsHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							DsLogUtil.e("json", "msg---" + msg);
							// The flag is cleared before loadFailed so a retry tap can start a new
							// request.
							isRunning = false;
							loadFailed("点击重新加载");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							isRunning = false;
							// The list is shown and the placeholder hidden before parsing;
							// filldata may undo this for an empty first page.
							mPullRefreshView.setVisibility(View.VISIBLE);
							include_nodate.setVisibility(View.GONE);
							filldata(responseInfo.result);

						}

						@Override
						public void onStart() {
							super.onStart();
							isRunning = true;
							// Only the first page swaps the content for the placeholder with the
							// loading animation; later pages load under the rows already shown.
							if (page == 1) {
								rl_nodataornetwork.setVisibility(View.GONE);
								mPullRefreshView.setVisibility(View.GONE);
								include_nodate.setVisibility(View.VISIBLE);
								mDSloadview.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}

	/***
	 * 设置显示数据
	 * 
	 * @param json
	 */
	@SuppressWarnings("unchecked")
	private void filldata(String json) {
		DsLogUtil.e("json", "json---" + json);
		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(json);
			String res = jsonObject.optString("res");
			String msg = jsonObject.optString("msg");
			// Any res other than "success" shows the server's msg, or a generic text when msg is
			// empty, and then fails the load.
			if (res.equals("success")) {
				List<HistroyVideo> list = new ArrayList<HistroyVideo>();
				List<String> listso = new ArrayList<String>();
				listso.add("data");
					List<String> listso1 = new ArrayList<String>();
					listso1.add("data");
					// mshare is parsed from the same data path as the rows and supplies next and
					// gifts; if it cannot be read, the catch below handles it.
					mshare = JsonUtils.getBean(json, listso1, "", HistroyVideo.class);
				// The focus endpoint returns rows under "focus". The course endpoint returns them
				// under "voices" and also carries the leaf counts.
				if (url.contains("voice/focus/detail")){
					list = JsonUtils.getBeanList(json,listso,"focus",HistroyVideo.class);
				}else {
					list = JsonUtils.getBeanList(json,listso,"voices", HistroyVideo.class);
					initShuye();		//打赏树叶
				}

				next = Boolean.valueOf(mshare.next);

				// The footer spinner is stopped before the rows change.
				mPullRefreshView.onFooterLoadFinish();
				// An empty first page shows the no-data placeholder. An empty later page changes
				// nothing on screen and does not step the page back.
				if (list != null && list.size() == 0) {
					if (page == 1) {
						rl_nodataornetwork.setVisibility(View.VISIBLE);
						mPullRefreshView.setVisibility(View.GONE);
						include_nodate.setVisibility(View.VISIBLE);
						mTextViewWord.setText("无任何数据！");
						iv_nodata.setVisibility(View.VISIBLE);
						mDSloadview.setVisibility(View.GONE);
					}
				} else {
					// Rows are appended, so the list grows page by page and is never cleared.
					mHistroyVideos.addAll(list);
					mHistroyAdapter.notifyDataSetChanged();
				}
			} else {
				if (!StringUtils.isNullOrEmpty(msg)) {
					Toast.makeText(mContext, msg, 2000).show();
				} else {
					Toast.makeText(mContext, "网络故障", 2000).show();
				}
					loadFailed("点击重新加载");
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadFailed("无任何数据！");
		}
	}

	/**
	 * A page that did not come: only the first page takes over the whole screen with the retry
	 * state and the given word; a failed later page leaves the rows already loaded on screen.
	 * The page is stepped back so the retry or the next footer load asks for it again.
	 */
	private void loadFailed(String word) {
		if (page == 1) {
			rl_nodataornetwork.setVisibility(View.VISIBLE);
			mPullRefreshView.setVisibility(View.GONE);
			include_nodate.setVisibility(View.VISIBLE);
			mTextViewWord.setText(word);
			iv_nodata.setVisibility(View.VISIBLE);
			mDSloadview.setVisibility(View.GONE);
		}
		mPullRefreshView.onFooterLoadFinish();
		// For example, if page 3 fails, page drops to 2 and the next request sends 3 again.
		page--;
	}



	private void initShuye() {
		try {
			// gifts holds a JSON object keyed by gift id; optString returns "" for a missing id,
			// so that tile shows no count.
			org.json.JSONObject jsonObject2 = new org.json.JSONObject(mshare.gifts);
			// 每页都会带回树叶数量，先清掉上一次的
			mLeafs.clear();
			// There are six fixed leaves with ids 1000 to 1005, each paired with its pressed and
			// normal drawables and the count stored under the same id.
			mLeafs.add(new Leaf(false, R.drawable.anshuye_p,
					R.drawable.shuye_1, "桉树叶", 1000,jsonObject2.optString("1000")));
			mLeafs.add(new Leaf(false, R.drawable.yueguiye_p,
					R.drawable.shuye_2, "月桂叶", 1001,jsonObject2.optString("1001")));
			mLeafs.add(new Leaf(false, R.drawable.zonglvye_p,
					R.drawable.shuye_3, "棕榈叶", 1002,jsonObject2.optString("1002")));
			mLeafs.add(new Leaf(false, R.drawable.fengye_p, R.drawable.shuye_4,
					"枫叶", 1003,jsonObject2.optString("1003")));
			mLeafs.add(new Leaf(false, R.drawable.yinxingye_p,
					R.drawable.shuye_5, "银杏叶", 1004,jsonObject2.optString("1004")));
			mLeafs.add(new Leaf(false, R.drawable.yangshuye_p,
					R.drawable.shuye_6, "杨树叶", 1005,jsonObject2.optString("1005")));
			mShuyeAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// When the last reply said there is nothing more, the footer is closed and a finished
		// toast is shown instead of a request.
		if (next){
			getRewards();
		}else {
			mPullRefreshView.onFooterLoadFinish();
			Toast.makeText(mContext,"数据加载完成",Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 适配器
	 * 
	 */
	public class HistroyAdapter extends BaseAdapter {
		/**
		 * The list is held by reference from the activity. type picks both the inflated layout and
		 * the element class that getView casts to.
		 */
		private List<?> leaves;
		private Context mContext;
		private LayoutInflater inflater;
		private int type;

		public HistroyAdapter() {
		}

		public HistroyAdapter(List<?> leaves, Context mContext, int type) {
			this.leaves = leaves;
			this.mContext = mContext;
			this.type = type;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return leaves.size();
		}

		@Override
		public Object getItem(int position) {
			return leaves.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A holder is built only for a new view, and only the fields for this adapter's type
			// are found, so recycled views always come from the same type.
			if (convertView == null) {
				if (type == 1) {
					convertView = inflater.inflate(R.layout.reward_leave_item,
							parent, false);
				} else if (type == 2) {
					convertView = inflater.inflate(R.layout.video_his_item,
							parent, false);
				}
				holder = new ViewHolder();
				// 树叶
				if (type == 1) {
					holder.iv_leaf = (ImageView) convertView
							.findViewById(R.id.iv_leaf);
					holder.v_line_vertical = convertView
							.findViewById(R.id.v_line_vertical);
					holder.v_line_horizon = convertView
							.findViewById(R.id.v_line_horizon);
					holder.tv_num = (TextView) convertView
							.findViewById(R.id.tv_num);
					holder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					// Each tile is a square one third of the screen wide; on a 1080 px screen that
					// is 360 by 360, which gives three per row.
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							DSDeviceUtil.getScreenWidth(mContext) / 3,
							DSDeviceUtil.getScreenWidth(mContext) / 3));
				}
				// 历史
				else if (type == 2) {
					holder.iv_video_thum = (ImageView) convertView
							.findViewById(R.id.iv_video_thum);
					holder.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.tv_time);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (type == 1) {
				// The divider lines are resized on every bind: the vertical one is 1 px wide and
				// one tile tall, and the horizontal one is one tile wide and 1 px tall.
				holder.v_line_vertical.setLayoutParams(new RelativeLayout.LayoutParams(
						1, 
						DSDeviceUtil.getScreenWidth(mContext) / 3));
				holder.v_line_horizon.setLayoutParams(new RelativeLayout.LayoutParams(
						DSDeviceUtil.getScreenWidth(mContext) / 3, 1));
				Leaf mLeaf = (Leaf) leaves.get(position);
				holder.iv_leaf.setImageResource(mLeaf.id_normal);
				// The count is set only when non-empty.
				if (!StringUtils.isNullOrEmpty(mLeaf.num)) {
					holder.tv_num.setText(mLeaf.num);
				}
				holder.tv_name.setText(mLeaf.name);
			} else if (type == 2) {
				HistroyVideo mHistroyVideo = (HistroyVideo) leaves
						.get(position);
				// The thumbnail is handed to BitmapHelp's display with the row's cover address.
				BitmapHelp.getBitmapUtils(mContext, 2).display(
						holder.iv_video_thum,
						mHistroyVideo.cover);
				// Empty fields are set to "" explicitly so a recycled row does not keep the
				// previous row's time or title.
				if (!StringUtils.isNullOrEmpty(mHistroyVideo.stime)) {
					holder.tv_time.setText(mHistroyVideo.stime);
				} else {
					holder.tv_time.setText("");
				}

				if (!StringUtils.isNullOrEmpty(mHistroyVideo.title)) {
					holder.tv_title.setText(mHistroyVideo.title);
				} else {
					holder.tv_title.setText("");
				}
			}

			return convertView;

		}

		/**
		 * Holds the views for both types; each holder fills only the fields its adapter's type
		 * uses.
		 */
		class ViewHolder {
			private ImageView iv_leaf; // 树叶
			private TextView tv_num; // 数量
			private TextView tv_name; // 树叶名字
			View v_line_vertical, v_line_horizon;
			// 历史课程听
			ImageView iv_video_thum;
			private TextView tv_title;
			private TextView tv_time;
		}
	}
}
