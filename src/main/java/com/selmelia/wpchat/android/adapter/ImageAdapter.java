/*
 * Serves a list of drawable resource ids as one ImageView per id, with the position used as both
 * the item and the item id.
 */
package com.selmelia.wpchat.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter{

	/**
	 * setCurrentImageIds swaps this array without notifying, so callers must call
	 * notifyDataSetChanged afterwards for the list to redraw.
	 */
	private Integer[] currentImageIds = {};
	private final Context context;
	
	public ImageAdapter(Context context, Integer[] currentImageIds) {
		super();
		this.context = context;
		this.currentImageIds = currentImageIds;
	}

	@Override
	public int getCount() {
		return currentImageIds.length;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(currentImageIds[position]);
		// The resource id is stored as the view's tag so that a selection handler can read which
		// image was chosen.
		imageView.setTag(currentImageIds[position]);
		return imageView;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	public Integer[] getCurrentImageIds() {
		return currentImageIds;
	}

	public void setCurrentImageIds(Integer[] currentImageIds) {
		this.currentImageIds = currentImageIds;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
}
