/*
 * Part of the stand-in for ActiveAndroid (com.activeandroid.Cache; the ORM is not served, see
 * ActiveAndroid). Holds the open database, the table info of each Model class and the registered
 * TypeSerializers. A Model class's table (with the tables its foreign keys point at) is created the
 * first time the class is used, unless it was already created at initialize.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.serializer.TypeSerializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Cache {

	private static final Map<Class<? extends Model>, TableInfo> TABLE_INFOS =
			new ConcurrentHashMap<Class<? extends Model>, TableInfo>();
	/** Classes whose tables exist in the open database. */
	private static final Set<Class<? extends Model>> CREATED =
			Collections.newSetFromMap(new ConcurrentHashMap<Class<? extends Model>, Boolean>());
	/** Classes whose tables this thread is creating right now. */
	private static final ThreadLocal<Set<Class<? extends Model>>> PREPARING =
			new ThreadLocal<Set<Class<? extends Model>>>() {
				@Override
				protected Set<Class<? extends Model>> initialValue() {
					return new HashSet<Class<? extends Model>>();
				}
			};
	private static volatile Map<Class<?>, TypeSerializer> serializers = Collections.emptyMap();
	private static volatile SQLiteOpenHelper helper;

	private Cache() {
	}

	static synchronized void initialize(final Configuration configuration) {
		if (helper != null) {
			helper.close();
		}
		CREATED.clear();
		TABLE_INFOS.clear();
		final Map<Class<?>, TypeSerializer> registered = new HashMap<Class<?>, TypeSerializer>();
		for (Class<? extends TypeSerializer> serializerClass : configuration.getTypeSerializers()) {
			try {
				final TypeSerializer serializer = serializerClass.getDeclaredConstructor().newInstance();
				registered.put(serializer.getDeserializedType(), serializer);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Cannot create " + serializerClass.getName(), e);
			}
		}
		serializers = registered;
		helper = new SQLiteOpenHelper(configuration.getContext(), configuration.getDatabaseName(), null, 1) {
			@Override
			public void onConfigure(SQLiteDatabase db) {
				db.setForeignKeyConstraintsEnabled(true);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		for (Class<? extends Model> type : configuration.getModelClasses()) {
			prepare(type);
		}
	}

	/** The application's database (ActiveAndroid.initialize must have run). */
	public static SQLiteDatabase openDatabase() {
		final SQLiteOpenHelper current = helper;
		if (current == null) {
			throw new IllegalStateException("ActiveAndroid.initialize was not called");
		}
		return current.getWritableDatabase();
	}

	public static String getTableName(Class<? extends Model> type) {
		return getTableInfo(type).getTableName();
	}

	/** The mapping of a Model class; does not touch the database. */
	public static TableInfo getTableInfo(Class<? extends Model> type) {
		TableInfo info = TABLE_INFOS.get(type);
		if (info == null) {
			info = new TableInfo(type);
			TABLE_INFOS.put(type, info);
		}
		return info;
	}

	/** The mapping of a Model class, after making sure its table and referenced tables exist. */
	public static TableInfo prepare(Class<? extends Model> type) {
		final TableInfo info = getTableInfo(type);
		if (!CREATED.contains(type)) {
			// A foreign key that leads back to a table being prepared on this thread needs no wait:
			// SQLite accepts REFERENCES to a table created later. The statements are idempotent, so
			// two threads running them at the same time do no harm.
			final Set<Class<? extends Model>> preparing = PREPARING.get();
			if (preparing.add(type)) {
				try {
					for (Class<? extends Model> referenced : info.getReferencedTypes()) {
						prepare(referenced);
					}
					final SQLiteDatabase db = openDatabase();
					for (String sql : info.getCreateStatements()) {
						db.execSQL(sql);
					}
					CREATED.add(type);
				} finally {
					preparing.remove(type);
				}
			}
		}
		return info;
	}

	/** The serializer registered for this type or one of its superclasses, or null. */
	public static TypeSerializer getSerializer(Class<?> type) {
		final Map<Class<?>, TypeSerializer> current = serializers;
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			final TypeSerializer serializer = current.get(c);
			if (serializer != null) {
				return serializer;
			}
		}
		return null;
	}
}
