/*
 * Shows one chat's messages, filling the list from the local database through loader 1 and from
 * the server through loader 2, which stores fetched messages before returning them. onLoadFinished
 * decides after each load whether to request older or newer server pages and passes the batch to
 * populateList. populateList merges the batch into the adapter with date headers and progress rows
 * and keeps the scroll position. The chat ID sits in three bundles of the arguments, kept in step
 * by setChatId, and state-bundle flags stop remote requests once the server has nothing older or
 * newer. Arguments must come from createArguments, whose nested bundles several methods read.
 */
package com.cyvitia.core.activity.main.messages;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.R;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.activity.main.inbox.ScrollToPositionRunnable;
import com.cyvitia.core.api.MessageFetcher;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.datatype.dbmodel.DBChat;
import com.cyvitia.core.datatype.dbmodel.DBChatStream;
import com.cyvitia.core.datatype.dbmodel.DBChatUser;
import com.cyvitia.core.datatype.dbmodel.DBMessage;
import com.cyvitia.core.datatype.dbmodel.DBMessageStream;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.Message;
import com.cyvitia.core.fragment.BaseListFragment;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This fragment displays a list of Messages of specified chat.
 * <p/>
 * If chat ID is not specified in arguments, the fragment attempts to find the chat
 * with the specified user.
 */
public final class FragmentMessagesStream extends BaseListFragment implements LoaderManager.LoaderCallbacks<Object> {


    /*
    Fields: data & adapter
    ============================================================================================*/
    static Comparator<Message> postedComparator = new Comparator<Message>() {
        // Orders by the numeric posted value, oldest first, so server messages are stored and
        // returned in the same ascending order the database query uses.
        @Override public int compare(Message lhs, Message rhs) {
            return lhs.posted < rhs.posted ? -1 : lhs.posted == rhs.posted ? 0 : 1;
        }
    };

    /**
     * Set in onCreateView; holds the message input and the send button.
     */
    private MessagesViewHolder viewHolder;
    /**
     * Registered in onCreate for chat-updated and chat-ID-changed broadcasts, and unregistered in
     * onDestroy.
     */
    private MessagesStreamReceiver chatReceiver = new MessagesStreamReceiver(this);
    /**
     * Created in onCreate with a Handler bound to that thread's looper, so results are delivered
     * on that thread.
     */
    LocalResultReceiver resultReceiver;

    /*
    Constructor & creator
    ============================================================================================*/
    public FragmentMessagesStream() {
    }

    /**
     * Writes the chat ID to every place it is read: the top-level arguments used by getChatId and
     * onLoadFinished, and the two nested bundles handed to the database and remote loaders.
     * Precondition: the arguments were built by createArguments. Otherwise getBundle returns null
     * and the put throws a NullPointerException.
     */
    final void setChatId(String chatId) {
        Bundle args = getArguments();
        args.putString("chat_id", chatId);
        args.getBundle(":db_loader_args").putString("chat_id", chatId);
        args.getBundle(":remote_loader_args").putString("chat_id", chatId);
    }

    /**
     * Creates arguments for Fragment using given chat node ID or user ID.
     *
     * @param chatNodeId chat node ID
     * @param userSyncId chat user ID
     * @return arguments to channel to fragment
     */
    public static Bundle createArguments(String chatNodeId, String userSyncId) {
        Bundle args = new Bundle();

        args.putString("chat_id", chatNodeId);
        args.putString("chat_user_id", userSyncId);

        // Each loader gets its own bundle carrying both IDs. requestRemoteLoad later writes the
        // load_latest flag into the remote bundle only.
        Bundle dbLoaderArgs = new Bundle();
        dbLoaderArgs.putString("chat_id", chatNodeId);
        dbLoaderArgs.putString("chat_user_id", userSyncId);
        args.putBundle(":db_loader_args", dbLoaderArgs);

        Bundle dynamicLoaderArgs = new Bundle();
        dynamicLoaderArgs.putString("chat_id", chatNodeId);
        dynamicLoaderArgs.putString("chat_user_id", userSyncId);
        args.putBundle(":remote_loader_args", dynamicLoaderArgs);

        return args;
    }


