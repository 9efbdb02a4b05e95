/*
 * Styles a preference category header when it is bound, using the descriptor's highlighted colour
 * and highlighted font face together with the shared font size. Only the title view is looked up
 * and styled; no summary is touched. setCustomStyle must run before binding for the style to show,
 * and a null descriptor or null field keeps the default look.
 */
package com.gt.gtint.free.chrome.prefs;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeView;
import com.gt.gtint.free.utils.FontUtils;

public class ChromePreferenceCategory extends PreferenceCategory implements ChromeView {
    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChromePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromePreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        _ccsd = ccsd;
        _fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Styling follows super.onBindView so it overrides the framework's bound values.
        if (_ccsd != null) {
            TextView title = (TextView)view.findViewById(android.R.id.title);

            if (_ccsd.fontColorHighlighted != null) {
                title.setTextColor(_ccsd.fontColorHighlighted);
            }
            // The condition tests fontFaceHighlighted and applies fontFaceHighlighted, so the
            // highlighted face is passed on only when it is set.
            if (_ccsd.fontFaceHighlighted != null) {
                // _fontUtils must be non-null whenever fontFaceHighlighted is set.
                title.setTypeface(_fontUtils.getFontFace(_ccsd.fontFaceHighlighted));
            }
            if (_ccsd.fontSize != null) {
                // This is the same fontSize field that ordinary preference rows use, so headers
                // and rows share one size.
                title.setTextSize(_ccsd.fontSize);
            }
        }
    }
}
