/*
 * Shows the title, introduction and creation time of the video that the hosting
 * VideoDetailActivity holds in mResult. The views are looked up first and filled once in
 * onCreateView. initData is public, so it can be called again with another video while the views
 * exist.
 */
package com.zenratro.expert.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.data.QueryResult;
import com.zenratro.expert.data.Video;
import com.zenratro.expert.utils.StringUtils;

public class VideoIntroductionFragment extends Fragment {
	private View view;
	private TextView mTVIntroduction;
	private TextView mTVTime;
	private TextView mTVVideoTitle;
	VideoDetailActivity mActivity;
	private QueryResult<Video> mResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.video_introduction_frag, null);
		mActivity = (VideoDetailActivity) getActivity();
		initViews();
		// The result is read once at creation, so a video the activity loads later appears only
		// through a call to initData.
		mResult = mActivity.mResult;
		if (mResult != null && mResult.getmVideo() != null) {
			initData(mResult.getmVideo());
		}
		return view;
	}

	private void initViews() {
		mTVIntroduction = (TextView) view.findViewById(R.id.mTVIntroduction);
		mTVVideoTitle = (TextView) view.findViewById(R.id.mTVVideoTitle);
		mTVTime = (TextView) view.findViewById(R.id.mTVTime);
	}

	/**
	 * Each field is set only when its value is non-empty, so an empty or null value leaves that
	 * view's text unchanged. The method throws if called before onCreateView has looked up the
	 * views.
	 */
	public void initData(Video mVideo) {
		if (mVideo != null) {
			if (!StringUtils.isNullOrEmpty(mVideo.title)) {
				mTVVideoTitle.setText(mVideo.title);
			}
			if (!StringUtils.isNullOrEmpty(mVideo.introduction)) {
				mTVIntroduction.setText(mVideo.introduction);
			}
			if (!StringUtils.isNullOrEmpty(mVideo.created_at)) {
				mTVTime.setText(mVideo.created_at);
			}
		}
	}
}
