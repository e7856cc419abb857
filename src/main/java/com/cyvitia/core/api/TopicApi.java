package com.cyvitia.core.api;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.jsonmodel.ForumPost;
import com.cyvitia.core.datatype.jsonmodel.ForumTopic;
import com.cyvitia.core.datatype.jsonmodel.ForumTopicPosts;
import com.cyvitia.core.util.NetUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Static calls to the forum endpoints: topic pages (optionally searched or filtered by category),
 * the posts of a topic, and new topics and replies. Each call checks its arguments before any
 * request and throws IllegalArgumentException on null or empty values. A reply without the
 * expected key becomes an INVALID_SERVER_REPLY server exception with status 500.
 */
public final class TopicApi {

    /**
     * Fetches one page of forum topics, newest first, up to the given date.
     *
     * @param term       search term, or null for all topics
     * @param categoryId category cyvitia id, or null for every category
     */
    public static List<ForumTopic> fetchTopics(Environment environment, String accountToken,
                                               Date datetime, int page, String term,
                                               String categoryId) {
        if (environment == null || TextUtils.isEmpty(accountToken) || datetime == null) {
            throw new IllegalArgumentException("Environment, token or date values are invalid");
        }

        Map<String, Object> var = new HashMap<String, Object>();
        var.put("token", accountToken);
        var.put("datetime", environment.formatDate(datetime));
        var.put("page", page);
        // The search term and the category are sent only when given.
        if (!TextUtils.isEmpty(term)) {
            var.put("term", term);
        }
        if (!TextUtils.isEmpty(categoryId)) {
            var.put("catid", categoryId);
        }

        // The same map fills the {name} placeholders of the query.
        Uri endpoint = environment.buildUrl("forum?" + NetUtils.buildQueryString(var));
        JsonObject reply = environment.restTemplate.getForObject(
                endpoint.toString(), JsonObject.class, var);

        if (reply == null || !reply.has("topics")) {
            throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR,
                    NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
        }

        return environment.gson.fromJson(reply.getAsJsonArray("topics"),
                new TypeToken<List<ForumTopic>>() {
                }.getType());
    }

    /**
     * Fetches the topic's first post and one page of its replies, oldest first, up to the given
     * date.
     */
    public static ForumTopicPosts fetchPosts(Environment environment, String accountToken,
                                             String topicId, Date datetime, int page) {
        if (environment == null || TextUtils.isEmpty(accountToken)
                || TextUtils.isEmpty(topicId) || datetime == null) {
            throw new IllegalArgumentException(
                    "Environment, token, topic id or date values are invalid");
        }

        // Positional expansion: topic id, token, date, then page.
        Uri endpoint = environment.buildUrl(
                "forum/{topicid}/posts?token={token}&datetime={datetime}&page={page}");
        JsonObject reply = environment.restTemplate.getForObject(endpoint.toString(),
                JsonObject.class, topicId, accountToken, environment.formatDate(datetime), page);

        // The reply is the ForumTopicPosts object itself; its replies array must be present.
        if (reply == null || !reply.has("forumReplies")) {
            throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR,
                    NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
        }

        return environment.gson.fromJson(reply, ForumTopicPosts.class);
    }

    /**
     * Opens a new topic with its first post.
     *
     * @param categoryId category cyvitia id, or null for none
     * @return the new topic
     */
    public static ForumTopic createTopic(Environment environment, String accountToken,
                                         String title, String body, String categoryId,
                                         Date created) {
        if (environment == null || TextUtils.isEmpty(accountToken) || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(body) || created == null) {
            throw new IllegalArgumentException(
                    "Environment, token, title, body or date values are invalid");
        }

        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        try {
            form.add("token", accountToken);
            form.add("title", title);
            form.add("body", body);
            if (!TextUtils.isEmpty(categoryId)) {
                form.add("catid", categoryId);
            }
            form.add("created", environment.formatDate(created));

            Uri endpoint = environment.buildUrl("forum");
            JsonObject reply = environment.restTemplate.postForObject(
                    endpoint.toString(), form, JsonObject.class);

            if (reply == null || !reply.has("topic")) {
                throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR,
                        NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
            }
            return environment.gson.fromJson(reply.getAsJsonObject("topic"), ForumTopic.class);
        } finally {
            form.clear();
        }
    }

    /**
     * Adds a reply to a topic.
     *
     * @return the stored reply
     */
    public static ForumPost postReply(Environment environment, String accountToken,
                                      String topicId, String body, Date created) {
        if (environment == null || TextUtils.isEmpty(accountToken)
                || TextUtils.isEmpty(topicId) || TextUtils.isEmpty(body) || created == null) {
            throw new IllegalArgumentException(
                    "Environment, token, topic id, body or date values are invalid");
        }

        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        try {
            form.add("token", accountToken);
            form.add("body", body);
            form.add("created", environment.formatDate(created));

            Uri endpoint = environment.buildUrl("forum/{topicid}/posts");
            JsonObject reply = environment.restTemplate.postForObject(
                    endpoint.toString(), form, JsonObject.class, topicId);

            if (reply == null || !reply.has("post")) {
                throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR,
                        NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
            }
            return environment.gson.fromJson(reply.getAsJsonObject("post"), ForumPost.class);
        } finally {
            form.clear();
        }
    }
}
