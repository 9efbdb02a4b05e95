/*
 * Keeps the last style and FontUtils given to setCustomStyle, so the two selection methods can
 * later switch between normal and highlighted values. setCustomStyle sets only text colour, face
 * and size and leaves the background to the selection methods. Selection calls made before
 * setCustomStyle, or after a null style, use only the given default background.
 */
package com.gt.gtint.free.chrome;

import android.content.Context;
import android.util.AttributeSet;

import com.gt.gtint.free.utils.FontUtils;

/**
 * One text entry of the navigation drawer; its selected and normal backgrounds come from the theme
 * when set, otherwise from the given defaults.
 */
public class DrawerMenuItemView extends ChromeTextView
{
    private ChromeStyleDescriptor _style = null;
    private FontUtils _fontUtils = null;

    public DrawerMenuItemView(Context context)
    {
        super(context);
    }

    public DrawerMenuItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor style, FontUtils fontUtils)
    {
        // Both are stored even when null, and a null style makes later selection calls use the
        // defaults only.
        _style = style;
        _fontUtils = fontUtils;
        if (style != null)
        {
            if (style.fontColor != null)
                setTextColor(style.fontColor);
            if (style.fontFace != null && fontUtils != null)
                setTypeface(fontUtils.getFontFace(style.fontFace));
            if (style.fontSize != null)
                setTextSize(style.fontSize);
        }
    }

    public void setSelectedWithDefault(int defaultColor)
    {
        // Highlighted values that are not set leave the current text colour and face as they are;
        // the text size is never changed here.
        if (_style != null && _style.selectionColor != null)
            setBackgroundColor(_style.selectionColor);
        else
            setBackgroundColor(defaultColor);

        if (_style != null)
        {
            if (_style.fontColorHighlighted != null)
                setTextColor(_style.fontColorHighlighted);
            if (_style.fontFaceHighlighted != null && _fontUtils != null)
                setTypeface(_fontUtils.getFontFace(_style.fontFaceHighlighted));
        }
    }

    public void setDeselectedWithDefault(int defaultColor)
    {
        // Only backgroundColor is used here; backgroundOpacity is not applied on this path.
        if (_style != null && _style.backgroundColor != null)
            setBackgroundColor(_style.backgroundColor);
        else
            setBackgroundColor(defaultColor);

        if (_style != null)
        {
            // Puts back the normal colour and face that selection may have replaced.
            if (_style.fontColor != null)
                setTextColor(_style.fontColor);
            if (_style.fontFace != null && _fontUtils != null)
                setTypeface(_fontUtils.getFontFace(_style.fontFace));
        }
    }
}
