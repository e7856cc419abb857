/*
 * Stand-in for ActiveAndroid (com.activeandroid, the ORM over android.database.sqlite that the app's
 * local database is written against; the library is not served). Written from the app's calls.
 *
 * How to start it (once, in Application.onCreate, before any model is used):
 *
 *     ActiveAndroid.initialize(new Configuration.Builder(this)
 *             .addModelClasses(DBEvent.class, DBUser.class, ...)      // tables created now
 *             .addTypeSerializers(SomeTypeSerializer.class, ...)       // field types SQLite can't store
 *             .create());
 *
 * The database file is "Application.db". Listed model classes get their tables (and indexes) at once;
 * a model class that is not listed gets its table the first time it is used (saved, loaded or named in
 * a query), so listing them is optional. Field types stored without a serializer: int, long, short,
 * byte, boolean, float, double (and their boxes), char, String, byte[], java.util.Date (as
 * milliseconds), android.net.Uri (as text), enums (as their name) and other models (as the referenced
 * row id, a foreign key; foreign-key constraints are on). Any other field type needs a
 * com.activeandroid.serializer.TypeSerializer registered with addTypeSerializers. Calling initialize
 * again closes the previous database and opens the one of the new configuration.
 */
package com.activeandroid;

public final class ActiveAndroid {

	private ActiveAndroid() {
	}

	public static void initialize(Configuration configuration) {
		Cache.initialize(configuration);
	}

	public static void beginTransaction() {
		Cache.openDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		Cache.openDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		Cache.openDatabase().endTransaction();
	}

	public static boolean inTransaction() {
		return Cache.openDatabase().inTransaction();
	}
}
