package com.cyvitia.core.fragment;

/**
 * Restores the list selection after the posted layout pass; does nothing once the fragment's view
 * is gone.
 */
final class FragmentPaginatedSwipeListBase$2 implements Runnable {

    final FragmentPaginatedSwipeListBase fragment;
    final int position;

    FragmentPaginatedSwipeListBase$2(FragmentPaginatedSwipeListBase fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void run() {

        if (fragment.getView() != null) {
            fragment.setSelection(position);
        }
    }
}
