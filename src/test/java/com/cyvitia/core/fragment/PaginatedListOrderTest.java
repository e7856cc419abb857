/*
 * Robolectric test of the order in which FragmentPaginatedSwipeListBase loads pages. DbLoader
 * reads DATABASE and RemoteLoader serves PAGE-sized slices of SERVER, writing them into DATABASE.
 * Both record each call in CALLS. PagedFragment's adapter calls loadNextPage whenever the
 * load-more row is bound. The test therefore expects the local load first, the server next because
 * the database is empty, then bottom requests until an empty page, and on refresh a request from
 * the top followed by the same paging.
 */
package com.cyvitia.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ProgressViewFactory;
import com.cyvitia.core.viewholder.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paged list's order: the local loader first, the server when it has nothing, the next page
 * each time the load-more row is shown, no more requests after an empty page, a pull from the top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaginatedListOrderTest {
    /**
     * LOAD_MORE is the view type of the load-more row. PAGE is the number of rows per server
     * reply.
     */
    static final int LOAD_MORE = 19;
    static final int PAGE = 3;
    /** What the server holds; what the local database holds. */
    static final List<String> SERVER = Arrays.asList("a", "b", "c", "d", "e", "f", "g");
    /**
     * Shared between the loader code and the test thread. Copy-on-write lists let one read while
     * the other adds.
     */
    static final List<String> DATABASE = new CopyOnWriteArrayList<String>();
    /**
     * Holds "db" for each local load and the request direction's name for each server load.
     */
    static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    public static final class DbLoader extends ApiLoader<Collection<?>> {
        public DbLoader(Context context, Bundle args) {
            super(context, args);
        }

        @Override
        public Collection<?> load() {
            CALLS.add("db");
            // Returns whatever DATABASE holds. It is empty at the start, which leads the fragment
            // to ask the server.
            return rows(DATABASE);
        }
    }

    /** Sends the next page after the rows already stored (the first page from the top). */
    public static final class RemoteLoader extends ApiLoader<Collection<?>> {
        public RemoteLoader(Context context, Bundle args) {
            super(context, args);
        }

        @Override
        public Collection<?> load() {
            REQUEST_DIRECTION direction = (REQUEST_DIRECTION) args.getSerializable("arg_request_direction");
            CALLS.add(direction.name());
            // Any direction other than from-bottom starts again at the first page.
            if (direction != REQUEST_DIRECTION.RequestFromBottom) {
                DATABASE.clear();
            }
            // Continues after the rows already stored. With 0, 3 and 6 stored the pages are a–c,
            // d–f and g. With 7 stored, subList(7, 7) is empty, which ends the paging.
            int from = Math.min(DATABASE.size(), SERVER.size());
            List<String> page = SERVER.subList(from, Math.min(from + PAGE, SERVER.size()));
            DATABASE.addAll(page);
            return rows(page);
        }
    }

    static List<ListItem> rows(List<String> names) {
        List<ListItem> items = new ArrayList<ListItem>();
        for (String name : names) {
            items.add(new ListItem(1, name));
        }
        return items;
    }

    static final class TextHolder extends ViewHolder {
        TextHolder(View root) {
            super(root);
        }
    }

    public static final class PagedFragment extends FragmentPaginatedSwipeListBase {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            SortedMap<Integer, ItemRenderer> renderers = new TreeMap<Integer, ItemRenderer>();
            renderers.put(1, new ItemRenderer<TextHolder>(android.R.layout.simple_list_item_1) {
                @Override
                protected TextHolder createHolder(View root) {
                    return new TextHolder(root);
                }
            });
            renderers.put(LOAD_MORE, ProgressViewFactory.RENDERER);
            setListAdapter(new ItemAdapter(getActivity(), renderers) {
                @Override
                protected void bindItemData(ViewHolder holder, ListItem item, int position, ViewGroup parent) {
                    if (item.type == 1) {
                        ((TextView) holder.rootView).setText((String) item.data);
                    } else if (item.type == LOAD_MORE) {
                        // Binding the load-more row asks for the next page, so each time the row
                        // is shown one more request follows.
                        loadNextPage();
                    }
                }
            });
            // The adapter is set before the base class's onActivityCreated runs.
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public int getLoadMoreItemId() {
            // Tells the base class which item type is the load-more row.
            return LOAD_MORE;
        }
    }

    @Test
    public void localFirstThenPagesUntilAnEmptyPageThenRefreshFromTop() {
        DATABASE.clear();
        CALLS.clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final PagedFragment fragment = new PagedFragment();
        // The local loader gets no arguments and the remote loader an empty bundle.
        fragment.setArguments(FragmentPaginatedSwipeListBase.createArguments(DbLoader.class, null,
                RemoteLoader.class, new Bundle()));
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Five calls: db, RequestAll for a–c, then RequestFromBottom for d–f, for g and
                // for the final empty page.
                return CALLS.size() == 5 && shown(fragment).equals(SERVER);
            }
        });
        assertEquals(Arrays.asList("db", "RequestAll", "RequestFromBottom", "RequestFromBottom",
                "RequestFromBottom"), CALLS);
        // The count equals the seven server rows alone, so no load-more row is left after the
        // empty page.
        assertEquals(SERVER.size(), fragment.getListAdapter().getCount());

        CALLS.clear();
        // A refresh asks for the first page from the top, which clears DATABASE, and then pages
        // down again with three bottom requests.
        fragment.onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CALLS.size() == 4 && shown(fragment).equals(SERVER);
            }
        });
        assertEquals(Arrays.asList("RequestFromTop", "RequestFromBottom", "RequestFromBottom",
                "RequestFromBottom"), CALLS);
    }

    /**
     * Collects only the type 1 rows, skipping the load-more row.
     */
    static List<String> shown(PagedFragment fragment) {
        List<String> names = new ArrayList<String>();
        ItemAdapter adapter = (ItemAdapter) fragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ListItem item = (ListItem) adapter.getItem(i);
            if (item.type == 1) {
                names.add((String) item.data);
            }
        }
        return names;
    }

    static void waitFor(Callable<Boolean> condition) {
        // Gives the condition up to 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("Timed out; requests so far: " + CALLS);
                }
                // Advances the main looper 50 ms so that posted results and loader callbacks run.
                // The short sleep gives work on other threads time to finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(5);
            }
            // Let a further (wrong) request show up before the caller checks the list of requests.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(5);
            }
        } catch (AssertionError e) {
            // Rethrows the timeout as it is, so its message listing the requests is not wrapped.
            throw e;
        } catch (Exception e) {
            // Exceptions thrown by the condition are wrapped so the test fails with them as the
            // cause.
            throw new AssertionError(e);
        }
    }
}
