/*
 * Lists recommended agencies with picture, name, description, answer count and teacher count. Each
 * row's button opens AgencyDetailActivity. The Agency travels serialized in the bundle under
 * content with type 1, where the other agency lists use 2. The list is held by reference and
 * replaced through notifyDataSetChanged(List).
 */
package com.selmelia.wpchat.android.adapter.agency;

import android.content.Context;
import android.content.Intent;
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
import com.selmelia.wpchat.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.android.entity.dy.Agency;
import com.selmelia.wpchat.android.util.BitmapUtils;

import java.util.List;

public class RecommendAgencyListAdapter extends MBaseAdapter {
	
	private final Context context;
	private List<Agency> recommendAgecyList;
	
	public RecommendAgencyListAdapter(Context context, List<Agency> recommendAgecyList) {
		this.context = context;
		this.recommendAgecyList = recommendAgecyList;
	}

	public int getCount() {
		return recommendAgecyList.size();
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call, replacing the view argument, so each row's listener
		// and text are set from scratch.
		view = LayoutInflater.from(context).inflate(R.layout.listview_recommend_agency_item, null);
		
		Button btn = (Button) view.findViewById(R.id.btn);
		ImageView agencyImage = (ImageView) view.findViewById(R.id.agencyImage);
		TextView agencyName = (TextView) view.findViewById(R.id.agencyName);
		TextView agencyInfo = (TextView) view.findViewById(R.id.agencyInfo);
		
		TextView answerNum = (TextView) view.findViewById(R.id.answerNum);
		TextView teacherNum = (TextView) view.findViewById(R.id.teacherNum);
		
		final Agency agency = recommendAgecyList.get(position);
		
		// Uses the overload without placeholder bitmaps, unlike the other agency lists.
		BitmapUtils.loadImg4AgencyUrl(context, agencyImage,  agency.getPictureUrl(), false);
		
		agencyName.setText(agency.getName());
		
		agencyInfo.setText(agency.getDescription());
		
		// String.valueOf is needed because an int passed straight to setText is taken as a string
		// resource id.
		answerNum.setText(String.valueOf(agency.getAnswerNum()));
		teacherNum.setText(String.valueOf(agency.getTeacherNum()));

		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent aintent = new Intent();
				aintent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				
				Bundle bundle=new Bundle();
				bundle.putSerializable("content", agency);
				aintent.putExtras(bundle);
				
				aintent.putExtra("type", 1);
				aintent.setClass(context, AgencyDetailActivity.class);
            	context.startActivity(aintent);
			}
		});
		return view;
	}

	/**
	 * Replaces the list reference, then redraws. The list must be non-null because getCount calls
	 * size on it.
	 */
	public void notifyDataSetChanged(List<Agency> recommendAgecyList) {
		this.recommendAgecyList = recommendAgecyList;
		
		super.notifyDataSetChanged();
	}
}
