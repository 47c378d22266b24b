// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.ioc.app;

import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.ioc.ViewUtils;

/**
 * Activity that injects @InjectView and @InjectParamThis fields inside every setContentView before it
 * returns.
 */
public class AnActivity extends android.app.Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        inject();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        inject();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        inject();
    }

    private void inject() {
        ViewUtils.inject(this, getWindow().getDecorView());
        ViewUtils.injectParamThis(this, this);
    }
}
