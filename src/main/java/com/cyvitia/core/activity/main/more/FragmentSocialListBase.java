/*
 * Base list fragment for social screens. It maps each ENTRY_TYPE ordinal to its renderer and
 * styles the list view once the view exists. Its onEntryClick does nothing.
 */
package com.cyvitia.core.activity.main.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.fragment.BaseListFragment;
import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.viewholder.ButtonRenderer;
import com.cyvitia.core.viewholder.ItemRenderer;

import java.util.SortedMap;
import java.util.TreeMap;

public class FragmentSocialListBase extends BaseListFragment {

    /**
     * Keys are ENTRY_TYPE ordinals (TextNote 0, Button 1), so reordering the enum changes which
     * renderer each row type gets.
     */
    public static final SortedMap<Integer, ItemRenderer> viewRenderers = new TreeMap<Integer, ItemRenderer>() {{
        put(ENTRY_TYPE.TextNote.ordinal(), ActionViewHolder.RENDERER);
        put(ENTRY_TYPE.Button.ordinal(), ButtonRenderer.RENDERER);
    }};


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setId(ViewIds.container);

        final ListView list = getListView();
        // Sets the default background and removes dividers and the vertical scrollbar.
        list.setBackgroundResource(R.color.default_background);
        list.setDivider(null);
        list.setVerticalScrollBarEnabled(false);
    }

    /**
     * Does nothing here; nothing in this class calls it.
     */
    public void onEntryClick(ListItem item) {
    }

    public enum ENTRY_TYPE {
        TextNote,
        Button
    }

}
