/*
 * Creates, once per process, two background pools and an executor that posts work to the main
 * thread's looper. Both pools are built alike: a fixed number of threads, twice the core count,
 * made by PriorityThreadFactory with the background priority constant. Their queue is unbounded,
 * so extra tasks wait rather than being rejected.
 */
package com.cydelio.music_player.executor;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's thread pools and an executor for the main thread.
 */
public class DBExecutorSupplier {

    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    private static DBExecutorSupplier sInstance;

    private final ThreadPoolExecutor mForBackgroundTasks;
    private final ThreadPoolExecutor mForLightWeightBackgroundTasks;
    private final Executor mMainThreadExecutor;

    public static synchronized DBExecutorSupplier getInstance() {
        if (sInstance == null) {
            sInstance = new DBExecutorSupplier();
        }
        return sInstance;
    }

    private DBExecutorSupplier() {
        mForBackgroundTasks = newPool();
        mForLightWeightBackgroundTasks = newPool();
        final Handler handler = new Handler(Looper.getMainLooper());
        mMainThreadExecutor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                // Runs on the main thread, in the order the tasks were posted.
                handler.post(runnable);
            }
        };
    }

    private static ThreadPoolExecutor newPool() {
        // Core size equals maximum size, so the 60 s keep-alive never ends a thread while core
        // threads may not time out. For example, 4 cores give 8 threads per pool.
        return new ThreadPoolExecutor(NUMBER_OF_CORES * 2, NUMBER_OF_CORES * 2, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));
    }

    public ThreadPoolExecutor forBackgroundTasks() {
        return mForBackgroundTasks;
    }

    public ThreadPoolExecutor forLightWeightBackgroundTasks() {
        return mForLightWeightBackgroundTasks;
    }

    public Executor forMainThreadTasks() {
        return mMainThreadExecutor;
    }
}
