/*
 * Shared executors for audio work: a single-thread pool with an unbounded queue, and a pool of at
 * most one thread whose one-slot queue drops the oldest waiting task. With the second pool, a
 * burst of submissions runs only the current task and the latest one.
 */
package com.zennora.reader.audioreader.presenter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.zennora.reader.application.NamedThreadFactory;

public class AudioExecutors {
    /**
     * 线程池 - 固定大小
     */
    public static final ExecutorService fixedExecutor = Executors.newFixedThreadPool(1);

    /**
     * 请求线程池 - 可丢弃旧任务
     */
    public static final ExecutorService discardOldestExecutor = new ThreadPoolExecutor(0, 1,
            60L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(1),
            new NamedThreadFactory("AudioPresenter_DiscardOldestPolicy"),
            new ThreadPoolExecutor.DiscardOldestPolicy());
}
