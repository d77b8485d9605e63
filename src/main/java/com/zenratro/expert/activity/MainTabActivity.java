/*
 * Hosts the app's five main sections behind a bottom bar built in code, with one fragment shown at
 * a time and found by its index as a string tag. The message-tab badge is the sum of stored
 * counters, recomputed at start and on each "login_success" broadcast, and passed on to the
 * message fragment when its view exists. A chat connection listener sends the user to login when
 * the account is reported signed in elsewhere. The isConflict flag survives a saved state, so a
 * rebuilt screen goes straight to login instead of restoring its fragments.
 */
package com.zenratro.expert.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.fragment.CircleFragment2;
import com.zenratro.expert.fragment.FragmentPage3;
import com.zenratro.expert.fragment.FragmentPage4;
import com.zenratro.expert.fragment.FragmentPage5;
import com.zenratro.expert.fragment.XueTanFragment;
import com.zenratro.expert.hx.HXSDKHelper;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsShareUtils;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 主界面：底部5个tab，每个tab是一个Fragment，显示在realtabcontent里；标题栏mInclude由各Fragment自己设置。
 * 切换tab时把旧Fragment detach、新的attach，所以每次切回来Fragment都会重新走onCreateView（刷新标题、红点）。
 */
@ContentView(R.layout.main_tab_layout)
public class MainTabActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(android.R.id.tabs)
	private LinearLayout mTabs;
	/**
	 * mFragments, mIcons and mTexts are parallel arrays indexed by tab; they must keep the same
	 * length, and index 3 is the tab whose badge views are looked up.
	 */
	private final Class<?>[] mFragments = { XueTanFragment.class, CircleFragment2.class, FragmentPage3.class,
			FragmentPage4.class, FragmentPage5.class };
	private final int[] mIcons = { R.drawable.main1, R.drawable.main2, R.drawable.main3, R.drawable.main4,
			R.drawable.main5 };
	private final String[] mTexts = { "学堂", "圈子", "专家", "消息", "我的" };
	/** 消息tab的未读数 */
	private View mMainXiaoiTiaoshu;
	/**
	 * Set only while building tab 3; refreshBadges dereferences both, so it may run only after the
	 * tab loop.
	 */
	private TextView mTextViewMessageNumber;
	/** 环信账号在别处登录：重建界面时回到登录页 */
	public boolean isConflict = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshBadges();
		}
	};

	/** 环信账号在别处登录：退出环信，去登录页 */
	private EMConnectionListener mConnectionListener = new EMConnectionListener() {
		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(final int error) {
			// The listener may be called off the UI thread, so the work hops to the UI thread
			// before touching the activity.
			runOnUiThread(new Runnable() {
				public void run() {
					// Only the conflict error acts; other disconnects are ignored, and isFinishing
					// keeps a repeat callback from opening login twice.
					if (error == EMError.CONNECTION_CONFLICT && !isFinishing()) {
						isConflict = true;
						HXSDKHelper.getInstance().logout(false, null);
						startActivity(new Intent(MainTabActivity.this, LoginActivity.class));
						finish();
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the flag written in onSaveInstanceState.
		boolean conflict = savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false);
		// 冲突后重建时不恢复tab的Fragment: 直接去登录页
		super.onCreate(conflict ? null : savedInstanceState);
		if (conflict) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		ViewUtils.inject(this);
		for (int i = 0; i < mFragments.length; i++) {
			// Inflated against mTabs without attaching, then added with zero width and weight 1,
			// so the five tabs split the bar evenly.
			View tab = LayoutInflater.from(this).inflate(R.layout.tab_item_view, mTabs, false);
			((ImageView) tab.findViewById(R.id.imageview)).setImageResource(mIcons[i]);
			((TextView) tab.findViewById(R.id.textview)).setText(mTexts[i]);
			if (i == 3) {
				mMainXiaoiTiaoshu = tab.findViewById(R.id.mMainXiaoiTiaoshu);
				mTextViewMessageNumber = (TextView) tab.findViewById(R.id.mTextViewMessageNumber);
			}
			// The tag is a boxed Integer; onClick compares it with equals(i), so it must stay an
			// Integer for a tab to match.
			tab.setTag(i);
			tab.setOnClickListener(this);
			mTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// Selecting tab 0 by hand creates the first fragment before anything else runs.
		onClick(mTabs.getChildAt(0));
		registerReceiver(mReceiver, new IntentFilter("login_success"));
		EMChatManager.getInstance().addConnectionListener(mConnectionListener);
		refreshBadges();
	}

	/** 点tab：显示它的Fragment，其余的detach */
	@Override
	public void onClick(View tab) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			// Lookup by tag also finds fragments restored from a saved state, so they are reused
			// rather than added twice.
			Fragment f = fm.findFragmentByTag("" + i);
			boolean selected = tab.getTag().equals(i);
			if (selected && f == null) {
				// Fragment.instantiate builds the fragment from its class name, which needs a
				// public no-argument constructor.
				ft.add(R.id.realtabcontent, Fragment.instantiate(this, mFragments[i].getName()), "" + i);
			} else if (selected) {
				ft.attach(f);
			} else if (f != null && !f.isDetached()) {
				ft.detach(f);
			}
			mTabs.getChildAt(i).setSelected(selected);
			((TextView) mTabs.getChildAt(i).findViewById(R.id.textview))
					.setTextColor(getResources().getColor(selected ? R.color.main : R.color.ds696969));
		}
		ft.commit();
		// Running the commit at once means findFragmentByTag and getView in refreshBadges see the
		// new state straight away.
		fm.executePendingTransactions();
	}

	/** 按存下的"download"刷新消息tab和消息页的红点；未登录不显示 */
	private void refreshBadges() {
		DsShareUtils share = new DsShareUtils(this);
		VersionDownLoad v = share.getEntryForShare("download", VersionDownLoad.class);
		// Zero without a "download" entry or without a logged-in user; otherwise the five badge
		// fields, each passed through FragmentPage4.num, are added. If num gave 2, 0, 1, 0 and 3,
		// the badge would read 6.
		int num = v == null || share.getEntryForShare("Userinfo", UserInfo.class) == null ? 0
				: FragmentPage4.num(v.consult_badge) + FragmentPage4.num(v.consult2_badge)
						+ FragmentPage4.num(v.dialog_badge) + FragmentPage4.num(v.message_badge)
						+ FragmentPage4.num(v.sns_badge);
		mTextViewMessageNumber.setText("" + num);
		mMainXiaoiTiaoshu.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		Fragment f = getSupportFragmentManager().findFragmentByTag("3");
		// The message fragment is refreshed only while it exists and has a view; a detached one
		// has no view and updates when it is shown again.
		if (f != null && f.getView() != null) {
			((FragmentPage4) f).refreshBadges();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isConflict", isConflict);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// mTabs is null only when onCreate returned early for a conflict, and then nothing was
		// registered.
		if (mTabs != null) {
			unregisterReceiver(mReceiver);
			EMChatManager.getInstance().removeConnectionListener(mConnectionListener);
		}
		super.onDestroy();
	}
}
