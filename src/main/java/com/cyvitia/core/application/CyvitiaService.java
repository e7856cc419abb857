package com.cyvitia.core.application;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.activity.main.comment.CommentService;
import com.cyvitia.core.activity.main.messages.MessageMapper;
import com.cyvitia.core.activity.main.news.NewsApi;
import com.cyvitia.core.api.MessageFetcher;
import com.cyvitia.core.api.TopicApi;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.OutboxCommentParcel;
import com.cyvitia.core.datatype.OutboxForumParcel;
import com.cyvitia.core.datatype.dbmodel.DBChat;
import com.cyvitia.core.datatype.dbmodel.DBChatStream;
import com.cyvitia.core.datatype.dbmodel.DBChatUser;
import com.cyvitia.core.datatype.dbmodel.DBCommentBase;
import com.cyvitia.core.datatype.dbmodel.DBForumCategory;
import com.cyvitia.core.datatype.dbmodel.DBForumPost;
import com.cyvitia.core.datatype.dbmodel.DBForumPostStream;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.dbmodel.DBForumTopicStream;
import com.cyvitia.core.datatype.dbmodel.DBMessage;
import com.cyvitia.core.datatype.dbmodel.DBMessageStream;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBNewsComment;
import com.cyvitia.core.datatype.dbmodel.DBOutboxComment;
import com.cyvitia.core.datatype.dbmodel.DBOutboxForum;
import com.cyvitia.core.datatype.dbmodel.DBOutboxMessage;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBPostComment;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.CommentBase;
import com.cyvitia.core.datatype.jsonmodel.ForumPost;
import com.cyvitia.core.datatype.jsonmodel.ForumTopic;
import com.cyvitia.core.datatype.jsonmodel.Message;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.ErrorLogger;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * The outbox: what the user writes (comments, forum topics and replies, event posts, messages)
 * is first stored locally, so it shows at once and survives being offline, and then sent to the
 * server one item at a time. Requests arrive as intents and run one after another on the
 * service's worker thread.
 * <p/>
 * A queue request may carry a ResultReceiver under "action_listener": it gets -1 when the item is
 * queued, or 0 with the failure under "exception". Screens follow the outbox through the
 * broadcasts below.
 * <p/>
 * Sending follows the rules of the event posts (OutboxQueue): a 400 or 500 reply drops the item,
 * a 401 reply or a network failure stops the run and keeps the item, any other failure keeps the
 * item for the next run.
 */
public class CyvitiaService extends IntentService {

    private static final String TAG = CyvitiaService.class.getName();

    /**
     * Queue a comment on a post or a news item: extra "comment" (OutboxCommentParcel).
     */
    public static final String c = "com.cyvitia.action.QUEUE_COMMENT";

    /**
     * Queue a forum topic or reply: extra "forum_parameter" (OutboxForumParcel).
     */
    public static final String ACTION_CREATE_POST = "com.cyvitia.action.CREATE_FORUM_POST";

    /**
     * Queue a post to an event's stream: extra "post" (OutboxPostParcel).
     */
    public static final String ACTION_QUEUE_POST = "com.cyvitia.action.QUEUE_POST";

    /**
     * Queue a message: extras "message" (the text), "chat_id" (the chat, if known) and
     * "chat_user_id" (the recipient, for a new conversation). The result carries the chat's id
     * under "result_chat_id".
     */
    public static final String ACTION_SEND_MESSAGE = "com.cyvitia.action.SEND_MESSAGE";

    /**
     * Send the queued event posts.
     */
    public static final String ACTION_PROCESS_POSTS = "com.cyvitia.action.PROCESS_POSTS";

    /**
     * Send everything in the outbox.
     */
    public static final String ACTION_SYNC = "com.cyvitia.action.SYNC";

    /**
     * Broadcast: a comment was sent; extra "post_id" is the commented post or news item.
     */
    public static final String ACTION_CYVITIA_POSTED = "com.cyvitia.intent.CYVITIA_POSTED";

    /**
     * Broadcast: a queued comment was dropped; extra "post_id" as above.
     */
    public static final String ACTION_CYVITIA_DELETED = "com.cyvitia.intent.CYVITIA_DELETED";

