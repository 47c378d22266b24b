/*
 * Lets the logged-in user set a six-digit numeric withdrawal password after re-entering their
 * login password. The title bar's confirm button reads the three fields and runs isContentLegal.
 * Only when that passes does it encode the new password and send it through ModifyAccountTask. The
 * success callback then writes the same value into the Account loaded in onCreate, saves it
 * through AccountDaoAdapter and finishes with RESULT_OK. onCreate must set account and
 * accountDaoAdapter before any callback can run, because the callback uses both.
 */
package com.selmelia.wpchat.android.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.asynctask.user.ModifyAccountTask;
import com.selmelia.wpchat.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.SecurityUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SetWithdrawPswActivity extends BaseTitleActivity {
	public static final String CONTENT = "content";
	/**
	 * Passed as the third argument to ModifyAccountTask.execute to mark which account field the
	 * task changes.
	 */
	public static final String WITHDRAWPASSWORD = "drawpassword";

	@InjectView(R.id.newPsw2EditText)
	private EditText newPsw2EditText;
	@InjectView(R.id.newPsw1EditText)
	private EditText newPsw1EditText;
	/**
	 * The layout's old-password row is reused here, and initWidgets relabels it as the login
	 * password.
	 */
	@InjectView(R.id.oldPswText)
	private TextView loginInPswText;
	@InjectView(R.id.oldPswEditText)
	private EditText loginInPswEditText;

	private String contentText;
	private String loginInPassword, newPassword1, newPassword2;
	private Account account;
	private AccountDaoAdapter accountDaoAdapter;
	/**
	 * Holds the encoded new password from the click handler until the success callback, so the
	 * value sent and the value stored locally are the same.
	 */
	private String text = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd);
		// Loaded once per creation; the success callback changes this instance and persists it.
		account = AccountModel.instance(this).getAccountByAccountId(
				getLoginedUser().getAccountId());
		accountDaoAdapter = new AccountDaoAdapter(this);
		initWidgets();
	}

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("设置提现密码", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden on every press, whether or not validation passes.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				loginInPassword = loginInPswEditText.getText().toString();
				newPassword1 = newPsw1EditText.getText().toString();
				newPassword2 = newPsw2EditText.getText().toString();
				Boolean isSave = isContentLegal(loginInPassword, newPassword1,
						newPassword2);
				if (isSave) {
					// Uses the confirmation field, which isContentLegal has already checked is
					// equal to the first new-password entry.
					text = SecurityUtils.encodeByMD5(newPassword2);
					ModifyAccountTask modifyAccountTask = new ModifyAccountTask(
							SetWithdrawPswActivity.this, true);
					modifyAccountTask
							.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
								public void successCallback(Result<Object> result) {
									account.setDrawPassword(text);
									accountDaoAdapter.modifyAccount(account);
									ToastUtils.displayTextShort(
											SetWithdrawPswActivity.this, "设置成功");
									// When the caller passed a non-empty CONTENT extra, the
									// returned intent carries the new password as typed under
									// CONTENT. Otherwise the launching intent goes back unchanged.
									if (!Validators.isEmpty(contentText)) {
										getIntent().putExtra(CONTENT,
												newPassword2);
									}
									setResult(RESULT_OK, getIntent());
									finish();
								}
							});
					modifyAccountTask
							.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
								public void failCallback(Result<Object> result) {
									ToastUtils.displayTextLong(
											SetWithdrawPswActivity.this, "设置失败");
								}
							});
					// Both callbacks are attached before execute, so they are in place whenever
					// the task finishes.
					modifyAccountTask.execute(getLoginedUser(), text, WITHDRAWPASSWORD);
				}
			}
		});
	}

	/**
	 * 初始化widget
	 */
	private void initWidgets() {
		// Kept in a field because the success callback checks it later.
		contentText = getIntent().getStringExtra(CONTENT);
		loginInPswText.setText("登录密码");

		// 延迟一点时间弹出软键盘
		final Timer timer = new Timer();
		// Runs once on the Timer's own thread after 200 ms to raise the keyboard once the screen
		// is showing. cancel then ends the timer after this single run.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 200);

	}

	/**
	 * The checks run in order and stop at the first failure, each with its own toast. The login,
	 * new and confirm fields must be non-empty. The login entry must equal the stored password
	 * after SecurityUtils.decodeBySelf. The new password must be six digits and match the
	 * confirmation. Returns true only when every check passes.
	 */
	private Boolean isContentLegal(String oldpsw, String newpsw1, String newpsw2) {
		if (Validators.isEmpty(oldpsw)) {
			ToastUtils.displayTextShort(SetWithdrawPswActivity.this, "请输入登录密码");
			return false;
		} else if (Validators.isEmpty(newpsw1)) {
			ToastUtils.displayTextShort(SetWithdrawPswActivity.this, "请输入新密码");
			return false;
		} else if (Validators.isEmpty(newpsw2)) {
			ToastUtils.displayTextShort(SetWithdrawPswActivity.this, "请输入确认密码");
			return false;
		} else {
			if (!oldpsw.equals(SecurityUtils.decodeBySelf(getLoginedUser()
					.getPassword()))) {
				ToastUtils.displayTextShort(SetWithdrawPswActivity.this,
						"请输入正确的登录密码");
				return false;
			}
			// 提现密码要求6位数字
			else if (!(newpsw1.length() > 6 || newpsw1.length() < 6)
					&& Validators.isNumber(newpsw1)) {
				if (!newpsw1.equals(newpsw2)) {
					ToastUtils.displayTextShort(SetWithdrawPswActivity.this,
							"两次输入的新密码不一致");
					return false;
				} else {
					return true;
				}
			} else {
				ToastUtils.displayTextShort(SetWithdrawPswActivity.this,
						"提现密码要求6位数字，请重新输入");
				return false;
			}
		}
	}
}
