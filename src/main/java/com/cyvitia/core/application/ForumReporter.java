/*
 * Each public entry point starts a background ReportTask that carries the ids. In doWork the task
 * checks the stored token and the ids, then POSTs the token as a form field through the
 * Environment's RestTemplate. In onResult it posts the event that matches its postId.
 */
package com.cyvitia.core.application;

import android.net.Uri;
import android.text.TextUtils;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.util.NetUtils;

import de.greenrobot.event.EventBus;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Reports a forum topic or a single forum post to the server as inappropriate. The outcome is
 * posted on the default EventBus as a ReportTopicEvent or ReportPostEvent.
 */
public final class ForumReporter {

    public static void reportTopic(String topicId) {
        new ReportTask(topicId, null).execute();
    }

    public static void reportPost(String topicId, String postId) {
        new ReportTask(topicId, postId).execute();
    }

    /**
     * Sends one report: the topic's when postId is null, otherwise the post's.
     */
    static final class ReportTask extends ApiTask {

        final String topicId;
        final String postId;

        ReportTask(String topicId, String postId) {
            this.topicId = topicId;
            this.postId = postId;
        }

        @Override
        public final Object doWork(Object[] params) {
            Environment environment = Application.getEnvironment();
            String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            // With no environment or no stored token, the task fails with the same unauthorized
            // error the server gives for a bad token, before any request is sent.
            if (environment == null || TextUtils.isEmpty(token)) {
                throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
            }
            // A null postId means a topic report and is allowed, but an empty one is rejected:
            // ("12", "") throws, ("12", null) reports topic 12.
            if (TextUtils.isEmpty(topicId) || (postId != null && postId.length() == 0)) {
                throw new IllegalArgumentException("Topic or post id values are invalid");
            }

            MultiValueMap<String, String> postParams = new LinkedMultiValueMap<>();
            postParams.add("token", token);
            if (postId == null) {
                // The RestTemplate fills {topicid} from the trailing argument, so topic "12" posts
                // to forum/12/report under the api base.
                Uri postUri = environment.buildUrl("forum/{topicid}/report");
                environment.restTemplate.postForObject(postUri.toString(), postParams, String.class, topicId);
            } else {
                Uri postUri = environment.buildUrl("forum/{topicid}/posts/{postid}/report");
                // The trailing arguments fill the placeholders in order: topicId first, then
                // postId.
                environment.restTemplate.postForObject(postUri.toString(), postParams, String.class, topicId, postId);
            }
            return null;
        }

        @Override
        public final void onResult(Object result) {
            // This repeats the null test from doWork, so listeners get the event type that matches
            // the request that was sent.
            if (postId == null) {
                EventBus.getDefault().post(new ReportTopicEvent(topicId, getError()));
            } else {
                EventBus.getDefault().post(new ReportPostEvent(topicId, postId, getError()));
            }
        }
    }
}
