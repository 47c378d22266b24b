/*
 * Broadcasts an Intent with the action send.realname.modify through the given Context, reaching
 * receivers registered for that action.
 */
package com.selmelia.wpchat.android.util;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtils {

    /**
     * 发送修改个人信息
     */
    public static void sendRealnameModify(Context context) {
        Intent intent = new Intent("send.realname.modify");
        context.sendBroadcast(intent);
    }

}
