package com.zenratro.expert.data;

import java.io.Serializable;

public class Consult implements Serializable {

    /**
     * Counts such as unread_num and like_num are strings and need parsing before arithmetic.
     */
    private static final long serialVersionUID = 1L;
    public String consult_id;//提问ID
    public String title;//提问的标题,
    public String issue;//提问的内容,
    public String issue_at;//提问发起的时间,
    public String answer;//回复的内容,
    public String answer_at;//回复发出的时间,
    public String last_message;//是否有新消息,
    public String last_message_send_time;//最后一条消息发送的时间
    public String last_update_time;//最后一条消息的创建时间
    public String author;//提问者的昵称,
    public String is_answer;//自己是否回答过这个问题
    public String expert;//专家的昵称,
    /**
     * Given as the combined value of normal_unreadnum and voice_unreadnum, so the three should
     * agree.
     */
    public String unread_num;   //未读数量合并值,
    public String normal_unreadnum;// 普通未读数量,
    public String voice_unreadnum;//语音未读数量,
    public String like_num;    // 此主题帖点赞的数量,
    public String is_read;    // 如果是0， 对应的语音消息就是未读，如果是1，对应的语音消息就是已读态,
    public String dialog_id;  //关联的dialog     ID,
    public String tag;     //专家问答特有的标识,
    public String chat_with; //发起提问时选择的专家ID,

}
