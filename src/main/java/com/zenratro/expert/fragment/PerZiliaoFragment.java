/*
 * Inflates the per_ziliao layout inside a PersonInfomationActivity host. Its initViews and
 * initData bodies are empty, so the three TextView fields are never bound or filled.
 */
package com.zenratro.expert.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.PersonInfomationActivity;

public class PerZiliaoFragment extends Fragment{
	private View view;
	private PersonInfomationActivity mActivity;
	private TextView mTVIntroduction;
	private TextView mTVTime;
	private TextView mTVVideoTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.per_ziliao, null);
		// The cast fails unless the host is PersonInfomationActivity.
		mActivity=(PersonInfomationActivity) getActivity();
		initViews();
		initData();
		return view;
	}

	private void initViews() {
	}

	public void initData() {
	}
}
