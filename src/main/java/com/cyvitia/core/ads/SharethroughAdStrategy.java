package com.cyvitia.core.ads;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sharethrough.sdk.Sharethrough;
import com.sharethrough.sdk.SharethroughListAdapter;
import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.datatype.jsonmodel.ServerSideSettingsReply;

import java.lang.ref.WeakReference;

final class SharethroughAdStrategy extends AdStrategy {

    /**
     * A single Sharethrough instance is shared across strategies while anything else still holds it. It is
     * built from the application context, so the static field never refers to an activity.
     */
    private static WeakReference<Sharethrough> adapterRef;

    SharethroughListAdapter adAdapter = null;

    SharethroughAdStrategy() {
    }

    @Override
    public final ListAdapter attachAdapter(final ListFragment fragment, ListAdapter data) {
        /* if loaded already - do nothing */
        if (adAdapter == data) {
            return null;
        }

        adapter = data;

        Sharethrough strAdapter = null;
        Context context = fragment.getActivity();

        // With no activity, below API level 12, or with no ad server key, data is returned
        // unwrapped.
        if (context != null && Build.VERSION.SDK_INT >= 12) {
            ServerSideSettingsReply.Ads ads = Application.getEnvironment()
                    .config.getAdsSettings();

            if (ads != null && !TextUtils.isEmpty(ads.adServerKey)) {
                if (adapterRef != null) {
                    strAdapter = adapterRef.get();
                }

                if (strAdapter == null) {
                    strAdapter = new Sharethrough(context.getApplicationContext(),
                            ads.adServerKey);
                    adapterRef = new WeakReference<Sharethrough>(strAdapter);
                }
            }
        }

        if (strAdapter != null) {
            adAdapter = new SharethroughAdapter(fragment.getActivity(), data,
                    strAdapter, R.layout.cell_advert, ViewIds.textViewTitle, ViewIds.textViewDescription,
                    ViewIds.textViewAdvertiser, ViewIds.thumbnail, ViewIds.imageViewOptout,
                    ViewIds.imageViewAdvertiserLogo);

            data = adAdapter;
            ListView listView = fragment.getListView();
            if (listView != null) {
                // The fragment's click handler is wrapped by the ad adapter (which also handles clicks
                // on ads) and installed on the list view.
                SharethroughListAdapter clickAdapter = adAdapter;
                listView.setOnItemClickListener(clickAdapter.createOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                fragment.onListItemClick((ListView) parent,
                                        view, position, id);
                            }
                        }));
            }
        }

        return data;
    }

    @Override
    public final void loadAds(String adUnitId) {
        // not supported
    }

    @Override
    public final void reset() {
        // adapterRef is left untouched, so the shared Sharethrough can be reused after reset.
        adAdapter = null;
        super.reset();
    }
}
