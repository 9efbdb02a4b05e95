/*
 * Each constant carries its theme key, and toString returns that key, so a constant can stand
 * where the key string is expected.
 */
package com.gt.gtint.free.chrome;

/**
 * The kinds of views the theme styles; toString() is the key used in the theme's "defaultStyles" map.
 */
public enum ChromeViewType
{
    APP_STYLE("appStyle"),
    APP_MENU_STYLE("appMenuStyle"),
    ARTICLE("article"),
    NAVIGATION_BAR_STYLE("navigationBarStyle"),
    PAYWALL_STYLE("paywallStyle"),
    SEARCH("search"),
    SETTINGS("settings"),
    SIGN_IN("signIn"),
    STATUS_BAR_STYLE("statusBarStyle"),
    UPDATE_PILL_STYLE("updatePillStyle");

    /**
     * The same key, readable without going through toString.
     */
    public final String parseValue;

    ChromeViewType(final String parseValue)
    {
        this.parseValue = parseValue;
    }

    @Override
    public String toString()
    {
        return this.parseValue;
    }
}
