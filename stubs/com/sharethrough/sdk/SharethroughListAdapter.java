/*
 * Stand-in for the Sharethrough SDK's com.sharethrough.sdk.SharethroughListAdapter (not served). No
 * ads are ever placed: it hands the app's own adapter through unchanged (same rows, positions, views
 * and data-set changes).
 */
package com.sharethrough.sdk;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class SharethroughListAdapter extends BaseAdapter {

	private final ListAdapter adapter;

	public SharethroughListAdapter(Context context, ListAdapter adapter, Sharethrough sharethrough,
			int adLayoutResourceId, int titleViewId, int descriptionViewId, int advertiserViewId,
			int thumbnailViewId, int optoutId, int brandLogoId) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** Row clicks reach the listener with the app's own positions (there are no ad rows). */
	public AdapterView.OnItemClickListener createOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		return listener;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}
}
