/*
 * Stores one notification as a row through ActiveAndroid, tied to the user row of its sender. Save
 * writes the sender first when it has no id, then this row. The long flags field holds state bits,
 * and FLAG_READ is the bit behind isRead.
 */
package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.cyvitia.core.datatype.jsonmodel.Notification;

import java.util.Date;

@Table(name = "Notification", id = "_id")
public class DBNotification extends Model {

    /**
     * Static but not final, so a runtime change alters what isRead tests for every notification.
     */
    public static long FLAG_READ = 0x1;

    @Column(name = "cyvitiaNotificationId", notNull = true)
    public String cyvitiaNotificationId;

    @Column(name = "type")
    public Notification.TYPE type;

    @Column(name = "tableId")
    public long tableId;

    @Column(name = "text")
    public String text;

    /**
     * Deleting the sender's user row deletes that sender's notifications too.
     */
    @Column(name = "userSender", notNull = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public DBUser userSender;

    @Column(name = "updated", notNull = true)
    public Date updated;

    @Column(name = "flags")
    public long flags;

    public boolean isRead() {
        // Nonzero test on the masked bit: flags 3 reads as read, flags 2 does not.
        return ((flags & FLAG_READ) != 0);
    }

    public void Save(){

        if( this.userSender != null ) {
            if( this.userSender.getId() == null ) {
                this.userSender.Save();
            }
        }

        save();
    }

    /**
     * cyvitiaNotificationId is not unique. If several rows share it, only one is returned. Returns
     * null when none match.
     */
    public static DBNotification loadByCyvitiaId(String cyvitiaId){
        DBNotification changeDBNotification = null;
        changeDBNotification = (DBNotification) new Select().from(DBNotification.class).where("cyvitiaNotificationId = ?", cyvitiaId).executeSingle();

        return changeDBNotification;
    }

}
