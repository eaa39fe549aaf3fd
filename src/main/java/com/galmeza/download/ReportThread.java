/*
 * Thread that reports a statistics entry for the task's model id through ResourceService, away
 * from the caller's thread.
 */
package com.galmeza.download;

import com.galmeza.net.ResourceService;

final class ReportThread extends Thread {
	
	private ApplicationDownloadTask task;
	
	ReportThread(ApplicationDownloadTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		
		new ResourceService(task.context).reportStats(task.model.id, "1");
	}
}
