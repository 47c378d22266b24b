/*
 * Fetches Account records for a given set of account ids in the background. All the work is
 * delegated to UserInfoHttpsModel.queryAccountsByAccountIds, whose Result is returned unchanged.
 */
package com.selmelia.wpchat.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.model.https.UserInfoHttpsModel;

import java.util.ArrayList;

public class GetAccountsByAccountIdsTask extends MAbstractTask<ArrayList<Account>> {

	public GetAccountsByAccountIdsTask(Context context) {
		super(context);
	}

	public GetAccountsByAccountIdsTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<ArrayList<Account>> onHttpRequest(Object... params) {
		// It expects params[0] as the logged-in user and params[1] as a String array of ids.
		LoginedUser loginedUser = (LoginedUser) params[0];
		String[] accountIds = (String[]) params[1];
		return UserInfoHttpsModel.queryAccountsByAccountIds(loginedUser, accountIds);
	}

}
