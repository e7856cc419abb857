package com.cyvitia.core.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvitia.core.util.ViewAnimator;

class FragmentWebView$LocalWebViewClient extends WebViewClient {

    final FragmentWebView webFragment;

    private FragmentWebView$LocalWebViewClient(FragmentWebView webFragment) {
        super();
        this.webFragment = webFragment;
    }

    /**
     * The byte parameter is unused; it only gives the outer class a constructor it can reach.
     */
    FragmentWebView$LocalWebViewClient(FragmentWebView fragment, byte ignored) {
        this(fragment);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        FragmentWebView fragment = this.webFragment;

        // A page can finish after the fragment lost its view or its activity, so both are checked
        // before animating.
        View parent = fragment.getView();
        FragmentActivity activity = fragment.getActivity();

        // Only when the view and the activity still exist
        if (parent != null && activity != null) {
            ViewAnimator.crossFade(activity, parent.findViewById(android.R.id.progress),
                    fragment.webView, true, null);
        }
    }
}
