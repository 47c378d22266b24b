/*
 * Extends MsgList with a Callback2 click listener, which is not a column and so is never written
 * by toContentValues.
 */
package com.selmelia.wpchat.android.entity.msglist;

import com.selmelia.wpchat.android.interfaces.Callback2;

public class MsgList4InfoNews extends MsgList {
    private Callback2 onClickListener;

    public Callback2 getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(Callback2 onClickListener) {
        this.onClickListener = onClickListener;
    }

}
