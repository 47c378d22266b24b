// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.asynctask.callback;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

/** Called on the UI thread when the task's result is a success. */
public interface AsyncTaskSuccessCallback<T> {
    void successCallback(Result<T> result);
}
