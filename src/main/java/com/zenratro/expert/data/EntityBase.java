package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 本地数据库实体的基类: DbUtils 把 id 字段当作自增主键, 保存后通过反射写回
 */
public abstract class EntityBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
