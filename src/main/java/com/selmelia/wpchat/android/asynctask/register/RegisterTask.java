/*
 * Runs account registration as a task by passing the logged-in user, the new Account and the
 * verification code to RegisterHttpsModel.register, and returns its Result unchanged.
 */
package com.selmelia.wpchat.android.asynctask.register;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.model.https.RegisterHttpsModel;

public class RegisterTask extends MAbstractTask<Object> {

	public RegisterTask(Context context,boolean isShow) {
		super(context,isShow);
	}

	@Override
	protected Result<Object> onHttpRequest(Object... params) {
		// Expected params are [0] LoginedUser, [1] Account and [2] the verification code string.
		// Any other order fails these casts.
		LoginedUser loginedUser = (LoginedUser)params[0];
		Account account = (Account)params[1];
		String verifyCode = (String)params[2];
		
		return RegisterHttpsModel.register(loginedUser,account,verifyCode);
	}
}
