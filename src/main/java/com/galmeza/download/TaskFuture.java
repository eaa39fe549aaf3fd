package com.galmeza.download;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Future of a task's work. When the work ends, or is cancelled, the result (null when
 * cancelled) is handed to the main thread as message 1.
 */
final class TaskFuture extends FutureTask {

	private final BackgroundTask task;

	TaskFuture(BackgroundTask task, TaskCallable worker) {
		super(worker);
		this.task = task;
	}

	@Override
	protected void done() {
		Object result = null;
		try {
			result = get();
		} catch (InterruptedException e) {
		} catch (CancellationException e) {
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing doInBackground()",
					e.getCause());
		}
		BackgroundTask.uiHandler.obtainMessage(1, new TaskResult(task, result)).sendToTarget();
	}
}
