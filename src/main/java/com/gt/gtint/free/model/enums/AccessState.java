package com.gt.gtint.free.model.enums;

/**
 * Various states of premium content.
 */
public enum AccessState {
    FREE,
    METERED,
    PROTECTED;

    /**
     * Converts a string to an access state.
     */
    public static AccessState parse(String state) {
        // Matching ignores case, so "Metered" and "METERED" both give METERED.
        if (state != null) {
            String lcState = state.toLowerCase();
            if (lcState.equals("free")) return FREE;
            if (lcState.equals("metered")) return METERED;
            if (lcState.equals("protected")) return PROTECTED;
        }
        // Null input or any other spelling returns null, so callers must handle a missing state.
        return null;
    }

    /**
     * Converts an access state to a string.
     *
     * @return Converts an access state to a lowercase string representation.
     */
    @Override
    public String toString() {
        return this == FREE ? "free" : this == METERED ? "metered" : this == PROTECTED ? "protected" : null;
    }
}
