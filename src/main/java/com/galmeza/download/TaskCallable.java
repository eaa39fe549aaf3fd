package com.galmeza.download;

import java.util.concurrent.Callable;

/**
 * The work of a task, holding the arguments passed to execute.
 */
abstract class TaskCallable implements Callable {
	Object[] args;
}