    /**
     * Broadcast: an event's stream has new entries; extra "event_id".
     */
    public static final String ACTION_EVENT_UPDATED = "com.cyvitia.intent.EVENT_UPDATED";

    /**
     * Broadcast: a topic's posts changed; extra "topic_id", and "old_topic_id" when a new topic
     * got its server id.
     */
    public static final String ACTION_FORUM_UPDATED = "com.cyvitia.intent.FORUM_UPDATED";

    /**
     * Broadcast: the list of forum topics changed.
     */
    public static final String ACTION_REFRESH = "com.cyvitia.intent.REFRESH";

    /**
     * Broadcast: an item entered or left the outbox.
     */
    public static final String ACTION_OUTBOX_CHANGED = "com.cyvitia.intent.OUTBOX_CHANGED";

    /**
     * Broadcast: the list of chats changed.
     */
    public static final String ACTION_CHATS_UPDATED = "com.cyvitia.intent.CHATS_UPDATED";

    /**
     * Broadcast: a chat's messages changed; extras "result_chat_id" and, for a chat notification,
     * "notification_id".
     */
    public static final String ACTION_CHAT_UPDATED = "com.cyvitia.intent.CHAT_UPDATED";

    /**
     * Broadcast: a new chat got its server id; extras "old_chat_id" and "result_chat_id".
     */
    public static final String ACTION_CHAT_ID_CHANGED = "com.cyvitia.intent.CHAT_ID_CHANGED";

    /**
     * Broadcast: a queued message was sent or dropped; extras "message_id" and "result_chat_id".
     */
    public static final String ACTION_MESSAGE_UPDATED = "com.cyvitia.intent.MESSAGE_UPDATED";

    /**
     * Starts the ids the app gives the items it creates itself, until the server gives them theirs.
     */
    static final String LOCAL_ID_PREFIX = "local_";

    /**
     * What a failed send does to the item and to the run.
     */
    private enum FAILURE {
        /** Keep the item for the next run and go on. */
        Keep,
        /** Drop the item: the server will not take it. */
        Drop,
        /** Keep the item and stop the run. */
        Stop
    }

    public CyvitiaService() {
        super(CyvitiaService.class.getSimpleName());
    }

    /**
     * The ResultReceiver an intent carries under the key, or null.
     */
    public static ResultReceiver getReceiver(Intent intent, String key) {
        return intent == null ? null : (ResultReceiver) intent.getParcelableExtra(key);
    }

