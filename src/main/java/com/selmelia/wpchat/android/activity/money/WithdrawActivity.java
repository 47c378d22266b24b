/*
 * Collects a withdrawal request: the user picks a payout method with two radio buttons, fills in
 * the matching account fields and a whole-number amount, then taps next. The chosen method is kept
 * in isSelectedPosition, which decides which input group is visible, which fields checkParams
 * checks and which extras go on the intent. Amounts are compared with the account balance, which
 * the code treats as hundredths (shown divided by 100, compared against input times 100). With no
 * withdrawal password on the account, SetWithdrawPswActivity runs first and onActivityResult then
 * continues to WithdrawCodeActivity; otherwise WithdrawCodeActivity starts directly.
 */
package com.selmelia.wpchat.android.activity.money;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.profile.SetWithdrawPswActivity;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.StringUtil;

import org.apache.commons.lang.StringUtils;

public class WithdrawActivity extends BaseTitleActivity {
    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper(getString(R.string.ti_xian), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Request code for SetWithdrawPswActivity; onActivityResult only acts on this code.
     */
    private static final int REQUEST_WITHDRAWPASSWORD = 1;
    /**
     * These two values are the ones isSelectedPosition takes and are sent as the withdraw type
     * extra, so WithdrawCodeActivity can compare against them.
     */
    public static final int DRAW_TYPE_ALIPAY = 0;
    public static final int DRAW_TYPE_BANKCARD = 1;

    @InjectView(R.id.totalAmount)
    private TextView totalAmount;
    @InjectView(R.id.selectAlipayRadio)
    private RadioButton selectAlipayRadio;
    @InjectView(R.id.selectBankCardRadio)
    private RadioButton selectBankCardRadio;
    @InjectView(R.id.withdrawNumInput)
    private EditText withdrawNumInput;
    @InjectView(R.id.nextBtn)
    private Button nextBtn;
    @InjectView(R.id.alipayInput)
    private EditText alipayInput;
    @InjectView(R.id.bankInputLayout)
    private LinearLayout bankInputLayout;
    @InjectView(R.id.bankAccountNameInput)
    private EditText bankAccountNameInput;
    @InjectView(R.id.bankCardInput)
    private EditText bankCardInput;
    @InjectView(R.id.bankNameInput)
    private EditText bankNameInput;
    /**
     * -1 means no payout method chosen yet; checkParams rejects that case, and setRadioSelected
     * and showWithdrawType fall to their default branches for it.
     */
    private int isSelectedPosition = -1;

    private String moneyStr;
    private String withdrawNumStr;
    private String bankCardStr;
    private String alipayInputStr;
    private String bankName;
    private String bankAccountName;

    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw);
        // Loaded once here and read for the balance and draw password; onResume later refreshes
        // only the draw password on this object.
        account = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
        initWidgits();
    }

    private void initWidgits() {
        totalAmount.setText(moneyStr + "个" + getString(R.string.peng_b));

        // Replaces the text set just above; the balance is divided by 100.00, so a stored balance
        // of 12345 shows as 123.45.
        TextViewHtmlUtils.setTextByHtml(totalAmount, "<font color='#ff8400'>" + account.getBalance() / 100.00 + "</font>" + getString(R.string.yuan));

        // Each listener reacts only to being checked, records the method, syncs the other radio
        // button and clears its fields, then swaps the visible input group.
        selectBankCardRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSelectedPosition = 1;
                    setRadioSelected();
                    showWithdrawType(isSelectedPosition);
                }
            }
        });

        selectAlipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSelectedPosition = 0;
                    setRadioSelected();
                    showWithdrawType(isSelectedPosition);
                }
            }
        });

        withdrawNumInput.addTextChangedListener(new TextWatcher() {

            // Length of the text before the current edit, captured in beforeTextChanged; an empty
            // field leaves the previous value in place.
            int lastLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!Validators.isEmpty(s.toString())) {
                    lastLength = s.length();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!Validators.isEmpty(s.toString())) {
                    if (lastLength != s.toString().length() && lastLength != s.toString().length()) {
                        // The input is multiplied by 100 to match the balance units: with balance
                        // 12345, typing 124 gives 12400 > 12345 and shows the warning, while 123
                        // gives 12300 and stays silent; this only warns and does not block the
                        // edit.
                        if (Long.parseLong(s.toString()) * 100 > account.getBalance()) {
                            ToastUtils.displayTextShort(WithdrawActivity.this, getString(R.string.mei_you_zgje));
                        }
                    }
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are copied into fields, not locals, because onActivityResult reuses
                // them after the password screen returns.
                withdrawNumStr = withdrawNumInput.getText().toString();
                bankCardStr = bankCardInput.getText().toString();
                bankAccountName = bankAccountNameInput.getText().toString();
                bankName = bankNameInput.getText().toString();
                alipayInputStr = alipayInput.getText().toString();

                // checkParams shows its own toast for the first failing field, so nothing more
                // happens here when it returns false.
                if (checkParams(bankCardStr, alipayInputStr, withdrawNumStr, bankAccountName, bankName)) {
                    // No stored draw password yet, so the user is sent to set one; the request
                    // continues in onActivityResult once that screen returns RESULT_OK.
                    if (StringUtils.isEmpty(account.getDrawPassword())) {
                        ToastUtils.displayTextShort(WithdrawActivity.this, getString(R.string.nin_hai_wszjymm));
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // Tells SetWithdrawPswActivity which flow opened it; the same key name is
                        // read back from the result.
                        intent.putExtra("content", "SetWithdrawPsw");
                        intent.setClass(WithdrawActivity.this, SetWithdrawPswActivity.class);
                        startActivityForResult(intent, REQUEST_WITHDRAWPASSWORD);
                    } else {
                        Intent intent = new Intent();
                        // The amount goes on as the typed string; WithdrawCodeActivity converts it
                        // to hundredths itself.
                        intent.putExtra(WithdrawCodeActivity.WITHDRAM_AMOUNT, withdrawNumStr);
                        // Bank card sends card number, holder name and bank name; Alipay sends
                        // only the account under the same pay-account key.
                        if (isSelectedPosition == DRAW_TYPE_BANKCARD) {
                            intent.putExtra(WithdrawCodeActivity.WITHDRAM_PAY_ACCOUNT, bankCardStr);
                            intent.putExtra(WithdrawCodeActivity.WITHDRAM_BANK_ACCOUNT_NAME, bankAccountName);
                            intent.putExtra(WithdrawCodeActivity.WITHDRAM_BANK_NAME, bankName);
                        } else if (isSelectedPosition == DRAW_TYPE_ALIPAY) {
                            intent.putExtra(WithdrawCodeActivity.WITHDRAM_PAY_ACCOUNT, alipayInputStr);
                        }
                        intent.putExtra(WithdrawCodeActivity.WITHDRAM_TYPE, isSelectedPosition);
                        intent.setClass(WithdrawActivity.this, WithdrawCodeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        WithdrawActivity.this.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Keeps the two radio buttons in step and empties the fields of the method not chosen, so
     * stale input of the other method is never validated or sent.
     */
    private void setRadioSelected() {
        switch (isSelectedPosition) {
            case 0:
                selectBankCardRadio.setChecked(false);
                selectAlipayRadio.setChecked(true);
                bankAccountNameInput.setText("");
                bankCardInput.setText("");
                bankNameInput.setText("");
                break;
            case 1:
                selectBankCardRadio.setChecked(true);
                selectAlipayRadio.setChecked(false);
                alipayInput.setText("");
                break;
            // Reached only while isSelectedPosition is -1, leaving both methods unselected.
            default:
                selectBankCardRadio.setChecked(false);
                selectBankCardRadio.setChecked(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as the user backing out, leaves the user on this screen with
        // the entered values intact.
        if (resultCode == RESULT_OK) {
            // The text returned by the password screen under the shared content key; it is
            // forwarded so WithdrawCodeActivity can prefill its password field.
            String content = data.getStringExtra(WithdrawCodeActivity.CONTENT);
            switch (requestCode) {
            case REQUEST_WITHDRAWPASSWORD:
                // Builds the same extras as the direct path in the next-button handler, from the
                // values saved when next was tapped, plus the returned content.
                Intent intent = new Intent();
                intent.putExtra(WithdrawCodeActivity.WITHDRAM_AMOUNT, withdrawNumStr);
                if (isSelectedPosition == DRAW_TYPE_BANKCARD) {
                    intent.putExtra(WithdrawCodeActivity.WITHDRAM_PAY_ACCOUNT, bankCardStr);
                    intent.putExtra(WithdrawCodeActivity.WITHDRAM_BANK_ACCOUNT_NAME, bankAccountName);
                    intent.putExtra(WithdrawCodeActivity.WITHDRAM_BANK_NAME, bankName);
                } else if (isSelectedPosition == DRAW_TYPE_ALIPAY) {
                    intent.putExtra(WithdrawCodeActivity.WITHDRAM_PAY_ACCOUNT, alipayInputStr);
                }
                intent.putExtra(WithdrawCodeActivity.WITHDRAM_TYPE, isSelectedPosition);
                intent.putExtra(WithdrawCodeActivity.CONTENT, content);
                intent.setClass(WithdrawActivity.this, WithdrawCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                WithdrawActivity.this.startActivity(intent);
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks the method-specific fields first and the amount only if those passed, so the user
     * sees one toast for the first problem found.
     */
    private boolean checkParams(String bankCardStr, String alipayInputStr, String withdrawNumStr, String bankAccountName, String bankName) {
        boolean isCorrectParam = true;

        switch (isSelectedPosition) {
        // No radio button has been checked yet.
        case -1:
            ToastUtils.displayTextShort(this, getString(R.string.xuan_ze_txfs));
            isCorrectParam = false;
            break;
        case 0: {
            if (Validators.isEmpty(alipayInputStr)) {
                ToastUtils.displayTextShort(this, getString(R.string.shu_ru_zfbzh));
                isCorrectParam = false;
            } else if (!StringUtil.isPhoneNumber(alipayInputStr) && !Validators.isEmail(alipayInputStr)) {
                ToastUtils.displayTextShort(this, getString(R.string.zhi_fu_bzhgs));
                isCorrectParam = false;
            }
            break;
        }
        case 1: {
            // Bank fields are checked in on-screen order: holder name, card number, bank name.
            if (Validators.isEmpty(bankAccountName)) {
                ToastUtils.displayTextShort(this, getString(R.string.shu_ru_khxm));
                isCorrectParam = false;
            } else if (Validators.isEmpty(bankCardStr)) {
                ToastUtils.displayTextShort(this, getString(R.string.shu_ru_yhkh));
                isCorrectParam = false;
            } else if (Validators.isEmpty(bankName)) {
                ToastUtils.displayTextShort(this, getString(R.string.shu_ru_khyhzh));
                isCorrectParam = false;
            }
            break;
        }
        }

        if (isCorrectParam) {
            if (Validators.isEmpty(withdrawNumStr)) {
                ToastUtils.displayTextShort(this, getString(R.string.shu_ru_txje));
                isCorrectParam = false;
            } else if (Long.parseLong(withdrawNumStr) <= 0L) {
                ToastUtils.displayTextShort(this, getString(R.string.ti_xian_jewl));
                isCorrectParam = false;
            } else if (Long.parseLong(withdrawNumStr) * 100 > account.getBalance()) {
                ToastUtils.displayTextShort(this, getString(R.string.mei_you_zgje));
                isCorrectParam = false;
            }
        }

        return isCorrectParam;
    }

    /**
     * Shows only the input group for the given method; any value other than 0 or 1 hides both.
     */
    private void showWithdrawType(int cur_fragment) {
        switch (cur_fragment) {
        case 0:
            bankInputLayout.setVisibility(View.GONE);
            alipayInput.setVisibility(View.VISIBLE);
            break;
        case 1:
            bankInputLayout.setVisibility(View.VISIBLE);
            alipayInput.setVisibility(View.GONE);
            break;
        default:
            bankInputLayout.setVisibility(View.GONE);
            alipayInput.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Runs again after returning from SetWithdrawPswActivity, so a password just set is seen by
     * the next tap on next; the balance on the held account is not refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (account != null) {
            Account temp = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
            if (temp != null) {
                account.setDrawPassword(temp.getDrawPassword());
            }
        }
    }
}
