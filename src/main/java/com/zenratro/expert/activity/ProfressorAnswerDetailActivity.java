/*
 * Loads one consult by the id in the intent and shows the question, plus the expert's reply when
 * is_answer is "true". On start it requests the details, calls the static SmsChage listener's
 * changeNomal(0) when the stored user is neither pro nor expert, and fetches badge counts, saving
 * them into the stored "download" record and broadcasting "login_success". For a pro or expert
 * user on an unanswered consult with a parsed author, a share row opens SmsReturnActivity; when
 * that returns result code 168, this screen adopts 168 as its own result, calls changeVoice(0) and
 * repeats both requests. Leaving by the back button or back key returns the last loaded consult
 * under "result".
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.Consult;
import com.zenratro.expert.data.ConsultItem;
import com.zenratro.expert.data.ProfressorAanswer;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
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

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.profressoconsult)
public class ProfressorAnswerDetailActivity extends BaseActivity implements
		EMEventListener {

	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	@ViewInject(R.id.mTextViewIssueTitle)
	private TextView mTextViewIssueTitle;

	@ViewInject(R.id.mTextViewIssueContent)
	private TextView mTextViewIssueContent;

	@ViewInject(R.id.mTextViewAnswer)
	private TextView mTextViewAnswer;

	@ViewInject(R.id.mTextViewWord)
	private TextView mTextViewWord;

	@ViewInject(R.id.mIncludeNull)
	private RelativeLayout mIncludeNull;

	@ViewInject(R.id.mImageViewIssuer)
	private ImageView mImageViewIssuer;

	@ViewInject(R.id.mImageViewAnswer)
	private ImageView mImageViewAnswer;

	@ViewInject(R.id.mTextViewIsseName)
	private TextView mTextViewIsseName;

	@ViewInject(R.id.mTextViewAnswerName)
	private TextView mTextViewAnswerName;

	@ViewInject(R.id.mLinearLayoutAnswer)
	private LinearLayout mLinearLayoutAnswer;

	@ViewInject(R.id.mTextViewIssueTime)
	private TextView mTextViewIssueTime;

	@ViewInject(R.id.mTextViewAnswerTime)
	private TextView mTextViewAnswerTime;

	@ViewInject(R.id.mTextViewAnswerTag)
	private TextView mTextViewAnswerTag;

	@ViewInject(R.id.mLinearLayoutShare)
	private LinearLayout mLinearLayoutShare;

	@ViewInject(R.id.mTextViewCommit)
	private TextView mTextViewCommit;

	@ViewInject(R.id.rl_nodataornetwork)
	private RelativeLayout rl_nodataornetwork;

	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@ViewInject(R.id.mDSloadview)
	private View mDSloadview;

	private DsHttpUtils http;

	/**
	 * Taken from the "consult_id" extra; sent as the details body parameter and passed on to the
	 * reply screen.
	 */
	private String mConsultId;

	/**
	 * Null until a details reply parses; whatever it holds is what back navigation returns as
	 * "result".
	 */
	protected Consult mConsultDetail;

	private DsShareUtils mDsShareUtils;

	private UserInfo mUserInfo;

	private ProfressorAanswer mAanswer;
	/**
	 * Parsed from a JSON string nested in the consult; stays null when that string is null or
	 * empty.
	 */
	private ConsultItem mExpert;

	/**
	 * Parsed the same way from the author string; the share row is shown only when this is
	 * non-null, because the click handler reads its name and user_id.
	 */
	private ConsultItem mAuthor;

	private int mPosition;

	Drawable mIsLike;

	/**
	 * Shared by every instance; it must be set through setmSmsChage before this screen opens for a
	 * non-pro, non-expert user, and before a reply screen returns 168.
	 */
	static SmsChage mSmsChageAll;

	public static SmsChage getmSmsChage() {
		return mSmsChageAll;
	}

	public static void setmSmsChage(SmsChage mSmsChage) {
		mSmsChageAll = mSmsChage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		mTVtitle.setText("问题详情");
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		mConsultId = getIntent().getStringExtra("consult_id");
		// Kept hidden until fillData decides, so the row never shows before the details arrive.
		mLinearLayoutShare.setVisibility(View.GONE);
		getDetail();
		// Reads the stored user's fields directly, so a logged-in user must already be stored when
		// this screen opens.
		if (!"1".equals(mUserInfo.is_pro) && !"1".equals(mUserInfo.is_expert)) {
			mSmsChageAll.changeNomal(0);
		}
		getFans();
	}

	private void getDetail() {
		RequestParams params = new RequestParams();
		// The id goes in the form body, unlike the like endpoints, which put it in the path.
		params.addBodyParameter("consult_id", mConsultId);

		http.send(HttpRequest.HttpMethod.POST, "https://api.consult.example/expert/consult/v2/details",
				params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---" + responseInfo.result);
						// The empty-state view is hidden before parsing; fillData catches its own
						// errors, so a bad reply can leave the screen partly filled.
						mIncludeNull.setVisibility(View.GONE);
						fillData(responseInfo);
						mTextViewWord.setText("");
					}

					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
						// On failure the loader is hidden and the no-network layout is shown
						// instead of the content.
						mTextViewWord.setText("请检查网络连接");
						mDSloadview.setVisibility(View.GONE);
						rl_nodataornetwork.setVisibility(View.VISIBLE);
					}
				});
	}

	private void fillData(ResponseInfo<String> responseInfo) {
		try {
			// The key list "data", "consults" is handed to JsonUtils.getBean to select the consult
			// object inside the reply.
			List<String> list = new ArrayList<String>();
			list.add("data");
			list.add("consults");
			mConsultDetail = JsonUtils.getBean(responseInfo.result,
					list, "", Consult.class);
			if (!StringUtils.isNullOrEmpty(mConsultDetail.expert)) {
				mExpert = JsonUtils.getBean(
						mConsultDetail.expert, null, null, ConsultItem.class);
				DsLogUtil.e("expert", mExpert.toString());
			}
			if (!StringUtils.isNullOrEmpty(mConsultDetail.author)) {
				mAuthor = JsonUtils.getBean(mConsultDetail.author,
						null, null, ConsultItem.class);
			}

			mTextViewIssueTime.setText(mConsultDetail.issue_at);

			if (mAuthor != null && !StringUtils.isNullOrEmpty(mAuthor.avatar)) {
				BitmapHelp.getBitmapUtils(this, 3).display(mImageViewIssuer,
						mAuthor.avatar);
			}
			// A missing author or name becomes "", so the range below starts at 0; a 4-character
			// name gives a 7-character label, and getMoreStyle receives 4 to 7, the space plus 提问,
			// with 0.8 and the grey colour.
			String authorName = (mAuthor == null || mAuthor.name == null) ? "" : mAuthor.name;
			String name = authorName + " " + "提问";
			SpannableString span = StringUtils.getMoreStyle(null, name, 0.8,
					authorName.length(), name.length(),
					getResources().getColor(R.color.dsa4a4a4), 0);
			mTextViewIsseName.setText(span);

			mTextViewIssueTitle.setText(mConsultDetail.title);
			mTextViewIssueContent.setText(StringUtils.addStringLight(this,
					mConsultDetail.issue));
			DsLogUtil.e("is_answer", mConsultDetail.is_answer);
			// The share row shows only for pro or expert users, only while unanswered, and only
			// with a parsed author.
			if (!"1".equals(mUserInfo.is_pro) && !"1".equals(mUserInfo.is_expert)) {
				mLinearLayoutShare.setVisibility(View.GONE);
			} else {
				if ("true".equals(mConsultDetail.is_answer)) {
					mLinearLayoutShare.setVisibility(View.GONE);
				} else {
					mLinearLayoutShare.setVisibility(mAuthor == null ? View.GONE : View.VISIBLE);
				}
			}
			// is_answer is compared with the string "true"; any other value, null included, hides
			// the whole answer block.
			if ("true".equals(mConsultDetail.is_answer)) {
				mLinearLayoutAnswer.setVisibility(View.VISIBLE);
				mTextViewAnswerTime.setText(mConsultDetail.answer_at);
				if (mExpert != null && !StringUtils.isNullOrEmpty(mExpert.expert_avatar)) {
					BitmapHelp.getBitmapUtils(this, 3).display(
							mImageViewAnswer, mExpert.expert_avatar);
				}
				// Same labelling as the author line: a missing expert or expert_name leaves only "
				// 回复" with the grey range starting at 0.
				String expertName = (mExpert == null || mExpert.expert_name == null) ? "" : mExpert.expert_name;
				String answername = expertName + " " + "回复";
				SpannableString answerspan = StringUtils.getMoreStyle(null,
						answername, 0.8, expertName.length(),
						answername.length(),
						getResources().getColor(R.color.dsa4a4a4), 0);
				mTextViewAnswerName.setText(answerspan);
				mTextViewAnswerTag.setText(mExpert == null ? "" : mExpert.tags);
				mTextViewAnswer.setText(StringUtils.addStringLight(this,
						mConsultDetail.answer));
			} else {
				mLinearLayoutAnswer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@OnClick({ R.id.mIVBack, R.id.mLinearLayoutShare })
	private void onclick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.mIVBack:
			// Returns the consult as last loaded (null if no details reply parsed) with
			// resultCode, which is 0 unless a reply screen returned 168.
			intent.putExtra("result", mConsultDetail);
			setResult(resultCode, intent);
			finish();
			break;

		case R.id.mLinearLayoutShare:
			intent.setClass(this, SmsReturnActivity.class);
			// 168 is both the come-type extra and the request code, but onActivityResult tests the
			// result code for 168, not the request code.
			intent.putExtra("mComeType", 168);
			intent.putExtra("mChatName", mAuthor.name);
			intent.putExtra("mChatId", mAuthor.user_id);
			intent.putExtra("consult_id", mConsultId);
			startActivityForResult(intent, 168);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// Does the same as the back button, then still passes the event on to the base class.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("result", mConsultDetail);
			setResult(resultCode, intent);
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {

	}

	/**
	 * Result code reported to the caller; starts at 0 and becomes 168 after a reply screen returns
	 * 168.
	 */
	private int resultCode = 0;

	/**
	 * Copies the five badge counts found under "data" then "badges" into the stored "download"
	 * record, saves it, and broadcasts "login_success" so listeners can refresh; any exception
	 * stops before the save and broadcast.
	 */
	private void setNewSms(String data) {
		try {

			VersionDownLoad mVersion = mDsShareUtils.getEntryForShare(
					"download", VersionDownLoad.class);
			List<String> listso1 = new ArrayList<String>();
			listso1.add("data");
			listso1.add("badges");
			Badges mBadges = JsonUtils.getBean(data, listso1, "",
					Badges.class);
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

	private void getFans() {
		// Rereads the stored user so the request uses the current login; nothing is sent when none
		// is stored.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			// The user id is part of the path and no body parameters are sent; the reply is
			// handled as badge data by setNewSms.
			http.send(HttpRequest.HttpMethod.POST, "https://api.consult.example/user/"
					+ mUserInfo.user_id + "/fansnum",
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							LogUtils.e("onLoading---");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.e("onSuccess---fans"
									+ responseInfo.result);
							setNewSms(responseInfo.result);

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
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		// Tests the result code, not the request code, so any launched screen that returns 168
		// triggers the refresh.
		if (result == 168) {
			resultCode = 168;
			// Notifies the shared listener before the details and badges are requested again.
			mSmsChageAll.changeVoice(0);
			getDetail();
			getFans();
		}
	}
}
