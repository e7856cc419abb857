/*
 * Part of the stand-in for ActiveAndroid (com.activeandroid.query.Select; the ORM is not served, see
 * com.activeandroid.ActiveAndroid). new Select() selects whole rows of the from(...) table;
 * new Select("max(created)") or new Select("Chat.*, ChatStream.chatType") selects the given columns.
 */
package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.Model;

public final class Select {

	private final String[] columns;

	public Select(String... columns) {
		this.columns = columns;
	}

	public From from(Class<? extends Model> table) {
		return new From(table, this);
	}

	/** The SELECT clause; whole rows are the from-table's columns only, even with joins. */
	String toSql(String tableName) {
		if (columns.length == 0) {
			return "SELECT " + tableName + ".* ";
		}
		return "SELECT " + TextUtils.join(", ", columns) + " ";
	}
}
