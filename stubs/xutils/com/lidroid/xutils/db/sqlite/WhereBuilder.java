// Stand-in for the xUtils library's db.sqlite.WhereBuilder, written for this project.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A WHERE clause of "column op ?" terms joined by AND; the values are bound as parameters.
 */
public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(columnName, op, value);
		return builder;
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		sql.append(" AND ");
		append(columnName, op, value);
		return this;
	}

	private void append(String columnName, String op, Object value) {
		sql.append(columnName).append(' ').append(op).append(" ?");
		args.add(toArg(value));
	}

	/** Values as SQLite stores them: booleans 1/0, dates in milliseconds. */
	static String toArg(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return value.toString();
	}

	String toSql() {
		return sql.toString();
	}

	List<String> getArgs() {
		return args;
	}
}
