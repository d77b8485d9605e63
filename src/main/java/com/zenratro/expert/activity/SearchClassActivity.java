/*
 * Provides a search screen where typed or picked keywords are posted to a remote search endpoint,
 * and the returned items are shown in a paged list. Each search first records its keyword in a
 * local ClassHistory table, so tapping the input box can list past keywords; the last row of that
 * list clears them. The history panel, the result list and the clear icon are shown or hidden
 * depending on the input text and the results. PAGE, mKeyword and isEnd are shared by toSeach,
 * fillDataList and onFooterLoad, so later pages of the last keyword can be fetched until an empty
 * page arrives.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.AllProAdapter;
import com.zenratro.expert.adapter.HistoryhAdapter;
import com.zenratro.expert.data.ClassHistory;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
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
import com.lidroid.xutils.view.annotation.event.OnKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
@ContentView(R.layout.search)
public class SearchClassActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener {
	@ViewInject(R.id.mListViewgHistroy)
	private ListView mListViewgHistroy;
	@ViewInject(R.id.mEditTextSearch)
	private EditText mEditTextSearch;
	@ViewInject(R.id.mImageViewImageView)
	private ImageView mImageViewImageView;
	@ViewInject(R.id.mHistory)
	private LinearLayout mHistory;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.mImageViewSeach)
	private ImageView mImageViewSeach;
	@ViewInject(R.id.mListViewActionSearch)
	private ListView mListViewActionSearch;
	@ViewInject(R.id.mGridViewHot)
	private GridView mGridViewHot;
	@ViewInject(R.id.mTextViewHistory)
	private TextView mTextViewHistory;

	private HistoryhAdapter otherAdapter;
	private AllProAdapter actionListAdapter;
	 /**
	  * One-based page number of the current search; it is reset to 1 for every new keyword and
	  * raised by footer loading.
	  */
	 private int PAGE = 1;
	 private int PAGESIZE = 10;
	 private int position;
	 
	private DbUtils db;
	private DsHttpUtils http;
	// 历史搜索数据
	private ArrayList<String> mHistoryData = new ArrayList<String>();
	// 搜索结果
	private ArrayList<VoiceIndex> mProfresorEntitys= new ArrayList<VoiceIndex>();;
	/**
	 * Mode of mListViewgHistroy: 1 means saved history with a trailing clear row, and 2 means
	 * suggestion terms where every row is a keyword.
	 */
	protected int listType;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
	}

	@OnItemClick({ R.id.mListViewgHistroy, R.id.mListViewActionSearch,
			R.id.mGridViewHot })
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch ((parent.getId())) {
		case R.id.mListViewgHistroy:
			clickListView(position);
			break;
		case R.id.mListViewActionSearch:
			// For a tapped result, "voice" items with state "2" open ClientActivity keyed by vid,
			// and other voice items open VoiceClassIntroActivity with jumpto and owner; request
			// codes 0 and 1 tell the two apart. Any other jumptype does nothing.
			if (mProfresorEntitys.get(position).jumptype.equals("voice")) {// 声音
				mVoiceIndex  =mProfresorEntitys.get(position);
				if (mProfresorEntitys.get(position).state.equals("2")) {
					startActivityForResult(
							new Intent(SearchClassActivity.this,
									ClientActivity.class).putExtra("mClassId",
									mProfresorEntitys.get(position).vid), 0);
				} else {
					startActivityForResult(new Intent(SearchClassActivity.this,
							VoiceClassIntroActivity.class).putExtra("voice",
							mProfresorEntitys.get(position).jumpto).putExtra(
							"owner", mProfresorEntitys.get(position).owner), 1);
				}
			} else if (mProfresorEntitys.get(position).jumptype.equals("video")) {// 视频
				// Only jumpto is copied into the Slide handed to the video screen.
				Slide entity1 = new Slide();
				entity1.jumpto = mProfresorEntitys.get(position).jumpto;
				startActivity(new Intent(SearchClassActivity.this,
						VideoDetailActivity.class).putExtra("vedio", entity1));
			}
			break;
		default:
			break;
		}

	}

	@OnKey(R.id.mEditTextSearch)
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down half of Enter is handled, so one press triggers one search, and blank
		// input is ignored. Returning false lets the key event continue to the default handling.
		if (keyCode == event.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			String string = mEditTextSearch.getText().toString();
			if (!StringUtils.isNullOrEmpty(string)) {
				// A new keyword restarts paging before it is saved and sent.
				PAGE = 1;
				joinin(string);
				toSeach(string);
			}
		}
		return false;
	}

	private void clickListView(int position) {
		// In history mode the last row is the clear entry added by getSqlData. For example, with
		// two saved keywords the list holds three rows, and tapping position 2 clears history.
		if (listType == 1) {
			if (position == mHistoryData.size() - 1) {
				toClearHistory();
			} else {
				clickItem(mHistoryData, position);
			}
		} else {
			clickItem(mHistoryData, position);
		}
	}

	// 点击
	private void clickItem(ArrayList<String> path, int position) {
		// The watcher is detached while the text is set, so afterTextChanged does not run. Its
		// visible effects (clear icon, full opacity) are applied by hand here instead, and the
		// cursor is placed after the last character.
		mEditTextSearch.removeTextChangedListener(mWatcher);
		mImageViewImageView.setVisibility(View.VISIBLE);
		mEditTextSearch.setText(path.get(position));
		mEditTextSearch.requestFocus();
		mEditTextSearch.setSelection(path.get(position).length());
		mEditTextSearch.setAlpha(1f);
		mEditTextSearch.addTextChangedListener(mWatcher);
		PAGE = 1;
		joinin(path.get(position));
		toSeach(path.get(position));
	}

	// 清除历史记录
	private void toClearHistory() {
		try {
			// Deletes the stored rows and hides the clear icon and history panel; mHistoryData
			// itself is refilled by getSqlData the next time the input is tapped.
			mImageViewImageView.setVisibility(View.GONE);
			db.deleteAll(ClassHistory.class);
			// 清除
			mHistory.setVisibility(View.GONE);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@OnClick({ R.id.mIVBack, R.id.mImageViewSeach,
			R.id.mEditTextSearch, R.id.mImageViewImageView })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			cancelKeyboard();
			finish();
			break;
		case R.id.mEditTextSearch:
			// History is reloaded from the database on every tap of the input. The panels are
			// shown only if at least one keyword was stored; otherwise the current layout is left
			// as it is.
			getSqlData();
			// 显示
			if (mHistoryData.size() > 0) {
				mImageViewImageView.setVisibility(View.VISIBLE);
				mListViewgHistroy.setVisibility(View.VISIBLE);
				mHistory.setVisibility(View.VISIBLE);
				mListViewActionSearch.setVisibility(View.GONE);
				mPullRefreshView.setVisibility(View.GONE);
				mTextViewHistory.setVisibility(View.VISIBLE);
			}
			otherAdapter.notifyDataSetChanged();
			break;
		case R.id.mImageViewImageView:
			// Emptying the text fires mWatcher, which also dims the field and hides the clear
			// icon.
			mEditTextSearch.setText("");
			mHistory.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 从本地数据库读取历史记录
	private void getSqlData() {
		// Sets history mode before reading. If the query fails or returns null or no rows,
		// mHistoryData stays empty and no clear row is appended.
		mHistoryData.clear();
		listType = 1;
		otherAdapter.setHistory(true);
		List<ClassHistory> cList = new ArrayList<ClassHistory>();
		try {
			cList = db.findAll(ClassHistory.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (!(cList == null || cList.size() == 0)) {
			for (ClassHistory c : cList) {
				mHistoryData.add(c.name);
			}
			mHistoryData.add("清除历史记录");
		}
	}

	// 保存搜索记录，先删除同名的旧记录
	private void joinin(String name) {
		// Stored rows with the same name are deleted before the new one is saved, so a repeated
		// keyword ends up stored once.
		ClassHistory cla = new ClassHistory();
		cla.name = name;
		cla.setId(32423);
		try {
			if (db.findAll(ClassHistory.class) != null) {
				for (ClassHistory c : db
						.findAll(ClassHistory.class)) {
					if (cla.name.equals(c.name)) {
						db.delete(c);
					}
				}
				db.saveBindingId(cla);
			} else {
				db.saveBindingId(cla);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 隐藏键盘 */
	private void cancelKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
	}

	private void initData() {
		db = DbUtils.create(this);
		http = new DsHttpUtils(this);
		mEditTextSearch.setHint("输入课程关键字，老师名字");

		// The hot-keyword grid is hidden, pull-down refresh is off, and only pull-up loading at
		// the footer is enabled.
		mGridViewHot.setVisibility(View.GONE);
		
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
		
		// 适配
		otherAdapter = new HistoryhAdapter(this, mHistoryData);
		// Both adapters are built over lists owned by this activity, so those lists must be
		// changed in place (clear, add) rather than replaced for the views to update.
		mListViewgHistroy.setAdapter(otherAdapter);
		mProfresorEntitys = new ArrayList<VoiceIndex>();
		actionListAdapter = new AllProAdapter(
				this, mProfresorEntitys,2);
		mListViewActionSearch.setAdapter(actionListAdapter);
		mEditTextSearch.addTextChangedListener(mWatcher);
		// 延迟弹出键盘
		mHandler.sendEmptyMessageDelayed(6603, 100);

	}
	
	
	 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {								
			case 6603:
				StringUtils.openKeybord(mEditTextSearch, SearchClassActivity.this);
				break;

			default:
				break;
		}
		}

	};
	

	// 根据输入内容切换显示
	TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 实时改变搜素功能显示隐藏
			if (StringUtils.isNullOrEmpty(s.toString())) {
				// Empty input dims the field to 60% opacity and hides the history panel and clear
				// icon; any text restores full opacity and shows the clear icon.
				mEditTextSearch.setAlpha(0.6f);
				mHistory.setVisibility(View.GONE);
				mImageViewImageView.setVisibility(View.GONE);
			} else {
				mImageViewImageView.setVisibility(View.VISIBLE);
				mEditTextSearch.setAlpha(1f);
			}
		}
	};

	/**
	 * Reads data.auto_complete as text, strips brackets and quotes, and splits on commas into
	 * mHistoryData as suggestion rows. For example, ["a","b"] becomes two rows, a and b, with
	 * listType 2. An empty value keeps history mode and leaves the list unchanged, and dataType 1
	 * does nothing.
	 */
	protected void fillData(String msg, int dataType) {
		try {
			JSONObject jsonObject = new JSONObject(msg);
			JSONObject dataJson = jsonObject.optJSONObject("data");
			switch (dataType) {
			case 1:
				break;
			default:
				// 根据异步搜索值变化历史记录
				String mHotSeach = dataJson.optString("auto_complete")
						.replace("[", "").replace("]", "").replace("\"", "");
				if (StringUtils.isNullOrEmpty(mHotSeach)) {
					// 加载历史纪录 不清空
					listType = 1;
					otherAdapter.setHistory(true);
				} else {
					listType = 2;
					otherAdapter.setHistory(false);
					mTextViewHistory.setVisibility(View.GONE);
					mHistoryData.clear();
					String[] mHotSeachc = mHotSeach.split(",");
					LogUtils.e(mHotSeach);
					for (int i = 0; i < mHotSeachc.length; i++) {
						mHistoryData.add(mHotSeachc[i]);
					}
					if (mHistoryData.size() > 0) {
						mHistory.setVisibility(View.VISIBLE);
					}
				}
				otherAdapter.notifyDataSetChanged();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 去搜索数据 page pagesize keyword
	protected void toSeach(String search) {

		cancelKeyboard();
		// The keyword is kept so onFooterLoad can request later pages of the same search.
		mKeyword = search;
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", PAGE+"");
		params.addBodyParameter("pagesize", PAGESIZE+"");
		params.addBodyParameter("keyword", search);
		http.send(HttpRequest.HttpMethod.POST, "https://api.kidsvoice.example/voice/search",
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total,
							long current, boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						fillDataList(responseInfo. result);
						mHistory.setVisibility(View.GONE);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}
					@Override
					public void onFailure(HttpException error, String errorMsg) {
						LogUtils.e("onFailure-----msg--"+ errorMsg);
						mHistory.setVisibility(View.GONE);
						mPullRefreshView.onFooterLoadFinish();
						// A failed request undoes the page raise made by onFooterLoad, so the next
						// footer pull retries the same page; page 1 is never lowered.
						if (PAGE > 1) {
							PAGE--;
						}
					}

				});

	}

	// 拿到搜索回来的数据
	protected void fillDataList(String msg) {
		// The first page replaces the results and re-enables footer loading; later pages are
		// appended.
		if (PAGE == 1) {
			mProfresorEntitys.clear();
			isEnd = false;
		}
		List<String> dataString = new ArrayList<String>();
		List<VoiceIndex> itemDatas = new ArrayList<VoiceIndex>();
		dataString.add("data");
		try {
			// Items are read from the slides array under the data object. If parsing throws, the
			// list keeps its previous contents and isEnd is unchanged.
			itemDatas = JsonUtils.getBeanList(msg, dataString,
					"slides", VoiceIndex.class);
			// An empty page marks the end. For example, with pagesize 10, if page 3 returns no
			// items, the next footer pull shows a toast instead of sending a request.
			if (itemDatas.size() == 0) {
				isEnd = true;
			}
			mProfresorEntitys.addAll(itemDatas);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mProfresorEntitys.size() > 0) {
			mHistory.setVisibility(View.GONE);
			mListViewActionSearch.setVisibility(View.VISIBLE);
			mPullRefreshView.setVisibility(View.VISIBLE);
		} else {
			mListViewActionSearch.setVisibility(View.GONE);
			mPullRefreshView.setVisibility(View.GONE);
			mHistory.setVisibility(View.GONE);
		}
		actionListAdapter.notifyDataSetChanged();
		// Only a fresh search scrolls back to the top; appended pages keep the scroll position.
		if(PAGE == 1){
			mListViewActionSearch.setSelection(0);
		}
		// The footer spinner is stopped on every success, whatever the result.
		mPullRefreshView.onFooterLoadFinish();
	}
    
	private boolean isEnd =false;
	private VoiceIndex mVoiceIndex;
	private String mKeyword = "";
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if(!isEnd){
			// PAGE is raised before the request, and the search reuses the keyword of the last
			// search.
			PAGE++;
			toSeach(mKeyword);
		}else{
			// Once isEnd is set, the footer is released here, because no request is sent that
			// would call onFooterLoadFinish.
			Toast.makeText(this, "已经加载完毕", Toast.LENGTH_LONG).show();		
			mPullRefreshView.onFooterLoadFinish();
		}
		
	}
}
