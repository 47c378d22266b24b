/*
 * Shows the logged-in account's name and balance, lets the user pick a preset recharge amount from
 * a list or type a custom one, and then starts a payment for it. The list click, the text watcher
 * and the input's focus listener all write the shared selectedPosition and inputAmount fields, so
 * the control touched last decides the amount. onCreate loads the account before initWidgits,
 * which needs it to fill the header. Pressing the button builds a config from two server URLs,
 * signs the request parameters and hands them to AlipayClient. On success the stored balance is
 * raised locally and a broadcast tells other screens to refresh.
 */
package com.selmelia.wpchat.android.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper0;
import com.selmelia.wpchat.android.adapter.money.RechargeListAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.enums.PlatFormEnum;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.pay.api.AlipayClient;
import com.selmelia.wpchat.android.pay.api.PayCallBack;
import com.selmelia.wpchat.android.pay.api.PayResult;
import com.selmelia.wpchat.android.pay.util.http.RequestParams;
import com.selmelia.wpchat.android.util.SecurityUtils;
import com.selmelia.wpchat.android.view.MyListView;

import java.util.HashMap;

/**
 * 充值
 */
public class PayActivity extends BaseTitleActivity {

    @InjectView(R.id.name)
    private TextView name;
    @InjectView(R.id.money)
    private TextView money;
    @InjectView(R.id.rechargeListView)
    private MyListView rechargeListView;
    @InjectView(R.id.rechrageNumInput)
    private EditText rechrageNumInput;
    @InjectView(R.id.rechargeBtn)
    private Button rechargeBtn;

    private RechargeListAdapter rechargeListAdapter;
    /**
     * The three arrays are parallel: index i of each describes the same list row, so a click at
     * position 2 sets inputAmount to 50.
     */
    private final String[] rechargeNumStr = {"10朋币", "20朋币", "50朋币", "100朋币"};
    private final String[] rechargeMoney = {"￥10元", "￥20元", "￥50元", "￥100元"};
    private final Long[] rechargeNum = {10L, 20L, 50L, 100L};

    /**
     * -1 means no row is highlighted, which is set while the custom input has focus.
     */
    private int selectedPosition = 0;// 0是第一项
    /**
     * Whole units; null means the custom input is focused or was cleared, and the button then
     * falls back to 10.
     */
    private Long inputAmount;// 输入数量
    private Account account;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper(getResources().getString(R.string.chong_zhi_two), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);

        // Matches the first row, which is selected at position 0.
        inputAmount = 10L;// 默认;

