package com.cyvitia.core.activity.main.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.activeandroid.Model;
import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.EventCheckInEvent;
import com.cyvitia.core.application.NewsLikeEvent;
import com.cyvitia.core.application.PostLikeEvent;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.viewholder.CaptionItemRenderer;
import com.cyvitia.core.viewholder.CommentEntryRenderer;
import com.cyvitia.core.viewholder.CommentaryHolder2;
import com.cyvitia.core.viewholder.ImagePostRenderer;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.LoadOlderRenderer;
import com.cyvitia.core.viewholder.PostHolder2;
import com.cyvitia.core.viewholder.ProgressViewFactory;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBPost.TYPE;
import com.cyvitia.core.fragment.BaseListFragment;
import com.cyvitia.core.util.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class is a fragment for showing a list of comments
 */
public final class FragmentCommentsStreamList extends BaseListFragment implements LoaderManager.LoaderCallbacks<Object> {
    
    // Supported comment types
    /**
     * The data type of {@link ListItem}
     */
    public enum DATA_TYPE {
        /* posts */
        ImagePost, TextPost,
        /* commentary */
        NewsPost,
        /* others */
        LoadOlderComments, CommentCaption, CommentEntry, 
        ProgressLatest
    }
        
    // Comment renderers map a list of item types to their respective item renderers
    private static final SortedMap<Integer, ItemRenderer> commentRenderers;
    static { //These renderers are compatible with list item type(DATA_TYPE)
        // Keys are DATA_TYPE ordinals, which is also what ListItem.type stores. Reordering the
        // enum changes the keys, and every type that can appear in the list needs an entry here.
        commentRenderers = new TreeMap<Integer, ItemRenderer>() {{
        	/* posts */
            put(DATA_TYPE.ImagePost.ordinal(), ImagePostRenderer.RENDERER); 
            put(DATA_TYPE.TextPost.ordinal(), PostHolder2.RENDERER);
            /* commentary */
            put(DATA_TYPE.NewsPost.ordinal(), CommentaryHolder2.RENDERER);        
            /* others */
            put(DATA_TYPE.LoadOlderComments.ordinal(), LoadOlderRenderer.RENDERER);
            put(DATA_TYPE.CommentCaption.ordinal(), CaptionItemRenderer.RENDERER);
            put(DATA_TYPE.CommentEntry.ordinal(), CommentEntryRenderer.RENDERER);
            put(DATA_TYPE.ProgressLatest.ordinal(), ProgressViewFactory.RENDERER);
        }};
    }

    /**
     * This handles the posted and deleted broadcasts registered in onStart. It reloads only when
     * the broadcast's post_id matches this fragment's item.
     */
    BroadcastReceiver commentsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle itemData = getArguments();
            if (itemData == null)
                return;

            Bundle extras = intent.getExtras();
            String cyvitiaId = extras.getString("post_id");

            if (cyvitiaId != null && cyvitiaId.equals(itemData.getString(":arg_cyvitia_id")))
                refreshComments(cyvitiaId, null);
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getCyvitiaId() {
        return getArguments() != null ? getArguments().getString(":arg_cyvitia_id") : null;
    }
    
    /**
     * These keys must match the ones read in getCyvitiaId, onActivityCreated and the receiver.
     */
    public static Bundle newArguments(String cyvitiaEventId, String cyvitiaId, Class<? extends Model> modelClass) {
        Bundle args = new Bundle();
        args.putString(":arg_cyvitia_event_id", cyvitiaEventId);
        args.putString(":arg_cyvitia_id", cyvitiaId);
        args.putSerializable(":arg_model_class", modelClass);
        
        return args;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        
        view.setBackgroundResource(R.color.default_listview_bg);
        ListView  listView = getListView();
        listView.setCacheColorHint(getResources().getColor(R.color.default_listview_bg));
        listView.setSelector(android.R.color.transparent);
    }

