/*
 * Part of the stand-in for ActiveAndroid (com.activeandroid.query.Update; the ORM is not served, see
 * com.activeandroid.ActiveAndroid). new Update(T.class).set("a = ?, b = ?", x, y).where(...).execute()
 * changes the matching rows of T's table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {

	private final Class<? extends Model> type;

	public Update(Class<? extends Model> table) {
		this.type = table;
	}

	public Set set(String set, Object... args) {
		return new Set(type, set, args);
	}
}
