/*
 * Stand-in for ActiveAndroid's com.activeandroid.annotation.Column (the ORM is not served; see
 * com.activeandroid.ActiveAndroid). Marks a field of a Model subclass as a table column.
 * A field whose type is a Model subclass is stored as the referenced row's id (a foreign key).
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

	/** What a foreign key does when the referenced row is deleted (SQLite ON DELETE). */
	enum ForeignKeyAction {
		SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION;

		public String toSql() {
			return name().replace('_', ' ');
		}
	}

	/** How SQLite resolves a UNIQUE conflict (ON CONFLICT clause). */
	enum ConflictAction {
		ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
	}

	/** The column name. Empty means the field's name. */
	String name() default "";

	boolean notNull() default false;

	boolean unique() default false;

	ConflictAction onUniqueConflict() default ConflictAction.FAIL;

	/** Creates an index over this column. */
	boolean index() default false;

	ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
