/*
 * Part of the stand-in for ActiveAndroid (its com.activeandroid.util.SQLiteUtils; the ORM is not
 * served, see ActiveAndroid). Runs the SQL that the query classes build and turns result rows into
 * Model objects. Rows loaded in one go share one object per (class, id), so foreign keys that lead
 * back to a row already being loaded reuse it instead of loading it again.
 */
package com.activeandroid;

import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SQLiteUtils {

	/** Objects loaded by the load running on this thread, by class and id. */
	private static final ThreadLocal<Map<String, Model>> LOADING = new ThreadLocal<Map<String, Model>>();

	private SQLiteUtils() {
	}

	/**
	 * The value a field or query argument is stored as: a Model as its id, a boolean as 1/0, a Date as
	 * its milliseconds, an enum as its name, a Uri as its text, a type with a TypeSerializer as its
	 * serialized value; numbers, strings and byte arrays as they are.
	 */
	public static Object toStoredValue(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Model) {
			return ((Model) value).getId();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		if (value instanceof Uri || value instanceof Character) {
			return value.toString();
		}
		final TypeSerializer serializer = Cache.getSerializer(value.getClass());
		if (serializer != null) {
			return serializer.serialize(value);
		}
		return value;
	}

	/** Query arguments as the strings SQLiteDatabase.rawQuery binds. */
	public static String[] toStringArguments(List<Object> arguments) {
		final String[] strings = new String[arguments.size()];
		for (int i = 0; i < strings.length; i++) {
			final Object stored = toStoredValue(arguments.get(i));
			strings[i] = stored == null ? null : stored.toString();
		}
		return strings;
	}

	public static void execSql(String sql, Object[] arguments) {
		final Object[] stored = new Object[arguments.length];
		for (int i = 0; i < stored.length; i++) {
			stored[i] = toStoredValue(arguments[i]);
		}
		Cache.openDatabase().execSQL(sql, stored);
	}

	public static int intQuery(String sql, String[] arguments) {
		final Cursor cursor = Cache.openDatabase().rawQuery(sql, arguments);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public static <T extends Model> List<T> rawQuery(Class<? extends Model> type, String sql, String[] arguments) {
		final Cursor cursor = Cache.openDatabase().rawQuery(sql, arguments);
		try {
			return processCursor(type, cursor);
		} finally {
			cursor.close();
		}
	}

	public static <T extends Model> T rawQuerySingle(Class<? extends Model> type, String sql, String[] arguments) {
		final List<T> entities = rawQuery(type, sql, arguments);
		return entities.isEmpty() ? null : entities.get(0);
	}

	@SuppressWarnings("unchecked")
	static <T extends Model> List<T> processCursor(Class<? extends Model> type, Cursor cursor) {
		final TableInfo info = Cache.prepare(type);
		final boolean owner = beginLoad();
		try {
			final List<T> entities = new ArrayList<T>();
			final int idIndex = cursor.getColumnIndex(info.getIdName());
			while (cursor.moveToNext()) {
				Model entity = idIndex < 0 || cursor.isNull(idIndex) ? null : findLoading(type, cursor.getLong(idIndex));
				if (entity == null) {
					entity = newInstance(type);
					entity.loadFromCursor(cursor);
				}
				entities.add((T) entity);
			}
			return entities;
		} finally {
			endLoad(owner);
		}
	}

	/** Loads the row with this id, reusing the object if the running load already has it. */
	static Model loadById(Class<? extends Model> type, long id) {
		final Model loading = findLoading(type, id);
		if (loading != null) {
			return loading;
		}
		final TableInfo info = Cache.prepare(type);
		return rawQuerySingle(type, "SELECT * FROM " + info.getTableName() + " WHERE " + info.getIdName() + "=?",
				new String[] { Long.toString(id) });
	}

	static Model newInstance(Class<? extends Model> type) {
		try {
			final java.lang.reflect.Constructor<? extends Model> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(type.getName() + " needs a no-argument constructor", e);
		}
	}

	/** Starts a load on this thread; true if this call owns it and must end it. */
	static boolean beginLoad() {
		if (LOADING.get() != null) {
			return false;
		}
		LOADING.set(new HashMap<String, Model>());
		return true;
	}

	static void endLoad(boolean owner) {
		if (owner) {
			LOADING.remove();
		}
	}

	static void registerLoading(Model entity) {
		LOADING.get().put(entity.getClass().getName() + "@" + entity.getId(), entity);
	}

	private static Model findLoading(Class<? extends Model> type, long id) {
		final Map<String, Model> loading = LOADING.get();
		return loading == null ? null : loading.get(type.getName() + "@" + id);
	}
}
