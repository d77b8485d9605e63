/*
 * Binds one of four row layouts chosen by mType: type 1 shows VoiceAnswer items, type 2
 * VoicePinglun items with a star rating, type 3 VoiceAbout video tiles sized from the screen
 * width, and any other value shows ProfessorPinglun comments whose author field holds JSON.
 * getView reads the type twice, once to pick the layout and holder views when a row is inflated
 * and again to choose the binding branch. The list must hold the item class matching the type,
 * because each branch casts it. Pictures go through BitmapHelp, and for gift icons a file under
 * external storage is used first when it exists.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.ProfessorPinglun;
import com.zenratro.expert.data.VoiceAbout;
import com.zenratro.expert.data.VoiceAnswer;
import com.zenratro.expert.data.VoicePinglun;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CircleImage;

import java.util.ArrayList;

public class ProfressorPinglunAdapter extends BaseAdapter {

    private LayoutInflater inflater; // 动态布局映射
    private ArrayList<?> list;
    private Context mContext;
    /**
     * 0, or any value other than 1, 2 or 3, means professor comments. A row's holder only carries
     * the views looked up for the type it was inflated with, so the type has to be set before rows
     * are created.
     */
    private int mType = 0;

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public ProfressorPinglunAdapter(Context context, ArrayList<?> list) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.mContext = context;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            if (mType == 1)
                convertView = inflater.inflate(R.layout.clientvoice_anweritem,
                        null);
            else if (mType == 2)
                convertView = inflater.inflate(R.layout.clientvoice_pinglunitem,
                        null);
            else if (mType == 3)
                convertView = inflater.inflate(R.layout.gv_video_item,
                        null);
            else
                convertView = inflater.inflate(R.layout.professor_pinglunitem,
                        null);
            holder = new ViewHolder();
            // Type 3 tiles only have an image and a title; every other type shares the title,
            // content and time views, and only types 1 and 2 also look up the gift icon and count
            // views.
            if (mType == 3) {
                holder.gv_id_img = (ImageView) convertView
                        .findViewById(R.id.gv_id_img);
                holder.mTVideoTitle = (TextView) convertView
                        .findViewById(R.id.mTVideoTitle);
            } else {
                if (mType == 1) {
                    holder.mTopInView = convertView
                            .findViewById(R.id.mTopInView);
                    // For type 1 the view with id mImageViewContentImg is cast to CircleImage and
                    // kept in mImageViewImg, while type 2 and the default type keep the same id as
                    // a plain ImageView in mImageViewContentImg.
                    holder.mImageViewImg = (CircleImage) convertView
                            .findViewById(R.id.mImageViewContentImg);
                    holder.mImageViewLeaf = (ImageView) convertView
                            .findViewById(R.id.mImageViewLeaf);
                    holder.mTextViewRight = (TextView) convertView
                            .findViewById(R.id.mTextViewRight);
                } else {
                    if (mType == 2) {
                        holder.mRatingBar = (RatingBar) convertView
                                .findViewById(R.id.mRatingBar);
                        holder.mImageViewLeaf = (ImageView) convertView
                                .findViewById(R.id.mImageViewLeaf);
                        holder.mTextViewRight = (TextView) convertView
                                .findViewById(R.id.mTextViewRight);
                    }
                    holder.mImageViewContentImg = (ImageView) convertView
                            .findViewById(R.id.mImageViewContentImg);
                }
                holder.mTextViewTitle = (TextView) convertView
                        .findViewById(R.id.mTextViewTitle);
                holder.mTextViewContent = (TextView) convertView
                        .findViewById(R.id.mTextViewContent);
                holder.mTextViewTime = (TextView) convertView
                        .findViewById(R.id.mTextViewTime);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception thrown below is printed and the row is returned with whatever was set
        // before the failure.
        try {
            if (mType == 1) {
                // Only the first row shows the top view; the else branch hides it again on a
                // recycled row that was once at position 0.
                if (position == 0)
                    holder.mTopInView.setVisibility(View.VISIBLE);
                else
                    holder.mTopInView.setVisibility(View.GONE);
                final ArrayList<VoiceAnswer> pro = (ArrayList<VoiceAnswer>) list;
                final VoiceAnswer voiceAnswer = pro.get(position);
                if (!StringUtils.isNullOrEmpty(voiceAnswer.avatar)) {
                    BitmapHelp
                            .getBitmapUtils(mContext, 3)
                            .display(holder.mImageViewImg, voiceAnswer.avatar);
                }
                // Rows with act "6" show the sender, the teacher name, the gift icon and the gift
                // count in the main color; any other act shows snm and the highlighted question.
                // Each branch sets visibility and text color both ways so a recycled row does not
                // keep the other branch's state.
                if ("6".equals(voiceAnswer.act)) {
                    holder.mTextViewTitle.setText(voiceAnswer.name);
                    holder.mTextViewContent.setText("送给老师 " + voiceAnswer.lname);
                    holder.mImageViewLeaf.setVisibility(View.VISIBLE);
                    holder.mTextViewRight.setVisibility(View.VISIBLE);
                    // A local file named "zenratro" plus lid wins over lurl. For example, lid "12"
                    // gives <external storage>/zenratro/zenratro12.
                    String string = Environment.getExternalStorageDirectory()
                            + "/zenratro/zenratro" + voiceAnswer.lid;
                    if (StringUtils.fileIsExists(string))
                        holder.mImageViewLeaf.setImageBitmap(BitmapFactory
                                .decodeFile(string));
                    else if (!StringUtils.isNullOrEmpty(voiceAnswer.lurl)) {
                        BitmapHelp
                                .getBitmapUtils(mContext,
                                        3)
                                .display(holder.mImageViewLeaf, voiceAnswer.lurl);
                    }
                    holder.mTextViewContent.setTextColor(mContext.getResources()
                            .getColor(R.color.main));
                    holder.mTextViewRight.setTextColor(mContext.getResources()
                            .getColor(R.color.main));
                    // The count is a space, lnum and a suffix; for example lnum 3 gives " 3个".
                    holder.mTextViewRight.setText(" " + voiceAnswer.lnum + "个");
                    holder.mTextViewTime.setText(voiceAnswer.lat);
                } else {
                    holder.mTextViewContent.setTextColor(mContext.getResources()
                            .getColor(R.color.ds696969));
                    holder.mImageViewLeaf.setVisibility(View.GONE);
                    holder.mTextViewRight.setVisibility(View.GONE);
                    holder.mTextViewTitle.setText(voiceAnswer.snm);
                    holder.mTextViewContent.setText(StringUtils.addStringLight(
                            mContext, voiceAnswer.que));
                    holder.mTextViewTime.setText(voiceAnswer.qat);
                }
            } else if (mType == 2) {
                final ArrayList<VoicePinglun> pro = (ArrayList<VoicePinglun>) list;
                final VoicePinglun voiceAnswer = pro.get(position);
                if (!StringUtils.isNullOrEmpty(voiceAnswer.avatar)) {
                    BitmapHelp
                            .getBitmapUtils(mContext, 3)
                            .display(holder.mImageViewContentImg,
                                    voiceAnswer.avatar);
                }
                // Content is made visible here because an act "7" row without content hides it,
                // and that row may be recycled into this one.
                if ("6".equals(voiceAnswer.act)) {
                    holder.mTextViewContent.setVisibility(View.VISIBLE);
                    holder.mTextViewContent.setText("送给老师 " + voiceAnswer.lname);
                    holder.mImageViewLeaf.setVisibility(View.VISIBLE);
                    holder.mTextViewRight.setVisibility(View.VISIBLE);
                    String string = Environment.getExternalStorageDirectory()
                            + "/zenratro/zenratro" + voiceAnswer.lid;
                    if (StringUtils.fileIsExists(string))
                        holder.mImageViewLeaf.setImageBitmap(BitmapFactory
                                .decodeFile(string));
                    else if (!StringUtils.isNullOrEmpty(voiceAnswer.lurl)) {
                        BitmapHelp
                                .getBitmapUtils(mContext,
                                        3)
                                .display(holder.mImageViewLeaf, voiceAnswer.lurl);
                    }
                    holder.mTextViewTitle.setText(voiceAnswer.name);
                    holder.mTextViewRight.setText(" " + voiceAnswer.lnum + "个");
                } else {
                    holder.mImageViewLeaf.setVisibility(View.GONE);
                    holder.mTextViewRight.setVisibility(View.GONE);
                    // Act "7" rows show name and the highlighted content, hiding the content view
                    // when content is null or empty; any other act shows snm and the highlighted
                    // question.
                    if ("7".equals(voiceAnswer.act)) {
                        if (StringUtils.isNullOrEmpty(voiceAnswer.content)) {
                            holder.mTextViewContent.setVisibility(View.GONE);
                        } else {
                            holder.mTextViewContent.setVisibility(View.VISIBLE);
                            holder.mTextViewContent.setText(StringUtils
                                    .addStringLight(mContext,
                                            voiceAnswer.content));
                        }
                        holder.mTextViewTitle.setText(voiceAnswer.name);
                    } else {
                        holder.mTextViewContent.setVisibility(View.VISIBLE);
                        holder.mTextViewContent.setText(StringUtils
                                .addStringLight(mContext, voiceAnswer.que));
                        holder.mTextViewTitle.setText(voiceAnswer.snm);
                    }
                }
                holder.mTextViewTime.setText(voiceAnswer.t);
                // Act "7" takes the rating from star; a null star throws NullPointerException and
                // a non-numeric one NumberFormatException, both caught below after the rest of the
                // row is already bound. Every other act shows five stars.
                if ("7".equals(voiceAnswer.act))
                    holder.mRatingBar
                            .setRating(Float.parseFloat(voiceAnswer.star));
                else
                    holder.mRatingBar.setRating(5);
            } else if (mType == 3) {
                final ArrayList<VoiceAbout> pro = (ArrayList<VoiceAbout>) list;
                final VoiceAbout mVideo = pro.get(position);
                // The cover is passed to BitmapHelp with config 8, without the empty check the
                // other types make.
                BitmapHelp
                        .getBitmapUtils(mContext, 8)
                        .display(holder.gv_id_img, mVideo.cover);
                if (!StringUtils.isNullOrEmpty(mVideo.title)) {
                    holder.mTVideoTitle.setText(mVideo.title);
                } else {
                    holder.mTVideoTitle.setText("");
                }
                // Two tiles share the screen width minus the dimension resource, and the height
                // keeps a 16:9 ratio. With a 1080 px screen and a 50 px dimension, width is (1080
                // - 50) / 2 = 515 and height is 515 * 9 / 16 = 289 after integer division.
                int width = (int) (DSDeviceUtil.getScreenWidth(mContext) - mContext.getResources().getDimension(R.dimen.dd_dimen_50px)) / 2;
                int height = width * 9 / 16;
                AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(
                        width, height);
                // The size goes on the row itself as AbsListView.LayoutParams, so every tile of
                // the grid gets the same size.
                convertView.setLayoutParams(params1);
            } else {
                final ArrayList<ProfessorPinglun> pro = (ArrayList<ProfessorPinglun>) list;
                // author holds a JSON object that JsonUtils.getBean turns into a FocusProfessor
                // for the avatar and name; when author is null or empty only the content and time
                // are set.
                if (!StringUtils.isNullOrEmpty(pro.get(position).author)) {
                    final FocusProfessor mPostItem = JsonUtils.getBean(pro.get(position).author, null, null, FocusProfessor.class);
                    BitmapHelp.getBitmapUtils(mContext, 3)
                            .display(holder.mImageViewContentImg, mPostItem.avatar);
                    holder.mTextViewTitle.setText(mPostItem.name);
                }
                holder.mTextViewContent.setText(StringUtils.addStringLight(mContext, pro.get(position).content));
                holder.mTextViewTime.setText(pro.get(position).friendly_time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the views of all four layouts together; each row fills only the fields its type looks
     * up, and the rest stay null.
     */
    private class ViewHolder {
        ImageView mImageViewContentImg;
        TextView mTextViewTitle;
        TextView mTextViewContent;
        TextView mTextViewTime;
        ImageView mImageViewLeaf;
        TextView mTextViewRight;
        View mTopInView;
        RatingBar mRatingBar;
        CircleImage mImageViewImg;
        ImageView gv_id_img;
        TextView mTVideoTitle;
    }
}
