/*
 * Part of the stand-in for ActiveAndroid (com.activeandroid.query.Delete; the ORM is not served, see
 * com.activeandroid.ActiveAndroid). new Delete().from(T.class).where(...).execute() deletes the
 * matching rows of T's table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

	public From from(Class<? extends Model> table) {
		return new From(table, this);
	}
}
