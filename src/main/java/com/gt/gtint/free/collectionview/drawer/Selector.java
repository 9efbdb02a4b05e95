/*
 * Holds one current selection and dispatches the new value on its signal when it changes.
 * isSelected matches by equals, but setSelection counts any different reference as a change, so an
 * equal yet distinct object still dispatches.
 */
package com.gt.gtint.free.collectionview.drawer;

import com.gt.gtint.free.signal.SignalFactory;

/** Implements the selector pattern with a {@link SignalFactory.SignalImpl}. */
public class Selector<T> {

  private final SignalFactory.SignalImpl<T> _changeSignal;
  private T _newItem = null;

  public Selector(SignalFactory signalFactory) {
    _changeSignal = signalFactory.createSignal();
  }

  public boolean isSelected(T item) {
    if (item != null) {
      return item.equals(_newItem);
    }
    return false;
  }

  public void setSelection(T item) {
    if (item != _newItem) {
      _newItem = item;
      _changeSignal.dispatch(_newItem);
    }
  }

  public T getSelection() {
    return _newItem;
  }
}
