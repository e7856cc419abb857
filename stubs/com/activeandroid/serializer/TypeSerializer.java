/*
 * Stand-in for ActiveAndroid's com.activeandroid.serializer.TypeSerializer (the ORM is not served;
 * see com.activeandroid.ActiveAndroid). Lets a Model keep a field of a type SQLite has no column for:
 * the value is turned into a storable one (String, Long, Integer, Double, byte[], ...) and back.
 * A subclass needs a public no-argument constructor and is registered with
 * Configuration.Builder.addTypeSerializers(...).
 */
package com.activeandroid.serializer;

public abstract class TypeSerializer {

	/** The field type this serializer handles. */
	public abstract Class<?> getDeserializedType();

	/** The type of the stored value; decides the column type. */
	public abstract Class<?> getSerializedType();

	/** Field value to stored value. Not called for null. */
	public abstract Object serialize(Object data);

	/** Stored value (as read with the serialized type) to field value. Not called for NULL. */
	public abstract Object deserialize(Object data);
}
