/*
 * Shows a discovery tab that inflates its own layout, shows the host activity's shared header with
 * a fixed title, and opens an activity when one of its rows is tapped.
 */
package com.zenratro.expert.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.NearByActionActivity;
import com.zenratro.expert.activity.NearByTreeActivity;
import com.zenratro.expert.activity.TreeActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FragmentPage2 extends Fragment {

	@ViewInject(R.id.mRelativeLayoutLocationTree)
	private RelativeLayout mRelativeLayoutLocationTree;
	@ViewInject(R.id.mRelativeLayoutLocationAction)
	private RelativeLayout mRelativeLayoutLocationAction;
	@ViewInject(R.id.mIRelativeLayoutAction)
	private RelativeLayout mIRelativeLayoutAction;
	@ViewInject(R.id.mRelativeLayoutZenratroDaren)
	private RelativeLayout mRelativeLayoutZenratroDaren;
	private View mInclude;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_2, container, false);
		// Binds the @ViewInject fields and registers the @OnClick handler below on the listed ids
		// inside mView; without this call no tap on these rows reaches onclick.
		ViewUtils.inject(this,mView);
		initView();
		return mView;

	}
	@OnClick({R.id.mIRelativeLayoutAction,R.id.mRelativeLayoutLocationTree,R.id.mRelativeLayoutLocationAction,R.id.mRelativeLayoutZenratroDaren})
	private void onclick(View view) {
		// Each handled case builds an explicit intent to one activity class and starts it from the
		// host activity's context.
		switch (view.getId()) {
		case R.id.mIRelativeLayoutAction:
			Intent mIntent2today = new Intent();
			mIntent2today.setClass(getActivity(), TreeActivity.class);
			startActivity(mIntent2today);
			break;
		case R.id.mRelativeLayoutLocationTree:
			Intent mIntentNearByTree = new Intent();
			mIntentNearByTree.setClass(getActivity(), NearByTreeActivity.class);
			startActivity(mIntentNearByTree);
			break;
			
		case R.id.mRelativeLayoutLocationAction:
			Intent mIntentNearByAction = new Intent();
			mIntentNearByAction.setClass(getActivity(), NearByActionActivity.class);
			startActivity(mIntentNearByAction);
			break;
		default:
			break;
		}
	}
	private void initView() {
		// These lookups search the host activity's views, not this fragment's layout, so the
		// activity must contain mInclude and mTVtitle and the fragment must already be attached
		// when onCreateView runs.
		mInclude = getActivity().findViewById(R.id.mInclude);
		mInclude.setVisibility(View.VISIBLE);
		((TextView) (getActivity().findViewById(R.id.mTVtitle))).setText("发现");
	}
}
