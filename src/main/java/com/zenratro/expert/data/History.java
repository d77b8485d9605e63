package com.zenratro.expert.data;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 活动搜索历史 (本地数据库)
 */
@Table
public class History extends EntityBase {
	private static final long serialVersionUID = 1L;
	/** 搜索关键字 */
	public String name;
}
