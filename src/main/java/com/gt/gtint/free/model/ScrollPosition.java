package com.gt.gtint.free.model;

import java.io.Serializable;

/**
 * Subclasses must override equals, and should also override hashCode to match.
 */
public abstract class ScrollPosition implements Serializable {
    /**
     * Determines whether two (paged) scroll positions represent the same interval index window.
     */
    public abstract boolean equalsIntervalIndexWindow(ScrollPosition other);

    @Override
    public abstract boolean equals(final Object o);
}
