/*
 * Searches events by keyword. Each edit of the search field posts the text to the autocomplete
 * service and shows the suggestions in mListViewgHistroy. Pressing Enter, or tapping a suggestion,
 * history entry or hot keyword, stores the keyword in the local History table and posts a paged
 * search whose results fill mListViewActionSearch. The same list and mHistoryData back both stored
 * history (listType 1, with a trailing clear entry) and server suggestions (listType 2). PAGE,
 * isEnd and mKeyword carry paging state: each new search resets PAGE to 1 and isEnd to false
 * before toSeach, and footer loads then advance PAGE for the same keyword.
 */
package com.zenratro.expert.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.zenratro.expert.adapter.ActionListAdapter;
import com.zenratro.expert.adapter.HistoryhAdapter;
import com.zenratro.expert.adapter.HotSearchAdapter;
import com.zenratro.expert.data.History;
import com.zenratro.expert.data.Tree;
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

@ContentView(R.layout.search)
public class SearchActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener{

	@ViewInject(R.id.mEditTextSearch)
	private EditText mEditTextSearch;

	@ViewInject(R.id.mImageViewImageView)
	private ImageView mImageViewImageView;

	@ViewInject(R.id.mImageViewSeach)
	private ImageView mImageViewSeach;
	
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	@ViewInject(R.id.mListViewActionSearch)
	private ListView mListViewActionSearch;

	/**
	 * Holds the 1-based page of the latest search request; it is raised before each footer load
	 * and lowered back if that request fails.
	 */
	private int PAGE = 1;
	private int PAGESIZE = 10;
	/**
	 * Taken from the "lng" and "lat" extras and sent as request headers; a missing extra is sent
	 * as the text "null".
	 */
	private String Longitude;
	private String Latitude;
	
	private DbUtils db;
	private DsHttpUtils http;

	@ViewInject(R.id.mGridViewHot)
	private GridView mGridViewHot;

	private HotSearchAdapter adapter;
	private ActionListAdapter actionListAdapter;
	private ArrayList<String> mHotSearch = new ArrayList<String>();
	private ArrayList<String> mHistoryData = new ArrayList<String>();
	@ViewInject(R.id.mTextViewHistory)
	private TextView mTextViewHistory;
	@ViewInject(R.id.mHistory)
	private LinearLayout mHistory;

	@ViewInject(R.id.mListViewgHistroy)
	private ListView mListViewgHistroy;

	private HistoryhAdapter otherAdapter;

	/**
	 * Holds the rows accumulated over all loaded pages; the result list's positions index into it.
	 */
	private ArrayList<Tree> mTreeList;
	
