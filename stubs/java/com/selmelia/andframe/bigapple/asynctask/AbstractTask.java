// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

/**
 * AsyncTask running doHttpRequest in the background, with an optional progress dialog and
 * result callbacks on the UI thread.
 */
public abstract class AbstractTask<T> extends AsyncTask<Object, Integer, Result<T>> {

    protected Context context;

    private boolean isShowProgressDialog;
    private ProgressDialog progressDialog;

    private AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback;
    private AsyncTaskFailCallback<T> asyncTaskFailCallback;
    private AsyncTaskResultNullCallback asyncTaskResultNullCallback;

    public AbstractTask(Context context) {
        this(context, true);
    }

    public AbstractTask(Context context, boolean isShowDialog) {
        this.context = context;
        this.isShowProgressDialog = isShowDialog;
    }

    /** Runs on the worker thread. */
    protected abstract Result<T> doHttpRequest(Object... params);

    @Override
    protected void onPreExecute() {
        // A dialog needs an activity window, so other contexts never get one.
        if (isShowProgressDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected Result<T> doInBackground(Object... params) {
        return doHttpRequest(params);
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        dismissProgressDialog();

        if (result == null) {
            if (asyncTaskResultNullCallback != null) {
                asyncTaskResultNullCallback.resultNullCallback();
            }
        } else if (result.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(result);
            }
        } else if (asyncTaskFailCallback != null) {
            asyncTaskFailCallback.failCallback(result);
        } else if (!Validators.isEmpty(result.getMessage())) {
            // No fail callback: the user still learns why it failed.
            ToastUtils.displayTextShort(context, result.getMessage());
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void setShowProgressDialog(boolean isShowProgressDialog) {
        this.isShowProgressDialog = isShowProgressDialog;
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback<T> asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    public void setAsyncTaskResultNullCallback(AsyncTaskResultNullCallback asyncTaskResultNullCallback) {
        this.asyncTaskResultNullCallback = asyncTaskResultNullCallback;
    }
}