    /**
     * The result sent back for a request: its extras, without its ResultReceiver.
     */
    public static Bundle createResultBundle(Intent intent) {
        Bundle result = new Bundle();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            result.putAll(extras);
            result.remove("action_listener");
        }
        return result;
    }

    /**
     * Has the service send everything waiting in the outbox.
     */
    public static void startSync(Context context) {
        Intent intent = new Intent(context, CyvitiaService.class);
        intent.setAction(ACTION_SYNC);
        context.startService(intent);
    }

    /**
     * Whether the id was given by the server: not empty and not one the app made for an item
     * still in the outbox.
     */
    public static boolean isCyvitiaId(String id) {
        return !TextUtils.isEmpty(id) && !id.startsWith(LOCAL_ID_PREFIX);
    }

    static String newLocalId() {
        return AppUtils.appendRandomHex(LOCAL_ID_PREFIX);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (c.equals(action)) {
            if (queueComment(intent)) {
                processPendingComments();
            }
        } else if (ACTION_CREATE_POST.equals(action)) {
            if (queueForumPost(intent)) {
                processPendingForumPosts();
            }
        } else if (ACTION_SEND_MESSAGE.equals(action)) {
            if (queueMessage(intent)) {
                processPendingMessages();
            }
        } else if (ACTION_QUEUE_POST.equals(action)) {
            // Queuing asks for ACTION_PROCESS_POSTS itself.
            OutboxQueue.queuePost(this, intent);
        } else if (ACTION_PROCESS_POSTS.equals(action)) {
            String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            if (!TextUtils.isEmpty(token)) {
                OutboxQueue.processPendingPosts(this, token);
            }
        } else if (ACTION_SYNC.equals(action)) {
            String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            if (!TextUtils.isEmpty(token)) {
                OutboxQueue.processPendingPosts(this, token);
            }
            processPendingComments();
            processPendingForumPosts();
            processPendingMessages();
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Comments                                                                                   */

    /**
     * Stores the comment under its post or news item, with an outbox record (flag 2 = queued).
     */
    private boolean queueComment(Intent intent) {
        final ResultReceiver listener = getReceiver(intent, "action_listener");
        try {
            OutboxCommentParcel parcel = intent.getParcelableExtra("comment");
            if (parcel == null || parcel.type == null || TextUtils.isEmpty(parcel.message)) {
                throw new IllegalArgumentException("Comment values are invalid");
            }

            DBOutboxComment outbox = new DBOutboxComment();
            DBCommentBase comment;
            if (parcel.type == OutboxCommentParcel.COMMENT_TYPE.Post) {
                DBPost post = DBPost.loadByCyvitiaId(parcel.id);
                if (post == null) {
                    throw new IllegalArgumentException("Post " + parcel.id + " is not stored");
                }
                DBPostComment postComment = new DBPostComment();
                postComment.post = post;
                comment = postComment;
                outbox.type = DBOutboxComment.TYPE.Post;
            } else {
                DBNews news = DBNews.loadByCyvitiaId(parcel.id);
                if (news == null) {
                    throw new IllegalArgumentException("News " + parcel.id + " is not stored");
                }
                DBNewsComment newsComment = new DBNewsComment();
                newsComment.news = news;
                comment = newsComment;
                outbox.type = DBOutboxComment.TYPE.News;
            }
            comment.text = parcel.message;
            comment.user = DBUser.loadByCyvitiaId(AppPreferences.getString(PrefKeys.USER_ID));
            comment.created = new Date();
            outbox.flags |= 2;

            try {
                ActiveAndroid.beginTransaction();
                comment.Save();
                outbox.tableId = comment.getId();
                outbox.Save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            sendQueued(listener, intent, null);
            broadcast(new Intent(ACTION_OUTBOX_CHANGED));
            return true;
        } catch (Exception e) {
            sendFailure(listener, intent, "Failed to queue the comment", e);
            return false;
        }
    }

    /**
     * Sends the queued comments; a sent comment takes the server's id and time, and its outbox
     * record is marked sent (flag 4).
     */
    private void processPendingComments() {
        final Environment environment = Application.getEnvironment();
        final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
        if (environment == null || TextUtils.isEmpty(token)) {
            return;
        }
        final List<DBOutboxComment> pending = new Select().from(DBOutboxComment.class)
                .where("(flags & ?) != 0", 2)
                .and("(flags & ?) = 0", 4)
                .execute();
        boolean changed = false;
        for (DBOutboxComment outbox : pending) {
            final boolean isPost = outbox.type == DBOutboxComment.TYPE.Post;
            final DBCommentBase comment = isPost
                    ? DBPostComment.load(DBPostComment.class, outbox.tableId)
                    : DBNewsComment.load(DBNewsComment.class, outbox.tableId);
            final DBPost post = isPost && comment != null ? ((DBPostComment) comment).post : null;
            final DBNews news = !isPost && comment != null ? ((DBNewsComment) comment).news : null;
            if (post == null && news == null) {
                // The comment or what it comments on is gone: nothing left to send.
                outbox.delete();
                changed = true;
                continue;
            }
            final String itemId = isPost ? post.cyvitiaPostId : news.cyvitiaNewsId;
            try {
                CommentBase sent = isPost
                        ? CommentService.postComment(environment, token, post.event.cyvitiaEventId,
                                itemId, comment.created, comment.text)
                        : NewsApi.postComment(environment, token, itemId, comment.created, comment.text);
                try {
                    ActiveAndroid.beginTransaction();
                    DataTypeUtils.populateFromJsonCommentBase(environment, comment, sent);
                    comment.Save();
                    outbox.flags |= 4;
                    outbox.Save();
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                changed = true;
                broadcast(new Intent(ACTION_CYVITIA_POSTED).putExtra("post_id", itemId));
            } catch (Exception e) {
                ErrorLogger.log(TAG, "Failed to send a queued comment", e);
                FAILURE failure = failureOf(e);
                if (failure == FAILURE.Drop) {
                    try {
                        ActiveAndroid.beginTransaction();
                        comment.delete();
                        outbox.delete();
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                    changed = true;
                    broadcast(new Intent(ACTION_CYVITIA_DELETED).putExtra("post_id", itemId));
                } else if (failure == FAILURE.Stop) {
                    break;
                }
            }
        }
        if (changed) {
            broadcast(new Intent(ACTION_OUTBOX_CHANGED));
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Forum                                                                                      */

    /**
     * Stores the forum post with an outbox record. A reply goes into its topic's stream as an
     * outbox post; a new topic gets a local id and is listed with the topics.
     */
    private boolean queueForumPost(Intent intent) {
        final ResultReceiver listener = getReceiver(intent, "action_listener");
        try {
            OutboxForumParcel parcel = intent.getParcelableExtra("forum_parameter");
            if (parcel == null || TextUtils.isEmpty(parcel.body)
                    || (TextUtils.isEmpty(parcel.topicId) && TextUtils.isEmpty(parcel.title))) {
                throw new IllegalArgumentException("Forum post values are invalid");
            }
            final DBUser user = DBUser.loadByCyvitiaId(AppPreferences.getString(PrefKeys.USER_ID));
            final Date now = new Date();
            final boolean isReply = !TextUtils.isEmpty(parcel.topicId);

            DBForumTopic topic;
            if (isReply) {
                topic = DBForumTopic.loadByCyvitiaId(parcel.topicId);
                if (topic == null) {
                    throw new IllegalArgumentException("Topic " + parcel.topicId + " is not stored");
                }
            } else {
                topic = new DBForumTopic();
                topic.cyvitiaTopicId = newLocalId();
                topic.title = parcel.title;
                topic.user = user;
                topic.created = now;
                topic.lastPosted = now;
                if (!TextUtils.isEmpty(parcel.categoryId)) {
                    topic.category = DBForumCategory.loadByCyvitiaId(parcel.categoryId);
                }
            }

            DBForumPost post = new DBForumPost();
            post.cyvitiaPostId = newLocalId();
            post.topic = topic;
            post.user = user;
            post.body = parcel.body;
            post.posted = now;

            DBOutboxForum outbox = new DBOutboxForum();
            outbox.forumTopic = topic;
            outbox.forumPost = post;

            try {
                ActiveAndroid.beginTransaction();
                if (isReply) {
                    post.Save();
                    DBForumPostStream stream = new DBForumPostStream();
                    stream.forumTopic = topic;
                    stream.forumPost = post;
                    stream.postType = DBForumPostStream.TYPE.outbox;
                    stream.Save();
                } else {
                    // The opening post is the topic's first post, not one of its replies.
                    topic.firstPostId = post.cyvitiaPostId;
                    topic.Save();
                    post.Save();
                    DBForumTopicStream stream = new DBForumTopicStream();
                    stream.forumTopic = topic;
                    stream.topicType = DBForumTopicStream.TYPE.standard;
                    stream.Save();
                }
                outbox.Save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            sendQueued(listener, intent, null);
            broadcast(new Intent(isReply ? ACTION_FORUM_UPDATED : ACTION_REFRESH)
                    .putExtra("topic_id", topic.cyvitiaTopicId));
            broadcast(new Intent(ACTION_OUTBOX_CHANGED));
            return true;
        } catch (Exception e) {
            sendFailure(listener, intent, "Failed to queue the forum post", e);
            return false;
        }
    }

    /**
     * Sends the queued forum posts, topics before the replies written after them. The outbox
     * record is marked sent (flag 1).
     */
    private void processPendingForumPosts() {
        final Environment environment = Application.getEnvironment();
        final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
        if (environment == null || TextUtils.isEmpty(token)) {
            return;
        }
        final Uri media = environment.config.getUrls().getMedia();
        final List<DBOutboxForum> pending = new Select().from(DBOutboxForum.class)
                .where("(flags & ?) = 0", 1)
                .execute();
        boolean changed = false;
        for (DBOutboxForum outbox : pending) {
            // Loaded afresh: an earlier item of this run may have given the topic its server id.
            final DBForumTopic topic = outbox.forumTopic == null ? null
                    : DBForumTopic.load(DBForumTopic.class, outbox.forumTopic.getId());
            final DBForumPost post = outbox.forumPost == null ? null
                    : DBForumPost.load(DBForumPost.class, outbox.forumPost.getId());
            if (topic == null || post == null) {
                outbox.delete();
                changed = true;
                continue;
            }
            final boolean isTopic = post.cyvitiaPostId != null && post.cyvitiaPostId.equals(topic.firstPostId);
            if (!isTopic && !isCyvitiaId(topic.cyvitiaTopicId)) {
                // A reply to a topic that is not on the server yet waits for it.
                continue;
            }
            final String oldTopicId = topic.cyvitiaTopicId;
            try {
                if (isTopic) {
                    ForumTopic sent = TopicApi.createTopic(environment, token, topic.title, post.body,
                            topic.category == null ? null : topic.category.cyvitiaCategoryId,
                            post.posted);
                    try {
                        ActiveAndroid.beginTransaction();
                        DataTypeUtils.populateFromJsonForumTopic(topic, sent, media);
                        topic.Save();
                        post.cyvitiaPostId = sent.firstPostId;
                        post.Save();
                        outbox.flags |= 1;
                        outbox.Save();
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                    broadcast(new Intent(ACTION_REFRESH).putExtra("topic_id", topic.cyvitiaTopicId));
                } else {
                    ForumPost sent = TopicApi.postReply(environment, token, topic.cyvitiaTopicId,
                            post.body, post.posted);
                    try {
                        ActiveAndroid.beginTransaction();
                        DataTypeUtils.populateFromJsonForumPost(post, sent, media);
                        post.Save();
                        new Update(DBForumPostStream.class)
                                .set("postType = ?", DBForumPostStream.TYPE.standard.name())
                                .where("forumPost = ?", post.getId())
                                .execute();
                        topic.numReplies++;
                        topic.lastPosted = post.posted;
                        topic.Save();
                        outbox.flags |= 1;
                        outbox.Save();
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                }
                changed = true;
                Intent updated = new Intent(ACTION_FORUM_UPDATED).putExtra("topic_id", topic.cyvitiaTopicId);
                if (!oldTopicId.equals(topic.cyvitiaTopicId)) {
                    updated.putExtra("old_topic_id", oldTopicId);
                }
                broadcast(updated);
            } catch (Exception e) {
                ErrorLogger.log(TAG, "Failed to send a queued forum post", e);
                FAILURE failure = failureOf(e);
                if (failure == FAILURE.Drop) {
                    try {
                        ActiveAndroid.beginTransaction();
                        new Delete().from(DBForumPostStream.class).where("forumPost = ?", post.getId()).execute();
                        outbox.delete();
                        post.delete();
                        if (isTopic) {
                            new Delete().from(DBForumTopicStream.class).where("forumTopic = ?", topic.getId()).execute();
                            topic.delete();
                        }
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                    changed = true;
                    broadcast(new Intent(isTopic ? ACTION_REFRESH : ACTION_FORUM_UPDATED)
                            .putExtra("topic_id", oldTopicId));
                } else if (failure == FAILURE.Stop) {
                    break;
                }
            }
        }
        if (changed) {
            broadcast(new Intent(ACTION_OUTBOX_CHANGED));
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Messages                                                                                   */

    /**
     * Stores the message in its chat with an outbox record. A message to a user the app has no
     * chat with opens a new chat under a local id, listed as an outbox chat until it is sent.
     */
    private boolean queueMessage(Intent intent) {
        final ResultReceiver listener = getReceiver(intent, "action_listener");
        try {
            final String body = intent.getStringExtra("message");
            final String chatId = intent.getStringExtra("chat_id");
            final String recipientId = intent.getStringExtra("chat_user_id");
            final DBUser user = DBUser.loadByCyvitiaId(AppPreferences.getString(PrefKeys.USER_ID));
            if (TextUtils.isEmpty(body) || user == null) {
                throw new IllegalArgumentException("Message or user values are invalid");
            }

            DBChat chat = MessageMapper.findChat(chatId, recipientId);
            DBUser recipient = null;
            if (chat == null) {
                recipient = DBUser.loadByCyvitiaId(recipientId);
                if (recipient == null) {
                    throw new IllegalArgumentException("Recipient " + recipientId + " is not stored");
                }
            }
            final Date now = new Date();

            try {
                ActiveAndroid.beginTransaction();
                if (chat == null) {
                    chat = new DBChat();
                    chat.cyvitiaChatId = newLocalId();
                    chat.Save();
                    DBChatUser me = new DBChatUser();
                    me.chat = chat;
                    me.user = user;
                    me.Save();
                    DBChatUser other = new DBChatUser();
                    other.chat = chat;
                    other.user = recipient;
                    other.Save();
                    DBChatStream stream = new DBChatStream();
                    stream.chat = chat;
                    stream.chatType = DBChatStream.TYPE.outbox;
                    stream.Save();
                }
                chat.lastPosted = now;
                chat.lastSummary = body;
                chat.lastUser = user;
                chat.Save();

                DBMessage message = new DBMessage();
                message.cyvitiaMessageId = newLocalId();
                message.chat = chat;
                message.user = user;
                message.body = body;
                message.posted = now;
                message.Save();
                DBMessageStream stream = new DBMessageStream();
                stream.message = message;
                stream.messageType = DBMessageStream.TYPE.outbox;
                stream.Save();
                DBOutboxMessage outbox = new DBOutboxMessage();
                outbox.message = message;
                outbox.Save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            sendQueued(listener, intent, chat.cyvitiaChatId);
            broadcast(new Intent(ACTION_CHAT_UPDATED).putExtra("result_chat_id", chat.cyvitiaChatId));
            broadcast(new Intent(ACTION_CHATS_UPDATED));
            broadcast(new Intent(ACTION_OUTBOX_CHANGED));
            return true;
        } catch (Exception e) {
            sendFailure(listener, intent, "Failed to queue the message", e);
            return false;
        }
    }

    /**
     * Sends the queued messages. The first message of a new chat goes to the recipient; the chat
     * then takes the server's chat id (or merges into the stored chat that already has it). The
     * outbox record is marked sent (flag 1).
     */
    private void processPendingMessages() {
        final Environment environment = Application.getEnvironment();
        final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
        final String userId = AppPreferences.getString(PrefKeys.USER_ID);
        if (environment == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            return;
        }
        final List<DBOutboxMessage> pending = new Select().from(DBOutboxMessage.class)
                .where("(flags & ?) = 0", 1)
                .execute();
        boolean changed = false;
        for (DBOutboxMessage outbox : pending) {
            // Loaded afresh: an earlier message of this run may have given the chat its server id.
            final DBMessage message = outbox.message == null ? null
                    : DBMessage.load(DBMessage.class, outbox.message.getId());
            if (message == null || message.chat == null) {
                outbox.delete();
                changed = true;
                continue;
            }
            DBChat chat = message.chat;
            final String oldChatId = chat.cyvitiaChatId;
            try {
                String recipientId = null;
                if (!isCyvitiaId(oldChatId)) {
                    DBUser recipient = new Select().from(DBUser.class)
                            .innerJoin(DBChatUser.class).on("ChatUser.user=User._id")
                            .where("ChatUser.chat=?", chat.getId())
                            .and("User.cyvitiaUserId!=?", userId)
                            .executeSingle();
                    if (recipient == null) {
                        throw new IllegalStateException("No recipient in chat " + oldChatId);
                    }
                    recipientId = recipient.cyvitiaUserId;
                }
                Message sent = MessageFetcher.sendMessage(environment, token,
                        recipientId == null ? oldChatId : null, recipientId, message.body, message.posted);

                try {
                    ActiveAndroid.beginTransaction();
                    if (!oldChatId.equals(sent.chatId)) {
                        DBChat known = DBChat.loadByCyvitiaId(sent.chatId);
                        if (known != null) {
                            // The server already has this conversation: its messages are joined.
                            new Update(DBMessage.class).set("chat = ?", known.getId())
                                    .where("chat = ?", chat.getId()).execute();
                            new Delete().from(DBChatUser.class).where("chat = ?", chat.getId()).execute();
                            new Delete().from(DBChatStream.class).where("chat = ?", chat.getId()).execute();
                            chat.delete();
                            chat = known;
                        } else {
                            chat.cyvitiaChatId = sent.chatId;
                            new Update(DBChatStream.class)
                                    .set("chatType = ?", DBChatStream.TYPE.standard.name())
                                    .where("chat = ?", chat.getId())
                                    .execute();
                        }
                    }
                    message.chat = chat;
                    message.cyvitiaMessageId = sent.messageId;
                    message.posted = new Date(sent.posted);
                    message.Save();
                    new Update(DBMessageStream.class)
                            .set("messageType = ?", DBMessageStream.TYPE.standard.name())
                            .where("message = ?", message.getId())
                            .execute();
                    chat.lastPosted = message.posted;
                    chat.lastSummary = message.body;
                    chat.lastUser = message.user;
                    chat.Save();
                    outbox.flags |= 1;
                    outbox.Save();
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                changed = true;

                if (!oldChatId.equals(chat.cyvitiaChatId)) {
                    broadcast(new Intent(ACTION_CHAT_ID_CHANGED)
                            .putExtra("old_chat_id", oldChatId)
                            .putExtra("result_chat_id", chat.cyvitiaChatId));
                }
                broadcast(new Intent(ACTION_MESSAGE_UPDATED)
                        .putExtra("message_id", message.cyvitiaMessageId)
                        .putExtra("result_chat_id", chat.cyvitiaChatId));
                broadcast(new Intent(ACTION_CHAT_UPDATED).putExtra("result_chat_id", chat.cyvitiaChatId));
            } catch (Exception e) {
                ErrorLogger.log(TAG, "Failed to send a queued message", e);
                FAILURE failure = failureOf(e);
                if (failure == FAILURE.Drop) {
                    try {
                        ActiveAndroid.beginTransaction();
                        new Delete().from(DBMessageStream.class).where("message = ?", message.getId()).execute();
                        outbox.delete();
                        message.delete();
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                    changed = true;
                    broadcast(new Intent(ACTION_MESSAGE_UPDATED)
                            .putExtra("message_id", message.cyvitiaMessageId)
                            .putExtra("result_chat_id", oldChatId));
                    broadcast(new Intent(ACTION_CHAT_UPDATED).putExtra("result_chat_id", oldChatId));
                } else if (failure == FAILURE.Stop) {
                    break;
                }
            }
        }
        if (changed) {
            broadcast(new Intent(ACTION_CHATS_UPDATED));
            broadcast(new Intent(ACTION_OUTBOX_CHANGED));
        }
    }

    /* ------------------------------------------------------------------------------------------ */

    /**
     * 500 and 400 drop the item, 401 and a network failure stop the run, anything else keeps it.
     */
    private static FAILURE failureOf(Exception e) {
        if (e instanceof HttpStatusCodeException) {
            HttpStatus status = ((HttpStatusCodeException) e).getStatusCode();
            if (HttpStatus.INTERNAL_SERVER_ERROR.equals(status) || HttpStatus.BAD_REQUEST.equals(status)) {
                return FAILURE.Drop;
            }
            if (HttpStatus.UNAUTHORIZED.equals(status)) {
                return FAILURE.Stop;
            }
        } else if (e instanceof RestClientException
                && ((RestClientException) e).getRootCause() instanceof IOException) {
            return FAILURE.Stop;
        }
        return FAILURE.Keep;
    }

    private static void sendQueued(ResultReceiver listener, Intent intent, String chatId) {
        if (listener != null) {
            Bundle result = createResultBundle(intent);
            if (chatId != null) {
                result.putString("result_chat_id", chatId);
            }
            listener.send(-1, result);
        }
    }

    private static void sendFailure(ResultReceiver listener, Intent intent, String message, Exception e) {
        ErrorLogger.log(TAG, message, e);
        if (listener != null) {
            Bundle result = createResultBundle(intent);
            result.putSerializable("exception", e);
            listener.send(0, result);
        }
    }

    /**
     * Sends the broadcast to this app's receivers only.
     */
    private void broadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
