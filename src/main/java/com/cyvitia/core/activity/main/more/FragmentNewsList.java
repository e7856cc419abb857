/*
 * Shows a paginated, swipe-refreshable news list whose adapter is wrapped by AdManager so native
 * ads can be mixed in. Cached rows come from DBLoaderNews, which reads News rows linked from
 * NewsStream. Network pages come from RemoteLoaderNews, which fetches JSON, sorts it, upserts News
 * rows and links them into NewsStream in one transaction. Ads load in onResume and are released in
 * onDestroy. Clicking a news row whose html is empty starts NewsRefreshLoader behind a progress
 * dialog, which onStop hides and cancels; clicking one that has html hands the model to a
 * NewsSelectionListener.
 */
package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cyvitia.core.ads.AdManager;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.activity.main.news.NewsListTypeToken;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBNewsStream;
import com.cyvitia.core.datatype.jsonmodel.News;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

public final class FragmentNewsList extends FragmentPaginatedSwipeListBase {

    /**
     * Task started from a click to refresh an article that has no html; kept so onStop can cancel
     * it and drop the reference.
     */
    ApiTask<?, ?, ?> loadTask;
    /**
     * Created in onCreate, so setListAdapter (called from onActivityCreated) relies on onCreate
     * having run first; it also keeps the unwrapped adapter that getListAdapter returns.
     */
    private AdManager listHelper;

    /**
     * Identifies the "no net" dialog shown when an article must be fetched offline.
     */
    enum DIALOGUE_ID {
        NoNet
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listHelper = new AdManager();
    }

    /**
     * Intercept set adapter to inject support for ads
     * @param adapter The new cursor adapter
     */
    @Override
    public void setListAdapter(ListAdapter adapter) {
        // The helper returns the adapter to install in the list view; when it returns null, the
        // list view's adapter is left unchanged.
        final ListAdapter other = this.listHelper.getAdapter(this, adapter);
        if (other != null)
            super.setListAdapter(other);
    }

    /**
     * Get the original list adapter
     * @return The original list adapter
     */
    @Override
    public ListAdapter getListAdapter() {
        // Returns the adapter kept by the ad helper rather than the one installed in the list
        // view, so callers can cast it to NewsListAdapter.
        return this.listHelper.strategy.adapter;
    }

    @Override
    public void onResume() {
        // Ads are requested for the news native ad unit before the base class resumes.
        this.listHelper.loadAds(this.getString(StringResources.mopub_news_native_ad));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        this.listHelper.release();
        super.onDestroy();
    }

    /**
     * On news item click
     *
     * @param l        List view instance where click originated
     * @param v        Row view clicked
     * @param position Adapter position of the clicked view
     * @param id       Adapter row id of the clicked view (not used)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The listener is looked up on the parent fragment and the activity; if neither provides
        // one, the click is ignored.
        final NewsSelectionListener selectionListener = AppUtils.findInstance(NewsSelectionListener.class, getParentFragment(), this.getActivity());
        if (selectionListener != null) {
            final Object item = ((ListItem) ((NewsListAdapter) this.getListAdapter()).getItem(position));
            // Type 10 marks a news row as built by hasNoRemoteData and fetchNews; header rows (18)
            // and other rows do nothing.
            if (((ListItem) item).type == 10) {
                final DBNews model = (DBNews) ((ListItem) item).data;
                // Empty html means the article body is not stored yet. Online, a progress dialog
                // is shown and NewsRefreshLoader runs on the model; offline, an alert tagged NoNet
                // is shown and nothing loads.
                if (TextUtils.isEmpty(model.html)) {
                    if (NetUtils.isOnline(this.getActivity())) {
                        ProgressDialogs.setProgressVisible(this.getChildFragmentManager(), "progress_fragment", true, null);

                        // The task is stored so that leaving the screen cancels it.
                        this.loadTask = (ApiTask<?, ?, ?>) new NewsRefreshLoader(this).execute(new DBNews[] { model });
                    }
                    else
                        ProgressDialogs.showAlert(this, "dialogue_fragment", StringResources.warning, this.getString(StringResources.error_no_net_to_read_article), DIALOGUE_ID.NoNet);
                }
                else {
                    selectionListener.onNewsSelected(model);
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Hides the progress dialog first, so a refresh still running when the fragment stops
        // leaves no dialog behind.
        ProgressDialogs.setProgressVisible(this.getChildFragmentManager(), "progress_fragment", false, null);
        if (this.loadTask != null) {
            this.loadTask.cancel(false);
            this.loadTask = null;
        }
        super.onStop();
    }

    public static Bundle canLoadMore() {
        // Pairs DBLoaderNews for cached rows with RemoteLoaderNews for network pages, with no
        // extra arguments for either loader.
        return createArguments(DBLoaderNews.class, null, RemoteLoaderNews.class, null);
    }

    /**
     * Entries are ordered by pubDate, newest first; entries with the same newsId compare equal.
     * Throws RuntimeException when the first entry has a newsId and the second has none, or when a
     * pubDate is missing. The exception leaves fetchNews before any database write.
     */
    static Comparator<News> newsComparator = new Comparator<News>() {
        @Override
        public int compare(News first, News second) {
            int desc = -1;
            // Example: entries with ids "a" and "b" and pubDates 10 and 20 give 20.compareTo(10) >
            // 0, so the entry dated 20 sorts first. When the first entry has no newsId and the
            // second has one, the result is 1, so entries without an id sort after entries with
            // one.
            if (first.newsId != null) {
                if (second.newsId != null) {
                    if (first.newsId.equals(second.newsId))
                        desc = 0;
                    else // Different news: by timestamp in desc order
                        desc = second.pubDate.compareTo(first.pubDate);
                }
                else
                    throw new RuntimeException("Trying to compare invalid news data");
            }
            else if (second.newsId != null)
                desc = 1;
            else if (first.pubDate != null) {
                // Neither entry has a newsId, so only the dates decide the order.
                if (second.pubDate != null) // Sort timestamps in desc order
                    desc = second.pubDate.compareTo(first.pubDate);
                else
                    throw new RuntimeException("Trying to compare invalid news data");
            }
            else
                throw new RuntimeException("Trying to compare invalid news data");

            return desc;
        }
    };

