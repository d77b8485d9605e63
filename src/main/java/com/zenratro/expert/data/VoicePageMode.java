/*
 * Holds the page mode flags for the voice section, each a string of 0 or 1 (about may also be 2 or
 * 3) that picks which part is shown and how.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 听妈妈说模式
 */

public class VoicePageMode  implements Serializable{
	private static final long serialVersionUID = 1L;
	/**0评论，1私信*/
	public String evaluate;
	/**0专家讨论离线，1专家回答离线*/
	public String discuss;
	/**0简介在线，1简介离线*/
	public String intro;
	/**0在线专家回答,1离线专家回答*/
	public String qa; 
	/**0在线问题列表,1离线问题列表*/
	public String ql; 
	/**0听妈妈说关于，0未评价，1已评价*/
	public String lnum; 
	/**0没有,1有*/
	public String next; 
	/**0没有，1关于有，2视频有，3PPT有*/
	public String about; 
}
