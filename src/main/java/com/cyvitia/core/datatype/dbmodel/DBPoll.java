package com.cyvitia.core.datatype.dbmodel;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.cyvitia.core.datatype.jsonmodel.Poll;

/**
 * ActiveAndroid table "Poll" with primary key column "_id". Rows are found by cyvitiaPollId,
 * which must be present and can appear only once.
 */
@Table(name = "Poll", id = "_id")
public class DBPoll extends Model {

    @Column(name = "cyvitiaPollId", unique = true, index = true, notNull = true)
    public String cyvitiaPollId;

    @Column(name = "name")
    public String name;

    @Column(name = "question")
    public String question;

    @Column(name = "imageUri")
    public Uri imageUri;

    /**
     * In answer order; stored by PollAnswersSerializer.
     */
    @Column(name = "answers")
    public Poll.Answers[] answers;

    /**
     * Index of the signed-in user's answer, or a negative value while the poll is unanswered.
     */
    @Column(name = "myAnswer")
    public int myAnswer = -1;

    @Column(name = "totalVotes")
    public int totalVotes;

    public void Save(){
        save();
    }

    /**
     * Returns null when no row matches.
     */
    public static DBPoll loadByCyvitiaId(String cyvitiaId){
        return (DBPoll) new Select().from(DBPoll.class).where("cyvitiaPollId = ?", cyvitiaId).executeSingle();
    }

}
