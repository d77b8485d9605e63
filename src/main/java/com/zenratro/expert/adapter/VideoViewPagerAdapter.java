/*
 * Feeds a ViewPager with caller-built page views for a wrap-around banner of Slide items, and uses
 * each slide's jumptype to decide how the page looks and where a tap leads. instantiateItem maps
 * the position to a slide: the first page shows the last slide, the last page shows the first, and
 * page p shows slide p-1. It loads the cover, then fills either the class layout for "voice"
 * slides or a plain title for the rest. A tap maps the position again and either starts a detail
 * activity with the slide's jumpto value or, for upcoming or live voice slides, calls the
 * ToCardList listener set through setToCardList.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.ActionDetailActivity;
import com.zenratro.expert.activity.CardDetailActivity;
import com.zenratro.expert.activity.ClientActivity;
import com.zenratro.expert.activity.HtmlActivity;
import com.zenratro.expert.activity.PersonInfomationActivity;
import com.zenratro.expert.activity.ProfessorActivity;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoViewPagerAdapter extends PagerAdapter {
    List<View> views = new ArrayList<>();
    Context mContext;
    /**
     * Slides behind the pages; views should hold two more entries than this list for the
     * wrap-around mapping.
     */
    private ArrayList<?> list;
    ToCardList mToCardList;
    /**
     * Shared by all pages and overwritten by every bind and tap, so it refers only to the slide
     * last handled.
     */
    Slide slide;

    public VideoViewPagerAdapter(Context mContext, ArrayList<?> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setViews(List<View> views) {
        this.views = views;
    }


    /**
     * The count includes the wrap-around pages, since it is the size of views.
     */
    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * Detaches the page view by position; the same View is added again if the page is instantiated
     * again.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {//这个方法用来销毁视图容器
        ((ViewPager) container).removeView(views.get(position));
    }

    /**
     * Returns the page View itself as the key object that isViewFromObject compares.
     */
    @Override
    public Object instantiateItem(View container, final int position) {//这个方法是把视图容器显示在界面上，并且把这个对象返回给框架，默认是这个对象就是该视图页面
        View view = views.get(position);
        ((ViewGroup) container).addView(view, 0);

        ImageView mIVVideo = (ImageView) view.findViewById(R.id.mIVVideo);
        ImageView mImageViewVideo = (ImageView) view.findViewById(R.id.mImageViewVideo);
        TextView mTVTitle = (TextView) view.findViewById(R.id.mTVTitle);

        TextView tv_class_title = (TextView) view.findViewById(R.id.tv_class_title);
        TextView mIVClass = (TextView) view.findViewById(R.id.mIVClass);
        TextView tv_author_info = (TextView) view.findViewById(R.id.tv_author_info);
        LinearLayout ll_gif_live = (LinearLayout) view.findViewById(R.id.ll_gif_live);
        if (view != null) {
            // Example with 4 slides and 6 views: position 0 shows slide 3, positions 1 to 4 show
            // slides 0 to 3, and position 5 shows slide 0.
            if (position == 0) {
                slide = (Slide) list.get(list.size() - 1);
            } else if (position == views.size() - 1) {
                slide = (Slide) list.get(0);
            } else {
                slide = (Slide) list.get(position - 1);
            }
            // The play overlay is shown only for video slides; the voice branch below may change
            // it according to state.
            if (slide.jumptype.equals("video")) {
                mImageViewVideo.setVisibility(View.VISIBLE);
            } else {
                mImageViewVideo.setVisibility(View.GONE);
            }
            BitmapHelp.getBitmapUtils(mContext, 1).display(mIVVideo, slide.cover);
            // Voice slides reuse the class-room layout: title, speaker with start time, and a
            // status badge.
            if (slide.jumptype.equals("voice")) {
                if (!StringUtils.isNullOrEmpty(slide.title)) {
                    tv_class_title.setText(slide.title);
                }
                if (!StringUtils.isNullOrEmpty(slide.expert)) {
                    tv_author_info.setText("主讲人：" + slide.expert + " /  " + slide.stime);
                }
                if (!StringUtils.isNullOrEmpty(slide.state)) {
                    // State "0" marks an upcoming class, "1" a live one with the live indicator,
                    // and "2" an ended one, which also shows the overlay image.
                    if (slide.state.equals("0")) {
                        mIVClass.setText("即将开播");
                        mIVClass.setVisibility(View.VISIBLE);
                        ll_gif_live.setVisibility(View.GONE);
                        mImageViewVideo.setVisibility(View.GONE);
                    } else if (slide.state.equals("1")) {
                        ll_gif_live.setVisibility(View.VISIBLE);
                        mIVClass.setVisibility(View.GONE);
                        mImageViewVideo.setVisibility(View.GONE);
                    } else if (slide.state.equals("2")) {
                        mIVClass.setText("已结束");
                        mIVClass.setVisibility(View.VISIBLE);
                        ll_gif_live.setVisibility(View.GONE);
                        mImageViewVideo.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Any other jumptype shows only its title in mTVTitle and hides every class-room
                // widget.
                if (!StringUtils.isNullOrEmpty(slide.title)) {
                    mTVTitle.setText(slide.title);
                }
                tv_class_title.setVisibility(View.GONE);
                mIVClass.setVisibility(View.GONE);
                ll_gif_live.setVisibility(View.GONE);
                mImageViewVideo.setVisibility(slide.jumptype.equals("video") ? View.VISIBLE : View.GONE);
            }
        }
        // The slide is looked up again at tap time because the shared slide field may have been
        // overwritten when a neighbouring page was bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    slide = (Slide) list.get(list.size() - 1);
                } else if (position == views.size() - 1) {
                    slide = (Slide) list.get(0);
                } else {
                    slide = (Slide) list.get(position - 1);
                }
                // jumptype selects the target; an unknown value falls through every branch and the
                // tap does nothing.
                if (slide.jumptype.equals("circle")) {
                    // circle slides open nothing
                } else if (slide.jumptype.equals("video")) {
                    // The whole Slide goes into the extra, so Slide must be Serializable or
                    // Parcelable for putExtra to accept it.
                    mContext.startActivity(new Intent(mContext, VideoDetailActivity.class).putExtra("vedio", slide));
                } else if (slide.jumptype.equals("post")) {
                    // Post, h5, event, expert and user slides pass jumpto as the id or URL the
                    // next screen loads, and some also pass the title as a display name.
                    mContext.startActivity(new Intent(mContext, CardDetailActivity.class).putExtra("post_id", slide.jumpto));
                } else if (slide.jumptype.equals("h5")) {
                    mContext.startActivity(new Intent(mContext, HtmlActivity.class).putExtra("url", slide.jumpto)
                            .putExtra("title", slide.title));
                } else if (slide.jumptype.equals("event")) {
                    mContext.startActivity(new Intent(mContext, ActionDetailActivity.class).putExtra("event_id", slide.jumpto));
                } else if (slide.jumptype.equals("expert")) {
                    mContext.startActivity(new Intent(mContext, ProfessorActivity.class).putExtra("userid", slide.jumpto)
                            .putExtra("username", slide.title));
                } else if (slide.jumptype.equals("user")) {
                    mContext.startActivity(new Intent(mContext, PersonInfomationActivity.class).putExtra("userid", slide.jumpto)
                            .putExtra("username", slide.title));
                } else if (slide.jumptype.equals("voice")) {
                    // Upcoming and live voice classes go to the listener instead of an activity;
                    // with the constant first, equals does not throw on a null state, and such a
                    // slide does nothing on tap.
                    if ("0".equals(slide.state) || "1".equals(slide.state)) {
                        mToCardList.toVideoClass(slide);
                    } else if ("2".equals(slide.state)) {
                        // Ended voice classes open ClientActivity with jumpto as the class id.
                        mContext.startActivity(new Intent(mContext, ClientActivity.class).putExtra("mClassId", slide.jumpto));
                    }
                }
            }
        });
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {//这个方法用来判断instantiateItem(ViewGroup container, int position)这个方法返回的对象和view是否是同一个，是就不用创建新的
        // Identity comparison is enough because each page's key is its own View.
        return view == object;
    }

    /**
     * Callback for upcoming and live voice slides; it receives the tapped Slide.
     */
    public interface ToCardList {
        void toVideoClass(Slide slide);
    }

    public void setToCardList(ToCardList mToCardList) {
        this.mToCardList = mToCardList;
    }
}
