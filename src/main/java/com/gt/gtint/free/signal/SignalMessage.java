/*
 * Pairs dispatched data with the object that sent it; the sender is exposed through getSender.
 */
package com.gt.gtint.free.signal;

public class SignalMessage<T> {

    private T _data;
    private Object _sender;

    public SignalMessage(T data, Object sender) {
        _data = data;
        _sender = sender;
    }

    public Object getSender() {
        return _sender;
    }
}
