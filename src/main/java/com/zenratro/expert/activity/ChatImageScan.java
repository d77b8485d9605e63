/*
 * Shows the images from a list of chat messages passed in the intent, one per ViewPager page.
 * Tapping any image closes the screen. The pager holds two more pages than there are images, and
 * onPageSelected jumps from the first or last page to the matching real page without animation, so
 * swiping wraps around. A dot is built for each page and highlighted on selection, but the dot row
 * is hidden. With a single image, swiping is turned off.
 */
package com.zenratro.expert.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.ChatImageScanAdapter;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.view.CtroSrollViewPager;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.scanimage)
public class ChatImageScan extends BaseActivity implements ViewPager.OnPageChangeListener{
    @ViewInject(R.id.mViewPagerVideo)
    private CtroSrollViewPager mViewPagerVideo;
    @ViewInject(R.id.mViewGroup)
    private LinearLayout mViewGroup;
    private ChatImageScanAdapter mViewPagerAdapter;
    private List<View> views;
    private List<ImageView> tips;

    /**
     * Messages whose images are shown; initData replaces the empty list with the intent extra
     * "iamges", which may be null.
     */
    private ArrayList<EMMessage>   mShuffing;
    /**
     * Starting page index from the "position" extra (default 0), passed to setCurrentItem
     * unchanged.
     */
    private int selectPostion;
    /**
     * Page index chosen by onPageSelected after the wrap-around correction; the pager jumps to it
     * and the dots follow it.
     */
    private int mSelectPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.customTagPrefix = "detail";
        LogUtils.allowI = false;
        ViewUtils.inject(this);
        initData(savedInstanceState);
    }

    private void initData(Bundle savedInstanceState) {
        views = new ArrayList<View>();
        tips = new ArrayList<ImageView>();
        mShuffing = new ArrayList<EMMessage>();
        selectPostion = this.getIntent().getIntExtra("position", 0);
        mShuffing = (ArrayList<EMMessage>) this.getIntent().getSerializableExtra("iamges");
        mViewPagerVideo.setOnPageChangeListener(this);
        addVedioToVP();
        mViewGroup.setVisibility(View.GONE);

    }

    private void addVedioToVP() {
        if (mShuffing != null && mShuffing.size() != 0) {
            // Builds images+2 pages. For 3 images that gives pages 0–4: pages 1–3 are real, and
            // pages 0 and 4 are the ends that onPageSelected redirects.
            for (int i = 0; i < mShuffing.size()+2; i++) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View itemView = inflater.inflate(R.layout.scan_item, null);
                ImageView mImage = (ImageView) itemView.findViewById(R.id.mIVVideo);
                mImage.setOnClickListener(mOnclckerItem);
                views.add(itemView);
            }
        }
        // One dot per page. The first and last dots, which stand for the wrap-around pages, are
        // hidden, and dot 1 starts highlighted.
        for (int j = 0; j < views.size(); j++) {
            ImageView imageView = new ImageView(ChatImageScan.this);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(32, 32);
            ll.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ll.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            tips.add(imageView);
            if (j == 0) {
                imageView.setVisibility(View.GONE);
            } else if (j == 1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.lunbo_p);
            } else if (j > 1 && j < views.size() - 1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.lunbo);
            } else {
                imageView.setVisibility(View.GONE);
            }
            mViewGroup.addView(imageView);
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                    imageView.getLayoutParams());
            margin.setMargins((int)getResources().getDimension(R.dimen.dd_dimen_8px), 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
            imageView.setLayoutParams(ll);
            // This second call replaces the params set just above, so the dot uses the copied
            // params with a left margin of dd_dimen_8px.
            imageView.setLayoutParams(layoutParams);
        }
        mViewPagerAdapter = new ChatImageScanAdapter(ChatImageScan.this, mShuffing, views);
        mViewPagerAdapter.setDetail(false);
        mViewPagerVideo.setAdapter(mViewPagerAdapter);
        mViewPagerVideo.setCurrentItem(selectPostion);
        // With one image there is nothing to swipe to, so the dots and swiping are both turned
        // off.
        if (mShuffing!=null&&mShuffing.size()==1){
            mViewGroup.setVisibility(View.GONE);
            mViewPagerVideo.setScrollable(false);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int current = position;
        // With 3 images, landing on page 0 jumps to page 3 and landing on page 4 jumps to page 1;
        // pages 1–3 stay where they are.
        if (current == 0) {
            current = mShuffing.size();
        } else if (current == mShuffing.size() + 1) {
            current = 1;
        }
        if (position != current) {
            mSelectPosition = current;
        } else {
            mSelectPosition = position;
        }
        mViewPagerVideo.setCurrentItem(mSelectPosition, false);
        setImageBackground(mSelectPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 改变圆点状态
     *
     * @param selectItems
     */
    private void setImageBackground(int selectItems) {
        // Highlights only the dot whose index equals the selected page and resets all the others.
        for (int i = 0; i < tips.size(); i++) {
            if (i == selectItems) {
                tips.get(i).setBackgroundResource(R.drawable.lunbo_p);
            } else {
                tips.get(i).setBackgroundResource(R.drawable.lunbo);
            }
        }
    }
    /**
     * Shared by every page's image, so a tap anywhere on an image finishes the activity.
     */
    View.OnClickListener mOnclckerItem = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            finish();
        }
    };
}
