/*
 * Loads one ActiveAndroid model row by running a prepared query on a loader thread, with failures
 * handled by ApiLoader.
 */
package com.cyvitia.core.ads;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.query.From;

public final class QueryLoader<T extends Model> extends ApiLoader<T> {
    private final From query;

    public QueryLoader(Context context, From query) {
        // Only the application context is kept, so the loader holds no reference to an activity.
        super(context.getApplicationContext());
        this.query = query;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final T load() {
        // The unchecked cast assumes the query selects from the table of T.
        return (T) query.executeSingle();
    }
}
