/*
 * Maps each poll id with a pending vote request to its chosen option index. setPollVote records it
 * and starts a PollVoteTask. dispatchPollVoteResult removes it and posts a PollVoteEvent.
 */
package com.cyvitia.core.application;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvitia.core.datatype.dbmodel.DBPoll;

public final class PollVoteStore {
	private static final Bundle pollVotes = new Bundle();
	
	public static boolean isVotedOption(String pollId, int index) {
		boolean voted = pollVotes.containsKey(pollId);
		if (voted) {
			// Example: after setPollVote("p", 2), index 2 gives true and index 1 gives false.
			voted = pollVotes.getInt(pollId) == index;
		}
		return voted;
	}
	
	public static boolean isPollVoted(String pollId) {
		return pollVotes.containsKey(pollId);
	}
	
	public static boolean setPollVote(String pollId, int option) {
		boolean sent = false;
		// An empty id, or a second vote on a poll still pending, starts nothing and returns false.
		if (!TextUtils.isEmpty(pollId) && !pollVotes.containsKey(pollId)) {
			new PollVoteTask(pollId, option).execute();
			pollVotes.putInt(pollId, option);
			sent = true;
		}
		return sent;
	}
	
	static void dispatchPollVoteResult(
			String pollId, DBPoll poll, int index, Exception error) {
		pollVotes.remove(pollId);
		de.greenrobot.event.EventBus.getDefault().post(new PollVoteEvent(pollId, poll, index, error));
	}
}
