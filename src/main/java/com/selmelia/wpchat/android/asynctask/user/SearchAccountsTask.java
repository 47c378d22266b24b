/*
 * Searches accounts on the server in the background by passing a condition string and a platform
 * value to UserInfoHttpsModel.getUserAcountInfosByCondition.
 */
package com.selmelia.wpchat.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.model.https.UserInfoHttpsModel;

import java.util.ArrayList;

public class SearchAccountsTask extends MAbstractTask<ArrayList<Account>> {

	public SearchAccountsTask(Context context) {
		super(context);
	}

	@Override
	protected Result<ArrayList<Account>> onHttpRequest(Object... objects) {
		// It expects params[0] as the logged-in user, then the condition string, then the platform
		// string.
		LoginedUser loginedUser = (LoginedUser) objects[0];
		String conditionStr = (String) objects[1];
		String fromPlatForm = (String) objects[2];
		return UserInfoHttpsModel.getUserAcountInfosByCondition(loginedUser, conditionStr, fromPlatForm);
	}

}
