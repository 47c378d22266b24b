/*
 * Changes either the account's login password or its withdrawal password, with the mode taken from
 * the launching intent. The title bar's save button hides the keyboard and validates the three
 * inputs in isContentLegal against the stored current password in contextText. It then encodes the
 * new password into text and sends it through ModifyAccountTask. On success the callback writes
 * the same encoded value into local storage, returns RESULT_OK and closes. onResume refreshes
 * contextText from stored data each time the screen comes to the front, so the check uses the
 * latest saved value.
 */
package com.selmelia.wpchat.android.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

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
import com.selmelia.wpchat.android.db.LoginUserDaoAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.SecurityUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改帐号的登陆密码，兼顾修改提现密码 需要传递一个type
 */
public class ModifyPwdActivity extends BaseTitleActivity {

    /**
     * Intent extra keys: TYPE selects the mode, CONTENT carries the stored current password in its
     * encoded form.
     */
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    /**
     * Field names passed to ModifyAccountTask to say which password the server should change.
     */
    public static final String PASSWORD = "password";
    public static final String WITHDRAWPASSWORD = "drawpassword";
    /**
     * Values for the TYPE extra; initTitle falls back to MODIFY_PASSWORD when the extra is absent.
     */
    public static final int MODIFY_PASSWORD = 0;
    public static final int MODIFY_WITHDRAWWORD = 1;

