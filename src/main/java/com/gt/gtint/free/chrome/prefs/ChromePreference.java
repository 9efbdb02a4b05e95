/*
 * Styles a plain preference row: on each bind it copies the stored descriptor's text colour, font
 * face and size onto the title and summary views. The descriptor and font helper arrive through
 * setCustomStyle and are only read in onBindView, so a style set after binding shows only once the
 * row is bound again. A null descriptor or null fields keep the defaults.
 */
package com.gt.gtint.free.chrome.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeView;
import com.gt.gtint.free.utils.FontUtils;

public class ChromePreference extends Preference implements ChromeView {
    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChromePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromePreference(Context context) {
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

        // Title and summary are both looked up by platform ids and assumed present in the row
        // layout; _fontUtils must be set whenever fontFace is.
        if (_ccsd != null) {
            TextView title = (TextView)view.findViewById(android.R.id.title);
            TextView summary = (TextView)view.findViewById(android.R.id.summary);

            if (_ccsd.fontColor != null) {
                title.setTextColor(_ccsd.fontColor);
                summary.setTextColor(_ccsd.fontColor);
            }
            if (_ccsd.fontFace != null) {
                title.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
                summary.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
            }
            if (_ccsd.fontSize != null) {
                // setTextSize(float) reads the value as scaled pixels, and the same size is
                // applied to both lines.
                title.setTextSize(_ccsd.fontSize);
                summary.setTextSize(_ccsd.fontSize);
            }
        }
    }
}