    /** The DB loader's arguments for the target the fragment arguments name. */
    private static Bundle dbLoaderArgs(Bundle targetsArgs) {
        return CommentStreamHelper.DBCommentsLoader.newArguments(targetsArgs.getString(":arg_cyvitia_event_id"), targetsArgs.getString(":arg_cyvitia_id"), (Class<? extends Model>)targetsArgs.getSerializable(":arg_model_class"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new CommentStreamAdapter(this, getActivity(), commentRenderers));
        
        getListView().setVerticalScrollBarEnabled(false);

        // Get targets in DB
        Bundle targetsArgs = getArguments();
        if (targetsArgs != null) {
            Bundle dbArgs = dbLoaderArgs(targetsArgs);
        	// Loader id 1 is the DB loader and id 2 is the remote loader, as mapped in
        	// onCreateLoader.
        	getLoaderManager().initLoader(1, dbArgs, this);
            // The list stays hidden until the first DB result arrives in onLoadFinished.
            setListShownNoAnimation(false);
        }
    }

    /**
     * Find the position of the next item of a desired type starting from either end of the list
     * @param type the type of the desired item to be found
     * @param forward if true, the search starts from the beginning of the list towards the end, else only the last item of the list is checked
     * @param maxRoundsToSearch the maximum number of items to check; a negative value checks up to the whole list
     * @return the position/index of the found item in the list. If the desired item is not found or if the list is empty, it returns -1.
     */
    private int findItemPosition(DATA_TYPE type, boolean forward, int maxRoundsToSearch) { 
        // An empty adapter returns -1 before any item is read. A backward search checks only the
        // last item, whatever maxRoundsToSearch is. A forward search with 3 checks indices 0 to 2
        // and stops at the end of the list.
        CommentStreamAdapter adapter = (CommentStreamAdapter)getListAdapter();
        if (adapter.getCount() == 0)
            return -1;
        
        int position = forward ? 0 : (adapter.getCount() - 1);
        int round = maxRoundsToSearch < 0 ? adapter.getCount() : maxRoundsToSearch;
        while (round > 0) {
            ListItem item = (ListItem)adapter.getItem(position);
            if (item.type == type.ordinal()) 
                return position;
            
            if (forward) {
                if (++position >= adapter.getCount())
                    break;
            } else {
                break;
            }
            
            --round;
        }
        
        return -1;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(CyvitiaService.ACTION_CYVITIA_POSTED);
        filter.addAction(CyvitiaService.ACTION_CYVITIA_DELETED);
        // The receiver is registered in onStart and unregistered in onStop. Each call needs the
        // other.
        getActivity().registerReceiver(commentsReceiver, filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(commentsReceiver);
        
        EventBus.getDefault().unregister(this);
        // The remote loader does not outlive onStop, so its results are never delivered to a
        // stopped fragment.
        getLoaderManager().destroyLoader(2);
        
        super.onStop();
    }

    // These methods handle the various EventBus events the fragment listens to.

    /**
     * Called when an event check-in result is received.
     * @param event the event object
     */
    public void onEventMainThread(EventCheckInEvent event) {
        refreshComments(event.event.cyvitiaEventId, event.error);
    }

    /**
     * Called when a news like result is received.
     * @param event the event object
     */
    public void onEventMainThread(NewsLikeEvent event) {
        refreshComments(event.news.cyvitiaNewsId, event.error);
    }
    
    /**
     * Called when a post like result is received.
     * @param event the event object
     */
    public void onEventMainThread(PostLikeEvent event) {
        refreshComments(event.post.cyvitiaPostId, event.error);
    }

    /**
     * This method handles how the fragment refreshes the comment stream.<br/>
     * While visible, the DB loader is restarted; otherwise it is destroyed.
     * @param cyvitiaId the cyvitiaId of the item to check if it's already loaded into the fragment
     * @param error an exception that was encountered during a request
     */
    private void refreshComments(String cyvitiaId, Exception error) {
        // Only events for this fragment's item trigger a reload.
        String id = getArguments().getString(":arg_cyvitia_id");
        
        if (id.equals(cyvitiaId)) {
            if (isVisible()) {
                // The error toast appears only when the fragment is both visible and marked
                // visible to the user.
                if (getUserVisibleHint() && error != null) {
                    // Show error message
                    Toast.makeText(getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
                }
                
                ApiLoader<?> loader = (ApiLoader<?>)getLoaderManager().getLoader(1);
                if (loader != null) {
                    // The DB loader is restarted with the args it was first created with, so it
                    // reloads the same target. If it was dropped, it is created again from the
                    // fragment arguments.
                    getLoaderManager().restartLoader(1, loader.args, this);
                } else {
                    getLoaderManager().initLoader(1, dbLoaderArgs(getArguments()), this);
                }
            } else if (getActivity() != null) {
                // When the fragment is not visible, the DB loader is dropped instead of reloaded.
                // The activity check is there because getLoaderManager needs the fragment
                // attached.
                getLoaderManager().destroyLoader(1);
            }
        }
    }
    
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        ApiLoader<?> loader = null;

        switch(id) {
            case 1:
                loader = new CommentStreamHelper.DBCommentsLoader(getActivity(), args);
                break;

            case 2:
                loader = new CommentStreamHelper.RemoteCommentsLoader(getActivity(), args);
                break;
        }

        // An id other than 1 or 2 returns null.
        return (Loader<Object>)loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object obj) {
        switch(loader.getId()) {
            case 1:
            {
                CommentStreamHelper.DBCommentsLoader commentsLoader = (CommentStreamHelper.DBCommentsLoader)loader;

                Exception error = commentsLoader.error;
                
                // The ProgressLatest row is shown after the DB rows until a remote load of the
                // latest comments has succeeded.
                boolean reachedLatest = getStateBundle().containsKey(":no_remote_latest_data") ? false : true;
                Collection<ListItem> comments = (Collection<ListItem>)obj;

                int listPos = ListView.INVALID_POSITION;

                if (isAdded()) {
                    CommentStreamAdapter adapter = (CommentStreamAdapter)getListAdapter();

                    if (error == null) {
                        // A restored list position is used once and then removed, so later loads
                        // keep the current selection instead.
                        if (listState.containsKey(":list_pos")) {
                            listPos = listState.getInt(":list_pos");
                            listState.remove(":list_pos");

                        } else {
                            listPos = getListView().getSelectedItemPosition();
                        }
                        
                        // Change notifications are turned off during the batch so the list redraws
                        // once, at notifyDataSetChanged.
                        adapter.setNotifyOnChange(false);
                        
                        // Load the comments
                        adapter.clear();
                        for (ListItem comment : comments) {
                            adapter.addItem(comment);
                        }
                        
                        if (reachedLatest) {
                            // Add progress item at the end
                            adapter.addItem(new ListItem(DATA_TYPE.ProgressLatest.ordinal(), null));
                        }

                        adapter.notifyDataSetChanged();
                        
                        final int selection = listPos;
                        // The selection is posted so it runs after the list has laid out the new
                        // data. It is skipped if the view was destroyed in the meantime.
                        getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null)
                                    setSelection(selection);
                            }
                        });
                    }
                   
                    // The fade-in animation runs only when the user can see the fragment.
                    if (isResumed() && getUserVisibleHint()) {
                        setListShown(true);
                    } else {
                        setListShownNoAnimation(true);
                    }
                }

                break;
            }

