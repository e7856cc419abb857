package com.cyvitia.core.activity.main.messages;

import android.net.Uri;

import com.cyvitia.core.datatype.dbmodel.DBChat;
import com.cyvitia.core.datatype.dbmodel.DBMessage;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.Message;

import java.util.Date;

/**
 * Maps chat messages from the API onto database rows.
 */
public final class MessageMapper {

    /**
     * Builds an unsaved message row of the chat from a server message. The sender is the stored
     * user with the message's user id; an unknown sender gets a new user row holding just the id,
     * which is saved together with the message (the sender's name and photo come with the chat's
     * members, see DataTypeUtils.populateFromJsonChatUser).
     *
     * @param mediaUrl the media base of the reply's relative paths; a message carries none of its
     *                 own
     */
    public static DBMessage createMessage(DBChat chat, Uri mediaUrl, Message message) {
        DBMessage dbMessage = new DBMessage();
        dbMessage.cyvitiaMessageId = message.messageId;
        dbMessage.chat = chat;
        dbMessage.body = message.body;
        // posted arrives as epoch milliseconds.
        dbMessage.posted = new Date(message.posted);

        DBUser sender = DBUser.loadByCyvitiaId(message.userId);
        if (sender == null) {
            sender = new DBUser();
            sender.cyvitiaUserId = message.userId;
        }
        dbMessage.user = sender;
        return dbMessage;
    }

    /**
     * The stored chat a queued message goes to: the chat with the given id, or else the chat the
     * given user is a member of. Null when neither is stored.
     */
    public static DBChat findChat(String chatId, String userId) {
        DBChat chat = chatId == null ? null : DBChat.loadByCyvitiaId(chatId);
        return chat != null ? chat : FragmentMessagesStream.findChatByUserId(userId);
    }
}
