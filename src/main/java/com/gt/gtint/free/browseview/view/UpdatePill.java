/*
 * Tappable "update" pill shown in the chrome. Its gesture listener claims down, up and single-tap
 * events, and turns a single tap into performClick(). performClick() runs the click listener,
 * which forwards the tap to the view controller if one is set. setCustomStyle() tints the refresh
 * icon and restyles the pill text and its background from a chrome style, changing only the
 * properties the style supplies.
 */
package com.gt.gtint.free.browseview.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeView;
import com.gt.gtint.free.collectionview.controller.AbstractEntityViewController;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.utils.FontUtils;

public class UpdatePill extends FrameLayout implements ChromeView, HasOnGestureListener {

    private AbstractEntityViewController _viewController;

    public UpdatePill(Context context, AttributeSet attrs) {
        super(context, attrs);

        MainApplication.getApplication().getApplicationGraph().inject(this);
        addOnClickListener();

        // Returning true from onDown and onUp claims the gesture for this pill. Without that,
        // onSingleTapUp might never be delivered here.
        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Going through performClick() triggers the OnClickListener, so taps from the
                // gesture system and ordinary clicks end up on the same path.
                performClick();
                return true;
            }

            @Override
            public boolean onUp(MotionEvent ev) {
                return true;
            }

        };
    }

    /**
     * A null controller is allowed; taps are then ignored.
     */
    public void setViewController(AbstractEntityViewController viewController) {
        _viewController = viewController;
    }

    private void addOnClickListener() {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != _viewController) {
                    _viewController.onUpdatePillTapped(UpdatePill.this);
                }
            }
        });
    }

    private OnGestureListener _gestureListener;

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor style, FontUtils fontUtils) {
        ImageView refreshIcon = (ImageView)findViewById(R.id.refresh_icon);
        TextView textView = (TextView)findViewById(R.id.pill_text);

        if (null != style) {
            if (null != style.fontColor) {
                textView.setTextColor(style.fontColor);
            }

            if (null != style.fontFace) {
                textView.setTypeface( fontUtils.getFontFace(style.fontFace));
            }

            if (null != style.fontSize) {
                // TextView.setTextSize(float) reads the value in scaled pixels (sp).
                textView.setTextSize(style.fontSize);
            }

            if (null != style.primaryColor){
                refreshIcon.setColorFilter(style.primaryColor);
            }

            if (null != style.backgroundColor) {
                Drawable updatePill = textView.getBackground();
                // SRC_IN keeps the background's shape and alpha and replaces its colour with
                // backgroundColor.
                updatePill.setColorFilter(style.backgroundColor, PorterDuff.Mode.SRC_IN);
                if (null != style.backgroundOpacity) {
                    // Opacity is applied only when a background colour is also given; for example,
                    // an opacity of 0.5 becomes (int)127.5, which is an alpha of 127.
                    updatePill.setAlpha((int)(style.backgroundOpacity * 255));
                }
            }
        }
    }
}
