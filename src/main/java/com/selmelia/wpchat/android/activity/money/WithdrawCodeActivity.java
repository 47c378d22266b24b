/*
 * Final step of a withdrawal: reads the amount, payout method and account details that
 * WithdrawActivity put on the intent, asks for the withdrawal password and checks it locally
 * against the stored value before running WithdrawTask. On success it opens
 * WithdrawSuccessActivity, lowers the locally stored balance, broadcasts a balance-change notice
 * and finishes itself, WithdrawActivity and MyMoneyActivity; on failure it shows the task's
 * message. onResume refreshes the stored password so a reset made through the forgot-password link
 * is used.
 */
package com.selmelia.wpchat.android.activity.money;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.RegisterActivity;
import com.selmelia.wpchat.android.asynctask.money.WithdrawTask;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.model.ActivityManager;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.MoneyUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WithdrawCodeActivity extends BaseTitleActivity {
    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper(getString(R.string.shu_ru_txmm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @InjectView(R.id.withdrawAmount)
    private TextView withdrawAmount;
    @InjectView(R.id.withdrawCodeInput)
    private EditText withdrawCodeInput;
    @InjectView(R.id.nextBtn)
    private Button nextBtn;
    @InjectView(R.id.forgetPassword)
    private TextView forgetPassword;

    /**
     * Extra keys shared with WithdrawActivity, which fills them before starting this screen.
     */
    public static final String WITHDRAM_AMOUNT = "withdraw.amount";
    public static final String WITHDRAM_TYPE = "withdraw.type";
    public static final String WITHDRAM_PAY_ACCOUNT = "withdraw.pay.account";
    public static final String WITHDRAM_BANK_ACCOUNT_NAME = "withdraw.bank.account.name";
    public static final String WITHDRAM_BANK_NAME = "withdraw.bank.name";
    /**
     * Also the key WithdrawActivity reads from the password-setting result and forwards here for
     * prefill.
     */
    public static final String CONTENT = "content";
    private String amount;
    private String payAccount;
    private String bankAccountName;
    private String bankName;
    private int drawType;

    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_code);
        account = AccountModel.instance(WithdrawCodeActivity.this).getAccountByAccountId(getLoginedUser().getAccountId());
        initWidgits();
    }

    private void initWidgits() {
        amount = getIntent().getStringExtra(WITHDRAM_AMOUNT);
        payAccount = getIntent().getStringExtra(WITHDRAM_PAY_ACCOUNT);
        // A missing type defaults to 0, the Alipay value in WithdrawActivity.
        drawType = getIntent().getIntExtra(WITHDRAM_TYPE, 0);
        String content = getIntent().getStringExtra(CONTENT);

        // Bank holder and bank name are read only for bank card withdrawals; for Alipay they stay
        // null and are passed to the task as null.
        if (WithdrawActivity.DRAW_TYPE_BANKCARD == drawType) {
            bankAccountName = getIntent().getStringExtra(WITHDRAM_BANK_ACCOUNT_NAME);
            bankName = getIntent().getStringExtra(WITHDRAM_BANK_NAME);
        }

        // Shows the amount string exactly as the user typed it, unlike the balance shown on the
        // previous screen, which is divided by 100.
        TextViewHtmlUtils.setTextByHtml(withdrawAmount, "<font color='#ff8400'>" + amount + "</font>" + getString(R.string.yuan));

        if (!Validators.isEmpty(content)) {
            withdrawCodeInput.setText(content);
        }

        // After 200 ms the soft keyboard is toggled for the password field; cancelling the Timer
        // inside its task ends its thread after this single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String withdrawCode = withdrawCodeInput.getText().toString();
                // The password is checked locally before any network task runs; a wrong or empty
                // entry only shows a toast.
                if (checkParam(withdrawCode)) {
                    WithdrawTask withdrawTask = new WithdrawTask(WithdrawCodeActivity.this);

                    withdrawTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                        @Override
                        public void successCallback(Result<String> reuslt) {
                            Intent intent = new Intent();
                            intent.setClass(WithdrawCodeActivity.this, WithdrawSuccessActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            WithdrawCodeActivity.this.startActivity(intent);
                            //如果提现成功，减去提出的金额
                            AccountModel.instance(WithdrawCodeActivity.this).minusBalanceByAccountId(getLoginedUser().getAccountId(), MoneyUtils.amountStrToPoint(amount));
                            WithdrawCodeActivity.this.sendBroadcast(new Intent("notice.to.modifybalance"));
                            WithdrawCodeActivity.this.finish();
                            // Earlier screens of the flow are closed so that back from the success
                            // screen does not lead into the finished request.
                            ActivityManager.finishActivity(WithdrawActivity.class);
                            ActivityManager.finishActivity(MyMoneyActivity.class);
                        }
                    });

                    withdrawTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                        @Override
                        public void failCallback(Result<String> result) {
                            ToastUtils.displayTextShort(WithdrawCodeActivity.this, result.getMessage());
                        }
                    });

                    // Sends the amount as a string in hundredths; bankAccountName and bankName are
                    // null for Alipay.
                    withdrawTask.execute(getLoginedUser(), payAccount, MoneyUtils.amountStrToPointStr(amount), drawType, withdrawCode, bankAccountName, bankName);
                }
            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WithdrawCodeActivity.this, RegisterActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

    }

    /**
     * Returns true only when the input is non-empty and its hash from SecurityUtils.encodeByMD5
     * equals the draw password stored on the account.
     */
    private boolean checkParam(String withdrawCode) {
        boolean isCorrect = false;

        if (Validators.isEmpty(withdrawCode)) {
            ToastUtils.displayTextShort(this, getString(R.string.qing_shu_ru_txmm));
        } else if (!SecurityUtils.encodeByMD5(withdrawCode).equals(account.getDrawPassword())) {
            ToastUtils.displayTextShort(this, getString(R.string.ti_xian_mmywcxsr));
        } else {
            isCorrect = true;
        }

        return isCorrect;
    }

    /**
     * Refreshes the draw password before super.onResume, so a password changed on the
     * forgot-password screen is compared on the next attempt.
     */
    @Override
    protected void onResume() {
        Account temp = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
        if (temp != null) {
            account.setDrawPassword(temp.getDrawPassword());
        }
        super.onResume();
    }
}
