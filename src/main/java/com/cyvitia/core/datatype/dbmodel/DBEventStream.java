package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "EventStream" with primary key column "_id": the main stream of an event
 * (posts, news and commentary, and the user's own posts waiting in the outbox).
 */
@Table(name = "EventStream", id = "_id")
public class DBEventStream extends DBEventStreamBase {

}
