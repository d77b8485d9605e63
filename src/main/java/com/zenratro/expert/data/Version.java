package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 版本信息实体
 */

public class Version  implements Serializable{
	/**
	 * Every field is text, and the update flag compares as "0" or "1".
	 */
	private static final long serialVersionUID = 1L;
	/**是否有更新 0没有或1有*/
	public String android_version;
	/**版本信息*/
	public String ios_version;
	/**update_url*/
	public String android_download;//去更新时使用
	public String share_image;//分享的图
}
