/*
 * Holds the app-wide theme parsed from the appTheme-manifest.json asset and hands out per-view
 * style descriptors from it. initStyles parses the asset through the injected ChromeParser and
 * installs it with initWithTheme; until that happens, every lookup returns null and callers leave
 * their views unstyled. getStyleDescriptorFor maps a view type to a named style through the
 * theme's "defaultStyles" table and fills that style's unset fields from parent styles the first
 * time it is asked for. registerViews, registerGenericView and getCustomDrawable apply the result,
 * and the two visibility queries read string flags from the same theme.
 */
package com.gt.gtint.free.chrome;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.common.base.Strings;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.utils.FontUtils;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ChromeCustomization
{
    /**
     * Filled by Dagger field injection after construction and passed to every registered
     * ChromeView.
     */
    @Inject
    FontUtils _fontUtils;

    @Inject
    ChromeParser _chromeParser;

    /**
     * Null until initStyles succeeds; every style lookup and visibility query checks it first.
     */
    private ChromeThemeDescriptor _currentThemeDescriptor = null;
    /**
     * Both HUD settings are only cleared by initWithTheme in the code here.
     */
    private HudVisibility _currentPhoneHudVisibility = null;
    private HudVisibility _currentTabletHudVisibility = null;

    @Inject
    public ChromeCustomization() {}

    public void initStyles()
    {
        try
        {
            // Only IOException is caught, for example when the asset is missing; the stack trace
            // is printed and the previous theme, null on first use, stays in place.
            initWithTheme(_chromeParser.parseThemeFile(MainApplication.getApplication().getAppContext().getAssets().open("appTheme-manifest.json")));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    void initWithTheme(ChromeThemeDescriptor theme)
    {
        _currentThemeDescriptor = theme;
        _currentPhoneHudVisibility = null;
        _currentTabletHudVisibility = null;
    }

    /**
     * Returns a shared, mutable descriptor, so every caller sees the same object. Example:
     * defaultStyles maps the SEARCH key to "searchStyle" and the navigation-bar key to "navStyle".
     * On the first SEARCH call, a null fontColor in searchStyle is taken from navStyle; if that is
     * null too, it comes from the app style. The style is then flagged, and later calls return it
     * unchanged.
     */
    public ChromeStyleDescriptor getStyleDescriptorFor(ChromeViewType view)
    {
        ChromeStyleDescriptor customStyle = null;

        if (_currentThemeDescriptor == null)
            return null;

        final Map<String, ChromeStyleDescriptor> customStyles = _currentThemeDescriptor.styles;
        // The theme must contain a "defaultStyles" view table; keys in it are the view type's
        // toString().
        final Map<String, String> defaultViewStyle = _currentThemeDescriptor.views.get("defaultStyles");

        String customPageStyle = defaultViewStyle.get(view.toString());

        // A missing or empty mapping, or a request for APP_STYLE itself, yields the app style as
        // stored, with no resolution; it is null if the app style name is not mapped.
        if (Strings.isNullOrEmpty(customPageStyle) || view == ChromeViewType.APP_STYLE)
        {
            customStyle = customStyles.get(defaultViewStyle.get(ChromeViewType.APP_STYLE.toString()));
        }
        else
        {
            customStyle = customStyles.get(customPageStyle);

            // A style name with no matching style also falls back to the app style.
            if (customStyle == null)
            {
                customStyle = customStyles.get(defaultViewStyle.get(ChromeViewType.APP_STYLE.toString()));
            }
            else
            {
                // The resolved flag lives on the shared style object, so a style name used by
                // several view types is resolved once, by whichever type asks first.
                if(customStyle.isResolved != true)
                {
                    // SEARCH inherits first from the navigation bar style and SIGN_IN from the
                    // settings style; since resolveStyle fills only nulls, these nearer parents
                    // win over the app style applied after them.
                    if(view == ChromeViewType.SEARCH)
                    {
                        String searchBarStyleName = defaultViewStyle.get(ChromeViewType.NAVIGATION_BAR_STYLE.toString());
                        ChromeStyleDescriptor searchBarStyle = customStyles.get(searchBarStyleName);
                        resolveStyle(searchBarStyle, customStyle);
                    }
                    else if(view == ChromeViewType.SIGN_IN)
                    {
                        String googleSettingsStyleName = defaultViewStyle.get(ChromeViewType.SETTINGS.toString());
                        ChromeStyleDescriptor googleSettingsStyle = customStyles.get(googleSettingsStyleName);
                        resolveStyle(googleSettingsStyle, customStyle);
                    }

                    String appStyleName = defaultViewStyle.get(ChromeViewType.APP_STYLE.toString());
                    ChromeStyleDescriptor appStyle = customStyles.get(appStyleName);
                    resolveStyle(appStyle, customStyle);

                    customStyle.isResolved = true;
                }
            }
        }

        return customStyle;
    }

    /**
     * Does nothing when no style resolves; otherwise each view receives the same descriptor
     * object.
     */
    public void registerViews(ChromeViewType viewType, ChromeView... views)
    {
        ChromeStyleDescriptor _style = getStyleDescriptorFor(viewType);

        if (_style != null)
            for (int i = 0; i < views.length; i++)
            {
                ChromeView chromeView = views[i];
                chromeView.setCustomStyle(_style, _fontUtils);
            }
    }

    /**
     * Plain views get only background color and opacity, since they have no setCustomStyle.
     */
    public void registerGenericView(ChromeViewType viewType, View... views)
    {
        ChromeStyleDescriptor _style = getStyleDescriptorFor(viewType);

        if (_style != null)
            for (int i = 0; i < views.length; i++)
            {
                View view = views[i];
                if(_style.backgroundColor != null)
                    view.setBackgroundColor(_style.backgroundColor);
                if(_style.backgroundOpacity != null)
                    view.setAlpha(_style.backgroundOpacity);
            }
    }

    /**
     * Returns null when no style resolves. SRC_IN keeps the drawable's shape and replaces its
     * colors with the tint. Opacity 0 to 1 is scaled to 0 to 255 and truncated, so 0.5 gives 127.
     */
    public Drawable getCustomDrawable(ChromeViewType viewType, int id, boolean isBackground)
    {
        Drawable drawable = null;
        ChromeStyleDescriptor _style = getStyleDescriptorFor(viewType);

        if (_style != null)
        {
            drawable = ContextCompat.getDrawable(MainApplication.getAppContext(), id);

            if(isBackground)
            {
                if(_style.backgroundColor != null)
                    drawable.mutate().setColorFilter(_style.backgroundColor, android.graphics.PorterDuff.Mode.SRC_IN);
                if(_style.backgroundOpacity != null)
                    drawable.setAlpha((int)(_style.backgroundOpacity * 255));
            }
            else
            {
                if(_style.primaryColor != null)
                    drawable.mutate().setColorFilter(_style.primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
                if(_style.primaryOpacity != null)
                    drawable.setAlpha((int)(_style.primaryOpacity * 255));
            }
        }

        return drawable;
    }

    public FontUtils getFontUtils()
    {
        return _fontUtils;
    }

    /**
     * Copies each field that is null in styleToResolve from baseStyle and leaves set fields alone.
     * For example, a child fontSize of 14 with a base of 18 stays 14, while a null primaryColor
     * takes the base's value. A null base changes nothing; barStyle and isResolved are not copied.
     */
    static void resolveStyle(ChromeStyleDescriptor baseStyle, ChromeStyleDescriptor styleToResolve) 
    {
        if(baseStyle != null)
        {
            if(styleToResolve.backgroundColor == null)
                styleToResolve.backgroundColor = baseStyle.backgroundColor;
            if(styleToResolve.primaryColor == null)
                styleToResolve.primaryColor = baseStyle.primaryColor;
            if(styleToResolve.secondaryColor == null)
                styleToResolve.secondaryColor = baseStyle.secondaryColor;
            if(styleToResolve.fontColor == null)
                styleToResolve.fontColor = baseStyle.fontColor;
            if(styleToResolve.fontColorHighlighted == null)
                styleToResolve.fontColorHighlighted = baseStyle.fontColorHighlighted;
            if(styleToResolve.hyperlinkFontColor == null)
                styleToResolve.hyperlinkFontColor = baseStyle.hyperlinkFontColor;
            if(styleToResolve.fontFace == null)
                styleToResolve.fontFace = baseStyle.fontFace;
            if(styleToResolve.fontFaceHighlighted == null)
                styleToResolve.fontFaceHighlighted = baseStyle.fontFaceHighlighted;
            if(styleToResolve.hyperlinkFontFace == null)
                styleToResolve.hyperlinkFontFace = baseStyle.hyperlinkFontFace;
            if(styleToResolve.selectionColor == null)
                styleToResolve.selectionColor = baseStyle.selectionColor;

            if(styleToResolve.backgroundOpacity == null)
                styleToResolve.backgroundOpacity = baseStyle.backgroundOpacity;
            if(styleToResolve.fontOpacityHighlighted == null)
                styleToResolve.fontOpacityHighlighted = baseStyle.fontOpacityHighlighted;
            if(styleToResolve.hyperlinkFontOpacity == null)
                styleToResolve.hyperlinkFontOpacity = baseStyle.hyperlinkFontOpacity;
            if(styleToResolve.primaryOpacity == null)
                styleToResolve.primaryOpacity = baseStyle.primaryOpacity;
            if(styleToResolve.secondaryOpacity == null)
                styleToResolve.secondaryOpacity = baseStyle.secondaryOpacity;

            if(styleToResolve.fontSize == null)
                styleToResolve.fontSize = baseStyle.fontSize;

        }      
    }

    /**
     * True only when the theme's signInVisibility is exactly "hidden"; any other value, or no
     * theme, keeps sign-in shown.
     */
    public boolean shouldHideAuthenticationFromDrawer()
    {
        return _currentThemeDescriptor != null && _currentThemeDescriptor.signInVisibility != null && _currentThemeDescriptor.signInVisibility.equals("hidden");
    }

    /**
     * Same exact "hidden" test, applied to menuVisibility.
     */
    public boolean shouldHideDrawer()
    {
        return _currentThemeDescriptor != null && _currentThemeDescriptor.menuVisibility != null && _currentThemeDescriptor.menuVisibility.equals("hidden");
    }

    /**
     * Each constant carries its manifest spelling, which toString returns, so ALWAYS_ON prints as
     * "always-on".
     */
    public enum HudVisibility
    {
        ALWAYS_ON("always-on"), ALWAYS_OFF("always-off"), STATUS_BAR_ONLY("status-bar-only"), DEFAULT("default");

        public final String parseValue;

        HudVisibility(final String parseValue)
        {
            this.parseValue = parseValue;
        }

        @Override
        public String toString() 
        {
            return this.parseValue;
        }
    }
}
