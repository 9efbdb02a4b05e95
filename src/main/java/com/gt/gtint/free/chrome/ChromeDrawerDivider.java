/*
 * Divider view styled from a theme: a barStyle of 0 hides it, and otherwise it takes the secondary
 * color and opacity.
 */
package com.gt.gtint.free.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gt.gtint.free.utils.FontUtils;

public class ChromeDrawerDivider extends View implements ChromeView
{
    public ChromeDrawerDivider(Context context) 
    {
        super(context);
    }

    public ChromeDrawerDivider(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils)
    {
        // INVISIBLE keeps the divider's space in the layout. When the secondary color is unset,
        // the opacity is not applied either.
        if (ccsd != null)
            if(ccsd.barStyle != null && ccsd.barStyle == 0)
                setVisibility(View.INVISIBLE);
            else if (ccsd.secondaryColor != null)
            {
                setBackgroundColor(ccsd.secondaryColor);
                if (ccsd.secondaryOpacity != null)
                    setAlpha(ccsd.secondaryOpacity);
            }
    }
}
