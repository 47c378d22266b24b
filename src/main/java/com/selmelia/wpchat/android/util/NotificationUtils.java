/*
 * Posts the new-message alert in the status bar with the default sound and vibration; tapping it
 * opens FrameActivity.
 */
package com.selmelia.wpchat.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;

/**
 * 状态栏通知
 */
public abstract class NotificationUtils {

    /** 新消息通知的id(登录时取消) */
    public static final int NOTIFICATION_ID = 1314312972;

    /**
     * 在状态栏提示新消息，点击打开首页(FrameActivity，停在调用者设置的FrameActivity.gotoTab)
     */
    @SuppressWarnings("deprecation")
    public static void notifyToWindow(Context context, String text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        Intent intent = new Intent(context, FrameActivity.class);
        // NEW_TASK is needed when the context is not an Activity. CLEAR_TOP with SINGLE_TOP brings
        // back a running FrameActivity and removes the activities above it, instead of stacking a
        // second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with UPDATE_CURRENT makes every call reuse one PendingIntent and refresh
        // it, rather than create more.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = context.getString(R.string.app_name);
        Notification.Builder builder = new Notification.Builder(context);
        // Auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(R.drawable.logo)
                .setTicker(text)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setWhen(System.currentTimeMillis());

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
