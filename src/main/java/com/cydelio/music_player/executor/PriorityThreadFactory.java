package com.cydelio.music_player.executor;

import java.util.concurrent.ThreadFactory;

/**
 * <p>
 * Implement {PriorityThreadFactory} from {ThreadFactory} of Java
 */
public class PriorityThreadFactory implements ThreadFactory {

    /**
     *  Last thread created by this factory
     */
    private Thread mThread;

    /**
     * Priority set for new threads
     */
    private final int mThreadPriority;

    /**
     * New PriorityThreadFactory with threadPriority
     * @param threadPriority priority set for new threads
     */
    public PriorityThreadFactory(int threadPriority) {
        mThreadPriority = threadPriority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Process.setThreadPriority applies to the calling thread, so it runs inside
                    // the new thread rather than in newThread. A failure is only logged and the
                    // task still runs.
                    android.os.Process.setThreadPriority(mThreadPriority);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                runnable.run();
            }
        };
        // Only the newest thread is kept, so onDestroy interrupts just that one.
        mThread = new Thread(wrapperRunnable);
        return mThread;
    }

    /**
     * Interrupts the last created thread
     */
    public void onDestroy() {
        try {
            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
