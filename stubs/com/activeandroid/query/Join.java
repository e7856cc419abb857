/*
 * Part of the stand-in for ActiveAndroid (com.activeandroid.query.Join; the ORM is not served, see
 * com.activeandroid.ActiveAndroid). One INNER JOIN of a From; on(...) gives its condition.
 */
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public final class Join {

	private final From from;
	private final Class<? extends Model> type;
	private String on;

	Join(From from, Class<? extends Model> type) {
		this.from = from;
		this.type = type;
	}

	public From on(String on) {
		this.on = on;
		return from;
	}

	Class<? extends Model> getType() {
		return type;
	}

	String toSql() {
		final StringBuilder sql = new StringBuilder("INNER JOIN ").append(Cache.getTableName(type)).append(' ');
		if (on != null) {
			sql.append("ON ").append(on).append(' ');
		}
		return sql.toString();
	}
}
