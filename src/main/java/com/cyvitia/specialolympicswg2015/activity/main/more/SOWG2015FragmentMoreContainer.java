/*
 * Hosts the child fragments of the More section in one container, R.id.container_fragments. On
 * first creation it adds the menu fragment. Each menu selection id then comes through accept,
 * which looks the id up in a static table of page addresses. An id with an address opens either
 * outside the app or in an embedded web view. The social id opens the social list, and any other
 * id goes to the base class. showEventOverview swaps in the detail lists for a chosen event, and
 * every in-app screen change first turns on the home-up arrow.
 */
package com.cyvitia.specialolympicswg2015.activity.main.more;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.activity.main.EventSelectionListener;
import com.cyvitia.core.activity.main.more.FragmentMoreContainerBase;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.fragment.FragmentWebView;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.specialolympicswg2015.R;
import com.cyvitia.specialolympicswg2015.activity.main.fixtures.SOWG2015FragmentMultiEventsContainer.SOWG2015FragmentMultiEventDetailLists;
import com.cyvitia.specialolympicswg2015.activity.main.fixtures.SOWG2015FragmentMultiEventsContainer.SOWG2015FragmentMultiEventDetailLists.TAB_TYPE;

public class SOWG2015FragmentMoreContainer extends FragmentMoreContainerBase implements EventSelectionListener
{
	/**
	 * Static table from menu item id to page address, filled once when the class loads and shared
	 * by all instances; an id missing from it makes get return null, which accept treats as having
	 * no page.
	 */
	private static SparseArray<String> menuUrls = new SparseArray<String>()
	{{
		put(R.id.more_menu_results, "http://www.eventsite.example/results");
		put(R.id.more_menu_support_and_athlete, "http://www.eventsite.example/support-an-athlete");
		put(R.id.more_menu_athletes, "http://www.eventsite.example/athletes");
		put(R.id.more_menu_be_a_fan, "http://www.eventsite.example/volunteer/fans-in-the-stands");
		put(R.id.more_menu_ceremonies, "http://www.eventsite.example/about-games/opening-ceremony");
		put(R.id.more_menu_delegations, "http://www.eventsite.example/delegations");
		put(R.id.more_menu_delegation_services, "http://www.eventsite.example/delegation-services");
		put(R.id.more_menu_festivals, "http://www.eventsite.example/the-games/festivals-entertainment");
		put(R.id.more_menu_maps, "http://www.eventsite.example/maps");
		put(R.id.more_menu_photos, "http://www.eventsite.example/slideshow/");
		put(R.id.more_menu_schedule, "http://www.eventsite.example/schedule");
		put(R.id.more_menu_special_events, "http://www.eventsite.example/about-games/special-events");
		put(R.id.more_menu_special_programs, "http://www.eventsite.example/about-games/special-programs");
		put(R.id.more_menu_spectator_info, "http://www.eventsite.example/spectator-information");
		put(R.id.more_menu_sports, "http://www.eventsite.example/sports");
		put(R.id.more_menu_transportation, "http://www.eventsite.example/transportation-main");
		put(R.id.more_menu_venues, "http://www.eventsite.example/venues/");
	}};

	/**
	 * On a restore savedInstanceState is non-null, and the child fragment manager brings back its
	 * own fragments and back stack, so adding the menu again would stack a second copy.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// If we do not have any child fragments we set the menu list as the first child fragment.
		if(savedInstanceState == null)
		{
			FragmentManager fm = getChildFragmentManager();
			// Also skips the add when a fragment tagged "fragment_menu" is already attached, so
			// the menu is never added twice under that tag.
			if(fm.findFragmentByTag("fragment_menu") == null)
			{
				// The stored user id string goes to the menu through its arguments bundle.
				String menuArgument = AppPreferences.getString(PrefKeys.USER_ID);
				Fragment fragment = new SOWG2015FragmentMoreMenu();
				fragment.setArguments(SOWG2015FragmentMoreMenu.createArguments(menuArgument));
				// The add is recorded on the child back stack under the name "Home".
				fm.beginTransaction().add(R.id.container_fragments, fragment, "fragment_menu").addToBackStack("Home").commit();
			}
		}
	}

	/**
	 * Called through EventSelectionListener; event must be non-null because its cyvitiaEventId is
	 * read, and the detail lists open on the Overview tab.
	 */
	@Override
	public final void showEventOverview(DBEvent event)
	{
		// Display the event details
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);

		SOWG2015FragmentMultiEventDetailLists fragment = new SOWG2015FragmentMultiEventDetailLists();
		fragment.setArguments(SOWG2015FragmentMultiEventDetailLists.createArguments(event.cyvitiaEventId, TAB_TYPE.Overview));
		replaceChildFragment(fragment, R.id.container_fragments, "fragment_event_details", null);
	}


	/**
	 * Returns true when the id is handled here, otherwise whatever the base class returns. For
	 * example, more_menu_maps has an address and opens outside the app, more_menu_results has one
	 * and opens in a web view, and more_menu_news has none and is not the social id, so
	 * super.accept decides.
	 */
	@Override
	public final boolean accept(int id)
	{
		String uriStr = menuUrls.get(id);
		boolean handled = false;
		// isEmpty is true both for null, when the id is absent from the table, and for an empty
		// string, so both go to the non-page branch.
		if(TextUtils.isEmpty(uriStr))
		{
			if(id == R.id.more_menu_get_social)
			{
				ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
				SOWG2015FragmentSocialList list = new SOWG2015FragmentSocialList();
				replaceChildFragment(list, R.id.container_fragments, "fragment_social_list", null);
				handled = true;
			}
			else
			{
				handled = super.accept(id);
			}
		}
		else
		{
			Uri uri = Uri.parse(uriStr);
			// These pages are opened outside the app, all others in an embedded web view.
			if(id == R.id.more_menu_delegation_services || id == R.id.more_menu_maps)
			{
				AppUtils.openUri(getActivity(), uri);
				handled = true;
			}
			else
			{
				// The up arrow is enabled only for screens shown inside this container; the
				// external branch above leaves it unchanged.
				ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
				FragmentWebView fragment = new FragmentWebView();
				fragment.setArguments(FragmentWebView.createArgsForUri(uri));
				replaceChildFragment(fragment, R.id.container_fragments, "fragment_menu_web_view", null);
				handled = true;
			}
		}
		return handled;
	}
}
