/*
 * An immutable record of one property change: the changed object, the property name, the old and
 * new values, and an optional origin. The static createList helpers wrap a single change in a new
 * ArrayList, and the four-argument form passes a null origin.
 */
package com.gt.gtint.free.signal;

import java.util.ArrayList;
import java.util.List;

public class PropertyChange<T> {
    public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue, Object newValue) {
        return createList(changedObject, propertyName, oldValue, newValue, null);
    }

    /**
     * Returns a new mutable ArrayList that holds exactly one entry, so the caller may add further
     * changes to it.
     */
    public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue, Object newValue, Object origin) {
        List<PropertyChange<T>> changeList = new ArrayList<>();
        changeList.add(new PropertyChange<>(changedObject, propertyName, oldValue, newValue, origin));
        return changeList;
    }

    private final T _changedObject;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;
    /**
     * Null when the change was built through the createList overload that takes no origin.
     */
    private final Object _origin;

    public PropertyChange(T changedObject, String propertyName, Object oldValue, Object newValue, Object origin) {
        _changedObject = changedObject;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
        _origin = origin;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public Object getNewValue() {
        return _newValue;
    }

    public Object getOrigin() {
        return _origin;
    }
}
