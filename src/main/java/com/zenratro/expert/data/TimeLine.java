package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 互动时间轴实体
 */

public class TimeLine  implements Serializable{
    /**
     * No serialVersionUID is declared, so adding or removing a field breaks loading of stored
     * copies.
     */
    public String body ;//文字
    public String time ;//时间
    public String uid ;//用户id
    public String type ;
    public String act ;//用户名
}
