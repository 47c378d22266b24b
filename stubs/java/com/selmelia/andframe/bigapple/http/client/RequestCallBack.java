// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.http.client;

/** Result of an asynchronous HTTP request, delivered on the UI thread. */
public abstract class RequestCallBack<T> {

    public abstract void onSuccess(T t);

    /**
     * @param errorNo HTTP status code, or 0 when no reply came
     */
    public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
