/*
 * Shows either a web page or a given HTML string in a WebView with JavaScript enabled and UTF-8 as
 * the default text encoding. The createArgsForUri and createArgsForHtml factories choose the
 * content by putting one key into the arguments. onCreateView builds the WebView, and
 * onActivityCreated loads the content into it. When a page finishes loading, LocalWebViewClient
 * cross-fades from the progress view to the WebView.
 */
package com.cyvitia.core.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.util.ViewAnimator;

public class FragmentWebView extends BaseFilterFragment {

    private static final String TAG = FragmentWebView.class.getName();
    /**
     * Keys are prefixed with the class name so they do not collide with other entries that may
     * share the arguments bundle.
     */
    private static final String ARG_URI = TAG + ":arg_uri";
    private static final String ARG_HTML_DATA = TAG + ":arg_html_data";

    /**
     * Set in onCreateView; onActivityCreated and LocalWebViewClient.onPageFinished both read it,
     * so content is loaded only after the view exists.
     */
    WebView webView;

    /**
     * Creates the arguments passed to this fragment
     *
     * @param uri - the Uri of the webpage
     */
    public static Bundle createArgsForUri(Uri uri) {

        final Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);

        return args;
    }

    /**
     * Creates the arguments for HTML data to be loaded into the webview
     */
    public static Bundle createArgsForHtml(String htmlData) {

        final Bundle args = new Bundle();
        args.putString(ARG_HTML_DATA, htmlData);

        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, null);

        view.setBackgroundResource(R.color.default_background);

        webView = (WebView) view.findViewById(ViewIds.webview);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("utf-8");

        // The byte argument is ignored; that constructor only forwards the fragment to the private
        // one.
        webView.setWebViewClient(new LocalWebViewClient(this, (byte) 0));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        // With no arguments nothing is loaded. If both keys were present, the Uri would win
        // because it is checked first.
        if (args != null) {
            if (args.containsKey(ARG_URI)) {
                webView.loadUrl(args.getParcelable(ARG_URI).toString());
            } else if (args.containsKey(ARG_HTML_DATA)) {
                final String data = args.getString(ARG_HTML_DATA);
                // A null base URL gives the HTML no base for resolving relative links; the MIME
                // type and encoding both state UTF-8 to match the settings above.
                webView.loadDataWithBaseURL(null, data, "text/html; charset=utf-8", "utf-8", null);
            }
        }
    }

    /**
     * Keeps a reference to its fragment so that, once loading ends, it can find the fragment's
     * progress view and WebView.
     */
    static class LocalWebViewClient extends WebViewClient {

        final FragmentWebView webFragment;

        private LocalWebViewClient(FragmentWebView webFragment) {
            super();
            this.webFragment = webFragment;
        }

        LocalWebViewClient(FragmentWebView fragment, byte ignored) {
            this(fragment);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            FragmentWebView fragment = this.webFragment;

            View parent = fragment.getView();
            FragmentActivity activity = fragment.getActivity();

            // Only when the view and the activity still exist
            if (parent != null && activity != null) {
                ViewAnimator.crossFade(activity, parent.findViewById(android.R.id.progress),
                        fragment.webView, true, null);
            }
        }
    }
}
