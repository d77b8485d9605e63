/*
 * Lets the user search experts by keyword. Pressing Enter or tapping a history entry saves the
 * keyword to the local ExpertHistory table, then posts it with a page number to the search
 * endpoint; the returned user_list fills the result list. Tapping the input box reloads the saved
 * history into the same string list that can also hold autocomplete suggestions, and listType
 * tells the two apart. PAGE and mKeyword are shared by the search call, its callbacks and the
 * footer load listener, so loading another page reuses the last submitted keyword. Old results are
 * cleared only when a response arrives while PAGE is 1.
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
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.data.ExpertHistory;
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
 * ContentView supplies the layout, and ViewUtils.inject in onCreate binds every ViewInject field
 * and the OnClick, OnItemClick and OnKey handlers below.
 */
@ContentView(R.layout.search)
public class SearchExpertActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener{
	@ViewInject(R.id.mEditTextSearch)
	private EditText mEditTextSearch;
	@ViewInject(R.id.mImageViewSeach)
	private ImageView mImageViewSeach;
	@ViewInject(R.id.mHistory)
	private LinearLayout mHistory;
	@ViewInject(R.id.mListViewgHistroy)
	private ListView mListViewgHistroy;
	@ViewInject(R.id.mListViewActionSearch)
	private ListView mListViewActionSearch;
	@ViewInject(R.id.mImageViewImageView)
	private ImageView mImageViewImageView;
	@ViewInject(R.id.mGridViewHot)
	private GridView mGridViewHot;
	@ViewInject(R.id.mTextViewHistory)
	private TextView mTextViewHistory;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	
	private AllProAdapter actionListAdapter;
	private HistoryhAdapter otherAdapter;
	private DbUtils db;
	/**
	 * 1 means mHistoryData holds stored history followed by a clear entry; 2 means it holds
	 * autocomplete suggestions with no clear entry.
	 */
	protected int listType;
	private int position;
	private DsHttpUtils http;
	/**
	 * One-based page sent with each request: reset to 1 for a new keyword, raised by onFooterLoad
	 * and lowered again when a request fails.
	 */
	private int PAGE=1;
	private int PAGESIZE = 10;
	/**
	 * Backing list of otherAdapter, shared by the history and suggestion modes, so every change
	 * must be followed by notifyDataSetChanged.
	 */
	private ArrayList<String> mHistoryData = new ArrayList<String>();
	private ArrayList<ExpertEntity> mProfresorEntitys = new ArrayList<ExpertEntity>();
	private VoiceIndex mVoiceIndex;
	/**
	 * Message code 6603 opens the soft keyboard on the search box; initData posts it with a 100 ms
	 * delay.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6603:{
			StringUtils.openKeybord(mEditTextSearch, SearchExpertActivity.this);
		}
			break;
		default:
			break;
		}	
		}};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		LogUtils.customTagPrefix="tree";
		LogUtils.allowI=false;
		// Must run before initData, which dereferences the injected views.
		ViewUtils.inject(this);
		initData();
	}
	
	
	/**
	 * History items go to clickListView, and result items open ProfessorActivity with the user id
	 * and name at that position; the hot grid has no case, so its clicks do nothing.
	 */
	@OnItemClick(value = { R.id.mListViewgHistroy, R.id.mListViewActionSearch, R.id.mGridViewHot })
	public void itemClick(AdapterView<?> listView, View parent, int position, long id) {
		switch (listView.getId()) {
		case R.id.mListViewgHistroy:
			clickListView(position);
				break;
			case R.id.mListViewActionSearch:
					Intent intent=new Intent();
					intent.putExtra("userid", mProfresorEntitys.get(position).user_id);
					intent.putExtra("username", mProfresorEntitys.get(position).name);
					intent.setClass(this,  ProfessorActivity.class);
					startActivity(intent);
				break;
			default:
				break;
			}
		}

	
	
