/*
 * Fills a list or grid with one row per ExpertEntity, showing its cover picture and its name, and
 * opens ProfessorActivity for that expert when the picture is tapped. The list given to the
 * constructor is kept by reference and read on every getCount, getItem and getView call, and
 * getView casts it, so it has to hold ExpertEntity items.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.ProfessorActivity;
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.utils.DSBitmapHelp;

import java.util.ArrayList;

public class ProfressorImageAdapter extends BaseAdapter {

    private LayoutInflater inflater; // 动态布局映射
    private ArrayList<?> list;
    private Context mContext;

    public ProfressorImageAdapter(Context context, ArrayList<?> list) {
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

    private SpannableString word;

    /**
     * Reuses convertView and the ViewHolder stored in its tag when one is offered, so the two
     * findViewById lookups only run for a new row; everything after that rebinds the row to the
     * entity at position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ArrayList<ExpertEntity> pro = (ArrayList<ExpertEntity>) list;
        final ExpertEntity mExpertEntity = pro.get(position);
        final String avatar = mExpertEntity.cover;
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.professoritem, null);
            holder = new ViewHolder();
            holder.mTextViewProName = (TextView) convertView
                    .findViewById(R.id.mTextViewProName);
            holder.mImageViewPro = (ImageView) convertView
                    .findViewById(R.id.mImageViewPro);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The picture is requested at the size given by the two dimension resources, whose float
        // pixel values are truncated to int; any exception while binding is printed and the row is
        // still returned.
        try {
            DSBitmapHelp.getBitmapUtils(mContext,
                    1, (int) mContext.getResources()
                            .getDimension(R.dimen.dd_dimen_356px), (int) mContext
                            .getResources().getDimension(R.dimen.dd_dimen_287px))
                    .display(holder.mImageViewPro, avatar);
            holder.mTextViewProName.setText(mExpertEntity.name);
            // A new listener is set on every bind so that a recycled row opens the expert it now
            // shows, not the one it was first built for; the extras pass that entity's user_id and
            // name.
            holder.mImageViewPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("userid", mExpertEntity.user_id);
                    intent.putExtra("username", mExpertEntity.name);
                    intent.setClass(mContext,
                            ProfessorActivity.class);
                    mContext.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        TextView mTextViewProName;
        ImageView mImageViewPro;
    }

}
