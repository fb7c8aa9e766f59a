/*
 * Runs each task on one shared cached pool, which reuses idle threads and adds new ones without
 * limit.
 */
package com.alremex.adwarego.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {

	static ExecutorService executorService = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		executorService.execute(runnable);
	}

}
