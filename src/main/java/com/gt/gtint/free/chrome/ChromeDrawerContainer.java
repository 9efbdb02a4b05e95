/*
 * LinearLayout that, when registered with a theme, takes its background color and alpha from a
 * style descriptor and keeps its own values for any unset attribute.
 */
package com.gt.gtint.free.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.gt.gtint.free.utils.FontUtils;

public class ChromeDrawerContainer extends LinearLayout implements ChromeView
{
    public ChromeDrawerContainer(Context context) 
    {
        super(context);
    }

    public ChromeDrawerContainer(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils)
    {
        // A null descriptor leaves the layout unchanged.
        if (ccsd != null)
        {
            if (ccsd.backgroundColor != null)
                setBackgroundColor(ccsd.backgroundColor);
            if (ccsd.backgroundOpacity != null)
                setAlpha(ccsd.backgroundOpacity);
        }
    }
}
