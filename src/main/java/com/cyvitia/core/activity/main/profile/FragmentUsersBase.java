/*
 * Base list fragment for paginated lists of users. It installs a ProfileUsersAdapter whose
 * renderers are keyed by DATA_TYPE ordinals, and it routes taps on user rows to a CommentListener
 * found from the parent fragment or activity. Between onStart and onStop it listens on the default
 * EventBus for FollowResult events, which restart loader 1 with the fragment's arguments to
 * refresh the list. updateFollowButton sets a follow button's look from the user's follow state.
 */
package com.cyvitia.core.activity.main.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.CommentListener;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.FollowManager;
import com.cyvitia.core.application.FollowResult;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.ViewAnimator;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ProgressViewFactory;
import com.cyvitia.core.viewholder.UserViewHolder;

import java.util.SortedMap;
import java.util.TreeMap;

import de.greenrobot.event.EventBus;

public abstract class FragmentUsersBase extends FragmentPaginatedSwipeListBase {

    public enum DATA_TYPE {
        User,
        Progress,
        EmptyList,
    }

    /**
     * Keys are enum ordinals (User 0, Progress 1, EmptyList 2), so reordering DATA_TYPE changes
     * which renderer each ListItem.type selects.
     */
    private static final SortedMap<Integer, ItemRenderer> typeRenderers = new TreeMap<Integer, ItemRenderer>() {{
        put(DATA_TYPE.User.ordinal(), UserViewHolder.RENDERER);
        put(DATA_TYPE.EmptyList.ordinal(), EmptyListViewFactory.RENDERER);
        put(DATA_TYPE.Progress.ordinal(), ProgressViewFactory.RENDERER);
    }};

    @Override
    public void onListItemClick(ListView gl, View v, int position, long id) {
        CommentListener commentListener = AppUtils.findInstance(CommentListener.class, getParentFragment(), getActivity());

        if (commentListener != null) {
            ListItem item = (ListItem) getListAdapter().getItem(position);
            // Only user rows react; progress and empty rows are ignored, as is any tap when no
            // CommentListener is found.
            if (item.type == DATA_TYPE.User.ordinal()) {
                DBUser user = (DBUser) item.data;
                commentListener.onUserSelected(user);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus finds this method by name and calls it on the main thread, which is why it is
     * marked unused.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FollowResult result) {
        // While visible, it reloads, and toasts a connection message only if the follow failed and
        // this page is the one the user sees. When hidden but still attached, the loader is
        // destroyed instead; when detached, nothing happens.
        if (isVisible()) {
            if (getUserVisibleHint() && result.error != null) {
                Toast.makeText(getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
            }
            getLoaderManager().restartLoader(1, getArguments(), this);
        } else if (getActivity() != null) {
            getLoaderManager().destroyLoader(1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ProfileUsersAdapter adapter = new ProfileUsersAdapter(this, getActivity(), typeRenderers);
        setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected final int getLoadMoreItemId() {
        return DATA_TYPE.Progress.ordinal();
    }

    static void updateFollowButton(ImageButton button, DBUser user) {
        // A follow change still pending hides and disables the button; otherwise the button fades
        // in with the following or add-person style.
        if (!FollowManager.isFollowPending(user.cyvitiaUserId)) {
            ViewAnimator.fadeIn(button);
            button.setClickable(true);

            int bg_res, icon_res;
            if (user.amIFollowing()) {
                bg_res = R.drawable.follow_button_bg_selector;
                icon_res = R.drawable.ic_person_following;
            } else {
                bg_res = R.drawable.default_button_bg_selector;
                icon_res = R.drawable.ic_person_add;
            }

            button.setBackgroundResource(bg_res);
            button.setImageResource(icon_res);
            button.setClickable(true);
        } else {
            button.setImageDrawable(null);
            ViewAnimator.fadeOut(button);
            button.setClickable(false);
        }
    }
}
