package com.cyvitia.core.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.cyvitia.core.R;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.social.ShareTask;
import com.cyvitia.core.social.SocialUtils;

/**
 * Shares events, posts, forum topics and app invites: the share menu of an event, the Twitter
 * share, and the record of a share on the server.
 */
public final class EventShareHelper {

    private static final String TWITTER_PACKAGE = "com.twitter.android";

    private static final Uri TWITTER_WEB_INTENT = Uri.parse("https://twitter.com/intent/tweet");

    /**
     * Records a share of the item on the server in the background (ShareTask), which then reloads
     * the item and posts a ShareResult.
     *
     * @param eventId the event of a shared post, else null
     */
    public static void logShare(SocialUtils.SHARE_TYPE type, String cyvitiaId, String eventId) {
        //noinspection unchecked
        new ShareTask().execute(type, cyvitiaId, eventId);
    }

    /**
     * Opens a tweet of the message followed by the short URL. The Twitter app gets it when it is
     * installed, with the image attached when it is a file on the device; otherwise the tweet
     * opens on the Twitter web page.
     */
    public static void shareOnTwitter(Activity activity, String message, Uri image, Uri shortUrl) {
        boolean hasUrl = shortUrl != null && !Uri.EMPTY.equals(shortUrl);
        String text = message == null ? "" : message;
        if (hasUrl) {
            text = text + " " + shortUrl;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(TWITTER_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        String scheme = image == null ? null : image.getScheme();
        if ("file".equals(scheme) || "content".equals(scheme)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            intent.setType("text/plain");
        }

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Uri.Builder tweet = TWITTER_WEB_INTENT.buildUpon()
                    .appendQueryParameter("text", message == null ? "" : message);
            if (hasUrl) {
                tweet.appendQueryParameter("url", shortUrl.toString());
            }
            intent = new Intent(Intent.ACTION_VIEW, tweet.build());
        }
        activity.startActivity(intent);
    }

    /**
     * Shows the share menu of the stored event at the anchor; the listener shares it on Facebook
     * (onEventOpened) or Twitter (onEventBookmarkToggled). An event that is not stored shows no
     * menu.
     */
    public static void share(Context context, View anchor, final VenueListener listener, String eventId) {
        final DBEvent event = DBEvent.loadByCyvitiaId(eventId);
        if (event == null) {
            return;
        }

        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.social_share, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.share_facebook) {
                    listener.onEventOpened(event);
                    return true;
                } else if (item.getItemId() == R.id.share_twitter) {
                    listener.onEventBookmarkToggled(event);
                    return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }
}
