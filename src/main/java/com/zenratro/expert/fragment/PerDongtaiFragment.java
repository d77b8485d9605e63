/*
 * Inflates the per_dongtai layout and keeps the hosting PersonInfomationActivity as its context.
 * It registers as both the header-refresh and the footer-load listener type of
 * AbPullToRefreshView, but both callback bodies are empty, so a pull here sends no request and
 * changes no view.
 */
package com.zenratro.expert.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.PersonInfomationActivity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;

public class PerDongtaiFragment extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private View view;
	private Context mContext;
	private AbPullToRefreshView mPullRefreshView;
	private ListView lv_dongtai;
	private PersonInfomationActivity mActivity;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private DsHttpUtils mDsHttpUtils;
	private int pageSize = 10;
	private int mCurrentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Throws ClassCastException unless the host is PersonInfomationActivity.
		mActivity = (PersonInfomationActivity) getActivity();
		mContext = mActivity;
		view=inflater.inflate(R.layout.per_dongtai, null);
		return view;
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
	
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		
	}

}
