/*
 * Lists recharge options from two parallel string arrays and marks one selected row with a visible
 * check image and the selected background. The caller moves the mark with
 * notifyDataSetChanged(int), which stores the new position before redrawing.
 */
package com.selmelia.wpchat.android.adapter.money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

/**
 * 充值选项列表显示Adapter
 *
 */
public class RechargeListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Its length sets the row count, so rechargeMoney must be at least as long or getView throws
	 * on a missing index.
	 */
	private final String[] rechargeNumStr;
	private final String[] rechargeMoney;
	private int selectedPosition = 0;

	public RechargeListAdapter(Context context, String[] rechargeNumStr, String[] rechargeMoney, int selectedPosition) {
		this.context = context;
		this.rechargeNumStr = rechargeNumStr;
		this.rechargeMoney = rechargeMoney;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return rechargeNumStr.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not an array entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.listview_recharge_item, null);// 得到加载view

		TextView moneyText = (TextView) view.findViewById(R.id.moneyText);
		TextView numText = (TextView) view.findViewById(R.id.numText);
		ImageView rightImage = (ImageView) view.findViewById(R.id.rightImage);

		moneyText.setText(rechargeNumStr[position]);
		numText.setText(rechargeMoney[position]);

		if (position == selectedPosition) {
			rightImage.setVisibility(View.VISIBLE);
			view.setBackgroundResource(R.drawable.bg_package_sel);
		} else {
			rightImage.setVisibility(View.INVISIBLE);
			view.setBackgroundResource(R.drawable.bg_package_normal);
		}

		return view;
	}

	/**
	 * For example, with selectedPosition 0, calling this with 2 redraws so row 2 gets the check
	 * and bg_package_sel while row 0 goes back to bg_package_normal.
	 */
	public void notifyDataSetChanged(int position) {
		selectedPosition = position;
		super.notifyDataSetChanged();
	}

}
