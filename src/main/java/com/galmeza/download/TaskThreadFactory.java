package com.galmeza.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads "BackgroundTask #n". They are daemon threads, so idle pool threads
 * never keep the process alive.
 */
final class TaskThreadFactory implements ThreadFactory {

	private final AtomicInteger count = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, "BackgroundTask #" + count.getAndIncrement());
		thread.setDaemon(true);
		return thread;
	}
}
