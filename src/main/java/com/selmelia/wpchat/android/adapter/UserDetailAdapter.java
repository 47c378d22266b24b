/*
 * Binds name/value rows for a user's detail list: getView inflates a fresh two-text row and passes
 * a ViewItem to the subclass's setupViewItem, which sets both texts for the position.
 */
package com.selmelia.wpchat.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

public abstract class UserDetailAdapter extends BaseAdapter {

	protected final Context context;

	public UserDetailAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.listview_user_detail_item, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView value = (TextView) view.findViewById(R.id.value);
		setupViewItem(position, new ViewItem(name, value));
		return view;
	}

	@Override
	public abstract int getCount();

	public abstract void setupViewItem(int position, ViewItem viewItem);

	public static class ViewItem {
		private final TextView name;
		private final TextView value;

		/**
		 * Protected, so code outside this package can call it only from a ViewItem subclass;
		 * setupViewItem implementations receive instances rather than create them.
		 */
		protected ViewItem(TextView name, TextView value) {
			super();
			this.name = name;
			this.value = value;
		}

		public TextView getName() {
			return name;
		}

		public TextView getValue() {
			return value;
		}
	}

}
