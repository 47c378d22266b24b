/*
 * Displays the withdrawal-complete layout reached after WithdrawTask succeeds; the title bar gets
 * a null first listener plus a labelled button whose click only finishes this activity, since the
 * earlier withdrawal screens were already closed.
 */
package com.selmelia.wpchat.android.activity.money;

import android.os.Bundle;
import android.view.View;

import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;

public class WithdrawSuccessActivity extends BaseTitleActivity {
    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper(getString(R.string.ti_xian), null, getString(R.string.que_ding), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_success);
    }
}
