/*
 * Creates download tasks and runs their work. Each DpsDownloadTask gets this manager back and
 * calls schedule when started, which hands the runnable to a TaskScheduler on the background
 * executor. Pending runnables wait in a synchronized first-in, first-out queue, with
 * MAX_SIMULTANEOUS_DOWNLOADS passed as the scheduler's limit.
 */
package com.gt.gtint.free.downloadmanager;

import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.NameValuePair;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.TaskQueue;
import com.gt.gtint.free.utils.concurrent.TaskScheduler;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates file downloads ({@link DpsDownloadTask}) and runs at most a few of them at a time, in the
 * order they were started.
 */
@Singleton
public class DpsDownloadManager {

	/**
	 * Passed to the scheduler as its limit on downloads running at once.
	 */
	private static final int MAX_SIMULTANEOUS_DOWNLOADS = 4;

	/**
	 * Downloads waiting for a free slot, first in first out.
	 */
	private static class DownloadQueue implements TaskQueue<Runnable> {
		/**
		 * Both methods lock the queue, since LinkedList has no locking of its own.
		 */
		private final LinkedList<Runnable> _queue = new LinkedList<>();

		@Override
		public synchronized boolean add(Runnable task) {
			return _queue.add(task);
		}

		@Override
		public synchronized Runnable poll() {
			return _queue.poll();
		}
	}

	private final HttpUtils _httpUtils;
	private final TaskScheduler<Runnable> _scheduler;

	@Inject
	public DpsDownloadManager(HttpUtils httpUtils, BackgroundExecutor executor) {
		_httpUtils = httpUtils;
		_scheduler = new TaskScheduler<>(executor, new DownloadQueue(), MAX_SIMULTANEOUS_DOWNLOADS);
	}

	/**
	 * Creates a download of the URL into tempFile, moved to destFile once complete. It does not
	 * run until the task is started.
	 *
	 * @param md5 the expected md5 (hex) of the file, or null to skip the check
	 * @param headers extra request headers, or null
	 * @param callback receives the task's events
	 */
	public DpsDownloadTask createDownload(URL url, File tempFile, File destFile, String md5,
										  List<NameValuePair> headers, IDpsDownloadTaskResponse callback) {
		return new DpsDownloadTask(this, _httpUtils, url, tempFile, destFile, md5, headers, callback);
	}

	/**
	 * Package-private, so only code in this package, such as DpsDownloadTask.start, queues work
	 * here.
	 */
	void schedule(Runnable download) {
		_scheduler.schedule(download);
	}
}
