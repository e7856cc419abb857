package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "OfficialEventStream" with primary key column "_id": the official stream of
 * an event.
 */
@Table(name = "OfficialEventStream", id = "_id")
public class DBOfficialEventStream extends DBEventStreamBase {

}