    /*
    Activity Life Cycle
    ============================================================================================*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resultReceiver = new LocalResultReceiver(this, new Handler());

        // Registered on the activity, so the same activity must still be attached in onDestroy to
        // unregister it.
        IntentFilter chatFilter = new IntentFilter(CyvitiaService.ACTION_CHAT_UPDATED);
        chatFilter.addAction(CyvitiaService.ACTION_CHAT_ID_CHANGED);
        getActivity().registerReceiver(chatReceiver, chatFilter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(chatReceiver);
        super.onDestroy();
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    protected String getChatId() {
        // Falls back from chat ID to user ID to the superclass default. TextUtils.isEmpty treats
        // null and "" alike, so chat_id "" with chat_user_id "u1" returns "u1". Without arguments
        // the result is null.
        String chatId = null;
        if (getArguments() != null) {
            Bundle args = getArguments();

            chatId = args.getString("chat_id");
            if (TextUtils.isEmpty(chatId)) {
                chatId = args.getString("chat_user_id");
                if (TextUtils.isEmpty(chatId))
                    chatId = super.getDefaultChatId();
            }
        }
        return chatId;
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        View view = super.createContentView(R.layout.fragment_message_stream, inflater, container, savedInstanceState);

        viewHolder = new MessagesViewHolder(this, view);
        viewHolder.messageInput.addTextChangedListener(new MessageInputWatcher(this, viewHolder));
        // The send button starts hidden.
        viewHolder.sendButton.setVisibility(View.GONE);
        viewHolder.sendButton.setOnClickListener(new SendButtonListener(this, viewHolder));

        return view;
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setFastScrollEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter needs the activity, so it is built here rather than in onCreate. Type 17
        // fills the list while the chat has no messages.
        MessagesAdapter adapter = new MessagesAdapter(this, getActivity(), EventListAdapter.viewTypes);
        // 17: placeholder item shown while the chat has no messages
        adapter.setEmptyItem(17, StringResources.write_fist_message);
        setListAdapter(adapter);

        LoaderManager lm = getLoaderManager();
        // Only the database loader starts here. onLoadFinished decides whether a server load
        // follows.
        lm.initLoader(1, getArguments().getBundle(":db_loader_args"), this);

        // Shows the progress state until the first populateList call switches the list on.
        setListShownNoAnimation(false);
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override public Loader<Object> onCreateLoader(int id, Bundle args) {
        // ID 1 reads the database and ID 2 fetches from the server. Any other ID returns null.
        ApiLoader loader = null;
        switch (id) {
            case 1:
                loader = new DBLoaderChatMessages(getActivity(), args);
                break;
            case 2:
                loader = new RemoteLoaderChatMessages(getActivity(), args);
                break;
        }
        return loader;
    }
    @Override public void onLoadFinished(Loader<Object> loader, Object data) {
        //noinspection unchecked
        List<MessageEntry> messages = (List<MessageEntry>) data;
        Exception exception;
        Bundle args;
        switch (loader.getId()) {
            case 1:
                DBLoaderChatMessages dbLoader = (DBLoaderChatMessages) loader;
                exception = dbLoader.error;
                // With a database error the batch is not inserted. hasMore is true, so an existing
                // top progress row stays.
                if (exception != null)
                    populateList(messages, exception, true, false, true, false);
                else {
                    // An empty database asks the server for older messages. If no request starts
                    // (offline, or older data already flagged as exhausted), populateList runs
                    // with hasMore false. That path only drops a leading progress row.
                    if (messages.size() == 0) {
                        if (!requestRemoteLoad(false))
                            populateList(messages, exception, false, true, true, false);
                    } else {
                        // A top "load more" row appears only while online and until the server has
                        // reported no older data.
                        boolean showLoadMore = NetUtils.isOnline(getActivity())
                                && !getStateBundle().containsKey(":no_remote_older_data");

                        // The database query sorts by posted ascending, so the last entry is the
                        // newest message. A chat opened by user ID adopts that message's chat ID
                        // here, so later loads use it.
                        MessageEntry lastMsg = messages.get(messages.size() - 1);
                        if (TextUtils.isEmpty(getArguments().getString("chat_id")))
                            setChatId(lastMsg.message.chat.cyvitiaChatId);
                        // The chat's lastPosted being later than the newest stored message means
                        // newer messages exist on the server. The flag stays true only if a
                        // request actually started. It becomes hasSomeMore, which adds a bottom
                        // progress row.
                        boolean requestRemoteRefresh = lastMsg.message.posted.before(lastMsg.message.chat.lastPosted);
                        if (requestRemoteRefresh)
                            requestRemoteRefresh = requestRemoteLoad(true);
                        populateList(messages, exception, showLoadMore, false, true, requestRemoteRefresh);
                    }
                }
                break;
            case 2:
                RemoteLoaderChatMessages loaderChat = (RemoteLoaderChatMessages) loader;
                exception = loaderChat.error;
                args = loaderChat.args;
                // A missing load_latest flag means this page held older messages.
                boolean loadOlder = !args.getBoolean("load_latest", false);
                boolean showLoadMore = true;

                Bundle state = getStateBundle();
                if (!loadOlder) {
                    // Clears the direction flag from this loader's arguments once it has been
                    // read.
                    args.remove("load_latest");

                    showLoadMore = NetUtils.isOnline(getActivity()) && !state.containsKey(":no_remote_older_data");
                    // A successful but empty result sets the no-latest flag, which stops later
                    // requestRemoteLoad(true) calls. The fetch returns only messages not already
                    // stored, so a page of known messages also counts as empty.
                    if (exception == null && messages.size() == 0)
                        state.putBoolean(":no_remote_latest_data", true);
                } else {
                    // The top progress row survives only if this older page succeeded, had rows
                    // and the device is still online. Otherwise the server is marked as having
                    // nothing older.
                    showLoadMore = exception == null && messages.size() != 0 &&
                            NetUtils.isOnline(getActivity());
                    if (!showLoadMore)
                        state.putBoolean(":no_remote_older_data", true);
                }

                // Newer pages are appended at the bottom and older pages inserted at the top.
                // clear is false, so existing rows stay.
                populateList(messages, exception, showLoadMore, !loadOlder, false, false);
                // Destroying loader 2 lets requestRemoteLoad start another, since it only starts
                // one when getLoader(2) is null. After a successful fetch the database loader is
                // dropped as well.
                getLoaderManager().destroyLoader(2);
                if (exception == null)
                    getLoaderManager().destroyLoader(1);
                break;
        }
    }
    @Override public void onLoaderReset(Loader<Object> loader) {
        getClass().getName();
        new StringBuilder("Reset loader with ID: ").append(loader.getId());
    }

    /*
    Data list processor
    ============================================================================================*/

