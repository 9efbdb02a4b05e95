/*
 * An ArrayList that announces changes through signals. Successful additions send the added
 * elements on the add signal, and removals send the removed elements on the remove signal, always
 * after the list itself has changed. Each instance builds its signals from the statically injected
 * factory when it is created.
 */
package com.gt.gtint.free.signal.collection;

import com.gt.gtint.free.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * ArrayList implementation that calls 3 different kinds of events when the
 * list's items are add/removed/rearranged.
 */
public class SignalingArrayList<E> extends ArrayList<E> implements
		SignalingList<E> {

	private static final long serialVersionUID = 4281171889657403472L;
	@Inject
	static SignalFactory _signalFactory;
	/**
	 * Evaluated per instance; if the static factory is still null, construction throws a
	 * NullPointerException.
	 */
	protected final SignalFactory.SignalImpl<List<E>> _addSignal = _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<E>> _removeSignal = _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<E>> _reorderSignal = _signalFactory.createSignal();

	@Override
	public boolean add(E e) {
		if (super.add(e)) {
			List<E> change = new ArrayList<E>();
			change.add(e);
			_addSignal.dispatch(change);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void add(int index, E element) {
		// An out-of-range index throws from super before anything is dispatched.
		super.add(index, element);
		List<E> change = new ArrayList<E>();
		change.add(element);
		_addSignal.dispatch(change);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		if (super.addAll(c)) {
			// Handlers get a copy of the argument, not the list. An empty collection makes super
			// return false, so nothing is sent.
			_addSignal.dispatch(new ArrayList<E>(c));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		if (super.addAll(index, c)) {
			_addSignal.dispatch(new ArrayList<E>(c));
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void clear() {
		if (!isEmpty()) {
			// The copy is taken before clearing so handlers still receive the removed elements. An
			// empty list dispatches nothing.
			List<E> removes = (List<E>) clone();
			super.clear();
			_removeSignal.dispatch(removes);
		}
	}

	@Override
	public E remove(int index) {
		List<E> change = new ArrayList<E>();
		E result = super.remove(index);
		// Removing an element that is null dispatches nothing, because null is read as no removal.
		if (result != null) {
			change.add(result);
			_removeSignal.dispatch(change);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean remove(Object object) {
		if (super.remove(object)) {
			List<E> change = new ArrayList<E>();
			// Handlers receive the argument object, which equals the removed element but may be a
			// different instance.
			change.add((E) object);
			_removeSignal.dispatch(change);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		List<E> removes = new ArrayList<E>();
		// Matches are gathered before removal, while they are still present. For example, the list
		// [a, b, a] with c = {a} dispatches [a, a].
		for (E e : this) {
			if (c.contains(e)) {
				removes.add(e);
			}
		}
		if (super.removeAll(c)) {
			// Handlers get the items that were removed from this list, duplicates included.
			_removeSignal.dispatch(removes);
			return true;
		} else {
			return false;
		}
	}
}
