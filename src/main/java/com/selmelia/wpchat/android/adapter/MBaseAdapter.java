/*
 * Base adapter that supplies the position as item id and a null item; subclasses supply the count
 * and the views.
 */
package com.selmelia.wpchat.android.adapter;

import android.widget.BaseAdapter;

public abstract class MBaseAdapter extends BaseAdapter {

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

}
