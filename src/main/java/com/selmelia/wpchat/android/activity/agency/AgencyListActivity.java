/*
 * Lists training agencies through AgencyListAdapter, marking them against the user's
 * ordered-agency list. refreshAgencyList first looks for a cached list keyed per account.
 * GetAgencysTask runs only on a cache miss: its success callback feeds the adapter and caches a
 * non-empty result, and its failure callback toasts the task's message. onResume pushes the
 * current list again with the ordered list from ApplicationConfigHelper, so order marks follow
 * orders made elsewhere.
 */
package com.selmelia.wpchat.android.activity.agency;

import android.os.Bundle;
import android.view.View;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.agency.AgencyListAdapter;
import com.selmelia.wpchat.android.asynctask.agency.GetAgencysTask;
import com.selmelia.wpchat.android.entity.dy.Agency;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.util.CacheUtils;
import com.selmelia.wpchat.android.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构列表
 */
public class AgencyListActivity extends BaseTitleActivity {

	@InjectView(R.id.agencyListView)
	private MyListView agencyListView;

	private List<Agency> agencyList;
	private AgencyListAdapter agencyListAdapter;

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper(getString(R.string.pei_xun_jg),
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
		setContentView(R.layout.agency_list);

		// Starts empty so the adapter can be built before any data arrives.
		agencyList = new ArrayList<Agency>();
		initWidgets();
	}

	private void initWidgets() {
		agencyListAdapter = new AgencyListAdapter(this, agencyList,
				getOrderAgencyList());
		agencyListView.setAdapter(agencyListAdapter);
		refreshAgencyList();
	}

	/**
	 * 刷新机构列表，优先使用缓存
	 */
	@SuppressWarnings("unchecked")
	private void refreshAgencyList() {
		// The key appends the account id, so each user has a separate cached list.
		Object obj = CacheUtils.getObjectFromCache("agency.list"
				+ getLoginedUser().getAccountId());
		if (obj != null) {
			// The field is replaced rather than filled, so the adapter must receive the new list
			// through notifyDataSetChanged.
			agencyList = (List<Agency>) obj;
			agencyListAdapter.notifyDataSetChanged(agencyList,
					getOrderAgencyList());
		} else {
			GetAgencysTask getAgencysTask = new GetAgencysTask(this);
			getAgencysTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Agency>>() {
				@Override
				public void successCallback(Result<List<Agency>> result) {
					agencyList = result.getValue();
					agencyListAdapter.notifyDataSetChanged(agencyList,
							getOrderAgencyList());
					// Empty results are not cached, so the next visit fetches again instead of
					// reusing an empty list.
					if (!Validators.isEmpty(agencyList)) {
						CacheUtils.setObjectToCache(
								"agency.list"
										+ getLoginedUser().getAccountId(),
								agencyList);
					}
				}
			});
			getAgencysTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Agency>>() {
				@Override
				public void failCallback(Result<List<Agency>> result) {
					ToastUtils.displayTextShort(AgencyListActivity.this,
							result.getMessage());
				}
			});
			// The logged-in user is the task's only parameter.
			getAgencysTask.execute(getLoginedUser());
		}
	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate; before the task answers it pushes the still-empty list.
		agencyListAdapter.notifyDataSetChanged(agencyList,
				ApplicationConfigHelper
						.getLastLoginedUserOrderAgencyList(this));
		super.onResume();
	}

}
