package com.cyvitia.core.datatype.dbmodel;

/**
 * What the tableId of a stream row points at. Stored by name, and queries match rows by name(),
 * so renaming a constant stops matching rows already stored.
 */
public enum DB_STREAM_ENTRY_TYPE {
    /** A DBPost row. */
    Post,
    /** A DBNews row. */
    News,
    /** A DBOutboxPost row: the user's own post waiting to be sent. */
    OutgoingPost,
    /** A DBCommentaryPost row. */
    Commentary,
    /** A DBCommentaryPost row of a timed commentary. */
    Timed_Commentary,
    /** A DBEvent row. */
    Event,
    /** A DBPoll row. */
    PollQuestions
}
