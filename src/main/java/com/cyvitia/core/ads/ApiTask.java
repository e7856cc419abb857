/*
 * Runs a subclass's doWork in the background and turns any exception into a null result plus a
 * recorded error that getError exposes. onStart runs before the work and onResult after it, both
 * on the thread AsyncTask uses for pre- and post-execute. Which errors get logged depends on their
 * type and HTTP status.
 */
package com.cyvitia.core.ads;

import android.os.AsyncTask;

import com.cyvitia.core.util.ErrorLogger;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

/**
 * <code>AsyncTask</code> for running Cyvitia API requests
 */
public abstract class ApiTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {
    protected Exception error;

    @Override
    protected final void onPreExecute() {
        // Final so subclasses hook in through onStart rather than replacing the pre-execute step.
        onStart();
    }

    @Override
    protected void onPostExecute(Result result) {
        onResult(result);
    }

    protected void onStart() {
    }

    protected void onResult(Result result) {
    }

    public final Exception getError() {
        return error;
    }

    /**
     * Override this method to do the background task
     */
    protected abstract Result doWork(final Params... params);

    @Override
    protected final Result doInBackground(Params... params) {
        Result result = null;
        try {
            // Reset per run so getError reflects only this execution.
            error = null;
            result = doWork(params);
        } catch (HttpServerErrorException e) {
            error = e;
            HttpStatus status = e.getStatusCode();
            // A 502 is recorded but not logged; other server statuses are logged.
            if (!HttpStatus.BAD_GATEWAY.equals(status)) {
                ErrorLogger.log(getClass().getSimpleName(),
                        "Connection failed (HttpServerErrorException)", e);
            }

        } catch (HttpClientErrorException e) {
            error = e;
            HttpStatus status = e.getStatusCode();
            // A 404 is recorded without logging.
            if (!HttpStatus.NOT_FOUND.equals(status)) {
                ErrorLogger.log(getClass().getSimpleName(),
                        "Connection failed (HttpClientErrorException)", e);
            }

        } catch (ResourceAccessException e) {
            // Connection failures are recorded without logging.
            error = e;

        } catch (HttpStatusCodeException e) {
            // The client and server exception catches come first because they subclass this type;
            // this catch gets the remaining status errors and logs their response body.
            error = e;
            ErrorLogger.log(getClass().getSimpleName(),
                    "Failed send/receive request. Response body: "
                            + e.getResponseBodyAsString(), e);
        } catch (Exception e) {
            // Any other exception is recorded and logged.
            error = e;
            ErrorLogger.log(getClass().getSimpleName(),
                    "Failed to run the task.", e);
        }
        // Null whenever an exception was caught.
        return result;
    }
}
