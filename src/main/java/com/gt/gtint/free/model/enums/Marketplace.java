package com.gt.gtint.free.model.enums;

/**
 * Enumeration of supported marketplaces.
 */
public enum Marketplace {
    GOOGLE,
    /**
     * Value used when no marketplace applies.
     */
    NONE
}
