/*
 * Renders a chat conversation as a list, one row per SmsDetailEntity. Each row is a right-hand
 * bubble when is_sender is true and a left-hand bubble otherwise, and it shows text, an image or a
 * voice clip according to msg_type. Tapping an image opens ScanImage with every image message in
 * the list. Tapping a voice bubble plays the clip on one shared MediaPlayer, posts a read receipt,
 * and starts a Handler loop that animates the speaker icon every 250 ms for as long as the player
 * runs. play depends on playMusic setting mPlayFailed before it reads that flag, and the animation
 * relies on the shared mCount frame counter.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.ScanImage;
import com.zenratro.expert.data.Result;
import com.zenratro.expert.data.Shuffling;
import com.zenratro.expert.data.SmsDetailEntity;
import com.zenratro.expert.data.SmsFromEntity;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the conversation list and the peer's SmsFromEntity. The signed-in user's UserInfo is read
 * once, in the constructor, from shared storage under the key "Userinfo", and supplies both the
 * user's own avatar and the sesstoken header.
 */
public class SmsDetailAdapter extends BaseAdapter {
	private List<SmsDetailEntity> mSmsList;
	private SmsFromEntity mSmsFrom;
	private LayoutInflater mInflater;
	private UserInfo mUserInfo;
	private DsHttpUtils http;
	/**
	 * Told about a finished read receipt, receiving mComePosition, but only when mComePosition is
	 * not -168.
	 */
	private SmsChage mSmsChage;

	public int getmComePosition() {
		return mComePosition;
	}

	/**
	 * The read-receipt callback fires only after this is set to something other than -168 and
	 * setmSmsChage has been given a listener.
	 */
	public void setmComePosition(int mComePosition) {
		this.mComePosition = mComePosition;
	}

	public SmsFromEntity getmSmsFrom() {
		return mSmsFrom;
	}

	public SmsChage getmSmsChage() {
		return mSmsChage;
	}

	public void setmSmsChage(SmsChage mSmsChage) {
		this.mSmsChage = mSmsChage;
	}

	public void setmSmsFrom(SmsFromEntity mSmsFrom) {
		this.mSmsFrom = mSmsFrom;
	}

	private Context mContext;
	/**
	 * Animation frame index that cycles 1, 2, 3. It is shared by every row, so a new playback
	 * starts from whatever frame the last loop reached.
	 */
	private int mCount=1;
	// -168 means no originating list position was set
	private int mComePosition = -168;
	/**
	 * Values returned by getItemViewType: COM for the user's own messages (is_sender true, right
	 * layout) and TO for the peer's (left layout).
	 */
	public interface IMsgViewType {

		int IMVT_COM_MSG = 0;

		int IMVT_TO_MSG = 1;

	}

