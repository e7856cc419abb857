/*
 * Stand-in for ActiveAndroid's com.activeandroid.annotation.Table (the ORM is not served; see
 * com.activeandroid.ActiveAndroid). Names the SQLite table of a Model subclass and its row-id column.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

	/** The table name. Without @Table the class's simple name is used. */
	String name();

	/** The row-id column (INTEGER PRIMARY KEY AUTOINCREMENT). */
	String id() default "Id";
}
