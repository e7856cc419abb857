/*
 * Responds to an event being picked in the More section by opening that event's detail pager in
 * place. showEventOverview turns on the action bar's up arrow, then replaces whatever sits in the
 * child container with a pager opened on the Overview tab.
 */
package com.cyvitia.core.activity.main.more;

import android.support.v4.app.Fragment;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.EventSelectionListener;
import com.cyvitia.core.activity.main.fixtures.FragmentMultiEventsFixturesContainer;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.fragment.ProgressDialogs;

public class FragmentMoreEventContainer extends FragmentMoreContainerBase implements EventSelectionListener 
{
	@Override
	public void showEventOverview(DBEvent event) 
	{
		ProgressDialogs.setHomeUpEnabled((android.support.v7.app.AppCompatActivity)getActivity(), true);
		
		final String eventId = event.cyvitiaEventId;
		Fragment fragment = new FragmentMultiEventsFixturesContainer.FragmentMultiEventDetailLists();
		// Built by the pager's own factory, which writes the event id under the key its tabs read.
		fragment.setArguments(FragmentMultiEventsFixturesContainer.FragmentMultiEventDetailLists.createArguments(eventId, FragmentMultiEventsFixturesContainer.FragmentMultiEventDetailLists.TAB_TYPE.Overview));
		
		// The tag fragment_event_details names the replacing fragment in the child fragment
		// manager.
		replaceChildFragment(fragment, ViewIds.container_fragments, "fragment_event_details", null);
	}
}