    private void populateList(Collection<MessageEntry> messages, Exception exception, boolean hasMore, boolean append, boolean clear, boolean hasSomeMore) {

        // Returns when the fragment is detached, because the steps below use the activity and the
        // list view.
        if (!isAdded()) {
            return;
        }

        MessagesAdapter listAdapter = (MessagesAdapter) getListAdapter();
        // Only a successful, non-empty batch is merged. Otherwise at most a leading progress row
        // is removed.
        if (exception == null && messages.size() > 0) {
            int position;
            // A saved position from the list state bundle is used once and then removed. Without
            // one, the selected row is used, or the first visible row when nothing is selected.
            if (listState.containsKey(":list_pos")) {
                position = listState.getInt(":list_pos");
                listState.remove(":list_pos");
            } else {
                position = getListView().getSelectedItemPosition();
                if (position < 0) {
                    position = getListView().getFirstVisiblePosition();
                }
            }

            // 17: placeholder, 19: progress, 31: own message, 32: received message, 33: date header
            ListItem placeholder = listAdapter.getCount() > 0 ? (ListItem) listAdapter.getItem(0) : null;
            if (placeholder != null && placeholder.type == 17) {
                listAdapter.remove(placeholder);
                // The removed row sat above the saved position, so the position moves up by one.
                if (position > 0) --position;
            }

            // clear wipes the adapter for a full database reload. Otherwise, unless more newer
            // rows are still expected, a trailing progress row flagged true (the bottom one from a
            // latest request) is dropped.
            if (clear) {
                listAdapter.clear();
            } else if (!hasSomeMore) {
                ListItem lastItem = listAdapter.getCount() > 0 ? (ListItem) listAdapter.getItem(listAdapter.getCount() - 1) : null;
                if (lastItem != null && lastItem.type == 19 &&
                        lastItem.data != null && (Boolean) lastItem.data) {
                    listAdapter.remove(lastItem);
                }
            }

            int index = 0;
            // hasMore keeps a single progress row flagged false at the top. index then starts
            // below it, so an older page is inserted under that row.
            if (hasMore) {
                ListItem firstItem = listAdapter.getCount() > 0 ? (ListItem) listAdapter.getItem(0) : null;
                if (firstItem == null || firstItem.type != 19)
                    listAdapter.insertItem(new ListItem(19, false), 0);
                ++index;
            } else if (!clear) {
                ListItem firstItem = listAdapter.getCount() > 0 ? (ListItem) listAdapter.getItem(0) : null;
                if (firstItem != null && firstItem.type == 19) {
                    listAdapter.remove(firstItem);
                    if (position > 0) --position;
                }
            }
            // A newer page is written after every existing row.
            if (append) index = listAdapter.getCount();

            DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());
            Calendar mCal = GregorianCalendar.getInstance();
            Calendar dCal = GregorianCalendar.getInstance();
            DBMessage msg;
            DBMessage lastMsg = null;
            // Messages whose user ID equals this ID become own rows (31); all others become
            // received rows (32).
            String userId = AppPreferences.getString(PrefKeys.USER_ID);

            // A date header at the insertion point is removed. The loop or the check after it
            // re-adds a header where the day actually changes.
            ListItem nextItem = index < listAdapter.getCount() ? (ListItem) listAdapter.getItem(index) : null;
            if (nextItem != null && nextItem.type == 33) {
                listAdapter.remove(nextItem);
            }
            // The message row just above the insertion point seeds lastMsg, so the first new
            // message gets a header only on a day change. Previous day-of-year 100 and new 100: no
            // header. New 101: header.
            ListItem item = index > 0 ? (ListItem) listAdapter.getItem(index - 1) : null;
            if (item != null && (item.type == 31 || item.type == 32)) {
                lastMsg = (DBMessage) item.data;
            }

            // Counts every inserted row, headers included, so the scroll position can be shifted
            // past rows inserted above it.
            int added = 0;
            for (MessageEntry entry : messages) {
                msg = entry.message;
                mCal.setTime(msg.posted);
                boolean isNextDay = lastMsg == null;
                if (!isNextDay) {
                    dCal.setTime(lastMsg.posted);
                    // Compares only the day-of-year fields of the two dates.
                    isNextDay = dCal.get(Calendar.DAY_OF_YEAR) != mCal.get(Calendar.DAY_OF_YEAR);
                }
                if (isNextDay) {
                    listAdapter.insertItem(new ListItem(33, dateFormat.format(mCal.getTime())), index);
                    ++added;
                    ++index;
                }

                if (userId.equals(msg.user.cyvitiaUserId)) {
                    item = new ListItem(31, msg, entry.type);
                } else {
                    item = new ListItem(32, msg, entry.type);
                }
                listAdapter.insertItem(item, index);
                ++added;
                ++index;
                lastMsg = msg;
            }

            // Checks the row below the last inserted message. A header there is dropped when the
            // message under it falls on the same day as the last new message. A message row there
            // on a different day gets a header in front of it.
            dCal.setTime(lastMsg.posted);
            nextItem = listAdapter.getCount() > index ? (ListItem) listAdapter.getItem(index) : null;
            if (nextItem != null) {
                if (nextItem.type == 33) {
                    ListItem followingItem = listAdapter.getCount() > index + 1 ? (ListItem) listAdapter.getItem(index + 1) : null;
                    mCal.setTime(((DBMessage) followingItem.data).posted);
                    boolean sameDay = dCal.get(Calendar.DAY_OF_YEAR) == mCal.get(Calendar.DAY_OF_YEAR);
                    if (sameDay) {
                        listAdapter.remove(nextItem);
                        --added;
                    }
                } else if (nextItem.type == 32 || nextItem.type == 31) {
                    mCal.setTime(((DBMessage) nextItem.data).posted);
                    boolean isNextDay = dCal.get(Calendar.DAY_OF_YEAR) != mCal.get(Calendar.DAY_OF_YEAR);
                    if (isNextDay) {
                        listAdapter.insertItem(new ListItem(33, dateFormat.format(mCal.getTime())), index);
                        ++added;
                    }
                }
            }

            // This bottom row is flagged true, which is how the trailing-row check above
            // recognises it on the next batch.
            if (hasSomeMore) {
                listAdapter.addItem(new ListItem(19, true));
            }

            // With no usable position, scrolls to the last row. Appending keeps the position.
            // Prepending shifts it by the inserted rows: position 3 with 5 rows added above gives
            // 8.
            int targetPosition = position < 0 ? listAdapter.getCount() - 1 : append ? position : position + added;

            // The adapter is notified once after all edits. The scroll is posted so it runs after
            // the list has laid out the new rows.
            listAdapter.notifyDataSetChanged();
            getListView().post(new ScrollToPositionRunnable(this, targetPosition));

        } else if (!hasMore && listAdapter.getCount() > 0) {
            // A failed or empty batch with no more older data removes a leading progress row.
            ListItem placeholder = (ListItem) listAdapter.getItem(0);
            if (placeholder.type == 19) listAdapter.remove(placeholder);
        }

