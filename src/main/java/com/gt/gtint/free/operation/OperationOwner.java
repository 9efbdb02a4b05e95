/*
 * Contract for objects that operations act on: operations register while running and report
 * completion, and only a registered state-changing operation's key lets a change through.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.utils.ModificationKey;

/**
 * A model object that operations work on. It tracks its running operations and accepts changes
 * only from the key of a registered state-changing operation.
 */
public interface OperationOwner {

	Operation<?> getCurrentStateChangingOperation();

	void registerOperation(Operation<?> operation);

	void operationComplete(Operation<?> operation);

	boolean validateKey(ModificationKey key);
}
