/*
 * Binds the More menu: a profile row and plain menu rows, with item types read as
 * FragmentMoreMenu.DATA_TYPE ordinals. bindItemView wires the profile row's click to the menu
 * fragment's shared listener, while bindItemData fills in the user name and photo or a menu
 * entry's label and icon.
 */
package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvitia.core.R;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.viewholder.MenuHolder;
import com.cyvitia.core.viewholder.ProfileHolder;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

public final class MoreMenuAdapter extends ItemAdapter 
{
	final FragmentMoreMenu menu;
	final ImageLoader imageLoader;
	
   public MoreMenuAdapter(FragmentMoreMenu moreMenu, Context context, SortedMap<Integer, ItemRenderer> viewTypes) 
   {
		super(context, viewTypes);
		
		this.menu = moreMenu;
		this.imageLoader = Application.getImageLoader();
	}

	@Override
	protected void bindItemView(final ViewHolder holder, final ListItem item, int position, ViewGroup parent) 
	{
		switch(FragmentMoreMenu.DATA_TYPE.values()[item.type])
		{
			case Profile:
				final ProfileHolder profileHolder = (ProfileHolder)holder;
				// Every profile row uses the same menu.clickListener, so the fragment decides what
				// a profile tap does.
				profileHolder.profileView.setOnClickListener(menu.clickListener);
				break;
				
			default:
				break;
		}
	}

	@Override
	protected void bindItemData(ViewHolder holder, final ListItem item,
			int position, ViewGroup parent) 
	{
		switch(FragmentMoreMenu.DATA_TYPE.values()[item.type])
		{
			case Profile:
			{
				final ProfileHolder profileHolder = (ProfileHolder)holder;
				final DBUser profile = (DBUser)item.data;
				
				// A null profile leaves the row's name and photo untouched.
				if (null != profile)
				{
					profileHolder.name.setText(profile.userName);
					
					// The photo is requested at a square size taken from profile_picture_size,
					// truncated to whole pixels by the int cast.
					int size = (int)menu.getResources().getDimension(R.dimen.profile_picture_size);
					ImageLoader.loadImage(
						profileHolder.photo, 
						profile.userPhoto, 
						R.drawable.user_profile_holder, 
						size, 
						size);
				}
			}
				break;
				
			case Menu:
			{
				final MenuHolder menuHolder = (MenuHolder)holder;
				final MenuEntry menuEntry = (MenuEntry)item.data;
				
				menuHolder.title.setText(menuEntry.label);
				// Only a positive icon resource id is drawn, at the title's left; 0 means no icon.
				if (menuEntry.iconRes > 0)
				{
					menuHolder.title.setCompoundDrawablesWithIntrinsicBounds(menuEntry.iconRes, 0, 0, 0);
				}
			}
				break;
				
			default:
				break;
		}
	}
}