        // The list appears with animation only when the fragment is resumed and visible to the
        // user.
        if (isResumed() && getUserVisibleHint()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    /**
     * Send request for messages to server.
     *
     * @param latest <code>true</code> - request latest chat messages; otherwise -request older messages
     */
    boolean requestRemoteLoad(boolean latest) {
        // Returns false when offline or when the server is already flagged as empty in the
        // requested direction.
        if (!NetUtils.isOnline(getActivity()))
            return false;

        if (getStateBundle().containsKey(latest ? ":no_remote_latest_data" : ":no_remote_older_data"))
            return false;

        // A new request starts only when no remote loader exists. If one is running the method
        // still returns true, treating the request as pending. The direction goes into the remote
        // argument bundle that the new loader receives.
        Loader<Object> loader = getLoaderManager().getLoader(2);
        if (loader == null) {
            Bundle args = getArguments();
            args = args.getBundle(":remote_loader_args");
            args.putBoolean("load_latest", latest);

            getLoaderManager().restartLoader(2, args, this);
        }
        return true;
    }

    /**
     * Restarts the database loader, or destroys it when the fragment is not visible.
     */
    final void restartDbLoader() {
        // When the fragment is visible, loader 1 is restarted with the database arguments. When it
        // is not visible but still has an activity, the loader is destroyed.
        Bundle args = getArguments();
        args = args.getBundle(":db_loader_args");
        if (isVisible()) {
            if (getUserVisibleHint())
                getLoaderManager().restartLoader(1, args, this);
            else
                getLoaderManager().restartLoader(1, args, this);
        } else if (getActivity() != null) {
            getLoaderManager().destroyLoader(1);
        }
    }


    /*
    Static Helpers
    ============================================================================================*/
    static class DBLoaderChatMessages extends ApiLoader {

        /**
         * Finds the chat by chat ID when one is given, otherwise by user ID. With no matching chat
         * the result is an empty list.
         */
        @Override protected final Object load() {
            DBChat chat;
            String chatId = args.getString("chat_id");
            if (TextUtils.isEmpty(chatId)) {
                String userId = args.getString("chat_user_id");
                chat = findChatByUserId(userId);
            } else
                chat = DBChat.loadByCyvitiaId(chatId);

            if (chat != null)
                return loadMessages(chat);
            else
                return Collections.emptyList();
        }

        public DBLoaderChatMessages(Context context, Bundle args) {
            super(context, args);
        }
    }

    /**
     * Joins chat users to users on the user row ID and takes a single matching row. Returns null
     * for an empty ID or no match.
     */
    static DBChat findChatByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) return null;

