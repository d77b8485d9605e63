/*
 * Backs a chat list with the messages of one Easemob conversation and picks a left or right row
 * layout by each message's direction, then fills in its text, image or voice content. Refresh
 * requests are posted to HxHandler, which takes a fresh array snapshot from the conversation and
 * notifies the list. Tapping a voice bar plays it through one shared MediaPlayer and starts a 250
 * ms handler loop that cycles the bar's icon through three frames for as long as that player
 * reports playing. Tapping an image opens ChatImageScan with every image message in the snapshot.
 * The public onSensorChanged, stop and destory methods let the caller switch audio routing and
 * release the player.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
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
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.ChatImageScan;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.hx.ImageCache;
import com.zenratro.expert.hx.LoadImageTask;
import com.zenratro.expert.listener.SmsChage;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.StringUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.easemob.util.EMLog;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 聊天适配器
 */

public class ChatAdapter extends BaseAdapter {


    public static final String IMAGE_DIR = "zenratro/image/";
    private LayoutInflater mInflater;
    private Context mContext;

    private DsHttpUtils http;
    /**
     * Animation frame counter shared by all voice rows; the handler steps it 1, 2, 3, 1 on each
     * tick.
     */
    private int mCount = 1;
    private int mComePosition = -168;

    public int getmComePosition() {
        return mComePosition;
    }

    public void setmComePosition(int mComePosition) {
        this.mComePosition = mComePosition;
    }

    public String getmAvatar() {
        return mAvatar;
    }

    public void setmAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    private String mAvatar;

    // 语音播放
    private MediaPlayer mMediaPlayer;

    private boolean isPlaying = false;
    /**
     * Set by playMusic so play can return before marking the message read or starting the
     * animation.
     */
    private boolean mPlayFailed = false;


    private long startTime;
    private long endTime;
    private SmsChage mSmsChage;
    private DsShareUtils mDsShareUtils;
    private UserInfo mUserInfo;
    private AudioManager audioManager;


    private EMConversation conversation;
    /**
     * Snapshot of the conversation taken by refreshList. It stays null until the first refresh is
     * handled, so the list shows no rows before that.
     */
    EMMessage[] messages = null;


    /**
     * The one MediaPlayer built here is reset and reused for every voice message. The logged-in
     * user is read from shared storage under the key "Userinfo", and its avatar and id are used
     * later in getView and refreshList.
     */
    public ChatAdapter(Context context, String username) {
        this.mContext = context;
        this.mMediaPlayer = new MediaPlayer();
        this.http = new DsHttpUtils(mContext);
        this.audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        this.mInflater = LayoutInflater.from(context);
        mDsShareUtils = new DsShareUtils(context);
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
        this.conversation = EMChatManager.getInstance().getConversation(username);
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.length;
    }


