/*
 * Shows one about page built from three resource ids. createArguments packs the ids into a Bundle
 * under fixed keys, and onCreateView reads the same keys back to fill an image and two text views.
 * The arguments must be set from createArguments before the view is built; without them
 * getArguments returns null and onCreateView fails.
 */
package com.cyvitia.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;

/**
 * One page about the app: a picture, a title and a description.
 */
public final class AboutFragment extends Fragment {

    /**
     * Pass the result to setArguments; the keys here must match the keys read in onCreateView.
     */
    public static Bundle createArguments(int imageRes, int titleRes, int descriptionRes) {
        Bundle args = new Bundle();
        args.putInt("image", imageRes);
        args.putInt("title", titleRes);
        args.putInt("description", descriptionRes);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        Bundle args = getArguments();
        ((ImageView) view.findViewById(ViewIds.imageView)).setImageResource(args.getInt("image"));
        ((TextView) view.findViewById(ViewIds.textViewTitle)).setText(args.getInt("title"));
        ((TextView) view.findViewById(ViewIds.textViewDescription)).setText(args.getInt("description"));
        return view;
    }
}
