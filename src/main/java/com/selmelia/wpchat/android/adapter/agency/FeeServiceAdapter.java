/*
 * Lists fee services as priced rows and tracks a single selected one, which gets a check image and
 * a selected background. Clicking a row makes it the selection, redraws the list, then reports it
 * to the optional listener. The initial selection is the first service and is never reported.
 */
package com.selmelia.wpchat.android.adapter.agency;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.android.entity.dy.FeeService;

import java.util.List;

public class FeeServiceAdapter extends MBaseAdapter {
	private final Context context;
	private final List<FeeService> feeServiceList;
	
	//当前选中的
	private FeeService selectedFeeService;
	
	private final SelectFeeServiceListener selectFeeServiceListener;
	
	public FeeServiceAdapter(Context context, List<FeeService> feeServiceList, SelectFeeServiceListener selectFeeServiceListener) {
		this.context = context;
		this.feeServiceList = feeServiceList;
		this.selectFeeServiceListener = selectFeeServiceListener;
		
		// An empty list gets a blank FeeService instead of null, so the equals call in getView
		// always has a receiver.
		if(!Validators.isEmpty(feeServiceList)){
			selectedFeeService = feeServiceList.get(0);
		}else{
			selectedFeeService = new FeeService();
		}
	}

	@Override
	public int getCount() {
		return feeServiceList.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		view = LayoutInflater.from(context).inflate(R.layout.listview_feeservice_item, null);
		
		TextView feeServiceName = (TextView) view.findViewById(R.id.feeServiceName);
		ImageView rightImage = (ImageView) view.findViewById(R.id.rightImage);
		
		final FeeService feeService = feeServiceList.get(position);
		
		// The price is divided by 100.0, so 1990 shows as 19.9元 and 2000 as 20.0元.
		feeServiceName.setText(feeService.getName() + "：" + (feeService.getPrice()/100.0) + "元");
		
		if(selectedFeeService.equals(feeService)) {
			rightImage.setVisibility(View.VISIBLE);
			//选中项背景色
			view.setBackgroundResource(R.drawable.bg_package_sel);
		}else {
			rightImage.setVisibility(View.GONE);
			//非选中项背景色
			view.setBackgroundResource(R.drawable.bg_package_normal);
		}
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedFeeService = feeService;
				
				// Redrawing every row is what clears the highlight on the previously selected row.
				notifyDataSetChanged();
				
				// The listener may be null, and the selection still changes without it.
				if(selectFeeServiceListener != null) {
					selectFeeServiceListener.selectFeeService(selectedFeeService);
				}
			}
		});

		return view;
	}

	public interface SelectFeeServiceListener {

		public void selectFeeService(FeeService selectedFeeService);
	}
}
