/*
 * Fills list rows from a list of records whose class is fixed by the type passed in: type 1 shows
 * Payments entries in the clientpay_item layout, and type 2 shows ExpertIncome entries in the
 * income_item layout. getView inflates a row and caches its views in a ViewHolder tag only when no
 * recycled view is offered. It then clears those views and writes each non-empty field. Amount
 * fields are numeric strings divided by 100 before display, so "1990" appears as 19.9. The list is
 * read directly on each call rather than copied.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.ExpertIncome;
import com.zenratro.expert.data.Payments;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.ParseLeaf;
import com.zenratro.expert.utils.StringUtils;

import java.util.List;

public class IncomeAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied. Every element must be a Payments when type is 1 and an
	 * ExpertIncome when type is 2, because getView casts without checking.
	 */
	private List<?> mProfresorEntities;

	private UserInfo mUserInfo;
	private DsShareUtils mDsShareUtils;
	/**
	 * Selects both the layout and the binding branch. It is set once in the constructor, so every
	 * recycled row already has the matching layout.
	 */
	private int type;

	public IncomeAdapter(Context context, List<?> mProfresorEntities, int type) {
		this.mContext = context;
		this.mProfresorEntities = mProfresorEntities;
		mDsShareUtils = new DsShareUtils(context);
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type = type;

	}

	@Override
	public int getCount() {
		return mProfresorEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mProfresorEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			// Each branch looks up only the views its layout contains, so the holder fields for
			// the other layout remain null.
			switch (type) {
			case 1:
				// Inflating with a null parent means the root layout parameters from the XML are
				// not applied to the row.
				convertView = mInflater.inflate(R.layout.clientpay_item, null);
				holder.iv_video_thum = (ImageView) convertView
						.findViewById(R.id.iv_video_thum);
				holder.tv_intro = (TextView) convertView
						.findViewById(R.id.tv_intro);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_author = (TextView) convertView
						.findViewById(R.id.tv_author);
				holder.tv_class_time = (TextView) convertView
						.findViewById(R.id.tv_class_time);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);

				break;

			case 2:
				convertView = mInflater.inflate(R.layout.income_item, null);

				holder.iv_video_thum = (ImageView) convertView
						.findViewById(R.id.iv_video_thum);
				holder.tv_intro = (TextView) convertView
						.findViewById(R.id.tv_intro);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);

				holder.tv_listeners1 = (TextView) convertView
						.findViewById(R.id.tv_listeners1);
				holder.tv_pay1 = (TextView) convertView
						.findViewById(R.id.tv_pay1);

				holder.tv_listeners2 = (TextView) convertView
						.findViewById(R.id.tv_listeners2);
				holder.tv_pay2 = (TextView) convertView
						.findViewById(R.id.tv_pay2);

				holder.tv_shouru = (TextView) convertView
						.findViewById(R.id.tv_shouru);

				holder.tv_allshouru = (TextView) convertView
						.findViewById(R.id.tv_allshouru);

				holder.tv_allpay1 = (TextView) convertView
						.findViewById(R.id.tv_allpay1);

				holder.tv_allpay2 = (TextView) convertView
						.findViewById(R.id.tv_allpay2);

				break;

			default:
				break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
		case 1:
			Payments mPayments = (Payments) mProfresorEntities.get(position);

			// The row is cleared first, then each field is written only when non-empty, so a
			// reused row never shows the earlier item's value.
			clearRow(holder.iv_video_thum, holder.tv_intro, holder.tv_time,
					holder.tv_price, holder.tv_class_time, holder.tv_author,
					holder.tv_type);
			if (!StringUtils.isNullOrEmpty(mPayments.image))
				BitmapHelp
						.getBitmapUtils(mContext, 2)
						.display(holder.iv_video_thum, mPayments.image);
			if (!StringUtils.isNullOrEmpty(mPayments.title))
				holder.tv_intro.setText(mPayments.title);// 标题
			if (!StringUtils.isNullOrEmpty(mPayments.created_at))
				holder.tv_time.setText(mPayments.created_at);// 时间
			// total_fee is in hundredths: "1990" becomes 1990 / 100 = 19.9 and is shown as "-¥
			// 19.9". A value that is not a number makes Float.valueOf throw NumberFormatException.
			if (!StringUtils.isNullOrEmpty(mPayments.total_fee))
				holder.tv_price.setText("-¥ "
						+ Float.valueOf(mPayments.total_fee) / 100);// 价格

			if (!StringUtils.isNullOrEmpty(mPayments.stime))

				holder.tv_class_time.setText("开播时间：" + mPayments.stime);// 开播时间

			if (!StringUtils.isNullOrEmpty(mPayments.expert))
				// 主播
				holder.tv_author.setText("主讲人：" + mPayments.expert);

			// voice and discount show as live, voice2 and discount2 as on-demand, and leaf as a
			// tip. Any other value leaves tv_type empty.
			if (!StringUtils.isNullOrEmpty(mPayments.product_type))
				if (mPayments.product_type.equals("voice")
						|| mPayments.product_type.equals("discount"))
					holder.tv_type.setText("类型：直播");
				else if (mPayments.product_type.equals("voice2")
						|| mPayments.product_type.equals("discount2"))
					holder.tv_type.setText("类型：点播");

				else if (mPayments.product_type.equals("leaf")) {

					// For a tip, the display name comes from ParseLeaf looking up product_id with
					// mDsShareUtils, and product_num is appended as the count.
					String name = ParseLeaf.getLeaf(mDsShareUtils,
							mPayments.product_id).name;
					holder.tv_type.setText("类型：打赏 " + name + "* "
							+ mPayments.product_num);
				}

			break;

		case 2:
			ExpertIncome mExpertIncome = (ExpertIncome) mProfresorEntities
					.get(position);
			// tv_price, tv_class_time, tv_author and tv_type are left out here because the type-2
			// holder never sets them.
			clearRow(holder.iv_video_thum, holder.tv_intro, holder.tv_time,
					holder.tv_listeners1, holder.tv_pay1, holder.tv_pay2,
					holder.tv_listeners2, holder.tv_allpay1, holder.tv_allpay2,
					holder.tv_allshouru, holder.tv_shouru);
			if (!StringUtils.isNullOrEmpty(mExpertIncome.image))
				BitmapHelp
						.getBitmapUtils(mContext, 2)
						.display(holder.iv_video_thum, mExpertIncome.image);
			if (!StringUtils.isNullOrEmpty(mExpertIncome.title))
				holder.tv_intro.setText(mExpertIncome.title);// 标题
			if (!StringUtils.isNullOrEmpty(mExpertIncome.stime))
				holder.tv_time.setText(mExpertIncome.stime);// 时间
			// live_count and replay_count are shown exactly as received, with no numeric parsing.
			if (!StringUtils.isNullOrEmpty(mExpertIncome.live_count))
				holder.tv_listeners1.setText("报名人数：" + mExpertIncome.live_count);// 直播人数
			if (!StringUtils.isNullOrEmpty(mExpertIncome.price))
				holder.tv_pay1.setText("价格：¥"
						+ Float.valueOf(mExpertIncome.price) / 100);// 直播价格
			if (!StringUtils.isNullOrEmpty(mExpertIncome.price2))
				holder.tv_pay2.setText("价格：¥"
						+ Float.valueOf(mExpertIncome.price2) / 100);// 点播价格

			if (!StringUtils.isNullOrEmpty(mExpertIncome.replay_count))
				// 点播次数
				holder.tv_listeners2.setText("点播次数："
						+ mExpertIncome.replay_count);

			// The live and on-demand subtotals, the total course income and the tip income all use
			// the same division by 100 as the prices above.
			if (!StringUtils.isNullOrEmpty(mExpertIncome.live_revenues))
				// 直播小计
				holder.tv_allpay1.setText("小计：¥"
						+ Float.valueOf(mExpertIncome.live_revenues) / 100);

			if (!StringUtils.isNullOrEmpty(mExpertIncome.replay_revenues))
				// 点播小计
				holder.tv_allpay2.setText("小计：¥"
						+ Float.valueOf(mExpertIncome.replay_revenues) / 100);

			if (!StringUtils.isNullOrEmpty(mExpertIncome.course_revenues))
				// 累计收入
				holder.tv_allshouru.setText("累计收入：¥"
						+ Float.valueOf(mExpertIncome.course_revenues) / 100);

			if (!StringUtils.isNullOrEmpty(mExpertIncome.gift_revenues))
				// 打赏收入
				holder.tv_shouru.setText("打赏收入：¥"
						+ Float.valueOf(mExpertIncome.gift_revenues) / 100);

			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Resets a row before binding. The image gets the vedio_default placeholder and each given
	 * text view is emptied, so fields absent from the new item stay blank.
	 */
	private void clearRow(ImageView image, TextView... texts) {
		image.setImageResource(R.drawable.vedio_default);
		for (TextView text : texts)
			text.setText("");
	}

	/**
	 * Cached view references stored as the row tag. One class serves both layouts, and each layout
	 * uses only a subset of its fields.
	 */
	class ViewHolder {

		ImageView iv_video_thum;// 视频封面
		TextView tv_intro;// 标题

		TextView tv_time;// 时间
		TextView tv_price;// 价格

		TextView tv_author;// 主播
		TextView tv_class_time;// 开播时间
		TextView tv_type;// 类型

		TextView tv_listeners1;
		TextView tv_pay1;

		TextView tv_listeners2;
		TextView tv_pay2;

		TextView tv_shouru;
		TextView tv_allshouru;
		TextView tv_allpay1;
		TextView tv_allpay2;

	}
}
