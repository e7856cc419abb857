package com.cyvitia.core.application;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.datatype.jsonmodel.ServerSideSettingsReply;
import com.cyvitia.core.util.ErrorLogger;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.TimeZone;

import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import de.greenrobot.event.EventBus;

/**
 * The app's connection to its server: the settings reply loaded at start, the REST template and
 * Gson that every request uses, and the URL builders for the API and auth bases. Observers are
 * told when the initialisation ends (INITIALISED or INITIALISATION_FAILED); the same result is
 * posted on the EventBus as an InitResult.
 */
public class Environment extends Observable {

    public static final String TAG = Environment.class.getName();

    /**
     * Dates go to and come from the server as ISO-8601 in UTC, e.g. 2015-07-25T18:30:00Z.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public enum INITIALISATION_STATE {
        INITIALISING,
        INITIALISED,
        INITIALISATION_FAILED
    }

    public volatile INITIALISATION_STATE initialisationState = INITIALISATION_STATE.INITIALISING;

    /**
     * The settings reply of the last successful initialisation, null before.
     */
    public ServerSideSettingsReply config;

    public final Gson gson;

    public final RestTemplate restTemplate;

    private final Context context;

    Environment(Context context) {
        this.context = context.getApplicationContext();
        this.gson = createGson();
        this.restTemplate = createRestTemplate(gson);
    }

    /**
     * Loads the server settings in the background; observers hear the result.
     */
    final void initialise(Context context) {
        initialisationState = INITIALISATION_STATE.INITIALISING;
        new SettingsLoadTask(this, context.getApplicationContext())
                .execute(new Object[] { context.getString(StringResources.application_settings_get_url) });
    }

    /**
     * Starts the settings load again after a failed one.
     */
    public final void retryInitialisation(Context context) {
        initialise(context);
    }

    /**
     * Called by SettingsLoadTask with its result; a non-null reply becomes the current settings.
     */
    final void notifyInitialised(Context context, INITIALISATION_STATE state, ServerSideSettingsReply reply) {
        if (reply != null) {
            config = reply;
        }
        publish(state, context);
    }

    /**
     * Reports a state without new settings (after a logout).
     */
    final void notifyState(INITIALISATION_STATE state) {
        publish(state, context);
    }

    private void publish(INITIALISATION_STATE state, Context context) {
        initialisationState = state;
        setChanged();
        notifyObservers(state);
        EventBus.getDefault().post(new InitResult(state, context));
    }

    /**
     * Ends the session: the stored token, secret and user id are removed in the background, then
     * the environment reports itself initialised again, so a start screen waiting on it shows login.
     */
    public final void logout() {
        initialisationState = INITIALISATION_STATE.INITIALISING;
        new StateNotifyTask(this, INITIALISATION_STATE.INITIALISED).execute();
    }

    /**
     * Removes the stored session.
     */
    public static void clearSession() {
        AppPreferences preferences = Application.getPreferences();
        preferences.remove(PrefKeys.ACCESS_TOKEN);
        preferences.remove(PrefKeys.SECRET);
        preferences.remove(PrefKeys.USER_ID);
        preferences.commit();
    }

    /**
     * The settings reply cached by the last successful load, or null.
     */
    public static ServerSideSettingsReply loadCachedReply(AppPreferences preferences, Gson gson) {
        String cached = AppPreferences.getString(PrefKeys.SETTINGS);
        if (TextUtils.isEmpty(cached)) {
            return null;
        }
        try {
            return gson.fromJson(cached, ServerSideSettingsReply.class);
        } catch (JsonParseException e) {
            ErrorLogger.log(TAG, "Cached settings cannot be read", e);
            return null;
        }
    }

    /**
     * An API URL: the settings' api base followed by the path template, whose {placeholders} are
     * kept for the RestTemplate to expand.
     */
    public final Uri buildUrl(String template) {
        return join(config.getUrls().getApi(), template);
    }

    /**
     * An auth URL (login, register, register/photo-upload, password-reset) under the settings'
     * auth base.
     */
    public final Uri resolveUrl(String path) {
        return join(config.getUrls().getAuth(), path);
    }

    private static Uri join(Uri base, String path) {
        String b = base.toString();
        if (b.endsWith("/")) {
            b = b.substring(0, b.length() - 1);
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return Uri.parse(b + "/" + path);
    }

    /**
     * A date as the server reads it in query and form values.
     */
    public final String formatDate(Date date) {
        return newDateFormat().format(date);
    }

    private static SimpleDateFormat newDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Gson createGson() {
        return new GsonBuilder()
                .setVersion(1.0)
                .registerTypeHierarchyAdapter(Uri.class, new UriAdapter())
                .registerTypeAdapter(Date.class, new DateAdapter())
                .create();
    }

    private static RestTemplate createRestTemplate(Gson gson) {
        RestTemplate template = new RestTemplate();
        List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
        converters.add(new ByteArrayHttpMessageConverter());
        converters.add(new StringHttpMessageConverter());
        converters.add(new ResourceHttpMessageConverter());
        converters.add(new FormHttpMessageConverter());
        converters.add(new GsonHttpMessageConverter(gson));
        template.setMessageConverters(converters);
        return template;
    }

    /**
     * Uri fields are plain JSON strings.
     */
    static final class UriAdapter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {
        @Override
        public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }

        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            String value = json.getAsString();
            return TextUtils.isEmpty(value) ? Uri.EMPTY : Uri.parse(value);
        }
    }

    /**
     * Dates in the server format; epoch milliseconds are read too.
     */
    static final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(newDateFormat().format(src));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonPrimitive value = json.getAsJsonPrimitive();
            if (value.isNumber()) {
                return new Date(value.getAsLong());
            }
            try {
                return newDateFormat().parse(value.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
    }
}