    @InjectView(R.id.oldPswEditText)
    private EditText oldPswEditText;
    @InjectView(R.id.newPsw1EditText)
    private EditText newPsw1EditText;
    @InjectView(R.id.newPsw2EditText)
    private EditText newPsw2EditText;
    private Account account = new Account();
    private String oldPassword;
    private String newPassword1;
    private String newPassword2;
    /**
     * Encoded current password used to verify the typed old password; onResume overwrites the
     * intent value with freshly read data.
     */
    private String contextText;// 该数据从处函数传进来
    private int type;// 控制修改的是登录密码还是提现密码
    private AccountDaoAdapter accountDaoAdapter;
    private LoginUserDaoAdapter loginUserDaoAdapter;
    /**
     * Encoded new password, shared by the click handler and the success callback so local storage
     * gets exactly the value sent to the server.
     */
    private String text = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modify_pwd);

        // The success callback edits this object, so it must hold the logged-in user's record
        // before save is pressed.
        account = AccountModel.instance(ModifyPwdActivity.this).getAccountByAccountId(getLoginedUser().getAccountId());
        accountDaoAdapter = new AccountDaoAdapter(this);
        // 用于更新登陆密码
        loginUserDaoAdapter = new LoginUserDaoAdapter(this);
        initWidgets();

    }

    @Override
    protected TitleBarWraper initTitle() {
        // type is assigned here rather than in onCreate; isContentLegal, onResume and both
        // callbacks read it.
        type = getIntent().getIntExtra(TYPE, MODIFY_PASSWORD);
        String title = "";
        if (type == MODIFY_PASSWORD) {
            title = getString(R.string.xiu_gai_mm);
        } else if (type == MODIFY_WITHDRAWWORD) {
            title = getString(R.string.xiu_gai_txmm);
        }
        return new TitleBarWraper(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getString(R.string.bao_cun), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 关闭输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                oldPassword = oldPswEditText.getText().toString();
                newPassword1 = newPsw1EditText.getText().toString();
                newPassword2 = newPsw2EditText.getText().toString();
                Boolean isSave = isContentLegal(oldPassword, newPassword1, newPassword2);
                if (isSave) {
                    // 判断修改前后两次输入密码一直。加以提升
                    if (oldPassword.equals(newPassword2)) {
                        ToastUtils.displayTextShort(ModifyPwdActivity.this, getString(R.string.xiu_gai_cg));
                    } else {
                        String updateStr = "";
                        if (type == MODIFY_PASSWORD) {
                            updateStr = PASSWORD;
                            // The login password uses encodeBySelf, which isContentLegal reverses
                            // with decodeBySelf; the withdrawal password is an MD5 hash, checked
                            // hash against hash.
                            text = SecurityUtils.encodeBySelf(newPassword2);
                        } else if (type == MODIFY_WITHDRAWWORD) {
                            updateStr = WITHDRAWPASSWORD;
                            text = SecurityUtils.encodeByMD5(newPassword2);
                        }
                        ModifyAccountTask modifyAccountTask = new ModifyAccountTask(ModifyPwdActivity.this, true);
                        modifyAccountTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                            @Override
                            public void successCallback(Result<Object> result) {
                                // 更新account
                                if (type == MODIFY_PASSWORD) {
                                    account.setPassword(text);
                                    // 单位id为空时getLoginedUser()每次重新读取，须改同一个对象再保存
                                    LoginedUser loginedUser = getLoginedUser();
                                    loginedUser.setPassword(text);
                                    // Saves the updated user as the last login info and updates
                                    // the login-user row keyed by phone, so the next login checks
                                    // the new value.
                                    ApplicationConfigHelper.setLastLoginUserInfo(ModifyPwdActivity.this, loginedUser);
                                    loginUserDaoAdapter.modifyLoginUserPassword(account.getPhone(), text);
                                } else if (type == MODIFY_WITHDRAWWORD) {
                                    account.setDrawPassword(text);
                                    // For the withdrawal password the whole account record is
                                    // rewritten with the new hash.
                                    accountDaoAdapter.modifyAccount(account);
                                }
                                ToastUtils.displayTextLong(ModifyPwdActivity.this, getString(R.string.xiu_gai_cg));
                                // Hands the original intent back with RESULT_OK so the caller can
                                // refresh.
                                setResult(RESULT_OK, getIntent());
                                finish();

                            }
                        });
                        modifyAccountTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {

                            @Override
                            public void failCallback(Result<Object> result) {
                                // On failure nothing local changes and the screen stays open for
                                // another try.
                                ToastUtils.displayTextLong(ModifyPwdActivity.this, getString(R.string.xiu_gai_sb));
                            }
                        });
                        // Task arguments: the logged-in user, the encoded new value, then the
                        // field key chosen above.
                        modifyAccountTask.execute(getLoginedUser(), text, updateStr);
                    }

                }
            }
        });
    }

    private void initWidgets() {

        contextText = getIntent().getStringExtra(CONTENT);

        // One-shot timer: after 200 ms it toggles the soft keyboard once, and cancel ends the
        // timer thread. It runs off the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }

        }, 200);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own toast: old empty,
     * first new empty, confirmation empty, mismatch, then the type-specific checks.
     */
    private Boolean isContentLegal(String oldPassword, String newPassowrd1, String newPassword2) {

        // 判断当前密码是否为空
        if (Validators.isEmpty(oldPassword)) {
            ToastUtils.displayTextShort(ModifyPwdActivity.this, getString(R.string.qing_shu_rdqmm));
            return false;
        }
        // 判断新密码和确认新密码是否为空且一致
        else if (Validators.isEmpty(newPassowrd1)) {
            ToastUtils.displayTextShort(ModifyPwdActivity.this, getString(R.string.qing_shu_xmm));
            return false;
        } else if (Validators.isEmpty(newPassword2)) {
            ToastUtils.displayTextShort(ModifyPwdActivity.this, getString(R.string.qing_shu_qrmm));
            return false;
        } else if (!newPassowrd1.equals(newPassword2)) {
            ToastUtils.displayTextShort(ModifyPwdActivity.this, getString(R.string.liang_ci_srdmmbyz));
            return false;
        }
        if (type == MODIFY_PASSWORD) {
            // 判断当前密码是否正确
            if (!SecurityUtils.decodeBySelf(contextText).equals(oldPassword)) {
                ToastUtils.displayTextShort(ModifyPwdActivity.this, getString(R.string.dang_qian_mmyw));
                return false;
            }
            // 密码6-12位
            if (newPassowrd1.length() > 12 || newPassowrd1.length() < 6) {
                ToastUtils.displayTextShort(ModifyPwdActivity.this, getString(R.string.mi_ma_gs));
                return false;
            }
        } else if (type == MODIFY_WITHDRAWWORD) {
            // The typed old password is hashed and compared with the stored hash.
            String encodePwd = SecurityUtils.encodeByMD5(oldPassword);
            if (!contextText.equals(encodePwd)) {
                ToastUtils.displayTextShort(ModifyPwdActivity.this, getString(R.string.dang_qian_mmyw));
                return false;
            }
            // 密码6位数字密码
            if (newPassowrd1.length() > 6 || newPassowrd1.length() < 6 || !Validators.isNumber(newPassowrd1)) {
                ToastUtils.displayTextShort(ModifyPwdActivity.this, getString(R.string.ti_xian_mmgs));
                return false;
            }
        }
        return true;
    }

    /**
     * onResume 中contextText 重新赋值一下
     */
    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to the screen. The login password comes from the
        // logged-in user and the withdrawal password from the re-read account record.
        Account temp = AccountModel.instance(ModifyPwdActivity.this).getAccountByAccountId(getLoginedUser().getAccountId());
        if (type == MODIFY_PASSWORD) {
            contextText = getLoginedUser().getPassword();
        } else if (type == MODIFY_WITHDRAWWORD) {
            contextText = temp.getDrawPassword();

        }
        super.onResume();
    }
}
