package com.zenratro.expert.data;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 专家搜索历史 (本地数据库)
 */
@Table
public class ExpertHistory extends EntityBase {
	private static final long serialVersionUID = 1L;
	/** 搜索关键字 */
	public String name;
}
