/*
 * Stand-in for ActiveAndroid's com.activeandroid.Configuration (the ORM is not served; see
 * ActiveAndroid). Says which database file to use, which Model classes to create tables for at start
 * and which TypeSerializers to use for field types SQLite cannot store directly.
 */
package com.activeandroid;

import android.content.Context;

import com.activeandroid.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Configuration {

	/** The database file name used by the Builder. */
	static final String DATABASE_NAME = "Application.db";

	private final Context context;
	private final List<Class<? extends Model>> modelClasses;
	private final List<Class<? extends TypeSerializer>> typeSerializers;

	private Configuration(Context context, List<Class<? extends Model>> modelClasses,
			List<Class<? extends TypeSerializer>> typeSerializers) {
		this.context = context;
		this.modelClasses = Collections.unmodifiableList(modelClasses);
		this.typeSerializers = Collections.unmodifiableList(typeSerializers);
	}

	Context getContext() {
		return context;
	}

	String getDatabaseName() {
		return DATABASE_NAME;
	}

	List<Class<? extends Model>> getModelClasses() {
		return modelClasses;
	}

	List<Class<? extends TypeSerializer>> getTypeSerializers() {
		return typeSerializers;
	}

	public static class Builder {
		private final Context context;
		private final List<Class<? extends Model>> modelClasses = new ArrayList<Class<? extends Model>>();
		private final List<Class<? extends TypeSerializer>> typeSerializers = new ArrayList<Class<? extends TypeSerializer>>();

		public Builder(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		/** Tables of these classes are created when ActiveAndroid is initialized. */
		@SafeVarargs
		public final Builder addModelClasses(Class<? extends Model>... classes) {
			modelClasses.addAll(Arrays.asList(classes));
			return this;
		}

		@SafeVarargs
		public final Builder addTypeSerializers(Class<? extends TypeSerializer>... serializers) {
			typeSerializers.addAll(Arrays.asList(serializers));
			return this;
		}

		public Configuration create() {
			return new Configuration(context, new ArrayList<Class<? extends Model>>(modelClasses),
					new ArrayList<Class<? extends TypeSerializer>>(typeSerializers));
		}
	}
}
