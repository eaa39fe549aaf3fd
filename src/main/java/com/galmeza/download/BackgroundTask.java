/*
 * Base class for one-shot jobs run on a shared thread pool, with hooks called around the work.
 * execute moves the task from PENDING to RUNNING and calls onPreExecute on the caller's thread. It
 * then gives the arguments to a callable and submits a FutureTask that wraps it. finish passes the
 * result to onPostExecute and marks the task FINISHED. publishProgress posts values to the shared
 * uiHandler as message 2.
 */
package com.galmeza.download;

import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask {

	private static final int CORE_POOL_SIZE = 50;

	private static final int MAXIMUM_POOL_SIZE = 100;

	private static final int KEEP_ALIVE = 10;

	private static final BlockingQueue workQueue = new LinkedBlockingQueue();

	private static final ThreadFactory threadFactory = new TaskThreadFactory();

	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			workQueue, threadFactory);

	final static TaskHandler uiHandler = new TaskHandler();

	/**
	 * volatile so a status change made on one thread is seen by getStatus on another.
	 */
	volatile TaskStatus status = TaskStatus.PENDING;

	private final TaskCallable worker;

	final FutureTask future;

	public BackgroundTask() {
		worker = new BackgroundCallable(this);
		future = new TaskFuture(this, worker);
	}

	// Delivers the result (null when cancelled) and marks the task finished
	static void finish(BackgroundTask task, Object result) {
		task.onPostExecute(task.future.isCancelled() ? null : result);
		// Status becomes FINISHED only after onPostExecute returns, so getStatus reports RUNNING
		// during that callback.
		task.status = TaskStatus.FINISHED;
	}

	public final TaskStatus getStatus() {
		return status;
	}

	protected abstract Object doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onProgressUpdate(Object... values) {
	}

	protected final void publishProgress(Object... values) {
		Message msg = uiHandler.obtainMessage(2,
				new TaskResult(this, values));
		msg.sendToTarget();
	}

	public final boolean isCancelled() {
		return future.isCancelled();
	}

	public final boolean cancel() {

		// Passing true interrupts the worker thread if the job has already started.
		return future.cancel(true);
	}

	public final BackgroundTask execute(Object... params) {
		// Each task runs once: a second execute throws, whether the first run is still going or
		// done.
		if (status != TaskStatus.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task has already been executed "
								+ "(a task can be executed only once)");
			}
		}
		status = TaskStatus.RUNNING;

		onPreExecute();

		// Arguments are stored before submission so the callable sees them when it runs.
		worker.args = params;
		executor.execute(future);

		return this;
	}
}
