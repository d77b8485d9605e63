/*
 * Binds a list of chat conversations to ListView rows, one row per conversation. Each row shows
 * the other party's avatar and nickname, a one-line digest of the last message, its time and an
 * unread-count badge. getView reuses inflated rows through a ViewHolder kept as the view tag, and
 * calls getMessageDigest to turn the last message into text according to its type. The row picks
 * the other party by comparing the message's from_name attribute with the name in mUserInfo, which
 * setmUserInfo supplies.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.data.ConsultItem;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.hx.DemoHXSDKHelper;
import com.zenratro.expert.hx.HXSDKHelper;
import com.zenratro.expert.hx.UserUtils;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;

import java.util.Date;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<EMConversation> list;
    private Context mContext;
    private ConsultItem consult;
    private ConsultItem mExpert;
    private SpannableString word;
    
    /**
     * Signed-in user; its name decides whether the last message's to_* or from_* attributes
     * describe the other party.
     */
    private UserInfo mUserInfo;
   
    
    
    
    public UserInfo getmUserInfo() {
		return mUserInfo;
	}



	public void setmUserInfo(UserInfo mUserInfo) {
		this.mUserInfo = mUserInfo;
	}



	public int getMfromType() {
		return mfromType;
	}



	public void setMfromType(int mfromType) {
		this.mfromType = mfromType;
	}



	/**
	 * Caller-set type code, 900 until setMfromType changes it.
	 */
	private int mfromType = 900;
    
    @SuppressWarnings("deprecation")
    public ChatListAdapter(Context context, List<EMConversation> allEMConversations) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = allEMConversations;
        mContext = context;
       
    }

    /**
     * get count of conversation list
     * 
     * @return
     */
    public int getCount() {
        return list.size();
    }

    public EMConversation getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is the position itself, so it is not stable when conversations are inserted or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
    	try{
    		ViewHolder holder = null;
    		// Only a freshly inflated row looks up its child views. The holder is stored as the
    		// tag so recycled rows skip findViewById.
    		if (convertView == null) {
    			convertView = inflater.inflate(R.layout.smsconsultitem, null);
    			holder = new ViewHolder();
    			holder.mImageViewPhoto = (ImageView) convertView.findViewById(R.id.mImageViewPhoto);
    			holder.mImageViewNew = (ImageView) convertView.findViewById(R.id.mImageViewNew);
    			holder.mTextViewNumber = (TextView) convertView.findViewById(R.id.mTextViewNumber);
    			holder.mTextViewName = (TextView) convertView.findViewById(R.id.mTextViewName);
    			holder.mTextViewContent = (TextView) convertView.findViewById(R.id.mTextViewContent);
    			holder.mTextViewTime = (TextView) convertView.findViewById(R.id.mTextViewTime);
    			holder.mFrameLayout = (FrameLayout) convertView.findViewById(R.id.mFrameLayout);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		// The badge background is set again on every bind, whether the row is new or recycled.
    		holder.mImageViewNew.setBackground(mContext.getResources().getDrawable(R.drawable.xiaoxitiaoshu));
    		EMConversation emconv = getItem(position);
    		// A conversation with 3 unread messages shows the frame with "3". With none, the whole
    		// frame is hidden, which also hides the count inside it.
    		if(emconv.getUnreadMsgCount()>0){//未读信息数
    			holder.mFrameLayout.setVisibility(View.VISIBLE);
    			holder.mTextViewNumber.setVisibility(View.VISIBLE);
    			holder.mTextViewNumber.setText(String.valueOf(emconv.getUnreadMsgCount()));
    		}else{
    			holder.mFrameLayout.setVisibility(View.GONE);
    		}
    		// With zero messages there is no last message to read, so content, time, avatar and
    		// name are not set for this row.
    		if (emconv.getMsgCount() != 0) {//判断信息是否为空
    			EMMessage message = emconv.getLastMessage();
    			holder.mTextViewContent.setText(StringUtils.addStringLight(mContext,getMessageDigest(message, mContext)));
    			holder.mTextViewTime.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
    			// If the current user sent the last message, the row shows the recipient's avatar
    			// and name (to_*), otherwise the sender's (from_*). Either way it shows the other
    			// party of the conversation.
    			if(message.getStringAttribute("from_name").equals(mUserInfo.name)){//本人
    				BitmapHelp.getBitmapUtils(mContext, 3).display(holder.mImageViewPhoto, message.getStringAttribute("to_avatar"));
    				UserUtils.setUserNick(message.getStringAttribute("to_name"), holder.mTextViewName);
    			}else{//他人发
    				BitmapHelp.getBitmapUtils(mContext, 3).display(holder.mImageViewPhoto, message.getStringAttribute("from_avatar"));
    				UserUtils.setUserNick(message.getStringAttribute("from_name"), holder.mTextViewName);
    			}
    		}
    		
    		
    	}catch (Exception e) {
    		e.printStackTrace();
		}
        return convertView;
    }

	/**
	 * Resolves a string resource through the given context.
	 */
	String getStrng(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Maps the message type to a short display string. Any type not listed gives an empty string.
     */
    private String getMessageDigest(EMMessage message, Context context) {
        String digest = "";
        switch (message.getType()) {
        case LOCATION: // 位置消息
            // For a received location, the location_recv template is filled with the sender id and
            // returned at once. A sent location uses location_prefix as it is.
            if (message.direct == EMMessage.Direct.RECEIVE) {
                digest = getStrng(context, R.string.location_recv);
                digest = String.format(digest, message.getFrom());
                return digest;
            } else {
                digest = getStrng(context, R.string.location_prefix);
            }
            break;
        case IMAGE: // 图片消息
            ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
            digest = getStrng(context, R.string.picture);
            break;
        case VOICE:// 语音消息
            digest = getStrng(context, R.string.voice);
            break;
        case VIDEO: // 视频消息
            digest = getStrng(context, R.string.video);
            break;
        case TXT: // 文本消息
            // A robot menu message takes its digest from the SDK helper. A text message with
            // is_voice_call true (false when the attribute is absent) gets the voice_call label in
            // front of its body. Any other text message shows its body unchanged.
            if (((DemoHXSDKHelper)HXSDKHelper.getInstance()).isRobotMenuMessage(message)) {
                digest = ((DemoHXSDKHelper)HXSDKHelper.getInstance()).getRobotMenuMessageDigest(message);
            }else{
                if(message.getBooleanAttribute("is_voice_call", false)){
                    TextMessageBody txtBody1 = (TextMessageBody) message.getBody();
                    digest = getStrng(context, R.string.voice_call) + txtBody1.getMessage();
                }else{
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = txtBody.getMessage();
                }
            }
            break;
        case FILE: // 普通文件消息
            digest = getStrng(context, R.string.file);
            break;
        default:
            return "";
        }
        return digest;
    }

    /**
     * Caches a row's child views so getView binds without repeated lookups.
     */
    private class ViewHolder {
        FrameLayout mFrameLayout;
        ImageView mImageViewPhoto;
        ImageView mImageViewNew;
        TextView mTextViewName;
        TextView mTextViewContent;
        TextView mTextViewTime;
        TextView mTextViewNumber;
        
    }

}
