/*
 * Wraps a list adapter in a MoPub adapter whose ad positions come from the server, forwards row
 * clicks to the fragment and renders ads into a layout. attachAdapter must run before loadAds,
 * since loading needs the wrapper it creates. reset destroys the wrapper and clears the stored
 * adapter.
 */
package com.cyvitia.core.ads;

import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;

final class MoPubAdStrategy extends AdStrategy {

    MoPubAdAdapter adAdapter;

    @Override
    public final ListAdapter attachAdapter(final ListFragment fragment, ListAdapter data) {
        // When the fragment passes back the wrapper it already has, nothing is rebuilt and null is
        // returned.
        if (adAdapter == data) {
            return null;
        }

        // A previous wrapper is destroyed before a new one replaces it.
        if (adAdapter != null) {
            adAdapter.destroy();
            adAdapter = null;
        }

        MoPubNativeAdPositioning.MoPubServerPositioning positioning = MoPubNativeAdPositioning
                .serverPositioning();
        adAdapter = new MoPubAdAdapter(fragment.getActivity(), data, positioning);
        // The unwrapped adapter is kept in the base class field.
        adapter = data;

        ListView listView = fragment.getListView();
        // The click listener is set only when the fragment already has a list view.
        if (listView != null) {
            adAdapter.setOnClickListener(listView, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    fragment.onListItemClick((ListView) parent,
                            view, position, id);
                }
            });
        }

        ViewBinder binder = new ViewBinder.Builder(R.layout.cell_modpub_advert)
                .titleId(ViewIds.textViewTitle).textId(ViewIds.textViewDescription)
                .mainImageId(ViewIds.imageViewMain).build();
        // The renderer binds ad title, text and main image to the given view ids.
        adAdapter.registerAdRenderer(new MoPubNativeAdRenderer(binder));

        return adAdapter;
    }

    @Override
    public final void loadAds(String adUnitId) {
        // Skipped for an empty unit id or before attachAdapter has created the wrapper.
        if (!TextUtils.isEmpty(adUnitId) && adAdapter != null) {
            RequestParameters parameters = new RequestParameters.Builder()
                    .build();
            adAdapter.loadAds(adUnitId, parameters);
        }
    }

    @Override
    public final void reset() {
        // The wrapper is destroyed before the base reset clears the stored adapter.
        if (adAdapter != null) {
            adAdapter.destroy();
            adAdapter = null;
        }
        super.reset();
    }
}
