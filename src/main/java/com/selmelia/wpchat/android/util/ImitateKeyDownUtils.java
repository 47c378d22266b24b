/*
 * Sends the user to the launcher with a HOME intent, leaving the app's tasks in the background;
 * NEW_TASK lets the launcher start as its own task.
 */
package com.selmelia.wpchat.android.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 模拟按键
 */
public abstract class ImitateKeyDownUtils {

    /**
     * 模拟按下HOME键：回到桌面，应用留在后台
     */
    public static void homeKeyDown(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
