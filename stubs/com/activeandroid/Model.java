/*
 * Stand-in for ActiveAndroid's com.activeandroid.Model (the ORM is not served; see ActiveAndroid).
 * A subclass annotated with @Table is one SQLite table; each @Column field is one column. A field
 * whose type is another Model is stored as that row's id and loaded back as that model (so a
 * referenced row must be saved first to get an id). A subclass needs a no-argument constructor.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

public abstract class Model {

	private Long mId = null;

	public final Long getId() {
		return mId;
	}

	/** Inserts the row (first save) or updates it; returns the row id (-1 if the insert failed). */
	public final Long save() {
		final TableInfo info = Cache.prepare(getClass());
		final ContentValues values = new ContentValues();
		for (Map.Entry<Field, String> column : info.getColumns().entrySet()) {
			putValue(values, column.getValue(), readField(column.getKey()));
		}
		if (mId == null) {
			mId = Cache.openDatabase().insert(info.getTableName(), null, values);
		} else {
			Cache.openDatabase().update(info.getTableName(), values, info.getIdName() + "=?",
					new String[] { mId.toString() });
		}
		return mId;
	}

	/** Deletes the row; foreign keys with onDelete act on the rows that refer to it. */
	public final void delete() {
		final TableInfo info = Cache.prepare(getClass());
		Cache.openDatabase().delete(info.getTableName(), info.getIdName() + "=?", new String[] { String.valueOf(mId) });
	}

	/** The row with this id, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Model> T load(Class<T> type, long id) {
		return (T) SQLiteUtils.loadById(type, id);
	}

	/**
	 * Fills this object from the cursor's current row, by column name. Columns the cursor lacks are
	 * left as they are; foreign keys are loaded as their models.
	 */
	public final void loadFromCursor(Cursor cursor) {
		final TableInfo info = Cache.prepare(getClass());
		final boolean owner = SQLiteUtils.beginLoad();
		try {
			final int idIndex = cursor.getColumnIndex(info.getIdName());
			if (idIndex >= 0) {
				mId = cursor.isNull(idIndex) ? null : cursor.getLong(idIndex);
				if (mId != null) {
					SQLiteUtils.registerLoading(this);
				}
			}
			for (Map.Entry<Field, String> column : info.getColumns().entrySet()) {
				final int index = cursor.getColumnIndex(column.getValue());
				if (index < 0) {
					continue;
				}
				final Field field = column.getKey();
				final Object value = readColumn(cursor, index, field.getType());
				if (value != null || !field.getType().isPrimitive()) {
					field.set(this, value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			SQLiteUtils.endLoad(owner);
		}
	}

	/** Same class and same row id (objects that were never saved are equal only to themselves). */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass() || mId == null) {
			return false;
		}
		return mId.equals(((Model) obj).mId);
	}

	@Override
	public int hashCode() {
		return mId == null ? super.hashCode() : 31 * getClass().hashCode() + mId.hashCode();
	}

	private Object readField(Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void putValue(ContentValues values, String column, Object value) {
		final Object stored = SQLiteUtils.toStoredValue(value);
		if (stored == null) {
			values.putNull(column);
		} else if (stored instanceof Integer) {
			values.put(column, (Integer) stored);
		} else if (stored instanceof Long) {
			values.put(column, (Long) stored);
		} else if (stored instanceof Short) {
			values.put(column, (Short) stored);
		} else if (stored instanceof Byte) {
			values.put(column, (Byte) stored);
		} else if (stored instanceof Float) {
			values.put(column, (Float) stored);
		} else if (stored instanceof Double) {
			values.put(column, (Double) stored);
		} else if (stored instanceof byte[]) {
			values.put(column, (byte[]) stored);
		} else {
			values.put(column, stored.toString());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object readColumn(Cursor cursor, int index, Class<?> type) {
		if (cursor.isNull(index)) {
			return null;
		}
		final TypeSerializer serializer = Cache.getSerializer(type);
		if (serializer != null) {
			return serializer.deserialize(readColumn(cursor, index, serializer.getSerializedType()));
		}
		if (Model.class.isAssignableFrom(type)) {
			return SQLiteUtils.loadById((Class<? extends Model>) type, cursor.getLong(index));
		}
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		}
		if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		}
		if (type == byte.class || type == Byte.class) {
			return (byte) cursor.getInt(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		if (type == char.class || type == Character.class) {
			final String text = cursor.getString(index);
			return text.isEmpty() ? null : text.charAt(0);
		}
		if (type == String.class) {
			return cursor.getString(index);
		}
		if (type == byte[].class) {
			return cursor.getBlob(index);
		}
		if (Date.class.isAssignableFrom(type)) {
			return new Date(cursor.getLong(index));
		}
		if (Uri.class.isAssignableFrom(type)) {
			return Uri.parse(cursor.getString(index));
		}
		if (type.isEnum()) {
			return Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index));
		}
		throw new IllegalArgumentException("No TypeSerializer for " + type.getName());
	}
}
