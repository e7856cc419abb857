/*
 * Part of the stand-in for ActiveAndroid (com.activeandroid.TableInfo; the ORM is not served, see
 * ActiveAndroid). What a Model class maps to: its table, its row-id column and its @Column fields
 * (the class's own and its superclasses' up to Model), with the SQL that creates the table.
 */
package com.activeandroid;

import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {

	private final String tableName;
	private final String idName;
	/** Column fields in declaration order, superclass fields first, with their column names. */
	private final Map<Field, String> columns = new LinkedHashMap<Field, String>();

	TableInfo(Class<? extends Model> type) {
		final Table table = type.getAnnotation(Table.class);
		if (table != null) {
			tableName = table.name();
			idName = table.id();
		} else {
			tableName = type.getSimpleName();
			idName = "Id";
		}
		final List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			hierarchy.add(c);
		}
		Collections.reverse(hierarchy);
		for (Class<?> c : hierarchy) {
			for (Field field : c.getDeclaredFields()) {
				final Column column = field.getAnnotation(Column.class);
				if (column == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				columns.put(field, TextUtils.isEmpty(column.name()) ? field.getName() : column.name());
			}
		}
	}

	public String getTableName() {
		return tableName;
	}

	public String getIdName() {
		return idName;
	}

	Map<Field, String> getColumns() {
		return columns;
	}

	/** The Model classes this table's foreign keys point at. */
	@SuppressWarnings("unchecked")
	List<Class<? extends Model>> getReferencedTypes() {
		final List<Class<? extends Model>> referenced = new ArrayList<Class<? extends Model>>();
		for (Field field : columns.keySet()) {
			if (Model.class.isAssignableFrom(field.getType())) {
				referenced.add((Class<? extends Model>) field.getType());
			}
		}
		return referenced;
	}

	/** CREATE TABLE and CREATE INDEX statements, all "IF NOT EXISTS". */
	List<String> getCreateStatements() {
		final List<String> statements = new ArrayList<String>();
		final StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<Field, String> entry : columns.entrySet()) {
			sql.append(", ").append(entry.getValue()).append(' ').append(columnDefinition(entry.getKey()));
		}
		sql.append(')');
		statements.add(sql.toString());
		for (Map.Entry<Field, String> entry : columns.entrySet()) {
			if (entry.getKey().getAnnotation(Column.class).index()) {
				statements.add("CREATE INDEX IF NOT EXISTS index_" + tableName + "_" + entry.getValue()
						+ " ON " + tableName + " (" + entry.getValue() + ")");
			}
		}
		return statements;
	}

	@SuppressWarnings("unchecked")
	private String columnDefinition(Field field) {
		final Column column = field.getAnnotation(Column.class);
		final Class<?> fieldType = field.getType();
		final StringBuilder definition = new StringBuilder();
		if (Model.class.isAssignableFrom(fieldType)) {
			final TableInfo referenced = Cache.getTableInfo((Class<? extends Model>) fieldType);
			// Only an ON DELETE clause is written here, while ActiveAndroid also writes an ON
			// UPDATE clause from the column's onUpdate.
			definition.append("INTEGER REFERENCES ").append(referenced.getTableName()).append('(')
					.append(referenced.getIdName()).append(") ON DELETE ").append(column.onDelete().toSql());
		} else {
			definition.append(sqlType(fieldType));
		}
		if (column.notNull()) {
			definition.append(" NOT NULL");
		}
		if (column.unique()) {
			definition.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
		}
		return definition.toString();
	}

	private String sqlType(Class<?> fieldType) {
		final TypeSerializer serializer = Cache.getSerializer(fieldType);
		if (serializer != null) {
			fieldType = serializer.getSerializedType();
		}
		if (fieldType == int.class || fieldType == Integer.class || fieldType == long.class || fieldType == Long.class
				|| fieldType == short.class || fieldType == Short.class || fieldType == byte.class
				|| fieldType == Byte.class || fieldType == boolean.class || fieldType == Boolean.class
				|| Date.class.isAssignableFrom(fieldType)) {
			return "INTEGER";
		}
		if (fieldType == float.class || fieldType == Float.class || fieldType == double.class
				|| fieldType == Double.class) {
			return "REAL";
		}
		if (fieldType == String.class || fieldType == char.class || fieldType == Character.class
				|| Uri.class.isAssignableFrom(fieldType) || fieldType.isEnum()) {
			return "TEXT";
		}
		if (fieldType == byte[].class) {
			return "BLOB";
		}
		// ActiveAndroid registers serializers for some types by default, such as Calendar and
		// File, while this stub knows only serializers added through the Builder, so fields of
		// those types also fail here.
		throw new IllegalArgumentException("Column type " + fieldType.getName() + " of table " + tableName
				+ " needs a TypeSerializer (Configuration.Builder.addTypeSerializers)");
	}
}
