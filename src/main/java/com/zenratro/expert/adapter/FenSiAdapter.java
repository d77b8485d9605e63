/*
 * Shows a list of users, each with avatar, name, location, a follow toggle and up to two baby
 * entries drawn as a gender icon and birthday text. Follow clicks pass the row position to an
 * AddGuanZhu callback: toLogin when no "Userinfo" entry is stored, cancelGuanZhu when is_focused
 * is 1, and addGuanZhu otherwise. Avatar clicks open ProfessorActivity when is_expert is 1,
 * otherwise PersonInfomationActivity, each passed the user's userid and username extras. Row views
 * are reused through a ViewHolder stored as the view tag.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.PersonInfomationActivity;
import com.zenratro.expert.activity.ProfessorActivity;
import com.zenratro.expert.data.FenSi;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.RoundImageView;

import java.util.ArrayList;

public class FenSiAdapter extends BaseAdapter{
	/**
	 * Holds the item of the most recent getView call and is shared by all rows. For that reason
	 * the click listeners look up mFenSis.get(position) instead of using this field.
	 */
	private FenSi mFenSi;
	private AddGuanZhu mAddGuanZhu;
	private Context mContext;
	private LayoutInflater mInflater;
	private DsShareUtils mDsShareUtils;
	private ArrayList<FenSi> mFenSis;
	
	
	
	/**
	 * Leaves every field unset.
	 */
	public FenSiAdapter() {
		
	}
	/**
	 * The callback can be given here or replaced later through setAddGuanZhu.
	 */
	public FenSiAdapter(Context mContext, ArrayList<FenSi> mFenSis,AddGuanZhu mAddGuanZhu) {
		this.mAddGuanZhu = mAddGuanZhu;
		this.mContext = mContext;
		this.mFenSis = mFenSis;
		this.mDsShareUtils = new DsShareUtils(mContext);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return mFenSis.size();
	}

	@Override
	public FenSi getItem(int positionn) {
		return mFenSis.get(positionn);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	
	/**
	 * Position-based callback for following, unfollowing, or asking the user to log in.
	 */
	public interface AddGuanZhu{
		public void addGuanZhu(int position);
		public void cancelGuanZhu(int position);
		public void toLogin(int position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fensi_item, null);
			holder = new ViewHolder();
			holder.ci_header = (RoundImageView) convertView
					.findViewById(R.id.ci_header);
			holder.ll_iv_1 = (ImageView) convertView.findViewById(R.id.ll_iv_1);
			holder.ll_iv_2 = (ImageView) convertView.findViewById(R.id.ll_iv_2);
			holder.iv_guanzhu = (ImageView) convertView.findViewById(R.id.iv_guanzhu);
		
			holder.ll_baby_1 = (LinearLayout) convertView.findViewById(R.id.ll_baby_1);
			holder.ll_baby_2 = (LinearLayout) convertView.findViewById(R.id.ll_baby_2);
			holder.ll_baby_3 = (LinearLayout) convertView.findViewById(R.id.ll_baby_3);
			
			holder.ll_tv_1 = (TextView) convertView.findViewById(R.id.ll_tv_1);
			holder.ll_tv_2 = (TextView) convertView.findViewById(R.id.ll_tv_2);
			holder.tv_baby_name = (TextView) convertView.findViewById(R.id.tv_baby_name);
			holder.tv_location_city = (TextView) convertView.findViewById(R.id.tv_location_city);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null entry skips all binding, and the row is returned as inflated or as last bound.
		mFenSi = mFenSis.get(position);
		if(mFenSi != null){
			// The avatar load is wrapped so that an exception from the image loader is only
			// printed and the rest of the row still binds.
			try {
				//动态设置头像
				BitmapHelp.getBitmapUtils(mContext,6).display(holder.ci_header,mFenSi.avatar);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			//动态设置地址
			if(!StringUtils.isNullOrEmpty(mFenSi.location)){
				holder.tv_location_city.setText(mFenSi.location);
			}
			//动态设置用户名字
			if(!StringUtils.isNullOrEmpty(mFenSi.name)){
				holder.tv_baby_name.setText(mFenSi.name);
			}
			// An empty is_focused counts as not followed. Otherwise 1 shows the followed icon and
			// any other number shows the follow icon.
			if(!StringUtils.isNullOrEmpty(mFenSi.is_focused)){
				if(Integer.valueOf(mFenSi.is_focused) == 1){
					holder.iv_guanzhu.setImageResource(R.drawable.yiguangzhu);
				}else{
					holder.iv_guanzhu.setImageResource(R.drawable.guangzhu);
				}
			}else{
				holder.iv_guanzhu.setImageResource(R.drawable.guangzhu);
			}
			
			//设置关注点击事件
			holder.iv_guanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Login is checked at click time, not at bind time, so the choice of callback
					// follows the current stored user.
					UserInfo mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
					if(mUserInfo == null){
						mAddGuanZhu.toLogin(position);
					}else{
						if(Integer.valueOf(mFenSis.get(position).is_focused) == 1){
							mAddGuanZhu.cancelGuanZhu(position);
						}else{
							mAddGuanZhu.addGuanZhu(position);
						}
					}
				}
			});
			
			// With exactly one baby, only the first slot shows. With two or more, two slots show.
			// With none, only ll_baby_3 shows. Gender 1 uses nankaola and gender 2 uses nvkaola;
			// any other value leaves the previous icon in place.
			if(mFenSi.mBabies.size() == 1){
				holder.ll_baby_1.setVisibility(View.VISIBLE);
				holder.ll_baby_2.setVisibility(View.GONE);
				holder.ll_baby_3.setVisibility(View.GONE);
				if(Integer.valueOf(mFenSi.mBabies.get(0).gender) == 1){
					holder.ll_iv_1.setImageResource(R.drawable.nankaola);
				}else if(Integer.valueOf(mFenSi.mBabies.get(0).gender) == 2){
					holder.ll_iv_1.setImageResource(R.drawable.nvkaola);
				}
				if(!StringUtils.isNullOrEmpty(mFenSi.mBabies.get(0).friendly_birthday)){
					holder.ll_tv_1.setText(mFenSi.mBabies.get(0).friendly_birthday);
				}
				
			}else if(mFenSi.mBabies.size() >= 2){
				holder.ll_baby_1.setVisibility(View.VISIBLE);
				holder.ll_baby_2.setVisibility(View.VISIBLE);
				holder.ll_baby_3.setVisibility(View.GONE);
				
				if(Integer.valueOf(mFenSi.mBabies.get(0).gender) == 1){
					holder.ll_iv_1.setImageResource(R.drawable.nankaola);
				}else if(Integer.valueOf(mFenSi.mBabies.get(0).gender) == 2){
					holder.ll_iv_1.setImageResource(R.drawable.nvkaola);
				}
				if(Integer.valueOf(mFenSi.mBabies.get(1).gender) == 1){
					holder.ll_iv_2.setImageResource(R.drawable.nankaola);
				}else if(Integer.valueOf(mFenSi.mBabies.get(1).gender) == 2){
					holder.ll_iv_2.setImageResource(R.drawable.nvkaola);
				}
				if(!StringUtils.isNullOrEmpty(mFenSi.mBabies.get(0).friendly_birthday)){
					holder.ll_tv_1.setText(mFenSi.mBabies.get(0).friendly_birthday);
				}
				// With three or more babies, only two are drawn, and "    ..." is added to the
				// second birthday to mark that more exist.
				if(mFenSi.mBabies.size() > 2){
					if(!StringUtils.isNullOrEmpty(mFenSi.mBabies.get(1).friendly_birthday)){
						holder.ll_tv_2.setText(mFenSi.mBabies.get(1).friendly_birthday+"    ...");
					}
				}else{
					if(!StringUtils.isNullOrEmpty(mFenSi.mBabies.get(1).friendly_birthday)){
						holder.ll_tv_2.setText(mFenSi.mBabies.get(1).friendly_birthday);
					}
				}
			}else{
				holder.ll_baby_1.setVisibility(View.GONE);
				holder.ll_baby_2.setVisibility(View.GONE);
				holder.ll_baby_3.setVisibility(View.VISIBLE);
			}
			// The destination is chosen at click time from is_expert. An empty value or any value
			// other than 1 opens the personal information screen.
			holder.ci_header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!StringUtils.isNullOrEmpty(mFenSis.get(position).is_expert)){
						if(Integer.valueOf(mFenSis.get(position).is_expert) == 1){
							mContext.startActivity(new Intent(mContext,ProfessorActivity.class).putExtra("userid", mFenSis.get(position).user_id)
									.putExtra("username", mFenSis.get(position).name));
						}else{
							mContext.startActivity(new Intent(mContext,PersonInfomationActivity.class).putExtra("userid", mFenSis.get(position).user_id)
									.putExtra("username", mFenSis.get(position).name));
						}
					}else{
						mContext.startActivity(new Intent(mContext,PersonInfomationActivity.class).putExtra("userid", mFenSis.get(position).user_id)
								.putExtra("username", mFenSis.get(position).name));
					}
				}
			});
		}
		
		
		
		
		return convertView;
	}
	
	
	/**
	 * Replaces the callback that follow clicks use, including for rows already bound, since
	 * listeners read the field when clicked.
	 */
	public void setAddGuanZhu(AddGuanZhu mAddGuanZhu) {
		this.mAddGuanZhu = mAddGuanZhu;
	}
	/**
	 * Child views of one user row, kept as the row's tag.
	 */
	class ViewHolder {
		RoundImageView ci_header;
		ImageView ll_iv_1;
		ImageView ll_iv_2;
		ImageView iv_guanzhu;
		
		LinearLayout ll_baby_1;
		LinearLayout ll_baby_2;
		LinearLayout ll_baby_3;
		
		TextView ll_tv_1;
		TextView ll_tv_2;
		TextView tv_baby_name;
		TextView tv_location_city;
		
	}

}
