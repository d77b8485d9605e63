/*
 * Shows nearby users as list rows with an avatar, a name, either a location text or a distance, up
 * to two children (a gender icon and an age each, parsed from a JSON string) and an action icon.
 * Tapping the action area reads the stored user info when the tap happens. With no stored user it
 * opens login, with the user's own id it shows a toast, and otherwise it opens a consult screen
 * for pro or expert users or a chat screen for everyone else. Two helpers post follow and unfollow
 * requests using the session token from mUserInfo, which only the click handler assigns.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.LoginActivity;
import com.zenratro.expert.activity.ProfressorConsultActivity;
import com.zenratro.expert.activity.SmsDeatailActivity;
import com.zenratro.expert.data.Baby;
import com.zenratro.expert.data.NearByTree;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.CalendarUtils;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.CircleImage;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class NeatByTreeAdapter extends BaseAdapter{
	private UserInfo mUserInfo;
	private LayoutInflater inflater;
	private ArrayList<?> list;
	private SpannableString word;
	private Context mContext;
	private DsShareUtils mDsShareUtils;
	/**
	 * Row mode: 1 shows currTree.location in the address text and hides the distance row; any
	 * other value (0 by default) shows currTree.distance instead.
	 */
	private int mType=0;
	private DsHttpUtils http;
	/**
	 * Holds the children parsed for whichever row was bound last; each bind overwrites it, so it
	 * only reflects the current getView call.
	 */
	private ArrayList<Baby> mBaby;
	/**
	 * The list is kept by reference, and getView casts it to ArrayList<NearByTree>, so every item
	 * must be a NearByTree.
	 */
	public NeatByTreeAdapter(Context context, ArrayList<?> list) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list; // 数据
		mContext = context;
		mDsShareUtils = new DsShareUtils(context);
		http = new DsHttpUtils(mContext);
	}
	public int getmType() {
		return mType;
	}
	/**
	 * Only rows bound after this call use the new mode; rows already on screen keep their layout
	 * until they are rebound.
	 */
	public void setmType(int mType) {
		this.mType = mType;
	}
	@Override
	public int getCount() {
		return list.size(); // 条目总数
	}

	@Override
	public Object getItem(int position) {

		return list.get(position); // 根据指定位置获取对象
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position; // 获取data数组中指定元素的id
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast is unchecked, so a list holding other types fails with ClassCastException on
		// the next line rather than here.
		ArrayList<NearByTree> pro = (ArrayList<NearByTree>) list;
		final NearByTree currTree = pro.get(position);
		final ViewHolder viewHolder ;
		
		// A recycled row view reuses the ViewHolder kept in its tag, which skips the findViewById
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nearbytreeitem, null); //创建条目布局
			viewHolder = new ViewHolder();
			viewHolder.mCircleImage = (CircleImage) convertView.findViewById(R.id.mCircleImage);
			viewHolder.mImageFocus = (ImageView) convertView.findViewById(R.id.mImageFocus);
			viewHolder.mImageViewBabyTwo = (ImageView) convertView.findViewById(R.id.mImageViewBabyTwo);
			viewHolder.mImageViewBabyOne = (ImageView) convertView.findViewById(R.id.mImageViewBabyOne);
			viewHolder.mLinearLayoutFocus = (LinearLayout) convertView.findViewById(R.id.mLinearLayoutFocus);
			viewHolder.mTextViewBabyTwo = (TextView) convertView.findViewById(R.id.mTextViewBabyTwo);
			viewHolder.mTextViewLocation = (TextView) convertView.findViewById(R.id.mTextViewLocation);
			viewHolder.mTextViewBabyOne = (TextView) convertView.findViewById(R.id.mTextViewBabyOne);
			viewHolder.mTextViewName = (TextView) convertView.findViewById(R.id.mTextViewName);
			viewHolder.mLinearLayoutLocation = (LinearLayout) convertView.findViewById(R.id.mLinearLayoutLocation);
			viewHolder.mTextViewAddress = (TextView) convertView.findViewById(R.id.mTextViewAddress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All binding runs inside this try, so an exception partway through leaves the row partly
		// filled and sends control to the catch below.
		try {
			BitmapHelp.getBitmapUtils(mContext, 6).display(viewHolder.mCircleImage, currTree.avatar);
		viewHolder.mTextViewName.setText(currTree.name);
		if(mType==1 ){
			viewHolder.mTextViewAddress.setVisibility(View.VISIBLE);
			viewHolder.mLinearLayoutLocation.setVisibility(View.GONE);
			viewHolder.mTextViewAddress.setText(currTree.location);
		}else{
			viewHolder.mTextViewAddress.setVisibility(View.GONE);
			viewHolder.mLinearLayoutLocation.setVisibility(View.VISIBLE);
		viewHolder.mTextViewLocation.setText(currTree.distance);
		}
		// babies is a JSON string; a null or empty value skips parsing and shows the unset state.
		if(!StringUtils.isNullOrEmpty(currTree.babies)){
			mBaby = JsonUtils.getBeanList(currTree.babies, null, "", Baby.class);
			// Branch order is more than 2, then exactly 1, then exactly 2, then 0. For example, 3
			// children show the first two, and the second age gets "    ..." appended to mark that
			// there are more.
			if(mBaby.size()>2){
				viewHolder.mImageViewBabyTwo.setVisibility(View.VISIBLE);
				viewHolder.mTextViewBabyTwo.setVisibility(View.VISIBLE);
				// Gender "1" picks one drawable; any other value, including null, picks the other.
				if("1".equals(mBaby.get(0).gender)){
					viewHolder.mImageViewBabyOne.setBackgroundResource(R.drawable.nankaola);
				}else{
					viewHolder.mImageViewBabyOne.setBackgroundResource(R.drawable.nvkaola);
				}
				viewHolder.mTextViewBabyOne.setText(CalendarUtils.getAge(mBaby.get(0).birthday));
				if("1".equals(mBaby.get(1).gender)){
					viewHolder.mImageViewBabyTwo.setBackgroundResource(R.drawable.nankaola);
				}else{
					viewHolder.mImageViewBabyTwo.setBackgroundResource(R.drawable.nvkaola);
				}
				viewHolder.mTextViewBabyTwo.setText(CalendarUtils.getAge(mBaby.get(1).birthday)+"    ...");
			}else if(mBaby.size() == 1){
				if("1".equals(mBaby.get(0).gender)){
					viewHolder.mImageViewBabyOne.setBackgroundResource(R.drawable.nankaola);
				}else{
					viewHolder.mImageViewBabyOne.setBackgroundResource(R.drawable.nvkaola);
				}
				viewHolder.mTextViewBabyOne.setText(CalendarUtils.getAge(mBaby.get(0).birthday));
				// Both slots are reused across rows, so the second one must be hidden here or a
				// recycled view would still show a previous row's second child.
				viewHolder.mImageViewBabyTwo.setVisibility(View.GONE);
				viewHolder.mTextViewBabyTwo.setVisibility(View.GONE);
			}else if(mBaby.size() == 2){
				viewHolder.mImageViewBabyTwo.setVisibility(View.VISIBLE);
				viewHolder.mTextViewBabyTwo.setVisibility(View.VISIBLE);
				if("1".equals(mBaby.get(0).gender)){
					viewHolder.mImageViewBabyOne.setBackgroundResource(R.drawable.nankaola);
				}else{
					viewHolder.mImageViewBabyOne.setBackgroundResource(R.drawable.nvkaola);
				}
				viewHolder.mTextViewBabyOne.setText(CalendarUtils.getAge(mBaby.get(0).birthday));
				if("1".equals(mBaby.get(1).gender)){
					viewHolder.mImageViewBabyTwo.setBackgroundResource(R.drawable.nankaola);
				}else{
					viewHolder.mImageViewBabyTwo.setBackgroundResource(R.drawable.nvkaola);
				}
				viewHolder.mTextViewBabyTwo.setText(CalendarUtils.getAge(mBaby.get(1).birthday));
			}else{
				viewHolder.mTextViewBabyOne.setText("未设置");
				viewHolder.mImageViewBabyOne.setBackgroundResource(0);
				viewHolder.mImageViewBabyTwo.setVisibility(View.GONE);
				viewHolder.mTextViewBabyTwo.setVisibility(View.GONE);
			}
		}else{
			viewHolder.mTextViewBabyOne.setText("未设置");
			viewHolder.mImageViewBabyOne.setBackgroundResource(0);
			viewHolder.mImageViewBabyTwo.setVisibility(View.GONE);
			viewHolder.mTextViewBabyTwo.setVisibility(View.GONE);
		}
		// This is the same pro/expert test that the click handler uses to choose between the
		// consult and chat screens, so the icon matches where a tap leads.
		if("1".equals(currTree.is_pro) || "1".equals(currTree.is_expert)){
			viewHolder.mImageFocus.setBackgroundResource(R.drawable.consult);
		}else{
			viewHolder.mImageFocus.setBackgroundResource(R.drawable.chat);
		}

		// A new listener is set on every bind so that a recycled view captures this row's
		// currTree, not the one it showed before.
		viewHolder.mLinearLayoutFocus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reading the stored user at click time means a login or logout after the row was
				// bound is still picked up.
				mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
				if(mUserInfo==null){
					toLogin();
				}else{
					if(mUserInfo.user_id.equals(currTree.user_id)){
						Toast.makeText(mContext, "不能关注自己", Toast.LENGTH_SHORT).show();
					}else{
						if("1".equals(currTree.is_pro) || "1".equals(currTree.is_expert)){
							// Both target screens get mChatId and mChatName; only the chat screen
							// also gets the avatar.
							mContext.startActivity(new Intent(mContext, ProfressorConsultActivity.class).putExtra("mChatId", currTree.user_id).putExtra("mChatName", currTree.name));
						}else{
							mContext.startActivity(new Intent(mContext, SmsDeatailActivity.class).putExtra("mChatId", currTree.user_id).putExtra("mChatName", currTree.name).putExtra("avatar", currTree.avatar));
						}
					}
				}
			}
		});
		} catch (Exception e) {
			// If binding fails, the listener is cleared so the recycled view does not keep acting
			// on a previous row's user.
			viewHolder.mLinearLayoutFocus.setOnClickListener(null);
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	protected void toLogin() {
		Intent intent = new Intent();
		intent.setClass(mContext,LoginActivity.class);
		this.mContext.startActivity(intent);
	}
	/**
	 * Posts to the focus endpoint with the user id appended and sends the session token as a
	 * header. mUserInfo must already be loaded, which only happens in the row click handler.
	 */
	private void toFocus(final NearByTree currTree, final ImageView mImageFocus) {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "https://api.app-service.example/user/focus/"+currTree.user_id, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("onSuccess---focus"+ responseInfo.result);
						LogUtils.e("onSuccess---"+ responseInfo.result);
						try {
							Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
							// Only a res of exactly "success" changes state; any other value
							// leaves the row as it is, and a parse exception is caught and
							// printed.
							if(result.res.equals("success")){
								//关注成功
								currTree.is_focused="1";
								mImageFocus.setBackgroundResource(R.drawable.yiguangzhu);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});
	}
	/**
	 * Mirrors toFocus against the notfocus endpoint; on success it sets is_focused to "0" and
	 * shows the other icon.
	 */
	private void deleFocus(final NearByTree currTree, final ImageView mImageFocus) {
		RequestParams params = new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "https://api.app-service.example/user/notfocus/"+currTree.user_id, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("onLoading---");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.e("onSuccess---del"+ responseInfo.result);
							Result result = JsonUtils.getBean(responseInfo.result, null, "", Result.class);
							if(result.res.equals("success")){
								//取消关注成功
								currTree.is_focused="0";
								mImageFocus.setBackgroundResource(R.drawable.guangzhu);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onStart() {
						LogUtils.e("onStart---");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("onFailure-----msg--" + msg);
					}
				});
	
	}
	
	
	/**
	 * Caches one row's child views; it is stored as the row view's tag.
	 */
	private class ViewHolder{
		CircleImage mCircleImage ;
		TextView mTextViewName,mTextViewBabyOne,mTextViewLocation,mTextViewBabyTwo,mTextViewAddress;
		ImageView mImageViewBabyOne,mImageViewBabyTwo,mImageFocus;
		LinearLayout mLinearLayoutFocus,mLinearLayoutLocation;
	}
	
	public interface Guanzhu{
		public void tofocus();
		public void delfocus();
	}
}
