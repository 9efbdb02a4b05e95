/*
 * One tappable row in the offer list. OffersAdapter calls init to bind an offer, its content
 * element, the gesture mode and an executor. A tap reaches the click listener set in the
 * constructor, which starts the purchase on the executor. With custom gestures on, onTouchEvent
 * does not consume events, so taps arrive through the gesture listener, whose onSingleTapUp calls
 * performClick and reaches the same listener.
 */
package com.gt.gtint.free.collectionview.paywall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.Offer;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.utils.DpsActivity;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

public class OfferItemView extends LinearLayout implements HasOnGestureListener {
    private Offer _offer = null;
    private ContentElement<?> _element = null;
    private boolean _customGesturesEnabled = true;
    private BackgroundExecutor _executor = null;

    public OfferItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        OnClickListener offerItemOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is read at click time, not at construction, so the purchase uses
                // whichever activity is current when the user taps. It must be a DpsActivity
                // because purchase requires one.
                final Activity activity = MainApplication.getCurrentActivity();
                if (_offer != null && _element != null &&
                        activity instanceof DpsActivity) {
                    // Run the purchase on the background executor.
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the executor, off the UI thread. It uses the offer and
                            // element bound at the time of the tap, since the fields are read when
                            // run() executes.
                            _element.purchase(_offer.id, (DpsActivity)activity);
                        }
                    });
                } else {
                    // Logged when init has not supplied an offer or element, or when the current
                    // activity is not a DpsActivity.
                    DpsLog.e(DpsLogCategory.PURCHASING, "Missing required data for purchase.");
                }
            }
        };
        setOnClickListener(offerItemOnClickListener);
    }

    /**
     * The adapter calls this on every bind, so a recycled view always gets the new offer in place
     * of the old one.
     */
    public void init(ContentElement<?> element, Offer offer, boolean customGesturesEnabled, BackgroundExecutor executor) {
        _element = element;
        _offer = offer;
        _customGesturesEnabled = customGesturesEnabled;
        _executor = executor;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // "Swallow" it so the rest of the gesture is delivered to this view.
            return true;
        }

        @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // performClick sends the tap to the same click listener used by normal clicks, so
                // both gesture modes reach one purchase path.
                return performClick();
            }
    };

    /**
     * When custom gestures are enabled, the super's onTouchEvent is skipped so that taps are handled by the
     * gesture listener instead of the default click handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false skips the default click handling, so with custom gestures on, a click
        // fires only through onSingleTapUp.
        return _customGesturesEnabled ? false : super.onTouchEvent(event);
    }
}
