/*
 * Shows one of two lists: a server-paged list of consultations when the intent's "type" extra is
 * 900, or the chat SDK's recent conversations for any other type. initData picks the adapter and
 * title, then calls refresh. refresh either loads a page (getActionListData → fillData), fetches
 * only the newest unseen items (isNew → fillNewData), moves a returned consult to the top, or
 * rebuilds the conversation list. The shared state is mTreeList, conversationList, PAGE, isEnd and
 * newCount, plus a "newconsult" counter and badge counts kept in shared preferences. Chat events
 * are received only between onResume and onStop.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ChatListAdapter;
import com.zenratro.expert.adapter.SmsConsultAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.Consult;
import com.zenratro.expert.data.SmsDetailEntity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.hx.DemoHXSDKHelper;
import com.zenratro.expert.hx.HXSDKHelper;
import com.zenratro.expert.hx.UserUtils;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询
 * 
 */
@ContentView(R.layout.smsconsult)
public class SmsConsultActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener, SmsChage, EMEventListener {

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;
	@ViewInject(R.id.mListViewSMS)
	private ListView mListViewSMS;

	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;
	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;

	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;

	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;

	private DsHttpUtils http;

	private SmsConsultAdapter adapter;

	private UserInfo mUserInfo;

	/**
	 * Parsed from the "type" intent extra: 900 selects the consultation list, and 1000 switches
	 * the endpoint to "dialog/index" and the JSON key to "dialogs".
	 */
	private int mFromType = 100;

	private ChatListAdapter mChatAdapter;

	/**
	 * Backing list of ChatListAdapter; refresh clears and refills this same instance so the
	 * adapter keeps seeing it.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();

	// 加载更多

	private int PAGESIZE = 10;
	/**
	 * 1-based page index: onFooterLoad increments it before a request, onFailure rolls it back,
	 * and fillData treats 1 as a full reload.
	 */
	private int PAGE = 1;

	// 记录点击位置

	private int mClickPostion;

	private DsShareUtils mDsShareUtils;

	/**
	 * Badge counters stored under "download"; setNewSms and onEvent modify them and write them
	 * back.
	 */
	private VersionDownLoad mVersion;

	/**
	 * Count of new items not yet fetched: loaded from the "newconsult" preference in onResume,
	 * incremented once per chat event in refreshUI, and used as the page size by isNew.
	 */
	private int newCount;

