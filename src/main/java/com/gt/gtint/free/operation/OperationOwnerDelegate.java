/*
 * Holds one owner's running operations in two collections under one monitor: a map of all
 * unfinished operations by unique id, and an insertion-ordered list of the state-changing ones.
 * registerOperation adds an operation unless it is already done, and operationComplete removes it
 * from both. The list's order decides which operation getCurrentStateChangingOperation returns,
 * and its contents decide which keys validateKey accepts.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.utils.ModificationKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the running operations of one {@link OperationOwner}; owners forward their OperationOwner
 * methods to it.
 */
public class OperationOwnerDelegate implements OperationOwner {

	/**
	 * Monitor guarding the collections below; the delegate itself when none is given.
	 */
	private final Object _lock;

	/**
	 * Every registered, unfinished operation, keyed by its unique id.
	 */
	private final Map<String, Operation<?>> _currentOperations = new LinkedHashMap<>();

	/**
	 * The registered, unfinished state-changing operations, oldest first.
	 */
	private final List<Operation<?>> _stateChangingOperations = new ArrayList<>();

	public OperationOwnerDelegate(Object lock) {
		// Passing the owner's own monitor lets owner and delegate share one lock; a null lock
		// falls back to the delegate itself.
		_lock = lock != null ? lock : this;
	}

	/**
	 * @return a copy of the registered, unfinished operations.
	 */
	public Map<String, Operation<?>> getCurrentOperations() {
		synchronized (_lock) {
			return new HashMap<>(_currentOperations);
		}
	}

	/**
	 * @return the longest registered unfinished state-changing operation, or null.
	 */
	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		synchronized (_lock) {
			// The list keeps registration order, so the first registered state-changing operation
			// still unfinished is returned; e.g. with A then B registered and A completed, B is
			// returned.
			return _stateChangingOperations.isEmpty() ? null : _stateChangingOperations.get(0);
		}
	}

	@Override
	public void registerOperation(Operation<?> operation) {
		synchronized (_lock) {
			// A finished operation is never tracked, so a register that arrives after its
			// completion can't leave a stale entry behind.
			if (operation.isDone()) {
				return;
			}
			_currentOperations.put(operation.getUniqueId(), operation);
			// The contains check keeps a repeated register from adding a second copy, which a
			// single operationComplete would remove only once.
			if (operation.isStateChanging() && !_stateChangingOperations.contains(operation)) {
				_stateChangingOperations.add(operation);
			}
		}
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		synchronized (_lock) {
			_currentOperations.remove(operation.getUniqueId());
			_stateChangingOperations.remove(operation);
		}
	}

	/**
	 * @return true only for the key of a registered, unfinished state-changing operation.
	 */
	@Override
	public boolean validateKey(ModificationKey key) {
		if (key == null) {
			return false;
		}
		synchronized (_lock) {
			for (Operation<?> operation : _stateChangingOperations) {
				// Keys are compared by identity, not equals, so only the very key object held by
				// the operation passes.
				if (operation._key == key) {
					return true;
				}
			}
			return false;
		}
	}
}