        // Must run before initWidgits, which reads the name and balance from this account.
        account = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
        initWidgits();
    }

    private void initWidgits() {

        name.setText(account.getRealName());
        // The balance is stored in hundredths, so a stored 2550 is shown as 25.5.
        TextViewHtmlUtils.setTextByHtml(
                money, "<font color='#ff8400'>" + (account.getBalance() / 100D) + "</font>" + getResources().getString(R.string.peng_b));

        rechargeListAdapter = new RechargeListAdapter(this, rechargeNumStr, rechargeMoney, selectedPosition);
        rechargeListView.setAdapter(rechargeListAdapter);
        rechargeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the text and focus here fires the watcher and focus listener, which set
                // inputAmount to null, so the row amount is assigned only after them.
                FrameSubHelper0.showSoftInput(PayActivity.this, rechrageNumInput, false);
                if (!Validators.isEmpty(rechrageNumInput.getText().toString())) {
                    rechrageNumInput.setText("");
                }
                rechrageNumInput.clearFocus();

                selectedPosition = position;
                inputAmount = rechargeNum[position];
                rechargeListAdapter.notifyDataSetChanged(selectedPosition);
            }
        });

        rechrageNumInput.addTextChangedListener(new TextWatcher() {
            // Captured before each edit so afterTextChanged can tell a text that was just cleared
            // from one that was already empty.
            int lastLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty before and after, as when the focus listener skips clearing, so the amount
                // is left as it is.
                if (Validators.isEmpty(s.toString()) && lastLength == 0) {
                    //不处理
                } else {//文本改变
                    // The user erased everything, so no custom amount is set.
                    if (Validators.isEmpty(s.toString()) && lastLength != 0) {//整个清掉了
                        inputAmount = null;
                    } else {//文本改变
                        // Typed text is taken as whole units, for example "35" gives 35.
                        inputAmount = Long.parseLong(rechrageNumInput.getText().toString());
                    }
                }
            }
        });
        rechrageNumInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input deselects every row and drops the amount, so pressing the
                // button without typing pays the default 10.
                if (hasFocus) {
                    selectedPosition = -1;
                    rechargeListAdapter.notifyDataSetChanged(selectedPosition);
                    inputAmount = null;

                    FrameSubHelper0.showSoftInput(PayActivity.this, rechrageNumInput, true);
                } else {
                    // Leaving the input discards the typed text; the watcher then sets inputAmount
                    // to null.
                    if (!Validators.isEmpty(rechrageNumInput.getText().toString())) {
                        rechrageNumInput.setText("");
                    }

                    FrameSubHelper0.showSoftInput(PayActivity.this, rechrageNumInput, false);
                }
            }
        });
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No amount falls back to 10, while an explicit 0 stops here with a minimum-amount
                // toast.
                if (inputAmount == null) {
                    inputAmount = 10L;
                } else if (0 == inputAmount) {
                    ToastUtils.displayTextShort(PayActivity.this, "最少充值1元");
                    return;
                }
                //调用支付宝接口
                String webUrl = getLoginedUser().getWebsiteConfig().getWebServerUrl();
                // Both endpoints share the logged-in user's web server base URL.
                ClientPayConfig alipayConfig = new ClientPayConfig(webUrl + "/pay/checkSign.htm", webUrl + "/pay/createOrder.htm");

                // The callback runs when the payment finishes.
                alipayConfig.setPayCallBack(new PayCallBack() {//实现支付结果处理类，根据业务设置
                    @Override
                    public void onSuccess(Activity activity, PayResult result) {
                        Log.v("wpchat", "result:" + result);
                        // Adds the paid amount in hundredths to the local balance, matching the
                        // display's division by 100. It reads inputAmount when the callback runs.
                        AccountModel.instance(PayActivity.this).addBalanceByAccountId(getLoginedUser().getAccountId(), inputAmount * 100L);
                        PayActivity.this.sendBroadcast(new Intent("notice.to.modifybalance"));//账户余额变化了，去通知更新下

                        ToastUtils.displayTextShort(PayActivity.this, "充值成功");
                        PayActivity.this.finish();
                    }

                    @Override
                    public void onFailure(Activity activity, short errcode) {
                        // On failure the screen stays open so the user can retry.
                        Log.e("wpchat", "errcode:" + errcode);
                        ToastUtils.displayTextShort(PayActivity.this, "充值失败，请重试");
                    }
                });
                // Converts whole units to hundredths, for example 50 becomes 5000.
                long amount = inputAmount * 100L;

                //对请求参数生成校验码
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("amount", String.valueOf(amount));
                paramsMap.put("accountId", getLoginedUser().getAccountId());
                paramsMap.put("platformType", String.valueOf(PlatFormEnum.ANDROID.getValue()));
                // The key is computed over exactly the three entries sent below, with the account
                // id as an extra input, so both sets of parameters must stay identical.
                String securyKey = SecurityUtils.getHttpParamsSecuryKey(paramsMap, getLoginedUser().getAccountId());

                AlipayClient payClient = new AlipayClient(alipayConfig, PayActivity.this);
                RequestParams params = new RequestParams();
                params.put("amount", String.valueOf(amount));
                params.put("accountId", getLoginedUser().getAccountId());
                params.put("platformType", String.valueOf(PlatFormEnum.ANDROID.getValue()));
                // Sent together with the signed fields so the server can check them.
                params.put("securyKey", securyKey);
                payClient.pay(params);
            }
        });
    }
}
