/*
 * Posted by PollVoteStore when a vote result is dispatched, carrying poll id, option index, poll
 * and error.
 */
package com.cyvitia.core.application;

import com.cyvitia.core.datatype.dbmodel.DBPoll;

public final class PollVoteEvent {
	public final String pollId;
	public final DBPoll poll;
	public final int option;
	public final Exception error;
	
	PollVoteEvent(String pollId, DBPoll poll, int option, Exception error) {
		this.pollId = pollId;
		this.poll = poll;
		this.option = option;
		this.error = error;
	}
}
