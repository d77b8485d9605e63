package com.zenratro.expert.data;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 课程搜索历史 (本地数据库)
 */
@Table
public class ClassHistory extends EntityBase {
	private static final long serialVersionUID = 1L;
	/** 搜索关键字 */
	public String name;
}
