/*
 * Part of the stand-in for ActiveAndroid (com.activeandroid.query.Set; the ORM is not served, see
 * com.activeandroid.ActiveAndroid). The SET and WHERE parts of an Update; each ? takes the next
 * argument, bound as a parameter.
 */
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.SQLiteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Set {

	private final Class<? extends Model> type;
	private final String set;
	private final List<Object> setArguments = new ArrayList<Object>();
	private final StringBuilder where = new StringBuilder();
	private final List<Object> whereArguments = new ArrayList<Object>();

	Set(Class<? extends Model> type, String set, Object[] args) {
		this.type = type;
		this.set = set;
		Collections.addAll(setArguments, args);
	}

	public Set where(String clause, Object... args) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append(clause);
		Collections.addAll(whereArguments, args);
		return this;
	}

	public void execute() {
		Cache.prepare(type);
		final StringBuilder sql = new StringBuilder("UPDATE ").append(Cache.getTableName(type)).append(" SET ").append(set);
		if (where.length() > 0) {
			sql.append(" WHERE ").append(where);
		}
		final List<Object> arguments = new ArrayList<Object>(setArguments);
		arguments.addAll(whereArguments);
		SQLiteUtils.execSql(sql.toString(), arguments.toArray());
	}
}
