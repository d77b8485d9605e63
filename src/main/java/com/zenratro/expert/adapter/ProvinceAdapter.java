/*
 * Shows the name of each Province from a list in one text view per row, reusing rows through a
 * ViewHolder kept in the view's tag.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.Province;

import java.util.ArrayList;

public class ProvinceAdapter extends BaseAdapter {
    /**
     * Holds the province bound by the latest getView call; every call overwrites it.
     */
    private Province mProvince;
    private ArrayList<Province> mProvinces;
    private LayoutInflater mInflater;

    public ProvinceAdapter() {
    }

    /**
     * Keeps the given list itself rather than a copy, so getCount and getItem always read its
     * current contents.
     */
    public ProvinceAdapter(Context mContext, ArrayList<Province> mProvinces,
                           boolean isProvince) {
        this.mProvinces = mProvinces;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mProvinces.size();
    }

    /**
     * Returns Province instead of Object, so callers get the typed item without a cast.
     */
    @Override
    public Province getItem(int position) {
        return mProvinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates provinceitem only when no row is offered for reuse, but sets the text from the item
     * at position on every call, so a recycled row never shows an old name.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.provinceitem, null);
            holder = new ViewHolder();
            holder.mTVProvince = (TextView) convertView
                    .findViewById(R.id.mTVProvince);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        mProvince = mProvinces.get(position);
        holder.mTVProvince.setText(mProvince.name);
        return convertView;
    }

    class ViewHolder {
        TextView mTVProvince;
    }
}
