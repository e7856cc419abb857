package com.cyvitia.core.datatype;

import android.net.Uri;
import android.text.TextUtils;

import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBCommentBase;
import com.cyvitia.core.datatype.dbmodel.DBCommentaryPost;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventCategory;
import com.cyvitia.core.datatype.dbmodel.DBForumCategory;
import com.cyvitia.core.datatype.dbmodel.DBForumPost;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.dbmodel.DBInfoPage;
import com.cyvitia.core.datatype.dbmodel.DBLeague;
import com.cyvitia.core.datatype.dbmodel.DBLeagueTable;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPoll;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBTeamPlayer;
import com.cyvitia.core.datatype.dbmodel.DBTeamProfile;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.dbmodel.DBUserGroup;
import com.cyvitia.core.datatype.dbmodel.DBVenue;
import com.cyvitia.core.datatype.dbmodel.DBVideo;
import com.cyvitia.core.datatype.dbmodel.TypeUriMap;
import com.cyvitia.core.datatype.jsonmodel.Chat;
import com.cyvitia.core.datatype.jsonmodel.CommentBase;
import com.cyvitia.core.datatype.jsonmodel.Commentary;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.datatype.jsonmodel.EventCategory;
import com.cyvitia.core.datatype.jsonmodel.EventUser;
import com.cyvitia.core.datatype.jsonmodel.FeaturedProfile;
import com.cyvitia.core.datatype.jsonmodel.ForumPost;
import com.cyvitia.core.datatype.jsonmodel.ForumTopic;
import com.cyvitia.core.datatype.jsonmodel.InfoPage;
import com.cyvitia.core.datatype.jsonmodel.LeagueTable;
import com.cyvitia.core.datatype.jsonmodel.News;
import com.cyvitia.core.datatype.jsonmodel.Poll;
import com.cyvitia.core.datatype.jsonmodel.Post;
import com.cyvitia.core.datatype.jsonmodel.Recipient;
import com.cyvitia.core.datatype.jsonmodel.ServerSideSettingsReply;
import com.cyvitia.core.datatype.jsonmodel.ShortUser;
import com.cyvitia.core.datatype.jsonmodel.TeamProfile;
import com.cyvitia.core.datatype.jsonmodel.TimedCommentary;
import com.cyvitia.core.datatype.jsonmodel.User;
import com.cyvitia.core.datatype.jsonmodel.UserGroup;
import com.cyvitia.core.datatype.jsonmodel.Venue;
import com.cyvitia.core.datatype.jsonmodel.Video;
import com.cyvitia.core.util.AppUtils;

import java.util.Map;

/**
 * Copies what the server sent (jsonmodel) onto the local rows (dbmodel). Nothing is saved here:
 * callers save the row, and a row's Save() first saves the referenced rows that have no id yet
 * (the users, categories and other rows looked up or created here by their cyvitia id).
 * Image paths arrive relative to the media URL and are stored as the media URL followed by the
 * path; an absent path stores null.
 */
public final class DataTypeUtils {

    /**
     * Bit 0 of the flags of posts, news and topics: the current user likes the item.
     */
    private static final int FLAG_LIKED = 0x1;

    private DataTypeUtils() {
    }

    /**
     * The media URL followed by the path, e.g. "http://host/media/" and "events/1.jpg" give
     * "http://host/media/events/1.jpg". A path that is already a full URL is kept as it is; a
     * null or blank path gives null.
     */
    private static Uri mediaUri(final Uri media, final String path) {
        final String trimmed = AppUtils.trimOrNull(path);
        if (TextUtils.isEmpty(trimmed)) {
            return null;
        }
        if (media == null || trimmed.contains("://")) {
            return Uri.parse(trimmed);
        }
        return Uri.parse(media.toString() + trimmed);
    }

    private static TypeUriMap toUriMap(final Map<String, Uri> uris) {
        return uris == null ? null : new TypeUriMap(uris);
    }

    private static int withFlag(final int flags, final int flag, final boolean value) {
        return value ? (flags | flag) : (flags & ~flag);
    }

    /**
     * Sets the name and photo of a user known only from a list or an author field; what is
     * missing keeps its stored value.
     */
    private static void updateUserSummary(final DBUser user, final String userName, final String userPhoto,
                                          final Uri media) {
        if (!TextUtils.isEmpty(userName)) {
            user.userName = userName;
        }
        final Uri photo = mediaUri(media, userPhoto);
        if (photo != null) {
            user.userPhoto = photo;
        }
    }

