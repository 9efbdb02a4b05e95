/*
 * Life-cycle states an operation moves through, from creation to one outcome.
 */
package com.gt.gtint.free.operation;

/**
 * The life-cycle states of an {@link Operation}; COMPLETED, CANCELLED and FAILED are final.
 */
public enum OperationState {
	INITIALIZED,
	ACTIVE,
	PAUSED,
	COMPLETED,
	CANCELLED,
	FAILED
}
