/*
 * Binds rows of the social list in two passes inherited from ItemAdapter: bindItemView prepares a
 * holder's views for its row type, and bindItemData fills them from the ListItem. The row type is
 * found by indexing the ENTRY_TYPE values with item.type, and only TextNote and Button rows get
 * any work. Button rows share one click listener, which maps the tapped view back to its adapter
 * item and passes that item to the owning fragment's onEntryClick.
 */
package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.viewholder.ButtonRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

/**
 * Adapter for the social list; item.type is read as an ordinal of
 * FragmentSocialListBase.ENTRY_TYPE.
 */
public final class SocialListAdapter extends ItemAdapter {
	
	/**
	 * Fragment that receives entry clicks. It is set once in the constructor.
	 */
	final FragmentSocialListBase owner;
	
    public SocialListAdapter(FragmentSocialListBase owner, Context context, SortedMap sDataType2View) {
        super(context, sDataType2View);
        this.owner = owner;
    }
    
    @Override
    protected final void bindItemView(ViewHolder holder, ListItem item, int position, ViewGroup parent) {

		// Types at or past the enum's length are skipped here and in bindItemData, so such rows get no
		// preparation.
		FragmentSocialListBase.ENTRY_TYPE[] val = FragmentSocialListBase.ENTRY_TYPE.values();
        if (item.type < val.length) {
            switch (val[item.type]) {
                case TextNote: {
                    // Note rows never show the action view, so it is hidden every time the holder
                    // is prepared.
                    ActionViewHolder vh = (ActionViewHolder) holder;
                    vh.actionView.setVisibility(View.GONE);
                    break;
                }

                case Button: {
                    ButtonRenderer vh = (ButtonRenderer) holder;
                    // Every button shares this one listener. The row is identified at click time
                    // from the view's position tag, not captured here.
                    vh.button.setOnClickListener(itemClickListener);
                    break;
                }
            }
        }
    }
    
    @Override
    protected final void bindItemData(ViewHolder holder, ListItem item, int position, ViewGroup parent) {
		
		FragmentSocialListBase.ENTRY_TYPE[] val = FragmentSocialListBase.ENTRY_TYPE.values();
        if (item.type < val.length) {
            switch (val[item.type]) {
			
                case TextNote: {
                    ActionViewHolder vh = (ActionViewHolder) holder;
                    // item.data is an Integer string resource id, so setText resolves it as a
                    // resource instead of printing the number.
                    vh.noteText.setText((Integer) item.data);
                    break;
                }
                
				case Button: {
					ButtonRenderer vh = (ButtonRenderer) holder;
					// extras: text, text colour, left icon and background resource ids
					int text = (Integer) item.extras[0];
					int textColor = (Integer) item.extras[1];
					int icon = (Integer) item.extras[2];
					int background = (Integer) item.extras[3];
					vh.button.setText(text);
					// textColor is a colour resource id and is resolved through the row's
					// resources before use.
					vh.button.setTextColor(vh.rootView.getResources().getColor(textColor));
					// Only the left drawable is set; the zeros clear the top, right and bottom
					// drawables.
					vh.button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
					vh.button.setBackgroundResource(background);
					break;
	            }
				
			}
        }
    }
    
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
			// The position is read from the tag stored on the view under tag_id_position. If the
			// tag is missing, unboxing it throws.
			int position = (Integer) v.getTag(ViewIds.tag_id_position);
            final ListItem item = (ListItem) getItem(position);
            owner.onEntryClick(item);
        }
    };
	
}
