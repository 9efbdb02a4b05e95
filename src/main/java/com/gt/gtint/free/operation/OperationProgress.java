/*
 * Read-only view of an operation's progress as current and maximum counts plus a fraction.
 */
package com.gt.gtint.free.operation;

/**
 * Progress reported by an {@link Operation}.
 */
public interface OperationProgress {

	long getMaxProgress();

	long getCurrentProgress();

	/**
	 * @return the progress as a fraction from 0 to 1.
	 */
	double getProgressPercent();
}
