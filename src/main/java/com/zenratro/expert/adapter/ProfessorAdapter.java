/*
 * Builds one list row per professor category: the category name, a grid of experts decoded from
 * that category's JSON string, and two links. getView reuses rows through a ViewHolder kept as the
 * view tag. For each position it parses the item's e_list into ExpertEntity objects and gives them
 * to a new ProfressorImageAdapter on the row's grid. The "all" link opens AllProfessorActivity
 * with the category id and name, and the other link opens CardListActivity with the same category
 * id.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.AllProfessorActivity;
import com.zenratro.expert.activity.CardListActivity;
import com.zenratro.expert.data.ExpertEntity;
import com.zenratro.expert.data.ProfessorItem;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.GVForSV;

import java.util.ArrayList;

public class ProfessorAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ProfessorItem> list;
    private Context mContext;
    /**
     * Holds the grid adapter made for whichever row was bound last; every getView call replaces
     * it, so it does not belong to any one row.
     */
    ProfressorImageAdapter mProfressorImageAdapter;
    ArrayList<ExpertEntity> mExpertEntitys;

    public ProfessorAdapter(Context context,
                            ArrayList<ProfessorItem> list) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.mContext = context;
    }

    public int getCount() {
        return list.size();
    }

    public ProfessorItem getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder caches the four child views, so a recycled row skips the findViewById
            // lookups on later binds.
            convertView = inflater.inflate(R.layout.pro_list_item, null);
            holder = new ViewHolder();
            holder.mTextViewProType = (TextView) convertView.findViewById(R.id.mTextViewProType);
            holder.mTextViewToCircle = (TextView) convertView.findViewById(R.id.mTextViewToCircle);
            holder.mTextViewAll = (TextView) convertView.findViewById(R.id.mTextViewAll);
            holder.mGridViewPro = (GVForSV) convertView.findViewById(R.id.mGridViewPro);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProfessorItem mProfessorItem = list.get(position);
        String json = mProfessorItem.e_list;
        // mExpertEntitys is one field shared by all rows. If parsing throws or finds no list, it
        // is reset to an empty list.
        try {
            mExpertEntitys = JsonUtils.getBeanList(json, null, "", ExpertEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            mExpertEntitys = new ArrayList<ExpertEntity>();
        }
        if (mExpertEntitys == null) mExpertEntitys = new ArrayList<ExpertEntity>();
        // A null or empty name clears the text that a recycled row last showed.
        if (!StringUtils.isNullOrEmpty(mProfessorItem.category_name)) {
            holder.mTextViewProType.setText(mProfessorItem.category_name);
        } else {
            holder.mTextViewProType.setText("");
        }

        // A new grid adapter is built on every bind, even for a recycled row, so the grid shows
        // the current item's experts and not the ones the row held before.
        mProfressorImageAdapter = new ProfressorImageAdapter(mContext, mExpertEntitys);
        holder.mGridViewPro.setAdapter(mProfressorImageAdapter);

        // Listeners are set again on every bind, and each captures the final mProfessorItem of
        // this position, so a recycled row's old click targets are replaced.
        holder.mTextViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("category_id", mProfessorItem.category_id);
                intent.putExtra("category_name", mProfessorItem.category_name);
                intent.setClass(mContext, AllProfessorActivity.class);
                mContext.startActivity(intent);
            }
        });
        holder.mTextViewToCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category id is sent under the mCircle_id key, so CardListActivity receives a
                // category id as its circle id.
                mContext.startActivity(new Intent(mContext, CardListActivity.class).putExtra("mCircle_id", mProfessorItem.category_id));

            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views; it is stored with setTag when the row is first inflated and read
     * back when the row is reused.
     */
    private class ViewHolder {
        GVForSV mGridViewPro;
        TextView mTextViewProType;
        TextView mTextViewToCircle;
        TextView mTextViewAll;
    }
}
