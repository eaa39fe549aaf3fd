package com.galmeza.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler shared by all tasks. Message 1 delivers a task's result, message 2 its
 * published progress.
 */
final class TaskHandler extends Handler {

	TaskHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		TaskResult result = (TaskResult) msg.obj;
		switch (msg.what) {
		case 1:
			BackgroundTask.finish(result.task, result.data[0]);
			break;
		case 2:
			result.task.onProgressUpdate(result.data);
			break;
		}
	}
}
