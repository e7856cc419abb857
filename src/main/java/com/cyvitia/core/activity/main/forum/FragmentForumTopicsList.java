package com.cyvitia.core.activity.main.forum;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.activeandroid.query.Select;
import com.cyvitia.core.R;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.ads.AdManager;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.datatype.EventBusNotifications;
import com.cyvitia.core.datatype.dbmodel.DBForumCategory;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.util.NetUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The forum topics, newest activity first, with a search field and a category filter above them.
 * A search or a category choice lists the matching topics (stored apart from the general list); a
 * tap on a topic asks the Forums tab to open it (EventBusNotifications.ShowForumTopic).
 */
public final class FragmentForumTopicsList extends FragmentPaginatedSwipeListBase {

    /**
     * The categories loader; 1 and 2 are the base class's database and remote loaders.
     */
    private static final int ID_LOADER_CATEGORIES = 3;

    private final RefreshReceiver refreshReceiver = new RefreshReceiver(this);
    private AdManager adapterWrapper;
    SearchHolder searchHolder;
    RadioGroup categoryGroup;

    /**
     * The loaders' arguments for a search term and a category id (both may be null) and whether
     * the forum note row is left out. The three values are also kept at the top level.
     */
    public static Bundle createArguments(final String term, final String categoryId, final boolean hideNote) {
        final Bundle result = createArguments(
                ForumLoaders.DBLoaderSearchableForumTopics.class,
                ForumLoaders.DBLoaderSearchableForumTopics.putSearchArgs(null, term, categoryId, hideNote),
                ForumLoaders.RemoteLoaderSearchableForumTopics.class,
                ForumLoaders.RemoteLoaderSearchableForumTopics.putSearchArgs(null, term, categoryId, hideNote));
        return ForumLoaders.DBLoaderSearchableForumTopics.putSearchArgs(result, term, categoryId, hideNote);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            setArguments(createArguments(null, null, AppPreferences.getBoolean("hide_forum_note")));
        }
        adapterWrapper = new AdManager();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = createContentView(R.layout.fragment_forum_topics, inflater, container, savedInstanceState);
        searchHolder = new SearchHolder(this, view);
        categoryGroup = (RadioGroup) searchHolder.filtersContainer.findViewById(R.id.forum_search_group_category);

