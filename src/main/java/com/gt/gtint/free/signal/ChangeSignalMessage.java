/*
 * A signal message whose data is the new value, kept together with the value it replaced.
 */
package com.gt.gtint.free.signal;

public class ChangeSignalMessage<T> extends SignalMessage<T> {

    private T _oldValue;

    public ChangeSignalMessage(T oldValue, T newValue, Object sender) {
        super(newValue, sender);

        _oldValue = oldValue;
    }

}
