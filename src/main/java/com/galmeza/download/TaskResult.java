/*
 * Pairs a task with its values so handler messages such as progress can carry both.
 */
package com.galmeza.download;

final class TaskResult {
	final BackgroundTask task;
	final Object[] data;

	TaskResult(BackgroundTask task, Object... data) {
		this.task = task;
		this.data = data;
	}
}
