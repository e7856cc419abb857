/*
 * Shows the users the current account can message. A local recipient table backs the list, and it
 * is refreshed from a paginated server endpoint. createArguments pairs two loaders. The database
 * loader reads users joined to stored recipient rows. The remote loader fetches one page, writes
 * users and recipient rows inside a transaction, and returns only the rows it added. A tapped user
 * row is handed to a MessageListener found through the parent fragment or activity. Loaders and
 * adapter share the DATA_TYPE ordinals as item type keys.
 */
package com.cyvitia.core.activity.main.messages;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.api.RecipientListType;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBRecipient;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.Recipient;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ProgressViewFactory;
import com.cyvitia.core.viewholder.UserViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.springframework.http.HttpStatus;

public final class FragmentMessagesRecipients extends FragmentPaginatedSwipeListBase
{
	/**
	 * Keyed by DATA_TYPE ordinal, so the adapter can choose a row renderer from each ListItem's
	 * type value.
	 */
	private final static SortedMap<Integer, ItemRenderer> viewFactories = new TreeMap<Integer, ItemRenderer>()
	{
		{
			put(DATA_TYPE.User.ordinal(), UserViewHolder.RENDERER);
			put(DATA_TYPE.EmptyList.ordinal(), EmptyListViewFactory.RENDERER);
			put(DATA_TYPE.Progress.ordinal(), ProgressViewFactory.RENDERER);
		}
	};

