/*
 * Counts, for one collection, how many entities take a whole vertical slice of the window and how
 * many take only its centre. The counters only grow until reset(), and every query just compares
 * them with zero, so one consuming entity is enough.
 */
package com.gt.gtint.free.collectionview.controller;

/**
 * Gathers how much of the lifecycle window the entities of a collection take up. An entity that
 * fills its whole column (consumeVerticalSlice) or only the centre (consumeCenterLocation) leaves
 * no separate content above or below it, so the UP and DOWN window locations are not needed.
 */
public class WindowSize {

    private int _verticalSlices = 0;
    private int _centerLocations = 0;

    public WindowSize() {
    }

    /**
     * The entity takes the whole vertical column of the window.
     */
    public void consumeVerticalSlice() {
        _verticalSlices++;
    }

    /**
     * The entity takes only the centre location of the window.
     */
    public void consumeCenterLocation() {
        _centerLocations++;
    }

    public boolean isVerticalSliceConsumed() {
        return _verticalSlices > 0;
    }

    public boolean isCenterLocationConsumed() {
        return _centerLocations > 0;
    }

    /**
     * Whether some entity still needs the locations above and below the centre.
     */
    public boolean needsVerticalLocations() {
        // True only while both counts are zero; after a single consumeCenterLocation() it stays
        // false until reset().
        return _verticalSlices == 0 && _centerLocations == 0;
    }

    public void reset() {
        _verticalSlices = 0;
        _centerLocations = 0;
    }
}
