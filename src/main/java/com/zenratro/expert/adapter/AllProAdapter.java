/*
 * Feeds one ListView or GridView from a list whose element class depends on the integer type fixed
 * at construction: 1 expert cards, 2 voice or video lessons, 3 price packages, 4 numbered class
 * sessions, 5 meeting participants. getView inflates the layout for that type only when no
 * recycled row is offered, caches its child views in a ViewHolder, then casts the list item to the
 * matching class and binds it. Setters supply state read during binding or clicks: price for type
 * 3 rows, isMain and isstart for type 5 clicks, and a SendMay callback that receives the tapped
 * participant. The logged-in UserInfo is loaded from shared storage and reloaded on each type 4
 * bind.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.data.MeetingExpert;
import com.zenratro.expert.data.Product;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.RAnimImageView;

import java.util.List;

public class AllProAdapter extends BaseAdapter {

	private Context mContext;
	private List<?> mProfresorEntities;
	private LayoutInflater mInflater;
	private DsShareUtils mDsShareUtils;
	/**
	 * Selects both the row layout and the element class; it never changes after construction, so
	 * every recycled view's tag holds a ViewHolder filled for the same type.
	 */
	private int type;
	/**
	 * Unit price as a numeric string, used only by type 3 rows; when null or empty the
	 * struck-through price reads ¥0 and the package line is left untouched.
	 */
	private String price;
	/**
	 * May be null, in which case type 4 rows skip the owner check.
	 */
	private UserInfo mUserInfo;
	/**
	 * Both flags gate the click handler of type 5 rows and are read when the tap happens, so
	 * changing them takes effect without rebinding.
	 */
	private boolean isMain;
	private boolean isstart;
	private String name;

	public AllProAdapter(Context mContext, List<?> mProfresorEntities, int type) {
		this.mContext = mContext;
		this.mProfresorEntities = mProfresorEntities;
		mDsShareUtils = new DsShareUtils(mContext);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type = type;

		// Loaded once here under the key Userinfo; type 4 binding reloads it so a later login or
		// logout is reflected.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
	}

	/**
	 * Receives the participant tapped in a type 5 row; it is called without a null check, so it
	 * must be set before a tap can pass the isMain, isstart and online checks.
	 */
	private SendMay mSendMay;

	public void setSendMay(SendMay mSendMay) {
		this.mSendMay = mSendMay;
	}

	public void setPrice(String price) {
		this.price = price;

	}

	/** 本人 (会议 speaker 名) */
	public void setName(String name) {
		this.name = name;
	}

	public void setIsMain(boolean isMain) {
		this.isMain = isMain;

	}

	public void setIsstart(boolean isstart) {
		this.isstart = isstart;

	}

	@Override
	public int getCount() {
		// The list is held by reference, so changes made to it show after notifyDataSetChanged.
		return mProfresorEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mProfresorEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions rather than items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Only the views used by the current type are looked up; the holder's other fields
			// stay null.
			switch (type) {
			case 1:
				convertView = mInflater.inflate(R.layout.all_pro_item, null);
				holder.mIVPro = (ImageView) convertView
						.findViewById(R.id.mIVPro);
				holder.mTVName = (TextView) convertView
						.findViewById(R.id.mTVName);
				holder.mTVType = (TextView) convertView
						.findViewById(R.id.mTVType);
				holder.mTVTags = (TextView) convertView
						.findViewById(R.id.mTVTags);

				break;
			case 2:
				convertView = mInflater
						.inflate(R.layout.all_voice_item, null);
				holder.mIVAuthor = (ImageView) convertView
						.findViewById(R.id.mIVAuthor);
				holder.ll_gif_live = (LinearLayout) convertView
						.findViewById(R.id.ll_gif_live);
				holder.mIVClass = (TextView) convertView
						.findViewById(R.id.mTVClass);
				holder.mTVPrice = (TextView) convertView
						.findViewById(R.id.mTVPrice);

				holder.mTVTitle = (TextView) convertView
						.findViewById(R.id.mTVTitle);
				holder.mTVAuthor = (TextView) convertView
						.findViewById(R.id.mTVAuthor);
				holder.mTVTime = (TextView) convertView
						.findViewById(R.id.mTVTime);
				holder.mImageViewVideo = (ImageView) convertView
						.findViewById(R.id.mImageViewVideo);
				break;
			case 3:
				convertView = mInflater.inflate(R.layout.price_item, null);
				holder.mTVClass = (TextView) convertView
						.findViewById(R.id.mTVClass);
				holder.mTVPriceType = (TextView) convertView
						.findViewById(R.id.mTVPriceType);
				break;
			case 4:
				convertView = mInflater.inflate(R.layout.class_item, null);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.mTVClassTitle = (TextView) convertView
						.findViewById(R.id.mTVClassTitle);
				holder.mTVClassTime = (TextView) convertView
						.findViewById(R.id.mTVClassTime);
				// The time text's original colors are captured here so each bind can restore them
				// before possibly graying the row.
				holder.mTVClassTimeColors = holder.mTVClassTime.getTextColors();
				holder.classes_finish = (ImageView) convertView
						.findViewById(R.id.classes_finish);
				break;
			case 5:
				convertView = mInflater
						.inflate(R.layout.meetings_image, null);
				holder.mTVMName = (TextView) convertView
						.findViewById(R.id.mTVMName);
				holder.mIVMAuthor = (RAnimImageView) convertView
						.findViewById(R.id.mIVMAuthor);
				holder.iv_compere = (ImageView) convertView
						.findViewById(R.id.iv_compere);
				holder.mImageNomal = (ZenratroImageView) convertView
						.findViewById(R.id.mImageNomal);
				break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for fresh and recycled rows alike, so a view not set below keeps whatever
		// the previous item gave it.
		switch (type) {
		case 1:
			final ExpertEntity mProfresorEntity = (ExpertEntity) mProfresorEntities
					.get(position);
			if (!StringUtils.isNullOrEmpty(mProfresorEntity.name)) {
				holder.mTVName.setText(mProfresorEntity.name);
			}
			if (!StringUtils.isNullOrEmpty(mProfresorEntity.tags)) {
				holder.mTVTags.setText(mProfresorEntity.tags);
			}
			if (!StringUtils.isNullOrEmpty(mProfresorEntity.avatar)) {
				BitmapHelp.getBitmapUtils(mContext, 1).display(holder.mIVPro,
						mProfresorEntity.cover);
			}
			if (!StringUtils.isNullOrEmpty(mProfresorEntity.expert_type)) {

				// An expert_type of 1 shows 认证专家; any other non-empty value shows 认证达人, and an
				// empty one leaves the label as it was.
				if ("1".equals(mProfresorEntity.expert_type)) {
					holder.mTVType.setText("认证专家");

				} else {
					holder.mTVType.setText("认证达人");
				}
			}
			break;
		case 2:
			VoiceIndex mVoiceIndex = (VoiceIndex) mProfresorEntities
					.get(position);
			// Title, speaker and time are cleared when empty so a recycled row does not show the
			// previous item's text.
			if (!StringUtils.isNullOrEmpty(mVoiceIndex.title)) {
				holder.mTVTitle.setText(mVoiceIndex.title);
			} else {
				holder.mTVTitle.setText("");
			}
			if (!StringUtils.isNullOrEmpty(mVoiceIndex.expert)) {
				holder.mTVAuthor.setText("主讲人：" + mVoiceIndex.expert);
			} else {
				holder.mTVAuthor.setText("");

			}
			if (!StringUtils.isNullOrEmpty(mVoiceIndex.stime)) {
				holder.mTVTime.setText("时间：" + mVoiceIndex.stime);
			} else {
				holder.mTVTime.setText("");
			}
			if (!StringUtils.isNullOrEmpty(mVoiceIndex.avatar)) {
				BitmapHelp.getBitmapUtils(mContext, 1).display(
						holder.mIVAuthor, mVoiceIndex.avatar);
			}
			// state picks the badge: 0 shows the upcoming label, 1 shows the live animation
			// layout, 2 shows the video icon with the ended label and takes its price from price2
			// instead of price. Prices are in hundredths: 1990 becomes 1990 / 100 = 19.9 and shows
			// as ¥19.9, while 0 shows nothing.
			if (!StringUtils.isNullOrEmpty(mVoiceIndex.state)) {
				holder.mTVPrice.setVisibility(View.VISIBLE);
				if ("0".equals(mVoiceIndex.state)) {
					holder.ll_gif_live.setVisibility(View.GONE);
					holder.mImageViewVideo.setVisibility(View.GONE);
					holder.mIVClass.setVisibility(View.VISIBLE);
					holder.mIVClass.setText("即将开播");
					if (!StringUtils.isNullOrEmpty(mVoiceIndex.price)) {
						if (mVoiceIndex.price.equals("0")) {
							holder.mTVPrice.setText("");
						} else {
							// Division is done in double, so a whole amount keeps one decimal: a
							// price of 100 shows ¥1.0.
							holder.mTVPrice.setText("¥"
									+ (Double.valueOf(mVoiceIndex.price) / 100));
						}

					}
				} else if ("1".equals(mVoiceIndex.state)) {
					holder.ll_gif_live.setVisibility(View.VISIBLE);
					holder.mImageViewVideo.setVisibility(View.GONE);
					holder.mIVClass.setVisibility(View.GONE);
					if (!StringUtils.isNullOrEmpty(mVoiceIndex.price)) {
						if (mVoiceIndex.price.equals("0")) {
							holder.mTVPrice.setText("");
						} else {
							holder.mTVPrice.setText("¥"
									+ (Double.valueOf(mVoiceIndex.price) / 100));
						}
					}
				} else if ("2".equals(mVoiceIndex.state)) {
					holder.ll_gif_live.setVisibility(View.GONE);
					holder.mImageViewVideo.setVisibility(View.VISIBLE);
					holder.mIVClass.setVisibility(View.VISIBLE);
					holder.mIVClass.setText("已结束");
					if (!StringUtils.isNullOrEmpty(mVoiceIndex.price2)) {
						if (mVoiceIndex.price2.equals("0")) {
							holder.mTVPrice.setText("");
						} else {
							holder.mTVPrice.setText("¥"
									+ (Double.valueOf(mVoiceIndex.price2) / 100));
						}
					}
				}

			}
			// A jumptype of video runs after the state branch and overrides it: only the video
			// icon stays visible and the price is hidden.
			if (!StringUtils.isNullOrEmpty(mVoiceIndex.jumptype)) {
				if (mVoiceIndex.jumptype.equals("video")) {
					holder.ll_gif_live.setVisibility(View.GONE);
					holder.mImageViewVideo.setVisibility(View.VISIBLE);
					holder.mIVClass.setVisibility(View.GONE);
					holder.mTVPrice.setVisibility(View.GONE);

				}
			}
			break;
		case 3:
			Product mProduct = (Product) mProfresorEntities.get(position);
			if (!StringUtils.isNullOrEmpty(price)) {

				// The package price is price × num × value / 100 followed by the lesson count:
				// price 200, num 5 and value 0.8 give 800 / 100 = 8.0, shown as ¥8.0/5节. num must
				// parse as an integer and value as a number.
				holder.mTVClass.setText("¥"
						+ ((Double.valueOf(price))
								* (Integer.valueOf(mProduct.num)) * (Double
									.valueOf(mProduct.value))) / 100 + "/"
						+ mProduct.num + "节");
			}
			if (!StringUtils.isNullOrEmpty(price)) {
				// The undiscounted total is price × num / 100, so the same inputs give ¥10.0.
				holder.mTVPriceType.setText("¥"
						+ (Double.valueOf(price) * (Integer
								.valueOf(mProduct.num))) / 100);

			} else {
				holder.mTVPriceType.setText("¥0");
			}

			// Original price is shown struck through
			holder.mTVPriceType.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			break;
		case 4:
			VideoClassRoom mVideoClassRoom = (VideoClassRoom) mProfresorEntities
					.get(position);
			// Numbering is 1-based from the list position.
			holder.tv_num.setText(position + 1 + "");
			if (!StringUtils.isNullOrEmpty(mVideoClassRoom.state)) {
				// state 0, 1 and 2 pick the waiting, live and finished icons; any other value
				// leaves the previous icon.
				if (mVideoClassRoom.state.equals("0")) {

					holder.classes_finish
							.setImageResource(R.drawable.classes_wait);

				} else if (mVideoClassRoom.state.equals("1")) {
					holder.classes_finish
							.setImageResource(R.drawable.classes_live);
				} else if (mVideoClassRoom.state.equals("2")) {
					holder.classes_finish
							.setImageResource(R.drawable.classes_finish);
				}

			}
			if (!StringUtils.isNullOrEmpty(mVideoClassRoom.title)) {
				holder.mTVClassTitle.setText(mVideoClassRoom.title);
			} else {
				holder.mTVClassTitle.setText("");
			}
			if (!StringUtils.isNullOrEmpty(mVideoClassRoom.stime)) {
				holder.mTVClassTime.setText(mVideoClassRoom.stime);
			} else {
				holder.mTVClassTime.setText("");
			}
			// Reloaded on every bind so the owner check uses the currently stored user.
			mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
					UserInfo.class);
			// Restores the captured colors because only the unbought branch below grays the time,
			// and a recycled row could still carry that gray.
			holder.mTVClassTime.setTextColor(holder.mTVClassTimeColors);
			// A price of 0 marks a free session, shown in the main color; price, and for paid
			// sessions has_buy_live, has_buy_replay and owner, must be non-null here.
			if (mVideoClassRoom.price.equals("0")) {
				holder.tv_num.setTextColor(mContext.getResources().getColor(
						R.color.main));
				holder.mTVClassTitle.setTextColor(mContext.getResources()
						.getColor(R.color.main));

			} else {
				// A paid session is grayed only when neither the live nor the replay was bought.
				if (mVideoClassRoom.has_buy_live.equals("0")
						&& mVideoClassRoom.has_buy_replay.equals("0")) {
					holder.tv_num.setTextColor(mContext.getResources()
							.getColor(R.color.dsa4a4a4));
					holder.mTVClassTitle.setTextColor(mContext.getResources()
							.getColor(R.color.dsa4a4a4));
					holder.mTVClassTime.setTextColor(mContext.getResources()
							.getColor(R.color.dsa4a4a4));

				} else {
					holder.tv_num.setTextColor(mContext.getResources()
							.getColor(R.color.main));
					holder.mTVClassTitle.setTextColor(mContext.getResources()
							.getColor(R.color.main));
				}
				// The session's owner sees the main color even without a purchase, overriding the
				// gray set above.
				if (mUserInfo != null) {
					if (mVideoClassRoom.owner.equals(mUserInfo.user_id)) {
						holder.tv_num.setTextColor(mContext.getResources()
								.getColor(R.color.main));
						holder.mTVClassTitle.setTextColor(mContext
								.getResources().getColor(R.color.main));
					}
				}
			}
			break;
		case 5:
			final MeetingExpert meetingExpert = (MeetingExpert) mProfresorEntities
					.get(position);
			if (!StringUtils.isNullOrEmpty(meetingExpert.name)) {
				holder.mTVMName.setText(meetingExpert.name);
			} else {
				holder.mTVMName.setText("");
			}
			// Only an online value of 1 loads the avatar; 0 or empty displays an empty address and
			// hides the speaking indicator. With online 1, isspeak 1 shows the indicator and 0 or
			// empty hides it.
			if (!StringUtils.isNullOrEmpty(meetingExpert.online)) {
				if (meetingExpert.online.equals("1")) {
					BitmapHelp.getBitmapUtils(mContext, 4).display(
							holder.mIVMAuthor, meetingExpert.avatar);
					if (!StringUtils.isNullOrEmpty(meetingExpert.isspeak)) {
						if (meetingExpert.isspeak.equals("1")) {
							holder.mImageNomal.setVisibility(View.VISIBLE);

						} else if (meetingExpert.isspeak.equals("0")) {
							holder.mImageNomal.setVisibility(View.GONE);

						}
					} else {
						holder.mImageNomal.setVisibility(View.GONE);

					}

				} else if (meetingExpert.online.equals("0")) {
					holder.mImageNomal.setVisibility(View.GONE);
					BitmapHelp.getBitmapUtils(mContext, 4).display(
							holder.mIVMAuthor, "");
				}
			} else {
				holder.mImageNomal.setVisibility(View.GONE);
				BitmapHelp.getBitmapUtils(mContext, 4).display(
						holder.mIVMAuthor, "");

			}
			// A role of 1 shows the compere badge; anything else hides it.
			if (!StringUtils.isNullOrEmpty(meetingExpert.role)) {

				if (meetingExpert.role.equals("1")) {
					holder.iv_compere.setVisibility(View.VISIBLE);
				} else {
					holder.iv_compere.setVisibility(View.GONE);
				}
			} else {
				holder.iv_compere.setVisibility(View.GONE);
			}

			// An isqianmai of 1 starts the avatar animation; any other or empty value stops it, so
			// a recycled row does not keep a stale animation.
			if (!StringUtils.isNullOrEmpty(meetingExpert.isqianmai)) {

				if (meetingExpert.isqianmai.equals("1")) {
					holder.mIVMAuthor.startAnim();
				} else {
					holder.mIVMAuthor.stopAnim();
				}
			} else {
				holder.mIVMAuthor.stopAnim();
			}
			// A new listener is set on each bind so it captures this row's participant; holder is
			// final so the listener animates this row's avatar view.
			holder.mIVMAuthor.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Forwards the participant only when isMain and isstart are both set and the
					// participant is online, then starts the avatar animation.
					if (isMain) {
						if (isstart) {
							if (!StringUtils.isNullOrEmpty(meetingExpert.online)) {
								if (meetingExpert.online.equals("1")) {

									mSendMay.mSendMay(meetingExpert);
									holder.mIVMAuthor.startAnim();

								}
							}

						}
					}

				}
			});

			break;

		}

		return convertView;
	}

	/**
	 * Caches the child views of one row; which fields are set depends on type.
	 */
	class ViewHolder {
		ImageView mIVPro;
		ImageView mIVAuthor;
		TextView mIVClass;
		TextView mTVTitle;
		TextView mTVName;
		TextView mTVAuthor;
		TextView mTVTime;
		TextView mTVType;
		TextView mTVTags;
		TextView mTVMName;
		TextView mTVPrice;
		TextView mTVClass;
		TextView mTVPriceType;
		TextView tv_num;
		TextView mTVClassTitle;
		TextView mTVClassTime;
		ColorStateList mTVClassTimeColors;
		ImageView mImageViewVideo;
		RAnimImageView mIVMAuthor;
		LinearLayout ll_gif_live;
		ImageView classes_finish;
		ImageView iv_compere;
		ZenratroImageView mImageNomal;

	}

	/**
	 * Callback through which a type 5 click hands the tapped participant to the host.
	 */
	public interface SendMay {
		void mSendMay(MeetingExpert mMeetingExpert);
	};

}
