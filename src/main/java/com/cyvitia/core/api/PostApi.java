package com.cyvitia.core.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.jsonmodel.Post;
import com.cyvitia.core.util.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.springframework.core.io.AbstractResource;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.UrlResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Static calls to the post endpoints of an event stream. A user post is made in three steps: the
 * server first hands out a post id (createPost), a photo post then uploads its image under that id
 * (uploadPhoto), and finally the post's content is submitted (submitPost). Each call checks its
 * arguments before any request and throws IllegalArgumentException on null or empty values.
 */
public final class PostApi {

    /**
     * Fetches one post of an event stream.
     *
     * @param environment  Cyvitia api handler
     * @param accountToken Access token
     * @param eventId      Event cyvitia id
     * @param postId       Post cyvitia id
     * @return Remote post object
     */
    public static Post getPost(Environment environment, String accountToken, String eventId,
                               String postId) {
        if (environment == null || TextUtils.isEmpty(accountToken)
                || TextUtils.isEmpty(eventId) || TextUtils.isEmpty(postId)) {
            throw new IllegalArgumentException(
                    "Environment, token, event or post id values are invalid");
        }

        Uri endpoint = environment.buildUrl("events/{eventid}/stream/{postid}?token={token}");
        JsonObject reply = environment.restTemplate.getForObject(
                endpoint.toString(), JsonObject.class, eventId, postId, accountToken);

        return readPost(environment, reply);
    }

    /**
     * Asks the server for a new, still empty post in the event's stream.
     *
     * @return the new post; its postId and shortUrls are set
     */
    public static Post createPost(Environment environment, String accountToken, String eventId) {
        if (environment == null || TextUtils.isEmpty(accountToken) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("Environment, token or event id values are invalid");
        }

        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.add("token", accountToken);

        Uri endpoint = environment.buildUrl("events/{eventid}/stream");
        JsonObject reply = environment.restTemplate.postForObject(
                endpoint.toString(), form, JsonObject.class, eventId);

        return readPost(environment, reply);
    }

    /**
     * Uploads the photo of a created post as a multipart form. A local photo (file or content Uri)
     * is read from the device; an http(s) or ftp Uri is read by the upload itself.
     */
    public static void uploadPhoto(Context context, Environment environment, String accountToken,
                                   String eventId, String postId, Uri photoUri) {
        if (context == null || environment == null || TextUtils.isEmpty(accountToken)
                || TextUtils.isEmpty(eventId) || TextUtils.isEmpty(postId)
                || photoUri == null || TextUtils.isEmpty(photoUri.getScheme())) {
            throw new IllegalArgumentException(
                    "Context, environment, token, event id, post id or photo values are invalid");
        }

        try {
            AbstractResource resource;
            String scheme = photoUri.getScheme();
            if (!scheme.contains("http") && !scheme.contains("ftp")) {
                // The photo is read whole, so the part carries its exact length.
                final String fileName = photoUri.getLastPathSegment();
                resource = new ByteArrayResource(readAll(context, photoUri)) {
                    @Override
                    public String getFilename() {
                        return fileName;
                    }
                };
            } else {
                resource = new UrlResource(photoUri.toString());
            }

            HttpHeaders headers = NetUtils.toHttpHeaders(
                    NetUtils.partHeaderMap(photoUri, MediaType.MULTIPART_FORM_DATA));

            // One part is an HttpEntity over a resource, so the form goes out as multipart.
            MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
            form.add("token", accountToken);
            form.add("photo", new HttpEntity<AbstractResource>(resource, headers));

            Uri endpoint = environment.buildUrl("events/{eventid}/stream/{postid}/photo");
            environment.restTemplate.postForObject(endpoint.toString(), form, String.class,
                    eventId, postId);
        } catch (IOException e) {
            throw new IllegalArgumentException("Photo cannot be read: " + photoUri, e);
        }
    }

    private static byte[] readAll(Context context, Uri photoUri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(photoUri);
        if (in == null) {
            throw new IOException("No stream for " + photoUri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Submits the content of a created post. imgUrl is the author's photo path relative to the
     * media URL, or null when the author has none.
     */
    public static void submitPost(Environment environment, String accountToken, String eventId,
                                  String postId, Date created, double longitude, double latitude,
                                  String userName, String imgUrl, Post.TYPE type, String text) {
        if (environment == null || TextUtils.isEmpty(accountToken) || TextUtils.isEmpty(eventId)
                || TextUtils.isEmpty(postId) || created == null || type == null) {
            throw new IllegalArgumentException(
                    "Environment, token, event id, post id, date or type values are invalid");
        }

        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        try {
            form.add("token", accountToken);
            form.add("created", environment.formatDate(created));
            form.add("longitude", String.valueOf(longitude));
            form.add("latitude", String.valueOf(latitude));
            if (userName != null) {
                form.add("username", userName);
            }
            if (imgUrl != null) {
                form.add("userphoto", imgUrl);
            }
            form.add("type", type.name());
            form.add("text", text == null ? "" : text);

            Uri endpoint = environment.buildUrl("events/{eventid}/stream/{postid}");
            environment.restTemplate.postForObject(endpoint.toString(), form, String.class,
                    eventId, postId);
        } finally {
            form.clear();
        }
    }

    /**
     * The post under the reply's "post" key; a reply without it is an invalid server reply.
     */
    private static Post readPost(Environment environment, JsonObject reply) {
        if (reply == null || !reply.has("post")) {
            throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR,
                    NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
        }
        return environment.gson.fromJson(reply.getAsJsonObject("post"), Post.class);
    }
}
