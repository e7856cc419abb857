package com.cyvitia.core.api;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.jsonmodel.Video;
import com.cyvitia.core.util.NetUtils;

import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * Static call to the videos endpoint.
 */
public final class VideoService {

    /**
     * Fetches one page of videos, newest first.
     *
     * @param page  0-based page index
     * @param limit page size
     * @throws IllegalArgumentException if the environment or token is missing
     */
    public static List<Video> fetchVideos(Environment environment, String accountToken, int page,
                                          int limit) {
        if (environment == null || TextUtils.isEmpty(accountToken)) {
            throw new IllegalArgumentException("Environment or token values are invalid");
        }

        Uri endpoint = environment.buildUrl("videos?token={token}&page={page}&limit={limit}");
        JsonObject reply = environment.restTemplate.getForObject(
                endpoint.toString(), JsonObject.class, accountToken, page, limit);

        if (reply == null || !reply.has("videos")) {
            throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR,
                    NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
        }

        return environment.gson.fromJson(reply.getAsJsonArray("videos"),
                new TypeToken<List<Video>>() {
                }.getType());
    }
}
