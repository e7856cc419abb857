package com.cyvitia.core.ads;

import android.content.Context;
import android.widget.ListAdapter;

import com.sharethrough.sdk.w;
import com.sharethrough.sdk.x;
import com.sharethrough.sdk.y;

final class SharethroughAdapter extends y {
    public SharethroughAdapter(Context context, ListAdapter adapter,
                               w adapter2, int layoutId, int titleId, int descId,
                               int advertiserId, int imageId, int optoutId,
                               int logoId) {
        super(context, adapter, adapter2, layoutId, titleId, descId,
                advertiserId, imageId, optoutId, logoId);
        // f belongs to the shared w, so each new SharethroughAdapter replaces the callback. Only
        // the latest one calls notifyDataSetChanged.
        adapter2.f = new x() {

            @Override
            public final void a() {
                notifyDataSetChanged();
            }
        };
    }
}
