/*
 * Shows a team's squad grouped by playing position, in the order positionTitles defines. Both
 * loaders read team_id from their arguments. DBLoaderTeamProfile builds header and player rows
 * from the stored profile. RemoteLoaderTeamProfile fetches the team, upserts the profile and its
 * players in one transaction, deletes players missing from the reply, and returns rows in the same
 * layout. Each row's type is a DATA_TYPE ordinal, which the renderers map selects a renderer by.
 */
package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBTeamPlayer;
import com.cyvitia.core.datatype.dbmodel.DBTeamProfile;
import com.cyvitia.core.datatype.jsonmodel.TeamProfile;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.HeaderRenderer;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.PlayerRenderer;
import com.cyvitia.core.viewholder.ProgressViewFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.springframework.web.client.RestTemplate;

public final class FragmentTeamProfileList extends FragmentPaginatedSwipeListBase {

    enum DATA_TYPE {
        Header,
        Player,
        Progress,
        EmptyList
    }

    /**
     * Keys are DATA_TYPE ordinals and must match the types given to ListItem and the adapter's
     * empty item.
     */
    final private static SortedMap<Integer, ItemRenderer> renderers = new TreeMap<Integer, ItemRenderer>() {{
        put(DATA_TYPE.Header.ordinal(), HeaderRenderer.RENDERER);
        put(DATA_TYPE.Progress.ordinal(), ProgressViewFactory.RENDERER);
        put(DATA_TYPE.EmptyList.ordinal(), EmptyListViewFactory.RENDERER);
        put(DATA_TYPE.Player.ordinal(), PlayerRenderer.RENDERER);
    }};

    /**
     * A LinkedHashMap keeps insertion order, so sections appear as goalkeepers, defenders,
     * midfielders, forwards. Keys must equal the stored position values and the squad map keys.
     * Players under any other position are never listed.
     */
    final static Map<String, Integer> positionTitles = new LinkedHashMap<String, Integer>() {{
        put("Goalkeeper", StringResources.goalkeeper);
        put("Defender", StringResources.defender);
        put("Midfielder", StringResources.midfielder);
        put("Forward", StringResources.forward);
    }};

