/*
 * Shows only agencies the user has already ordered, using the same row layout as the general
 * agency list. Every row hides the order button and shows the ask button. The ask button stores
 * the agency id in AskQuestionActivity's static field and starts that screen. A separate detail
 * button opens AgencyDetailActivity with the Agency serialized under content and type 2. The list
 * is held by reference and replaced through notifyDataSetChanged(List).
 */
package com.selmelia.wpchat.android.adapter.agency;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.agency.AgencyDetailActivity;
import com.selmelia.wpchat.android.activity.dy.AskQuestionActivity;
import com.selmelia.wpchat.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.android.entity.dy.Agency;
import com.selmelia.wpchat.android.resource.ImagesResource;
import com.selmelia.wpchat.android.util.BitmapUtils;

import java.util.List;

/**
 * 已预订机构列表适配器
 *
 */
public class OrderedAgencyListAdapter extends MBaseAdapter {
	
	/**
	 * Loaded once and shared across instances, then passed as both fallback bitmaps to the image
	 * load.
	 */
	private static Bitmap waitBitmap = ImagesResource.getLoadDefaultBitmapMap().get(R.drawable.tupian_bg_default);
	
	private final Context context;
	private List<Agency> orderAgencyList;
	
	public OrderedAgencyListAdapter(Context context, List<Agency> orderAgencyList) {
		this.context = context;
		this.orderAgencyList = orderAgencyList;
	}

	public int getCount() {
		return orderAgencyList.size();
	}

	public View getView(int position, View view, ViewGroup parent) {
		// Each call inflates a new row, so the recycled view argument is ignored and listeners are
		// always bound fresh.
		view = LayoutInflater.from(context).inflate(R.layout.listview_agency_item, null);
		
		Button btn = (Button) view.findViewById(R.id.btn);
		ImageView agencyImage = (ImageView) view.findViewById(R.id.agencyImage);
		TextView agencyName = (TextView) view.findViewById(R.id.agencyName);
		TextView agencyInfo = (TextView) view.findViewById(R.id.agencyInfo);
		
		Button askBtn = (Button) view.findViewById(R.id.askBtn);
		Button orderBtn = (Button) view.findViewById(R.id.orderBtn);
		
		final Agency agency = orderAgencyList.get(position);
		
		BitmapUtils.loadImg4AgencyUrl(context, agencyImage, agency.getPictureUrl(), waitBitmap, waitBitmap, false);
		agencyName.setText(agency.getName());
		agencyInfo.setText(agency.getDescription());
		
		// The layout holds both action buttons, but ordered agencies only ever get the ask action.
		orderBtn.setVisibility(View.GONE);
		askBtn.setVisibility(View.VISIBLE);

		askBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Set before startActivity so the question screen can read which agency is
				// targeted. The value 3 is passed under ask.question.type.
				AskQuestionActivity.questionToAgencyId = agency.getId();
				
				Intent aintent = new Intent();
				aintent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				aintent.putExtra("ask.question.type", 3);
				aintent.setClass(context, AskQuestionActivity.class);
				context.startActivity(aintent);
			}
		});
		
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent aintent = new Intent();
				aintent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				
				Bundle bundle=new Bundle();
				bundle.putSerializable("content", agency);
				aintent.putExtras(bundle);
				
				aintent.putExtra("type", 2);
				aintent.setClass(context, AgencyDetailActivity.class);
            	context.startActivity(aintent);
			}
		});

		return view;
	}

	/**
	 * Swaps in the new list before the inherited redraw, so getCount and getView read it.
	 */
	public void notifyDataSetChanged(List<Agency> orderAgencyList) {
		this.orderAgencyList = orderAgencyList;
		
		super.notifyDataSetChanged();
	}
}
