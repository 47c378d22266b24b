/*
 * Fetches the score in the background by passing the context and all caller arguments unchanged to
 * MoneyModel.getScore.
 */
package com.selmelia.wpchat.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.model.user.MoneyModel;

public class GetScoreTask extends MAbstractTask<Object> {

	public GetScoreTask(Context context) {
		super(context);
	}

	@Override
	protected Result<Object> onHttpRequest(Object... params) {
		return MoneyModel.getScore(context, params);
	}

}
