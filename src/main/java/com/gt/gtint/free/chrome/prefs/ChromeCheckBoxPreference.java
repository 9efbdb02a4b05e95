/*
 * Applies an optional text style and checkbox tint to a standard checkbox preference each time its
 * row view is bound. setCustomStyle stores the descriptor and font helper, and onBindView reads
 * them after the framework has bound the default row. The style must therefore be set before the
 * row is bound, or the row bound again, for it to show. A null descriptor leaves the default look,
 * and each null field in it leaves that attribute unchanged.
 */
package com.gt.gtint.free.chrome.prefs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeView;
import com.gt.gtint.free.utils.FontUtils;

public class ChromeCheckBoxPreference extends CheckBoxPreference implements ChromeView {
    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromeCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChromeCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeCheckBoxPreference(Context context) {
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

        // Styling follows super.onBindView so these values replace the ones the framework just
        // bound; title and summary are assumed present in the row layout.
        if (_ccsd != null) {
            TextView title = (TextView)view.findViewById(android.R.id.title);
            TextView summary = (TextView)view.findViewById(android.R.id.summary);

            if (_ccsd.fontColor != null) {
                title.setTextColor(_ccsd.fontColor);
                summary.setTextColor(_ccsd.fontColor);
            }
            if (_ccsd.fontFace != null) {
                // _fontUtils must be non-null whenever the descriptor has a font face, since it is
                // dereferenced here.
                title.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
                summary.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
            }
            if (_ccsd.fontSize != null) {
                // setTextSize(float) reads the value as scaled pixels, so 14 gives 14sp on both
                // lines.
                title.setTextSize(_ccsd.fontSize);
                summary.setTextSize(_ccsd.fontSize);
            }

            // The cast needs the row layout to supply an AppCompatCheckBox under
            // android.R.id.checkbox; any other CheckBox type throws ClassCastException here.
            AppCompatCheckBox checkBox = (AppCompatCheckBox)view.findViewById(android.R.id.checkbox);
            if (_ccsd.secondaryColor != null) {
                // On Lollipop and later the box is tinted and keeps its glyph. On older versions
                // the AppCompat support tint is applied, which also keeps the glyph.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Both the unchecked and checked states map to the same colour, so the tint
                    // does not change when the box is toggled.
                    final int[][] states = new int[][] {
                            new int[] { -android.R.attr.state_checked },
                            new int[] { android.R.attr.state_checked },
                    };

                    final int[] colors = {_ccsd.secondaryColor, _ccsd.secondaryColor};

                    ColorStateList csl = new ColorStateList(states, colors);
                    checkBox.setButtonTintList(csl);
                } else {
                    checkBox.setSupportButtonTintList(ColorStateList.valueOf(_ccsd.secondaryColor));
                }
            }
            // Alpha fades the whole checkbox view, box and glyph together; 0 hides it and 1 is
            // fully opaque.
            if (_ccsd.secondaryOpacity != null) {
                checkBox.setAlpha(_ccsd.secondaryOpacity);
            }
        }
    }
}
