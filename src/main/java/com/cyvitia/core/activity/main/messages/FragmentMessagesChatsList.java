/*
 * Shows a paginated list of chat conversations, backed by a local ActiveAndroid database and
 * refreshed from a remote "chats" endpoint. The fragment hands its base class two loader classes.
 * DBLoaderChats reads the stored chats joined with their stream type. RemoteLoaderChats fetches
 * one page from the server, writes chats, users, chat-user links and streams in a single
 * transaction, and returns list items. A receiver lives from onCreate to onDestroy, and row clicks
 * and the menu action go to a ChatListener found among the parent fragments or the activity.
 */
package com.cyvitia.core.activity.main.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.R;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.api.ChatListTypeToken;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBChat;
import com.cyvitia.core.datatype.dbmodel.DBChatStream;
import com.cyvitia.core.datatype.dbmodel.DBChatUser;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.Chat;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FragmentMessagesChatsList extends FragmentPaginatedSwipeListBase {

    /**
     * Orders chats by lastPosted, newest first: lastPosted 200 against 100 gives -1, so 200 sorts
     * ahead; equal values give 0.
     */
    static Comparator<Chat> chatComparator = new Comparator<Chat>() {
        @Override
        public int compare(Chat lhs, Chat rhs) {
            return (lhs.lastPosted > rhs.lastPosted)
                    ? -1
                    : lhs.lastPosted == rhs.lastPosted
                    ? 0
                    : 1;
        }
    };

    /**
     * Both bundles start empty; RemoteLoaderChats adds its own page size in its constructor.
     */
    public static Bundle createArguments() {
        Bundle dbBundle = new Bundle();
        Bundle remoteBundle = new Bundle();
        return createArguments(DBLoaderChats.class, dbBundle, RemoteLoaderChats.class, remoteBundle);
    }

    private BroadcastReceiver chatsReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Only the chats-updated action triggers anything, and the response is to call the
            // base class's handleError with null.
            if (CyvitiaService.ACTION_CHATS_UPDATED.equals(intent.getAction())) {
                handleError(null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime; the matching unregister in onDestroy must
        // stay paired with this call.
        getActivity().registerReceiver(chatsReceiver, new IntentFilter(CyvitiaService.ACTION_CHATS_UPDATED));
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(chatsReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_messages_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean completed;
        final int itemId = item.getItemId();
        // The write-new-message action is consumed (returns true) even when no ChatListener is
        // found.
        if (itemId == ViewIds.action_write_new_message) {
            final ChatListener listener = AppUtils.findInstanceInFragments(ChatListener.class, getParentFragment(), getActivity());
            if (listener != null) {
                listener.onRefresh();
            }
            completed = true;
        } else {
            completed = super.onOptionsItemSelected(item);
        }
        return completed;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The adapter is installed before super.onActivityCreated, so it is already in place when
        // the base class's setup runs.
        final ChatsListAdapter dataAdapter = new ChatsListAdapter(this, getActivity(), EventListAdapter.viewTypes);
        dataAdapter.setEmptyItem(17, StringResources.no_private_messages);
        setListAdapter(dataAdapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final ChatListener listener = AppUtils.findInstanceInFragments(ChatListener.class, getParentFragment(), getActivity());
        if (listener != null) {
            final ListItem item = (ListItem) ((ChatsListAdapter) getListAdapter()).getItem(position);
            final int itemViewType = item.type;
            // Only rows of type 30, the type createChatItem produces, carry a DBChat in data;
            // clicks on any other row are ignored.
            if (itemViewType == 30) {
                listener.onChatSelected((DBChat) item.data);
            }
        }
    }

    /**
     * Builds a type-30 row holding the chat, its member users and its stream type, the shape
     * onListItemClick expects.
     */
    static ListItem createChatItem(final DBChat chat, final List<DBUser> chatUsers, final DBChatStream.TYPE chatType) {
        return new ListItem(30, chat, chatUsers, chatType);
    }

    /**
     * Reads every stored chat that has a ChatStream row, newest lastPosted first, and turns each
     * into a list item. A null or empty cursor yields an immutable empty list.
     */
    static List<ListItem> hasNoRemoteData() {
        final From fromQuery = new Select("Chat.*, ChatStream.chatType").from(DBChat.class).innerJoin(DBChatStream.class).on("ChatStream.chat=Chat._id").orderBy("Chat.lastPosted desc");
        List<ListItem> allChats;
        Cursor cursor = Cache.openDatabase().rawQuery(fromQuery.toSql(), fromQuery.getArguments());
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The column index is resolved once and reused for every row of the cursor.
                int colStreamType = cursor.getColumnIndex("chatType");
                allChats = new ArrayList<ListItem>(cursor.getCount());
                do {
                    final DBChat chat = new DBChat();
                    chat.loadFromCursor(cursor);
                    // Runs one extra query per chat to load its users through the ChatUser join
                    // table. TYPE.valueOf throws IllegalArgumentException if the stored chatType
                    // text matches no enum constant.
                    allChats.add(createChatItem(chat, new Select().from(DBUser.class).innerJoin(DBChatUser.class).on("ChatUser.user=User._id").where("ChatUser.chat=?", chat.getId()).execute(), DBChatStream.TYPE.valueOf(cursor.getString(colStreamType))));
                } while (cursor.moveToNext());
            } else {
                allChats = Collections.emptyList();
            }
        } finally {
            // The cursor is closed in finally, so it is released even when loading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return allChats;
    }

    static class DBLoaderChats extends ApiLoader {
        public DBLoaderChats(final Context context, final Bundle bundle) {
            super(context, bundle);
        }

        @Override
        protected final Object load() {
            return hasNoRemoteData();
        }
    }

    static class RemoteLoaderChats extends ApiLoader {
        public RemoteLoaderChats(final Context context, final Bundle bundle) {
            super(context, bundle);
            // Stored in args so fetchRemoteChats can read it back as the page size.
            args.putInt("arg_request_page_size", 25);
        }

        @Override
        protected final Object load() {
            return fetchRemoteChats(args);
        }

        static Collection<ListItem> fetchRemoteChats(final Bundle args) {
            boolean deleteAllChats;
            int pageNo;
            Date lastFetchTime;
            // A missing direction argument makes the switch below throw a NullPointerException.
            final REQUEST_DIRECTION requestDirection = (REQUEST_DIRECTION) args.getSerializable("arg_request_direction");
            final int pageSize = args.getInt("arg_request_page_size");
            final Date timeNow = new Date();
            switch (requestDirection) {
                // A refresh from the top or a full reload restarts at page 0 from the current time
                // and later wipes all standard streams.
                case RequestFromTop:
                case RequestAll:
                    pageNo = 0;
                    lastFetchTime = timeNow;
                    deleteAllChats = true;
                    break;
                default:
                    // Any other direction continues paging. It uses the newest lastPosted among
                    // standard-stream chats as the date and the stored count divided by pageSize
                    // as the page. With 60 stored chats and page size 25, integer division gives
                    // page 2.
                    final Long longValue = AppUtils.queryLong(new Select("max(Chat.lastPosted)").from(DBChat.class).innerJoin(DBChatStream.class).on("ChatStream.chat=Chat._id").where("ChatStream.chatType=?", DBChatStream.TYPE.standard.name()));
                    if (longValue != null) {
                        lastFetchTime = new Date(longValue.longValue());
                    } else {
                        lastFetchTime = null;
                    }
                    if (lastFetchTime != null) {
                        deleteAllChats = false;
                        pageNo = new Select().from(DBChat.class).innerJoin(DBChatStream.class).on("ChatStream.chat=Chat._id").where("ChatStream.chatType=?", DBChatStream.TYPE.standard.name()).count() / pageSize;
                    } else {
                        deleteAllChats = false;
                        pageNo = 0;
                        lastFetchTime = timeNow;
                    }
                    break;
            }
            final Environment env = Application.getEnvironment();
            final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            // A missing environment or an empty access token stops the load before any request is
            // sent.
            if (env == null || TextUtils.isEmpty(token)) {
                throw new IllegalArgumentException("Environment, date or token values are invalid");
            }
            final RestTemplate restTemplate = env.restTemplate;
            final String lastFetchDate = env.formatDate(lastFetchTime);
            final JsonObject response;
            // A negative page number selects the URL without a page parameter; otherwise the page
            // is appended.
            if (pageNo < 0) {
                response = restTemplate.getForObject(env.buildUrl("chats?token={TOKEN}&datetime={DATETIME}").toString(), JsonObject.class, token, lastFetchDate);
            } else {
                response = restTemplate.getForObject(env.buildUrl("chats?token={TOKEN}&datetime={DATETIME}&page={PAGE}").toString(), JsonObject.class, token, lastFetchDate, pageNo);
            }
            // A reply without a "chats" member is reported as an internal-server-error exception
            // with INVALID_SERVER_REPLY.
            if (!response.has("chats")) {
                throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
            }
            final List<Chat> pageOfChats = (List<Chat>) env.gson.fromJson(response.getAsJsonArray("chats"), new ChatListTypeToken().getType());

            final Collection<ListItem> items;
            if (pageOfChats.size() > 0) {
                // Sorting newest first means database writes and returned items follow that order.
                Collections.sort(pageOfChats, chatComparator);
                final List<ListItem> cyvitiaChatItems = new LinkedList<ListItem>();
                final Uri mediaUrl = env.config.getUrls().getMedia();
                try {
                    // All writes for the page share one transaction. If anything throws before
                    // setTransactionSuccessful, endTransaction in finally ends it without marking
                    // it successful, and the uncommitted writes are dropped.
                    ActiveAndroid.beginTransaction();
                    if (deleteAllChats) {
                        // Only standard-type stream rows are removed; chats, users and chat-user
                        // links stay in the database.
                        new Delete().from(DBChatStream.class).where("ChatStream.chatType=?", DBChatStream.TYPE.standard.name()).execute();
                    }
                    int throttle = 0;

                    for (final Chat chat : pageOfChats) {
                        // Existing chats are matched by their server id; the summary and
                        // lastPosted are overwritten on every fetch, with lastPosted converted
                        // from milliseconds.
                        DBChat dbChat = DBChat.loadByCyvitiaId(chat.chatId);

                        final boolean isChatNew = dbChat == null;
                        if (isChatNew) {
                            dbChat = new DBChat();
                            dbChat.cyvitiaChatId = chat.chatId;
                        }
                        dbChat.lastSummary = chat.lastSummary;
                        dbChat.lastPosted = new Date(chat.lastPosted);

                        final String userId = chat.lastUserId;
                        DBUser lastUser = DBUser.loadByCyvitiaId(userId);
                        if (lastUser == null) {
                            // The open transaction is committed while the user is fetched from the server, then reopened
                            final boolean fromLoader = ActiveAndroid.inTransaction();
                            // Writes made for earlier chats in this page are committed at this
                            // point, so a later failure only drops the work done after the
                            // reopened transaction began.
                            if (fromLoader) {
                                ActiveAndroid.setTransactionSuccessful();
                                ActiveAndroid.endTransaction();
                            }
                            lastUser = ProfileSync.fetchUserById(env, token, userId);
                            if (fromLoader) {
                                ActiveAndroid.beginTransaction();
                            }
                        }
                        dbChat.lastUser = lastUser;
                        dbChat.Save();

                        final List<DBUser> chatUsers;
                        // Membership rows are created only when the chat is first seen. Chats
                        // already stored reuse their existing ChatUser links from the database.
                        if (isChatNew) {
                            chatUsers = new ArrayList<DBUser>(chat.users.length);
                            for (final Chat.ChatUser user : chat.users) {
                                DBUser dbUser = DBUser.loadByCyvitiaId(user.userId);
                                if (dbUser == null) {
                                    dbUser = new DBUser();
                                    dbUser.cyvitiaUserId = user.userId;
                                    DataTypeUtils.populateFromJsonChatUser(dbUser, user, mediaUrl);
                                }

                                final DBChatUser chatUser = new DBChatUser();
                                chatUser.chat = dbChat;
                                chatUser.user = dbUser;
                                chatUser.Save();

                                chatUsers.add(dbUser);
                            }
                        } else {
                            chatUsers = new Select().from(DBUser.class).innerJoin(DBChatUser.class).on("ChatUser.user=User._id").where("ChatUser.chat=?", dbChat.getId()).execute();
                        }

                        // After a wipe, every chat needs a fresh standard stream, so the lookup is
                        // skipped. Otherwise a chat that already has a stream gets no new one and
                        // is left out of the returned items.
                        final DBChatStream stream = deleteAllChats ? null : new Select().from(DBChatStream.class).where("chat=?", dbChat.getId()).executeSingle();
                        if (stream == null) {
                            final DBChatStream chatStream = new DBChatStream();
                            chatStream.chat = dbChat;
                            chatStream.chatType = DBChatStream.TYPE.standard;
                            chatStream.Save();

                            // In the wipe case items are not collected here, because the whole
                            // table is reread afterwards.
                            if (!deleteAllChats) {
                                cyvitiaChatItems.add(createChatItem(dbChat, chatUsers, DBChatStream.TYPE.standard));
                            }
                        }
                        // The running counter is passed through AppUtils.throttleTransaction on
                        // every chat and replaced by its result.
                        throttle = AppUtils.throttleTransaction(throttle);
                    }

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    // The fetched list is cleared whether or not the writes succeeded, before the
                    // transaction is ended.
                    pageOfChats.clear();
                    ActiveAndroid.endTransaction();
                }
                // After a wipe, the returned items come from rereading every stored chat, not only
                // this page. A continued page returns just the chats that gained a new stream.
                items = deleteAllChats ? hasNoRemoteData() : cyvitiaChatItems;
            } else {
                // An empty page returns an empty list and leaves the database untouched, even for
                // a reload that would otherwise wipe the streams.
                items = Collections.emptyList();
            }

            return items;
        }
    }
}
