package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "EventStreamFollowees" with primary key column "_id": the posts of an event
 * written by users the signed-in user follows.
 */
@Table(name = "EventStreamFollowees", id = "_id")
public class DBEventStreamFollowees extends DBEventStreamBase {

}
