package com.galmeza.download;

/**
 * Life cycle of a BackgroundTask: each task goes from PENDING to RUNNING to FINISHED once.
 */
public enum TaskStatus {
	PENDING, RUNNING, FINISHED
}
