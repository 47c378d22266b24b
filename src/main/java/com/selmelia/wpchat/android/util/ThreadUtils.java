/*
 * Runs app work on background threads: a cached pool for immediate jobs and a two-thread scheduler
 * for delayed ones, both built from one factory.
 */
package com.selmelia.wpchat.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程池
 */
public abstract class ThreadUtils {

    private static final AtomicInteger threadNo = new AtomicInteger();

    /**
     * Threads are named with a shared counter and made daemon threads, so they do not keep the JVM
     * from exiting.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "wpchat-thread-" + threadNo.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    };

    /**
     * The cached pool reuses idle threads and starts a new thread whenever none is free.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool(threadFactory);

    /**
     * With two core threads, at most two delayed tasks run at once; others wait their turn.
     */
    private static final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(2, threadFactory);

    /**
     * 在后台线程中执行
     */
    public static void excute(Runnable runnable) {
        executorService.execute(runnable);
    }

    /**
     * 延迟delay毫秒后在后台线程中执行
     */
    public static void schedule(Runnable runnable, long delay) {
        scheduledExecutorService.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }
}
