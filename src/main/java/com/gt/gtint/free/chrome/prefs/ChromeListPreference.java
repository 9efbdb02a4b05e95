/*
 * Applies an optional text colour, font face and size to the title and summary of a standard list
 * preference when its row view is bound. setCustomStyle stores the descriptor and font helper that
 * onBindView reads, so it must be called before binding for the style to appear. A null descriptor
 * or a null field leaves the framework's default for that attribute.
 */
package com.gt.gtint.free.chrome.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeView;
import com.gt.gtint.free.utils.FontUtils;

public class ChromeListPreference extends ListPreference implements ChromeView {
    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeListPreference(Context context) {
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

        // Runs after super.onBindView so these values replace the defaults just bound; _fontUtils
        // must be set whenever fontFace is, and both title and summary views must exist in the
        // row.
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
                title.setTextSize(_ccsd.fontSize);
                summary.setTextSize(_ccsd.fontSize);
            }
        }
    }
}
