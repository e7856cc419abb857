/*
 * Latest stream fragment: it installs a LatestStreamAdapter with a type 17 empty item before the
 * base setup runs. It also builds argument bundles so that both the database loader and the remote
 * loader receive the stored hide flag for the dual event note.
 */
package com.cyvitia.core.activity.main.latest;

import android.os.Bundle;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.application.AppPreferences;

public final class LatestStreamFragment extends FragmentLatestStreamBase {

	@Override
    public final void onActivityCreated(Bundle savedState) {
        // The adapter is set before the base class's onActivityCreated runs.
        LatestStreamAdapter adapter = new LatestStreamAdapter(this, this, EventListAdapter.viewTypes);
        adapter.setEmptyItem(17, StringResources.list_empty_latest);
		setListAdapter(adapter);
        super.onActivityCreated(savedState);
    }

    public static Bundle canLoadMore() {
		boolean hideDualEventNote = AppPreferences.getBoolean("hide_latest_dual_event_note");

		return createArguments(LatestLoaders.DBLoaderLatestStream.class,
				LatestLoaders.DBLoaderLatestStream.createArgs(hideDualEventNote),
				LatestLoaders.RemoteLoaderLatestStream.class,
				LatestLoaders.RemoteLoaderLatestStream.createArgs(hideDualEventNote));
	}
}
