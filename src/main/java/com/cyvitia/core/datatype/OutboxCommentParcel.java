package com.cyvitia.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment the user wrote, on its way to the outbox service: the text, what it comments on
 * (a news article or a post) and that item's cyvitia id.
 */
public class OutboxCommentParcel implements Parcelable {

    public enum COMMENT_TYPE {
        News,
        Post
    }

    public final String message;

    public final COMMENT_TYPE type;

    public final String id;

    public OutboxCommentParcel(final String message, final COMMENT_TYPE type, final String id) {
        this.message = message;
        this.type = type;
        this.id = id;
    }

    OutboxCommentParcel(final Parcel in) {
        message = in.readString();
        final String typeName = in.readString();
        type = typeName == null ? null : COMMENT_TYPE.valueOf(typeName);
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(message);
        dest.writeString(type == null ? null : type.name());
        dest.writeString(id);
    }

    public static final Parcelable.Creator<OutboxCommentParcel> CREATOR = new Parcelable.Creator<OutboxCommentParcel>() {
        @Override
        public OutboxCommentParcel createFromParcel(final Parcel in) {
            return new OutboxCommentParcel(in);
        }

        @Override
        public OutboxCommentParcel[] newArray(final int size) {
            return new OutboxCommentParcel[size];
        }
    };
}
