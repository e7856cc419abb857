/*
 * Runs a subclass's load() on a background thread, turning any exception into a null result plus
 * the error field. It caches the last result, hands it back on restart instead of reloading, and
 * marshals delivery onto the thread that built the loader. Results that are replaced, cancelled or
 * reset are released by closing Closeables or clearing Collections.
 */
package com.cyvitia.core.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.cyvitia.core.util.ErrorLogger;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

public abstract class ApiLoader<D> extends AsyncTaskLoader<D> {
    public final Bundle args;
    public Exception error;
    /**
     * Handler() binds to the Looper of the constructing thread, so that thread is where
     * deliverResult hands data on.
     */
    private final Handler handler = new Handler();
    private D result = null;

    public ApiLoader(Context context) {
        this(context, new Bundle());
    }

    public ApiLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    protected abstract D load() throws IllegalAccessException,
            InstantiationException;

    @Override
    public final D loadInBackground() {
        // Cleared on each run so a success never reports the previous run's failure.
        error = null;
        D data = null;
        try {
            data = load();
        } catch (HttpServerErrorException e) {
            HttpStatus status = e.getStatusCode();
            // A 502 is recorded in error but not logged; every other server status is logged too.
            if (!HttpStatus.BAD_GATEWAY.equals(status)) {
                ErrorLogger.log(getClass().getSimpleName(),
                        "Connection failed(HttpServerErrorException)", e);
            }
            error = e;
        } catch (HttpClientErrorException e) {
            HttpStatus status = e.getStatusCode();
            // A 404 is likewise recorded without logging.
            if (!HttpStatus.NOT_FOUND.equals(status)) {
                ErrorLogger.log(getClass().getSimpleName(),
                        "Connection failed(HttpClientErrorException)", e);
            }
            error = e;
        }   catch (ResourceAccessException e) {
            // Network access failures are only recorded, never logged.
            error = e;

        } catch (Exception e) {
            ErrorLogger.log(getClass().getSimpleName(),
                    "Loader failed", e);
            error = e;
        }
        // Null on any failure, so callers tell failure from an empty load by checking error.
        return data;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is redelivered without a new load; forceLoad runs only while nothing is
        // cached.
        if (result != null) {
            deliverResult(result);
        }
        if (result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public final void onCanceled(D data) {
        // Data from a cancelled load is never delivered, so it is released here.
        releaseResult(data);
    }

    @Override
    protected void onReset() {
        // The field is cleared before release so no later delivery can hand out a closed or
        // emptied result.
        final D oldData = result;
        result = null;
        releaseResult(oldData);
    }

    private void releaseResult(D data) {
        // Closeable data is closed; otherwise a Collection is emptied; anything else is left
        // alone.
        if (Closeable.class.isInstance(data)) {
            try {
                Closeable closeable = (Closeable) data;
                closeable.close();
            } catch (IOException ioe) {
                Crashlytics.log(Log.ERROR, getClass().getSimpleName(),
                        "Failed to close result: " + ioe.getMessage());
            }
        } else if (Collection.class.isInstance(data)) {
            Collection<?> collection = (Collection<?>) data;
            collection.clear();
        }
    }

    @Override
    public void deliverResult(final D data) {
        // After reset nothing is kept, so incoming data is released at once.
        if (isReset()) {
            releaseResult(data);
            return;
        }

        D oldData = result;
        result = data;

        if (isStarted()) {
            if (!isAbandoned()) {
                // From another thread the call is reposted to the handler; the rerun finds result
                // already equal to data, so the release step below skips it.
                if (handler.getLooper().getThread() == Thread.currentThread()) {
                    super.deliverResult(data);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliverResult(data);
                        }
                    });
                }
            }
        }

        // The previous result is released only when it is a different object, so redelivering the
        // same data keeps it alive.
        if (oldData != null && oldData != data) {
            releaseResult(oldData);
        }
    }
}
