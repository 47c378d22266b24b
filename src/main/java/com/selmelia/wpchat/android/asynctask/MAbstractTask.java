/*
 * Base for the app's HTTP tasks: it installs WCProgressDialog and a null-result toast on the
 * inherited AbstractTask, and skips the subclass request when the device has no network.
 */
package com.selmelia.wpchat.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.wpchat.android.util.ContextUtils;
import com.selmelia.wpchat.android.widget.wcdialog.WCProgressDialog;

public abstract class MAbstractTask<T> extends AbstractTask<T> {

    public MAbstractTask(Context context) {
        super(context);

        // initTask runs after super so the inherited context is already set when the dialog and
        // callback are built.
        initTask();
    }

    public MAbstractTask(Context context, boolean isShowDialog) {
        super(context, isShowDialog);

        initTask();
    }

    private void initTask() {
        setProgressDialog(new WCProgressDialog(context));

        setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {

            @Override
            public void resultNullCallback() {
                // 结果为空时，若无网络则提示
                if (!ContextUtils.hasNetwork(context)) {
                    ToastUtils.displayTextShort(context, "没有网络连接");
                }
            }
        });
    }

    @Override
    protected Result<T> doHttpRequest(Object... params) {
        if (!ContextUtils.hasNetwork(context)) {
            // Offline, onHttpRequest is never called and null is returned, so subclasses run only
            // when a network was present at the start.
            return null;
        }

        return onHttpRequest(params);
    }

    protected abstract Result<T> onHttpRequest(Object... params);

}
