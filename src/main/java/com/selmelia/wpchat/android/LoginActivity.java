/*
 * Login screen: onCreate sets the layout, which runs the title bar setup, and initWidgets then
 * wires the fields and buttons and fills them from the last saved login for the current region.
 * Pressing login checks the username, password and network in that order, then runs
 * LoginModel.login on a worker thread behind a progress dialog. When a user is returned it saves
 * the credentials, opens FrameActivity and closes the login screen; a null user or an exception
 * leaves the screen open, with only the dialog dismissed. Intent extras carrying a username and a
 * password make it log in as soon as the widgets are set up.
 */
package com.selmelia.wpchat.android;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.activity.RegisterActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.entity.LoginUser;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.WebsiteConfig;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.helper.LocalizationHelper;
import com.selmelia.wpchat.android.model.ActivityManager;
import com.selmelia.wpchat.android.model.LoginModel;
import com.selmelia.wpchat.android.model.WebsiteConfigModel;
import com.selmelia.wpchat.android.model.user.LoginUserModel;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ProgressDialogUtil;
import com.selmelia.wpchat.android.util.SecurityUtils;
import com.selmelia.wpchat.android.widget.wcdialog.WCConfirmDialog;
import com.selmelia.wpchat.android.widget.wcdialog.WCProgressDialog;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends BaseTitleActivity {

	/**
	 * Intent extra keys; when both values are non-empty, initWidgets puts them in the fields and
	 * clicks login.
	 */
	public static final String AUTOLOGINUSERNAME = "autoLoginUsername";
	public static final String AUTOLOGINPASSWORD = "autoLoginPassword";

	@InjectView(R.id.phoneText)
	private EditText phoneText;
	@InjectView(R.id.passwordText)
	private EditText passwordText;
	@InjectView(R.id.register)
	private TextView register;
	@InjectView(R.id.forgetPassword)
	private TextView forgetPassword;
	@InjectView(R.id.loginButton)
	private Button loginButton;
	@InjectView(R.id.clear)
	private ImageView clear;
	private LoginModel loginModel;
	/**
	 * Created with the activity on the main thread and passed to ProgressDialogUtil.dismis from
	 * the worker thread.
	 */
	private final Handler handler = new Handler();
	private String autoLoginUsername;
	private String autoLoginPassword;
	
	@Override
	protected BaseTitleActivity.TitleBarWraper initTitle(){
		return new BaseTitleActivity.TitleBarWraper("用户登录");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		initWidgets();
	}

	/**
	 * 初始化界面UI
	 */
	private void initWidgets() {
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus selects the whole field for overwriting; losing focus trims spaces from
				// the phone field only, never from the password.
				if (hasFocus) {
					((EditText) v).selectAll();
				} else {
					if (v.equals(phoneText)) {
						phoneText.setText(StringUtils.trim(phoneText.getText()
								.toString()));
					}
				}
			}
		};
		// In the Zjst edition the first field holds a user name rather than a phone number, which
		// also changes the empty-field message on login.
		if (ApplicationConfigHelper.isZjstEdition(this)) {
			phoneText.setHint("用户名");
		}
		phoneText.setOnFocusChangeListener(onFocusChangeListener);
		passwordText.setOnFocusChangeListener(onFocusChangeListener);
		// 手机号码输入框非空时显示清除按钮，为空时隐藏
		phoneText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence words, int start,
					int before, int count) {
				LogUtils.debug("SEARCH WORDS:" + words.toString());
				// Also fires on setText calls, so the prefill and auto-login values set below
				// update the clear button's visibility.
				if (Validators.isEmpty(words.toString())) {
					clear.setVisibility(View.INVISIBLE);
				} else {
					clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneText.setText("");
				clear.setVisibility(View.INVISIBLE);
			}
		});
		// Zjst版本不显示注册和忘记密码
		if (ApplicationConfigHelper.isZjstEdition(this)) {
			register.setVisibility(View.GONE);
			forgetPassword.setVisibility(View.GONE);
		}
		// 注册
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Register and forgot-password open the same RegisterActivity and differ only by
				// the type extra, 0 or 1.
				intent.putExtra("type", 0);
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		// 忘记密码
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", 1);
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				final String uname = phoneText.getText().toString();

				// Checks run in order and stop at the first failure: empty username, then empty
				// password, then no network.
				if (StringUtils.isEmpty(uname)) {
					if (ApplicationConfigHelper.isZjstEdition(LoginActivity.this)) {
						ToastUtils.displayTextShort(LoginActivity.this, "请输入用户名");
					} else {
						ToastUtils.displayTextShort(LoginActivity.this, "请输入手机号码");
					}
				} else {
					String passwd = passwordText.getText().toString();
					if (StringUtils.isEmpty(passwd)) {
						ToastUtils.displayTextShort(LoginActivity.this, "请输入密码");
					} else if (!ContextUtils.hasNetwork(LoginActivity.this)) {
						// The left button opens the system wireless settings; the right one only
						// closes the dialog, and no login is attempted.
						WCConfirmDialog settingDialog = new WCConfirmDialog.Builder(
								LoginActivity.this)
								.setTitle("无网络连接")
								.setMessage(
										"此应用程序需要网络接入，请启动移动网络或WIFI连接网络。")
								.setLeftBtn("设置", new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(
												"android.settings.WIRELESS_SETTINGS");
										startActivity(intent);
									}
								}).setRightBtnText("取消").create();
						settingDialog.show();
					} else {
						WebsiteConfig websiteConfig = WebsiteConfigModel
								.instance(LoginActivity.this).getWebsiteConfig(
										LocalizationHelper.getRegionId());
						final LoginUser loginUser = new LoginUser();
						// The username is trimmed for the request, while the password is sent
						// exactly as typed.
						loginUser.setUsername(StringUtils.trim(uname));
						loginUser.setPassword(passwd);
						loginModel = new LoginModel(LoginActivity.this,
								websiteConfig, loginUser, true);

						final WCProgressDialog progressDialog = new WCProgressDialog(
								LoginActivity.this, "正在登录...");
						progressDialog.show();

						// Login runs off the UI thread; the finally block dismisses the dialog on
						// success, on a null result and on an exception alike.
						new Thread(new Runnable() {
							@Override
							public void run() {
								LoginedUser loginedUser;
								try {
									loginedUser = loginModel.login();
									// A null user means the login did not succeed; nothing is
									// saved and the screen stays open.
									if (loginedUser != null) {
										saveUsernameAndPassword(loginUser,
												loginedUser);
										Intent intent = new Intent();
										intent.setClass(LoginActivity.this,
												FrameActivity.class);
										startActivity(intent);
										finish();
										// After finishing this instance, also asks ActivityManager
										// to finish by class rather than by instance.
										ActivityManager
												.finishActivity(LoginActivity.class);
									}
								} catch (Exception e) {
									LogUtils.error(e);
								} finally {
									ProgressDialogUtil.dismis(progressDialog,
											handler);
								}
							}
						}).start();
					}
				}
			}
		});
		// 初始化输入框，
		LoginUser loginUser = LoginUserModel.instance(this)
				.getLastLoginUser(LocalizationHelper.getRegionId());
		phoneText.setText(loginUser.getUsername());
		// Outside the Zjst edition, stored passwords are encoded with SecurityUtils.encodeBySelf,
		// so they are decoded here before being shown.
		passwordText.setText(SecurityUtils.decodeBySelf(loginUser.getPassword()));
		
		autoLoginUsername = getIntent().getStringExtra(AUTOLOGINUSERNAME);
		autoLoginPassword = getIntent().getStringExtra(AUTOLOGINPASSWORD);
		// 传入了用户名和密码时自动登录
		if(!Validators.isEmpty(autoLoginUsername) && !Validators.isEmpty(autoLoginPassword)){
			phoneText.setText(autoLoginUsername);
			passwordText.setText(autoLoginPassword);
			loginButton.performClick();	
		}
	}

	/**
	 * 保存用户名和密码，下次自动登录
	 */
	private void saveUsernameAndPassword(LoginUser inputLoginUser,
			LoginedUser loginedUser) {
		// Keys the saved record by region id and the field's current text, which the focus
		// listener may already have trimmed.
		final String uname = phoneText.getText().toString();
		LoginUser loginUser = LoginUserModel.instance(LoginActivity.this)
				.getLoginUserByRegionIdAndUsername(
						LocalizationHelper.getRegionId(), uname);
		LoginUser user = new LoginUser();
		user.setRegionId(LocalizationHelper.getRegionId());
		user.setUsername(uname);
		// The Zjst edition stores the typed password as is; other editions store it encoded with
		// encodeBySelf, which the prefill in initWidgets reverses.
		user.setPassword(ApplicationConfigHelper.isZjstEdition(this) ? inputLoginUser.getPassword()
				: SecurityUtils.encodeBySelf(inputLoginUser.getPassword()));
		user.setAutoLogin(true);
		user.setAccountCode(loginedUser.getAccountCode());

		// An existing record for this region and username is updated, otherwise a new one is
		// added; either way autoLogin is saved as true.
		if (loginUser == null) {
			LoginUserModel.instance(LoginActivity.this).addLoginUser(user);
		} else {
			LoginUserModel.instance(LoginActivity.this).modifyLoginUser(user);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish, this replaces the slide-out set in BaseActivity.finish, so
		// the login screen closes without animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification posted under this fixed id each time the login screen comes
		// back to the front.
		notificationManager.cancel(1314312972);
	}
	
}
