// Stand-in for xUtils 2 DbUtils: a query over one entity class (all its rows).
package com.lidroid.xutils.db.sqlite;

/**
 * The real Selector's where, orderBy and limit are absent here.
 */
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
