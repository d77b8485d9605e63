/*
 * Feeds a ViewPager with caller-built page views and fills each page from a list of VideoClassRoom
 * items, with one extra page at each end so the strip can wrap around. instantiateItem maps the
 * page position to a list item: the first page shows the last item, the last page shows the first,
 * and page p shows item p-1. It then sets the cover image, title, speaker line, status badge and
 * price. A tap maps the position the same way and hands the item to the ToVideoClass listener,
 * which must be set through setToCardList before pages are tapped.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.VideoClassRoom;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoClassRoomAdapter extends PagerAdapter {
    /**
     * Page views supplied by setViews; pager position n is views.get(n), and the same View object
     * is added and removed as the page comes and goes.
     */
    List<View> views = new ArrayList<>();
    Context mContext;
    /**
     * Items behind the pages, cast to VideoClassRoom when read; for the wrap-around mapping it
     * holds two fewer entries than views.
     */
    private ArrayList<?> list;
    ToVideoClass mToCardList;
    /**
     * Shared by all pages and overwritten by each instantiateItem and each tap, so it only holds
     * the item last bound or tapped.
     */
    VideoClassRoom videoClassRoom;

    public VideoClassRoomAdapter(Context mContext, ArrayList<?> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setViews(List<View> views) {
        this.views = views;
    }


    /**
     * The page count is the number of views, so it includes the two wrap-around pages.
     */
    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * Removes the page view by position so that instantiateItem can add the same View again later.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {//这个方法用来销毁视图容器
        ((ViewPager) container).removeView(views.get(position));
    }

    /**
     * The returned object is the page View itself, which isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(View container, final int position) {//这个方法是把视图容器显示在界面上，并且把这个对象返回给框架，默认是这个对象就是该视图页面
        View view = views.get(position);
        ((ViewGroup) container).addView(view, 0);
        ImageView mIVVideo = (ImageView) view.findViewById(R.id.mIVVideo);
        ImageView mImageViewVideo = (ImageView) view.findViewById(R.id.mImageViewVideo);
        TextView tv_class_title = (TextView) view.findViewById(R.id.tv_class_title);

        TextView mIVClass = (TextView) view.findViewById(R.id.mTVClass);
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        TextView tv_author_info = (TextView) view.findViewById(R.id.tv_author_info);
        LinearLayout ll_gif_live = (LinearLayout) view.findViewById(R.id.ll_gif_live);

        if (view != null) {
            // Example with 3 items and 5 views: position 0 shows item 2, positions 1 to 3 show
            // items 0 to 2, and position 4 shows item 0.
            if (position == 0) {
                videoClassRoom = (VideoClassRoom) list.get(list.size() - 1);
            } else if (position == views.size() - 1) {
                videoClassRoom = (VideoClassRoom) list.get(0);
            } else {
                videoClassRoom = (VideoClassRoom) list.get(position - 1);
            }
            BitmapHelp.getBitmapUtils(mContext, 1).display(mIVVideo, videoClassRoom.image);
            // The overlay image starts hidden; only the ended state "2" shows it again.
            mImageViewVideo.setVisibility(View.GONE);
            if (!StringUtils.isNullOrEmpty(videoClassRoom.title)) {
                tv_class_title.setText(videoClassRoom.title);
            }
            if (!StringUtils.isNullOrEmpty(videoClassRoom.expert)) {
                tv_author_info.setText("主讲人：" + videoClassRoom.expert + " /  " + videoClassRoom.stime);
            }
            if (!StringUtils.isNullOrEmpty(videoClassRoom.state)) {
                // State "0" is upcoming: it shows the coming-soon badge and hides the live
                // indicator.
                if (videoClassRoom.state.equals("0")) {
                    mIVClass.setText("即将开播");
                    mIVClass.setVisibility(View.VISIBLE);
                    ll_gif_live.setVisibility(View.GONE);
                    mImageViewVideo.setVisibility(View.GONE);
                    if (!StringUtils.isNullOrEmpty(videoClassRoom.price)) {
                        // Price is a string in hundredths: "0" shows the free label, while "1990"
                        // becomes 1990.0 / 100 and shows ¥19.9.
                        if (videoClassRoom.price.equals("0")) {
                            tv_price.setText("免费");
                        } else {
                            tv_price.setVisibility(View.VISIBLE);
                            tv_price.setText("¥" + (Double.valueOf(videoClassRoom.price)) / 100);
                        }
                    }
                } else if (videoClassRoom.state.equals("1")) {
                    // State "1" is live: the live indicator replaces the text badge.
                    ll_gif_live.setVisibility(View.VISIBLE);
                    mIVClass.setVisibility(View.GONE);
                    mImageViewVideo.setVisibility(View.GONE);
                    if (!StringUtils.isNullOrEmpty(videoClassRoom.price)) {
                        if (videoClassRoom.price.equals("0")) {
                            tv_price.setText("免费");
                        } else {
                            tv_price.setText("¥" + (Double.valueOf(videoClassRoom.price)) / 100);
                        }
                    }
                } else if (videoClassRoom.state.equals("2")) {
                    // State "2" is ended: it shows the ended badge and the overlay image, and
                    // takes its price from price2 instead of price.
                    mIVClass.setText("已结束");
                    mIVClass.setVisibility(View.VISIBLE);
                    ll_gif_live.setVisibility(View.GONE);
                    mImageViewVideo.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(videoClassRoom.price2)) {
                        if (videoClassRoom.price2.equals("0")) {
                            tv_price.setText("免费");
                        } else {
                            tv_price.setText("¥" + (Double.valueOf(videoClassRoom.price2)) / 100);
                        }
                    }
                }
            }

        }
        // The item is looked up again at tap time because the shared videoClassRoom field may
        // since have been overwritten when a neighbouring page was bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    videoClassRoom = (VideoClassRoom) list.get(list.size() - 1);
                } else if (position == views.size() - 1) {
                    videoClassRoom = (VideoClassRoom) list.get(0);
                } else {
                    videoClassRoom = (VideoClassRoom) list.get(position - 1);
                }
                mToCardList.toVideoClass(videoClassRoom);
            }
        });
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {//这个方法用来判断instantiateItem(ViewGroup container, int position)这个方法返回的对象和view是否是同一个，是就不用创建新的
        // The identity check works because instantiateItem returns the page view as its key.
        return view == object;
    }


    /**
     * Receives the VideoClassRoom of the tapped page.
     */
    public interface ToVideoClass {
        void toVideoClass(VideoClassRoom videoClassRoom);
    }

    public void setToCardList(ToVideoClass mToCardList) {
        this.mToCardList = mToCardList;
    }
}
