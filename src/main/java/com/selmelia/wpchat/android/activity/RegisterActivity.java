/*
 * Runs one screen in three modes, picked by the integer "type" intent extra: registering a phone
 * account, finding the login password, or finding the withdraw password. The flow starts when
 * getBtn asks the server for a code for the typed phone. On success, the message returned for that
 * phone goes into phoneNumber2VerifyCodeMap and a 60 second countdown locks the button. Focus and
 * text listeners compare the typed code with that map to show a match tip. Pressing registerBtn
 * checks phone, code and password through checkParams, then starts the mode's task; its success
 * callback opens LoginActivity or updates stored passwords and finishes.
 */
package com.selmelia.wpchat.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.LoginActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper0;
import com.selmelia.wpchat.android.asynctask.register.GetVerifyCode4FindWithdrawPswTask;
import com.selmelia.wpchat.android.asynctask.register.GetVerifyCodeTask;
import com.selmelia.wpchat.android.asynctask.register.RegisterTask;
import com.selmelia.wpchat.android.asynctask.user.FindLoginPswTask;
import com.selmelia.wpchat.android.asynctask.user.FindWithdrawPswTask;
import com.selmelia.wpchat.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.android.db.LoginUserDaoAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.WebsiteConfig;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.helper.LocalizationHelper;
import com.selmelia.wpchat.android.model.WebsiteConfigModel;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.SecurityUtils;
import com.selmelia.wpchat.android.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseTitleActivity {
    /** 找回登录密码 */
    public static final int FIND_LONG_PASSWORD = 1;
    /** 找回提现密码 */
    public static final int FIND_WITHDRAW_PASSWORD = 2;

    /**
     * Mode value for registration; it is also what type holds when the intent has no TYPE extra,
     * because initTitle reads it with a default of 0.
     */
    public static final int REGISTER = 0;
    
    /**
     * Button that asks for a verification code; during the countdown it is disabled and its label
     * shows the seconds left.
     */
    @InjectView(R.id.getBtn)
    private Button getBtn;
    @InjectView(R.id.phone)
    private EditText phone;
    @InjectView(R.id.verificationCode)
    private EditText verificationCode;
    /**
     * Holds the account password when registering and the new login or withdraw password in the
     * find modes; initWidgits changes its hint per mode.
     */
    @InjectView(R.id.textPassword)
    private EditText password;
    /**
     * Shows whether the typed code matches the stored one; it is hidden whenever the code field is
     * empty.
     */
    @InjectView(R.id.verificationTip)
    private TextView verificationTip;
    @InjectView(R.id.registerBtn)
    private Button registerBtn;
    
    /**
     * Intent extra key for the mode; its value is compared against REGISTER, FIND_LONG_PASSWORD
     * and FIND_WITHDRAW_PASSWORD.
     */
    public static final String TYPE = "type";
    /**
     * Intent extra key; when its value is non-empty, a successful login-password reset only shows
     * a toast and does not open LoginActivity.
     */
    public static final String CONTENT = "content";
    private AccountDaoAdapter accountDaoAdapter;
    private LoginUserDaoAdapter loginUserDaoAdapter;
    /**
     * Current mode, assigned only in initTitle; every switch in the listeners reads it, so
     * initTitle must have run before they fire, and it stays 0 (REGISTER) otherwise.
     */
    private int type;
    /**
     * Read from the CONTENT extra in initWidgits; only the FIND_LONG_PASSWORD success callback
     * checks it.
     */
    private String content;
    /**
     * Maps the phone text, exactly as typed, to the message the code request returned for it; a
     * new request for the same phone overwrites the old value. It drives both the live tip and
     * checkParams, and its value is what the find-password tasks send.
     */
    private final Map<String, String> phoneNumber2VerifyCodeMap = new HashMap<String, String>();

    /**
     * Handler built when the activity is constructed, so runnables posted to it from task
     * callbacks run on that thread's looper, where the countdown is started.
     */
    private final Handler handler = new Handler();

    /* (non-Javadoc)
     * @see BaseTitleActivity#initTitle()
     */
    @Override
    protected TitleBarWraper initTitle() {
        // getIntExtra falls back to 0, so a missing TYPE extra gives REGISTER and the title
        // "用户注册"; an unknown value leaves the title empty.
        this.type = this.getIntent().getIntExtra(TYPE, 0);
        String title = "";
        switch (this.type) {
            case REGISTER:
                title = "用户注册";
                break;
            case FIND_LONG_PASSWORD:
                title = "找回登录密码";
                break;
            case FIND_WITHDRAW_PASSWORD:
                title = "找回提现密码";
                break;
            default:
                break;
        }
        // The title bar's click listener just closes the screen.
        return new TitleBarWraper(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.register);
        // The adapters are created before initWidgits so that the success callbacks registered
        // there can use them.
        accountDaoAdapter = new AccountDaoAdapter(this);
        loginUserDaoAdapter = new LoginUserDaoAdapter(this);
        initWidgits();
    }

    private void initWidgits() {
        // Read once here and used later in the FIND_LONG_PASSWORD success callback.
        content = this.getIntent().getStringExtra(CONTENT);
        getBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Calls FrameSubHelper0.showSoftInput with false for the phone field before a code
                // is requested.
                FrameSubHelper0.showSoftInput(RegisterActivity.this, RegisterActivity.this.phone, false);
                // Clearing the code field fires its TextWatcher, which sees an empty text and
                // hides verificationTip, so a code typed for an earlier request no longer shows a
                // result.
                RegisterActivity.this.verificationCode.setText("");
                final String phoneStr = RegisterActivity.this.phone.getText().toString();
                // checkPhone shows its own toast on an empty or malformed number, and in that case
                // no request is sent.
                boolean isPhoneNotEmpty = checkPhone(phoneStr);
                if (isPhoneNotEmpty) {
                    switch (type) {
                        case REGISTER:
                        case FIND_LONG_PASSWORD:
                            // REGISTER and FIND_LONG_PASSWORD share this task; they differ only in
                            // the isReversal flag passed to it.
                            final GetVerifyCodeTask getVerifyCodeTask = new GetVerifyCodeTask(RegisterActivity.this);
                            getVerifyCodeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
                                @Override
                                public void successCallback(Result<Object> result) {
                                    // The message is saved as the code for this phone;
                                    // checkVerifyCode and checkParams compare the typed code
                                    // against it.
                                    phoneNumber2VerifyCodeMap.put(phoneStr, result.getMessage());
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Counts down 60000 ms, ticking about every 1000 ms;
                                            // the button stays disabled until onFinish turns it
                                            // back on.
                                            new CountDownTimer(60000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    getBtn.setBackgroundResource(R.drawable.btn_qd_inoperable);
                                                    // Integer division truncates, so 42500 ms left shows
                                                    // "42秒".
                                                    getBtn.setText((millisUntilFinished / 1000) + "秒");
                                                    getBtn.setEnabled(false);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // Re-enables the button and restores its label and
                                                    // background so another code can be requested.
                                                    getBtn.setEnabled(true);
                                                    getBtn.setText("获取");
                                                    getBtn.setBackgroundResource(R.drawable.btn_fang_green60);
                                                }
                                            }.start();
                                        }
                                    });
                                }
                            });
                            // On failure only a toast appears; no countdown starts, so the user
                            // can ask again at once.
                            getVerifyCodeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                                @Override
                                public void failCallback(Result<Object> result) {
                                    ToastUtils.displayTextShort(RegisterActivity.this, result.getMessage());
                                }
                            });
                            // Builds a fresh LoginedUser that carries only the website config for
                            // the current region, since no one may be logged in yet.
                            WebsiteConfig websiteConfig = WebsiteConfigModel.instance(RegisterActivity.this).getWebsiteConfig(LocalizationHelper.getRegionId());
                            LoginedUser loginedUser = new LoginedUser();
                            loginedUser.setWebsiteConfig(websiteConfig);
                            // In this branch type is REGISTER or FIND_LONG_PASSWORD, so the flag
                            // sent is "false" or "true" respectively.
                            String isReversal = "";
                            switch (type) {
                                case REGISTER:
                                    isReversal = "false";
                                    break;
                                case FIND_LONG_PASSWORD:
                                case FIND_WITHDRAW_PASSWORD:
                                    isReversal = "true";
                                    break;
                                default:
                                    break;
                            }
                            // Arguments go in the order user, phone, flag.
                            getVerifyCodeTask.execute(loginedUser, phoneStr, isReversal);
                            break;
                        case FIND_WITHDRAW_PASSWORD:
                            // Withdraw-password codes use their own task, and it gets the
                            // inherited getLoginedUser() rather than a fresh LoginedUser.
                            GetVerifyCode4FindWithdrawPswTask getVerifyCode4FindWithdrawPswTask = new GetVerifyCode4FindWithdrawPswTask(RegisterActivity.this);
                            getVerifyCode4FindWithdrawPswTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
                                @Override
                                public void successCallback(Result<Object> result) {
                                    // Same storing and countdown as the shared branch above.
                                    phoneNumber2VerifyCodeMap.put(phoneStr, result.getMessage());
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            new CountDownTimer(60000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    getBtn.setBackgroundResource(R.drawable.btn_qd_inoperable);
                                                    getBtn.setText((millisUntilFinished / 1000) + "秒");
                                                    getBtn.setEnabled(false);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    getBtn.setEnabled(true);
                                                    getBtn.setText("获取");
                                                    getBtn.setBackgroundResource(R.drawable.btn_fang_green60);
                                                }
                                            }.start();
                                        }
                                    });
                                }
                            });
                            getVerifyCode4FindWithdrawPswTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                                @Override
                                public void failCallback(Result<Object> result) {
                                    ToastUtils.displayTextShort(RegisterActivity.this, result.getMessage());
                                }
                            });
                            // This task gets no isReversal flag, only the user and the phone.
                            getVerifyCode4FindWithdrawPswTask.execute(getLoginedUser(), phoneStr);
                            break;
                        default:
                            break;
                    }

                }
            }
        });
        // When the phone field loses focus, a non-empty number is checked with checkPhone only for
        // its toast, and a non-empty code is checked again against the map.
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String phoneStr = RegisterActivity.this.phone.getText().toString();
                String verificationCodeStr = RegisterActivity.this.verificationCode.getText().toString();
                if (!hasFocus) {
                    if (!Validators.isEmpty(phoneStr)) {
                        // The result is ignored; only the toast matters here.
                        checkPhone(phoneStr);
                    }
                    if (!Validators.isEmpty(verificationCodeStr)) {
                        verificationTip.setVisibility(View.VISIBLE);
                        checkVerifyCode();
                    }
                }
            }
        });
        // Rechecks the code as the phone changes: an empty code hides the tip, and otherwise the
        // check runs only when the phone text reaches exactly 11 characters, so "1380013800" does
        // not trigger it but "13800138000" does.
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String verificationCodeStr = RegisterActivity.this.verificationCode.getText().toString();
                if (Validators.isEmpty(verificationCodeStr)) {
                    verificationTip.setVisibility(View.INVISIBLE);
                } else if (s.toString().length() == 11) {
                    verificationTip.setVisibility(View.VISIBLE);
                    checkVerifyCode();
                }
            }
        });
        // On leaving the code field, the tip is hidden for an empty code; otherwise it is shown
        // with the current match result.
        verificationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String verificationCodeStr = RegisterActivity.this.verificationCode.getText().toString();
                    if (Validators.isEmpty(verificationCodeStr)) {
                        verificationTip.setVisibility(View.INVISIBLE);
                    } else {
                        verificationTip.setVisibility(View.VISIBLE);
                        checkVerifyCode();
                    }
                }
            }
        });
        // Checks live once exactly 4 characters are typed; "123" leaves the tip as it was, "1234"
        // shows success or failure, and clearing the field hides it.
        verificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Validators.isEmpty(s.toString())) {
                    verificationTip.setVisibility(View.INVISIBLE);
                } else if (s.toString().length() == 4) {
                    verificationTip.setVisibility(View.VISIBLE);
                    checkVerifyCode();
                }
            }
        });
        // Sets the submit label, and the password hint in the find modes, from type; an unknown
        // type keeps the layout defaults.
        switch (type) {
            case REGISTER:
                registerBtn.setText("注册");
                break;
            case FIND_LONG_PASSWORD:
                password.setHint("请输入新登录密码");
                registerBtn.setText("提交");
                break;
            case FIND_WITHDRAW_PASSWORD:
                password.setHint("请输入新提现密码");
                registerBtn.setText("提交");
                break;
            default:
                break;
        }
        // Collects all three fields, validates them, then starts the task for the current mode.
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneStr = RegisterActivity.this.phone.getText().toString();
                String verificationCodeStr = RegisterActivity.this.verificationCode.getText().toString();
                final String passwordStr = RegisterActivity.this.password.getText().toString();
                Account account = new Account();
                // Every known mode calls the three-argument checkParams; it returns null after
                // showing a toast when something is invalid. An unknown type keeps the empty
                // Account, and the task switch below then does nothing.
                switch (type) {
                    case REGISTER:
                        account = checkParams(phoneStr, verificationCodeStr, passwordStr);
                        break;
                    case FIND_LONG_PASSWORD:
                    case FIND_WITHDRAW_PASSWORD:
                        account = checkParams(phoneStr, verificationCodeStr, passwordStr);
                        break;
                    default:
                        break;
                }
                if (account != null) {
                    // Same region-based fresh LoginedUser as the code request, used by the
                    // register and login-password tasks.
                    WebsiteConfig websiteConfig = WebsiteConfigModel.instance(RegisterActivity.this).getWebsiteConfig(LocalizationHelper.getRegionId());
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(websiteConfig);

                    switch (type) {
                        case REGISTER:
                            // Registration sends the Account built by checkParams (phone plus
                            // encoded password) and the code as typed.
                            RegisterTask registerTask = new RegisterTask(RegisterActivity.this, true);
                            registerTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
                                @Override
                                public void successCallback(Result<Object> result) {
                                    // On success, LoginActivity opens with the plain phone and
                                    // password as auto-login extras, and this screen closes.
                                    Intent intent = new Intent();
                                    intent.setClass(RegisterActivity.this, LoginActivity.class);
                                    intent.putExtra("autoLoginUsername", phoneStr);
                                    intent.putExtra("autoLoginPassword", passwordStr);
                                    startActivity(intent);
                                    ToastUtils.displayTextLong(RegisterActivity.this, "注册成功请登录");
                                    finish();
                                }
                            });
                            registerTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                                @Override
                                public void failCallback(Result<Object> result) {
                                    ToastUtils.displayTextShort(RegisterActivity.this, result.getMessage());
                                }
                            });
                            registerTask.execute(loginedUser, account, verificationCodeStr);
                            break;
                        case FIND_LONG_PASSWORD:
                            // Resets the login password for the phone and sends the new password
                            // encoded with SecurityUtils.encodeBySelf.
                            FindLoginPswTask findLoginPswTask = new FindLoginPswTask(RegisterActivity.this, true);
                            findLoginPswTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                                @Override
                                public void successCallback(Result<String> result) {
                                    // With a CONTENT value the screen only confirms; without one
                                    // it opens LoginActivity with auto-login extras.
                                    if (!Validators.isEmpty(content)) {
                                        ToastUtils.displayTextLong(RegisterActivity.this, "找回密码成功");
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("autoLoginUsername", phoneStr);
                                        intent.putExtra("autoLoginPassword", passwordStr);
                                        intent.setClass(RegisterActivity.this, LoginActivity.class);
                                        ToastUtils.displayTextLong(RegisterActivity.this, "找回密码成功请登录");
                                        startActivity(intent);
                                    }
                                    // 当前属于登录状态，则修改保留的登录用户信息的密码
                                    if (!Validators.isEmpty(getLoginedUser().getAccountId())) {
                                        // The cached login user and its stored row both take the
                                        // same encodeBySelf form of the new password that was sent
                                        // to the server; the row is found by phone.
                                        getLoginedUser().setPassword(SecurityUtils.encodeBySelf(passwordStr));
                                        ApplicationConfigHelper.setLastLoginUserInfo(RegisterActivity.this, getLoginedUser());
                                        loginUserDaoAdapter.modifyLoginUserPassword(phoneStr, SecurityUtils.encodeBySelf(passwordStr));
                                    }

                                    // Runs for both outcomes of the content check, so the screen
                                    // always closes after a successful reset.
                                    finish();
                                }
                            });
                            findLoginPswTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                                @Override
                                public void failCallback(Result<String> result) {
                                    ToastUtils.displayTextShort(RegisterActivity.this, result.getMessage());
                                }
                            });
                            // Sends the stored code for the phone rather than the field text;
                            // checkParams has already required the two to be equal.
                            findLoginPswTask.execute(loginedUser, phoneStr, phoneNumber2VerifyCodeMap.get(phoneStr), SecurityUtils.encodeBySelf(passwordStr));
                            break;
                        case FIND_WITHDRAW_PASSWORD:
                            // Withdraw-password reset runs for the inherited logged-in user.
                            FindWithdrawPswTask findWithdrawPswTask = new FindWithdrawPswTask(RegisterActivity.this, true);
                            findWithdrawPswTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                                @Override
                                public void successCallback(Result<String> result) {
                                    // After the server accepts it, the local Account for the
                                    // current user gets the new draw password in the same
                                    // encodeByMD5 form that was sent, and is saved.
                                    Account temp = AccountModel.instance(RegisterActivity.this).getAccountByAccountId(getLoginedUser().getAccountId());
                                    temp.setDrawPassword(SecurityUtils.encodeByMD5(passwordStr));
                                    accountDaoAdapter.modifyAccount(temp);
                                    ToastUtils.displayTextLong(RegisterActivity.this, "找回提现密码成功");
                                    finish();
                                }
                            });
                            findWithdrawPswTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                                @Override
                                public void failCallback(Result<String> result) {
                                    ToastUtils.displayTextShort(RegisterActivity.this, result.getMessage());
                                }
                            });
                            // The built Account is not passed here; in this mode checkParams's
                            // non-null return only signals that the input passed.
                            findWithdrawPswTask.execute(getLoginedUser(), phoneStr, phoneNumber2VerifyCodeMap.get(phoneStr), SecurityUtils.encodeByMD5(passwordStr));
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty string that StringUtil.isPhoneNumber accepts; each failure
     * shows its own toast and returns false.
     */
    private boolean checkPhone(String phoneStr) {
        boolean isValid = false;
        if (Validators.isEmpty(phoneStr)) {
            ToastUtils.displayTextShort(RegisterActivity.this, "请输入手机号码");
        } else if (!StringUtil.isPhoneNumber(phoneStr)) {
            ToastUtils.displayTextShort(RegisterActivity.this, "你输入的手机号码有误，请重新输入");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Reads both fields itself and writes the result into verificationTip as HTML; callers make
     * the tip visible first.
     */
    private void checkVerifyCode() {
        String phoneStr = phone.getText().toString();
        String verificationCodeStr = verificationCode.getText().toString();
        // containsKey is checked first so get() never returns null into equals for a phone that
        // has no code requested yet.
        if (phoneNumber2VerifyCodeMap.containsKey(phoneStr) && phoneNumber2VerifyCodeMap.get(phoneStr).equals(verificationCodeStr)) {
            TextViewHtmlUtils.setTextByHtml(verificationTip, "<font color='#59ae06'>验证成功</font>");
        } else {
            TextViewHtmlUtils.setTextByHtml(verificationTip, "<font color='#f5696c'>验证失败</font>");
        }
    }

    /**
     * Same checks as the three-argument overload but without any code check: phone, then non-empty
     * password, then the length rule for the mode.
     */
    private Account checkParams(String phoneStr, String passwordStr) {
        Account account = null;
        boolean isPhoneNumber = checkPhone(phoneStr);
        if (isPhoneNumber) {
            // password
            if (Validators.isEmpty(passwordStr)) {
                ToastUtils.displayTextShort(RegisterActivity.this, "请输入密码");
            } else {
                switch (type) {
                    case REGISTER:
                    case FIND_LONG_PASSWORD:
                        // 登录密码长度必须为6到12位
                        if (passwordStr.length() > 12 || passwordStr.length() < 6) {
                            ToastUtils.displayTextShort(RegisterActivity.this, "密码支持6-12位字符，请重新输入！");
                            // Returns null, for example for a 5 or 13 character password.
                            return account;
                        }
                        break;
                    case FIND_WITHDRAW_PASSWORD:
                        // 提现密码必须是6位数字
                        if (passwordStr.length() > 6 || passwordStr.length() < 6 || !Validators.isNumber(passwordStr)) {
                            ToastUtils.displayTextShort(RegisterActivity.this, "提现密码要求6位数字，请重新输入！");
                            // Returns null; for example "12345a" is rejected by isNumber, and
                            // "1234567" by its length.
                            return account;
                        }
                        break;
                    default:
                        break;
                }

                // Reached only when every check passed; the Account carries the phone and the
                // encodeBySelf form of the password.
                account = new Account();
                account.setPassword(SecurityUtils.encodeBySelf(passwordStr));
                account.setPhone(phoneStr);
            }
        }
        return account;
    }

    /**
     * Checks in order phone, non-empty code, code match, non-empty password, then the mode's
     * length rule; it stops at the first failure with a toast and returns null.
     */
    private Account checkParams(String phoneStr, String verificationCodeStr, String passwordStr) {
        Account account = null;
        boolean isPhoneNumber = checkPhone(phoneStr);
        if (isPhoneNumber) {
            // verificationCode
            if (Validators.isEmpty(verificationCodeStr)) {
                ToastUtils.displayTextShort(RegisterActivity.this, "请输入验证码");
            } else {
                // The code must equal the value stored for this exact phone text; a code requested
                // for another number fails here with "验证码错误".
                if (phoneNumber2VerifyCodeMap.containsKey(phoneStr) && phoneNumber2VerifyCodeMap.get(phoneStr).equals(verificationCodeStr)) {
                    // password
                    if (Validators.isEmpty(passwordStr)) {
                        ToastUtils.displayTextShort(RegisterActivity.this, "请输入密码");
                    } else {
                        switch (type) {
                            case REGISTER:
                            case FIND_LONG_PASSWORD:
                                // 登录密码长度必须为6到12位
                                if (passwordStr.length() > 12 || passwordStr.length() < 6) {
                                    ToastUtils.displayTextShort(RegisterActivity.this, "密码支持6-12位字符，请重新输入！");
                                    return account;
                                }
                                break;
                            case FIND_WITHDRAW_PASSWORD:
                                // 提现密码必须是6位数字
                                if (passwordStr.length() > 6 || passwordStr.length() < 6 || !Validators.isNumber(passwordStr)) {
                                    ToastUtils.displayTextShort(RegisterActivity.this, "提现密码要求6位数字，请重新输入！");
                                    return account;
                                }
                                break;
                            default:
                                break;
                        }

                        // The password is encoded with encodeBySelf whatever the mode; the
                        // withdraw path sends its own encodeByMD5 form instead of this one.
                        account = new Account();
                        account.setPassword(SecurityUtils.encodeBySelf(passwordStr));
                        account.setPhone(phoneStr);
                    }
                } else {
                    // A non-empty code that does not match, or a phone with no stored code, lands
                    // here and returns null.
                    ToastUtils.displayTextShort(RegisterActivity.this, "验证码错误");
                }
            }
        }
        return account;
    }

}
