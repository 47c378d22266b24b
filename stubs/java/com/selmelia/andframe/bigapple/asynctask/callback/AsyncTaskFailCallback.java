// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.asynctask.callback;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

/** Called on the UI thread when the task's result is not a success. */
public interface AsyncTaskFailCallback<T> {
    void failCallback(Result<T> result);
}
