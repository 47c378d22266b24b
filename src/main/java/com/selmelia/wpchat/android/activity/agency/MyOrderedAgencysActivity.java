/*
 * Shows the agencies the user has ordered or, when there are none, an empty-state layout whose tip
 * contains an underlined link to AgencyListActivity. A broadcast receiver listens for
 * "notice.to.orderagency", the action OrderAgencyServiceActivity sends after a successful order.
 * On each broadcast it re-checks the ordered list, swaps visibility between the list and the empty
 * layout, and refreshes the adapter. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it stays active while the screen is in the background.
 */
package com.selmelia.wpchat.android.activity.agency;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.helper.ClickTagHandler;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.agency.OrderedAgencyListAdapter;
import com.selmelia.wpchat.android.util.ReceiverUtils;

/**
 * 我订购的机构
 */
public class MyOrderedAgencysActivity extends BaseTitleActivity {

	@InjectView(R.id.agencyListView)
	private ListView agencyListView;
	@InjectView(R.id.noAgencyLayout)
	private RelativeLayout noAgencyLayout;
	@InjectView(R.id.noAgecyTip)
	private TextView noAgecyTip;

	private OrderedAgencyListAdapter orderedAgencyListAdapter;
	private BroadcastReceiver orderAgencyReceiver;

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper(getString(R.string.wo_ding_gdjg),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordered_agency_list);
		initWidgets();
	}

	private void initWidgets() {
		if (Validators.isEmpty(getOrderAgencyList())) {
			agencyListView.setVisibility(View.GONE);
			noAgencyLayout.setVisibility(View.VISIBLE);

			// The custom clicktag element is handled by the ClickTagHandler passed to
			// Html.fromHtml, which attaches the listener to the wrapped link text.
			String html = getString(R.string.wei_ding_g)
					+ "<font color='#49c11c'><clicktag><u>" + getString(R.string.li_ji_dg)
					+ "</u></clicktag></font>";
			noAgecyTip.setText(Html.fromHtml(html,
					null,
					new ClickTagHandler(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.setClass(MyOrderedAgencysActivity.this,
									AgencyListActivity.class);
							startActivity(intent);
						}
					})));
			// Without a link movement method, touches on the tip's clickable text would not reach
			// its click handler.
			noAgecyTip.setClickable(true);
			noAgecyTip.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			agencyListView.setVisibility(View.VISIBLE);
			noAgencyLayout.setVisibility(View.GONE);
		}

		// Created in both branches so a later broadcast has an adapter to refresh once the first
		// order arrives.
		orderedAgencyListAdapter = new OrderedAgencyListAdapter(this,
				getOrderAgencyList());
		agencyListView.setAdapter(orderedAgencyListAdapter);

		orderAgencyReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// When the list is empty again the adapter is not refreshed; the list view is only
				// hidden.
				if (!Validators.isEmpty(getOrderAgencyList())) {
					agencyListView.setVisibility(View.VISIBLE);
					noAgencyLayout.setVisibility(View.GONE);

					orderedAgencyListAdapter
							.notifyDataSetChanged(getOrderAgencyList());
				} else {
					agencyListView.setVisibility(View.GONE);
					noAgencyLayout.setVisibility(View.VISIBLE);
				}
			}
		};
		ReceiverUtils.registerReceiver(this, orderAgencyReceiver,
				"notice.to.orderagency");
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in initWidgets; skipping it would leave the receiver
		// registered after the activity is gone.
		ReceiverUtils.unregisterReceiver(this, orderAgencyReceiver);
		super.onDestroy();
	}
}