	/**
	 * Is 1 while the shared list shows stored history, whose last row is then the clear entry, and
	 * 2 while it shows server suggestions.
	 */
	protected int listType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.customTagPrefix="tree";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
	}

	@OnItemClick({R.id.mListViewgHistroy,R.id.mGridViewHot,R.id.mListViewActionSearch})
	public void  itemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.mListViewgHistroy:
			clickListView(position);
			break;
			
		case R.id.mGridViewHot:
			clickGirdView(position);
			break;
			
		case R.id.mListViewActionSearch:
			Intent intent = new Intent();
			intent.setClass(this, ActionDetailActivity.class);
			intent.putExtra("event_id",mTreeList.get(position).event_id);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@OnKey(R.id.mEditTextSearch)
	public boolean onKey(View v,int keyCode,KeyEvent event)
	{	
		// Checking ACTION_DOWN runs the search once per key press instead of also on key up.
		// Returning false lets the field still handle the key.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			String keyword = mEditTextSearch.getText().toString();
			if(!StringUtils.isNullOrEmpty(keyword)){
				PAGE = 1;
				isEnd = false;
				joinin(keyword);
				toSeach(keyword);
			}
			
		}
		return false;
	}

	
	private void clickListView(int position){
		if(listType == 1){
			// In history mode the last row is the clear entry appended by getSqlData, not a
			// keyword.
			if(position == mHistoryData.size()-1){
				toClearHistory();
			}else{
				clickItem(mHistoryData,position);
			}
		}else{
			clickItem(mHistoryData,position);
		}
	}
	
	private void clickItem(ArrayList<String> list,int position){
		// The watcher is removed while the text is set, so setText does not fire afterTextChanged
		// and its autocomplete request; it is added back afterwards.
		mEditTextSearch.removeTextChangedListener(mWatcher);
		mImageViewImageView.setVisibility(View.VISIBLE);
		mEditTextSearch.setText(list.get(position));
		mEditTextSearch.requestFocus();
		mEditTextSearch.setSelection(list.get(position).length());
		mEditTextSearch.setAlpha(1.0f);
		mEditTextSearch.addTextChangedListener(mWatcher);
		PAGE = 1;
		isEnd = false;
		joinin(list.get(position));
		toSeach(list.get(position));
	}

	private void clickGirdView(int position){
		mImageViewImageView.setVisibility(View.VISIBLE);
		// The first hot entry is never searched; only entries 1 onward start a search.
		if(position == 0){
		}else{
			clickItem(mHotSearch,position);
		}
	}

	
	/**
	 * Deletes every History row and hides the panel. mHistoryData keeps its old rows until
	 * getSqlData reloads it on the next tap on the field.
	 */
	private void toClearHistory() {
		try {
			mImageViewImageView.setVisibility(View.GONE);
			db.deleteAll(History.class);
			mHistory.setVisibility(View.GONE);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnClick({R.id.mIVBack,R.id.mEditTextSearch,R.id.mImageViewSeach,R.id.mImageViewImageView})
	private void onclick(View v){
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;

		case R.id.mEditTextSearch:
			// Reloads history from the database. The panel is shown, and the results list hidden,
			// only if at least one entry exists.
			getSqlData();
			if(mHistoryData.size()>0){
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
			// Emptying the field also fires the watcher, which hides the clear icon and dims the
			// field.
			mEditTextSearch.setText("");
			mHistory.setVisibility(View.GONE);
			mListViewActionSearch.setVisibility(View.GONE);
			mPullRefreshView.setVisibility(View.GONE);

			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds mHistoryData from the History table and appends the clear row only when the table
	 * has rows, so an empty table leaves the list empty. The list is switched to history mode
	 * either way.
	 */
	private void getSqlData() {
		mHistoryData.clear();
		listType = 1;
		otherAdapter.setHistory(true);

		List<History> list = new ArrayList<History>();
			try {
				list = db.findAll(History.class);
			} catch (DbException e) {
				e.printStackTrace();
			}

			if(list!=null && list.size() != 0){
				for (History history : list) {
					mHistoryData.add(history.name);
				}
				mHistoryData.add("清除历史记录");
			}
		
	}
	
	/**
	 * Deletes any stored row with the same name before saving, so searching a keyword again does
	 * not add a second row for it. A database error is only printed, and the search still goes
	 * ahead.
	 */
	private void joinin(String keyword){

		History history = new History();
		history.name = keyword;
		history.setId(32423);

		try {
			if(db.findAll(History.class)!=null){
				for (History data : db.findAll(History.class)) {
					if(history.name.equals(data.name)){
						db.delete(data);
					}
				}
				db.saveBindingId(history);
			}else{
				db.saveBindingId(history);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}


	private void cancelKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
	}

	private void initData() {
		db = DbUtils.create(this);
		http = new DsHttpUtils(this);
		Longitude = getIntent().getStringExtra("lng");
		Latitude = getIntent().getStringExtra("lat");
		mEditTextSearch.addTextChangedListener(mWatcher);

		adapter = new HotSearchAdapter(this, mHotSearch);
		mGridViewHot.setAdapter(adapter);
		getHotSearch();
		
		mPullRefreshView.setOnFooterLoadListener(this);
		// Only the footer load-more gesture is enabled; there is no pull-to-refresh.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);

		otherAdapter = new HistoryhAdapter(this, mHistoryData);
		mListViewgHistroy.setAdapter(otherAdapter);

		mTreeList = new ArrayList<Tree>();
		actionListAdapter = new ActionListAdapter(this, mTreeList,1);
		mListViewActionSearch.setAdapter(actionListAdapter);

	}

	/**
	 * Fills the hot grid from a fixed array of 12 entries; the index check keeps at most 12.
	 */
	private void getHotSearch() {
		mHotSearch.clear();
		String[] mHotSeachc = { "热门搜素", "青春期", "阅读", "旅游", "手工", "艺术",
				"儿童剧", "展览", "科技", "公益", "体育", "动漫" };
		for (int i = 0; i < mHotSeachc.length; i++) {
			if (i < 12) {
				mHotSearch.add(mHotSeachc[i]);
			}

		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Handles an autocomplete response; type 1 leaves the list untouched. The auto_complete array
	 * is flattened to text by stripping brackets and quotes, then split on commas, so ["a","b"]
	 * becomes the rows a and b.
	 */
	protected void fillData(String result, int type) {
		JSONObject msg;
		try {
			msg = new JSONObject(result);
			msg = msg.optJSONObject("data");

			if (type != 1 && msg != null) {
				String mHotSeach = msg.optString("auto_complete").replace("[", "").replace("]", "").replace("\"", "");
				// With no suggestions, the list switches back to the stored history.
				if(StringUtils.isNullOrEmpty(mHotSeach)){
					getSqlData();
				}else{
					listType = 2;
					otherAdapter.setHistory(false);
					mTextViewHistory.setVisibility(View.GONE);
					mHistoryData.clear();
					String[] mHotSeachc = mHotSeach.split(",");
					LogUtils.e(mHotSeach);
					for (int i = 0; i < mHotSeachc.length; i++) {
						mHistoryData.add(mHotSeachc[i]);

					}
					if(mHistoryData.size() > 0){
						mHistory.setVisibility(View.VISIBLE);
					}
				}
				otherAdapter.notifyDataSetChanged();
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Remembers the keyword in mKeyword so footer loads repeat it, then hides the keyboard. It
	 * posts the page, page size and keyword as body fields, with the location in headers.
	 */
	protected void toSeach(String keyword) {
		cancelKeyboard();
		mKeyword = keyword;
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + PAGE);
		params.addBodyParameter("pagesize", "" + PAGESIZE);
		params.addBodyParameter("keyword", keyword);
		params.addHeader("longitude",""+Longitude);
		params.addHeader("latitude",""+Latitude);

		http.send(HttpRequest.HttpMethod.POST, "https://api.service.example/event/search",
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						fillDataList(responseInfo.result);
						mHistory.setVisibility(View.GONE);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						// Rolling PAGE back means the next footer load asks for the same page
						// again; page 1 is never lowered.
						if (PAGE > 1) {
							PAGE--;
						}
						mHistory.setVisibility(View.GONE);
						mPullRefreshView.onFooterLoadFinish();
					}
				});
	}

	protected void fillDataList(String result) {
		// Page 1 replaces the previous results, and later pages are appended.
		if (PAGE == 1){
			mTreeList.clear();
		}
		List<String> list = new ArrayList<String>();
		list.add("data");
		try {
			ArrayList<Tree> mTreeListCurr = JsonUtils.getBeanList(result,
					list, "events", Tree.class);
			// An empty page marks the end, so further footer loads only show a toast. If parsing
			// throws, isEnd and the existing rows stay unchanged.
			if(mTreeListCurr.size() == 0){
				isEnd = true;
			}
			mTreeList.addAll(mTreeListCurr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if(mTreeList.size() > 0){
			mHistory.setVisibility(View.GONE);
			mListViewActionSearch.setVisibility(View.VISIBLE);
			mPullRefreshView.setVisibility(View.VISIBLE);
		}else{
			mListViewActionSearch.setVisibility(View.GONE);
			mPullRefreshView.setVisibility(View.GONE);
			mHistory.setVisibility(View.GONE);
		}
		
		actionListAdapter.notifyDataSetChanged();
		
		// Only a fresh search scrolls back to the top; appended pages keep the scroll position.
		if (PAGE == 1){
			mListViewActionSearch.setSelection(0);
		}
		// The footer spinner is stopped here on success and in onFailure on error, so every load
		// ends it.
		mPullRefreshView.onFooterLoadFinish();

	}


	/**
	 * Posts the field's current text to the autocomplete service. On success, fillData fills the
	 * shared list with type 2; failures are only logged.
	 */
	protected void getOtherWord(String keyword) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("keyword",
				mEditTextSearch.getText().toString());

		http.send(HttpRequest.HttpMethod.POST, "https://api.service.example/event/autocomplete",
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						listType = 2;
						fillData(responseInfo.result,listType);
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

	private boolean isEnd;
	private String mKeyword = "";

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {

		// At the end of the results no request is sent; the toast is shown and the footer spinner
		// is stopped right away.
		if(!isEnd){
			PAGE++;
			toSeach(mKeyword);
		}else{
		Toast.makeText(this, "已经加载完毕", 1000).show();
		mPullRefreshView.onFooterLoadFinish();
		}
	}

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
			// Empty text dims the field and hides the panel and the clear icon. Any other text
			// shows the clear icon and sends one autocomplete request per change.
			if (StringUtils.isNullOrEmpty(s.toString())) {
				mEditTextSearch.setAlpha(0.6f);
				mHistory.setVisibility(View.GONE);
				mImageViewImageView.setVisibility(View.GONE);
			}else{
				mImageViewImageView.setVisibility(View.VISIBLE);
				mEditTextSearch.setAlpha(1.0f);
				getOtherWord(s.toString());
			}

		}
	};
}
