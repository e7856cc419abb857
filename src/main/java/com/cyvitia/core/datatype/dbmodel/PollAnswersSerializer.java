/*
 * ActiveAndroid calls serialize when it writes the column and deserialize when it reads it back.
 * The two keep the array's length and order, so a stored array reads back with the same text and
 * votes in each slot.
 */
package com.cyvitia.core.datatype.dbmodel;

import com.activeandroid.serializer.TypeSerializer;
import com.cyvitia.core.datatype.jsonmodel.Poll;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the answers column of DBPoll as a JSON array text, in answer order, for example
 * [{"text":"Yes","votes":3},{"text":"No","votes":1}]. A null text is stored as JSON null.
 */
public final class PollAnswersSerializer extends TypeSerializer {

    @Override
    public Class<?> getDeserializedType() {
        // ActiveAndroid picks this serializer for fields of type Poll.Answers[].
        return Poll.Answers[].class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public Object serialize(Object data) {
        final JSONArray json = new JSONArray();
        try {
            for (Poll.Answers answer : (Poll.Answers[]) data) {
                final JSONObject item = new JSONObject();
                // Writing JSONObject.NULL keeps the text key present even when the answer has no
                // text.
                item.put("text", answer.text == null ? JSONObject.NULL : answer.text);
                item.put("votes", answer.votes);
                json.put(item);
            }
        } catch (JSONException e) {
            // JSONException is checked and serialize cannot declare it, so it is rethrown
            // unchecked.
            throw new IllegalArgumentException("Cannot store the poll answers", e);
        }
        return json.toString();
    }

    @Override
    public Object deserialize(Object data) {
        try {
            // Text that is not a JSON array throws JSONException, reported below together with the
            // stored text.
            final JSONArray json = new JSONArray((String) data);
            final Poll.Answers[] answers = new Poll.Answers[json.length()];
            for (int i = 0; i < answers.length; i++) {
                final JSONObject item = json.getJSONObject(i);
                answers[i] = new Poll.Answers();
                // isNull is true both for JSON null and for a missing key, so either case reads
                // back as a null text.
                answers[i].text = item.isNull("text") ? null : item.getString("text");
                // getInt throws when votes is missing or not a number, which rejects the whole
                // column.
                answers[i].votes = item.getInt("votes");
            }
            return answers;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Stored poll answers are not valid: " + data, e);
        }
    }
}
