/*
 * Wraps the place row. RENDERER inflates row_location, and the constructor finds the address text
 * and the map's container. The container is typed as a ViewGroup so that child views, such as a
 * map, can be added to it at bind time.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * The event place: the address and the map under it.
 */
public class LocationHolder extends ViewHolder {
    public static final ItemRenderer<LocationHolder> RENDERER =
            new ItemRenderer<LocationHolder>(R.layout.row_location) {
                @Override
                protected LocationHolder createHolder(View root) {
                    return new LocationHolder(root);
                }
            };

    public final TextView address;
    public final ViewGroup mapContainer;

    public LocationHolder(View root) {
        super(root);
        address = (TextView) root.findViewById(R.id.address);
        // The cast fails if the layout puts a plain View under mapContainer.
        mapContainer = (ViewGroup) root.findViewById(R.id.mapContainer);
    }
}
