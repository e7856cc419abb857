/*
 * Stand-in for MoPub's com.mopub.nativeads.MoPubAdAdapter (native ads; the SDK is not served). No ads
 * are ever placed: it hands the app's own adapter through unchanged (same rows, positions, views and
 * data-set changes).
 */
package com.mopub.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MoPubAdAdapter extends BaseAdapter {

	private final Adapter originalAdapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public MoPubAdAdapter(Context context, Adapter originalAdapter,
			MoPubNativeAdPositioning.MoPubServerPositioning adPositioning) {
		this.originalAdapter = originalAdapter;
		originalAdapter.registerDataSetObserver(observer);
	}

	public void registerAdRenderer(MoPubAdRenderer adRenderer) {
	}

	/**
	 * This body is empty: the MoPub SDK requests ads for the unit and inserts them as rows, but
	 * this stub adds none.
	 */
	public void loadAds(String adUnitId, RequestParameters requestParameters) {
	}

	/** Row clicks reach the listener with the app's own positions (there are no ad rows). */
	public void setOnClickListener(ListView listView, AdapterView.OnItemClickListener listener) {
		// MoPub wraps the listener to map positions past ad rows, but this stub hands it straight
		// to the ListView.
		listView.setOnItemClickListener(listener);
	}

	public void destroy() {
		originalAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return originalAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return originalAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return originalAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return originalAdapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return originalAdapter.getView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return originalAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return originalAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return originalAdapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return !(originalAdapter instanceof ListAdapter) || ((ListAdapter) originalAdapter).areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return !(originalAdapter instanceof ListAdapter) || ((ListAdapter) originalAdapter).isEnabled(position);
	}
}
