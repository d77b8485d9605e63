/*
 * Binds a list of Tree entries to activity rows, picking the row layout by mType. getView inflates
 * a row only when none is recycled and caches its views in a ViewHolder. It then fills in the
 * cover image, title, price, event time and distance from the row's Tree. In type 0, the first
 * mTopSize rows show a top marker, and that count is set through setmTopSize.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Tree;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;

import java.util.ArrayList;

/**活动列表界面ListView适配器
 * 
 *
 */
public class ActionListAdapter extends BaseAdapter {

    /**
     * 0 selects the treeitem layout and the top marker; any other value selects treeitem_new and
     * leaves the marker's visibility as inflated.
     */
    private int mType = 0;
    private int mTopSize = 0;

    private LayoutInflater inflater;
    /**
     * Typed loosely, but getView casts it to ArrayList<Tree>, so every element must be a Tree.
     */
    private ArrayList<?> list;
    private Context mContext;
    private SpannableString word;

    public ActionListAdapter(Context context, ArrayList<?> list,int mType) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.mType = mType;
        mContext = context;
    }


    public int getmTopSize() {
        return mTopSize;
    }

    public void setmTopSize(int mTopSize) {
        this.mTopSize = mTopSize;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row position serves as the id, so ids follow positions rather than items.
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
            if (mType == 0){
                convertView = inflater.inflate(R.layout.treeitem, null);
            } else {
                convertView = inflater.inflate(R.layout.treeitem_new, null);
            }

            holder = new ViewHolder();
            holder.mImageViewActionImg = (ImageView) convertView
                    .findViewById(R.id.mImageViewActionImg);
            holder.mTextViewActionName = (TextView) convertView
                    .findViewById(R.id.mTextViewActionName);
            holder.mTextViewActionTime = (TextView) convertView
                    .findViewById(R.id.mTextViewActionTime);
            holder.mTextViewActionDistance = (TextView) convertView
                    .findViewById(R.id.mTextViewActionDistance);
            holder.mTextViewActionPrice = (TextView) convertView
                    .findViewById(R.id.mTextViewActionPrice);
            holder.mTextViewActionTop = (TextView) convertView
                    .findViewById(R.id.mTextViewActionTop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ArrayList<Tree> tree = (ArrayList<Tree>) list;
        if(!StringUtils.isNullOrEmpty(tree.get(arg0).cover)) {
            BitmapHelp.getBitmapUtils(mContext, 1).display(holder.mImageViewActionImg,tree.get(arg0).cover);
        } else {
            // The default image is set explicitly because a recycled row would otherwise keep the
            // previous row's cover.
            holder.mImageViewActionImg.setImageResource(R.drawable.vedio_default);
        }
        if(mType == 0) {
            // Both branches set visibility because rows are recycled; with mTopSize 2, rows 0 and
            // 1 show the marker and row 2 onward hides it.
            if (arg0 < mTopSize) {
                holder.mTextViewActionTop.setVisibility(View.VISIBLE);
            } else {
                holder.mTextViewActionTop.setVisibility(View.GONE);
            }
        }
        String actionName = tree.get(arg0).title;
        holder.mTextViewActionName.setText(actionName);
        String price = tree.get(arg0).price;
        // price must parse as a float when present; non-numeric text throws NumberFormatException.
        // An empty price shows nothing, "0" or "0.00" shows as free; otherwise the raw string is
        // shown, so "12.5" becomes "￥12.5元".
        if(StringUtils.isNullOrEmpty(price)){
            holder.mTextViewActionPrice.setText("");
        }else if(Float.parseFloat(price) == 0F){
            holder.mTextViewActionPrice.setText("免费");
        }else{
            holder.mTextViewActionPrice
                    .setText("￥" + price + "元");
        }
        String event_time = tree.get(arg0).event_time;
        // event_time must be non-null; a 19-character value shows its first 16 characters followed
        // by "...", while values of 16 or fewer characters show unchanged.
        if (event_time.length() > 16) {
            event_time = event_time.substring(0, 16) + "...";
        }
        holder.mTextViewActionTime.setText(event_time);
        holder.mTextViewActionDistance
                .setText(tree.get(arg0).distance);
        return convertView;
    }

    private class ViewHolder {
        ImageView mImageViewActionImg;
        TextView mTextViewActionName;
        TextView mTextViewActionTime;
        TextView mTextViewActionDistance;
        TextView mTextViewActionPrice;
        TextView mTextViewActionTop;

    }

}
