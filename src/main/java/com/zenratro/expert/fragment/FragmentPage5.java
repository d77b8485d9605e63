package com.zenratro.expert.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.FocusActionActivity;
import com.zenratro.expert.activity.FocusFensi;
import com.zenratro.expert.activity.FocusPostActivity;
import com.zenratro.expert.activity.FocusProfressorActivity;
import com.zenratro.expert.activity.FocusTreeActivity;
import com.zenratro.expert.activity.IncomeOrPayListActivity;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.MyInformationActivity;
import com.zenratro.expert.activity.SettingActivity;
import com.zenratro.expert.activity.VideoClassHistroyActivity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的tab：个人信息、关注的专家/达人/大树、我的粉丝、发表的帖子、关注的活动、支付/收入、往期课程、设置
 */
public class FragmentPage5 extends Fragment {
	@ViewInject(R.id.mImageViewHeader)
	private ImageView mImageViewHeader;
	@ViewInject(R.id.mTVName)
	private TextView mTVName;
	@ViewInject(R.id.tv_shouru)
	private TextView tv_shouru;
	@ViewInject(R.id.mHistory)
	private TextView mHistory;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_5, container, false);
		ViewUtils.inject(this, view);
		mDsShareUtils = new DsShareUtils(getActivity());
		((TextView) getActivity().findViewById(R.id.mTVtitle)).setText("我的");
		getActivity().findViewById(R.id.mTVRight).setVisibility(View.GONE);
		getActivity().findViewById(R.id.mInclude).setVisibility(View.VISIBLE);
		return view;
	}

	/** 每次回来都重读用户（改资料、登录、退出后） */
	@Override
	public void onResume() {
		super.onResume();
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		boolean expert = mUserInfo != null && ("1".equals(mUserInfo.is_pro) || "1".equals(mUserInfo.is_expert));
		mTVName.setText(mUserInfo == null ? "点击登录" : mUserInfo.name);
		mImageViewHeader.setImageResource(R.drawable.unlogin_index);
		if (mUserInfo != null && mUserInfo.avatar != null) {
			BitmapHelp.getBitmapUtils(getActivity(), 4).display(mImageViewHeader, mUserInfo.avatar);
		}
		// 收入只有专家有；专家看往期课程，其他人看收听记录
		tv_shouru.setVisibility(expert ? View.VISIBLE : View.GONE);
		mHistory.setText(expert ? "往期课程" : "收听记录");
	}

	@OnClick({ R.id.mRelativeLayoutHeader, R.id.mRelativeLayoutZhuanjia, R.id.mRelativeLayoutZenratroDaren,
			R.id.rl_guanzhu, R.id.tv_fensi_num, R.id.mRelativeLayoutHuati, R.id.mRelativeLayoutHuodong,
			R.id.mTextViewpay, R.id.tv_shouru, R.id.mHistory, R.id.mRelativeLayoutShezhi })
	private void onclick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mRelativeLayoutHeader:
			intent.setClass(getActivity(), MyInformationActivity.class);
			break;
		case R.id.mRelativeLayoutZenratroDaren:
			intent.putExtra("type", "800");// 达人：同一页面，接着往下
		case R.id.mRelativeLayoutZhuanjia:
			intent.setClass(getActivity(), FocusProfressorActivity.class);
			break;
		case R.id.rl_guanzhu:
			intent.setClass(getActivity(), FocusTreeActivity.class);
			break;
		case R.id.tv_fensi_num:
			intent.setClass(getActivity(), FocusFensi.class);
			break;
		case R.id.mRelativeLayoutHuati:
			intent.setClass(getActivity(), FocusPostActivity.class);
			break;
		case R.id.mRelativeLayoutHuodong:
			intent.setClass(getActivity(), FocusActionActivity.class);
			break;
		case R.id.mTextViewpay:
		case R.id.tv_shouru:
			intent.setClass(getActivity(), IncomeOrPayListActivity.class).putExtra("type",
					v.getId() == R.id.tv_shouru ? 2 : 1);
			break;
		case R.id.mHistory:
			startActivity(intent.setClass(getActivity(), VideoClassHistroyActivity.class));
			return;
		case R.id.mRelativeLayoutShezhi:
			startActivity(intent.setClass(getActivity(), SettingActivity.class));
			return;
		}
		// 其余都要登录
		if (mUserInfo == null) {
			intent = new Intent(getActivity(), LoginActivity.class).putExtra("isFromMy", true);
		}
		startActivity(intent);
	}
}
