// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.ioc.app;

import com.selmelia.andframe.bigapple.ioc.ViewUtils;

/**
 * FragmentActivity that injects @InjectView fields inside setContentView before it returns.
 */
public class AnFragmentActivity extends android.support.v4.app.FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewUtils.inject(this, getWindow().getDecorView());
    }
}
