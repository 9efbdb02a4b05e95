/*
 * Gives each supported orientation a capitalized display name, which toString returns unchanged.
 */
package com.gt.gtint.free.model.enums;

/**
 * Enumeration for supported orientations.
 */
public enum Orientation {
    PORTRAIT ("Portrait"),
    LANDSCAPE ("Landscape");

    String _orientation;

    Orientation(String orientation) {
        _orientation = orientation;
    }

    @Override
    public String toString() {
        return _orientation;
    }
}
