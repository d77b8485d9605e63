/*
 * Binds a list of VoiceIndex entries to cards in a Gallery, drawing the selected card larger than
 * the rest. The constructor works out both card sizes once, from the screen size minus fixed
 * dimension resources. getView picks a size by comparing each position with selectItem, and
 * setSelectItem re-binds the cards when the selection moves. A text or image field is filled only
 * when its VoiceIndex value is non-empty. The state value decides which status badge, live
 * indicator, video icon and price tag are visible.
 */
package com.zenratro.expert.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	Context mContext;
	private  LayoutInflater inflater;
	/**
	 * Held by reference, so changes to the list show up only after notifyDataSetChanged.
	 */
	private  List<VoiceIndex> mCircles; 
	/**
	 * Defaults to 0, so the first card is drawn large until setSelectItem is called.
	 */
	private int selectItem;
	/**
	 * width and height size the selected card; height2 is the shorter height given to every other
	 * card.
	 */
	private int width,height,height2;
	public GalleryAdapter(Activity context,List<VoiceIndex> mCircles) {
		this.mContext = context; 
		this.mCircles = mCircles;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// w1 and h1 are static, so each new instance overwrites them for all instances; the
		// per-instance sizes below are taken from them straight away.
		w1 = StringUtils.getScreenWidth(context); 
		h1 = StringUtils.getScreenHeight(context);
		// Example: a 1080x1920 screen whose 120px, 340px and 600px dimensions resolve to 120, 340
		// and 600 gives width 960, height 1580 and height2 1320.
		width=(int) (w1-context.getResources().getDimension(R.dimen.dd_dimen_120px));
		height=(int) (h1-context.getResources().getDimension(R.dimen.dd_dimen_340px));
		height2=(int) (h1-context.getResources().getDimension(R.dimen.dd_dimen_600px));
	}
	
    static int w1;
	static int h1;
	  
	public int getCount() {
		return mCircles.size();
	}

	public VoiceIndex getItem(int position) {
		return mCircles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	 
	/**
	 * Re-binding only when the index changes avoids relaying out every card when the same item is
	 * selected again.
	 */
	public void setSelectItem(int selectItem) {
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}
	
	class ViewHolder  
    {  
		private TextView tv_cards,tv_live,tv_finished;
		private TextView tv_class_name,tv_class_time,tv_class_author,tv_title,mIVClass,tv_free;
		private ImageView iv_author,mImageViewVideo;
			private LinearLayout ll_gif_live;
			private RelativeLayout rl_top;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view keeps its ViewHolder in its tag, so the findViewById lookups run once
		// per inflated view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.circle_item2, parent, false);
			holder = new ViewHolder();
			holder.iv_author = (ImageView) convertView.findViewById(R.id.iv_author);
			 
			holder.mImageViewVideo=(ImageView) convertView.findViewById(R.id.mImageViewVideo);
			holder.iv_author = (ImageView) convertView.findViewById(R.id.iv_author);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title); 
			holder.mIVClass = (TextView) convertView.findViewById(R.id.mIVClass);
			holder.tv_free = (TextView) convertView.findViewById(R.id.tv_free);
			holder.tv_live = (TextView) convertView.findViewById(R.id.tv_live);
			holder.tv_cards = (TextView)convertView.findViewById(R.id.tv_cards);
			holder.tv_finished = (TextView)convertView.findViewById(R.id.tv_finished);
			holder.tv_class_name = (TextView)convertView.findViewById(R.id.tv_class_name);
			holder.tv_class_time = (TextView)convertView.findViewById(R.id.tv_class_time);
			holder.tv_class_author = (TextView)convertView.findViewById(R.id.tv_class_author);
			holder.ll_gif_live = (LinearLayout)convertView.findViewById(R.id.ll_gif_live); 
			holder.rl_top =  (RelativeLayout)convertView.findViewById(R.id.rl_top); 
			convertView.setTag(holder);
		} else { 
			holder = (ViewHolder) convertView.getTag();
		}
		 
		{
			if (selectItem == position) {
		 
				// Layout params are reset on every bind because a recycled view may have been the
				// selected card before.
				convertView.setLayoutParams(new Gallery.LayoutParams(width, height));
			} else {
				// Other cards keep the selected card's aspect ratio by scaling width by
				// height2/height, multiplying before dividing; with 960, 1580 and 1320 this gives
				// 960*1320/1580 = 802 wide by 1320 high.
				convertView.setLayoutParams(new Gallery.LayoutParams(width*height2/height, height2));
			}
			 
		}
		
		VoiceIndex circle=mCircles.get(position);
		// Each field is set only when non-empty, so an empty value leaves whatever the recycled
		// view showed for an earlier item.
		if(!StringUtils.isNullOrEmpty(circle.cover)){
			BitmapHelp.getBitmapUtils(mContext, 1).display(holder.iv_author,circle.cover);
		} 
		if(!StringUtils.isNullOrEmpty(circle.name)){ 
			holder.tv_title.setText(circle.name);
		} 

		if(!StringUtils.isNullOrEmpty(circle.expert)){
			holder.tv_class_author.setText("主讲人："+circle.expert);
		}
		if(!StringUtils.isNullOrEmpty(circle.title)){
			holder.tv_class_name.setText(circle.title);
		}  
		if(!StringUtils.isNullOrEmpty(circle.stime)){
 			holder.tv_class_time.setText("时间："+circle.stime);
		}
		if(!StringUtils.isNullOrEmpty(circle.v1_num)){
			holder.tv_live.setText("直播课程:"+circle.v1_num);
		}
		if(!StringUtils.isNullOrEmpty(circle.v2_num)){
			holder.tv_finished.setText("点播课程:"+circle.v2_num);
		}
		if(!StringUtils.isNullOrEmpty(circle.p_num)){
			holder.tv_cards.setText("帖子数:"+circle.p_num);
		} 
		// Only the states "0", "1" and "2" are handled; an empty or other value leaves the badge,
		// live indicator and price tag visibility as the recycled view had them.
		if(!StringUtils.isNullOrEmpty(circle.state)){
			// State "0" shows the status label with its upcoming text and hides the live indicator
			// and the video icon.
			if(circle.state.equals("0")){
				holder.ll_gif_live.setVisibility(View.GONE);
				holder.mIVClass.setVisibility(View.VISIBLE);
				holder.mIVClass.setText("即将开播");
				holder.mImageViewVideo.setVisibility(View.GONE);
				// tv_free is shown only when the price is present and not "0"; an empty price
				// hides it too.
				if(!StringUtils.isNullOrEmpty(circle.price)){
					if(circle.price.equals("0")){
						holder.tv_free.setVisibility(View.GONE);
					}else{
						holder.tv_free.setVisibility(View.VISIBLE);
					}
				}else{
					holder.tv_free.setVisibility(View.GONE);
				}
				
			}else if(circle.state.equals("1")){
				holder.mIVClass.setVisibility(View.GONE);
				holder.ll_gif_live.setVisibility(View.VISIBLE);
				holder.mImageViewVideo.setVisibility(View.GONE);
				 
				if(!StringUtils.isNullOrEmpty(circle.price)){
					if(circle.price.equals("0")){
						holder.tv_free.setVisibility(View.GONE);
					}else{
						holder.tv_free.setVisibility(View.VISIBLE);
					}
				}else{
					holder.tv_free.setVisibility(View.GONE);
				}
				
			}else if(circle.state.equals("2")){
				holder.ll_gif_live.setVisibility(View.GONE);
				holder.mIVClass.setVisibility(View.VISIBLE);
				holder.mImageViewVideo.setVisibility(View.VISIBLE);
				holder.mIVClass.setText("已结束");
				if(!StringUtils.isNullOrEmpty(circle.price2)){
					if(circle.price2.equals("0")){
						holder.tv_free.setVisibility(View.GONE);
					}else{
						holder.tv_free.setVisibility(View.VISIBLE);
					}
				}else{
					holder.tv_free.setVisibility(View.GONE);
				}
				
			}
			 
		}
		if(!StringUtils.isNullOrEmpty(circle.p_num)){
			holder.tv_cards.setText("帖子数:"+circle.p_num);
		}
		return convertView;
	}

 
}
