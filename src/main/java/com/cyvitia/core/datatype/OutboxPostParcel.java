/*
 * Carries a post the user wrote through a Parcel, for example in an Intent to the outbox. The
 * public constructor sets the six final fields, writeToParcel flattens them, and CREATOR rebuilds
 * an equal object through the Parcel constructor.
 */
package com.cyvitia.core.datatype;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A post the user wrote, on its way to the outbox: its text, the local row id of the event it is
 * posted to, where the user was, the photo (null or Uri.EMPTY for a text post) and the author's
 * cyvitia id.
 */
public class OutboxPostParcel implements Parcelable {

    private final String message;

    private final long eventId;

    private final double latitude;

    private final double longitude;

    private final Uri imageUri;

    private final String cyvitiaUserId;

    public OutboxPostParcel(final String message, final long eventId, final double latitude, final double longitude,
                            final Uri imageUri, final String cyvitiaUserId) {
        this.message = message;
        this.eventId = eventId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.imageUri = imageUri;
        this.cyvitiaUserId = cyvitiaUserId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added or moved in
     * one must change at the same place in the other, or every later field reads the wrong bytes.
     */
    OutboxPostParcel(final Parcel in) {
        message = in.readString();
        eventId = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Uri's class loader lets the Parcel rebuild the Uri subclass that was written. A null
        // photo is written as null and read back as null.
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        cyvitiaUserId = in.readString();
    }

    public String getMessage() {
        return message;
    }

    public long getEventId() {
        return eventId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getCyvitiaUserId() {
        return cyvitiaUserId;
    }

    @Override
    public int describeContents() {
        // Zero, because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(message);
        dest.writeLong(eventId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeParcelable(imageUri, flags);
        dest.writeString(cyvitiaUserId);
    }

    public static final Parcelable.Creator<OutboxPostParcel> CREATOR = new Parcelable.Creator<OutboxPostParcel>() {
        @Override
        public OutboxPostParcel createFromParcel(final Parcel in) {
            return new OutboxPostParcel(in);
        }

        @Override
        public OutboxPostParcel[] newArray(final int size) {
            return new OutboxPostParcel[size];
        }
    };
}
