/*
 * Shows one expert answer passed in through the intent (question, answer, and the expert's avatar,
 * name and tags) and lets the user like or unlike it. The like state lives in the passed answer's
 * is_like field, which picks both the request a tap sends and the icon and colour shown. A tap
 * with no stored user opens the login screen under request code 888, and on return the same like
 * or unlike request is sent if a user is now stored. On a "success" reply the icon and is_like
 * flip and the static ZanChange listener, registered through setIterCome, gets the list position
 * so the caller can update its row.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.data.ProfressorAanswer;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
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

@ContentView(R.layout.profressor_answer)
public class ProfressorAnswerActivity extends BaseActivity {
	/**
	 * Shared by every instance of this activity; it must hold a listener before any like or unlike
	 * reply arrives, because both success paths call it directly.
	 */
	static ZanChange mChange;

	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	@ViewInject(R.id.mTextViewQuestionTitle)
	private TextView mTextViewQuestionTitle;

	@ViewInject(R.id.mTextViewQuestion)
	private TextView mTextViewQuestion;

	@ViewInject(R.id.mTextViewAnswer)
	private TextView mTextViewAnswer;

	@ViewInject(R.id.mTextViewAnswerZan)
	private TextView mTextViewAnswerZan;

	@ViewInject(R.id.mTextViewName)
	private TextView mTextViewName;

	@ViewInject(R.id.mTextViewTag)
	private TextView mTextViewTag;

	@ViewInject(R.id.mImageViewContentImg)
	private ImageView mImageViewContentImg;

	private DsHttpUtils http;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;

	private ProfresorEntity mPro;
	private ProfressorAanswer mAanswer;
	/**
	 * Index of this answer in the caller's list, 0 when the extra is absent; it is handed back
	 * unchanged through ZanChange.
	 */
	private int mPosition;

	/**
	 * Current like icon, replaced and re-bounded each time the like state changes.
	 */
	Drawable mIsLike;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These LogUtils settings are static, so they apply to every class that logs through
		// xUtils, not only this screen.
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		// Must run before initData, since the @ViewInject fields stay null until injection.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		mTVtitle.setText("问题详情");
		http = new DsHttpUtils(this);
		mDsShareUtils = new DsShareUtils(this);
		// Null when nobody is logged in; onclick uses this to choose between the login screen and
		// a like request.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);

		mAanswer = (ProfressorAanswer) getIntent().getSerializableExtra(
				"answer");
		// Any value other than "1", null included, is treated as not liked and rewritten as "0",
		// so later checks only ever see "1" or "0".
		if ("1".equals(mAanswer.is_like)) {
			mAanswer.is_like = "1";
			mIsLike = getResources().getDrawable(R.drawable.dianzanxuanzhong);
			// setCompoundDrawables draws with the drawable's own bounds, which start empty, so
			// they are set to the minimum size first or the icon would not show.
			mIsLike.setBounds(0, 0, mIsLike.getMinimumWidth(),
					mIsLike.getMinimumHeight());
			mTextViewAnswerZan.setCompoundDrawables(null, mIsLike, null, null);
			mTextViewAnswerZan.setTextColor(getResources().getColor(
					R.color.main));

		} else {
			mAanswer.is_like = "0";
			mIsLike = getResources().getDrawable(R.drawable.dianzan);
			mIsLike.setBounds(0, 0, mIsLike.getMinimumWidth(),
					mIsLike.getMinimumHeight());
			mTextViewAnswerZan.setCompoundDrawables(null, mIsLike, null, null);
			mTextViewAnswerZan.setTextColor(getResources().getColor(
					R.color.dsa4a4a4));
		}
		mPosition = getIntent().getIntExtra("position", 0);
		// The professor entity supplies avatar, name and tags; the answer supplies title, question
		// and answer text.
		mPro = (ProfresorEntity) getIntent().getSerializableExtra("mProfessor");

		mTextViewQuestionTitle.setText(mAanswer.title);

		mTextViewQuestion.setText(StringUtils.addStringLight(this,
				mAanswer.issue));
		mTextViewAnswer.setText(StringUtils
				.addStringLight(this, mAanswer.answer));
		// With a null or empty avatar URL the layout's default image stays.
		if (!StringUtils.isNullOrEmpty(mPro.avatar)) {
			BitmapHelp.getBitmapUtils(this, 3).display(mImageViewContentImg,
					mPro.avatar);
		}
		mTextViewName.setText(mPro.name);
		mTextViewTag.setText(mPro.tags);
	}

	/**
	 * type becomes the request code; onActivityResult acts only on 888.
	 */
	public void toLogin(int type) {
		startActivityForResult(new Intent(this, LoginActivity.class), type);
	}

	@OnClick({ R.id.mIVBack, R.id.mTextViewAnswerZan })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.mIVBack:
			finish();
			break;
		case R.id.mTextViewAnswerZan:
			if (mUserInfo == null) {
				toLogin(888);
			} else {
				// The stored state picks the direction: "1" sends unlike, "0" sends like.
				if ("1".equals(mAanswer.is_like)) {
					deleZan();
				} else {
					toZan();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Runs whatever the result code, a cancelled login included; a request goes out only if a
		// user is now stored.
		if (arg0 == 888) {
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			if (mUserInfo != null) {
				if ("1".equals(mAanswer.is_like)) {
					deleZan();
				} else {
					toZan();
				}
			}
		}
	}

	private void toZan() {
		RequestParams params = new RequestParams();
		// The session token travels as a header and the consult id is appended to the path.
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "https://api.consult.example/expert/consult/like/"
				+ mAanswer.consult_id, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("onSuccess---focus" + responseInfo.result);
				LogUtils.e("onSuccess---" + responseInfo.result);
				Result result;
				try {
					result = JsonUtils.getBean(responseInfo.result, null, "",
							Result.class);
					// Only an exact "success" changes state; any other reply, or a parse error
					// caught below, leaves is_like and the icon as they were.
					if (result.res.equals("success")) {
						mAanswer.is_like = "1";
						Resources res = getResources();
						mIsLike = res.getDrawable(R.drawable.dianzanxuanzhong);
						mIsLike.setBounds(0, 0, mIsLike.getMinimumWidth(),
								mIsLike.getMinimumHeight());
						mTextViewAnswerZan.setCompoundDrawables(null, mIsLike,
								null, null);
						mTextViewAnswerZan.setTextColor(getResources()
								.getColor(R.color.main));
						// Tells the caller's list that the row at mPosition is now liked.
						mChange.add(mPosition);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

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

	/**
	 * Mirror of toZan against the unlike endpoint: on "success" it restores the grey icon, sets
	 * is_like to "0" and reports delete for the same position.
	 */
	private void deleZan() {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "https://api.consult.example/expert/consult/unlike/"
				+ mAanswer.consult_id, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("onLoading---");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Result result;
				try {
					LogUtils.e("onSuccess---del" + responseInfo.result);
					result = JsonUtils.getBean(responseInfo.result, null, "",
							Result.class);
					if (result.res.equals("success")) {
						Resources res = getResources();
						mIsLike = res.getDrawable(R.drawable.dianzan);
						mIsLike.setBounds(0, 0, mIsLike.getMinimumWidth(),
								mIsLike.getMinimumHeight());
						mTextViewAnswerZan.setCompoundDrawables(null, mIsLike,
								null, null);
						mAanswer.is_like = "0";
						mTextViewAnswerZan.setTextColor(getResources()
								.getColor(R.color.dsa4a4a4));
						// Tells the caller's list that the row at mPosition is no longer liked.
						mChange.delete(mPosition);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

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

	// 更新UI
	public interface ZanChange {
		/**
		 * add follows a successful like and delete a successful unlike, each with the position
		 * taken from the intent.
		 */
		public void add(int position);

		public void delete(int position);
	}

	/**
	 * Replaces any earlier listener; being static, it stays held after this activity finishes.
	 */
	public static void setIterCome(ZanChange zanChange) {
		mChange = zanChange;
	}
}
