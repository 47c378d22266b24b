/*
 * getView inflates a new profile row per call, wraps its button and left and right texts in a
 * ViewItem, and lets the subclass's setupViewItem fill them for the position.
 */
package com.selmelia.wpchat.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

public abstract class ProfileItemAdapter extends BaseAdapter {
	protected final Context context;

	public ProfileItemAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row and setupViewItem always starts
		// from the layout's defaults.
		View view = LayoutInflater.from(context).inflate(R.layout.listview_profile_item, null);
		Button btn = (Button) view.findViewById(R.id.btn);
		TextView leftText = (TextView) view.findViewById(R.id.leftText);
		TextView rightText = (TextView) view.findViewById(R.id.rightText);
		setupViewItem(position, new ViewItem(btn, leftText, rightText));
		return view;
	}

	@Override
	public abstract int getCount();

	public abstract void setupViewItem(int position, ViewItem viewItem);

	/**
	 * Holds the three child views of the row just inflated; the adapter keeps no reference to it
	 * after the call.
	 */
	public static class ViewItem {
		private final Button btn;
		private final TextView leftText;
		private final TextView rightText;

		public ViewItem(Button btn, TextView leftText, TextView rightText) {
			super();
			this.btn = btn;
			this.leftText = leftText;
			this.rightText = rightText;
		}

		public Button getBtn() {
			return btn;
		}

		public TextView getLeftText() {
			return leftText;
		}

		public TextView getRightText() {
			return rightText;
		}
	}
}
