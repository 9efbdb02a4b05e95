/*
 * Result of ChromeParser; both maps start empty, so an absent section leaves an empty map, never
 * null.
 */
package com.gt.gtint.free.chrome;

import java.util.HashMap;
import java.util.Map;

/**
 * The parsed app theme: named styles, the view-to-style map ("defaultStyles") and visibility options.
 */
public class ChromeThemeDescriptor
{
    public Map<String, ChromeStyleDescriptor> styles = new HashMap<>();
    public Map<String, Map<String, String>> views = new HashMap<>();
    public String signInVisibility;
    public String menuVisibility;
    public String phoneHudVisibility;
    public String tabletHudVisibility;
}
