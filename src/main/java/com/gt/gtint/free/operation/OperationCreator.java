/*
 * Callback a queue invokes to build one operation on demand, plus a label for log messages.
 */
package com.gt.gtint.free.operation;

/**
 * Builds the operation for one {@link OperationTaskQueue} request when its turn comes.
 */
public interface OperationCreator {

	/**
	 * @return the new operation, or null if there is nothing to do.
	 */
	Operation create();

	String getStringForLogging();
}
