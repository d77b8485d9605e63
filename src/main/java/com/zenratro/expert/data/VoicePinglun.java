/*
 * Holds one comment entry with its star rating, time, text and poster avatar, plus question and
 * teacher fields.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 听妈妈说评论实体
 */

public class VoicePinglun  implements Serializable{
	private static final long serialVersionUID = 1L;
	/**评论星*/
	public String star ;
	/**评论时间*/
	public String time ;
	/**评论*/
	public String content ;
	/**发评论的用户头像*/
	public String avatar ;
	/**0评论，1私信*/
	public String t ;
	/**0或1*/
	public String act ;
	/**
	 * These fields carry the same names as fields of VoiceAnswer.
	 */
	public String snm ;
	public String que ;
	public String qat ;
	public String owner ;
	public String name ;
	public String lat ;
	public String lid;
	/**老师头像*/
	public String lurl ;
	/**老师名称*/
	public String lname ;
	/**老师打分*/
	public String lnum ;
}