            case 2:
            {
                CommentStreamHelper.RemoteCommentsLoader commentsLoader = (CommentStreamHelper.RemoteCommentsLoader)loader;
                
                Exception error = commentsLoader.error;
                
                // Get page size
                int size = commentsLoader.args.getInt("arg_request_page_size", 15);
                
                // Get direction of page loading
                CommentStreamHelper.RemoteCommentsLoader.Request request = commentsLoader.request;

                Collection<ListItem> comments = (Collection<ListItem>)obj;
                Model target = commentsLoader.target;

                int listPos = ListView.INVALID_POSITION;

                // A FromBottom request loads the latest comments and appends them. Any other
                // request loads older comments and inserts them near the top.
                if (request == CommentStreamHelper.RemoteCommentsLoader.Request.FromBottom) {
                    if (isAdded()) {
                        CommentStreamAdapter adapter = (CommentStreamAdapter)getListAdapter();

                        if (error != null) {
                            // The toast and removal of the progress row happen only when
                            // handleServerError returns true.
                            if (AppUtils.handleServerError(error, getActivity())) {
                                // Show error message
                                Toast.makeText(getActivity(), StringResources.error_loading_latest_comments, Toast.LENGTH_SHORT).show();

                                // Remove progress item at the end
                                int pos = findItemPosition(DATA_TYPE.ProgressLatest, false, 1);
                                if (pos >= 0)
                                    adapter.remove((ListItem)adapter.getItem(pos));
                            }

                        } else {
                            if (listState.containsKey(":list_pos")) {
                                listPos = listState.getInt(":list_pos");
                                listState.remove(":list_pos");

                            } else {
                                listPos = getListView().getSelectedItemPosition();
                            }

                            adapter.setNotifyOnChange(false);
                            
                            // Get the number of comments from the target item
                            int numComments = 0;

                            if (target instanceof DBPost) {
                                numComments = ((DBPost)target).numComments;
                                    
                                // Make sure the target post is first in list
                                int type = TYPE.photo.equals(((DBPost)target).type) ? DATA_TYPE.ImagePost.ordinal() : DATA_TYPE.TextPost.ordinal();
                                // The target row is inserted at index 0 only if the first row is
                                // not already of that type, so reloads do not duplicate it.
                                if (adapter.getCount() == 0 || ((ListItem)adapter.getItem(0)).type != type) {
                                    adapter.insertItem(new ListItem(type, target), 0);
                                }
                                
                            } else if (target instanceof DBNews) {
                                DBNews news = (DBNews)target;
                                numComments = news.numComments;
                            }
                            
                            // Remove progress item at the end
                            int pos = findItemPosition(DATA_TYPE.ProgressLatest, false, 1);
                            if (pos >= 0)
                                adapter.remove((ListItem)adapter.getItem(pos));

                            // The last index equals the row count minus the target row at index 0.
                            // For example, a post, a caption and 5 comments give 7 rows and pos 6.
                            // Subtracting the caption below leaves 5 real comments.
                            pos = adapter.getCount() - 1;
                            
                            // The number of current comments not including loading/caption items
                            int realLoadedComments = pos;
                            
                            // Check if there are older comments to load
                            int optionLoadOlder = findItemPosition(DATA_TYPE.LoadOlderComments, true, 3);
                            if (optionLoadOlder >= 0)
                                --realLoadedComments;

                            // Check if we have a comments caption
                            int captionComments = findItemPosition(DATA_TYPE.CommentCaption, true, 3);
                            if (captionComments >= 0)
                                --realLoadedComments; // Do not count it as comment

                            // Show "Load older" option only when there are more comments than loaded
                            if (numComments > realLoadedComments + comments.size()) {
                                // Add optionLoadOlder item at the top
                                if (optionLoadOlder < 0) {
                                    // Index 1 keeps the row below the target post at index 0. It
                                    // goes at index 0 only when the list is empty.
                                    adapter.insertItem(new ListItem(DATA_TYPE.LoadOlderComments.ordinal(), StringResources.load_older_comments), adapter.getCount() > 0 ? 1 : 0);
                                    optionLoadOlder = 1;
                                }
                            } else if (optionLoadOlder >= 0) {
                                adapter.remove((ListItem)adapter.getItem(optionLoadOlder));
                                optionLoadOlder = -1;
                            }
                            
                            // Load the comments
                            if (comments.size() > 0) {
                                // Add comments caption item at the top (if we have comments) only if it's not yet added
                                if (captionComments < 0) {
                                    // The caption goes directly below "Load older" when that row
                                    // exists, otherwise directly below the target at index 0.
                                    adapter.insertItem(new ListItem(DATA_TYPE.CommentCaption.ordinal(), StringResources.comments), optionLoadOlder < 0 ? 1 : optionLoadOlder + 1);
                                }
                                
                                for (ListItem comment: comments)
                                    adapter.addItem(comment);
                            }

                            adapter.notifyDataSetChanged();

                            // Position the list at its initial selection before any loading of more comments
                            final int scrollPos = listPos;
                            getListView().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null)
                                        setSelection(scrollPos);
                                }
                            });
                        }
                    }

                    // The flag is set only when the load succeeds. It stops the DB reload from
                    // appending the ProgressLatest row again, because that check is made in the DB
                    // branch.
                    if (error == null) {
                        // The latest comments have been loaded
                        getStateBundle().putBoolean(":no_remote_latest_data", true);
                    }

                } else {
                    if (isAdded()) {
                        CommentStreamAdapter adapter = (CommentStreamAdapter)getListAdapter();

                        if (error != null) {
                            if (AppUtils.handleServerError(error, getActivity())) {
                                // Show error message
                                Toast.makeText(getActivity(), StringResources.error_loading_older_comments, Toast.LENGTH_SHORT).show();

                                // The list is redrawn after the failed request even though no rows
                                // changed.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (listState.containsKey(":list_pos")) {
                                listPos = listState.getInt(":list_pos");
                                listState.remove(":list_pos");

                            } else {
                                listPos = getListView().getSelectedItemPosition();
                            }

                            adapter.setNotifyOnChange(false);

                            // Assuming the target post has already been loaded in the list
                            int numComments = 0;

                            if (target instanceof DBPost) {
                                numComments = ((DBPost)target).numComments;

                            } else if (target instanceof DBNews) {
                                DBNews news = (DBNews)target;
                                numComments = news.numComments;
                            }

                            // Position of the remaining "Load older" item, -1 if none
                            int pos = -1;
                            
                            // The number of current comments not including loading/caption items
                            int realLoadedComments = adapter.getCount() - 1;
                            
                            // Check if there's a comments caption
                            int captionComments = findItemPosition(DATA_TYPE.CommentCaption, true, 3);
                            if (captionComments >= 0) {
                                --realLoadedComments; // Do not count it as comment
                            }
                            
                            // Check if there are more older comments to load
                            int optionLoadOlder = findItemPosition(DATA_TYPE.LoadOlderComments, true, 3);
                            if(optionLoadOlder >= 0) {
                                --realLoadedComments;
                                
                                // Keep the "Load older" item while full pages keep coming
                                if (comments.size() >= size && realLoadedComments + comments.size() != numComments) {
                                    pos = optionLoadOlder;
                                
                                } else {
                                    // Remove the loading item at the top, there's nothing more to load
                                    adapter.remove((ListItem)adapter.getItem(optionLoadOlder));
                                    
                                    // Resolve selection issues
                                    if (listPos > optionLoadOlder)
                                        --listPos;
                                    
                                    // The caption sits below "Load older", so its index also drops
                                    // by one.
                                    if (captionComments >= 0)
                                        --captionComments;
                                }
                            }
                            
                            // Show comments caption if there are comments
                            if (comments.size() > 0) {
                                // Add comments caption item if none exists
                                if (captionComments < 0) {
                                    // The caption goes below a kept "Load older" row, otherwise at
                                    // index 1 directly below the target.
                                    captionComments = (pos < 0 ? 1 : pos + 1);
                                    adapter.insertItem(new ListItem(DATA_TYPE.CommentCaption.ordinal(), StringResources.comments), captionComments);

                                    // Inserting at or above the selected row pushes that row down
                                    // one.
                                    if (listPos >= captionComments)
                                        ++listPos;
                                }

                                // Load the comments
                                int offset = captionComments + 1;
                                // This keeps the same row selected after the insert. For example,
                                // caption at 2, offset 3, listPos 10 and 15 new comments gives
                                // listPos 25.
                                if (listPos >= offset)
                                    listPos += comments.size();

                                for (ListItem comment: comments) {
                                    adapter.insertItem(comment, offset++);
                                }
                            }

                            adapter.notifyDataSetChanged();

                            // Position the list at its initial selection before any loading of more comments
                            final int scrollPos = listPos;
                            getListView().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null)
                                        setSelection(scrollPos);
                                }
                            });
                        }
                    }

                    // A page smaller than the requested size means the server has no older
                    // comments left. The flag is kept in the state bundle.
                    if (error == null && comments.size() < size) {
                        // There are no more older items to load
                        getStateBundle().putBoolean(":no_remote_older_data", true);
                    }
                }

                // Make sure no more loading is in progress
                if (getActivity() != null) {
                	// The remote loader is destroyed first so it does not deliver again. The DB
                	// loader is then restarted with its own args so comments written to the DB by
                	// the remote load appear.
                	getLoaderManager().destroyLoader(2);
                	// Restart DB loading of latest again in case of newly added comments in DB
                    ApiLoader<?> dbLoader = (ApiLoader<?>)getLoaderManager().getLoader(1);
                    if (dbLoader != null) {
                        getLoaderManager().restartLoader(1, dbLoader.args, this);
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}
