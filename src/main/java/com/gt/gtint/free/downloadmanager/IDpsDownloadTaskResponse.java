/*
 * Callback contract through which a download task reports its start, its byte progress and its
 * end, passing the final status and the throwable, if any, that ended it.
 */
package com.gt.gtint.free.downloadmanager;

/**
 * Receives the events of a {@link DpsDownloadTask}, on the download thread.
 */
public interface IDpsDownloadTaskResponse {

	void onTaskStarted(DpsDownloadTask source);

	/**
	 * @param bytesCompleted the bytes of the file downloaded so far
	 * @param bytesTotal the size of the file, or -1 if unknown
	 */
	void onTaskProgress(DpsDownloadTask source, long bytesCompleted, long bytesTotal);

	/**
	 * Called when the task succeeded, failed, was cancelled or was paused.
	 */
	void onTaskDone(DpsDownloadTask source, DpsDownloadTaskStatus status, Throwable throwable);
}
