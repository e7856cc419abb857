/*
 * Binds team profile rows whose type is an ordinal of DATA_TYPE: an empty-list placeholder,
 * section headers, a progress row and player rows. bindItemView only sizes the placeholder to fill
 * the list. bindItemData fills text and images, and for the progress row it asks the owning
 * fragment for the next page, so paging is driven by that row being bound.
 */
package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.HeaderRenderer;
import com.cyvitia.core.viewholder.PlayerRenderer;
import com.cyvitia.core.viewholder.ViewHolder;
import com.cyvitia.core.datatype.dbmodel.DBTeamPlayer;
import com.cyvitia.core.R;

import java.util.SortedMap;

/**
 * Adapter for the team profile list; item.type is read as an ordinal of
 * FragmentTeamProfileList.DATA_TYPE.
 */
final class TeamProfileListAdapter extends ItemAdapter {
    
	final FragmentTeamProfileList owner;
	
    public TeamProfileListAdapter(FragmentTeamProfileList owner, Context context, SortedMap sDataType2View) {
        super(context, sDataType2View);
        this.owner = owner;
    }
	
	@Override
    protected final void bindItemView(ViewHolder holder, ListItem item, int position, ViewGroup parent) {

		FragmentTeamProfileList.DATA_TYPE[] val = FragmentTeamProfileList.DATA_TYPE.values();
        // item.type must be a valid DATA_TYPE ordinal, because it indexes the values array
        // directly.
        switch (val[item.type]) {
			
            case EmptyList: {
            	EmptyListViewFactory emptyList = (EmptyListViewFactory) holder;
                int parentWidth = parent.getMeasuredWidth();
                int parentHeight = parent.getMeasuredHeight();
                if (parent instanceof ListView) {
                    // Subtracting the list's top padding keeps the placeholder within the visible
                    // area. For example, a 1200 px tall ListView with 48 px top padding gives a
                    // minimum height of 1152.
                    parentHeight -= ((ListView) parent).getListPaddingTop();
                }
				emptyList.rootView.setMinimumHeight(parentHeight);
                emptyList.rootView.setMinimumWidth(parentWidth);
                break;
			}
			
		}
    }
	
	@Override
    protected final void bindItemData(ViewHolder holder, ListItem item, int position, ViewGroup parent) {
		
		FragmentTeamProfileList.DATA_TYPE[] val = FragmentTeamProfileList.DATA_TYPE.values();
        switch (val[item.type]) {
            
            case EmptyList: {
                // With null data, the text view keeps whatever it already shows.
                if (item.data != null) {
                    EmptyListViewFactory vh = (EmptyListViewFactory) holder;
                    vh.text.setText((Integer) item.data);
                }
                break;
            }
			
            case Header: {
                HeaderRenderer vh = (HeaderRenderer) holder;
                vh.title.setText((Integer) item.data);
                break;
            }
			
			case Progress: {
				// Binding the progress row is what triggers loading more players.
				owner.loadNextPage();
				break;
			}
            
            case Player: {
                PlayerRenderer vh = (PlayerRenderer) holder;
                DBTeamPlayer player = (DBTeamPlayer) item.data;
                // The shirt number goes through String.valueOf because setText(int) would treat it
                // as a resource id.
                vh.shirt.setText(String.valueOf(player.shirt));
                vh.name.setText(player.name);
                ViewGroup.LayoutParams layoutParams = vh.image.getLayoutParams();
                // The image is requested at the view's layout size, with the profile placeholder
                // drawable passed in.
                ImageLoader.loadImage(vh.image, player.image, R.drawable.user_profile_holder,
                        layoutParams.width, layoutParams.height);
                break;
            }
			
		}
    }
	
}
