/*
 * Backs a list of agencies where each row shows an agency's picture, name and description, plus a
 * detail button and one action button. Which action button appears depends on whether the agency
 * is in a second list of ordered agencies. Agencies in that list get an ask button, which stores
 * the agency id in a static field of AskQuestionActivity and then launches it. All others get an
 * order button, which opens the service-ordering screen with the whole Agency in the bundle. Both
 * lists are held by reference and replaced together through notifyDataSetChanged(List, List).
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

import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.agency.AgencyDetailActivity;
import com.selmelia.wpchat.android.activity.agency.OrderAgencyServiceActivity;
import com.selmelia.wpchat.android.activity.dy.AskQuestionActivity;
import com.selmelia.wpchat.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.android.entity.dy.Agency;
import com.selmelia.wpchat.android.resource.ImagesResource;
import com.selmelia.wpchat.android.util.BitmapUtils;

import java.util.List;

public class AgencyListAdapter extends MBaseAdapter {
	
	/**
	 * Loaded once per class and shared by every instance. It is passed for both bitmap arguments
	 * of the image load in getView.
	 */
	private static Bitmap waitBitmap = ImagesResource.getLoadDefaultBitmapMap().get(R.drawable.tupian_bg_default);
	
	private final Context context;
	private List<Agency> agencyList;
	
	/**
	 * Only used for membership tests. contains relies on Agency.equals, which compares identity
	 * unless Agency overrides it.
	 */
	private List<Agency> orderAgencyList;
	
	public AgencyListAdapter(Context context, List<Agency> agencyList, List<Agency> orderAgencyList) {
		this.context = context;
		this.agencyList = agencyList;
		
		this.orderAgencyList = orderAgencyList;
	}

	public int getCount() {
		return agencyList.size();
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A fresh row is inflated on every call, replacing the view argument, so no listener or
		// visibility from an earlier row carries over.
		view = LayoutInflater.from(context).inflate(R.layout.listview_agency_item, null);
		
		Button btn = (Button) view.findViewById(R.id.btn);
		ImageView agencyImage = (ImageView) view.findViewById(R.id.agencyImage);
		TextView agencyName = (TextView) view.findViewById(R.id.agencyName);
		TextView agencyInfo = (TextView) view.findViewById(R.id.agencyInfo);
		
		Button askBtn = (Button) view.findViewById(R.id.askBtn);
		Button orderBtn = (Button) view.findViewById(R.id.orderBtn);
		
		final Agency agency = agencyList.get(position);
		
		BitmapUtils.loadImg4AgencyUrl(context, agencyImage, agency.getPictureUrl(), waitBitmap, waitBitmap, false);
		
		agencyName.setText(agency.getName());

		agencyInfo.setText(agency.getDescription());
		
		// Each branch sets both visibilities, so exactly one action button shows per row whatever
		// the layout's defaults are.
		if(orderAgencyList.contains(agency)) {
			orderBtn.setVisibility(View.GONE);
			askBtn.setVisibility(View.VISIBLE);
			
			askBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// This must run before startActivity so AskQuestionActivity can read the
					// target agency from the static field. The extra carries only the value 3
					// under ask.question.type.
					AskQuestionActivity.questionToAgencyId = agency.getId();
					
					Intent aintent = new Intent();
					aintent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					aintent.putExtra("ask.question.type", 3);
					aintent.setClass(context, AskQuestionActivity.class);
					context.startActivity(aintent);
				}
			});
		}else {
			askBtn.setVisibility(View.GONE);
			orderBtn.setVisibility(View.VISIBLE);
			
			orderBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// With no fee services there is nothing to order, so a short toast is shown
					// instead of navigating.
					if(Validators.isEmpty(agency.getFeeServiceList())) {
						ToastUtils.displayTextShort(context, context.getString(R.string.zan_wu_tc));
					}else {
						Intent orderAgencyServiceIntent = new Intent();
						orderAgencyServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						
						Bundle bundle=new Bundle();
						bundle.putSerializable("content", agency);
						orderAgencyServiceIntent.putExtras(bundle);
						
						orderAgencyServiceIntent.setClass(context, OrderAgencyServiceActivity.class);
		            	context.startActivity(orderAgencyServiceIntent);
					}
				}
			});
		}
		
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent aintent = new Intent();
				aintent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				
				Bundle bundle=new Bundle();
				bundle.putSerializable("content", agency);
				aintent.putExtras(bundle);
				
				// Opens agency detail with type 2; the recommended-agency list uses 1.
				aintent.putExtra("type", 2);
				aintent.setClass(context, AgencyDetailActivity.class);
            	context.startActivity(aintent);
			}
		});
		
		return view;
	}

	/**
	 * Both references are replaced before the redraw, so getView never pairs a new agency list
	 * with an old ordered list.
	 */
	public void notifyDataSetChanged(List<Agency> agencyList,List<Agency> orderAgencyList) {
		this.agencyList = agencyList;
		
		this.orderAgencyList = orderAgencyList;
		
		super.notifyDataSetChanged();
	}
}
