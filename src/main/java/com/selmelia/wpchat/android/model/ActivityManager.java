/*
 * Keeps a process-wide stack of open activities so code on any thread can finish one activity,
 * every activity of one class, or everything except FrameActivity; entries are removed under the
 * stack's lock and the actual finish is posted to each activity's UI thread.
 */
package com.selmelia.wpchat.android.model;

import android.app.Activity;

import com.selmelia.wpchat.android.activity.frame.FrameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 记录打开的activity(与android.app.ActivityManager无关)。
 * 在onCreate时加入，在返回键或onDestroy时移除并结束。
 */
public abstract class ActivityManager {

    /**
     * Static and shared by all callers; every access happens inside synchronized (activityStack).
     */
    private static final Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * 记录打开的activity
     */
    public static void addActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.add(activity);
        }
    }

    /**
     * 移除记录并结束activity，已经在结束中的只移除记录(onDestroy里也会调用)
     */
    public static void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
        // finish is called after the lock is released, so posting to the UI thread never happens
        // while the stack is locked.
        finish(activity);
    }

    /**
     * 结束某个类的所有activity，可在任意线程调用
     */
    public static void finishActivity(Class<?> cls) {
        List<Activity> list = new ArrayList<Activity>();
        synchronized (activityStack) {
            for (Activity activity : activityStack) {
                // Exact class match: subclasses of cls stay open.
                if (activity.getClass().equals(cls)) {
                    list.add(activity);
                }
            }
            activityStack.removeAll(list);
        }
        for (Activity activity : list) {
            finish(activity);
        }
    }

    /**
     * 结束除首页(FrameActivity)以外的所有activity
     */
    public static void finishAllActivitiesNotFrameActivity() {
        List<Activity> list = new ArrayList<Activity>();
        synchronized (activityStack) {
            for (Activity activity : activityStack) {
                // instanceof, so subclasses of FrameActivity are kept as well.
                if (!(activity instanceof FrameActivity)) {
                    list.add(activity);
                }
            }
            activityStack.removeAll(list);
        }
        for (Activity activity : list) {
            finish(activity);
        }
    }

    private static void finish(final Activity activity) {
        // 非主线程时交给主线程结束
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips activities already finishing, so a call from onDestroy or a repeated
                // request does not finish twice.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }
}
