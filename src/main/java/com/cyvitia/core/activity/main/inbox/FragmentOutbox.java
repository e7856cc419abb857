package com.cyvitia.core.activity.main.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.datatype.dbmodel.DBChatUser;
import com.cyvitia.core.datatype.dbmodel.DBMessage;
import com.cyvitia.core.datatype.dbmodel.DBNewsComment;
import com.cyvitia.core.datatype.dbmodel.DBOutboxComment;
import com.cyvitia.core.datatype.dbmodel.DBOutboxForum;
import com.cyvitia.core.datatype.dbmodel.DBOutboxMessage;
import com.cyvitia.core.datatype.dbmodel.DBOutboxPost;
import com.cyvitia.core.datatype.dbmodel.DBPostComment;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.BaseListFragment;
import com.cyvitia.core.viewholder.ItemRenderer;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;

/**
 * Shows the list of items that have not been uploaded to the server yet.
 * This list is read from the local database and does not make a server call.
 */
public class FragmentOutbox extends BaseListFragment implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Keys are the ListItem types the loader produces: 7 note, 1 posts, 4 forums, 2 post comments,
     * 3 news comments, 5 messages, 6 empty text. One map is shared by every instance.
     */
    private static final SortedMap<Integer, ItemRenderer> itemTypes = new ItemTypeMap();
    /**
     * Registered on the activity in onCreate and removed in onDestroy, so it only lives while the
     * fragment exists.
     */
    private BroadcastReceiver receiver = new OutboxReceiver(this);

    /** Loads the list of items that have not been uploaded to the server yet */
    static class LocalDBLoader extends ApiLoader {

        /**
         * For a given list type, performs the query and adds its results to the list data
         */
        private static void addQueryResults(From query, List<ListItem> into, int desiredType) {
            // Every row the query returns becomes one ListItem of desiredType, appended in query
            // order after whatever is already in the list.
            List<? extends Model> results = query.execute();
            for (Model result : results) {
                into.add(new ListItem(desiredType, result));
            }
            // This empties only the returned list. The models have already been handed to the new
            // ListItems.
            results.clear();
        }

        /**
         * Constructor taking the context to load from.
         */
        public LocalDBLoader(Context context, Bundle extras) {
            super(context, extras);
        }

        /**
         * The adapter shows items in the order they are added, so this order is the display order:
         * note, posts, forums, post comments, news comments, then messages.
         */
        @Override
        protected final Object load() {
            // The current user's id is used only to exclude them when looking up a message's
            // recipient.
            final String userId = args.getString("arg_user_id");
            //We create our list in order
            List<ListItem> data = new LinkedList<ListItem>();
            //We add the note first
            if ( ! args.getBoolean("hide_note", false))data.add(new ListItem(7, Integer.valueOf(StringResources.outbox_note)));
            //We gather the list of data
            addQueryResults(
                    new Select().from(DBOutboxPost.class).where("(flags & ?)!=0", Integer.valueOf(2))
                            .and("(flags & ?)=0", Integer.valueOf(32)), data, 1);
            // In SQLite, & binds tighter than =, so this reads as (flags & 1) = 0. Note that
            // forums test a different bit than posts.
            addQueryResults(new Select().from(DBOutboxForum.class).where("flags & ? = 0", Integer.valueOf(1)), data, 4);
            //Now our comments
            addQueryResults(new Select().from(DBPostComment.class).innerJoin(DBOutboxComment.class)
                            .on("PostComment._id=OutboxComment.tableId")
                            .where("OutboxComment.type=?", DBOutboxComment.TYPE.Post.name())
                            .and("(OutboxComment.flags & ?)!= 0", Integer.valueOf(2))
                            .and("(OutboxComment.flags & ?)=0", Integer.valueOf(4)),
                    data, 2);
            // The type column is matched against the enum constant's name, so renaming a TYPE
            // constant stops matching rows already stored. The joins also depend on the table
            // names PostComment, NewsComment and OutboxComment.
            addQueryResults(new Select().from(DBNewsComment.class).innerJoin(DBOutboxComment.class)
                            .on("NewsComment._id=OutboxComment.tableId")
                            .where("OutboxComment.type=?", DBOutboxComment.TYPE.News.name())
                            .and("(OutboxComment.flags & ?)!= 0", Integer.valueOf(2))
                            .and("(OutboxComment.flags & ?)=0", Integer.valueOf(4)),
                    data, 3);
            //Our messages are a bit more complex.  We first query all messages that are not yet posted
            final List<DBMessage> messages = new Select().from(DBMessage.class).innerJoin(DBOutboxMessage.class).on("OutboxMessage.message=Message._id")
                    .where("(OutboxMessage.flags & ?)=0", Integer.valueOf(1)).execute();
            // This runs one extra user query per pending message.
            for (DBMessage msg : messages) {
                //For each message, we do need to get the recipient.
                //We do that by getting the other user in the recipients
                DBUser user = new Select().from(DBUser.class).innerJoin(DBChatUser.class).on("ChatUser.user=User._id")
                        .where("ChatUser.chat=?", msg.chat.getId()).and("User.cyvitiaUserId!=?", userId).executeSingle();
                // executeSingle yields the first match or null. In a chat with several other
                // members, only one of them is shown as the recipient.
                if (user == null) {
                    //Without another chat user the message is skipped
                    continue;
                }
                // Message rows carry both the message and the recipient user.
                data.add(new ListItem(5, msg, user));
            }
            //Finally, we return our data
            return data;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter intentFilter = new IntentFilter(CyvitiaService.ACTION_OUTBOX_CHANGED);
        // The receiver is registered on the activity, so onDestroy must unregister it from that
        // same activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    public static Bundle newArguments( String cyvitiaUserId) {
        final Bundle args = new Bundle();
        args.putString("arg_user_id", cyvitiaUserId);
        // The preference is read once, when the arguments are built. Changing it later does not
        // affect an existing fragment's arguments.
        args.putBoolean("hide_note", AppPreferences.getBoolean("hide_outbox_note"));
        return args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is set before super.onActivityCreated, and the list stays hidden until the
        // first load finishes.
        final OutboxAdapter adapter = new OutboxAdapter(this, getActivity(), itemTypes);
        // Type 6 matches the empty-list renderer in ItemTypeMap.
        adapter.setEmptyItem(6, Integer.valueOf(StringResources.list_empty_outbox));
        setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
        setListShownNoAnimation(false);
        getListView().setVerticalScrollBarEnabled(false);
        // Loader id 1 must match the ids handled in onCreateLoader and onLoadFinished. initLoader
        // reuses an existing loader instead of querying again.
        getLoaderManager().initLoader(1, getArguments(), this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle extras) {
        // An unknown id returns null.
        Loader<Object> callback = null;
        switch (id) {
            case 1:
                // The cast goes through the raw Loader type to reach Loader<Object>.
                callback = (Loader<Object>) (Loader) new LocalDBLoader(getActivity(), extras);
                break;
        }
        return callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case 1:
                ApiLoader apiLoader = (ApiLoader)loader;
                List<ListItem> posts = (List<ListItem>)data;
                final Exception exc = apiLoader.error;
                // If the fragment is detached, nothing is touched, including the list visibility.
                if (!isAdded()) {
                    break;
                }
                final ItemAdapter adapter = (ItemAdapter)getListAdapter();
                final boolean error = exc != null;
                if (!error && adapter != null && posts != null) {
                    //First, we determine the position we need to scroll to
                    final int listPos;
                    // A saved position is used only when there are rows, and only once, because
                    // its key is removed. Otherwise the current selection is kept.
                    if (posts.size() > 0 && listState.containsKey(":list_pos")) {
                        listPos = listState.getInt(":list_pos");
                        listState.remove(":list_pos");
                    } else {
                        listPos = getListView().getSelectedItemPosition();
                    }
                    //We add the posts to the list.
                    adapter.setNotifyOnChange(false);
                    // Change notification is off while clearing and refilling, so the list redraws
                    // a single time.
                    adapter.clear();
                    for (ListItem post : posts) {
                        adapter.addItem(post);
                    }
                    // This is the single redraw. The scroll posted after it runs once the list has
                    // processed the new rows.
                    adapter.notifyDataSetChanged();
                    //We scroll to the proper place.
                    getListView().post(new ScrollToPositionRunnable(this, listPos));
                }
                // The list is shown even on an error or null data, so the progress view never
                // stays up.
                if (isResumed()) setListShown(true);
                else setListShownNoAnimation(true);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}