    public static Bundle createArguments(String teamId) {
        final Bundle args = new Bundle();
        args.putString("team_id", teamId);

        // Each loader gets its own Bundle holding team_id, so the page size
        // RemoteLoaderTeamProfile adds is written to its own copy.
        final Bundle tmp = (Bundle) args.clone();
        return createArguments(DBLoaderTeamProfile.class, args, RemoteLoaderTeamProfile.class, tmp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final TeamProfileListAdapter adapter = new TeamProfileListAdapter(this, this.getActivity(), renderers);
        adapter.setEmptyItem(DATA_TYPE.EmptyList.ordinal(), StringResources.list_empty_team_profile);
        this.setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView list = getListView();
        list.setDivider(null);
    }

    /**
     * Loads locally cached data
     */
    private static class DBLoaderTeamProfile extends ApiLoader {
        public DBLoaderTeamProfile(Context context, Bundle args) {
            super(context, args);
        }

        @Override
        protected Object load() {
            final String teamId = args.getString("team_id");
            final Collection<ListItem> players;
            // A missing team id or an unstored profile yields an empty list, so the adapter shows
            // its empty item.
            if (TextUtils.isEmpty(teamId)) {
                players = Collections.emptyList();
            }
            else {
                final DBTeamProfile profile = DBTeamProfile.loadByTeamId(teamId);
                if (profile != null) {
                    players = new LinkedList<>();
                    for (final Map.Entry<String, Integer> entry: FragmentTeamProfileList.positionTitles.entrySet()) {
                        // One query per position. A position with no players gets no header. For
                        // example, 2 goalkeepers and no defenders give a Goalkeeper header, 2
                        // player rows, then the next non-empty position.
                        final List<DBTeamPlayer> plrs = new Select().from(DBTeamPlayer.class).where("teamProfile=?", profile.getId()).and("position=?", entry.getKey()).execute();
                        if (plrs.size() != 0) {
                            players.add(new ListItem(DATA_TYPE.Header.ordinal(), entry.getValue()));
                            for (final DBTeamPlayer plr: plrs) {
                                players.add(new ListItem(DATA_TYPE.Player.ordinal(), plr));
                            }
                        }
                    }
                }
                else {
                    players = Collections.emptyList();
                }
            }

            return players;
        }
    }

    /**
     * Loads remotely cached data
     */
    private static class RemoteLoaderTeamProfile extends ApiLoader {
        public RemoteLoaderTeamProfile(Context context, Bundle args) {
            super(context, args);

            this.args.putInt("arg_request_page_size", 25);
        }

        @Override
        protected Object load() {
            return fetchTeamProfile();
        }

        private Collection<ListItem> fetchTeamProfile() {
            final String teamId = args.getString("team_id");

            final Environment env = Application.getEnvironment();
            final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            // A missing environment, access token or team id throws before any request is made.
            if (env != null && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(teamId)) {
                final Uri url = env.buildUrl("team/{teamId}?token={token}");
                final RestTemplate restTemplate = env.restTemplate;
                // The placeholders are filled in order: teamId, then token.
                final TeamProfile response = restTemplate.getForObject(url.toString(), TeamProfile.class, teamId, token);

                // The profile is matched by the team id in the reply, not by the requested one.
                DBTeamProfile profile = DBTeamProfile.loadByTeamId(response.teamId);
                if (profile == null) {
                    profile = new DBTeamProfile();
                    profile.teamId = response.teamId;
                }

                final Uri imageUri = env.config.getUrls().getMedia();

                DataTypeUtils.populateFromJsonTeamProfile(imageUri, response, profile);

                final Collection<ListItem> collection;

                DBTeamPlayer dbPlayer;
                try {
                    ActiveAndroid.beginTransaction();

                    // Saved first so its id exists for the player queries and for the links from
                    // new player rows.
                    profile.Save();

                    // A null or empty squad returns an empty list and leaves the stored players
                    // untouched.
                    if (response.squad != null && response.squad.size() > 0) {
                        collection = new LinkedList<>();
                        final Set<Long> keptIds = new HashSet<>();
                        for (final Map.Entry<String, Integer> entry: FragmentTeamProfileList.positionTitles.entrySet()) {
                            final TeamProfile.Player[] players = response.squad.get(entry.getKey());
                            if (players != null && players.length != 0) {
                                collection.add(new ListItem(DATA_TYPE.Header.ordinal(), entry.getValue()));
                                for (final TeamProfile.Player plr: players) {
                                    // Blank player ids are skipped, creating neither a row nor an
                                    // item. A position whose players all have blank ids still gets
                                    // its header.
                                    plr.playerId = AppUtils.trimOrNull(plr.playerId);
                                    if (!TextUtils.isEmpty(plr.playerId)) {
                                        // A player is matched by id within this profile only, so
                                        // the same player id under another team is a separate row.
                                        dbPlayer = new Select().from(DBTeamPlayer.class).where("playerId=?", plr.playerId).and("teamProfile=?", profile.getId()).executeSingle();
                                        if (dbPlayer == null) {
                                            dbPlayer = new DBTeamPlayer();
                                            dbPlayer.playerId = plr.playerId;
                                            dbPlayer.teamProfile = profile;
                                        }

                                        DataTypeUtils.populateFromJsonTeamPlayer(imageUri, plr, dbPlayer);

                                        dbPlayer.Save();
                                        // Records each saved row so the cleanup below keeps it.
                                        keptIds.add(dbPlayer.getId());

                                        collection.add(new ListItem(DATA_TYPE.Player.ordinal(), dbPlayer));
                                    }
                                }
                            }
                        }
                        // Players of this profile that are not in the current squad are removed.
                        final List<DBTeamPlayer> stored = new Select().from(DBTeamPlayer.class).where("teamProfile=?", profile.getId()).execute();
                        // The cleanup also deletes stored players whose position is not a key of
                        // positionTitles, since those are never saved into keptIds.
                        for (final DBTeamPlayer old: stored) {
                            if (!keptIds.contains(old.getId())) {
                                old.delete();
                            }
                        }
                    }
                    else {
                        collection = Collections.emptyList();
                    }

                    ActiveAndroid.setTransactionSuccessful();
                }
                finally {
                    // Without setTransactionSuccessful, the profile save and all player changes
                    // are rolled back.
                    ActiveAndroid.endTransaction();
                }

                return collection;
            }
            else {
                throw new IllegalArgumentException("Environment, token, or team id values are invalid");
            }
        }
    }
}
