package com.gt.gtint.free.debug.log;

/**
 * Logging categories.
 * Categories are enabled unless the constructor is given false.
 */
public enum DpsLogCategory {

    // ************** COMMENT **************************************************************
    // To control logging of a specific category, pass the enabled flag to the constructor.
    // The flag for each category defaults to true.
    // *************************************************************************************

    ACTIVITY("ACTIVITY"),
    /**
     * Categories given false are skipped by every DpsLog method. Nothing in this enum changes the
     * flag after construction, so they stay off for the whole run.
     */
    ANALYTICS("ANALYTICS", false),
    ARTICLE_CONTROLLER("ARTICLE_CONTROLLER"),
    ARTICLE_UPDATE("ARTICLE_UPDATE"),
    ARTICLE_VIEW("ARTICLE_VIEW"),
    AUDIO("AUDIO"),
    AUTHENTICATION("AUTHENTICATION"),
    AUTH_VIEW("AUTH_VIEW"),
    BACKDOOR("BACKDOOR"),
    BITMAP_POOLING("BITMAP_POOLING", false),
    BROWSE_PAGE_DOWNLOAD("BROWSE_PAGE_DOWNLOAD"),
    BROWSE_VIEW("BROWSE_VIEW"),
    CHUNKS("CHUNKS"),
    CHROME_CUSTOMIZATION("CHROME_CUSTOMIZATION", true),
    CONFIG("CONFIG"),
    CONTENT_DOWNLOAD("CONTENT_DOWNLOAD"),
    CONTENT_LIFECYCLE("CONTENT_LIFECYCLE"),
    CONTENT_PROCESSING("CONTENT_PROCESSING"),
    CONTENT_UPDATE("CONTENT_UPDATE"),
    DATABASE("DATABASE"),
    DELIVERY("DELIVERY"),
    DOWNLOAD("DOWNLOAD"),
    IMAGE_SIZE_OPTIMIZATION("IMAGE_SIZE_OPTIMIZATION", false),
    DRAWER("DRAWER"),
    ENTITLEMENT("ENTITLEMENT"),
    ENTITY_DOWNLOAD("ENTITY_DOWNLOAD"),
    EXTERNAL_INTENT_HANDLER("EXTERNAL_INTENT_HANDLER"),
    FILE_PURGE("FILE_PURGE"),
    FILTERED_COLLECTIONS("FILTERED_COLLECTIONS"),
    FRAGMENT("FRAGMENT"),
    GESTURE("GESTURE", false),
    HTML("HTML"),
    HUD("HUD"),
    HYPERLINKS("HYPERLINKS"),
    JS_BRIDGE("JS_BRIDGE"),
    LIBRARY_VIEW("LIBRARY_VIEW"),
    LOGGING("LOGGING"),
    LOG_TEST("LOG_TEST"),
    MEMORY("MEMORY"),
    METERING("METERING"),
    MODEL("MODEL"),
    MSO("MSO"),
    NAVIGATION_CONTROLLER("NAVIGATION_CONTROLLER"),
    NETWORK("NETWORK"),
    OFFERS("OFFERS"),
    OPERATIONS("OPERATIONS"),
    OVERLAYS("OVERLAYS"),
    PARSING("PARSING"),
    PAYWALL("PAYWALL"),
    PDF("PDF"),
    PDF_FIT_WIDTH("PDF_FIT_WIDTH"),
    PDF_HYPER_LINK("PDF_HYPER_LINK"),
    PERFORMANCE("PERFORMANCE", false),
    PINNING("PINNING"),
    PLUGIN("PLUGIN"),
    PLUGIN_APPLICATION("PLUGIN_APPLICATION"),
    PLUGIN_CONTEXT("PLUGIN_CONTEXT"),
    PLUGIN_DEVICE("PLUGIN_DEVICE"),
    PLUGIN_USER("PLUGIN_USER"),
    PREFETCH("PREFETCH"),
    PREFLIGHT("PREFLIGHT"),
    PROOFING("PROOFING"),
    PURCHASING("PURCHASING"),
    PUSH("PUSH"),
    RENDERER("RENDERER", false),
    SCROLL_VIEW("SCROLL_VIEW"),
    SETTINGS("SETTINGS"),
    SHARED_RESOURCE("SHARED_RESOURCE"),
    TEMPORARY("TEMPORARY"),
    UPGRADE("UPGRADE"),
    UTILS("UTILS"),
    VIDEO("VIDEO"),
    VIEW_CONTROLLER("VIEW_CONTROLLER"),
    /**
     * The trailing comma before the semicolon is legal and lets new constants be appended without
     * editing this line.
     */
    WEBVIEW("WEBVIEW"),;

    /**
     * Returns the logging tag.
     *
     * @return The tag (max 23 characters).
     */
    public String getTag() {
        return _tag;
    }

    /**
     * Indicates whether logging is enabled.
     *
     * @return True if logging is enabled, false if disabled.
     */
    public boolean isEnabled() {
        return _isEnabled;
    }

    /**
     * Log category enumerated type constructor.
     * Set the loggingEnabled param to disable logging of a specific category.
     *
     * @param tag
     *            The constant string tag for the category @see getTag()
     * @param loggingEnabled
     *            True if logging is enabled by default for this category.
     */
    DpsLogCategory(final String tag, final boolean loggingEnabled) {
        // The delegated constructor runs the field initializer that sets the flag to true, so the
        // override must come after this call.
        this(tag);
        _isEnabled = loggingEnabled;
    }

    /**
     * Log category enumerated type constructor.
     *
     * @param tag
     *            The constant string tag for the category @see getTag()
     */
    DpsLogCategory(final String tag) {
        // A null tag is replaced rather than rejected, so a category always has a usable tag.
        if (tag == null) {
            final String INVALID_TAG = "INVALIDTAG";
            _tag = INVALID_TAG;
        } else {
            // Android log tags are limited to 23 characters, and longer tags are rejected by
            // Log.isLoggable on older releases. IMAGE_SIZE_OPTIMIZATION and
            // EXTERNAL_INTENT_HANDLER are exactly 23 characters and are kept whole.
            if (tag.length() > 23)
                _tag = tag.substring(0, 23);
            else
                _tag = tag;
        }
    }

    private final String _tag; // The tag, a constant string value.  Maximum length is 23 characters.
    /**
     * This is not final because the two-argument constructor overwrites it after the delegated
     * constructor has set it.
     */
    private boolean _isEnabled = true; // True if this logging category is enabled.  Defaults enabled.
}
