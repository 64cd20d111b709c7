/*
 * Holds one process-wide cached thread pool. init must run before submit, which uses the pool
 * directly, and close stops it taking new tasks.
 */
package cn.beldavel.android.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadManager {

    private static ThreadPoolExecutor threadPool;

    public static void init() {
        threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    }

    public static void close() {
        if (threadPool != null) {
            threadPool.shutdown();
        }
    }

    public static Future<?> submit(Runnable task) {
        return threadPool.submit(task);
    }

}