        From fromChatUser = new Select("ChatUser.*").from(DBChatUser.class)
                .innerJoin(DBUser.class).on("ChatUser.user=User._id")
                .where("User.cyvitiaUserId=?", userId);
        DBChatUser chatUser = fromChatUser.executeSingle();
        return chatUser != null ? chatUser.chat : null;
    }

    static List<MessageEntry> loadMessages(DBChat chat) {
        List<MessageEntry> list;
        // Inner-joins each message to its stream row to read messageType, so messages without a
        // stream row are left out. Ordering by posted ascending lets onLoadFinished take the
        // newest message as the last entry.
        From fromChatStream = new Select("Message.*, MessageStream.messageType").from(DBMessage.class)
                .innerJoin(DBMessageStream.class).on("MessageStream.message=Message._id")
                .where("Message.chat=?", chat.getId())
                .orderBy("Message.posted asc");

        Cursor cursor = Cache.openDatabase().rawQuery(fromChatStream.toSql(), fromChatStream.getArguments());
        try {
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<MessageEntry>(cursor.getCount());

                int communicationTypeIndex = cursor.getColumnIndex("messageType");
                DBMessage item;
                DBMessageStream.TYPE type;
                do {
                    item = new DBMessage();
                    item.loadFromCursor(cursor);
                    // Builds the enum from the stored string; valueOf throws for any name the enum
                    // lacks.
                    type = DBMessageStream.TYPE.valueOf(cursor.getString(communicationTypeIndex));
                    list.add(new MessageEntry(item, type));
                } while (cursor.moveToNext());

            } else {
                list = Collections.emptyList();
            }

        } finally {
            // The cursor is closed in finally, so it is released even when reading a row throws.
            if (cursor != null) cursor.close();
        }
        return list;
    }

    static class RemoteLoaderChatMessages extends ApiLoader {

        @Override protected final Object load() {
            return fetchRemoteMessages();
        }

        /**
         * Returns an empty list for an invalid chat ID or a chat the server does not list either.
         * A chat not stored locally (opened from a notification) is stored with the conversations
         * list's refresh first. Outbox chats are rejected with an exception.
         */
        private List<MessageEntry> fetchRemoteMessages() {
            List<MessageEntry> entries;
            String chatId = args.getString("chat_id");
            if (!CyvitiaService.isCyvitiaId(chatId))
                return Collections.emptyList();
            DBChat chat = DBChat.loadByCyvitiaId(chatId);
            // A chat not yet stored locally triggers a top-of-list chats fetch, after which the
            // lookup runs again.
            if (chat == null) {
                Bundle chatsArgs = new Bundle();
                chatsArgs.putSerializable("arg_request_direction", FragmentPaginatedSwipeListBase.REQUEST_DIRECTION.RequestFromTop);
                FragmentMessagesChatsList.RemoteLoaderChats.fetchRemoteChats(chatsArgs);
                chat = DBChat.loadByCyvitiaId(chatId);
            }
            if (chat == null)
                return Collections.emptyList();

            From fromChatStream = new Select().from(DBChatStream.class)
                    .innerJoin(DBChat.class).on("ChatStream.chat=Chat._id")
                    .where("Chat.cyvitiaChatId=?", chatId);
            // Relies on a stream row existing for every stored chat.
            DBChatStream chatStream = fromChatStream.executeSingle();
            if (chatStream.chatType == DBChatStream.TYPE.outbox) {
                throw new IllegalArgumentException("Fake chat with id: " + chatId);
            }

            // Page size comes from the constructor. load_latest picks newer messages instead of
            // older ones.
            int pageSize = args.getInt("arg_request_page_size");
            boolean forward = args.getBoolean("load_latest", false);

            Environment env = Application.getEnvironment();
            List<Message> messages = MessageFetcher.fetchMessages(env, AppPreferences.getString(PrefKeys.ACCESS_TOKEN),
                    chat, pageSize, forward);

            if (messages.size() > 0) {
                entries = new ArrayList<MessageEntry>(messages.size());
                // Sorted oldest first, so entries come out in the same order as loadMessages.
                Collections.sort(messages, postedComparator);
                int count = 0;
                try {
                    // All saves share one transaction. If anything throws before
                    // setTransactionSuccessful, endTransaction in finally rolls the saves back.
                    ActiveAndroid.beginTransaction();
                    Uri mediaUrl = env.config.getUrls().getMedia();

                    DBMessage chatMessage;
                    DBMessageStream chatDetails;
                    for (Message message : messages) {
                        // Messages already stored under the same server ID are skipped. The
                        // returned list holds only new messages, each with a standard stream row.
                        if (DBMessage.loadByCyvitiaId(message.messageId) == null) {
                            chatMessage = MessageMapper.createMessage(chat, mediaUrl, message);
                            chatMessage.Save();
                            chatDetails = new DBMessageStream();
                            chatDetails.message = chatMessage;
                            chatDetails.messageType = DBMessageStream.TYPE.standard;
                            chatDetails.Save();
                            entries.add(new MessageEntry(chatMessage, DBMessageStream.TYPE.standard));
                            count = AppUtils.throttleTransaction(count);
                        }
                    }
                    messages.clear();
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

            } else {
                entries = Collections.emptyList();
            }

            return entries;
        }

        public RemoteLoaderChatMessages(Context context, Bundle args) {
            super(context, args);
            // Every remote request asks the server for 25 messages.
            this.args.putInt("arg_request_page_size", 25);
        }
    }

    /**
     * {@link ResultReceiver} for receiving results from local background tasks.
     */
    static class LocalResultReceiver extends ResultReceiver {
        final FragmentMessagesStream stream;

        public LocalResultReceiver(FragmentMessagesStream stream, Handler handler) {
            super(handler);
            this.stream = stream;
        }

        /**
         * Ignored once the fragment is detached. RESULT_OK means the message was queued; the
         * database loader is then reloaded. Any other code shows a failure toast.
         */
        @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A detached fragment has no activity for the toast or the loader.
            if (!stream.isAdded()) return;
            int messageId;
            if (resultCode == Activity.RESULT_OK) {
                messageId = StringResources.message_queued;
                // A returned chat ID replaces the current one before the reload, so a chat opened
                // by user ID reads by chat ID from then on.
                if (resultData.containsKey("result_chat_id"))
                    stream.setChatId(resultData.getString("result_chat_id"));
                stream.restartDbLoader();
            } else {
                messageId = StringResources.error_message_queue_failed;
            }
            Toast.makeText(stream.getActivity(), messageId, Toast.LENGTH_SHORT).show();
        }
    }
}
