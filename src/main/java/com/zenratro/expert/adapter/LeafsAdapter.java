/*
 * Binds LeafsInfo entries into paymore_item rows that show an icon, a name and a price. The one
 * row whose position equals mSelect is highlighted with the yezi drawable. Row height is fixed to
 * a third of the screen width when a row view is first created. Callers change the highlight
 * through setmSelect and then refresh the list.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.LeafsInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.StringUtils;

import java.util.ArrayList;

public class LeafsAdapter extends BaseAdapter {

    private ArrayList<LeafsInfo> mLeafInfo = new ArrayList<LeafsInfo>();

    private Context mContext;

    /**
     * -1 matches no position, so no row is highlighted until setmSelect stores a real index.
     */
    private int mSelect = -1;
    private LayoutInflater inflater;

    public LeafsAdapter(ArrayList<LeafsInfo> mleafs, Context mContext) {
        this.mLeafInfo = mleafs;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public int getmSelect() {
        return mSelect;
    }

    /**
     * Only stores the index; the highlight appears the next time getView binds the rows.
     */
    public void setmSelect(int mSelect) {
        this.mSelect = mSelect;
    }

    @Override
    public int getCount() {
        return mLeafInfo.size();
    }

    @Override
    public LeafsInfo getItem(int position) {
        return mLeafInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.paymore_item, parent, false);
            holder = new ViewHolder();
            holder.mTextViewName = (TextView) convertView.findViewById(R.id.mTextViewName);
            holder.mTextViewPrice = (TextView) convertView.findViewById(R.id.mTextViewPrice);
            holder.mImageViewYezi = (ImageView) convertView.findViewById(R.id.mImageViewYezi);

            // This runs only for newly inflated rows, and recycled rows keep this height. A screen
            // 1080 pixels wide gives rows 1080 / 3 = 360 pixels tall.
            int videoWidth = DSDeviceUtil.getScreenWidth(mContext);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = videoWidth / 3;
            convertView.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches run on every bind, so a recycled row that was highlighted gets its white
        // background back.
        if (position == mSelect) {
            convertView.setBackground(mContext.getResources().getDrawable(R.drawable.yezi));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        LeafsInfo mLeafsInfoItem = mLeafInfo.get(position);

        // A local file takes priority over the image URL. If neither is present, the icon
        // shows the placeholder.
        if (StringUtils.fileIsExists(mLeafsInfoItem.localpath)) {

            holder.mImageViewYezi.setImageBitmap(BitmapFactory.decodeFile(mLeafsInfoItem.localpath));
        } else if (!StringUtils.isNullOrEmpty(mLeafsInfoItem.image))

            BitmapHelp.getBitmapUtils(mContext, 1).display(holder.mImageViewYezi, mLeafsInfoItem.image);
        else
            holder.mImageViewYezi.setImageResource(R.drawable.shuye_1);

        holder.mTextViewName.setText(mLeafsInfoItem.name);

        String price = mLeafsInfoItem.price;
        // price must be a numeric string. A null value makes Float.parseFloat throw
        // NullPointerException, and any other text throws NumberFormatException.
        float mPrice = Float.parseFloat(price);

        // Dividing by 100.0 promotes the value to double: "1990" gives 19.9, shown as "¥ 19.9".
        holder.mTextViewPrice.setText("¥ " + mPrice / 100.0);

        return convertView;
    }

    class ViewHolder {
        ImageView mImageViewYezi; //叶子图标
        TextView mTextViewName; //叶子名字
        TextView mTextViewPrice; //叶子价格
    }
}
