/*
 * Holds one outgoing websocket message; unlike the other beans it is not Serializable.
 */
package com.zenratro.expert.data;

/**
 * Websocket 上传数据
 */

public class WSMessage {
    public String vid;
    public String uid;
    public String type;
    public String ct;
    public String token;
    /**
     * Stores the five values as given without checks, so null arguments stay null.
     */
    public WSMessage(String vid, String uid, String type, String ct,
                     String token) {
        this.vid = vid;
        this.uid = uid;
        this.type = type;
        this.ct = ct;
        this.token = token;
    }
}
