// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.ioc.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.ioc.ViewUtils;

/**
 * Activity that injects @InjectParamThis fields in onCreate and @InjectView fields (plus any
 * still-empty @InjectParamThis field) inside every setContentView before it returns.
 */
public class AnActivity extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.injectParamThis(this, this);
    }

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
