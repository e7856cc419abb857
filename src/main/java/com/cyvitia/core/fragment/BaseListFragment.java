package com.cyvitia.core.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.cyvitia.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list screens. The content view holds a progress container, and a list
 * container with the list (android:id/list), optionally inside a SwipeRefreshLayout; a screen with
 * its own layout passes it to createContentView with the same ids (list_progress_container,
 * list_container, list_swipe_container).
 * <p>
 * listState keeps the list position (":list_pos", the first visible row) when the view goes away
 * and across instance state; the loaders read it once when they fill the list again. The state
 * bundle (getStateBundle) keeps the screen's own flags across instance state.
 */
public abstract class BaseListFragment extends ListFragment {
    private static final String KEY_LIST_STATE = ":list_state";
    private static final String KEY_STATE = ":state";
    private static final String KEY_LIST_POS = ":list_pos";

    public Bundle listState = new Bundle();
    public SwipeRefreshHolder refreshHolder;
    private Bundle stateBundle = new Bundle();
    private View progressContainer;
    private View listContainer;
    private boolean listShown = true;
    private final List<FragmentPositionListener> positionListeners = new ArrayList<FragmentPositionListener>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_LIST_STATE)) {
                listState = savedInstanceState.getBundle(KEY_LIST_STATE);
            }
            if (savedInstanceState.containsKey(KEY_STATE)) {
                stateBundle = savedInstanceState.getBundle(KEY_STATE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(R.layout.fragment_list, inflater, container, savedInstanceState);
    }

    /**
     * Inflates the given layout as this list's content view and finds its list parts.
     */
    public View createContentView(int layoutResourceId, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = inflater.inflate(layoutResourceId, container, false);
        refreshHolder = new SwipeRefreshHolder(root);
        progressContainer = root.findViewById(R.id.list_progress_container);
        listContainer = root.findViewById(R.id.list_container);
        listShown = true;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                for (FragmentPositionListener listener : new ArrayList<FragmentPositionListener>(positionListeners)) {
                    listener.onPositionChanged(BaseListFragment.this, firstVisibleItem, visibleItemCount);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveListPosition();
        outState.putBundle(KEY_LIST_STATE, listState);
        outState.putBundle(KEY_STATE, stateBundle);
    }

    @Override
    public void onDestroyView() {
        saveListPosition();
        progressContainer = null;
        listContainer = null;
        super.onDestroyView();
    }

    private void saveListPosition() {
        if (getView() != null && !listState.containsKey(KEY_LIST_POS)) {
            listState.putInt(KEY_LIST_POS, getListView().getFirstVisiblePosition());
        }
    }

    /**
     * The screen's own flags, kept across instance state.
     */
    public Bundle getStateBundle() {
        return stateBundle;
    }

    /**
     * Shows the list (true) or the progress container (false), fading between them.
     */
    @Override
    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    private void setListShown(boolean shown, boolean animate) {
        if (progressContainer == null || listContainer == null || listShown == shown) {
            return;
        }
        listShown = shown;
        final View in = shown ? listContainer : progressContainer;
        final View out = shown ? progressContainer : listContainer;
        if (animate) {
            out.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            in.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        } else {
            out.clearAnimation();
            in.clearAnimation();
        }
        out.setVisibility(View.GONE);
        in.setVisibility(View.VISIBLE);
    }

    public void addPositionListener(FragmentPositionListener listener) {
        positionListeners.add(listener);
    }

    public void removePositionListener(FragmentPositionListener listener) {
        positionListeners.remove(listener);
    }

    /**
     * The event this list belongs to, for lists that show one event's content; null otherwise.
     */
    protected String getEventId() {
        return null;
    }

    /**
     * The user this list belongs to, for lists that show one user's content; null otherwise.
     */
    protected String getUserId() {
        return null;
    }

    /**
     * The item (post or news) this list belongs to, for lists that show one item's content; null
     * otherwise.
     */
    protected String getCyvitiaId() {
        return null;
    }

    /**
     * The conversation this list shows; by default getDefaultChatId.
     */
    protected String getChatId() {
        return getDefaultChatId();
    }

    /**
     * The conversation shown when the arguments name none: none.
     */
    protected String getDefaultChatId() {
        return null;
    }

    /**
     * The stream this list shows (a forum topic's id), for lists that show one; null otherwise.
     */
    protected String getStreamId() {
        return null;
    }

    /**
     * The key of the content this list shows (a league's id), for lists that show one of several;
     * null otherwise.
     */
    protected String getCacheKey() {
        return null;
    }
}