    @Override
    public EMMessage getItem(int position) {
        // Returns null when there is no snapshot yet or the position is past its end.
        return messages == null || position >= messages.length ? null : messages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface IMsgViewType {
        public final static int IMVT_COM_MSG = 0;
        public final static int IMVT_TO_MSG = 1;
    }

    /**
     * Received messages map to 0 and all other directions map to 1. With getViewTypeCount
     * returning 2, the list recycles each layout only into rows of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        EMMessage entity = getItem(position);
        return entity.direct == EMMessage.Direct.RECEIVE ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
    }

    /**
     * A refresh that is already queued is not queued again, so a burst of calls leads to one
     * rebuild.
     */
    public void refresh() {
        if (!HxHandler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            Message msg = HxHandler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
            HxHandler.sendMessage(msg);
        }
    }

    /**
     * Both messages go to the same handler in order, so the list rebuild is queued ahead of the
     * select request.
     */
    public void refreshSelectLast() {
        HxHandler.sendMessage(HxHandler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        HxHandler.sendMessage(HxHandler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
    }

    /**
     * The target row travels in arg1 and is queued after its own refresh.
     */
    public void refreshSeekTo(int position) {
        HxHandler.sendMessage(HxHandler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        Message msg = HxHandler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
        msg.arg1 = position;
        HxHandler.sendMessage(msg);
    }

    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
    private static final int HANDLER_MESSAGE_SEEK_TO = 2;


    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that builds
     * the adapter, and refreshList and notifyDataSetChanged run there.
     */
    Handler HxHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_MESSAGE_REFRESH_LIST:
                    refreshList();
                    break;

                default:
                    break;
            }
        }

        // Unless the stored user's id is one of two fixed values, each message whose "is_consult"
        // int attribute equals 168 is removed from the conversation itself. Absent attributes read
        // as 0 and are kept. The walk runs from the end so that indexes still to be visited are
        // not affected. The array is taken again afterwards because removing from the conversation
        // does not change the earlier snapshot.
        private void refreshList() {
            messages = conversation.getAllMessages().toArray(new EMMessage[conversation.getAllMessages().size()]);
            if (!mUserInfo.user_id.equals("209") && !mUserInfo.user_id.equals("3060")) {
                for (int i = messages.length - 1; i > -1; i--) {
                    if (messages[i].getIntAttribute("is_consult", 0) == 168) {
                        conversation.removeMessage(messages[i].getMsgId());
                    }
                }
                messages = conversation.getAllMessages().toArray(new EMMessage[conversation.getAllMessages().size()]);
            }
            notifyDataSetChanged();

        }
    };


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    static class ViewHolder {
        View mViewFrist;
        ImageView mImageViewPhoto;
        TextView mTextViewSendTime;

        FrameLayout mFrameLayoutImage;
        RelativeLayout mRelativeLayoutTo;
        RelativeLayout mRelativeLayoutTotext;
        LinearLayout mLinearLayoutTime;

        ImageView mImageViewSmsImg;
        TextView mTextViewTime;
        ImageView mImageViewYuyin;
        ImageView mImageViewTiaoshu;
        TextView mTextViewText;

        /**
         * True for messages this user sent, which use the right-hand layout.
         */
        public boolean isComMsg = true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EMMessage message = getItem(position);
        boolean isComMsg = false;
        // isComMsg becomes true for outgoing messages, so despite the name the right layout and
        // the user's own avatar go with sent messages.
        if (IMsgViewType.IMVT_TO_MSG == getItemViewType(position)) {
            isComMsg = true;
        }
        final ViewHolder viewHolder;
        if (convertView == null) {
            if (isComMsg) {
                convertView = mInflater.inflate(R.layout.smsdeatail_right, null);
            } else {
                convertView = mInflater.inflate(R.layout.smsdeatail_left, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.isComMsg = isComMsg;

            viewHolder.mViewFrist = convertView.findViewById(R.id.mViewFrist);
            viewHolder.mImageViewPhoto = (ImageView) convertView.findViewById(R.id.mImageViewPhoho);
            viewHolder.mTextViewSendTime = (TextView) convertView.findViewById(R.id.mTextViewSendTime);

            viewHolder.mFrameLayoutImage = (FrameLayout) convertView.findViewById(R.id.mFrameLayoutImage);
            viewHolder.mRelativeLayoutTo = (RelativeLayout) convertView.findViewById(R.id.mRelativeLayoutTo);
            viewHolder.mRelativeLayoutTotext = (RelativeLayout) convertView.findViewById(R.id.mRelativeLayoutTotext);
            viewHolder.mLinearLayoutTime = (LinearLayout) convertView.findViewById(R.id.mLinearLayoutTime);

            viewHolder.mImageViewSmsImg = (ImageView) convertView.findViewById(R.id.mImageViewSmsImg);

            viewHolder.mTextViewTime = (TextView) convertView.findViewById(R.id.mTextViewTime);
            viewHolder.mImageViewYuyin = (ImageView) convertView.findViewById(R.id.mImageViewYuyin);
            viewHolder.mImageViewTiaoshu = (ImageView) convertView.findViewById(R.id.mImageViewTiaoshu);

            viewHolder.mTextViewText = (TextView) convertView.findViewById(R.id.mTextViewText);
            if (message.getType() == EMMessage.Type.IMAGE) {
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Sent rows show the logged-in user's avatar; received rows show mAvatar once a caller has
        // set it.
        if (isComMsg) {
            // 自己的头像
            if (null != mUserInfo) {
                BitmapHelp.getBitmapUtils(mContext, 3).display(viewHolder.mImageViewPhoto, mUserInfo.avatar);
            }
        } else {
            //用户的头像
            if (null != mAvatar) {
                BitmapHelp.getBitmapUtils(mContext, 3).display(viewHolder.mImageViewPhoto, mAvatar);
            }
        }

        // The first row always shows its time and the top spacer. Later rows show a time only when
        // the gap to the previous message is over 8 whole minutes: 10:00 then 10:09 gives 9 and
        // shows it, but a gap of 8 min 59 s divides down to 8 and hides it.
        if (position > 0) {
            viewHolder.mViewFrist.setVisibility(View.GONE);
            EMMessage smsLft = getItem(position - 1);
            if (Math.abs(smsLft.getMsgTime() - message.getMsgTime()) / (1000 * 60) > 8) {
                viewHolder.mTextViewSendTime.setVisibility(View.VISIBLE);
                viewHolder.mTextViewSendTime.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            } else {
                viewHolder.mTextViewSendTime.setVisibility(View.GONE);
            }

        } else {
            viewHolder.mViewFrist.setVisibility(View.VISIBLE);
            viewHolder.mTextViewSendTime.setVisibility(View.VISIBLE);
            viewHolder.mTextViewSendTime.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
        }


        // Counts the image messages at or before this row, so the index passed on is 1-based. With
        // images at rows 2, 5 and 7, tapping row 5 sends a list of 3 and a position of 2.
        viewHolder.mImageViewSmsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<EMMessage> mImageList = new ArrayList<EMMessage>();
                Intent intent = new Intent();
                intent.setClass(mContext, ChatImageScan.class);
                int mSelectPostion = 0;
                for (int i = 0; i < messages.length; i++) {
                    EMMessage message = getItem(i);
                    if (message.getType() == EMMessage.Type.IMAGE) {
                        mImageList.add(message);
                        if (i <= position) {
                            mSelectPostion++;
                        }
                    }
                }
                intent.putExtra("position", mSelectPostion);
                intent.putExtra("iamges", mImageList);

                mContext.startActivity(intent);
                // Only received, unacked one-to-one messages get a read receipt. isAcked is set
                // only after the call returns without an exception.
                if (null != message && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked && message.getChatType() != EMMessage.ChatType.GroupChat
                        && message.getChatType() != EMMessage.ChatType.ChatRoom) {
                    try {
                        EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                        message.isAcked = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        if (message.getType() == EMMessage.Type.TXT) {
            setText(message, viewHolder);
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            setImage(position, message, viewHolder);
        } else if (message.getType() == EMMessage.Type.VOICE) {
            setVoice(position, message, viewHolder, isComMsg);
        }

        return convertView;
    }


    /**
     * Each content setter sets the visibility of all content areas, because a recycled row may
     * last have shown another message type.
     */
    private void setText(EMMessage message, ViewHolder viewHolder) {
        viewHolder.mRelativeLayoutTotext.setVisibility(View.VISIBLE);
        viewHolder.mFrameLayoutImage.setVisibility(View.GONE);
        viewHolder.mRelativeLayoutTo.setVisibility(View.GONE);
        viewHolder.mImageViewTiaoshu.setVisibility(View.GONE);
        viewHolder.mLinearLayoutTime.setVisibility(View.GONE);


        if (message != null) {
            TextMessageBody txtBody = (TextMessageBody) message.getBody();
            String digest = txtBody.getMessage();
            SpannableString ss = StringUtils.addStringLight(mContext, digest);
            viewHolder.mTextViewText.setText(ss);
        }
    }

    private void setImage(final int position, final EMMessage message, ViewHolder viewHolder) {

        viewHolder.mRelativeLayoutTotext.setVisibility(View.GONE);
        viewHolder.mFrameLayoutImage.setVisibility(View.VISIBLE);
        viewHolder.mRelativeLayoutTo.setVisibility(View.GONE);
        viewHolder.mImageViewTiaoshu.setVisibility(View.GONE);
        viewHolder.mLinearLayoutTime.setVisibility(View.GONE);


        // Received images load from the server URL; sent images load from the local file path.
        if (message.direct == EMMessage.Direct.RECEIVE) {
            ImageMessageBody imgBody = (ImageMessageBody) message.getBody();


            BitmapHelp.getBitmapUtils(mContext, viewHolder.mImageViewSmsImg, imgBody.getRemoteUrl(), 2, false);
        } else {
            ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
            BitmapHelp.getBitmapUtils(mContext, viewHolder.mImageViewSmsImg, imgBody.getLocalUrl(), 2, false);
        }
    }


    private void setVoice(final int position, final EMMessage message, final ViewHolder viewHolder, final boolean isComMsg) {

        viewHolder.mFrameLayoutImage.setVisibility(View.GONE);
        viewHolder.mRelativeLayoutTo.setVisibility(View.VISIBLE);
        viewHolder.mRelativeLayoutTotext.setVisibility(View.GONE);

        // The unread badge shows only on received voice messages not yet acked; sent ones never
        // show it.
        if (message.direct == EMMessage.Direct.RECEIVE) {
            if (message.isAcked) {
                viewHolder.mImageViewTiaoshu.setVisibility(View.GONE);
            } else {
                viewHolder.mImageViewTiaoshu.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.mImageViewTiaoshu.setVisibility(View.GONE);
        }
        viewHolder.mLinearLayoutTime.setVisibility(View.VISIBLE);
        VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        // Integer division gives whole seconds, so 4500 ms is shown as 4.
        int i = body.getLength() / 1000;
        viewHolder.mTextViewTime.setText(i + "");

        final RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) viewHolder.mRelativeLayoutTo.getLayoutParams();

        // 语音条宽度随时长增加，但不超过最大宽度
        int width = (int) mContext.getResources().getDimension(R.dimen.dd_dimen_88px);
        int widthPerSecond = (int) mContext.getResources().getDimension(R.dimen.dd_dimen_3px);
        int maxWidth = (int) mContext.getResources().getDimension(R.dimen.dd_dimen_433px);
        // If the three dimensions are 88, 3 and 433 pixels, 10 s gives 88 + 30 = 118, and 120 s
        // gives 448, which is capped at 433.
        width += i * widthPerSecond;
        if (width > maxWidth) {
            width = maxWidth;
        }

        para.width = width;

        viewHolder.mRelativeLayoutTo.setLayoutParams(para);

        final ViewHolder m = viewHolder;

        // The click handler captures this row's position, message and holder, and it is replaced
        // each time the row is bound again.
        viewHolder.mRelativeLayoutTo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                play(position, message, isComMsg, m);
            }
        });
    }

    /**
     * 显示图片
     *
     * @param thumbernailPath
     * @param iv
     * @param localFullSizePath
     * @param remoteDir
     * @param message
     * @return
     */
    private boolean showImageView(final String thumbernailPath, final ImageView iv, final String localFullSizePath, String remoteDir,
                                  final EMMessage message, final int position) {
        // local image path
        String imagePath = localFullSizePath;

        final String remote = remoteDir;
        EMLog.d("###", "local = " + imagePath + " remote: " + remote);
        // first check if the thumbnail image already loaded into cache
        Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
        // A cached thumbnail is shown at once and makes the view clickable. Otherwise
        // LoadImageTask gets the thumbnail path, full-size path, remote path, chat type, view,
        // context and message. Both branches return true.
        if (bitmap != null) {
            // thumbnail image is already loaded, reuse the drawable
            iv.setImageBitmap(bitmap);
            iv.setClickable(true);

        } else {
            new LoadImageTask().execute(thumbernailPath, localFullSizePath, remote, message.getChatType(), iv, mContext, message);
        }

        return true;
    }


    /**
     * If the shared player is already playing, any tap stops it and resets the tapped row's icon
     * to its still image; it does not start the tapped message. Otherwise the local file is played
     * when it exists as a regular file, and the remote URL is used if not.
     */
    private void play(int position, final EMMessage message, boolean isComMsg, ViewHolder m) {
        VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        startTime = System.currentTimeMillis();
        if (mMediaPlayer.isPlaying()) {
            stop();
            if (isComMsg) {
                m.mImageViewYuyin.setBackgroundResource(R.drawable.yuyingziji);
            } else {
                m.mImageViewYuyin.setBackgroundResource(R.drawable.yuyingduifang);
            }
            startTime = 0;
            endTime = startTime + 10000000;
        } else {

            File file = new File(body.getLocalUrl());
            if (file.exists() && file.isFile()) {
                playMusic(body.getLocalUrl());
            } else {
                playMusic(body.getRemoteUrl());
            }
            if (mPlayFailed) {
                return;
            }

            m.mImageViewTiaoshu.setVisibility(View.GONE);

            // 设置已经读过了
            if (message.direct == EMMessage.Direct.RECEIVE) {
                try {
                    if (!message.isAcked) {
                        message.isAcked = true;
                        EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                    }
                } catch (Exception e) {
                    message.isAcked = false;
                }

            }


            // The length is passed in milliseconds as a string; startPlay parses it back into the
            // message's what field.
            startPlay(m.mImageViewYuyin, m.mRelativeLayoutTo, body.getLength() + "", isComMsg);
        }
    }

    protected void setReaded(int position) {

    }

    /**
     * reset() returns the reused player to idle so that a new data source can be set. prepare() is
     * synchronous, so for a remote URL it waits for the stream on the calling thread. Any
     * exception shows a toast and sets mPlayFailed.
     */
    private void playMusic(String name) {
        mPlayFailed = false;
        try {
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

            Toast.makeText(mContext, "获取此条远程语音消息出错！",
                    2000).show();
            e.printStackTrace();
            mPlayFailed = true;
        }

    }

    /**
     * After this the player is null: onSensorChanged returns early and the handler loop stops
     * re-posting.
     */
    public void destory() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Releases the player and puts in a fresh one rather than calling its stop(). The next
     * playMusic starts from a new player, and the running animation tick sees isPlaying false and
     * ends.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
        }
    }

    /**
     * A reading equal to the sensor's maximum range counts as far and routes sound to the speaker
     * in normal mode. Any other reading routes it to the earpiece, using MODE_IN_COMMUNICATION on
     * API 11 and later and MODE_IN_CALL before that.
     */
    public void onSensorChanged(SensorEvent event, Sensor mPlaySensor) {
        if (mMediaPlayer == null) {
            return;
        }

        float range = event.values[0];
        if (range == mPlaySensor.getMaximumRange()) {

            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);

        } else {
            // 靠近时关闭扬声器，改用听筒播放
            audioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= 11) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }


    }

