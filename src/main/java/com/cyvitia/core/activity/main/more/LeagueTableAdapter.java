/*
 * Binds rows of a league table list, whose item types are ordinals of
 * FragmentLeagueTable.DATA_TYPE. An empty-list row is stretched to fill its parent and shows a
 * string resource. A league entry row shows position, name, played, goal difference and points,
 * with the selected team in bold on its own colour and other teams banded by position. Each
 * entry's labels get a click binder carrying the row's text appearance.
 */
package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitia.core.R;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBLeagueTable;
import com.cyvitia.core.util.ViewClickBinder;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.LeagueEntryHolder;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

final class LeagueTableAdapter extends ItemAdapter
{
	final FragmentLeagueTable fragmentLeagueTable;
	private final String selectedTeamId;

	public LeagueTableAdapter(FragmentLeagueTable fragmentLeagueTable, Context context, SortedMap<Integer, ItemRenderer> viewTypes, final String selectedTeamId) 
	{
		super(context, viewTypes);
		
		this.fragmentLeagueTable = fragmentLeagueTable;
		this.selectedTeamId = selectedTeamId;
	}

	@Override
	protected void bindItemView(final ViewHolder holder, final ListItem item, int position, ViewGroup parent) 
	{
		// item.type must be a valid DATA_TYPE ordinal, or the values() indexing throws
		// ArrayIndexOutOfBoundsException.
		final FragmentLeagueTable.DATA_TYPE type = FragmentLeagueTable.DATA_TYPE.values()[item.type];
		switch(type)
		{
			case EmptyList:
			{
				final EmptyListViewFactory list = (EmptyListViewFactory)holder;
				// Uses the parent's measured size minus the ListView's top list padding, e.g. a
				// 900-pixel-high list with 30 pixels of padding gives a minimum height of 870.
				final int w = parent.getMeasuredWidth();
				int h = parent.getMeasuredHeight();
				
				if (parent instanceof ListView)
            {
				   h -= ((ListView) parent).getListPaddingTop();
            }
				list.rootView.setMinimumHeight(h);
				list.rootView.setMinimumWidth(w);
			}
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected void bindItemData(final ViewHolder holder, final ListItem item, int position, ViewGroup parent) 
	{
		final FragmentLeagueTable.DATA_TYPE type = 
			FragmentLeagueTable.DATA_TYPE.values()[item.type];
		
		switch(type)
		{
			case LeagueEntry:
			{
				final LeagueEntryHolder entry = (LeagueEntryHolder)holder;
				final DBLeagueTable rowEntry = (DBLeagueTable)item.data;
				
				int backgroundResId = 0;
				int textAppearanceResId = 0;
				// A null selectedTeamId matches no row, so every team is then banded.
				if (rowEntry.teamId.equals(selectedTeamId))
				{
					textAppearanceResId = R.style.AppTextAppearance_LeagueTable_Bold;
					backgroundResId = R.color.league_table_selected_team_bg;
				}
				else
				{
					textAppearanceResId = R.style.AppTextAppearance_LeagueTable;
					
					// Bands go by adapter position (the header row is 0): below 5 uses top_4,
					// exactly 5 has its own background, and the last four rows use bottom_4. With
					// 20 teams, positions 17 to 20 get the bottom band.
					if (position == 5)
						backgroundResId = R.color.league_table_5_bg;
					else if (position < 5)
						backgroundResId = R.color.league_table_top_4_bg;
					else
					if (position > (getCount() - 5))
						backgroundResId = R.color.league_table_bottom_4_bg;
					else
						backgroundResId = R.color.default_background;
				}
				
				final Resources resources = entry.rootView.getResources();
        		entry.rootView.setBackgroundColor(resources.getColor(backgroundResId));

        		entry.position.setText(formatStat(rowEntry.orderPos));
				entry.name.setText(rowEntry.name);
				entry.played.setText(formatStat(rowEntry.played));
				entry.goalDiff.setText(formatStat(rowEntry.goalDiff));
				entry.points.setText(formatStat(rowEntry.points));
				
				final View[] labels = 
				{ 
					entry.position, 
					entry.name,
					entry.played,
					entry.goalDiff,
					entry.points
				};
				
				// Copied into a final local so the anonymous binder can capture it.
				final int appearanceResId = textAppearanceResId;
				// The binder's onClick applies the row's appearance to whichever TextView it
				// receives; each of the five labels is passed to bind.
				final ViewClickBinder binder = new ViewClickBinder() 
				{
					@Override
					public void onClick(final View view) {
						((TextView)view).setTextAppearance(fragmentLeagueTable.getActivity(), appearanceResId);
					}
				};
				
				for(final View label: labels) 
				{
					binder.bind(label);
				}
			}
				break;
				
			case EmptyList:
			{
				// Null data leaves the empty view's text as it already was.
				if (null != item.data)
				{
					final EmptyListViewFactory list = (EmptyListViewFactory)holder;
					// The data is a string resource id, boxed as an Integer.
					final int stringResId = (Integer)item.data;
					list.text.setText(stringResId);
				}
			}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Long.MIN_VALUE marks a missing stat and becomes null, which TextView shows as empty text.
	 */
	private static String formatStat(long value)
	{
		return (value == Long.MIN_VALUE) ? null : String.valueOf(value);
	}
}
