package com.cyvitia.core.ads;

import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.cyvitia.core.application.Application;
import com.cyvitia.core.datatype.jsonmodel.ServerSideSettingsReply;

public final class AdManager {
    public AdStrategy strategy = null;

    public AdManager() {
    }

    /**
     * Injects the advert support into the list view adapter.
     *
     * @return <code>null</code> if the adapter is not decorated, otherwise
     *         decorated adapter (wrapped with advert target)
     */
    public ListAdapter getAdapter(final ListFragment fragment, ListAdapter obj) {
        // The strategy is picked on the first call and kept until release(). Later changes to the
        // ad settings take effect only after that.
        if (strategy == null) {
            ServerSideSettingsReply.Ads ads =
                    Application.getEnvironment().config.getAdsSettings();
            // without an ad server key the MoPub ads are used
            boolean useSharethrough = ads != null
                    && !TextUtils.isEmpty(ads.adServerKey);
            strategy =
                    useSharethrough ? new SharethroughAdStrategy()
                            : new MoPubAdStrategy();
        }
        // A null return means obj already is the adapter this strategy attached.
        return strategy.attachAdapter(fragment, obj);
    }

    /**
     * Start to pre-load advertisements
     *
     * @param adPlacementId Unique placement id of the adverts
     */
    public void loadAds(String adPlacementId) {
        // Requires an earlier getAdapter call. strategy is null before that and after release().
        strategy.loadAds(adPlacementId);
    }

    /**
     * Release any resources used by this class
     */
    public void release() {
        if (strategy != null) {
            strategy.reset();
            strategy = null;
        }
    }
}
