/*
 * Lets a caller style any themed view with one ChromeStyleDescriptor and a FontUtils.
 */
package com.gt.gtint.free.chrome;

import com.gt.gtint.free.utils.FontUtils;

/**
 * A view that can be styled from the app theme.
 */
public interface ChromeView
{
    void setCustomStyle(ChromeStyleDescriptor style, FontUtils fontUtils);
}
