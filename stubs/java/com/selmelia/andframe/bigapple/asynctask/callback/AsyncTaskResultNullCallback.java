// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.asynctask.callback;

/** Called on the UI thread when the task gave no result at all. */
public interface AsyncTaskResultNullCallback {
    void resultNullCallback();
}
