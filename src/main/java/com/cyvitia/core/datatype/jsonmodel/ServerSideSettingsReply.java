/*
 * Gson model of the settings reply: service URLs, user groups, leagues and ad settings. The fields
 * are package-private and read through getters. A key missing from the JSON leaves its field null,
 * so callers of each getter must allow for null.
 */
package com.cyvitia.core.datatype.jsonmodel;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class ServerSideSettingsReply {

    @Expose
    @Since(1.0)
    URLs urls;

    @Expose
    @Since(1.0)
    UserGroup[] userGroups;

    @Expose
    @Since(1.0)
    League[] leagues;

    @Expose
    @Since(1.0)
    @SerializedName("ads")
    Ads adsSettings;

    public URLs getUrls() {
        return urls;
    }

    public UserGroup[] getUserGroups() {
        return userGroups;
    }

    public Ads getAdsSettings() {
        return adsSettings;
    }

    public League[] getLeagues() {
        return leagues;
    }

    /**
     * Service base URLs. The JSON key lp is read through getLandingPage; the others are read
     * through getters of their own name.
     */
    public static class URLs {

        @Expose
        @Since(1.0)
        private Uri lp;

        @Expose
        @Since(1.0)
        private Uri media;

        @Expose
        @Since(1.0)
        private Uri api;

        @Expose
        @Since(1.0)
        private Uri auth;

        @Expose
        @Since(1.0)
        private Uri tac;

        public Uri getLandingPage() {
            return lp;
        }

        public Uri getMedia() {
            return media;
        }

        public Uri getApi() {
            return api;
        }

        public Uri getAuth() {
            return auth;
        }

        public Uri getTac() {
            return tac;
        }
    }

    public static class Ads {

        /**
         * The JSON key sharethrough-android contains a hyphen, which no Java field name can, so
         * SerializedName maps it.
         */
        @Expose
        @SerializedName("sharethrough-android")
        @Since(1.0)
        public String adServerKey;
    }

    /**
     * One league of the games. leagueId is the numeric id events carry in league.id; the league
     * the server marks as main is the one the league table opens with.
     */
    public static class League {

        @Expose
        @Since(1.0)
        public long leagueId;

        @Expose
        @Since(1.0)
        public String name;

        /**
         * Nothing here checks how many leagues have main set; none, one or several may arrive.
         */
        @Expose
        @Since(1.0)
        public boolean main;
    }
}