        final SearchView searchView = searchHolder.searchView;
        searchView.setQueryHint(getString(R.string.forum_search_hint));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                search(query, getArguments().getString("category_id"));
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Emptying the field goes back from the search to all topics.
                if (TextUtils.isEmpty(newText) && !TextUtils.isEmpty(getArguments().getString("term"))) {
                    search(null, getArguments().getString("category_id"));
                }
                return false;
            }
        });
        searchHolder.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ViewGroup filters = searchHolder.filtersContainer;
                filters.setVisibility(filters.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        final TopicsAdapter adapter = new TopicsAdapter(this, getActivity(), EventListAdapter.viewTypes);
        adapter.setEmptyItem(17, Integer.valueOf(R.string.forum_no_topics));
        setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);

        // Categories stored at login (or by an earlier visit) fill the filter at once; otherwise
        // they are fetched, and the filter shows once the server has some.
        if (AppPreferences.getBoolean("support_forum_categories")) {
            final List<DBForumCategory> categories = new Select().from(DBForumCategory.class).execute();
            showCategories(categories);
        } else if (NetUtils.isOnline(getActivity())) {
            getLoaderManager().initLoader(ID_LOADER_CATEGORIES, new Bundle(), this);
        }
    }

    @Override
    public void onStart() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(CyvitiaService.ACTION_REFRESH);
        getActivity().registerReceiver(refreshReceiver, filter);
        super.onStart();
    }

    @Override
    public void onResume() {
        adapterWrapper.loadAds(getString(R.string.mopub_forum_list_native_ad));
        super.onResume();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        adapterWrapper.release();
        super.onDestroy();
    }

    @Override
    public void setListAdapter(final ListAdapter adapter) {
        final ListAdapter wrappedAdapter = adapterWrapper.getAdapter(this, adapter);
        if (wrappedAdapter != null) {
            super.setListAdapter(wrappedAdapter);
        }
    }

    @Override
    public ListAdapter getListAdapter() {
        return adapterWrapper.strategy.adapter;
    }

    @Override
    protected int getLoadMoreItemId() {
        return 19;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Loader<Object> onCreateLoader(final int loaderId, final Bundle args) {
        if (loaderId == ID_LOADER_CATEGORIES) {
            return new ForumLoaders.RemoteForumCategoriesLoader(getActivity(), args);
        }
        return super.onCreateLoader(loaderId, args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(final Loader<Object> loader, final Object data) {
        if (loader.getId() == ID_LOADER_CATEGORIES) {
            // A failed fetch leaves the filter hidden; the next visit tries again.
            if (isAdded() && data != null) {
                showCategories((List<DBForumCategory>) data);
            }
            getLoaderManager().destroyLoader(ID_LOADER_CATEGORIES);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final Object item = l.getItemAtPosition(position);
        if (item instanceof ListItem && ((ListItem) item).type == 23) {
            final DBForumTopic topic = (DBForumTopic) ((ListItem) item).data;
            EventBus.getDefault().post(new EventBusNotifications.ShowForumTopic(topic.cyvitiaTopicId));
        }
    }

    /**
     * Lists the topics matching the term and the category (either may be null or empty) from the
     * database, and from the server when none are stored for them.
     */
    final void search(final String term, final String categoryId) {
        reload(TextUtils.isEmpty(term) ? null : term, TextUtils.isEmpty(categoryId) ? null : categoryId,
                getArguments().getBoolean("hide_note"));
    }

    /**
     * Leaves the forum note out of the loads from now on.
     */
    final void setNoteHidden(final boolean hidden) {
        final Bundle args = getArguments();
        args.putAll(createArguments(args.getString("term"), args.getString("category_id"), hidden));
    }

    /**
     * Lists the stored topics again: the forum's topics changed (a topic was queued or sent).
     */
    final void refresh() {
        handleError(null);
    }

    private void reload(final String term, final String categoryId, final boolean hideNote) {
        final Bundle args = getArguments();
        args.clear();
        args.putAll(createArguments(term, categoryId, hideNote));
        // Another search may have more pages on the server again.
        setNoRemoteData(false);
        handleError(null);
    }

    /**
     * Fills the filter with "all categories" and the given ones, the current one checked, and
     * shows the filter button when there is a category to choose.
     */
    private void showCategories(final List<DBForumCategory> categories) {
        final RadioGroup group = categoryGroup;
        final String current = getArguments().getString("category_id");
        group.setOnCheckedChangeListener(null);
        group.removeAllViews();
        addCategory(group, null, getString(R.string.forum_all_categories), current == null);
        for (DBForumCategory category : categories) {
            addCategory(group, category.cyvitiaCategoryId, category.name,
                    category.cyvitiaCategoryId.equals(current));
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                final View button = radioGroup.findViewById(checkedId);
                if (button != null) {
                    searchHolder.filtersContainer.setVisibility(View.GONE);
                    search(getArguments().getString("term"), (String) button.getTag());
                }
            }
        });
        searchHolder.filterButton.setVisibility(categories.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void addCategory(final RadioGroup group, final String categoryId, final String name, final boolean checked) {
        final RadioButton button = new RadioButton(group.getContext());
        button.setId(View.generateViewId());
        button.setText(name);
        button.setTag(categoryId);
        group.addView(button);
        if (checked) {
            group.check(button.getId());
        }
    }

    /**
     * Takes the forum note's row out of the list once its collapse has run.
     */
    static final class NoteHiddenListener extends AnimatorListenerAdapter {
        final FragmentForumTopicsList fragment;
        final ListItem item;

        NoteHiddenListener(final FragmentForumTopicsList fragment, final ListItem item) {
            this.fragment = fragment;
            this.item = item;
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            if (fragment.isAdded()) {
                ((TopicsAdapter) fragment.getListAdapter()).remove(item);
            }
        }
    }
}