	private DsShareUtils mDsShareUtils;
	/**
	 * Only one player exists for the whole list, so starting any voice message replaces whatever
	 * was playing.
	 */
	private MediaPlayer mMediaPlayer=new MediaPlayer();
	private boolean isPlaying=false;
	/**
	 * Set by playMusic when any step of loading or starting the clip throws, and read by play
	 * straight afterwards.
	 */
	private boolean mPlayFailed=false;
	private long startTime;
	private long endTime;
	/**
	 * The list is kept by reference, not copied, so changes the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	public SmsDetailAdapter(Context context, List<SmsDetailEntity> coll,
			SmsFromEntity mSmsFrom) {
		mContext = context;
		mSmsList = coll;
		this.mSmsFrom = mSmsFrom;
		http=new DsHttpUtils(mContext);
		mInflater = LayoutInflater.from(context);
		mDsShareUtils = new DsShareUtils(context);
		mUserInfo=mDsShareUtils.getEntryForShare("Userinfo",UserInfo.class);
	}

	public int getCount() {
		return mSmsList.size();
	}

	public Object getItem(int position) {
		return mSmsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Has to agree with getViewTypeCount's 2. The list then hands getView only recycled views of
	 * the same side, which is why the holder is reused without checking isComMsg again.
	 */
	@Override
	public int getItemViewType(int position) {
		SmsDetailEntity entity = mSmsList.get(position);
		return entity.getIs_sender() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SmsDetailEntity entity = mSmsList.get(position);
		final boolean isComMsg = entity.getIs_sender();

		final ViewHolder viewHolder;
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.smsdeatail_right, null);
			} else {
				convertView = mInflater.inflate(R.layout.smsdeatail_left, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.isComMsg = isComMsg;
			viewHolder.mViewFrist=convertView.findViewById(R.id.mViewFrist);
			viewHolder.mImageViewPhoto=(ImageView)convertView.findViewById(R.id.mImageViewPhoho);
			viewHolder.mTextViewSendTime=(TextView)convertView.findViewById(R.id.mTextViewSendTime);
			viewHolder.mFrameLayoutImage=(FrameLayout)convertView.findViewById(R.id.mFrameLayoutImage);
			viewHolder.mRelativeLayoutTo=(RelativeLayout)convertView.findViewById(R.id.mRelativeLayoutTo);
			viewHolder.mRelativeLayoutTotext=(RelativeLayout)convertView.findViewById(R.id.mRelativeLayoutTotext);
			viewHolder.mLinearLayoutTime=(LinearLayout)convertView.findViewById(R.id.mLinearLayoutTime);
			viewHolder.mImageViewSmsImg=(ImageView)convertView.findViewById(R.id.mImageViewSmsImg);
			viewHolder.mTextViewTime=(TextView)convertView.findViewById(R.id.mTextViewTime);
			viewHolder.mImageViewYuyin=(ImageView)convertView.findViewById(R.id.mImageViewYuyin);
			viewHolder.mImageViewTiaoshu=(ImageView)convertView.findViewById(R.id.mImageViewTiaoshu);
			viewHolder.mTextViewText=(TextView)convertView.findViewById(R.id.mTextViewText);
			// The image URL tag is set only when the row is first inflated, not when a view is
			// reused.
			if("1".equals(entity.msg_type)){
				viewHolder.mImageViewSmsImg.setTag(entity.image);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Wraps the date parsing. A ParseException skips every binding step after the failing
		// parse, but the view is still returned.
		try {
			if (isComMsg) {
				if(mUserInfo!=null)
				BitmapHelp.getBitmapUtils(mContext, 3).display(viewHolder.mImageViewPhoto, mUserInfo.avatar);
			} else {
				if (mSmsFrom != null)
					BitmapHelp.getBitmapUtils(mContext, 3).display(viewHolder.mImageViewPhoto, mSmsFrom.avatar);
			}
			// Gap example: previous message at 10:00:00 and this one at 10:09:00 give 540000 ms,
			// which is 9 minutes, more than 8, so the time is shown. At 10:08:59 integer division
			// gives 8, so the time stays hidden. Math.abs makes the order of the two messages
			// irrelevant.
			if(position>0){
				viewHolder.mViewFrist.setVisibility(View.GONE);
				SmsDetailEntity last=mSmsList.get(position-1);
				// Both created_at values must match this pattern exactly, or parse throws.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d1 = sdf.parse(last.created_at);
				Date d2 = sdf.parse(entity.created_at);
				long diff = Math.abs(d1.getTime() - d2.getTime());
				long minutes = diff / (1000 * 60);
				// only show the send time when more than 8 minutes passed since the previous message
				if(minutes>8){
					viewHolder.mTextViewSendTime.setVisibility(View.VISIBLE);
					viewHolder.mTextViewSendTime.setText(entity.friendly_send_time);
				}else{
					viewHolder.mTextViewSendTime.setVisibility(View.GONE);
				}
			}else{
				// The first row always shows the leading spacer view and its send time.
				viewHolder.mViewFrist.setVisibility(View.VISIBLE);
				viewHolder.mTextViewSendTime.setVisibility(View.VISIBLE);
				viewHolder.mTextViewSendTime.setText(entity.friendly_send_time);
			}
			// msg_type "0" is text, "1" is image and "2" is voice. Any other value changes no
			// visibility, so the row keeps what its recycled view last showed.
			if ("0".equals(entity.msg_type)) {
				viewHolder.mRelativeLayoutTotext.setVisibility(View.VISIBLE);
				viewHolder.mFrameLayoutImage.setVisibility(View.GONE);
				viewHolder.mRelativeLayoutTo.setVisibility(View.GONE);
				viewHolder.mImageViewTiaoshu.setVisibility(View.GONE);
				viewHolder.mLinearLayoutTime.setVisibility(View.GONE);
				// When content is null or empty setText is skipped, so the TextView keeps its
				// previous text.
				if (entity != null
						&& !StringUtils.isNullOrEmpty(entity.content)) {
					SpannableString ss=StringUtils.addStringLight(mContext, entity.content);
					viewHolder.mTextViewText.setText(ss);
				}
			} else if ("1".equals(entity.msg_type)) {
				viewHolder.mRelativeLayoutTotext.setVisibility(View.GONE);
				viewHolder.mFrameLayoutImage.setVisibility(View.VISIBLE);
				viewHolder.mRelativeLayoutTo.setVisibility(View.GONE);
				viewHolder.mImageViewTiaoshu.setVisibility(View.GONE);
				viewHolder.mLinearLayoutTime.setVisibility(View.GONE);
				if (entity != null
						&& !StringUtils.isNullOrEmpty(entity.image)) {
					BitmapHelp.getBitmapUtils(mContext, 2).display(viewHolder.mImageViewSmsImg, entity.image);
				}
				// Collects every image message into the viewer's list. mSelectPostion counts image
				// messages at indexes up to and including this row, so it is 1-based. Example:
				// images at indexes 1, 4 and 6 and a tap on index 4 give a list of 3 and position
				// 2.
				viewHolder.mImageViewSmsImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ArrayList<Shuffling> mImageList=new ArrayList<Shuffling>();
						Intent intent=new Intent();
						intent.setClass(mContext, ScanImage.class);
						int mSelectPostion=0;
						for (int i =0; i< mSmsList.size(); i++) {
							SmsDetailEntity smsDetailEntity=mSmsList.get(i);
							if(smsDetailEntity.msg_type.equals("1")){
								Shuffling shuffling=new Shuffling();
								shuffling.url=smsDetailEntity.image;
								mImageList.add(shuffling);
								if(i<=position)
									mSelectPostion++;
							}
						}
						// The extra keys are passed exactly as spelled here.
						intent.putExtra("position",mSelectPostion);
						intent.putExtra("iamges",mImageList);
						mContext.startActivity(intent);
					}
				});
			} else if ("2".equals(entity.msg_type)) {
				viewHolder.mFrameLayoutImage.setVisibility(View.GONE);
				viewHolder.mRelativeLayoutTo.setVisibility(View.VISIBLE);
				viewHolder.mRelativeLayoutTotext.setVisibility(View.GONE);
				// The unread dot shows only while is_readed is "0". setReaded changes the flag
				// once the server confirms.
				if(mSmsList.get(position).is_readed.equals("0")){
					viewHolder.mImageViewTiaoshu.setVisibility(View.VISIBLE);
				}else{
					viewHolder.mImageViewTiaoshu.setVisibility(View.GONE);
				}
				viewHolder.mLinearLayoutTime.setVisibility(View.VISIBLE);
				if (entity != null
						&& !StringUtils.isNullOrEmpty(entity.voice)) {
					viewHolder.mTextViewText.setText(entity.voice);
				}
				// voice_length is in milliseconds and integer division drops the remainder, so
				// 4500 shows as 4.
				int i=Integer.parseInt(entity.voice_length)/1000;
				viewHolder.mTextViewTime.setText(i+"");
				// voice bubble width grows with the length in seconds, capped at a maximum
				RelativeLayout.LayoutParams para =(RelativeLayout.LayoutParams) viewHolder.mRelativeLayoutTo.getLayoutParams();
				// Width is the base dimen plus seconds times the step dimen, capped at the max
				// dimen. If these resolve to 88, 3 and 433 pixels, 10 s gives 118 and 200 s gives
				// 688, capped to 433; the cap is reached beyond 115 s.
				int dimension=(int)mContext.getResources().getDimension(R.dimen.dd_dimen_88px);
				int dimension2=(int)mContext.getResources().getDimension(R.dimen.dd_dimen_3px);
				int dimensio3=(int)mContext.getResources().getDimension(R.dimen.dd_dimen_433px);
				int j=dimension+i*dimension2>dimensio3?dimensio3:dimension+i*dimension2;
				para.width=j;
				viewHolder.mRelativeLayoutTo.setLayoutParams(para);
				// The final position, entity and viewHolder are captured when the row is bound.
				viewHolder.mRelativeLayoutTo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						play(position, entity,isComMsg,viewHolder);
					}
				});
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
			
		}
		return convertView;
	}
	/**
	 * Toggles playback. If the shared player is running, any tapped voice bubble stops it and
	 * resets that row's icon, whichever row was actually playing. Otherwise it plays the local
	 * file when voice_filename exists, falling back to the voice URL.
	 */
	private void play(int position,SmsDetailEntity entity,boolean isComMsg_me,ViewHolder viewHolder) {
		startTime=System.currentTimeMillis();
		if(mMediaPlayer.isPlaying()){
			mMediaPlayer.stop();
			if(isComMsg_me){
				viewHolder.mImageViewYuyin.setBackgroundResource(R.drawable.yuyingziji);
			}else
				viewHolder.mImageViewYuyin.setBackgroundResource(R.drawable.yuyingduifang);
			startTime=0;
			endTime=10000000l;
		}else{
			File file =new File(entity.voice_filename);
			if(file.exists()){
				playMusic(entity.voice_filename);
			}else{
				playMusic(entity.voice);
			}
			// When loading fails, play returns before the unread dot is cleared, the receipt is
			// sent or the animation starts.
			if(mPlayFailed){
				return;
			}
			viewHolder.mImageViewTiaoshu.setVisibility(View.GONE);
			if(entity.is_readed.equals("0")){
				setReaded(position);
			}
			startPlay(viewHolder.mImageViewYuyin,viewHolder.mRelativeLayoutTo,entity.voice_length,isComMsg_me);
		}
	}
	/**
	 * POSTs to the read endpoint for this message with the session token as a header. Only a
	 * response whose res equals "success" flips is_readed to "1" and notifies the listener. Parse
	 * errors are caught and printed, and network failures are only logged, so the flag stays "0"
	 * and a later play sends the request again.
	 */
	protected void setReaded(final int position) {
		RequestParams params=new RequestParams();
		params.addHeader("sesstoken", mUserInfo.sesstoken);
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/message/read/"+mSmsList.get(position).message_id, params,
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

							Result result = JsonUtils.getBean(responseInfo.result,
									null, "",Result.class);

							if (result.res.equals("success")) {
								mSmsList.get(position).is_readed="1";
								if(mComePosition!=-168 && mSmsChage!=null){
									mSmsChage.changeVoice(mComePosition);
								}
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
						LogUtils.e("onFailure-----msg--"+msg);
					}
				});
	}


	/**
	 * Caches the row's views at inflation and is stored as the convertView tag. getView takes the
	 * side from the entity, not from isComMsg.
	 */
	static class ViewHolder {
		public boolean isComMsg = true;
		public View mViewFrist;
		public ImageView mImageViewPhoto;
		public TextView mTextViewSendTime;
		public FrameLayout mFrameLayoutImage;
		public RelativeLayout mRelativeLayoutTo;
		public RelativeLayout mRelativeLayoutTotext;
		public LinearLayout mLinearLayoutTime;
		public ImageView mImageViewSmsImg;
		public TextView mTextViewTime;
		public ImageView mImageViewYuyin;
		public ImageView mImageViewTiaoshu;
		public TextView mTextViewText;
	}
	/**
	 * Resets the player before setting the new data source. prepare is synchronous, so for a URL
	 * the calling thread blocks until the stream is ready. Any exception marks mPlayFailed for
	 * play to check.
	 */
	private void playMusic(String name) {
		mPlayFailed=false;
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			mPlayFailed=true;
		}
	}

	/**
	 * Stops the shared player. The next animation tick then sees it idle, restores the idle icon
	 * and stops rescheduling.
	 */
	public void stop(){
		mMediaPlayer.stop();
	}
	/**
	 * Packs the icon and bubble into msg.obj, carries voice_length in msg.what, and puts 2 in arg1
	 * for the user's own message and 1 for the peer's. The tick is posted 250 ms later.
	 */
	private void startPlay(ImageView mImageViewYuyin,RelativeLayout mRelativeLayoutTo,String voice_length,boolean isComMsg){
		ArrayList<View> view=new ArrayList<View>();
		view.add(mImageViewYuyin);
		view.add(mRelativeLayoutTo);
		Message message=new Message();
		message.what=Integer.parseInt(voice_length);
		message.obj=view;
		if(isComMsg){
			message.arg1=2;
		}else
			message.arg1=1;
		handler.sendMessageDelayed(message, 250);
	}
	// cycles the voice icon frames every 250ms while the player is running
	Handler handler=new Handler(new Handler.Callback() {
		
		// Each tick shows frame mCount from the "from" set when arg1 is 1 and from the "to" set
		// otherwise. While the player is still playing it posts the next tick for the same side;
		// once playback has ended it sets the idle icon and stops. msg.what is passed along
		// unchanged.
		@Override
		public boolean handleMessage(Message msg) {
			ArrayList<View> image=(ArrayList<View>) msg.obj;
			ImageView yinliang=(ImageView)image.get(0);
			RelativeLayout benjing=(RelativeLayout)image.get(1);
			int time=msg.what;
			int isLeft=msg.arg1;
			if(isLeft==1){
				if(mCount==1){
					yinliang.setBackgroundResource(R.drawable.fromxiaotiaoyi);
				}else if(mCount==2){
					yinliang.setBackgroundResource(R.drawable.fromxiaotiaoer);
				}else{
					yinliang.setBackgroundResource(R.drawable.fromxiaotiaosan);
				}
			}else{
				if(mCount==1){
					yinliang.setBackgroundResource(R.drawable.toxiaotiaoyi);
				}else if(mCount==2){
					yinliang.setBackgroundResource(R.drawable.toxiaotiaoer);
				}else{
					yinliang.setBackgroundResource(R.drawable.toxiaotiaosan);
				}
			}
			
			endTime=System.currentTimeMillis();
			if(mMediaPlayer.isPlaying()){
				if(isLeft==1){
					startPlay(yinliang,benjing,time+"",false);
				}else{
					startPlay(yinliang,benjing,time+"",true);
				}
			}else{
				if(isLeft==1){
					yinliang.setBackgroundResource(R.drawable.yuyingduifang);
				}else
					yinliang.setBackgroundResource(R.drawable.yuyingziji);
				startTime=0;
				endTime=10000000l;
			}
			// Wraps the frame counter after 3, giving the sequence 1, 2, 3, 1 across ticks.
			if(mCount ==3){
				mCount =1;
			}else{
				mCount++;
			}
			return false;
		}
	});
}
