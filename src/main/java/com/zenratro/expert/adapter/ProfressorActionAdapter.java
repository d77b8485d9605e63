/*
 * Renders a feed of ProfessorAction moments for one person and lets the viewer delete their own
 * published posts. The row header shows the signed-in user saved in shared preferences when mType
 * is 1, and otherwise mProfressor, which the caller must set first. Each row's moment_type picks a
 * binder for a post, event, circle or expert. Each binder decodes the matching JSON string field
 * into a bean and fills the same content views. Tapping delete stores the row position and post id
 * in fields and shows a confirm dialog. On confirmation the id is POSTed, and a "success" reply
 * removes that row and refreshes the list.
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
import com.zenratro.expert.data.FocusAction;
import com.zenratro.expert.data.FocusCircle;
import com.zenratro.expert.data.FocusPost;
import com.zenratro.expert.data.FocusProfessor;
import com.zenratro.expert.data.ProfessorAction;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.ExitDialog;
import com.zenratro.expert.view.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class ProfressorActionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Declared with a wildcard, but getView casts it to ArrayList<ProfessorAction>, so callers
     * must supply ProfessorAction items.
     */
    private ArrayList<?> list;
    private Context mContext;
    /**
     * mCircle, mProfressorItem, mAction and mPost each hold the bean decoded for the row bound
     * most recently by their binder, and each bind overwrites them.
     */
    private FocusCircle mCircle;
    private FocusProfessor mProfressorItem;
    private FocusAction mAction;
    private FocusPost mPost;
    private SpannableString word;

    /**
     * A value of 1 puts the signed-in user in each row header and lets post rows show the new
     * badge; any other value uses mProfressor for the header.
     */
    private int mType;
    private UserInfo mUserInfo;
    private DsShareUtils mDsShareUtils;
    private DsHttpUtils http;

    /**
     * mDelId and mClickPostion carry the delete target from the click listener, through the
     * dialog, to delPost; a later click before the reply arrives overwrites both.
     */
    private String mDelId;

    protected int mClickPostion;

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public ProfressorActionAdapter(Context context, ArrayList<?> list) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.mContext = context;
        http = new DsHttpUtils(mContext);
        mDsShareUtils = new DsShareUtils(context);
        // The user saved under "Userinfo" supplies the header when mType is 1, the user_id
        // compared with post authors, and the session token sent on delete.
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);

    }

    public int getCount() {
        return list.size();
    }

    public ProfresorEntity getmProfressor() {
        return mProfressor;
    }

    public void setmProfressor(ProfresorEntity mProfressor) {
        this.mProfressor = mProfressor;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * When mType is not 1, getView reads this entity's avatar and name for every row, so it must
     * be set through setmProfressor before the list draws; if it is null, the outer catch logs the
     * exception and the row stays partly bound.
     */
    private ProfresorEntity mProfressor;

    public View getView(final int postion, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder caches all eleven child views of the row layout, so later binds on a
            // recycled row skip the lookups.
            convertView = inflater.inflate(R.layout.professor_actionitem, null);
            holder = new ViewHolder();
            holder.mCircleImage = (RoundImageView) convertView
                    .findViewById(R.id.mCircleImage);
            holder.mImageViewNew = (ImageView) convertView
                    .findViewById(R.id.mImageViewNew);
            holder.mImageViewContentImg = (ImageView) convertView
                    .findViewById(R.id.mImageViewContentImg);
            holder.mImageViewContentpic = (ImageView) convertView
                    .findViewById(R.id.mImageViewContentpic);
            holder.mTextViewName = (TextView) convertView
                    .findViewById(R.id.mTextViewName);
            holder.mTextViewType = (TextView) convertView
                    .findViewById(R.id.mTextViewType);
            holder.mTextViewTitle = (TextView) convertView
                    .findViewById(R.id.mTextViewTitle);
            holder.mTextViewContent = (TextView) convertView
                    .findViewById(R.id.mTextViewContent);
            holder.mTextViewContentName = (TextView) convertView
                    .findViewById(R.id.mTextViewContentName);
            holder.mTextViewTime = (TextView) convertView
                    .findViewById(R.id.mTextViewTime);
            holder.mTextViewDelete = (TextView) convertView
                    .findViewById(R.id.mTextViewDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding, including decode failures thrown from the binders, is
        // caught and logged here, so the row is returned with whatever was set before the failure,
        // which can include values left from a recycled row.
        try {
            if (mType == 1) {
                BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(mContext, 3);
                bitmapUtils.display(holder.mCircleImage, mUserInfo.avatar);
                holder.mTextViewName.setText(mUserInfo.name);
            } else {
                BitmapUtils bitmapUtils1 = BitmapHelp.getBitmapUtils(mContext, 3);
                bitmapUtils1.display(holder.mCircleImage, mProfressor.avatar);
                holder.mTextViewName.setText(mProfressor.name);
            }

            final ArrayList<ProfessorAction> pro = (ArrayList<ProfessorAction>) list;

            ProfessorAction professorAction = pro.get(postion);
            holder.mTextViewTime.setText(professorAction.moment_friendly_time);

            // Example: moment_type "5" calls setTextPost with type 3, which labels the row as a
            // published post and may show delete, while "1" passes type 1, a joined post with
            // delete hidden. An unrecognised type runs no binder, so the content views keep what
            // the recycled row last showed.
            if ("1".equals(professorAction.moment_type)) {
                setTextPost(postion, holder, pro, 1);
            } else if ("5".equals(professorAction.moment_type)) {//自己发的
                setTextPost(postion, holder, pro, 3);
            } else if ("2".equals(professorAction.moment_type)) {
                setAction(postion, holder, pro);
                // Only post rows decide the new badge, so the event, circle and expert rows hide
                // it after binding.
                holder.mImageViewNew.setVisibility(View.GONE);
            } else if ("3".equals(professorAction.moment_type)) {
                setCircle(postion, holder, pro);
                holder.mImageViewNew.setVisibility(View.GONE);
            } else if ("4".equals(professorAction.moment_type)) {
                setPro(postion, holder, pro);
                holder.mImageViewNew.setVisibility(View.GONE);
            }

            // The listener is attached to every row, but the delete view is visible only where
            // setTextPost showed it. On click, the row's post JSON is decoded only to read
            // post_id, and if that decode throws, the catch logs it and no dialog opens.
            holder.mTextViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        mClickPostion = postion;
                        FocusPost mPostClick = JsonUtils.getBean(pro.get(postion).post, null, null, FocusPost.class);
                        mDelId = mPostClick.post_id;
                        dialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private ExitDialog dialogExit;

    private void dialog() {
        // Each call builds a new dialog and replaces the field, so mOnclcker always dismisses the
        // latest one before acting.
        dialogExit = new ExitDialog(mContext, mOnclcker, 1);
        dialogExit.show();

    }

    /**
     * Binds a followed-expert row: the delete view ends hidden, the picture and author-name views
     * are hidden, and the content text is shown. expert_type "1" gives the expert label and any
     * other non-empty value gives the talent label. An empty type leaves the label as the recycled
     * row had it, and empty expert JSON changes only the visibilities.
     */
    private void setPro(int position, ViewHolder holder, final ArrayList<ProfessorAction> pro) throws Exception {
        holder.mTextViewDelete.setVisibility(View.VISIBLE);
        holder.mImageViewContentpic.setVisibility(View.GONE);
        holder.mTextViewContentName.setVisibility(View.GONE);
        holder.mTextViewDelete.setVisibility(View.GONE);
        holder.mTextViewContent.setVisibility(View.VISIBLE);
        if (!StringUtils.isNullOrEmpty(pro.get(position).expert)) {
            mProfressorItem = JsonUtils.getBean(pro.get(position).expert, null, null, FocusProfessor.class);
            BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(mContext, 2);
            bitmapUtils.display(holder.mImageViewContentImg, mProfressorItem.avatar);
            if (!StringUtils.isNullOrEmpty(mProfressorItem.expert_type)) {
                if ("1".equals(mProfressorItem.expert_type)) {
                    holder.mTextViewType.setText("关注的专家");
                } else {
                    holder.mTextViewType.setText("关注的达人");
                }
            }
            holder.mTextViewTitle.setText(mProfressorItem.name);
            holder.mTextViewContent.setText(mProfressorItem.tags);

        }
    }

    /**
     * Binds a followed-circle row with the same visibility layout as setPro, showing the circle's
     * cover, name and introduction. When the circle JSON is empty, only the visibilities change
     * and the texts keep their recycled values.
     */
    private void setCircle(int postion, ViewHolder holder,
                           final ArrayList<ProfessorAction> pro) throws Exception {
        holder.mTextViewDelete.setVisibility(View.VISIBLE);
        holder.mImageViewContentpic.setVisibility(View.GONE);
        holder.mTextViewContentName.setVisibility(View.GONE);
        holder.mTextViewDelete.setVisibility(View.GONE);
        holder.mTextViewContent.setVisibility(View.VISIBLE);
        if (!StringUtils.isNullOrEmpty(pro.get(postion).circle)) {
            mCircle = JsonUtils.getBean(pro.get(postion).circle, null,
                    null, FocusCircle.class);
            BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(mContext, 2);
            bitmapUtils.display(holder.mImageViewContentImg, mCircle.cover);
            holder.mTextViewType.setText("关注的圈子");
            holder.mTextViewTitle.setText(mCircle.name);
            holder.mTextViewContent.setText(mCircle.introduction);

        }
    }

    /**
     * Binds a followed-event row the same way, with the event's cover, title and introduction
     * under the event label.
     */
    private void setAction(int postion, ViewHolder holder,
                           final ArrayList<ProfessorAction> pro) throws Exception {
        holder.mTextViewDelete.setVisibility(View.VISIBLE);
        holder.mImageViewContentpic.setVisibility(View.GONE);
        holder.mTextViewContentName.setVisibility(View.GONE);
        holder.mTextViewDelete.setVisibility(View.GONE);
        holder.mTextViewContent.setVisibility(View.VISIBLE);
        if (!StringUtils.isNullOrEmpty(pro.get(postion).event)) {
            mAction = JsonUtils.getBean(pro.get(postion).event, null,
                    null, FocusAction.class);
            BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(mContext, 2);
            bitmapUtils.display(holder.mImageViewContentImg, mAction.cover);
            holder.mTextViewType.setText("关注的活动");
            holder.mTextViewTitle.setText(mAction.title);
            holder.mTextViewContent.setText(mAction.introduction);

        }
    }

    /**
     * @param postion
     * @param holder
     * @param pro
     * @param type    1代表参与的帖子，其他值代表发表的帖子
     * @throws Exception
     */
    private void setTextPost(int postion, ViewHolder holder,
                             final ArrayList<ProfessorAction> pro, int type) throws Exception {
        // Post rows reverse the other binders' layout: the picture and author name are shown and
        // the content text is hidden.
        holder.mImageViewContentpic.setVisibility(View.VISIBLE);
        holder.mTextViewContentName.setVisibility(View.VISIBLE);
        holder.mTextViewContent.setVisibility(View.GONE);
        if (!StringUtils.isNullOrEmpty(pro.get(postion).post)) {
            mPost = JsonUtils.getBean(pro.get(postion).post, null,
                    null, FocusPost.class);
            // The post's author field is itself a JSON string and is decoded second; its avatar
            // fills the content image and its name fills the content-name view.
            FocusProfessor mPostItem = JsonUtils.getBean(mPost.author, null,
                    null, FocusProfessor.class);
            BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(mContext, 2);
            bitmapUtils.display(holder.mImageViewContentImg, mPostItem.avatar);
            if (type == 1) {
                holder.mTextViewType.setText("参与的帖子");
                holder.mTextViewDelete.setVisibility(View.GONE);
            } else {
                holder.mTextViewType.setText("发表的帖子");
                // Delete shows only when type is not 1 and the author's user_id equals the saved
                // user's. For example, type 3 with matching ids shows it, and type 1 always hides
                // it.
                if (mPostItem.user_id.equals(mUserInfo.user_id)) {//如果作者id等于自己的id，则出现删除按钮
                    holder.mTextViewDelete.setVisibility(View.VISIBLE);
                } else {
                    holder.mTextViewDelete.setVisibility(View.GONE);
                }
            }
            // With mType 1, post_isupdata "0" hides the new badge and any other value, null
            // included, shows it; with any other mType the badge is left as it was.
            if (mType == 1) {
                if ("0".equals(pro.get(postion).post_isupdata)) {
                    holder.mImageViewNew.setVisibility(View.GONE);
                } else {
                    holder.mImageViewNew.setVisibility(View.VISIBLE);
                }
            }
            holder.mTextViewTitle.setText(mPost.title);
            holder.mTextViewContentName.setText(mPostItem.name);

        }
    }

    private class ViewHolder {
        RoundImageView mCircleImage;
        ImageView mImageViewNew;
        ImageView mImageViewContentImg;
        ImageView mImageViewContentpic;
        TextView mTextViewName;
        TextView mTextViewType;
        TextView mTextViewTitle;
        TextView mTextViewContent;
        TextView mTextViewContentName;
        TextView mTextViewTime;
        TextView mTextViewDelete;
    }

    /**
     * Handles the confirm dialog's buttons by view id: exit dismisses the dialog and then deletes
     * the post stored in mDelId, cancel only dismisses it.
     */
    View.OnClickListener mOnclcker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mButtonExit:
                    dialogExit.dismiss();
                    delPost();
                    break;
                case R.id.mButtonCancel:
                    dialogExit.dismiss();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Sends the saved session token as a header and the post id captured at click time as a body
     * field.
     */
    protected void delPost() {

        RequestParams params = new RequestParams();
        params.addHeader("sesstoken", mUserInfo.sesstoken);
        params.addBodyParameter("post_id", mDelId);

        http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/post/delete", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        LogUtils.e("onLoading---");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("onSuccess---focus" + responseInfo.result);
                        LogUtils.e("onSuccess---" + responseInfo.result);
                        try {
                            Result result = JsonUtils.getBean(responseInfo.result, null,
                                    "", Result.class);
                            // Only an exact "success" removes the row. The removal uses the
                            // position saved at click time and acts on the same list object the
                            // caller passed in.
                            if (result.res.equals("success")) {

                                list.remove(mClickPostion);
                                notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onStart() {
                        LogUtils.e("onStart---");

                    }

                    // A failed request is only logged, so the row stays in the list.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("onFailure-----msg--" + msg);

                    }
                });
    }

}
