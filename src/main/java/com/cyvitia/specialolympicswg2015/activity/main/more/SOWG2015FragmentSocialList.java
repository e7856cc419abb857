/*
 * Shows a note followed by five link buttons for the event's social pages. Each button row carries
 * a BUTTON_ID as its data. A tap reads that id back, looks up its address in a static map and
 * opens it with a view intent. If no app can handle the intent, the failure is logged and nothing
 * else happens.
 */
package com.cyvitia.specialolympicswg2015.activity.main.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvitia.core.activity.main.more.FragmentSocialListBase;
import com.cyvitia.core.activity.main.more.FragmentSocialListBase.ENTRY_TYPE;
import com.cyvitia.core.activity.main.more.SocialListAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.util.ErrorLogger;
import com.cyvitia.specialolympicswg2015.R;

import java.util.HashMap;
import java.util.Map;

public final class SOWG2015FragmentSocialList extends FragmentSocialListBase
{
	/**
	 * Each constant is both the data of one button row and a key in buttonUrls, so a new button
	 * needs both an entry here and an address in the map.
	 */
	enum BUTTON_ID
	{
		Facebook,
		Twitter,
		Instagram,
		Youtube,
		GooglePlus
	}

	/**
	 * Filled once when the class loads; an id with no address makes get return null, which
	 * onEntryClick skips.
	 */
	private static Map<BUTTON_ID, String> buttonUrls = new HashMap<BUTTON_ID, String>() {{
		put(BUTTON_ID.Facebook,"https://www.facebook.com/ExampleEvent");
		put(BUTTON_ID.Twitter, "https://twitter.com/ExampleEvent");
		put(BUTTON_ID.Instagram, "https://instagram.com/exampleevent");
		put(BUTTON_ID.Youtube, "https://www.youtube.com/ExampleEvent");
		put(BUTTON_ID.GooglePlus, "https://plus.google.com/s/ExampleEvent");
	}};


	/**
	 * The cast requires the clicked entry's data to be a BUTTON_ID, as it is for the button rows
	 * built in onActivityCreated.
	 */
	@Override
	public final void onEntryClick(final ListItem entry)
	{
        BUTTON_ID id = (BUTTON_ID) entry.data;
		String uri = buttonUrls.get(id);
		// A null or empty address means no intent is started, so the tap does nothing.
		if(!TextUtils.isEmpty(uri))
		{
			try
			{
				// startActivity throws ActivityNotFoundException when no installed app can view
				// the address; the catch below keeps that from ending the fragment.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(i);
			}
			catch(ActivityNotFoundException anfe)
			{
				// We fail to direct the user to the intended uri, an error is logged.
				ErrorLogger.log(getClass().getName(), "Failed to open url.", anfe);
			}
		}
	}


	/**
	 * The superclass runs first, then the adapter is built from the fragment, its activity and the
	 * inherited viewRenderers.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		SocialListAdapter adapter = new SocialListAdapter(this, getActivity(), viewRenderers);

		// The note row uses the TextNote type and only a string resource, and it comes before all
		// the buttons.
		adapter.addItem(new ListItem(ENTRY_TYPE.TextNote.ordinal(), R.string.get_social_note));

		// Each button row takes the Button type, its BUTTON_ID, a label, a text color, an icon and
		// a background selector; the id is what onEntryClick later casts back.
		adapter.addItem(new ListItem(ENTRY_TYPE.Button.ordinal(), BUTTON_ID.Facebook,
										 R.string.like_on_facebook, R.color.action_button_text,
										 R.drawable.ic_fb_button_share,
										 R.drawable.facebook_button_selector));

		adapter.addItem(new ListItem(ENTRY_TYPE.Button.ordinal(), BUTTON_ID.Twitter,
										 R.string.follow_on_twitter, R.color.action_button_text,
										 R.drawable.ic_twitter_button_share,
										 R.drawable.twitter_button_selector));

		adapter.addItem(new ListItem(ENTRY_TYPE.Button.ordinal(), BUTTON_ID.Instagram,
										 R.string.follow_on_instagram, R.color.action_button_text,
										 R.drawable.ic_instagram,
										 R.drawable.instagram_button_selector));

		adapter.addItem(new ListItem(ENTRY_TYPE.Button.ordinal(), BUTTON_ID.Youtube,
										 R.string.subscribe_to_our_youtube, R.color.action_button_text,
										 R.drawable.ic_youtube,
										 R.drawable.youtube_button_selector));

		adapter.addItem(new ListItem(ENTRY_TYPE.Button.ordinal(), BUTTON_ID.GooglePlus,
										 R.string.follow_on_googleplus, R.color.action_button_text,
										 R.drawable.ic_gplus,
										 R.drawable.googleplus_button_selector));

		// The adapter is set only after all six rows are added.
		setListAdapter(adapter);
	}
}
