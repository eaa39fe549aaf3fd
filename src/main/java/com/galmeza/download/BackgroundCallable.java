package com.galmeza.download;

import android.os.Process;

/**
 * Runs the task's doInBackground on a pool thread at background priority.
 */
final class BackgroundCallable extends TaskCallable {

	private final BackgroundTask task;

	BackgroundCallable(BackgroundTask task) {
		this.task = task;
	}

	@Override
	public Object call() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		return task.doInBackground();
	}
}
