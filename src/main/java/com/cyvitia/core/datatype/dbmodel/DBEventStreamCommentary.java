package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "EventStreamCommentary" with primary key column "_id": the commentary stream
 * of an event.
 */
@Table(name = "EventStreamCommentary", id = "_id")
public class DBEventStreamCommentary extends DBEventStreamBase {

}
