/*
 * Runs the messages tab. It shows three rows with badges read from the stored "download" entry.
 * onCreateView sets the host header, starts getFans to fetch fresh counts, save them and broadcast
 * "login_success", and onResume redraws the badges from storage. A tap on any row opens login when
 * no user is stored, and otherwise opens the screen for that row.
 */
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
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.SmsConsultActivity;
import com.zenratro.expert.activity.SmsQuanActivity;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;

/**
 * 消息tab：家长提问/课前提问(900)、我的消息(1000)、圈动态，各带红点
 */
public class FragmentPage4 extends Fragment {
	@ViewInject(R.id.mTextViewzixun)
	private TextView mTextViewzixun;
	@ViewInject(R.id.mImageViewNewZixun)
	private ImageView mImageViewNewZixun;
	@ViewInject(R.id.mImageViewNewLiuyan)
	private ImageView mImageViewNewLiuyan;
	@ViewInject(R.id.mTextViewQuanActionNumber)
	private TextView mTextViewQuanActionNumber;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_4, container, false);
		ViewUtils.inject(this, view);
		// Created here because onResume, which follows onCreateView, calls refreshBadges, which
		// needs it.
		mDsShareUtils = new DsShareUtils(getActivity());
		((TextView) getActivity().findViewById(R.id.mTVtitle)).setText("消息");
		getActivity().findViewById(R.id.mTVRight).setVisibility(View.GONE);
		getActivity().findViewById(R.id.mInclude).setVisibility(View.VISIBLE);
		getFans();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshBadges();
	}

	/** 按存下的"download"显示红点，未登录都不显示 */
	public void refreshBadges() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		VersionDownLoad v = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
		// When logged out, or when nothing is stored, a fresh entry is used, and num turns any
		// null or non-numeric count into 0.
		if (mUserInfo == null || v == null) {
			v = new VersionDownLoad();
		}
		// 专家、专业版用户看到的是家长的提问
		mTextViewzixun.setText(mUserInfo != null && ("1".equals(mUserInfo.is_pro) || "1".equals(mUserInfo.is_expert))
				? "家长提问" : "课前提问");
		// The dot shows when the two counts add up to more than 0, e.g. "2" and null give 2 + 0
		// and the dot is visible.
		mImageViewNewZixun.setVisibility(num(v.consult_badge) + num(v.consult2_badge) > 0 ? View.VISIBLE : View.GONE);
		mImageViewNewLiuyan.setVisibility(num(v.dialog_badge) + num(v.message_badge) > 0 ? View.VISIBLE : View.GONE);
		// The number text is always set, but the view stays visible only for a count above 0, e.g.
		// "abc" shows as 0 and is hidden.
		mTextViewQuanActionNumber.setText("" + num(v.sns_badge));
		mTextViewQuanActionNumber.setVisibility(num(v.sns_badge) > 0 ? View.VISIBLE : View.GONE);
	}

	/** 红点数是字符串，空或非数字算0 */
	public static int num(String badge) {
		try {
			// parseInt accepts a leading sign, so "-3" returns -3 and can cancel out another count
			// in the sums above.
			return Integer.parseInt(badge);
		} catch (Exception e) {
			return 0;
		}
	}

	@OnClick({ R.id.mRelativeLayoutZixun, R.id.mRelativeLayoutLiuYan, R.id.mRelativeLayoutQuanAction })
	private void onclick(View v) {
		// The stored user is read again on each tap, so logging in or out elsewhere takes effect
		// without recreating the fragment.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else if (v.getId() == R.id.mRelativeLayoutQuanAction) {
			startActivity(new Intent(getActivity(), SmsQuanActivity.class));
		} else {
			// The consult row sends type "900" and the message row sends "1000".
			startActivity(new Intent(getActivity(), SmsConsultActivity.class).putExtra("type",
					v.getId() == R.id.mRelativeLayoutZixun ? "900" : "1000"));
		}
	}

	/** 取最新红点数：存进"download"后广播"login_success" */
	private void getFans() {
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo == null) {
			return;
		}
		// The result only updates storage and the broadcast; this fragment's own badges change the
		// next time refreshBadges runs.
		new DsHttpUtils(getActivity()).send(HttpRequest.HttpMethod.POST,
				"https://api.parenting-app.example/user/" + mUserInfo.user_id + "/fansnum", new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Badges b = JsonUtils.getBean(responseInfo.result, Arrays.asList("data", "badges"), "", Badges.class);
							VersionDownLoad v = mDsShareUtils.getEntryForShare("download", VersionDownLoad.class);
							// If no entry was stored yet, a new one is created, so the counts are
							// still saved.
							if (v == null) {
								v = new VersionDownLoad();
							}
							v.dialog_badge = b.dialog_badge;
							v.sns_badge = b.sns_badge;
							v.message_badge = b.message_badge;
							v.consult_badge = b.consult_badge;
							v.consult2_badge = b.consult2_badge;
							mDsShareUtils.setShareForEntry("download", v);
							// Sent after the save so receivers reading "download" see the new
							// counts.
							getActivity().sendBroadcast(new Intent("login_success"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Failures are ignored, and the stored counts stay as they were.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
}