    /**
     * The icon and bar travel as a list in obj, and arg1 records the side: 2 for sent rows and 1
     * for received rows. The handler reads arg1 to choose the frame set.
     */
    private void startPlay(ImageView mImageViewYuyin, RelativeLayout mRelativeLayoutTo, String voice_length, boolean isComMsg) {

        ArrayList<View> view = new ArrayList<View>();

        view.add(mImageViewYuyin);
        view.add(mRelativeLayoutTo);

        Message message = new Message();
        message.what = Integer.parseInt(voice_length);
        message.obj = view;
        if (isComMsg) {
            message.arg1 = 2;
        } else {
            message.arg1 = 1;
        }

        handler.sendMessageDelayed(message, 250);
    }

    /**
     * Each tick sets the frame for mCount, then re-posts itself 250 ms later while the player is
     * playing, which gives about four frames a second. Once playback ends it sets the still icon
     * for that side and stops posting. mCount then advances and wraps from 3 back to 1. Exceptions
     * are printed and the loop ends.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            try {
                ArrayList<View> image = (ArrayList<View>) msg.obj;

                ImageView yinliang = (ImageView) image.get(0);
                RelativeLayout benjing = (RelativeLayout) image.get(1);

                int time = msg.what;
                int isLeft = msg.arg1;

                if (isLeft == 1) {
                    if (mCount == 1) {
                        yinliang.setBackgroundResource(R.drawable.fromxiaotiaoyi);
                    } else if (mCount == 2) {
                        yinliang.setBackgroundResource(R.drawable.fromxiaotiaoer);
                    } else {
                        yinliang.setBackgroundResource(R.drawable.fromxiaotiaosan);
                    }
                } else {
                    if (mCount == 1) {
                        yinliang.setBackgroundResource(R.drawable.toxiaotiaoyi);
                    } else if (mCount == 2) {
                        yinliang.setBackgroundResource(R.drawable.toxiaotiaoer);
                    } else {
                        yinliang.setBackgroundResource(R.drawable.toxiaotiaosan);
                    }
                }


                endTime = System.currentTimeMillis();
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    if (isLeft == 1) {
                        startPlay(yinliang, benjing, time + "", false);
                    } else {
                        startPlay(yinliang, benjing, time + "", true);
                    }

                } else {
                    LogUtils.e("end.......");
                    if (isLeft == 1) {
                        yinliang.setBackgroundResource(R.drawable.yuyingduifang);
                    } else {
                        yinliang.setBackgroundResource(R.drawable.yuyingziji);
                    }
                    startTime = 0;
                    endTime = startTime + 10000000;
                }


                if (mCount == 3) {
                    mCount = 1;
                } else {
                    mCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });


    /**
     * Moves the music stream volume one step down with ADJUST_LOWER and shows the system volume UI
     * with its click sound.
     */
    public void upVoice() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Moves the music stream volume one step up with ADJUST_RAISE and uses the same UI flags.
     */
    public void downVoice() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);

    }





}
