/*
 * Lists the lifecycle states a download task reports, from waiting to its final outcome.
 */
package com.gt.gtint.free.downloadmanager;

/**
 * The status of a {@link DpsDownloadTask}. SUCCEEDED, CANCELLED and FAILED are final; a PAUSED task
 * can be resumed.
 */
public enum DpsDownloadTaskStatus {
	PENDING,
	RUNNING,
	SUCCEEDED,
	PAUSED,
	CANCELLED,
	FAILED
}
