package com.cyvitia.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A forum post the user wrote, on its way to the outbox service. A reply names the topic it
 * answers (topicId) and leaves title and categoryId null; a new topic has no topicId and names its
 * title and the category it opens in.
 */
public class OutboxForumParcel implements Parcelable {

    public final String topicId;

    public final String title;

    public final String body;

    public final String categoryId;

    public OutboxForumParcel(final String topicId, final String title, final String body, final String categoryId) {
        this.topicId = topicId;
        this.title = title;
        this.body = body;
        this.categoryId = categoryId;
    }

    OutboxForumParcel(final Parcel in) {
        topicId = in.readString();
        title = in.readString();
        body = in.readString();
        categoryId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(topicId);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(categoryId);
    }

    public static final Parcelable.Creator<OutboxForumParcel> CREATOR = new Parcelable.Creator<OutboxForumParcel>() {
        @Override
        public OutboxForumParcel createFromParcel(final Parcel in) {
            return new OutboxForumParcel(in);
        }

        @Override
        public OutboxForumParcel[] newArray(final int size) {
            return new OutboxForumParcel[size];
        }
    };
}
