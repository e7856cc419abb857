/*
 * Holds the payloads of push messages, which Gson fills from the push JSON and which travel to the
 * main activity inside an intent as Parcelables. Each class writes its own fields after its
 * parent's fields: Base writes the type name, UIBase the alert, and each concrete class its ids.
 * The Parcel constructors read the fields back in that same order, so a field added to one side
 * must be added at the same position on the other side. Each concrete class reads itself back
 * through its CREATOR, which calls the package-private Parcel constructor.
 */
package com.cyvitia.core.datatype.jsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * The payloads of push messages, as they arrive in the push JSON: {"type": "post", "alert":
 * "...", "postId": "...", "eventId": "..."}. The class to read follows type. They are Parcelable,
 * so an opened push reaches the main activity in its intent.
 */
public final class PushData {

    /**
     * The constant names serve both as the JSON "type" values that Gson matches and as the strings
     * written to a Parcel, so renaming one changes both formats.
     */
    public enum TYPE {
        post,
        news,
        message,
        user,
        topic
    }

    /**
     * No instances are made; the class only groups the payload types.
     */
    private PushData() {
    }

    /**
     * Base defines no CREATOR, so only the concrete subclasses below can be read from a Parcel.
     */
    public static abstract class Base implements Parcelable {

        @Expose
        @Since(1.0)
        public TYPE type;

        Base() {
        }

        /**
         * Reads the type first because writeToParcel writes it first; every subclass constructor
         * calls this through super(in) before reading its own fields.
         */
        Base(final Parcel in) {
            final String typeName = in.readString();
            // The null check mirrors the null that writeToParcel writes for a missing type;
            // valueOf throws IllegalArgumentException for a name that TYPE lacks.
            type = typeName == null ? null : TYPE.valueOf(typeName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Writes the name rather than the ordinal, so reordering the constants does not change
            // how a parcel reads back.
            dest.writeString(type == null ? null : type.name());
        }
    }

    /**
     * A push that is shown to the user: alert is its text.
     */
    public static abstract class UIBase extends Base {

        @Expose
        @Since(1.0)
        public String alert;

        UIBase() {
        }

        /**
         * The alert comes after the type in the parcel, so super(in) must run before it is read.
         */
        UIBase(final Parcel in) {
            super(in);
            alert = in.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(alert);
        }
    }

    public static class Post extends UIBase {

        @Expose
        @Since(1.0)
        public String postId;

        @Expose
        @Since(1.0)
        public String eventId;

        /**
         * Gson and code that builds a push use this constructor; every field starts as null.
         */
        public Post() {
        }

        Post(final Parcel in) {
            super(in);
            // Reads postId and then eventId, the same order that writeToParcel uses below.
            postId = in.readString();
            eventId = in.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(postId);
            dest.writeString(eventId);
        }

        /**
         * Android looks up a field with exactly this name to rebuild a Post from an intent extra,
         * so it must stay public, static and named CREATOR.
         */
        public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
            @Override
            public Post createFromParcel(final Parcel in) {
                return new Post(in);
            }

            @Override
            public Post[] newArray(final int size) {
                return new Post[size];
            }
        };
    }

    public static class News extends UIBase {

        @Expose
        @Since(1.0)
        public String newsId;

        public News() {
        }

        /**
         * Reads newsId after the type and the alert.
         */
        News(final Parcel in) {
            super(in);
            newsId = in.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(newsId);
        }

        public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
            @Override
            public News createFromParcel(final Parcel in) {
                return new News(in);
            }

            @Override
            public News[] newArray(final int size) {
                return new News[size];
            }
        };
    }

    public static class Message extends UIBase {

        @Expose
        @Since(1.0)
        public String chatId;

        public Message() {
        }

        /**
         * Reads chatId after the type and the alert.
         */
        Message(final Parcel in) {
            super(in);
            chatId = in.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(chatId);
        }

        public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
            @Override
            public Message createFromParcel(final Parcel in) {
                return new Message(in);
            }

            @Override
            public Message[] newArray(final int size) {
                return new Message[size];
            }
        };
    }

    public static class User extends UIBase {

        @Expose
        @Since(1.0)
        public String userId;

        public User() {
        }

        /**
         * Reads userId after the type and the alert.
         */
        User(final Parcel in) {
            super(in);
            userId = in.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(userId);
        }

        public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
            @Override
            public User createFromParcel(final Parcel in) {
                return new User(in);
            }

            @Override
            public User[] newArray(final int size) {
                return new User[size];
            }
        };
    }

    public static class Topic extends UIBase {

        @Expose
        @Since(1.0)
        public String topicId;

        public Topic() {
        }

        /**
         * Reads topicId after the type and the alert.
         */
        Topic(final Parcel in) {
            super(in);
            topicId = in.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(topicId);
        }

        public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
            @Override
            public Topic createFromParcel(final Parcel in) {
                return new Topic(in);
            }

            @Override
            public Topic[] newArray(final int size) {
                return new Topic[size];
            }
        };
    }
}
