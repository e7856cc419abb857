/*
 * Wraps a list adapter with Sharethrough ads and refreshes the list whenever the shared
 * Sharethrough reports new ads.
 */
package com.cyvitia.core.ads;

import android.content.Context;
import android.widget.ListAdapter;

import com.sharethrough.sdk.Sharethrough;
import com.sharethrough.sdk.SharethroughListAdapter;

final class SharethroughAdapter extends SharethroughListAdapter {
    public SharethroughAdapter(Context context, ListAdapter adapter,
                               Sharethrough sharethrough, int layoutId, int titleId, int descId,
                               int advertiserId, int imageId, int optoutId,
                               int logoId) {
        super(context, adapter, sharethrough, layoutId, titleId, descId,
                advertiserId, imageId, optoutId, logoId);
        // The listener belongs to the shared Sharethrough, so each new SharethroughAdapter
        // replaces the callback. Only the latest one calls notifyDataSetChanged.
        sharethrough.setOnStatusChangeListener(new Sharethrough.OnStatusChangeListener() {

            @Override
            public final void newAdsToShow() {
                // Asks the list to redraw so the new ad slots appear.
                notifyDataSetChanged();
            }

            // With no ads the adapter is left as it is.
            public final void noAdsToShow() {
            }
        });
    }
}
