package com.cyvitia.core.application;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.crashlytics.android.Crashlytics;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.api.PostApi;
import com.cyvitia.core.datatype.OutboxPostParcel;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventStream;
import com.cyvitia.core.datatype.dbmodel.DBOutboxPost;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.dbmodel.DB_STREAM_ENTRY_TYPE;
import com.cyvitia.core.datatype.dbmodel.TypeUriMap;
import com.cyvitia.core.datatype.jsonmodel.EventStreamEntry;
import com.cyvitia.core.datatype.jsonmodel.Post;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.ErrorLogger;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * Keeps outgoing posts in a local outbox and pushes them to the server one at a time. Each post
 * has a placeholder stream entry that stays until the post is sent or dropped.
 */
public class OutboxQueue {

    private static final String TAG = OutboxQueue.class.getName();


    /**
     *
     * @param context a context object.
     * @param intent sending intent.
     */
    static void queuePost(Context context, Intent intent) {
        // May be null. Every reply to the caller is guarded by a null check.
        final ResultReceiver actionListener = CyvitiaService.getReceiver(intent, "action_listener");

        // Any failure while building or saving the records goes to the listener with result code 0
        // and the exception under "exception". Success sends -1.
        try {
            // Create an instance of an outbox post record and initialise it with values
            // from the arrived parcelled post object.
            OutboxPostParcel post = intent.getParcelableExtra("post");
            DBOutboxPost dbOutboxPost = new DBOutboxPost();
            dbOutboxPost.text = post.getMessage();
            dbOutboxPost.event = DBEvent.load(DBEvent.class, post.getEventId());
            // Bit 2 decides the path in processPendingPosts: only posts carrying it are submitted,
            // and all others are just removed.
            dbOutboxPost.flags |= 2;
            dbOutboxPost.latitude = post.getLatitude();
            dbOutboxPost.longitude = post.getLongitude();
            Uri imageUri = post.getImageUri();
            // An empty Uri counts as no image, so the post is later sent as text.
            if (imageUri != null && !Uri.EMPTY.equals(imageUri)) {
                dbOutboxPost.photo = post.getImageUri();
            }
            dbOutboxPost.user = DBUser.loadByCyvitiaId(post.getCyvitiaUserId());
            dbOutboxPost.created = new Date();

            // Create a pending stream record to represent the post in the local event stream
            // while it is waiting to be submitted to the server.
            final DBEventStream streamEntry = new DBEventStream();
            // Reuses the post's timestamp so the placeholder shows at the post's creation time.
            streamEntry.created = dbOutboxPost.created;
            streamEntry.entryType = DB_STREAM_ENTRY_TYPE.OutgoingPost;
            streamEntry.event = dbOutboxPost.event;

            // Put the outbox entry and its pending stream entry in a single transaction.
            try {
                ActiveAndroid.beginTransaction();

                dbOutboxPost.Save();
                // The row id exists only after Save(). deletePost finds the placeholder by this
                // event and tableId pair.
                streamEntry.tableId = dbOutboxPost.getId();
                streamEntry.Save();

                ActiveAndroid.setTransactionSuccessful();

                // Request a sync after the successful transaction.
                CyvitiaService.startSync(context);
            } finally {
                // Without setTransactionSuccessful this rolls both inserts back, so an outbox post
                // never exists without its stream entry.
                ActiveAndroid.endTransaction();
            }

            // Kick off outbox processing in the service.
            Intent startIntent = new Intent(context, CyvitiaService.class);
            startIntent.setAction(CyvitiaService.ACTION_PROCESS_POSTS);
            context.startService(startIntent);

            if (null != actionListener) {
                actionListener.send(-1, CyvitiaService.createResultBundle(intent));
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "Failed to queue the post", e);

            if (null != actionListener) {
                Bundle resultData = CyvitiaService.createResultBundle(intent);
                resultData.putSerializable("exception", e);
                actionListener.send(0, resultData);
            }
        }
    }

