/*
 * Feeds a list widget one TextView row per App, showing its title beside the icon that setIcons
 * maps to its package name. setListItems has to be called before the list asks for a count,
 * because mApps starts null.
 */
package com.calvabex.shareintentutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of an app's icon and title.
 */
public class AppListAdapter extends BaseAdapter {

	private final Context mContext;
	private List<App> mApps;
	private Map<String, Drawable> mIcons;

	public AppListAdapter(Context context) {
		mContext = context;
	}

	public void setListItems(List<App> apps) {
		mApps = apps;
	}

	public void setIcons(Map<String, Drawable> icons) {
		mIcons = icons;
	}

	public int getCount() {
		return mApps.size();
	}

	public Object getItem(int position) {
		return mApps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is cast to TextView, the only row type this adapter makes.
		TextView row = convertView != null ? (TextView) convertView : new TextView(mContext);
		App app = mApps.get(position);
		row.setText(app.getTitle());
		row.setPadding(16, 16, 16, 16);
		row.setCompoundDrawablePadding(16);
		// With no icon map, or no entry for the package, the row shows text only.
		row.setCompoundDrawablesWithIntrinsicBounds(mIcons == null ? null : mIcons.get(app.getPackageName()),
				null, null, null);
		return row;
	}
}
