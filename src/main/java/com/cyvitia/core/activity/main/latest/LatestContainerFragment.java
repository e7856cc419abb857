package com.cyvitia.core.activity.main.latest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyvitia.core.ViewIds;

public class LatestContainerFragment extends LatestContainerFragment2 {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment is added only on first creation. The tag check also stops a second
        // copy if one already exists.
        if ((savedInstanceState == null) && (this.getChildFragmentManager().findFragmentByTag("latest_list_fragment") == null)) {
            Fragment fragment = new LatestStreamFragment();
            fragment.setArguments(LatestStreamFragment.canLoadMore());
            // The add is recorded on the back stack under the name "Home".
            this.getChildFragmentManager().beginTransaction().add(ViewIds.container_fragments, fragment, "latest_list_fragment").addToBackStack("Home").commit();
        }

    }
}