	/**
	 * Set once a page returns fewer than 10 items; after that onFooterLoad only shows a toast.
	 */
	private boolean isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		// Must run before initData, which reads the @ViewInject fields.
		ViewUtils.inject(this);
		initData();
	}

	@Override
	protected void onResume() {
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.pushActivity(this);

		// Delivery and read acks are registered but fall to the default branch of onEvent; only
		// new and offline messages trigger a refresh.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventDeliveryAck,
						EMNotifierEvent.Event.EventReadAck });

		// A positive stored count means items arrived while this screen was away; only those are
		// fetched (isNew) instead of reloading the whole list.
		newCount = mDsShareUtils.getIntForShare("newconsult", "newconsult");
		if (newCount > 0) {

			refresh(0, null, true);

		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);

		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();

		sdkHelper.popActivity(this);

		super.onStop();
	}

	private ArrayList<Consult> mTreeList;

	private void initData() {
		HXSDKHelper.getInstance().getNotifier().reset();
		mDsShareUtils = new DsShareUtils(this);
		mVersion = mDsShareUtils
				.getEntryForShare("download", VersionDownLoad.class);

		// Throws NumberFormatException if the "type" extra is missing or not numeric, so callers
		// must pass a numeric string.
		mFromType = Integer.parseInt(getIntent().getStringExtra("type"));

		// 用户信息

		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);

		http = new DsHttpUtils(this);
		mTreeList = new ArrayList<Consult>();

		conversationList.addAll(UserUtils.loadConversationsWithRecentChat());
		// Reset here because the initial refresh below loads everything fresh.
		mDsShareUtils.setIntForShare("newconsult", "newconsult", 0);
		if (mFromType == 900) {

			adapter = new SmsConsultAdapter(this, mTreeList);
			adapter.setMfromType(mFromType);
			adapter.setmUserInfo(mUserInfo);
			mListViewSMS.setAdapter(adapter);
			// is_pro or is_expert equal to "1" gives the "家长提问" title; otherwise it is "课前提问".
			if ("1".equals(mUserInfo.is_pro)) {
				mTVtitle.setText("家长提问");
			} else {
				if ("1".equals(mUserInfo.is_expert)) {
					mTVtitle.setText("家长提问");
				} else {
					mTVtitle.setText("课前提问");
				}

			}
			mPullRefreshView.setLoadMoreEnable(true);

		} else {

			mChatAdapter = new ChatListAdapter(this, conversationList);
			mListViewSMS.setAdapter(mChatAdapter);
			mChatAdapter.setmUserInfo(mUserInfo);
			mTVtitle.setText("我的消息");

			// The conversation list comes entirely from the local SDK, so there is nothing to
			// page.
			mPullRefreshView.setLoadMoreEnable(false);
		}

		refresh(0, null, false);

		// Static registration lets these detail screens call back into add, changeNomal and
		// changeVoice while they are open.
		ProfressorAnswerDetailActivity.setmSmsChage(this);

		SmsDeatailActivity.setmSmsChage(this);

		SettingChatUser.setmSmsChage(this);

		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);
	}

	@OnClick(R.id.mIVBack)
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			setResult(0);
			finish();
			break;
		}
	}

	/**
	 * POSTs the current PAGE and PAGESIZE; success hands the JSON to fillData, failure shows the
	 * network-error view.
	 */
	private void getActionListData() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("page", PAGE + "");
		params.addBodyParameter("pagesize", PAGESIZE + "");
		String getsmsconsult = "expert/consult/v2/list";
		if (mFromType == 900) {
			getsmsconsult = "expert/consult/v2/list";
		} else if (mFromType == 1000) {
			getsmsconsult = "dialog/index";
		}

		http.send(HttpRequest.HttpMethod.POST, "https://api.consult.example/" + getsmsconsult, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						mIncludeNull.setVisibility(View.GONE);
						fillData(responseInfo.result);

					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
						mTextViewWord.setText("");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);

						// Undo of onFooterLoad's increment: if PAGE went from 2 to 3 and the
						// request fails, it returns to 2, so the next footer load asks for page 3
						// again.
						if (PAGE > 1) {
							PAGE = PAGE - 1;
						}
						mPullRefreshView.onFooterLoadFinish();
						mTextViewWord.setText("请检查网络连接");
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
					}

				});
	}

	/**
	 * Requests page 1 with pagesize equal to newCount, so only the newest unseen items come back;
	 * for example, newCount 3 sends page=1&pagesize=3.
	 */
	private void isNew() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("page", 1 + "");
		final int asked = newCount;
		params.addBodyParameter("pagesize", asked + "");
		// Zeroed before sending so events arriving during the request count separately; on failure
		// the captured amount is added back, for example 3 asked plus 1 arrived gives 4.
		newCount = 0;
		String getsmsconsult = "expert/consult/v2/list";
		if (mFromType == 900) {
			getsmsconsult = "expert/consult/v2/list";
		} else if (mFromType == 1000) {
			getsmsconsult = "dialog/index";
		}

		http.send(HttpRequest.HttpMethod.POST, "https://api.consult.example/" + getsmsconsult, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						mIncludeNull.setVisibility(View.GONE);
						fillNewData(responseInfo.result);

					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						newCount += asked;
					}

				});
	}

	/**
	 * Parses data.dialogs or data.consults and inserts the items at index 0, so the newest appear
	 * on top; it then updates the badges.
	 */
	protected void fillNewData(String result) {

		List<String> list = new ArrayList<String>();
		list.add("data");

		try {

			ArrayList<Consult> mTreeListCurr;
			if (mFromType == 1000) {
				mTreeListCurr = JsonUtils.getBeanList(result, list, "dialogs",
						Consult.class);

			} else {
				mTreeListCurr = JsonUtils.getBeanList(result, list, "consults",
						Consult.class);

			}

			mTreeList.addAll(0, mTreeListCurr);
			adapter.notifyDataSetChanged();
			setNewSms(result);
		} catch (Exception e) {
			e.printStackTrace();

		}

		// Called even after a parse exception, so the footer's loading state always ends.
		mPullRefreshView.onFooterLoadFinish();

	}

	protected void fillData(String result) {

		List<String> list = new ArrayList<String>();
		list.add("data");

		try {
			// Page 1 means a full reload, so old rows are dropped before the new ones are
			// appended.
			if (PAGE == 1) {
				mTreeList.clear();
				adapter.notifyDataSetChanged();
			}

			ArrayList<Consult> mTreeListCurr;
			if (mFromType == 1000) {
				mTreeListCurr = JsonUtils.getBeanList(result, list, "dialogs",
						Consult.class);

			} else {
				mTreeListCurr = JsonUtils.getBeanList(result, list, "consults",
						Consult.class);

			}
			// A short page marks the end: for example, 7 items (fewer than 10) sets isEnd, and
			// later footer loads only toast.
			if (mTreeListCurr.size() < 10) {
				isEnd = true;
			}
			mTreeList.addAll(mTreeListCurr);
			adapter.notifyDataSetChanged();

			// The empty-state view is shown only when the first page itself is empty, not when a
			// later page adds nothing.
			if (PAGE == 1 && mTreeList.size() == 0) {
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				if (mFromType == 900) {
					mTextViewWord.setText("早一分开启咨询，孩子快成长一步");
				} else {
					mTextViewWord.setText("沟通从这里开始");
				}

				iv_nodata.setBackgroundResource(R.drawable.nodate_new);
			}

			setNewSms(result);
		} catch (Exception e) {
			e.printStackTrace();

		}

		mPullRefreshView.onFooterLoadFinish();

	}

	/**
	 * Copies the five counters from data.badges into mVersion, saves it under "download" and
	 * broadcasts "login_success"; any exception is printed and skips both the save and the
	 * broadcast.
	 */
	private void setNewSms(String json) {
		try {

			List<String> listso1 = new ArrayList<String>();
			listso1.add("data");
			listso1.add("badges");
			Badges mBadges = JsonUtils.getBean(json, listso1, "", Badges.class);
			mVersion.dialog_badge = mBadges.dialog_badge;
			mVersion.sns_badge = mBadges.sns_badge;
			mVersion.message_badge = mBadges.message_badge;
			mVersion.consult_badge = mBadges.consult_badge;
			mVersion.consult2_badge = mBadges.consult2_badge;

			mDsShareUtils.setShareForEntry("download", mVersion);
			Intent mIntent = new Intent("login_success");
			sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@OnItemClick(R.id.mListViewSMS)
	public void itemClick(AdapterView<?> parent, final View view,
			final int position, final long id) {
		HXSDKHelper.getInstance().getNotifier().reset();
		// Remembered for onActivityResult's reordering and for changeNomal and changeVoice.
		mClickPostion = position;
		try {
			if (mFromType == 900) {

				final Intent intent = new Intent();
				intent.setClass(SmsConsultActivity.this,
						ProfressorAnswerDetailActivity.class);
				intent.putExtra("consult_id", mTreeList.get(position).consult_id);
				// onActivityResult only reacts to request code 168 or result code 168, so this
				// screen's result matters only if it returns 168.
				startActivityForResult(intent, 888);

			} else {
				EMConversation conversation = conversationList.get(position);
				String username = conversation.getUserName();
				final Intent intent = new Intent();
				intent.setClass(SmsConsultActivity.this,
						SmsDeatailActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("mChatId", username);
				EMMessage lastMessage = conversation.getLastMessage();
				// If the last message's from_name is the user's own name, the user sent it and the
				// peer is in the to_* attributes; otherwise the peer is the sender. Any exception
				// here is caught below and the click does nothing.
				if (lastMessage.getStringAttribute("from_name").equals(
						mUserInfo.name)) {

					intent.putExtra("mChatName",
							lastMessage.getStringAttribute("to_name"));

					intent.putExtra("avatar",
							lastMessage.getStringAttribute("to_avatar"));

				} else {
					intent.putExtra("avatar",
							lastMessage.getStringAttribute("from_avatar"));
					intent.putExtra("mChatName",
							lastMessage.getStringAttribute("from_name"));

				}

				// SmsDeatailActivity从详情里面返回，刷新界面

				startActivityForResult(intent, 168);

			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Consult mode with returned data moves that consult to the top; with null data it fetches
		// the current PAGE again; chat mode rebuilds the conversation list and scrolls to the
		// clicked row.
		if (requestCode == 168 || resultCode == 168) {
			refresh(mClickPostion, data, false);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 加载更多

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Only consult mode pages.
		if (mFromType == 900) {
			if (!isEnd) {
				PAGE = PAGE + 1;
				getActionListData();
			} else {
				Toast.makeText(SmsConsultActivity.this, "已经加载完毕", 1000)
						.show();
				mPullRefreshView.onFooterLoadFinish();
			}

		}

	}

	@Override
	public void add(SmsDetailEntity sms, int mComePostion) {
		Consult mSms = mTreeList.get(mComePostion);

		if (StringUtils.isNullOrEmpty(sms.content)) {
			mSms.last_message = "[语音]";

		} else {
			mSms.last_message = sms.content;
		}
		mSms.last_message_send_time = sms.created_at;

		adapter.notifyDataSetChanged();

	}

	@Override
	public void changeNomal(int mComePostion) {
		// Uses mClickPostion, the row last opened; the mComePostion argument is not read.
		// changeVoice does the same.
		mTreeList.get(mClickPostion).is_read = "true";

		adapter.notifyDataSetChanged();

	}

	@Override
	public void changeVoice(int mComePostion) {
		mTreeList.get(mClickPostion).is_answer = "true";

		adapter.notifyDataSetChanged();

	}

	@Override
	public void clear(int mComePostion) {
	}

	@Override
	public void onEvent(com.easemob.EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: {
			final EMMessage message = (EMMessage) event.getData();
			runOnUiThread(new Runnable() {
				public void run() {
					if (mUserInfo != null) {
						int is_consult = message.getIntAttribute("is_consult", 0);
						// A message whose is_consult attribute is 168 bumps consult2_badge by one,
						// for example "4" becomes "5".
						if (is_consult == 168) {
							int num = Integer.parseInt(mVersion.consult2_badge) + 1;
							mVersion.consult2_badge = num + "";

						}
					}

					// Saved even when mUserInfo is null, in which case no counter is changed.
					mDsShareUtils.setShareForEntry("download", mVersion);
				}
			});

			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			refreshUI();

			break;
		}

		case EventOfflineMessage: {
			refreshUI();

			break;
		}
		case EventConversationListChanged: {
			refreshUI();
			break;
		}
		default:
			break;
		}
	}

	private void refreshUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				// One increment per event; in consult mode isNew then fetches that many newest
				// items and zeroes the count.
				newCount = newCount + 1;
				refresh(mListViewSMS.getSelectedItemPosition(), null, true);

			}
		});
	}

	/**
	 * isReturn non-null means returning from a detail screen with a changed Consult; isNew chooses
	 * between fetching only new items and loading PAGE.
	 */
	public void refresh(int position, Intent isReturn, boolean isNew) {
		if (mFromType == 900) {

			if (isReturn == null) {
				if (isNew) {
					isNew();
				} else {
					getActionListData();
				}
			} else {
				// 删除列表数据代替修改
				Consult consult = (Consult) isReturn
						.getSerializableExtra("result");
				// The item is removed and reinserted rather than updated in place, which moves it
				// to the top: a clicked row 4 becomes row 0.
				mTreeList.remove(mClickPostion);
				mTreeList.add(0, consult);
				adapter.notifyDataSetChanged();
				mListViewSMS.setSelection(0);
			}

		} else {
			// The chat branch always rebuilds from the SDK, regardless of isReturn or isNew.
			mIncludeNull.setVisibility(View.GONE);
			conversationList.clear();
			conversationList.addAll(UserUtils.loadConversationsWithRecentChat());
			// 除指定账号外，移除咨询会话
			if (!mUserInfo.user_id.equals("209")
					&& !mUserInfo.user_id.equals("3060")) {
				// Iterates backwards so each removal doesn't shift entries not yet checked;
				// conversations whose last message has is_consult 168 are hidden unless the user
				// id is one of the two listed.
				for (int i = conversationList.size() - 1; i > -1; i--) {
					int is_consult = conversationList.get(i).getLastMessage()
							.getIntAttribute("is_consult", 0);
					if (is_consult == 168) {
						conversationList.remove(i);
					}
				}
			}
			if (mChatAdapter != null) {
				mChatAdapter.notifyDataSetChanged();
			}
			// 列表为空判断
			if (conversationList.size() <= 0) {
				mDSloadview.setVisibility(View.GONE);
				rl_nodataornetwork.setVisibility(View.VISIBLE);
				mIncludeNull.setVisibility(View.VISIBLE);
				if (mFromType == 900) {
					mTextViewWord.setText("早一分开启咨询，孩子快成长一步");
				} else {
					mTextViewWord.setText("沟通从这里开始");
				}

				iv_nodata.setBackgroundResource(R.drawable.nodate_new);
			}
			// Restores the scroll position passed in, such as the clicked row after returning.
			mListViewSMS.setSelection(position);
		}
		// Cleared after every refresh because the in-memory newCount has taken over the pending
		// count.
		mDsShareUtils.setIntForShare("newconsult", "newconsult", 0);

	}

}
