/*
 * Builds Android alert dialogs that, when given a style descriptor at construction, inflate the
 * chrome_alert_dialog layout and color its title, message, divider and buttons from that
 * descriptor; without one, every setter passes through to the stock AlertDialog.Builder. The
 * constructor runs init, which inflates the layout and caches its child views, and the title,
 * message and view setters restyle those cached views only if init found a descriptor. show()
 * creates and displays the dialog first and styles its buttons only afterwards, because
 * AlertDialog buttons exist only once the dialog has been created. setCustomStyle swaps the
 * descriptor without re-running init.
 */
package com.gt.gtint.free.chrome;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gt.gtint.free.R;
import com.gt.gtint.free.utils.FontUtils;

public class ChromeAlertDialog extends AlertDialog.Builder implements ChromeView
{
    /**
     * Root of the inflated custom layout; it stays null when the constructor got no descriptor,
     * and that null is what sends the title, message and view setters to the stock builder.
     */
    private View _dialogView;
    private TextView _title;
    private TextView _message;
    private View _divider;

    /**
     * Receives views passed to setCustomTitle.
     */
    private LinearLayout _topPanel;
    /**
     * Receives views passed to setView, in place of the stock builder's view slot.
     */
    private LinearLayout _contentPanel;

    /**
     * May be null; setCustomStyle can replace it later, which affects button styling in show() but
     * not whether the custom layout exists.
     */
    private ChromeStyleDescriptor _styleDescriptor;
    /**
     * Resolves the descriptor's fontFace name into a typeface for the title, message and buttons.
     */
    private FontUtils _fontUtils;

    public ChromeAlertDialog(Context context, ChromeStyleDescriptor ccsd, FontUtils fontUtils)
    {
        super(context);

        _styleDescriptor = ccsd;
        _fontUtils = fontUtils;

        // Must run here so the cached views exist before any setter is called on the builder.
        init(context);
    }

    private void init(Context context)
    {
        if (_styleDescriptor != null)
        {
            // The inflated layout becomes the dialog body through super.setView; this class's own
            // setView then adds content into contentPanel instead of replacing the body.
            _dialogView = View.inflate(context, R.layout.chrome_alert_dialog, null);
            super.setView(_dialogView);

            // Each attribute is applied only when set, so a null field keeps the layout's own
            // value; opacities go to View.setAlpha, which takes 0 (transparent) to 1 (opaque).
            if (_styleDescriptor.backgroundColor != null)
                _dialogView.setBackgroundColor(_styleDescriptor.backgroundColor);
            if (_styleDescriptor.backgroundOpacity != null)
                _dialogView.setAlpha(_styleDescriptor.backgroundOpacity);

            _title = (TextView) _dialogView.findViewById(R.id.alertTitle);
            _message = (TextView) _dialogView.findViewById(R.id.message);
            _divider = _dialogView.findViewById(R.id.titleDivider);

            _dialogView.bringToFront();
            _dialogView.setVisibility(View.VISIBLE);

            // The title divider takes the secondary color and opacity, not the background ones.
            if (_styleDescriptor.secondaryColor != null)
                _divider.setBackgroundColor(_styleDescriptor.secondaryColor);
            if (_styleDescriptor.secondaryOpacity != null)
                _divider.setAlpha(_styleDescriptor.secondaryOpacity);

            // Cached for setCustomTitle and setView; either may be null if the layout lacks the
            // id, and those setters then fall back to the stock builder.
            _topPanel = (LinearLayout) _dialogView.findViewById(R.id.topPanel);
            _contentPanel = (LinearLayout) _dialogView.findViewById(R.id.contentPanel);
        }
    }

    /**
     * Writes into the cached title view and applies font color, background color and background
     * opacity; it does not set font face or size, while the resource-id overload below sets face
     * and size but not opacity.
     */
    @Override
    public ChromeAlertDialog setTitle(CharSequence title)
    {
        if (_styleDescriptor != null && _title != null)
        {
            _title.setText(title);

            if (_styleDescriptor.fontColor != null)
                _title.setTextColor(_styleDescriptor.fontColor);
            if (_styleDescriptor.backgroundColor != null)
                _title.setBackgroundColor(_styleDescriptor.backgroundColor);
            if (_styleDescriptor.backgroundOpacity != null)
                _title.setAlpha(_styleDescriptor.backgroundOpacity);
        }
        else
            super.setTitle(title);

        return this;
    }

