/*
 * Pages through chat image messages in a ViewPager using pre-built page views, loading each page's
 * picture from the server URL for received messages or the local path for sent ones. Page 0 shows
 * the last message, the last page shows the first, and page p in between shows message p - 1. This
 * layout fits a view list two longer than the message list.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenratro.expert.R;
import com.zenratro.expert.utils.BitmapHelp;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片适配器
 */

public class ChatImageScanAdapter extends PagerAdapter {

    private ArrayList<View> listView;
    private ArrayList<EMMessage> listData;
    private Context mContext;
    private boolean isDetail = true;
    private EMMessage slide;

    public ChatImageScanAdapter(Context context, ArrayList<EMMessage> mShuffing, List<View> views) {
        this.mContext = context;
        this.listData = mShuffing;
        // The views must be an ArrayList, or this cast throws ClassCastException.
        this.listView = (ArrayList<View>) views;

    }


    public boolean isDetail() {
        return isDetail;
    }

    public void setDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }

    public int getCount() {
        return listView.size();
    }

    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    /**
     * The same pre-built view is removed here and added again by instantiateItem, so pages are
     * reused rather than inflated.
     */
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(listView.get(position));
    }

    public Object instantiateItem(View container, int position) {
        View view = listView.get(position);


        ((ViewGroup) container).addView(view, 0);


        ImageView mIVVideo = (ImageView) view.findViewById(R.id.mIVVideo);



        if (null != view) {
            // With 3 images and 5 views, pages 0 to 4 show images 3, 1, 2, 3, 1.
            if (position == 0) {
                slide = listData.get(listData.size() - 1);
            } else if (position == listView.size() - 1) {
                slide = listData.get(0);
            } else {
                slide = listData.get(position - 1);
            }

            if (slide.direct == EMMessage.Direct.RECEIVE) {
                ImageMessageBody imgBody = (ImageMessageBody) slide.getBody();
                BitmapHelp.getBitmapUtils(mContext, mIVVideo, imgBody.getRemoteUrl(), 1, true);
            } else {
                ImageMessageBody imgBody = (ImageMessageBody) slide.getBody();
                BitmapHelp.getBitmapUtils(mContext, mIVVideo, imgBody.getLocalUrl(), 1, true);
            }
        }

        return view;
    }


}
