/*
 * Binds a list of VoiceIndex entries to list rows with optional 直播 and 点播 section headers, and
 * opens a matching screen when a row's middle area is tapped. The caller passes the list to the
 * constructor, then sets the section boundary with setSize and the display mode with setVoice.
 * Both values are read on every getView call, so rows bound earlier keep the old look until they
 * are rebound. getView reuses rows through ViewHolder and sets headers from the position, status
 * and price from the entry's state, and name and image from isVoice, then attaches click handlers.
 */
package com.zenratro.expert.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.AllVoicesActivity;
import com.zenratro.expert.activity.ClientActivity;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.activity.VoiceClassIntroActivity;
import com.zenratro.expert.data.Slide;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ZenratroImageView;
import com.zenratro.expert.view.RoundImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class XueTanAdapter extends BaseAdapter {

    /**
     * Backing list, kept by reference from the constructor. getCount, getItem, getView and the
     * click handler all read it directly, so changes the caller makes to it show up on the next
     * rebind.
     */
    private List<VoiceIndex> mCricles;
    private Activity mContext;
    private LayoutInflater mInflater;
    private UserInfo mUserInfo;
    private DsShareUtils mDsShareUtils;
    private BitmapUtils mBitmapUtils;
    /**
     * Position of the first row of the 点播 section, which is also the number of rows in the 直播
     * section. For example, size 3 puts the 直播 header on row 0 and the 点播 header plus divider on
     * row 3. With 0 there is no 直播 section and row 0 heads the 点播 list.
     */
    private int size;
    /**
     * True shows the entry's avatar and expert name; false shows its cover image and gname.
     */
    private boolean isVoice;//是否是课程

    public XueTanAdapter(Activity mContext, List<VoiceIndex> mCricles) {
        this.mContext = mContext;
        this.mCricles = mCricles;
        mDsShareUtils = new DsShareUtils(mContext);
        mBitmapUtils = new BitmapUtils(mContext);
        // This string is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.mInflater = (LayoutInflater) this.mContext.getSystemService("layout_inflater");
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setVoice(boolean isVoice) {
        this.isVoice = isVoice;
    }


    @Override
    public int getCount() {
        return mCricles.size();
    }

    @Override
    public VoiceIndex getItem(int position) {
        return mCricles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain row positions, so an id no longer names the same entry after the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is freshly inflated. A recycled row carries
        // its ViewHolder in the tag, so findViewById runs once per inflated view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.xuetan, null);
            holder = new ViewHolder();
            holder.mTVType = (TextView) convertView.findViewById(R.id.mTVType);
            holder.mTVPrice = (TextView) convertView.findViewById(R.id.mTVPrice);
            holder.mTVScaAll = (TextView) convertView.findViewById(R.id.mTVScaAll);
            holder.mRIVAbthor = (RoundImageView) convertView.findViewById(R.id.mRIVAbthor);
            holder.mTVName = (TextView) convertView.findViewById(R.id.mTVName);
            holder.mTVTitle = (TextView) convertView.findViewById(R.id.mTVTitle);
            holder.mTVTime = (TextView) convertView.findViewById(R.id.mTVTime);
            holder.mTVState = (TextView) convertView.findViewById(R.id.mTVState);
            holder.mLltop = (LinearLayout) convertView.findViewById(R.id.mLltop);
            holder.mRLmiddle = (RelativeLayout) convertView.findViewById(R.id.mRLmiddle);
            holder.v_top = convertView.findViewById(R.id.v_top);
            holder.mGiflive = (ZenratroImageView) convertView.findViewById(R.id.mGiflive);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VoiceIndex mVoiceIndex = mCricles.get(position);
        // Header block: with a 直播 section, row 0 shows the 直播 header, row size shows the 点播 header
        // with the v_top divider, and every other row hides the header. Views are hidden
        // explicitly because a recycled row may have been a header row before.
        if (size != 0) {
            if (position == 0) {
                holder.mLltop.setVisibility(View.VISIBLE);
                holder.v_top.setVisibility(View.GONE);
                // mGiflive is not touched here; the state block below sets it for states "0", "1"
                // and "2".
                holder.mTVType.setText("直播");
            }
            else if(position == size){
                holder.mTVType.setText("点播");
                holder.mGiflive.setVisibility(View.GONE);
                holder.mLltop.setVisibility(View.VISIBLE);
                holder.v_top.setVisibility(View.VISIBLE);
            }
            else{
                holder.v_top.setVisibility(View.GONE);
                holder.mGiflive.setVisibility(View.GONE);
                holder.mLltop.setVisibility(View.GONE);
            }
        } else {
            if (position == 0) {
                holder.mLltop.setVisibility(View.VISIBLE);
                holder.mTVType.setText("点播");
                holder.mGiflive.setVisibility(View.GONE);
                holder.v_top.setVisibility(View.GONE);
            }  else{
                holder.v_top.setVisibility(View.GONE);
                holder.mGiflive.setVisibility(View.GONE);
                holder.mLltop.setVisibility(View.GONE);
            }
        }
        // State chooses the status text, the mGiflive visibility and which price field is shown.
        // "0" and "1" use price, while "2" shows the listener count and uses price2. An empty
        // state or any other value leaves these three views as the header block or the recycled
        // row left them.
        if (!StringUtils.isNullOrEmpty(mVoiceIndex.state)) {
            if (mVoiceIndex.state.equals("0")) {
                holder.mTVState.setText("即将开播");
                holder.mGiflive.setVisibility(View.GONE);
                {
                    if (!StringUtils.isNullOrEmpty(mVoiceIndex.price)) {
                        if (!"0".equals(mVoiceIndex.price)) {
                            // Prices are in hundredths: "1990" becomes 1990.0 / 100 and shows as
                            // "¥ 19.9". A string Double.valueOf cannot parse throws
                            // NumberFormatException out of getView.
                            holder.mTVPrice.setText("¥ " + Double.valueOf(mVoiceIndex.price) / 100);
                        } else {
                            holder.mTVPrice.setText("");
                        }
                    }else {
                        holder.mTVPrice.setText("");
                    }
                }

            } else if (mVoiceIndex.state.equals("1")) {
                holder.mTVState.setText("直播中");
                // Only state "1" makes mGiflive visible, overriding the GONE set by the header
                // block.
                holder.mGiflive.setVisibility(View.VISIBLE);
                if (!StringUtils.isNullOrEmpty(mVoiceIndex.price)) {
                    if (!"0".equals(mVoiceIndex.price)) {
                        holder.mTVPrice.setText("¥ " + Double.valueOf(mVoiceIndex.price) / 100);
                    } else {
                        holder.mTVPrice.setText("");
                    }
                }else {
                    holder.mTVPrice.setText("");
                }

            } else if (mVoiceIndex.state.equals("2")) {
                if(!StringUtils.isNullOrEmpty(mVoiceIndex.total_listeners)) {
                    holder.mTVState.setText("收听人数：" + mVoiceIndex.total_listeners);
                }else{
                    holder.mTVState.setText("");
                }
                holder.mGiflive.setVisibility(View.GONE);
                // The amount shown comes from price2, and price2 "0" hides the amount.
                if(!StringUtils.isNullOrEmpty(mVoiceIndex.price2)) {
                    if (!"0".equals(mVoiceIndex.price2)) {
                        holder.mTVPrice.setText("¥ " + Double.valueOf(mVoiceIndex.price2) / 100);
                    } else {
                        holder.mTVPrice.setText("");
                    }
                }else {
                    holder.mTVPrice.setText("");
                }
            }
        }

        if(isVoice) {
            if (!StringUtils.isNullOrEmpty(mVoiceIndex.avatar)) {
                BitmapHelp.getBitmapUtils(mContext,2).display(holder.mRIVAbthor, mVoiceIndex.avatar);
            }
            if (!StringUtils.isNullOrEmpty(mVoiceIndex.expert)) {
                holder.mTVName.setText(mVoiceIndex.expert);
            } else {
                holder.mTVName.setText("");
            }
        }else{
            if (!StringUtils.isNullOrEmpty(mVoiceIndex.gname)) {
                holder.mTVName.setText(mVoiceIndex.gname);
            } else {
                holder.mTVName.setText("");
            }
            if (!StringUtils.isNullOrEmpty(mVoiceIndex.cover)) {
                BitmapHelp.getBitmapUtils(mContext,2).display(holder.mRIVAbthor, mVoiceIndex.cover);
            }
        }
        if (!StringUtils.isNullOrEmpty(mVoiceIndex.title)) {
            holder.mTVTitle.setText(mVoiceIndex.title);
        } else {
            holder.mTVTitle.setText("");
        }
        if (!StringUtils.isNullOrEmpty(mVoiceIndex.stime)) {
            holder.mTVTime.setText(mVoiceIndex.stime);
        } else {
            holder.mTVTime.setText("");
        }
        // The see-all link is always hidden. Its listener would open AllVoicesActivity with the
        // entry's state under "type".
        holder.mTVScaAll.setVisibility(View.GONE);
        holder.mTVScaAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AllVoicesActivity.class).putExtra("type", mVoiceIndex.state));
            }
        });
        // The handler looks the entry up again by position at click time rather than using
        // mVoiceIndex, so it sees whatever the list holds at that moment. Routing is by mtype:
        // "video", "meeting" and "voice" each open a screen, and an empty mtype or any other value
        // does nothing.
        holder.mRLmiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StringUtils.isNullOrEmpty(mCricles.get(position).mtype)) {
                    if (mCricles.get(position).mtype.equals("video")) {
                        // The video's mid travels as the Slide's jumpto under the key "vedio".
                        Slide slide = new Slide();
                        slide.jumpto = mCricles.get(position).mid;
                        mContext.startActivity(new Intent(mContext, VideoDetailActivity.class).putExtra("vedio", slide));
                    }
                    else if(mCricles.get(position).mtype.equals("meeting")){
                        // A meeting in state "2" opens ClientActivity directly, and any other
                        // state goes to the intro screen. Both routes pass mid and mVoiceType 1,
                        // and state must be non-null for this equals call.
                        if (mCricles.get(position).state.equals("2")) {
                            mContext.startActivity(new Intent(mContext, ClientActivity.class)
                                    .putExtra("mClassId", mCricles.get(position).mid)
                                    .putExtra("mVoiceType", 1));
                        } else {
                            mContext.startActivity(new Intent(mContext, VoiceClassIntroActivity.class)
                                    .putExtra("voice", mCricles.get(position).mid)
                                    .putExtra("owner", mCricles.get(position).owner)
                                    .putExtra("mVoiceType", 1));
                        }
                    }
                    else if (mCricles.get(position).mtype.equals("voice")) {
                        // A voice entry goes straight to ClientActivity only when price and price2
                        // are both "0" and state is "2"; any other combination opens the intro
                        // screen. Voice routes pass vid, not mid. These equals calls need price,
                        // price2 and state to be non-null.
                        if(mCricles.get(position).price.equals("0") && mCricles.get(position).price2.equals("0") && mCricles.get(position).state.equals("2")) {
                            mContext.startActivity(new Intent(mContext, ClientActivity.class)
                                    .putExtra("mClassId", mCricles.get(position).vid));
                        }
                        else{
                            mContext.startActivity(new Intent(mContext, VoiceClassIntroActivity.class)
                                    .putExtra("voice", mCricles.get(position).vid)
                                    .putExtra("owner", mCricles.get(position).owner));
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views in the row's tag so rebinding skips the lookups. mLltop is the
     * section header block, v_top is the divider shown above the 点播 header after a 直播 section, and
     * mRLmiddle is the tappable body.
     */
    class ViewHolder {
        TextView mTVType;//直播、点播
        TextView mTVState;// 即将开播、直播中、收听人数
        TextView mTVPrice;//价格
        TextView mTVScaAll;//点击查看全部
        RoundImageView mRIVAbthor;//缩略图
        TextView mTVName;//名称
        TextView mTVTitle;//主题
        TextView mTVTime;//时间
        LinearLayout mLltop;
        private RelativeLayout mRLmiddle;
        View v_top;
        ZenratroImageView mGiflive;
    }

}
