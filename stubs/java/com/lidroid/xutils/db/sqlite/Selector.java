// Stand-in for xUtils 2 Selector: a query for all rows of one entity class, for DbUtils.findAll(Selector), written for this app.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}
}