    /**
     * Transmits pending posts to the server. Posts that fail because of a network issue stay
     * in the outbox, and processing stops at that point.
     */
    static void processPendingPosts(Context context, String cyvitiaAccessToken) {
        final Environment currentEnvironment = Application.getEnvironment();

        // All outbox rows are handled in one pass. An empty result returns before any broadcast or
        // sync.
        final List<DBOutboxPost> outboxPosts = new Select().from(DBOutboxPost.class).execute();
        if (outboxPosts == null || outboxPosts.size() == 0) {
            return;
        }

        // Keeps first-seen order and drops duplicates, so each event is broadcast once.
        Set<String> affectedEvents = new LinkedHashSet<>(10);

        for (DBOutboxPost post : outboxPosts) {
            try {
                // Posts carrying this flag are deleted straight away.
                if ((post.flags & 0x10) != 0) {
                    // deletePost also removes this post's placeholder stream entry.
                    deletePost(post);
                    continue;
                }


                // Posts carrying this flag are deleted straight away.
                if ((post.flags & 8) != 0) {
                    deletePost(post);
                    continue;
                }

                if ((post.flags & 2) != 0) {

                    // Submit the post unless it has already been submitted.
                    if ((post.flags & 0x20) == 0) {
                        // Request a server side post ID first
                        if (TextUtils.isEmpty(post.cyvitiaPostId)) {
                            // The server id is saved before any upload. A retry after a later
                            // failure reuses it instead of creating a second server post.
                            Post serverPost = PostApi.createPost(currentEnvironment,
                                    cyvitiaAccessToken, post.event.cyvitiaEventId);
                            post.cyvitiaPostId = serverPost.postId;

                            if (null != serverPost.shortUrls) {
                                post.shortUrls = new TypeUriMap(serverPost.shortUrls);
                            }
                            post.Save();
                        }

                        // If it is a photo post - upload the image first
                        DBPost.TYPE postType = null == post.photo || Uri.EMPTY.equals(post.photo)
                                ? DBPost.TYPE.text
                                : DBPost.TYPE.photo;

                        // Bit 4 is set and saved right after the upload, so a retry after a failed
                        // submit does not upload the photo again.
                        if (postType == DBPost.TYPE.photo && (post.flags & 4) == 0) {
                            PostApi.uploadPhoto(context, currentEnvironment, cyvitiaAccessToken,
                                    post.event.cyvitiaEventId, post.cyvitiaPostId, post.photo);

                            post.flags |= 4;
                            post.Save();
                        }

                        // Create post parameters
                        String mediaBase = currentEnvironment.config.getUrls().getMedia().toString();
                        // Cuts the media base prefix off the user photo URL. For example, base
                        // "M/" and photo "M/u/1.jpg" give "u/1.jpg". A user without a photo sends
                        // none, and a photo outside the media base is sent as it is.
                        String imgUrl = null;
                        if (post.user.userPhoto != null && !Uri.EMPTY.equals(post.user.userPhoto)) {
                            String photoUrl = post.user.userPhoto.toString();
                            imgUrl = photoUrl.startsWith(mediaBase)
                                    ? photoUrl.substring(mediaBase.length(), photoUrl.length())
                                    : photoUrl;
                        }

                        PostApi.submitPost(currentEnvironment, cyvitiaAccessToken,
                                post.event.cyvitiaEventId, post.cyvitiaPostId, post.created,
                                post.longitude, post.latitude, post.user.userName, imgUrl,
                                postType == DBPost.TYPE.photo ? Post.TYPE.photo : Post.TYPE.text,
                                post.text);

                        // Bit 0x20 is saved before the stream fetch. If the fetch fails, the next
                        // run skips straight to fetching.
                        post.flags |= 0x20;
                        post.Save();
                    }

                    // Find last stream entry timestamp and request more updates relative to that date.
                    Long mostRecentEntry = AppUtils.queryLong(new Select("max(created)")
                            .from(DBEventStream.class)
                            .where("event = ?", post.event.getId()));
                    // With no local entries for the event, the fetch starts from now and passes 0
                    // instead of -1.
                    Date timeAreaStart = null == mostRecentEntry
                            ? new Date()
                            : new Date(mostRecentEntry);

                    // Retrieve whatever is new in the event.
                    List<EventStreamEntry> events = EventApi.getEventStream(
                            currentEnvironment,
                            cyvitiaAccessToken,
                            post.event.cyvitiaEventId,
                            timeAreaStart,
                            null == mostRecentEntry ? 0 : -1);

                    // As the last operation in a processing chain, delete the post record
                    // that indicates one more post pending.
                    deletePost(post);

                    // Save the retrieved stream entries, if any.
                    if (events.size() > 0) {
                        // Runs after deletePost, so the placeholder is already gone when the real
                        // entries are stored.
                        EventSync.saveStreamEntries(currentEnvironment, post.event, events,
                                DBEventStream.class, null);
                    }
                    // Let the UI know that it may update its event-related data.
                    affectedEvents.add(post.event.cyvitiaEventId);
                } else {
                    // Any other post just has its pending record deleted.
                    deletePost(post);
                }
            } catch (HttpStatusCodeException httpCodeError) {
                ErrorLogger.log(TAG, "Server failed to process pending post", httpCodeError);

                // A 500 or 400 response drops the post with its placeholder, and a 401 stops the
                // whole run. Any other status keeps the post for the next run.
                if (HttpStatus.INTERNAL_SERVER_ERROR.equals(httpCodeError.getStatusCode()) ||
                        HttpStatus.BAD_REQUEST.equals(httpCodeError.getStatusCode())) {
                    deletePost(post);
                } else if (HttpStatus.UNAUTHORIZED.equals(httpCodeError.getStatusCode())) {
                    break;
                }
            } catch (RestClientException serverError) {
                ErrorLogger.log(TAG, "Failed to process a pending post.", serverError);

                // Only an I/O root cause stops the loop. Other client errors keep this post and
                // move on to the next one.
                if (serverError.getRootCause() instanceof IOException) {
                    Crashlytics.log(Log.ERROR, TAG, "Aborting queue processing due to a network issue.");

                    break;  // Abort further processing
                }
            } catch (Exception e) {
                // Unexpected errors leave the post in the outbox for the next run.
                ErrorLogger.log(TAG, "Failed to process a pending post with ID: " + post.getId(), e);
            }
        }

        // Processing is done, clear the processed post list and notify the affected events that
        // they can be reloaded.
        outboxPosts.clear();

        // Also runs when the loop ended early through break, so events handled before the stop are
        // still announced.
        for (String eventId : affectedEvents) {
            broadcastEventUpdate(context, eventId);
        }

        // Request a sync when any event was affected.
        if (affectedEvents.size() > 0) {
            CyvitiaService.startSync(context);
        }

        // Clear the set
        affectedEvents.clear();
    }

    public static void broadcastEventUpdate(Context context, String eventId) {
        Intent intent = new Intent(CyvitiaService.ACTION_EVENT_UPDATED);
        // Limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("event_id", eventId);
        context.sendBroadcast(intent);
    }


    /**
     * Removes the post and its placeholder in one transaction, so neither is left without the
     * other.
     */
    private static void deletePost(DBOutboxPost post) {
        try {
            ActiveAndroid.beginTransaction();

            // Remove a stream item
            new Delete().from(DBEventStream.class)
                    .where("event = ?", post.event.getId())
                    .and("tableId = ?", post.getId())
                    .execute();

            post.delete();

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
