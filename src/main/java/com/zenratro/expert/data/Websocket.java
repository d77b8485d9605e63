/*
 * Holds one websocket message as received, with act and type deciding how body is read, plus
 * status and token.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 *  Websocket 实体
 */

public class Websocket implements Serializable{
    private static final long serialVersionUID = 1L;
    /**视频id*/
    public String vid;
    public String uid;
    /**1 加入直播间 0离开直播间 11公布后的头像2内容 -1公布后的律动条3图片 */
    public String act;
    /**类型 1 text/plain 0 image/jpg*/
    public String type;
    /**内容 */
    public String body;
    public String status;
    public String token;
    @Override
    public String toString() {
        // Leaves out token, so this output does not show it.
        return "Websocket [vid=" + vid + ", uid=" + uid + ", act=" + act
                + ", type=" + type + ", body=" + body + ", status=" + status
                + "]";
    }
}
