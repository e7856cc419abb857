/*
 * Inflates the splash layout and fills its bottom text view by parsing the splash_text_bottom
 * string resource as HTML, so markup in that string shows as styled text. newInstance passes no
 * arguments.
 */
package com.cyvitia.core.activity.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;

public final class SplashFragment extends Fragment {

  public static SplashFragment newInstance() {
    return new SplashFragment();
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    View entryView = inflater.inflate(R.layout.fragment_splash, container, false);
    TextView bottomText = (TextView) entryView.findViewById(ViewIds.textBottom);
    bottomText.setText(Html.fromHtml(getString(StringResources.splash_text_bottom)));
    return entryView;
  }
}
