/*
 * Runs submitted tasks on one static thread pool shared by every caller; the singleton, created on
 * first use, only forwards execute calls to it.
 */
package com.evrarel.lonpic.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A simple Manager for ThreadPool
 */
public class ThreadPoolManager {

	private static int CORE_POOL_SIZE = 5;
	private static int MAX_POOL_SIZE = 100;
	private static int KEEP_ALIVE_TIME = 10000;
	/**
	 * Once 5 core threads are busy, new tasks wait here, up to 10. When the queue is full, extra
	 * threads start up to 100, and a task that arrives with 100 busy threads and a full queue is
	 * rejected with RejectedExecutionException.
	 */
	private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
	private static volatile ThreadPoolManager instance;
	private static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCounter = new AtomicInteger();
		@Override
		public Thread newThread(Runnable r) {
			// Threads are numbered from 0 upward in creation order.
			return new Thread(r, "myThreadPool thread:"+threadCounter.getAndIncrement());
		}
	};
	
	/**
	 * Keep-alive is in seconds, so a thread beyond the five core threads stays idle for 10000
	 * seconds before it ends.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue,threadFactory);
	
	private ThreadPoolManager(){}
	
	public static ThreadPoolManager getInstance(){
		if(instance == null){
			synchronized (ThreadPoolManager.class) {
				// The second check under the lock keeps two threads that both saw null from making
				// two instances; volatile makes the finished instance visible to other threads.
				if(instance == null){
					instance = new ThreadPoolManager();
				}
			}
		}
		return instance;
	}
	
	public void execute(Runnable command){
		executor.execute(command);
	}
}
