package com.cyvitia.core.api;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.datatype.jsonmodel.EventCategory;
import com.cyvitia.core.datatype.jsonmodel.EventMeta;
import com.cyvitia.core.datatype.jsonmodel.EventStreamEntry;
import com.cyvitia.core.datatype.jsonmodel.EventUser;
import com.cyvitia.core.util.NetUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

/**
 * Static calls to the event endpoints. Each one checks its arguments before any request and throws
 * IllegalArgumentException on null or empty values. A reply without the expected key becomes an
 * INVALID_SERVER_REPLY server exception with status 500.
 */
public final class EventApi {

    /**
     * Getting event information by its id
     *
     * @param environment    Cyvitia api handler
     * @param accountToken   Access token
     * @param eventCyvitiaId Event cyvitia id
     * @return Remote event object
     */
    public static Event getEvent(Environment environment,
                                 String accountToken, String eventCyvitiaId) {
        if (environment == null || TextUtils.isEmpty(accountToken)
                || TextUtils.isEmpty(eventCyvitiaId)) {
            throw new IllegalArgumentException(
                    "Environment, token or event id values are invalid");
        }

        // getForObject fills the template variables by position, so eventCyvitiaId must stay
        // before accountToken in the call below.
        Uri endpoint =
                environment.buildUrl("events/{eventid}?token={token}");
        JsonObject reply = environment.restTemplate.getForObject(
                endpoint.toString(), JsonObject.class, eventCyvitiaId, accountToken);

        // A reply with no "event" object fails here instead of returning null.
        if (!reply.has("event")) {
            throw NetUtils.createServerException(
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
        }

        return environment.gson.fromJson(
                reply.getAsJsonObject("event"), Event.class);
    }

    /**
     * Fetch user's events by command
     *
     * @param appHandler   AppHandler
     * @param accountToken User's application account token
     * @return list of events
     * @throws IllegalArgumentException if one of the required parameters is
     *                                  null or empty
     */
    public static List<Event> getCommandEvents(Environment appHandler,
                                               String accountToken, Date datetime,
                                               int page, String command,
                                               Map<String, Object> opt) {
        if (appHandler == null || TextUtils.isEmpty(accountToken)
                || datetime == null || TextUtils.isEmpty(command)) {
            throw new IllegalArgumentException(
                    "Environment, token, command or date values are invalid");
        }

        Map<String, Object> var = new HashMap<String, Object>();
        var.put("token", accountToken);
        var.put("datetime", appHandler.formatDate(datetime));
        var.put("page", page);
        if (opt != null) {
            // Entries from opt are added last, so an opt key such as "page" replaces the value set
            // above.
            var.putAll(opt);
        }

        // The same map is also passed to getForObject below, where Spring expands any {name}
        // placeholder in the URI by key.
        Uri endpoint = appHandler.buildUrl(command + "?"
                + NetUtils.buildQueryString(var));
        JsonObject reply = appHandler.restTemplate.getForObject(
                endpoint.toString(), JsonObject.class, var);

        if (!reply.has("events")) {
            throw NetUtils.createServerException(
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
        }

        // The TypeToken keeps the List<Event> element type, which erasure would otherwise lose.
        return appHandler.gson.fromJson(
                reply.getAsJsonArray("events"),
                new TypeToken<List<Event>>() {
                }.getType());
    }

    /**
     * Fetch the list of user's that are checked per event
     *
     * @param appHandler   AppHandler
     * @param accountToken User's application account token
     * @return list of the users that checked in to the event
     * @throws IllegalArgumentException if one of the required parameters is
     *                                  null or empty
     */
    public static List<EventUser> getCheckins(Environment appHandler,
                                              String accountToken, String eventCyvitiaId,
                                              int page, int limit) {
        // "checkins" is both the path segment and the reply key that fetchEventUsers reads.
        return fetchEventUsers(appHandler, accountToken, eventCyvitiaId, page,
                "checkins", limit);
    }

    /**
     * Fetch the list of user's that are bookmarked per event
     *
     * @param appHandler   AppHandler
     * @param accountToken User's application account token
     * @return list of the users that bookmarked the event
     * @throws IllegalArgumentException if one of the required parameters is
     *                                  null or empty
     */
    public static List<EventUser> getBookmarks(Environment appHandler,
                                               String accountToken, String eventCyvitiaId,
                                               int page, int limit) {
        return fetchEventUsers(appHandler, accountToken, eventCyvitiaId, page,
                "bookmarks", limit);
    }

    /**
     * Fetching the event users: basic implementation for the sub-methods
     *
     * @throws IllegalArgumentException if one of the required parameters is
     *                                  null or empty
     * @see #getBookmarks(Environment, String, String, int, int)
     * @see #getCheckins(Environment, String, String, int, int)
     */
    private static List<EventUser> fetchEventUsers(Environment appHandler,
                                                   String accountToken, String eventCyvitiaId, int page, String command,
                                                   int limit) {

        if (appHandler == null || TextUtils.isEmpty(accountToken)
                || TextUtils.isEmpty(eventCyvitiaId)
                || TextUtils.isEmpty(command)) {
            throw new IllegalArgumentException(
                    "Environment, token, or event ID values are invalid");
        }

        // The positional order is eventid, command, token, page, limit, and it must match the
        // arguments below.
        Uri endpoint = appHandler
                .buildUrl("events/{eventid}/{command}?token={token}&page={page}&limit={limit}");
        JsonObject reply = appHandler.restTemplate.getForObject(
                endpoint.toString(), JsonObject.class, eventCyvitiaId, command,
                accountToken, page, limit);

        // The array is read from the key named after the command, for example "bookmarks" for
        // getBookmarks.
        if (!reply.has(command)) {
            throw NetUtils.createServerException(
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
        }

        return appHandler.gson.fromJson(
                reply.getAsJsonArray(command),
                new TypeToken<List<EventUser>>() {
                }.getType());
    }

    /**
     * @param appHandler   AppHandler
     * @param accountToken User's application account token
     * @param cyvitiaId    Cyvitia event id
     * @param datetime     Timestamp of the request
     * @return the posts of the event stream
     * @throws IllegalArgumentException if one of the required parameters is
     *                                  null or empty
     */
    public static List<EventStreamEntry> getPostStream(Environment appHandler,
                                                       final String accountToken, final String cyvitiaId,
                                                       final String groupTag, final Date datetime, int page) {

        if (appHandler == null || TextUtils.isEmpty(accountToken)
                || datetime == null || TextUtils.isEmpty(cyvitiaId)
                || TextUtils.isEmpty(groupTag)) {
            throw new IllegalArgumentException(
                    "Environment, token, event ID, command or date values are invalid");
        }

        RestTemplate api = appHandler.restTemplate;
        JsonObject reply;
        // A negative page leaves the page parameter out of the request. Zero and above are sent as
        // given.
        if (page < 0) {
            // The placeholder names play no part in positional expansion. Only the order
            // cyvitiaId, groupTag, token, date and then page counts.
            Uri endpoint = appHandler
                    .buildUrl("events/{eventid}/stream/{command}?token={TOKEN}"
                            + "&datetime={DATETIME}");
            reply = api.getForObject(endpoint.toString(),
                    JsonObject.class, cyvitiaId, groupTag,
                    accountToken, appHandler.formatDate(datetime));

        } else {
            Uri endpoint = appHandler
                    .buildUrl("events/{eventid}/stream/{command}?token={TOKEN}"
                            + "&datetime={DATETIME}&page={PAGE}");
            reply = api.getForObject(endpoint.toString(),
                    JsonObject.class, cyvitiaId, groupTag,
                    accountToken, appHandler.formatDate(datetime), page);

        }

        // Both branches require a "posts" array in the reply.
        if (!reply.has("posts")) {
            throw NetUtils.createServerException(
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
        }

        return appHandler
                .gson
                .fromJson(reply.getAsJsonArray("posts"),
                        new TypeToken<List<EventStreamEntry>>() {
                        }
                                .getType());
    }

    /**
     * @param appHandler     AppHandler
     * @param accountToken   User's application account token
     * @param eventCyvitiaId Cyvitia Event ID
     * @param datetime       Timestamp of the request
     * @return the posts of the event stream
     * @throws IllegalArgumentException if one of the required parameters is
     *                                  null or empty
     */
    public static List<EventStreamEntry> getEventStream(Environment appHandler,
                                                        String accountToken, String eventCyvitiaId, Date datetime,
                                                        int page) {
        if (appHandler == null || TextUtils.isEmpty(accountToken)
                || datetime == null || TextUtils.isEmpty(eventCyvitiaId)) {
            throw new IllegalArgumentException(
                    "Environment, token, event ID or date values are invalid");
        }

        JsonObject reply = null;
        RestTemplate api = appHandler.restTemplate;
        // Same page rule as getPostStream: a negative value drops the page parameter.
        if (page < 0) {
            Uri endpoint = appHandler
                    .buildUrl("events/{eventid}/stream?token={TOKEN}"
                            + "&datetime={DATETIME}");
            reply = api.getForObject(
                    endpoint.toString(), JsonObject.class,
                    eventCyvitiaId, accountToken,
                    appHandler.formatDate(datetime));
        } else {
            Uri endpoint = appHandler
                    .buildUrl("events/{eventid}/stream?token={TOKEN}"
                            + "&datetime={DATETIME}&page={PAGE}");
            reply = api.getForObject(
                    endpoint.toString(), JsonObject.class,
                    eventCyvitiaId, accountToken,
                    appHandler.formatDate(datetime), page);
        }
        if (!reply.has("posts")) {
            throw NetUtils.createServerException(
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
        }

        return appHandler
                .gson
                .fromJson(reply.getAsJsonArray("posts"),
                        new TypeToken<List<EventStreamEntry>>() {
                        }
                                .getType());
    }

    /**
     * Fetches the full event only when there is no local row or its type is empty. Otherwise only
     * the counters are refreshed from the meta endpoint. In the first branch the arguments are
     * checked inside getEvent, which runs before environment.config is read.
     */
    public static DBEvent loadEvent(Environment environment,
                                    String accountToken, String eventCyvitiaId) {
        DBEvent event = DBEvent.loadByCyvitiaId(eventCyvitiaId);
        if (event == null || event.eventType == Event.TYPE.empty) {
            event = EventSync.toDbEvent(getEvent(environment,
                    accountToken, eventCyvitiaId),
                    environment.config.getUrls().getMedia());
        } else {
            if (environment == null || TextUtils.isEmpty(accountToken)
                    || TextUtils.isEmpty(eventCyvitiaId)) {
                throw new IllegalArgumentException(
                        "Environment, token or event id values are invalid");
            }
            Uri endpoint =
                    environment.buildUrl("events/{eventid}/meta?token={token}");
            EventMeta meta = environment.restTemplate.getForObject(
                    endpoint.toString(), EventMeta.class, eventCyvitiaId, accountToken);
            // Only these four counters are copied. Other local fields are kept, and this method
            // does not save the event.
            event.numBookmarks = meta.numBookmarks;
            event.numCheckins = meta.numCheckins;
            event.numShares = meta.numShares;
            event.numPosts = meta.numPosts;
        }
        return event;
    }

    public static EventCategory[] getCategories(Environment appHandler,
                                                String accountToken) {
        if (appHandler == null || TextUtils.isEmpty(accountToken)) {
            throw new IllegalArgumentException(
                    "Environment or token values are invalid");
        }

        Uri endpoint = appHandler
                .buildUrl("categories?token={TOKEN}");
        JsonObject reply = appHandler.restTemplate.getForObject(
                endpoint.toString(), JsonObject.class, accountToken);

        // Categories arrive as a "cats" array and are returned as a plain array.
        if (!reply.has("cats")) {
            throw NetUtils.createServerException(
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
        }

        return appHandler.gson.fromJson(
                reply.getAsJsonArray("cats"),
                EventCategory[].class);
    }

}
