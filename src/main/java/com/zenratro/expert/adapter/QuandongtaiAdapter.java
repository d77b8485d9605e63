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
import com.zenratro.expert.data.FocusPost;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.Quandongtai;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;

import java.util.ArrayList;

/**
 * Adapter for Quandongtai items. Each row has an unread marker plus a post title, author name and
 * avatar, all read from nested JSON.
 */
public class QuandongtaiAdapter extends BaseAdapter {

    private LayoutInflater inflater; // 动态布局映射
    private ArrayList<?> list;
    private Context mContext;
    private int mType;
    private FocusPost mPost;
    private UserInfo mUserInfo;
    private DsShareUtils mDsShareUtils;

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public QuandongtaiAdapter(Context context, ArrayList<?> list) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.mContext = context;
        mDsShareUtils = new DsShareUtils(context);
        // The user info is read once, when the adapter is built. Later changes to the stored entry
        // are not seen.
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
                UserInfo.class);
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

    private SpannableString word;

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.quandongtai, null);
            holder = new ViewHolder();
            holder.mImageViewContentWeidu = (ImageView) convertView
                    .findViewById(R.id.mImageViewContentWeidu);
            holder.mImageViewContentImg = (ImageView) convertView
                    .findViewById(R.id.mImageViewContentImg);
            holder.mImageViewContentpic = (ImageView) convertView
                    .findViewById(R.id.mImageViewContentpic);
            holder.mTextViewContentName = (TextView) convertView
                    .findViewById(R.id.mTextViewContentName);
            holder.mTextViewTitle = (TextView) convertView
                    .findViewById(R.id.mTextViewTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An exception at any step is printed and the row is returned as far as it got bound.
        try {
            final ArrayList<Quandongtai> pro = (ArrayList<Quandongtai>) list;
            final Quandongtai professorAction = pro.get(position);
            // Only the exact string "1" hides the marker. Null or any other value shows it.
            if ("1".equals(professorAction.is_readed)) {
                holder.mImageViewContentWeidu.setVisibility(View.GONE);
            } else {
                holder.mImageViewContentWeidu.setVisibility(View.VISIBLE);
            }
            // post is a JSON string whose author field is itself a JSON string, so it is parsed
            // twice. An empty post skips this block, and a recycled row keeps its old title, name
            // and avatar.
            if (!StringUtils.isNullOrEmpty(professorAction.post)) {
                // mPost is a field overwritten on every bind. It only reflects the last row bound.
                mPost = JsonUtils.getBean(professorAction.post, null, null, FocusPost.class);
                FocusProfessor mPostItem = JsonUtils.getBean(mPost.author, null, null, FocusProfessor.class);
                BitmapHelp.getBitmapUtils(mContext, 2)
                        .display(holder.mImageViewContentImg, mPostItem.avatar);
                holder.mTextViewTitle.setText(mPost.title);
                holder.mTextViewContentName.setText(mPostItem.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView mImageViewContentWeidu;
        ImageView mImageViewContentImg;
        ImageView mImageViewContentpic;
        TextView mTextViewContentName;
        TextView mTextViewTitle;
    }
}
