/*
 * Fills the More menu adapter with a fixed list of entries, added in the order written. Each entry
 * is a ListItem tagged with the Menu constant's ordinal and carries a MenuEntry made of a label
 * string, an icon and an action id. These action ids are the same constants that the container's
 * accept method and its address table switch on. So this list and that table must be kept in step
 * when an entry is added or removed.
 */
package com.cyvitia.specialolympicswg2015.activity.main.more;

import com.cyvitia.core.activity.main.more.FragmentMoreMenu;
import com.cyvitia.core.activity.main.more.FragmentMoreMenu.DATA_TYPE;
import com.cyvitia.core.activity.main.more.MenuEntry;
import com.cyvitia.core.activity.main.more.MoreMenuAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.specialolympicswg2015.R;

public final class SOWG2015FragmentMoreMenu extends FragmentMoreMenu
{
	/**
	 * How each id is handled by the container: news, info, video, invite and logout have no
	 * address and are not the social id, so they fall through to the base class accept. get_social
	 * opens the social list, delegation services and maps open outside the app, and every other
	 * entry opens its page in the embedded web view.
	 */
	@Override
	public final void addMenuItems(MoreMenuAdapter adapter)
	{
		// News has no entry in the container's address table, so the base class handles it.
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.news, R.drawable.ic_news, R.id.more_menu_news)));
		// Results has an address, so it opens in the embedded web view.
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_results, R.drawable.ic_results, R.id.more_menu_results)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_support_and_athlete, R.drawable.ic_support_an_athlete, R.id.more_menu_support_and_athlete)));
		// Info also has no address and falls through to the base class.
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.info, R.drawable.ic_info, R.id.more_menu_info)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_athletes, R.drawable.ic_athletes, R.id.more_menu_athletes)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_be_a_fan, R.drawable.ic_fans, R.id.more_menu_be_a_fan)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_ceremonies, R.drawable.ic_ceromonies, R.id.more_menu_ceremonies)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_delegations, R.drawable.ic_delegates, R.id.more_menu_delegations)));
		// One of only two entries that the container opens outside the app instead of in the web
		// view.
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_delegation_services, R.drawable.ic_delegates_services, R.id.more_menu_delegation_services)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_festivals, R.drawable.ic_festival, R.id.more_menu_festivals)));
		// Maps is the other entry opened outside the app.
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_maps, R.drawable.ic_maps, R.id.more_menu_maps)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_photos, R.drawable.ic_photos, R.id.more_menu_photos)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_schedule, R.drawable.ic_schedule, R.id.more_menu_schedule)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_special_events, R.drawable.ic_special_events, R.id.more_menu_special_events)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_special_programs, R.drawable.ic_special_programs, R.id.more_menu_special_programs)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_spectator_info, R.drawable.ic_special_info, R.id.more_menu_spectator_info)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_sports, R.drawable.ic_sports, R.id.more_menu_sports)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_transportation, R.drawable.ic_transport, R.id.more_menu_transportation)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_venues, R.drawable.ic_venues, R.id.more_menu_venues)));
		// Video has no address, so the base class handles it.
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.videos, R.drawable.ic_film, R.id.more_menu_video)));
		// Not in the address table; the container catches this id by itself and shows the social
		// list fragment.
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.more_menu_get_social, R.drawable.ic_get_social, R.id.more_menu_get_social)));
		// Invite and logout, the last two rows, both fall through to the base class accept.
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.invite_to_app, R.drawable.ic_invite_to_app, R.id.more_menu_invite_to_app)));
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.log_out, R.drawable.ic_logout, R.id.more_menu_logout)));
	}
}
