/*
 * Holds one process-wide executor, by default a fixed pool of twice the processor count. It is
 * created lazily and recreated once the current one has shut down. Callers reach it through
 * getInstance and submit work with execute, which drops tasks after shutdown instead of throwing.
 */
package com.dordenia.library.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 线程池管理类
 */
public class ThreadPoolManager {
    private ExecutorService executor;
    private ScheduledExecutorService scheduledExecutor;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThreadPoolManager instance = null;
    @SuppressWarnings("unused")
    private ThreadPoolManager() {
        // Any call through this constructor throws, so every instance comes from the two-argument
        // constructor.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public enum ThreadPoolType {
        FixedThread,
        CachedThread,
        SingleThread
    }

    private ThreadPoolManager(ThreadPoolType threadType, int threadCount) {
        // A scheduled pool with threadCount core threads is created for every type, separate from
        // executor.
        scheduledExecutor = Executors.newScheduledThreadPool(threadCount);
        switch (threadType) {
            case FixedThread:
                executor = Executors.newFixedThreadPool(threadCount);
                break;
            case SingleThread:
                executor = Executors.newSingleThreadExecutor();
                break;
            case CachedThread:
                executor = Executors.newCachedThreadPool();
                break;
            default:
                executor = scheduledExecutor;
                break;
        }
    }

    public static ThreadPoolManager getInstance() {
        // The outer check skips locking on the common path. The inner check, under the lock, stops
        // two threads that both saw a null or shut-down instance from each creating one.
        if(instance == null || instance.isShutdown()) {
            synchronized (ThreadPoolManager.class) {
                if(instance == null || instance.isShutdown()) {
                    instance = new ThreadPoolManager(ThreadPoolType.FixedThread, Runtime.getRuntime().availableProcessors() * 2);
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        // Tasks submitted after shutdown are dropped without notice; calling getInstance again
        // yields a fresh pool.
        if(executor.isShutdown()) {
            return;
        }
        executor.execute(task);
    }

    public boolean isShutdown() {
        // Only executor is checked, not scheduledExecutor.
        return executor.isShutdown();
    }

}
