/*
 * Applies only the style fields that are set and keeps the TextView's own values for the rest; a
 * null style changes nothing.
 */
package com.gt.gtint.free.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gt.gtint.free.utils.FontUtils;

/**
 * A TextView styled from the theme: font colour, face and size, background colour and opacity.
 */
public class ChromeTextView extends TextView implements ChromeView
{
    public ChromeTextView(Context context)
    {
        super(context);
    }

    public ChromeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor style, FontUtils fontUtils)
    {
        if (style == null)
            return;

        if (style.fontColor != null)
            setTextColor(style.fontColor);
        if (style.fontFace != null && fontUtils != null)
            setTypeface(fontUtils.getFontFace(style.fontFace));
        if (style.fontSize != null)
            setTextSize(style.fontSize);
        if (style.backgroundColor != null)
        {
            // The colour is set first because the alpha below goes on the resulting background
            // drawable; an opacity of 0.5 gives alpha 127.
            setBackgroundColor(style.backgroundColor);
            // The opacity applies to the background only, so the text stays fully opaque.
            if (style.backgroundOpacity != null && getBackground() != null)
                getBackground().setAlpha((int) (style.backgroundOpacity * 255));
        }
    }
}