    @Override
    public ChromeAlertDialog setTitle(int titleId)
    {
        if (_styleDescriptor != null && _title != null)
        {
            _title.setText(titleId);

            if (_styleDescriptor.fontColor != null)
                _title.setTextColor(_styleDescriptor.fontColor);
            if (_styleDescriptor.backgroundColor != null)
                _title.setBackgroundColor(_styleDescriptor.backgroundColor);
            if (_styleDescriptor.fontFace != null)
                _title.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            if (_styleDescriptor.fontSize != null)
                _title.setTextSize(_styleDescriptor.fontSize);
        }
        else
            super.setTitle(titleId);

        return this;
    }

    /**
     * The custom title is appended to the layout's top panel rather than handed to the builder.
     */
    @Override
    public ChromeAlertDialog setCustomTitle(View customTitleView)
    {
        if (_styleDescriptor != null && _topPanel != null)
            _topPanel.addView(customTitleView);
        else
            super.setCustomTitle(customTitleView);

        return this;
    }

    /**
     * Applies the full set of message styling: font color, background color and opacity, font face
     * and size.
     */
    @Override
    public ChromeAlertDialog setMessage(int messageId)
    {
        if (_styleDescriptor != null && _message != null)
        {
            _message.setText(messageId);

            if (_styleDescriptor.fontColor != null)
                _message.setTextColor(_styleDescriptor.fontColor);
            if (_styleDescriptor.backgroundColor != null)
                _message.setBackgroundColor(_styleDescriptor.backgroundColor);
            if (_styleDescriptor.backgroundOpacity != null)
                _message.setAlpha(_styleDescriptor.backgroundOpacity);
            if (_styleDescriptor.fontFace != null)
                _message.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            if (_styleDescriptor.fontSize != null)
                _message.setTextSize(_styleDescriptor.fontSize);
        }
        else
            super.setMessage(messageId);

        return this;
    }

    @Override
    public ChromeAlertDialog setMessage(CharSequence message)
    {
        if (_styleDescriptor != null && _message != null)
        {
            _message.setText(message);

            if (_styleDescriptor.fontColor != null)
                _message.setTextColor(_styleDescriptor.fontColor);
            if (_styleDescriptor.backgroundColor != null)
                _message.setBackgroundColor(_styleDescriptor.backgroundColor);
            if (_styleDescriptor.backgroundOpacity != null)
                _message.setAlpha(_styleDescriptor.backgroundOpacity);
            if (_styleDescriptor.fontFace != null)
                _message.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            if (_styleDescriptor.fontSize != null)
                _message.setTextSize(_styleDescriptor.fontSize);
        }
        else
            super.setMessage(message);

        return this;
    }

    /**
     * Appends the view to the content panel and hides the layout's scrollView; calling this twice
     * appends both views.
     */
    @Override
    public ChromeAlertDialog setView(View customView)
    {
        if (_styleDescriptor != null && _contentPanel != null && _dialogView != null)
        {
            _contentPanel.addView(customView);

            ScrollView scrollView = (ScrollView) _dialogView.findViewById(R.id.scrollView);
            scrollView.setVisibility(View.GONE);
        }
        else
            super.setView(customView);

        return this;
    }

    /**
     * Returns the shown AlertDialog, not the builder, so the caller can dismiss it or reach its
     * buttons.
     */
    @Override
    public AlertDialog show()
    {
        AlertDialog alertDialog = this.create();
        alertDialog.show();

        if (_styleDescriptor != null)
        {
            // Buttons that were never configured on the builder may come back null or hidden;
            // customizeButton ignores nulls.
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

            customizeButton(negativeButton);
            customizeButton(positiveButton);
            customizeButton(neutralButton);
        }

        return alertDialog;
    }

    /**
     * Applies the primary color and opacity, the highlighted font color, and the font face and
     * size to one button. It also paints the button's root view with the background color, so with
     * three buttons the same root is painted three times.
     */
    private void customizeButton(Button button)
    {
        if (button == null || _styleDescriptor == null) return;

        if (_styleDescriptor.primaryColor != null)
            button.setBackgroundColor(_styleDescriptor.primaryColor);
        if (_styleDescriptor.fontColorHighlighted != null)
            button.setTextColor(_styleDescriptor.fontColorHighlighted);
        if (_styleDescriptor.backgroundColor != null)
            button.getRootView().setBackgroundColor(_styleDescriptor.backgroundColor);
        if (_styleDescriptor.primaryOpacity != null)
            button.setAlpha(_styleDescriptor.primaryOpacity);
        if (_styleDescriptor.fontFace != null)
            button.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
        if (_styleDescriptor.fontSize != null)
            button.setTextSize(_styleDescriptor.fontSize);
    }

    /**
     * Only swaps the fields and inflates nothing; with a null descriptor at construction, the
     * setters still use the stock builder, but show() will now style the buttons.
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils)
    {
        _styleDescriptor = ccsd;
        _fontUtils = fontUtils;
    }
}
