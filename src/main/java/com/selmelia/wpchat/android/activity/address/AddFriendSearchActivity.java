/*
 * Search screen for adding friends. The search button rejects empty input with a toast and
 * otherwise runs SearchAccountsTask with the query. On success, the returned accounts are written
 * to the local database and AddFriendSearchResultActivity is opened with the list as an extra.
 * Separately, a one-shot Timer toggles the soft keyboard 200 ms after the widgets are set up.
 */
package com.selmelia.wpchat.android.activity.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper0;
import com.selmelia.wpchat.android.asynctask.user.SearchAccountsTask;
import com.selmelia.wpchat.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddFriendSearchActivity extends BaseTitleActivity {
	@InjectView(R.id.searchEdit)
	private EditText searchEdit;
	@InjectView(R.id.search)
	private Button search;
	
	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("添加好友",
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
		setContentView(R.layout.add_friend);
		
		initWidgets();
	}
	
	private void initWidgets() {
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    // This runs on every click, before the text is checked, so the keyboard call
			    // happens even when the input is empty.
			    FrameSubHelper0.showSoftInput(AddFriendSearchActivity.this, searchEdit, false);
				String conditionStr = searchEdit.getText().toString();
				if(Validators.isEmpty(conditionStr)) {
					ToastUtils.displayTextShort(AddFriendSearchActivity.this, "请输入查询内容");
				} else {
					SearchAccountsTask task = new SearchAccountsTask(AddFriendSearchActivity.this);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Account>>() {
                        
                        @Override
                        public void successCallback(Result<ArrayList<Account>> result) {
                            // When the list is empty the database write is skipped, but the result
                            // screen still opens and receives the list unchanged.
                            ArrayList<Account> accountList = result.getValue();
                            
                            // 保存到本地DB
                            if(!Validators.isEmpty(accountList)) {
                                AccountDaoAdapter accountDaoAdapter = new AccountDaoAdapter(AddFriendSearchActivity.this);
                                // The array is sized to the list, so toArray fills it directly and
                                // passes every account in a single call.
                                accountDaoAdapter.addOrModifyAccountUsers(accountList.toArray(new Account[accountList.size()]));
                            }
                            
                            Intent intent = new Intent();
                            intent.setClass(AddFriendSearchActivity.this, AddFriendSearchResultActivity.class);
                            // ArrayList matches the Serializable overload of putExtra, which is
                            // why the result screen reads it back with getSerializableExtra under
                            // the same key.
                            intent.putExtra(AddFriendSearchResultActivity.ACCOUNT_LIST, accountList);
                            startActivity(intent);
                        }
                    });
					// The third argument is "zj_" when ApplicationConfigHelper.isZjstEdition
					// returns true, and an empty string otherwise.
					task.execute(getLoginedUser(), conditionStr, ApplicationConfigHelper.isZjstEdition(AddFriendSearchActivity.this) ? "zj_" : "");
				}
			}
		});
		
		
		// The task runs once on the Timer's own background thread, 200 ms after scheduling.
		// toggleSoftInput flips the keyboard's state rather than forcing it shown or hidden.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {   
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Cancelling inside the task ends the Timer thread after its single run. Without
				// this, the non-daemon thread would stay alive with nothing left to do.
				timer.cancel();
			}  
			}, 200);
	}
}