    /**
     * The stored user with this cyvitia id, or a new unsaved one; null for an empty id. The name
     * and photo sent with it are copied on.
     */
    private static DBUser resolveUser(final String userId, final String userName, final String userPhoto,
                                      final Uri media) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        DBUser user = DBUser.loadByCyvitiaId(userId);
        if (user == null) {
            user = new DBUser();
            user.cyvitiaUserId = userId;
        }
        updateUserSummary(user, userName, userPhoto, media);
        return user;
    }

    // ---- Settings

    public static void popuateFromJsonLeague(final ServerSideSettingsReply.League json, final DBLeague dbLeague) {
        dbLeague.leagueId = json.leagueId;
        dbLeague.name = json.name;
        dbLeague.main = json.main;
    }

    public static void populateFromJsonUserGroup(final UserGroup json, final DBUserGroup dbGroup, final Uri media) {
        dbGroup.cyvitiaGroupId = json.groupId;
        dbGroup.name = json.name;
    }

    // ---- Events

    /**
     * Copies everything but the league, the venue and the match results, which EventSync
     * resolves. loc is [latitude, longitude]. The checked-in flag is the app's own and is kept.
     */
    public static void populateFromJsonEvent(final Uri media, final DBEvent dbEvent, final Event json) {
        dbEvent.cyvitiaEventId = json.eventId;
        dbEvent.name = json.name;
        dbEvent.eventType = json.eventType;
        dbEvent.desc = json.desc;
        if (json.loc != null && json.loc.length >= 2) {
            dbEvent.latitude = json.loc[0];
            dbEvent.longitude = json.loc[1];
        }
        dbEvent.radius = json.radius;
        dbEvent.ticketUrl = json.ticketUrl;
        dbEvent.relatedUrl = json.relatedUrl;
        dbEvent.ends = json.ends;
        dbEvent.starts = json.starts;
        dbEvent.opens = json.opens;
        dbEvent.image = mediaUri(media, json.image);
        dbEvent.wideImage = mediaUri(media, json.wideImage);
        dbEvent.shortUrls = toUriMap(json.shortUrls);
        dbEvent.setCancelled(json.isCancelled);
        dbEvent.setFinished(json.isFinished);
        dbEvent.setPrivate(json.isPrivate);
        dbEvent.setBookmarked(json.isBookmarked);
        dbEvent.numPosts = json.numPosts;
        dbEvent.numCheckins = json.numCheckins;
        dbEvent.numBookmarks = json.numBookmarks;
        dbEvent.phase = json.phase;
    }

    /**
     * Trims every text field of the venue in place, so that venues are matched and stored without
     * stray blanks.
     */
    public static void trimJsonVenueFields(final Venue json) {
        json.id = AppUtils.trimOrNull(json.id);
        json.venueId = AppUtils.trimOrNull(json.venueId);
        json.name = AppUtils.trimOrNull(json.name);
        json.addr1 = AppUtils.trimOrNull(json.addr1);
        json.addr2 = AppUtils.trimOrNull(json.addr2);
        json.city = AppUtils.trimOrNull(json.city);
        json.county = AppUtils.trimOrNull(json.county);
        json.country = AppUtils.trimOrNull(json.country);
        json.postcode = AppUtils.trimOrNull(json.postcode);
    }

    /**
     * Copies the name and address. A venue has no coordinates of its own: it takes the location
     * of the event that names it ([latitude, longitude]); without one the stored location stays.
     */
    public static void updateFromJsonVenue(final DBVenue venue, final Venue json, final float[] eventCoords) {
        venue.name = json.name;
        venue.addr1 = json.addr1;
        venue.addr2 = json.addr2;
        venue.city = json.city;
        venue.county = json.county;
        venue.country = json.country;
        venue.postcode = json.postcode;
        if (eventCoords != null && eventCoords.length >= 2) {
            venue.latitude = eventCoords[0];
            venue.longitude = eventCoords[1];
        }
    }

    public static void populateFromJsonEventCategory(final Uri media, final EventCategory json,
                                                     final DBEventCategory dbCategory) {
        dbCategory.cyvitiaCategoryId = json.catId;
        dbCategory.name = json.name;
        dbCategory.weight = json.weight;
        dbCategory.image = mediaUri(media, json.image);
    }

    public static void populateFromJsonEventUser(final Uri media, final DBUser dbUser, final EventUser json) {
        updateUserSummary(dbUser, json.userName, json.userPhoto, media);
    }

    // ---- Event streams

    public static void populateFromJsonCommentary(final DBCommentaryPost dbPost, final Commentary json) {
        dbPost.type = DBCommentaryPost.TYPE.Commentary;
        dbPost.text = json.text;
        dbPost.created = json.created;
    }

    /**
     * A match event type the app has no constant for (or none at all) is stored as other.
     */
    public static void populateFromJsonToTimedCommentary(final DBCommentaryPost dbPost, final TimedCommentary json) {
        dbPost.type = DBCommentaryPost.TYPE.Timed;
        dbPost.text = json.text;
        dbPost.created = json.created;
        dbPost.postMinute = json.postMinute;
        dbPost.matchEventType = DBCommentaryPost.MATCH_TYPE.other;
        if (json.matchEventType != null) {
            for (DBCommentaryPost.MATCH_TYPE matchType : DBCommentaryPost.MATCH_TYPE.values()) {
                if (matchType.name().equals(json.matchEventType)) {
                    dbPost.matchEventType = matchType;
                }
            }
        }
    }

    /**
     * Copies the post itself; its event and author are set by the caller (see
     * updateUserFromJsonPost). A post without a type is a photo post when it has a photo.
     */
    public static void updateFromJsonPost(final Uri media, final DBPost dbPost, final Post json) {
        dbPost.photo = mediaUri(media, json.photo);
        if (json.type != null) {
            dbPost.type = json.type == Post.TYPE.photo ? DBPost.TYPE.photo : DBPost.TYPE.text;
        } else {
            dbPost.type = dbPost.photo != null ? DBPost.TYPE.photo : DBPost.TYPE.text;
        }
        dbPost.text = json.text;
        dbPost.created = json.created;
        dbPost.numComments = json.numComments;
        dbPost.numLikes = json.numLikes;
        dbPost.numShares = json.numShares;
        dbPost.flags = withFlag(dbPost.flags, FLAG_LIKED, json.liked);
        dbPost.shortUrls = toUriMap(json.shortUrls);
    }

    /**
     * The post's author as the post names it.
     */
    public static void updateUserFromJsonPost(final Uri media, final DBUser dbUser, final Post json) {
        updateUserSummary(dbUser, json.userName, json.userPhoto, media);
    }

    /**
     * Lists may leave out the article text; a missing html keeps the stored one.
     */
    public static void populateFromJsonNews(final Uri media, final DBNews dbNews, final News json) {
        dbNews.title = json.title;
        dbNews.summary = json.summary;
        if (json.html != null) {
            dbNews.html = json.html;
        }
        dbNews.image = mediaUri(media, json.image);
        dbNews.pubDate = json.pubDate;
        dbNews.numComments = json.numComments;
        dbNews.numLikes = json.numLikes;
        dbNews.numShares = json.numShares;
        dbNews.flags = withFlag(dbNews.flags, FLAG_LIKED, json.liked);
    }

    public static void populateFromJsonPoll(final Uri media, final DBPoll dbPoll, final Poll json) {
        dbPoll.name = json.name;
        dbPoll.question = json.question;
        dbPoll.imageUri = mediaUri(media, json.image);
        dbPoll.answers = json.answers;
        dbPoll.totalVotes = json.totalVotes;
        dbPoll.myAnswer = json.myAnswer;
    }

    /**
     * The comment and its author, who is looked up by id or created (saved with the comment).
     */
    public static void populateFromJsonCommentBase(final Environment environment, final DBCommentBase dbComment,
                                                   final CommentBase json) {
        final Uri media = environment.config.getUrls().getMedia();
        dbComment.cyvitiaCommentId = json.commentId;
        dbComment.text = json.text;
        dbComment.created = json.created;
        final DBUser user = resolveUser(json.userId, json.userName, json.userPhoto, media);
        if (user != null) {
            dbComment.user = user;
        }
    }

    // ---- Users

    /**
     * The full profile. A profile without a user name shows the first and last name.
     */
    public static void populateFromJsonUser(final Uri media, final DBUser dbUser, final User json) {
        if (!TextUtils.isEmpty(json.userId)) {
            dbUser.cyvitiaUserId = json.userId;
        }
        dbUser.firstName = json.firstName;
        dbUser.lastName = json.lastName;
        if (!TextUtils.isEmpty(json.userName)) {
            dbUser.userName = json.userName;
        } else {
            final String fullName = ((json.firstName == null ? "" : json.firstName) + " "
                    + (json.lastName == null ? "" : json.lastName)).trim();
            if (!TextUtils.isEmpty(fullName)) {
                dbUser.userName = fullName;
            }
        }
        dbUser.email = json.email;
        dbUser.userPhoto = mediaUri(media, json.userPhoto);
        dbUser.gender = null;
        if (json.gender != null) {
            for (DBUser.GENDER gender : DBUser.GENDER.values()) {
                if (gender.name().equals(json.gender)) {
                    dbUser.gender = gender;
                }
            }
        }
        dbUser.featuredBiog = json.featuredBiog;
        dbUser.numFollowers = json.numFollowers;
        dbUser.numFollowees = json.numFollowees;
        dbUser.numAttended = json.numAttended;
        dbUser.setIamFollowing(json.following);
    }

    public static void populateFromJsonShortUser(final DBUser dbUser, final ShortUser json, final Uri media) {
        updateUserSummary(dbUser, json.userName, json.userPhoto, media);
        dbUser.setIamFollowing(json.following);
    }

    public static void populateFromJsonFeaturedProfile(final DBUser dbUser, final FeaturedProfile json,
                                                       final Uri media) {
        updateUserSummary(dbUser, json.userName, json.userPhoto, media);
        if (json.featuredBiog != null) {
            dbUser.featuredBiog = json.featuredBiog;
        }
    }

    public static void populateFromJsonChatUser(final DBUser dbUser, final Chat.ChatUser json, final Uri media) {
        updateUserSummary(dbUser, json.userName, json.userPhoto, media);
    }

    public static void populateFromJsonRecipient(final DBUser dbUser, final Recipient json, final Uri media) {
        updateUserSummary(dbUser, json.userName, json.userPhoto, media);
    }

    // ---- Forum

    /**
     * The topic, its author and its category; both are looked up by id or created (saved with the
     * topic).
     */
    public static void populateFromJsonForumTopic(final DBForumTopic dbTopic, final ForumTopic json, final Uri media) {
        dbTopic.cyvitiaTopicId = json.topicId;
        dbTopic.title = json.title;
        dbTopic.created = json.created;
        dbTopic.lastPosted = json.lastPosted;
        dbTopic.firstPostId = json.firstPostId;
        dbTopic.numLikes = json.numLikes;
        dbTopic.numReplies = json.numReplies;
        dbTopic.numShares = json.numShares;
        dbTopic.flags = withFlag(dbTopic.flags, DBForumTopic.FLAG_LIKED, json.liked);
        dbTopic.shortUrls = toUriMap(json.shortUrls);
        final DBUser user = resolveUser(json.userId, json.userName, json.userPhoto, media);
        if (user != null) {
            dbTopic.user = user;
        }
        if (!TextUtils.isEmpty(json.categoryId)) {
            DBForumCategory category = DBForumCategory.loadByCyvitiaId(json.categoryId);
            if (category == null) {
                category = new DBForumCategory();
                category.cyvitiaCategoryId = json.categoryId;
            }
            dbTopic.category = category;
        }
    }

    /**
     * The post and its author, who is looked up by id or created (saved with the post).
     */
    public static void populateFromJsonForumPost(final DBForumPost dbPost, final ForumPost json, final Uri media) {
        dbPost.cyvitiaPostId = json.postId;
        dbPost.body = json.body;
        dbPost.posted = json.posted;
        final DBUser user = resolveUser(json.userId, json.userName, json.userPhoto, media);
        if (user != null) {
            dbPost.user = user;
        }
    }

    // ---- More: info pages, videos, league table, team profile

    /**
     * The list leaves out the page itself; a missing html keeps the stored one.
     */
    public static void populateFromJsonInfoPage(final DBInfoPage dbPage, final InfoPage json, final Uri media) {
        dbPage.title = json.title;
        dbPage.text = json.text;
        dbPage.imageUri = mediaUri(media, json.image);
        if (json.html != null) {
            dbPage.html = json.html;
        }
    }

    public static void populateFromJsonVideo(final Uri media, final DBVideo dbVideo, final Video json) {
        dbVideo.title = json.title;
        dbVideo.summary = json.summary;
        dbVideo.image = mediaUri(media, json.image);
        dbVideo.url = mediaUri(media, json.url);
    }

    /**
     * The team's row; its table, league, time and place are set by the caller.
     */
    public static void populateFromJsonLeagueTable(final LeagueTable.TableEntry json, final DBLeagueTable dbRow) {
        dbRow.teamId = json.teamId;
        dbRow.name = json.name;
        dbRow.played = json.played;
        dbRow.goalDiff = json.goalDiff;
        dbRow.points = json.points;
    }

    public static void populateFromJsonTeamProfile(final Uri media, final TeamProfile json,
                                                   final DBTeamProfile dbProfile) {
        dbProfile.teamId = json.teamId;
        dbProfile.name = json.name;
    }

    public static void populateFromJsonTeamPlayer(final Uri media, final TeamProfile.Player json,
                                                  final DBTeamPlayer dbPlayer) {
        dbPlayer.name = json.name;
        dbPlayer.shirt = json.shirt;
        dbPlayer.position = json.position;
        dbPlayer.image = mediaUri(media, json.image);
    }
}