	@OnKey(R.id.mEditTextSearch)
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	// Only the key-down half of Enter searches, so one press runs one search; returning false
	// leaves the event unconsumed.
	if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
		String string = mEditTextSearch.getText().toString();
		if (!StringUtils.isNullOrEmpty(string)) {
			// Must be reset before toSeach, because fillDataList clears old results only when PAGE
			// is 1.
			PAGE = 1;
			joinin(string);
			toSeach(string);// 搜索请求
		}
	}
	return false;
}

	/**
	 * 点击列表item事件，历史记录的最后一项为清除历史记录
	 * @param position 
	 */
	private void clickListView(int position) {
		// In history mode the last entry is the clear label appended by getSqlData; with three
		// stored keywords the size is 4 and position 3 clears. In suggestion mode every position
		// searches.
		if (listType == 1) {
			if (position == mHistoryData.size() - 1) {
				toClearHistory();// 清楚历史记录
			} else {
				clickItem(mHistoryData,position);// 查询
			}
		} else {
			clickItem(mHistoryData,position);// 查询
		}
	}
	/**
	 * 将选中的条目填入输入框并搜索
	 * @param list 历史记录或联想数据
	 * @param position 
	 */
	private void clickItem(ArrayList<String> list, int position ) {
		// The watcher is detached while the text is set programmatically and reattached
		// afterwards, and its visual effects are applied by hand in between.
		mEditTextSearch.removeTextChangedListener(mWatcher);
		mImageViewImageView.setVisibility(View.VISIBLE);//清除一键文本框
		mEditTextSearch.setText(list.get(position));//搜索之后，将历史记录或者自动填充上传到edttex显示
		mEditTextSearch.requestFocus();//获取焦点
		mEditTextSearch.setSelection(list.get(position).length());
		mEditTextSearch.setAlpha(1);//设置透明度
		mEditTextSearch.addTextChangedListener(mWatcher);
		PAGE = 1;
		joinin(list.get(position));
		toSeach(list.get(position));
	}

	/**清除历史记录**/
	private void toClearHistory() {
		try {
			
			mImageViewImageView.setVisibility(View.GONE);//清除一键文本框
			// Removes every stored row; mHistoryData is rebuilt from the table the next time the
			// box is tapped.
			db.deleteAll(ExpertHistory.class);
			mHistory.setVisibility(View.GONE);
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnClick({R.id.mIVBack ,R.id.mEditTextSearch ,R.id.mImageViewSeach, R.id.mImageViewImageView})
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			cancelKeyboard();
			finish();
			break;
		case R.id.mEditTextSearch: // 输入框
			// The history is reloaded on every tap, and the panel is shown only if at least one
			// keyword is stored, which makes the list hold at least two entries.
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
		case  R.id.mImageViewImageView://清除文字
			
			// Setting empty text fires the watcher, which also dims the box and hides the clear
			// button.
			mEditTextSearch.setText("");
			mHistory.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * A null result or an empty table leaves mHistoryData empty, so no clear entry is appended; a
	 * database error is printed and treated the same way.
	 */
	private void getSqlData() {
		mHistoryData.clear();
		listType = 1;
		otherAdapter.setHistory(true);
		List<ExpertHistory> list = new ArrayList<ExpertHistory>();
		try {
			list = db.findAll(ExpertHistory.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list != null && list.size() != 0) {
			for (ExpertHistory sequenceEntity : list) {// 存入到list里面
				mHistoryData.add(sequenceEntity.name);
			}
			mHistoryData.add("清除历史记录");
		}
	}
	/**
	 * Deletes every stored row with the same name before saving, so a keyword appears only once in
	 * the history.
	 */
	private void joinin( String string) {
		ExpertHistory cal_history = new ExpertHistory();
	     cal_history.name = string;
	     cal_history.setId(32423);
	     try {
	      if(db.findAll(ExpertHistory.class)!= null){
	      for(ExpertHistory classhislst:db.findAll(ExpertHistory.class)){//避免重复的选项,如果在添加的选项在数据库中，删除数据库中相同的数据
	       if(cal_history.name.equals(classhislst.name)) db.delete(classhislst);
	      }
	      db.saveBindingId(cal_history);
	      }else{
	      db.saveBindingId(cal_history);
	      }
	     } catch (DbException e) {
	      e.printStackTrace();
	     }
	}
	/**
	 * 文本框输入监听
	 */
	TextWatcher mWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int after,
				int count) {

		}

		// Empty text dims the box to 0.6 alpha and hides the history panel and clear button; any
		// text shows the button at full alpha. Typing never starts a search.
		public void afterTextChanged(Editable s) {
			if (StringUtils.isNullOrEmpty(s.toString())) {
				mEditTextSearch.setAlpha(0.6f);
				mHistory.setVisibility(View.GONE);
				mImageViewImageView.setVisibility(View.GONE);
				} else {
					mImageViewImageView.setVisibility(View.VISIBLE);//清除一键文本框
					mEditTextSearch.setAlpha(1);//设置透明度
			}
		}};

	/**
	 * 取消键盘
	 */
	private void cancelKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);  
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The database and HTTP helpers are created first because the click, key and paging
		// handlers all use them.
		db=DbUtils.create(this);
		http=new DsHttpUtils(this);
		mEditTextSearch.setHint("输入课程关键字，老师名字");
		 mGridViewHot.setVisibility(View.GONE);

		mPullRefreshView.setOnFooterLoadListener(this);
		// Only footer loading is enabled, and it calls onFooterLoad.
		mPullRefreshView.setPullRefreshEnable(false);//禁用下拉刷新
		mPullRefreshView.setLoadMoreEnable(true);//设置上拉加载
		
		otherAdapter = new HistoryhAdapter(this, mHistoryData);
		mListViewgHistroy.setAdapter(otherAdapter);
		//其他，搜索结果
		mProfresorEntitys = new ArrayList<ExpertEntity>();
		actionListAdapter = new AllProAdapter(this, mProfresorEntitys,1);
		mListViewActionSearch.setAdapter(actionListAdapter);
		mEditTextSearch.addTextChangedListener(mWatcher);

		mHandler.sendEmptyMessageDelayed(6603, 100);//弹出键盘
	}
	//联想搜索返回的数据，type为1时不处理
	protected void fillData(String result ,int type){
		try {
			JSONObject msg = new JSONObject(result);
			JSONObject data= msg.optJSONObject("data");
			if (type != 1) {
				String  mHotSeach=data.optString("auto_complete").replace("[", "").replace("]", "").replace("\"", "");
				if(StringUtils.isNullOrEmpty(mHotSeach)){
					listType = 1;
					otherAdapter.setHistory(true);
				}else{
					listType = 2;
					otherAdapter.setHistory(false);
				mTextViewHistory.setVisibility(View.GONE);
				mHistoryData.clear();
				String [] mHotSeachc = mHotSeach.split(",");
				LogUtils.e(mHotSeach);
				for (int i = 0 ; i< mHotSeachc.length ; i++) {
					mHistoryData.add(mHotSeachc[i]);
				}//有联想数据时展开列表
				if(mHistoryData.size()>0){
					mHistory.setVisibility(View.VISIBLE);
				}
			}
				otherAdapter.notifyDataSetChanged();
		}} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	//搜索
	protected void toSeach(String keyword) {
		// Hides the keyboard and remembers the keyword so later page loads send the same one.
		cancelKeyboard();
		mKeyword = keyword;
		RequestParams params=new RequestParams();
		params.addBodyParameter("page", PAGE+"");
		params.addBodyParameter("keyword", keyword);
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/expert/search",
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---"+ responseInfo.result);
						fillDataList(responseInfo.result);
						mHistory.setVisibility(View.GONE);
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--"+ msg);
						// Undoing the increment makes the next footer load ask for the same page
						// again: if page 3 fails, PAGE drops to 2 and the next load requests 3.
						// Page 1 is never lowered.
						if (PAGE > 1) PAGE--;
						mHistory.setVisibility(View.GONE);
						mPullRefreshView.onFooterLoadFinish();
					}
				});
	}
	//搜索结果返回的数据
	protected void fillDataList(String result) {
		// A first page starts a fresh result set and clears the end flag. A page with no entries
		// sets isEnd, and a parse exception is printed while the results so far are kept.
		if(PAGE == 1){
			mProfresorEntitys.clear();
			isEnd = false;
			}
		List<String>key = new ArrayList<String>();
		List<ExpertEntity> listExpert = new ArrayList<ExpertEntity>();
		key.add("data");
		try {
			listExpert = JsonUtils.getBeanList(result,key, "user_list",ExpertEntity.class);
			if(listExpert.size()==0){
				isEnd = true;
			}
			mProfresorEntitys.addAll(listExpert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mProfresorEntitys.size()>0){
			mHistory.setVisibility(View.GONE);
			mListViewActionSearch.setVisibility(View.VISIBLE);
			mPullRefreshView.setVisibility(View.VISIBLE);
		}else{
			mListViewActionSearch.setVisibility(View.GONE);
			mPullRefreshView.setVisibility(View.GONE);
			mHistory.setVisibility(View.GONE);
		}
		actionListAdapter.notifyDataSetChanged();
		// Only a new search scrolls back to the top, so appended pages keep the user's scroll
		// position.
		if(PAGE == 1){
		mListViewActionSearch.setSelection(0);
		}
		mPullRefreshView.onFooterLoadFinish();

	}
	/**
	 * Set when a page comes back empty; onFooterLoad then shows a toast instead of requesting
	 * more.
	 */
	private boolean  isEnd= false;
	private String mKeyword = "";
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		
		// PAGE is incremented before the request, and the keyword of the last search is reused. Text
		// edited without pressing Enter is therefore not used for the next page.
		if(!isEnd){
			PAGE++;
			 String string = mKeyword;
			toSeach(string);
		}else{
			// The footer is finished here too, otherwise its loading indicator would stay visible.
			Toast.makeText(this, "已经加载完毕", 0).show();
			mPullRefreshView.onFooterLoadFinish();
		}
	}
}
