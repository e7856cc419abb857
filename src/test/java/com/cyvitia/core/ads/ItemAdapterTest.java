/*
 * Robolectric test of ItemAdapter with two renderers keyed by view type: a text renderer for type
 * 1 and EmptyListViewFactory's renderer for type 17. It checks that the empty row stands in while
 * there are no items and that rows bind at their positions. It also checks that a recycled view is
 * rebound for its new position and that clearing the items brings the empty row back.
 */
package com.cyvitia.core.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvitia.core.R;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.SortedMap;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemAdapterTest {

    /**
     * Holds the text1 view from simple_list_item_1 so that binding does not look it up again.
     */
    static final class TextHolder extends ViewHolder {
        final TextView text;

        TextHolder(View root) {
            super(root);
            text = (TextView) root.findViewById(android.R.id.text1);
        }
    }

    /**
     * Inflates android.R.layout.simple_list_item_1 and wraps its root in a TextHolder.
     */
    static final ItemRenderer<TextHolder> TEXT = new ItemRenderer<TextHolder>(android.R.layout.simple_list_item_1) {
        @Override
        protected TextHolder createHolder(View root) {
            return new TextHolder(root);
        }
    };

    /** Binds type 1 rows the way the app's adapters do: from item.data. */
    static final class Adapter extends ItemAdapter {
        /**
         * The renderers are passed in a SortedMap keyed by item type, e.g. 1 and 17 in the test.
         */
        Adapter(SortedMap<Integer, ItemRenderer> renderers) {
            super(RuntimeEnvironment.getApplication(), renderers);
        }

        @Override
        protected void bindItemData(ViewHolder holder, ListItem item, int position, ViewGroup parent) {
            if (item.type == 1) {
                ((TextHolder) holder).text.setText((String) item.data);
            } else if (item.type == 17) {
                ((EmptyListViewFactory) holder).text.setText((Integer) item.data);
            }
        }
    }

    @Test
    public void rowsBindThroughTheirRendererAndTheEmptyRowStandsInForNoRows() {
        SortedMap<Integer, ItemRenderer> renderers = new TreeMap<Integer, ItemRenderer>();
        renderers.put(1, TEXT);
        renderers.put(17, EmptyListViewFactory.RENDERER);
        Adapter adapter = new Adapter(renderers);
        FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());

        // Registers type 17 with the list_empty_news string as the empty row. After
        // notifyDataSetChanged the count is 1 even though no items were added.
        adapter.setEmptyItem(17, R.string.list_empty_news);
        adapter.notifyDataSetChanged();
        assertEquals(1, adapter.getCount());
        View empty = adapter.getView(0, null, list);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.list_empty_news),
                ((TextView) empty.findViewById(R.id.list_empty_message)).getText().toString());

        adapter.addItem(new ListItem(1, "first"));
        // Inserting at index 1 puts "second" after "first", so position 1 holds "second".
        adapter.insertItem(new ListItem(1, "second"), 1);
        assertEquals(2, adapter.getCount());
        assertEquals(1, adapter.getItemViewType(1));

        View row = adapter.getView(1, null, list);
        TextView text = (TextView) row.findViewById(android.R.id.text1);
        assertEquals("second", text.getText().toString());
        // The adapter tags the row's text view with its position under tag_id_position.
        assertEquals(1, text.getTag(R.id.tag_id_position));

        // A recycled row keeps its holder and is bound again for its new position.
        assertSame(row, adapter.getView(0, row, list));
        // Rebinding reuses the same TextView object, so the earlier text reference now shows
        // position 0's data.
        assertEquals("first", text.getText().toString());
        assertEquals(0, text.getTag(R.id.tag_id_position));

        // Once the items are cleared, position 0 holds the type 17 empty row again.
        adapter.clear();
        adapter.notifyDataSetChanged();
        assertEquals(17, ((ListItem) adapter.getItem(0)).type);
    }
}
