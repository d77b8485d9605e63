/*
 * Holds one version-check result, meaning release date, version, notes, download address and
 * whether the update is optional or must, together with several unread badge counts, all as public
 * strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 版本信息实体
 */

public class VersionDownLoad  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String pub_date;
	public String version;
	public String info;
	public String url;
	public String level; // optional or must
	public String consult_badge; //marketing_consult_proxy专家回答数未读
	public String consult2_badge; //marketing_consult拨号盘未读数
	public String sns_badge;
	public String dialog_badge; //通话记录未接来电
	public String message_badge; //私信
}