    static Collection<ListItem> hasNoRemoteData() {
        // Only news linked from the stream is shown, newest first. News rows kept in the table
        // without a stream row stay hidden.
        final List<DBNews> items = new Select().from(DBNews.class).innerJoin(DBNewsStream.class).on("NewsStream.news = News._id").orderBy("pubDate desc").execute();
        final Collection<ListItem> bindableItems;
        // Nothing streamed gives an empty collection, so the adapter shows its empty item.
        // Otherwise the list is a latest_stories header (type 18) followed by one type-10 row per
        // news item.
        if (items.size() > 0) {
            bindableItems = new ArrayList<>(items.size());

            bindableItems.add(new ListItem(18, StringResources.latest_stories));

            for (final DBNews item: items) {
                bindableItems.add(new ListItem(10, item));
            }
        }
        else {
            bindableItems = Collections.emptyList();
        }

        return bindableItems;
    }

    @Override
    protected int getLoadMoreItemId() {
        // Row type the base class uses for the load-more entry. It differs from the 10, 17 and 18
        // types used elsewhere in this list.
        return 19;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final NewsListAdapter adapter = new NewsListAdapter(this, this.getActivity(), EventListAdapter.viewTypes);
        // Type 17 with list_empty_news is shown when the loaders return no rows.
        adapter.setEmptyItem(17, StringResources.list_empty_news);
        this.setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Loads locally cached data
     */
    private static class DBLoaderNews extends ApiLoader {
        public DBLoaderNews(Context context, Bundle args) {
            super(context, args);
        }

        @Override
        protected Object load() {
            // Shows the stored stream, in the same layout fetchNews builds for a first page.
            return FragmentNewsList.hasNoRemoteData();
        }
    }

        /**
     * Loads remotely cached data
     */
    private static class RemoteLoaderNews extends ApiLoader {
        public RemoteLoaderNews(Context context, Bundle args) {
            super(context, args);
            // A fixed page size of 10, which fetchNews uses to work out the page index for
            // appends.
            this.args.putInt("arg_request_page_size", 10);
        }

        @Override
        protected Object load() {
            return fetchNews();
        }

        private List<ListItem> fetchNews() {
            // The direction must be present in the arguments, because the switch below
            // dereferences it.
            final REQUEST_DIRECTION direction = (REQUEST_DIRECTION) args.getSerializable("arg_request_direction");
            final int requestPageSize = args.getInt("arg_request_page_size");

            int requestPage;
            Date from = new Date(); // Will use to build query date-time from parameter
            boolean replace; // Clears the stored news stream before saving the fetched items
            // A full or top refresh loads page 0 and rebuilds the stream. Any other direction
            // appends: with 25 streamed rows it asks for page 25 / 10 = 2, dated from the newest
            // streamed pubDate. With an empty stream it asks for page 0 dated now.
            switch (direction) {
                case RequestAll:
                case RequestFromTop:
                    // Start over from the first page
                    requestPage = 0;
                    replace = true;
                    break;
                default:
                    // Null means no news is streamed yet.
                    final Long latestKnownNews = AppUtils.queryLong(new Select("max(News.pubDate)").from(DBNews.class).innerJoin(DBNewsStream.class).on("NewsStream.news = News._id"));
                    if (latestKnownNews != null) {
                        from = new Date(latestKnownNews); // Use the latest news item we have in db to fetch newer items
                        requestPage = new Select().from(DBNewsStream.class).count() / requestPageSize;
                    }
                    else {
                        requestPage = 0;
                    }
                    replace = false;
                    break;

            }

            final Environment env = Application.getEnvironment();
            final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            // Without an environment or a stored access token, no request is made and an
            // IllegalArgumentException is thrown.
            if (env != null && !TextUtils.isEmpty(token)) {
                final RestTemplate restTemplate = env.restTemplate;
                final String formattedDateFrom = env.formatDate(from);



                final JsonObject obj;
                if (requestPage < 0) {
                    obj = restTemplate.getForObject(env.buildUrl("news?token={token}&datetime={from}").toString(), JsonObject.class, token, formattedDateFrom);
                }
                else {
                    // The placeholders are filled in order: token, the date formatted by
                    // env.formatDate, then the page.
                    obj = restTemplate.getForObject(env.buildUrl("news?token={token}&datetime={from}&page={page}").toString(), JsonObject.class, token, formattedDateFrom, requestPage);
                }

                // A reply without a "news" member becomes a server exception. An empty "news"
                // array returns an empty list and changes nothing in the database, even on a full
                // refresh.
                if (obj.has("news")) {
                    final Gson gson = env.gson;
                    final Type t = new NewsListTypeToken().getType();
                    final List<News> results = gson.fromJson(obj.getAsJsonArray("news"), t);

                    final List<ListItem> items;
                    if (results.size() > 0) {
                        // Sorting before any write puts the returned rows newest first, the same
                        // order hasNoRemoteData reads back.
                        Collections.sort(results, newsComparator);

                        DBNews dbModel;
                        DBNewsStream dbStreamModel;
                        try {
                            // All deletes and saves share one transaction. If an exception occurs
                            // before setTransactionSuccessful, endTransaction in the finally block
                            // rolls them back.
                            ActiveAndroid.beginTransaction();

                            // Only stream rows are cleared. DBNews rows stay and are reused by
                            // loadByCyvitiaId.
                            if (replace) // Clear any existing news stream data
                                new Delete().from(DBNewsStream.class).execute();

                            final Uri imageHost = env.config.getUrls().getMedia();

                            int index = 0;
                            items = new LinkedList<>();

                            // Only a rebuilt stream starts with the header; appended pages extend
                            // the list already shown.
                            if (replace) {
                                items.add(new ListItem(18, StringResources.latest_stories));
                            }

                            for (final News item : results) {
                                // The News row is reused by server id, or created when missing. On
                                // an append, an existing row that is already streamed is only
                                // updated, not added to items again, so duplicates of rows already
                                // shown are dropped.
                                dbModel = DBNews.loadByCyvitiaId(item.newsId);
                                dbStreamModel = null;
                                if (dbModel == null) {
                                    dbModel = new DBNews();
                                    dbModel.cyvitiaNewsId = item.newsId;
                                }
                                else if (!replace) {
                                    dbStreamModel = new Select().from(DBNewsStream.class).where("news = ?", dbModel.getId()).executeSingle();
                                }

                                DataTypeUtils.populateFromJsonNews(imageHost, dbModel, item);

                                if (dbStreamModel == null) {
                                    // Saved first, so the new stream row links a stored news row.
                                    dbModel.Save();
                                    dbStreamModel = new DBNewsStream();
                                    dbStreamModel.news = dbModel;
                                    dbStreamModel.Save();
                                    items.add(new ListItem(10, dbModel));
                                }
                                else {
                                    // Already linked in the stream, so it is updated in place and
                                    // left out of the returned rows.
                                    dbModel.Save();
                                }

                                index = AppUtils.throttleTransaction(index);
                            }

                            ActiveAndroid.setTransactionSuccessful();
                        }
                        finally {
                            ActiveAndroid.endTransaction();
                        }
                    }
                    else {
                        items = Collections.emptyList();
                    }

                    // Holds the optional header plus each news item that received a new stream row
                    // in this call.
                    return items;
                }
                else {
                    throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
                }
            }
            else {
                throw new IllegalArgumentException("Environment, token, from values are invalid");
            }
        }
    }

}
