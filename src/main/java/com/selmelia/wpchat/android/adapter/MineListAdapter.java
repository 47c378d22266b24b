/*
 * Template adapter for icon rows: getView inflates a fresh row on each call and gathers its
 * button, icon, two texts and unread badge into a ViewItem. It then calls setupViewItem so that a
 * subclass fills them for that position. Subclasses decide the row count and all content.
 */
package com.selmelia.wpchat.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

public abstract class MineListAdapter extends BaseAdapter {
	protected final Context context;
	
	public MineListAdapter(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public long getItemId( int position) {
		return 0;
	}

	@Override
	public Object getItem( int position) {
		return null;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.listview_mine_item, null);
		Button btn = (Button) view.findViewById(R.id.btn);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView leftText = (TextView) view.findViewById(R.id.leftText);
		TextView rightText = (TextView) view.findViewById(R.id.rightText);
		// The badge view is handed over untouched; showing or hiding it is left to setupViewItem.
		ImageView unreadNum = (ImageView) view.findViewById(R.id.unreadNum);
		// The ViewItem is built per call and not stored, so subclasses must set everything,
		// including listeners, in setupViewItem each time.
		setupViewItem(position, new ViewItem(btn, icon, leftText, rightText, unreadNum));
		return view;
	}
	
	@Override
	public abstract int getCount();
	
	public abstract void setupViewItem(int position, ViewItem viewItem);
	
	/**
	 * Read-only bundle of the child views of the row just inflated.
	 */
	public static class ViewItem{
		private final Button btn;
		private final ImageView icon;
		private final TextView leftText;
		private final TextView rightText;
		private final ImageView unreadNum;
		
		public ViewItem(Button btn, ImageView icon, TextView leftText, TextView rightText, ImageView unreadNum) {
			super();
			this.btn = btn;
			this.icon = icon;
			this.leftText = leftText;
			this.rightText = rightText;
			this.unreadNum = unreadNum;
		}

		public Button getBtn() {
			return btn;
		}

		public ImageView getIcon() {
			return icon;
		}

		public TextView getLeftText() {
			return leftText;
		}

		public TextView getRightText() {
			return rightText;
		}
		
		public ImageView getUnreadNum() {
			return unreadNum;
		}
		
	}
	
}
