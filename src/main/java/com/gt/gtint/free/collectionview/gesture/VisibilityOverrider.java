package com.gt.gtint.free.collectionview.gesture;

/**
 * Marks an object as to whether its target should receive visibility, even
 * though it's hidden.
 */
public interface VisibilityOverrider {
    /**
     * @return Whether to override visibility for gesture dispatch.
     */
    public boolean actingVisible();
}
