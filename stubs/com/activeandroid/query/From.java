/*
 * Part of the stand-in for ActiveAndroid (com.activeandroid.query.From; the ORM is not served, see
 * com.activeandroid.ActiveAndroid). The body of a Select or Delete: table, joins, where clauses
 * (chained where/and are joined with AND; each ? takes the next argument, bound as a parameter),
 * order and limit. execute() runs it.
 */
package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.SQLiteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {

	private final Class<? extends Model> type;
	/** A Select or a Delete. */
	private final Object queryBase;
	private final List<Join> joins = new ArrayList<Join>();
	private final StringBuilder where = new StringBuilder();
	private final List<Object> arguments = new ArrayList<Object>();
	private String orderBy;
	private String limit;

	From(Class<? extends Model> type, Object queryBase) {
		this.type = type;
		this.queryBase = queryBase;
	}

	public Join innerJoin(Class<? extends Model> table) {
		final Join join = new Join(this, table);
		joins.add(join);
		return join;
	}

	public From where(String clause, Object... args) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append(clause);
		Collections.addAll(arguments, args);
		return this;
	}

	public From and(String clause, Object... args) {
		return where(clause, args);
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public From limit(int limit) {
		this.limit = String.valueOf(limit);
		return this;
	}

	/** A Select's rows as models (a Delete deletes the rows and gives null). */
	public <T extends Model> List<T> execute() {
		if (queryBase instanceof Select) {
			return SQLiteUtils.rawQuery(type, toSql(), getArguments());
		}
		SQLiteUtils.execSql(toSql(), arguments.toArray());
		return null;
	}

	/** The first matching row, or null (a Delete deletes that row and gives null). */
	public <T extends Model> T executeSingle() {
		limit(1);
		if (queryBase instanceof Select) {
			return SQLiteUtils.rawQuerySingle(type, toSql(), getArguments());
		}
		prepareTables();
		final Model first = SQLiteUtils.rawQuerySingle(type,
				new Select().toSql(Cache.getTableName(type)) + buildBody(true), getArguments());
		if (first != null) {
			first.delete();
		}
		return null;
	}

	/** The number of rows the query matches. */
	public int count() {
		prepareTables();
		return SQLiteUtils.intQuery("SELECT COUNT(*) " + buildBody(false), getArguments());
	}

	public String toSql() {
		prepareTables();
		return build();
	}

	/** The arguments as the strings rawQuery binds, in ? order. */
	public String[] getArguments() {
		return SQLiteUtils.toStringArguments(arguments);
	}

	private void prepareTables() {
		Cache.prepare(type);
		for (Join join : joins) {
			Cache.prepare(join.getType());
		}
	}

	private String build() {
		final String head = queryBase instanceof Select ? ((Select) queryBase).toSql(Cache.getTableName(type)) : "DELETE ";
		return (head + buildBody(true)).trim();
	}

	private String buildBody(boolean withOrderAndLimit) {
		final StringBuilder sql = new StringBuilder("FROM ").append(Cache.getTableName(type)).append(' ');
		for (Join join : joins) {
			sql.append(join.toSql());
		}
		if (where.length() > 0) {
			sql.append("WHERE ").append(where).append(' ');
		}
		if (withOrderAndLimit) {
			if (!TextUtils.isEmpty(orderBy)) {
				sql.append("ORDER BY ").append(orderBy).append(' ');
			}
			if (limit != null) {
				sql.append("LIMIT ").append(limit).append(' ');
			}
		}
		return sql.toString();
	}
}
