package com.cyvitia.core.application;

import android.net.Uri;
import android.text.TextUtils;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.datatype.dbmodel.DBPoll;
import com.cyvitia.core.datatype.jsonmodel.PollMeta;
import com.cyvitia.core.util.NetUtils;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Sends one poll vote, stores the vote and the poll's new results locally, then hands the
 * outcome to PollVoteStore.
 */
final class PollVoteTask extends ApiTask {

    final String pollId;
    final int option;

    /**
     * The updated poll, set only when the vote went through; null on any failure or when the poll
     * is not stored locally.
     */
    DBPoll result = null;

    PollVoteTask(String pollId, int option) {
        this.pollId = pollId;
        this.option = option;
    }

    @Override
    public final Object doWork(Object[] params) {
        Environment environment = Application.getEnvironment();
        String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
        if (environment == null || TextUtils.isEmpty(token)) {
            throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
        }
        if (TextUtils.isEmpty(pollId) || option < 0) {
            throw new IllegalArgumentException("Poll id or answer values are invalid");
        }

        MultiValueMap<String, String> postParams = new LinkedMultiValueMap<>();
        postParams.add("token", token);
        postParams.add("answer", String.valueOf(option));

        // The reply holds the poll's counters and the votes per answer after this vote.
        Uri postUri = environment.buildUrl("polls/{pollid}/vote");
        PollMeta meta = environment.restTemplate.postForObject(postUri.toString(), postParams,
                PollMeta.class, pollId);

        DBPoll poll = DBPoll.loadByCyvitiaId(pollId);
        if (poll != null) {
            poll.myAnswer = option;
            if (meta != null && meta.answers != null) {
                poll.answers = meta.answers;
                int totalVotes = 0;
                for (int i = 0; i < meta.answers.length; i++) {
                    totalVotes += meta.answers[i].votes;
                }
                poll.totalVotes = totalVotes;
            }
            poll.Save();
        }
        result = poll;
        return null;
    }

    @Override
    public final void onResult(Object ignored) {
        PollVoteStore.dispatchPollVoteResult(pollId, result, option, getError());
    }
}
