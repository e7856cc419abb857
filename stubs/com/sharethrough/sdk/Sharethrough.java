/*
 * Stand-in for the Sharethrough SDK's com.sharethrough.sdk.Sharethrough (native ads for one placement
 * key; the SDK is not served). It never has ads to show, so its listener is never told of new ones.
 */
package com.sharethrough.sdk;

import android.content.Context;

public class Sharethrough {

	public interface OnStatusChangeListener {
		void newAdsToShow();
	}

	public Sharethrough(Context context, String placementKey) {
	}

	public void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
	}
}
