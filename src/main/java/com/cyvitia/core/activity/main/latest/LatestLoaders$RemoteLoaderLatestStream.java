package com.cyvitia.core.activity.main.latest;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.jsonmodel.LatestStream;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;

import java.util.LinkedList;

import org.springframework.http.HttpStatus;

/**
 * Fetches the latest stream from the API, stores it, and returns the list items it builds.
 */
public class LatestLoaders$RemoteLoaderLatestStream extends ApiLoader {

    @Override
    protected final Object load() {
        final Environment env = Application.getEnvironment();
        final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
        // With no access token, this fails as unauthorized before any request is sent.
        if (TextUtils.isEmpty(token)) {
            throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
        } else {
            // Defaults to 2 events when the argument is missing.
            int numEvents = args.getInt("num_events", 2);

            if ((env == null) || TextUtils.isEmpty(token)) {
                throw new IllegalArgumentException("Environment or token values are invalid");
            }

            // The token and event count fill the two URI template placeholders, in that order.
            final JsonObject json = (JsonObject) env.restTemplate.getForObject(
                env.buildUrl("latest?token={token}&numevents={numevents}").toString(),
                JsonObject.class, new Object[] { token, Integer.valueOf(numEvents) }
            );

            final LatestStream latest = (LatestStream) Application.getEnvironment().gson.fromJson(json, LatestStream.class);
            // Events are prefetched before populateStream writes the stream in its transaction.
            LatestStreamHelper.prefetchEvents(env, token, latest.contentList);

            final LinkedList<ListItem> entries = new LinkedList<>();
            LatestLoaders.populateStream(env.config.getUrls().getMedia(), latest, entries, args.getBoolean("event_note", false));

            return entries;
        }
    }

    public static Bundle createArgs(boolean hasShownEventNote) {
        Bundle args = new Bundle();
        // Always asks for 2 events.
        args.putInt("num_events", 2);
        args.putBoolean("event_note", hasShownEventNote);
        return args;
    }

    public LatestLoaders$RemoteLoaderLatestStream(Context context, Bundle args) {
        super(context, args);
    }
}
