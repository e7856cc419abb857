package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid table "OutboxComment" with primary key column "_id": a comment the user wrote that is
 * waiting to be sent. tableId is the row id of the DBPostComment or DBNewsComment that type names.
 */
@Table(name = "OutboxComment", id = "_id")
public class DBOutboxComment extends Model {

    /**
     * Stored by name; queries match rows by name().
     */
    public enum TYPE {
        Post, News
    }

    @Column(name = "type")
    public TYPE type;

    @Column(name = "tableId", index = true)
    public long tableId;

    /**
     * Bit set: 2 to be sent, 4 sent. The outbox lists rows with 2 and without 4.
     */
    @Column(name = "flags")
    public int flags;

    public void Save(){
        save();
    }

}
