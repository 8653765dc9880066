// Stand-in for the xUtils library's db.sqlite.Selector, written for this project.
package com.lidroid.xutils.db.sqlite;

/**
 * A query on one entity's table: Selector.from(X.class).where(...).orderBy(column).
 */
public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName) {
		this.orderBy = columnName;
		return this;
	}

	/** For DbUtils: the entity class queried. */
	public Class<?> getEntityType() {
		return entityType;
	}

	/** For DbUtils: the SELECT on the given table, with '?' for each value of getArgs(). */
	public String toSql(String tableName) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName);
		if (whereBuilder != null) {
			sql.append(" WHERE ").append(whereBuilder.toSql());
		}
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		return sql.toString();
	}

	/** For DbUtils: the values bound to the WHERE clause, in order. */
	public String[] getArgs() {
		if (whereBuilder == null) {
			return null;
		}
		return whereBuilder.getArgs().toArray(new String[0]);
	}
}