	public static Bundle createArguments()
	{
		return (createArguments(DBLoaderRecipients.class, new Bundle(), RemoteLoaderRecipients.class, new Bundle()));
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState)
	{
		final RecipientsListAdapter adapter = new RecipientsListAdapter(this, getActivity(), viewFactories);
		adapter.setEmptyItem(DATA_TYPE.EmptyList.ordinal(), StringResources.no_message_recipients);
		setListAdapter(adapter);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected final int getLoadMoreItemId()
	{
		return (DATA_TYPE.Progress.ordinal());
	}

	@Override
	public final void onListItemClick(final ListView list, final View view, final int position, final long id)
	{
		// When neither the parent fragment nor the activity provides a MessageListener, the click
		// does nothing.
		final MessageListener listener = AppUtils.findInstanceInFragments(MessageListener.class, getParentFragment(),
																		  getActivity());
		if (listener != null)
		{
			final ListItem i = (ListItem)((RecipientsListAdapter)getListAdapter()).getItem(position);
			// Only User items carry a DBUser in data, so progress and empty rows are ignored here.
			if (i.type == DATA_TYPE.User.ordinal())
				listener.showMessages((DBUser)i.data);
		}
	}

	public static enum DATA_TYPE
	{
		User, Progress, EmptyList
	}

	static ListItem createRecipientItem(final DBUser recipient)
	{
		return (new ListItem(DATA_TYPE.User.ordinal(), recipient));
	}

	/**
	 * Builds one User item per DBUser that has a recipient row, matched by the inner join on
	 * Recipient.user. With no matches it returns an immutable empty list.
	 */
	static List<ListItem> hasNoRemoteData()
	{
		final List<DBUser> users = new Select()
			.from(DBUser.class)
			.innerJoin(DBRecipient.class).on("Recipient.user=User._id")
			.execute();
		final List<ListItem> recipients;
		if (users.size() > 0)
		{
			recipients = new ArrayList<ListItem>(users.size());
			for (final DBUser user : users)
				recipients.add(createRecipientItem(user));
		}
		else
			recipients = Collections.emptyList();
		// The items already hold the users, so the query's own list is emptied once copied.
		users.clear();
		return (recipients);
	}

	static class DBLoaderRecipients extends ApiLoader
	{
		@Override
		protected final Object load()
		{
			return (hasNoRemoteData());
		}

		public DBLoaderRecipients(final Context context, final Bundle args)
		{
			super(context, args);
		}
	}

	static class RemoteLoaderRecipients extends ApiLoader
	{
		@Override
		protected final Object load()
		{
			return (fetchRecipientsFromServer());
		}

		private Collection<ListItem> fetchRecipientsFromServer()
		{
			boolean clearDb;
			int page;
			// The base fragment supplies this value in the loader args. A null direction would
			// make the switch throw a NullPointerException.
			final REQUEST_DIRECTION direction = (REQUEST_DIRECTION)args.getSerializable("arg_request_direction");
			switch (direction)
			{
				// A full load or a pull from the top restarts at page 0 and replaces all stored
				// recipient rows.
				case RequestAll:
				case RequestFromTop:
				{
					page = 0;
					clearDb = true;
					break;
				}
				default:
				{
					// The next page comes from the stored row count by integer division by 25. For
					// example, 60 stored rows gives 60 / 25 = 2, so page 2 is requested.
					page = new Select()
						.from(DBRecipient.class)
						.count() / 25;
					clearDb = false;
					break;
				}
			}
			final Environment env = Application.getEnvironment();
			final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
			if (env == null || TextUtils.isEmpty(token))
				throw new IllegalArgumentException("Environment or token values are invalid");
			if (page < 0)
				page = 0;
			final JsonObject json = env.restTemplate
				.getForObject(env.buildUrl("chats/recipients?token={TOKEN}&page={PAGE}").toString(), JsonObject.class,
							  token, page);
			// A reply without a users array is reported as an invalid server reply instead of
			// being parsed.
			if (!json.has("users"))
				throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);

			final Type listType = new RecipientListType().getType();
			final List<Recipient> users = env.gson.fromJson(json.getAsJsonArray("users"), listType);

			final List<ListItem> recipients;
			if (users.size() > 0)
			{
				recipients = new LinkedList<ListItem>();
				int count = 0;
				final Uri mediaBaseUrl = env.config.getUrls().getMedia();
				try
				{
					ActiveAndroid.beginTransaction();
					if (clearDb)				// delete all rows in Recipients table
						new Delete().from(DBRecipient.class).execute();
					for (final Recipient recipient : users)
					{
						final DBRecipient r;
						// A user not yet known locally is created, marked as followed and saved.
						// Its recipient row is then always added below.
						DBUser user = DBUser.loadByCyvitiaId(recipient.followerId);
						if (user == null)
						{
							user = new DBUser();
							user.cyvitiaUserId = recipient.followerId;
							DataTypeUtils.populateFromJsonRecipient(user, recipient, mediaBaseUrl);
							user.setIamFollowing(true);
							user.Save();
							r = null;
						}
						else
						{
							// On a refresh the table was just emptied, so no lookup is needed.
							// Otherwise an existing recipient row means this user is already
							// listed, and it is neither stored again nor returned.
							if (clearDb)
								r = null;
							else
								r = new Select()
									.from(DBRecipient.class)
									.where("user=?", user.getId())
									.executeSingle();
						}
						if (r == null)
						{
							final DBRecipient newRecipient = new DBRecipient();
							newRecipient.user = user;
							newRecipient.Save();
							recipients.add(createRecipientItem(user));
						}
						// Passes the running row count to AppUtils.throttleTransaction after each
						// user and keeps the value it returns.
						count = AppUtils.throttleTransaction(count);
					}
					ActiveAndroid.setTransactionSuccessful();
				}
				finally
				{
					// Runs even when an exception skips setTransactionSuccessful, so the SQLite
					// transaction is rolled back instead of left open.
					ActiveAndroid.endTransaction();
				}
			}
			else
			{
				recipients = Collections.emptyList();
				// An empty page on a refresh still clears the stored rows, so the local list
				// matches the server. This delete runs outside any transaction.
				if (clearDb)				// delete all rows in Recipients table
					new Delete().from(DBRecipient.class).execute();
			}
			users.clear();
			return (recipients);
		}

		public RemoteLoaderRecipients(final Context context, final Bundle args)
		{
			super(context, args);
		}
	}
}
