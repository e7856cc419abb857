package com.cyvitia.core.api;

import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBChat;
import com.cyvitia.core.datatype.dbmodel.DBMessage;
import com.cyvitia.core.datatype.dbmodel.DBMessageStream;
import com.cyvitia.core.datatype.jsonmodel.Message;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

import java.util.Date;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Static calls to the messages of a chat: fetching a page relative to what is stored locally, and
 * sending a new message. Each call checks its arguments before any request and throws
 * IllegalArgumentException on null or empty values.
 */
public final class MessageFetcher {

    /**
     * Fetches messages of the chat relative to the messages already stored for it. Only messages
     * that came from the server count; messages still waiting in the outbox are left out.
     * <ul>
     * <li>forward: the messages newer than the newest stored one (no page).</li>
     * <li>otherwise: the next page of older messages, up to the newest stored one, with page =
     * stored count / pageSize; with nothing stored, the first page up to now.</li>
     * </ul>
     */
    public static List<Message> fetchMessages(Environment environment, String accountToken,
                                              DBChat chat, int pageSize, boolean forward) {
        if (environment == null || TextUtils.isEmpty(accountToken) || chat == null
                || TextUtils.isEmpty(chat.cyvitiaChatId) || pageSize <= 0) {
            throw new IllegalArgumentException(
                    "Environment, token, chat or page size values are invalid");
        }

        Long newest = AppUtils.queryLong(storedMessages(chat, "max(Message.posted)"));
        Date datetime = newest == null ? new Date() : new Date(newest);

        JsonObject reply;
        if (forward && newest != null) {
            Uri endpoint = environment.buildUrl("chats/{chatid}?token={token}&datetime={datetime}");
            reply = environment.restTemplate.getForObject(endpoint.toString(), JsonObject.class,
                    chat.cyvitiaChatId, accountToken, environment.formatDate(datetime));
        } else {
            int stored = newest == null ? 0 : storedMessages(chat, null).count();
            Uri endpoint = environment.buildUrl(
                    "chats/{chatid}?token={token}&datetime={datetime}&page={page}");
            reply = environment.restTemplate.getForObject(endpoint.toString(), JsonObject.class,
                    chat.cyvitiaChatId, accountToken, environment.formatDate(datetime),
                    stored / pageSize);
        }

        if (reply == null || !reply.has("messages")) {
            throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR,
                    NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
        }

        return environment.gson.fromJson(reply.getAsJsonArray("messages"),
                new TypeToken<List<Message>>() {
                }.getType());
    }

    /**
     * Sends a message, either into a chat the server knows (chatId) or, for a new conversation, to
     * a user (userId). The returned message carries the server ids of the message and its chat.
     */
    public static Message sendMessage(Environment environment, String accountToken, String chatId,
                                      String userId, String body, Date created) {
        if (environment == null || TextUtils.isEmpty(accountToken)
                || (TextUtils.isEmpty(chatId) && TextUtils.isEmpty(userId))
                || TextUtils.isEmpty(body) || created == null) {
            throw new IllegalArgumentException(
                    "Environment, token, chat or user id, body or date values are invalid");
        }

        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        try {
            form.add("token", accountToken);
            if (!TextUtils.isEmpty(chatId)) {
                form.add("chatid", chatId);
            } else {
                form.add("userid", userId);
            }
            form.add("body", body);
            form.add("created", environment.formatDate(created));

            Uri endpoint = environment.buildUrl("chats");
            JsonObject reply = environment.restTemplate.postForObject(
                    endpoint.toString(), form, JsonObject.class);

            if (reply == null || !reply.has("message")) {
                throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR,
                        NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
            }
            return environment.gson.fromJson(reply.getAsJsonObject("message"), Message.class);
        } finally {
            form.clear();
        }
    }

    /**
     * The chat's messages that came from the server, selecting the given columns (all when null).
     */
    private static From storedMessages(DBChat chat, String columns) {
        Select select = columns == null ? new Select() : new Select(columns);
        return select.from(DBMessage.class)
                .innerJoin(DBMessageStream.class).on("MessageStream.message=Message._id")
                .where("Message.chat=?", chat.getId())
                .and("MessageStream.messageType=?", DBMessageStream.TYPE.standard.name());
    }
}
