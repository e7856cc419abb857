package com.cyvitia.core.application;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBLeague;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.ServerSideSettingsReply;
import com.cyvitia.core.util.ErrorLogger;
import com.cyvitia.core.util.NetUtils;

import java.util.Collections;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

/**
 * Background start-up: initialises Maps, restores the error-tracker user, and loads server
 * settings with a fallback to a cached copy. The resulting state goes to the Environment.
 */
final class SettingsLoadTask extends ActivityTask {

    final Context context;

    private ServerSideSettingsReply settingsReply = null;

    @Override
    protected final Object doWork(Object[] params) {
        // params[0] must be the settings URL as a String.
        return init(context, (String) params[0]);
    }

    @Override
    protected final void onResult(Object result) {
        // activityRef.get() may return null here; then nothing is reported.
        Environment environment = activityRef.get();
        if (environment != null) {
            environment.notifyInitialised(context, (Environment.INITIALISATION_STATE) result, settingsReply);
        }
    }

    /**
     * Creates the activity task with all required parameters.
     * @param environment a reference to the app environment;
     * @param context a UI context in which the task is taking place.
     */
    public SettingsLoadTask(Environment environment, Context context) {
        super(environment);
        this.context = context;
    }

    private Environment.INITIALISATION_STATE init(Context context, String settingsURL) {
        // Initialise Google Maps framework.
        MapsInitializer.initialize(context);

        // Provide stored user information to the error tracker.
        String userId = AppPreferences.getString(PrefKeys.USER_ID);
        if (!TextUtils.isEmpty(userId)) {
            DBUser currentUser = DBUser.loadByCyvitiaId(userId);
            if (null != currentUser) {
                ErrorLogger.setUser(currentUser.email, currentUser.firstName + " " + currentUser.lastName,
                            currentUser.cyvitiaUserId);
            } else {
                // A stored user id with no matching local user clears the session.
                Environment.clearSession();
            }
        }

        // Load application settings for the current environment.
        ServerSideSettingsReply settings = fetchSettings(context, settingsURL);

        // Check that initialisation loaded all required configuration
        if (null == settings || settings.getUrls() == null || Uri.EMPTY.equals(settings.getUrls().getApi())) {
            // Failed to load API urls from the server or from the cached reply.
            Crashlytics.log(Log.ERROR, Environment.TAG, "Failed to retrieve cyvitia get uri.");
            // Reached when neither fresh nor cached settings give an API URL. An empty API Uri
            // counts as missing.
            return Environment.INITIALISATION_STATE.INITIALISATION_FAILED;
        }
        // Assigned only on success, so a failed start reports a null reply.
        settingsReply = settings;

        // When online and a token is stored, refresh the data.
        if (NetUtils.isOnline(context)) {
            String accessToken = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            if (!TextUtils.isEmpty(accessToken)) {
                // Categories are refreshed only when online with a stored token; otherwise the
                // settings alone are enough.
                EventSync.refreshCategories(activityRef.get(), accessToken);
            }
        }

        // Signal about environment initialised
        return Environment.INITIALISATION_STATE.INITIALISED;
    }

    /**
     * Fetches server configuration and application settings from the server.
     * The method issues a new HTTP request on each run but in a case of failure of this request,
     * the method fetches whatever was stored in the preferences as the latest copy of this server reply.
     *
     * @param context a context object for the network availability check;
     * @param settingsURL a URL addressed to the configuration controller.
     * @return an instance of a configuration object with proper values
     *          or null if configuration was not retrieved.
     */
    private ServerSideSettingsReply fetchSettings(Context context, String settingsURL) {
        // Stays null when offline or when the request fails before parsing. A null reply triggers
        // the cached fallback at the end.
        ServerSideSettingsReply reply = null;

        // Make sure the controller is ready before we start discovering server's end-point.
        final Environment controller = activityRef.get();
        if (null == controller) {
            // Settings cannot be fetched without the environment's Gson and RestTemplate.
            throw new IllegalStateException("Environment is not ready.");
        }

        // Use these common items later on
        final Gson jsonConverter = controller.gson;
        final AppPreferences preferences = Application.getPreferences();

        if (NetUtils.isOnline(context)) {
            try {
                // Request settings from the server
                // Compose web service headers.
                HttpHeaders headers = new HttpHeaders();
                headers.setAcceptEncoding(ContentCodingType.GZIP);
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Create a request for a data stream.
                HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
                // Execute the web method synchronously.
                ResponseEntity<JsonElement> responseEntity =
                        controller.restTemplate.exchange(settingsURL, HttpMethod.GET, requestEntity, JsonElement.class);

                // Turns any non-200 status into an exception, so the cached reply is used instead.
                if (!HttpStatus.OK.equals(responseEntity.getStatusCode())) {
                    throw new RestClientException("Server returned invalid code: " + responseEntity.getStatusCode());
                }

                // Parse the web server response and store for the later use.
                JsonElement data = responseEntity.getBody();

                // Retrieve Api url from the reply
                reply = jsonConverter.fromJson(data, ServerSideSettingsReply.class);

                // Save the reply in SP
                preferences.put(PrefKeys.SETTINGS, data.toString());
                // The raw JSON is cached before groups and leagues are processed, so a failure
                // there still keeps this reply.
                preferences.commit();


                // Save the user groups that have come
                if (reply.getUserGroups() != null) {
                    ProfileSync.saveUserGroups(reply.getUrls().getMedia(), reply.getUserGroups());
                }

                // Update the local leagues table, save all leagues that has come to local DB
                if (reply.getLeagues() != null) {
                    DBLeague mainLeague = null;
                    for (ServerSideSettingsReply.League league : reply.getLeagues()) {
                        // Existing leagues are updated in place, matched by leagueId, and new ones
                        // are created.
                        DBLeague dbNewLeague = DBLeague.loadByLeagueId(league.leagueId);
                        if (dbNewLeague == null) {
                            dbNewLeague = new DBLeague();
                            dbNewLeague.leagueId = league.leagueId;
                        }
                        DataTypeUtils.popuateFromJsonLeague(league, dbNewLeague);
                        dbNewLeague.Save();

                        if (dbNewLeague.isMain()) {
                            // When several leagues report isMain(), the last one in the list wins.
                            mainLeague = dbNewLeague;
                        }
                    }
                    // If the main league was not retrieved then pick up the first one in the list.
                    if (mainLeague == null) {
                        // With no main league, the first listed one is used. An empty array throws
                        // here, and the generic catch leaves main_league_id unchanged.
                        mainLeague = DBLeague.loadByLeagueId(reply.getLeagues()[0].leagueId);
                    }

                    // Store the main leage Id
                    preferences.put("main_league_id", mainLeague.leagueId);
                    preferences.commit();
                }
            } catch (HttpStatusCodeException statusError) {
                // The failure message is reported with the error.
                ErrorLogger.log(Environment.TAG, String.format("Failed to send GET request to %s", settingsURL), statusError);
            } catch (ResourceAccessException connectionError) {
                // The failure message is reported with the error.
                ErrorLogger.log(Environment.TAG, String.format("Failed to send GET request to %s", settingsURL), connectionError);
            } catch (Exception e) {
                ErrorLogger.log(Environment.TAG, String.format("Failed to send GET request to %s", settingsURL), e);
            }
        }

        // Use the cached reply
        if (null == reply) {
            // Also used when online but the request failed.
            reply = Environment.loadCachedReply(preferences, jsonConverter);
        }

        return reply;
    }
}
