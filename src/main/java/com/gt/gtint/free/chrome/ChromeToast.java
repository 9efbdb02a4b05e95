/*
 * Builds a ChromeTextView with 12 dp padding, styles it from APP_STYLE, gives it a rounded
 * GradientDrawable background and shows it as a custom Toast view. Without a customization or that
 * style, a platform toast is shown.
 */
package com.gt.gtint.free.chrome;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.Toast;

/**
 * Shows a toast styled with the theme's app style; without a theme it is a plain toast.
 */
public class ChromeToast
{
    public static void show(Context context, String text, int duration, ChromeCustomization cc)
    {
        final ChromeStyleDescriptor style = cc == null ? null : cc.getStyleDescriptorFor(ChromeViewType.APP_STYLE);
        if (style == null)
        {
            Toast.makeText(context, text, duration).show();
            return;
        }

        final ChromeTextView textView = new ChromeTextView(context);
        textView.setText(text);
        // The padding in pixels also serves as the corner radius below.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setCustomStyle(style, cc.getFontUtils());

        // A rounded background in the style's colour, like the platform toast frame.
        final GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(padding);
        // A style with no background colour gets a fixed default colour.
        background.setColor(style.backgroundColor != null ? style.backgroundColor : 0xCC000000);
        if (style.backgroundOpacity != null)
            background.setAlpha((int) (style.backgroundOpacity * 255));
        // This replaces the background that setCustomStyle set, which is why the opacity is
        // applied again to this drawable.
        textView.setBackground(background);

        final Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(textView);
        toast.show();
    }
}
