package com.gt.gtint.free.operation;

/**
 * Used for categorizing {@link com.gt.gtint.free.operation.Operation}s for determining throttling
 * and priority.
 */
public enum OperationTaskType {
	/**
	 * Arguments are the throttle duration in nanoseconds, enabled, low priority, and retry of
	 * non-terminal failures. A duration of 0 disables throttling.
	 */
	CARD_PREFETCH(70 * 1000000000L, true, true, false), // 70 seconds
	COLLECTION_SHARED_RESOURCE_UPDATE_CHECK(10 * 1000000000L, true, true, false), // 10 seconds
	SHARED_RESOURCE_UPDATE_CHECK(30 * 1000000000L, true, true, false), // 30 seconds
	DYNAMIC_BANNER_DOWNLOAD(0, true, false, true),
	;

	private final boolean _isLowPriority;

	@SuppressWarnings("FieldCanBeLocal")
	private final boolean _isEnabled;

	private final boolean _isRetryNonTerminalFailuresEnabled;

	/**
	 * Read on every request through getThrottleDurationNs, so the queue always uses the current
	 * value.
	 */
	private volatile long _throttleDurationNs;

	OperationTaskType(long throttleDurationNs, boolean isEnabled, boolean isLowPriority,
					  boolean isRetryNonTerminalFailuresEnabled) {
		_throttleDurationNs = throttleDurationNs;
		_isEnabled = isEnabled;
		_isLowPriority = isLowPriority;
		_isRetryNonTerminalFailuresEnabled = isRetryNonTerminalFailuresEnabled;
	}

	public boolean isEnabled() {
		return _isEnabled;
	}

	public boolean isLowPriority() {
		return _isLowPriority;
	}

	/**
	 * If this is enabled, then Operations will get re-tried if they they finish with
	 * non-terminal failure
	 */
	public boolean isRetryNonTerminalFailuresEnabled() {
		return _isRetryNonTerminalFailuresEnabled;
	}

	public long getThrottleDurationNs() {
		return _throttleDurationNs;
	}
}
