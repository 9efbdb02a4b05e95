/*
 * Keeps a pin button in step with one collection's pin state and its pin operation, and starts a
 * pin or opens the pin dialog on tap. setCollectionElement and the attach and detach callbacks
 * decide which signals are listened to. Collection changes, new pin operations and the operation's
 * state and progress signals all go through postRefresh into refresh on the UI thread. refresh
 * reads the pin state flags and the current pin operation, then sets the icon alpha, the selection
 * and the ring fraction that onDraw paints. postConstruct must run first, because listening and
 * refresh return early while the pin manager is null.
 */
package com.gt.gtint.free.collectionview.pinning;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.pinning.PinCollectionOperationList;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * The pin button (R.layout.view_pin_button) for the collection of a CollectionElement: a tap on an unpinned
 * collection pins it (download for offline reading) through PinManager; a tap on a pinned or pinning one opens
 * PinCollectionDialogFragment (unpin, cancel or retry). While it pins, a ring around the icon shows the progress;
 * an unpinned collection shows the icon dimmed.
 */
public class PinView extends ImageButton {

    /**
     * Injected by postConstruct; while this is null, startListening and refresh return without
     * doing anything.
     */
    private PinManager _pinManager;
    private ThreadUtils _threadUtils;
    private CollectionEvents _collectionEvents;

    /**
     * The element given to setCollectionElement, handed on to PinManager and to the dialog
     * together with its collection.
     */
    private CollectionElement _collectionElement;
    /**
     * The element's content when it is a FilteredCollection, else null; null keeps the button
     * hidden and turns clicks and refresh into no-ops.
     */
    private FilteredCollection _collection;
    /**
     * The collection's pin operation whose signals this view listens to, if any.
     */
    private PinCollectionOperationList _operation;

    /**
     * Full icon alpha from 0 to 255, taken from the nav bar opacity; refresh halves it for an
     * idle, unpinned collection, e.g. opacity 0.8 gives 204 when pinned and 102 when not.
     */
    private int _iconAlpha = 255;
    private final Paint _progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _progressRect = new RectF();
    /**
     * The pin progress as a fraction from 0 to 1, or -1 when no pin is in progress.
     */
    private float _progress = -1;

    // Signals hold their handlers weakly, so the handlers are kept in fields.
    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> data) {
            // Any property change may alter the pin flags, so the whole state is read again.
            postRefresh();
        }
    };

    private final Signal.Handler<FilteredCollection> _operationAddedHandler = new Signal.Handler<FilteredCollection>() {
        @Override
        public void onDispatch(FilteredCollection data) {
            // The signal fires for every collection's new pin operation; the reference comparison
            // keeps only the one for this view's collection.
            if (data == _collection) {
                postRefresh();
            }
        }
    };

    /**
     * One handler is shared by the operation's state-change and progress signals, so setOperation
     * adds it to and removes it from both.
     */
    private final Signal.Handler<Operation<OperationProgress>> _operationChangedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> data) {
            postRefresh();
        }
    };

    private final Runnable _refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A borderless background, as for the other buttons of the navigation bar.
        final TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, background, true)) {
            setBackgroundResource(background.resourceId);
        }

        _progressPaint.setStyle(Paint.Style.STROKE);
        // 2 dp converted to pixels, e.g. 6 px at density 3.
        _progressPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        _progressPaint.setColor(Color.WHITE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinClicked();
            }
        });
    }

    /**
     * Called once by ViewFactory.createPinView; the navigation bar style tints the icon and the progress ring.
     */
    public void postConstruct(PinManager pinManager, ThreadUtils threadUtils, CollectionEvents collectionEvents, ChromeStyleDescriptor navBarStyle) {
        _pinManager = pinManager;
        _threadUtils = threadUtils;
        _collectionEvents = collectionEvents;

        // A null style or null fields keep the white ring, the untinted icon and full alpha.
        if (navBarStyle != null) {
            if (navBarStyle.primaryColor != null) {
                setColorFilter(navBarStyle.primaryColor);
                _progressPaint.setColor(navBarStyle.primaryColor);
            }
            if (navBarStyle.primaryOpacity != null) {
                _iconAlpha = (int) (navBarStyle.primaryOpacity * 255);
            }
        }
        // Stays hidden until setCollectionElement finds a pinnable collection.
        setVisibility(GONE);
    }

    /**
     * Sets the element whose collection this button pins. The button is hidden when the element's content is not a
     * collection that can be pinned.
     */
    public void setCollectionElement(CollectionElement collectionElement) {
        // Detaches from the previous collection and operation first, so their signals stop posting
        // refreshes for the old element.
        stopListening();

        _collectionElement = collectionElement;
        final ContentElement<?> contentElement = collectionElement == null ? null : collectionElement.getContentElement();
        // Any other content type, or a null element, leaves _collection null.
        _collection = contentElement instanceof FilteredCollection ? (FilteredCollection) contentElement : null;

        // Listeners are held only while attached; when detached, onAttachedToWindow registers them
        // later.
        if (isAttachedToWindow()) {
            startListening();
        }
        setVisibility(_collection != null ? VISIBLE : GONE);
        // Runs at once, so the button matches the new element without waiting for a signal.
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startListening();
        // Signals are not heard while detached, so the state is read again at once.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the handlers on detach also drops the operation handlers through
        // setOperation(null).
        stopListening();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // -1 means no ring; 0 still passes the check and draws a zero-length arc.
        if (_progress >= 0) {
            // The stroke is centred on the path, so insetting by half its width keeps the ring
            // inside the padding; e.g. a 6 px stroke with 8 px padding on a 48 px view spans 11 to
            // 37.
            final float inset = _progressPaint.getStrokeWidth() / 2;
            _progressRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                    getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
            // Starts at twelve o'clock (-90 degrees) and sweeps clockwise; e.g. progress 0.25
            // draws a 90 degree arc.
            canvas.drawArc(_progressRect, -90, 360 * _progress, false, _progressPaint);
        }
    }

    private void onPinClicked() {
        if (_collection == null) {
            return;
        }

        // A silent pin (one the user did not ask for) counts as not pinned: the tap makes it the user's pin.
        if (_collection.isPinStateSet(FilteredCollection.PinState.NONE) || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT)) {
            // The download-start event is recorded before the pin is requested.
            _collectionEvents.trackDownloadStart(_collection);
            _pinManager.pinCollection(_collectionElement, _collection, false);
        }
        else {
            // This branch covers pinned, pinned-with-error and user pins in progress; getActivity
            // returns null when the context chain holds no Activity.
            PinCollectionDialogFragment.showDialog(getActivity(), _collectionElement, _collection);
        }
        // Updates the button at once instead of waiting for the signals, which arrive only through
        // a posted refresh.
        refresh();
    }

    private void startListening() {
        // Both the collection and the pin manager are needed; stopListening tolerates either being
        // null.
        if (_collection == null || _pinManager == null) {
            return;
        }
        // The operation handlers are not added here; refresh attaches them through setOperation
        // once an operation exists.
        _collection.getChangedSignal().add(_collectionChangedHandler);
        _pinManager.getOperationAddedSignal().add(_operationAddedHandler);
    }

    private void stopListening() {
        if (_collection != null) {
            _collection.getChangedSignal().remove(_collectionChangedHandler);
        }
        if (_pinManager != null) {
            _pinManager.getOperationAddedSignal().remove(_operationAddedHandler);
        }
        // Also unhooks the handler from any pin operation.
        setOperation(null);
    }

    /**
     * Signals arrive on any thread; repeated refreshes waiting on the UI thread are merged into one.
     */
    private void postRefresh() {
        _threadUtils.postOnUiThread(_refreshRunnable, 0, true);
    }

    /**
     * Shows the collection's pin state and, while it pins, the progress of its pin operation. Runs on the UI thread.
     */
    private void refresh() {
        // With nothing to show, the ring is cleared and any operation handler is removed.
        if (_collection == null || _pinManager == null) {
            setOperation(null);
            _progress = -1;
            invalidate();
            return;
        }

        // When detached no operation is fetched, so setOperation(null) keeps the operation
        // handlers off a view that is not listening.
        final PinCollectionOperationList operation = isAttachedToWindow() ? _pinManager.getPinOperation(_collection) : null;
        setOperation(operation);

        // Either pinned flag gives full alpha and the selected state.
        final boolean pinned = _collection.isPinStateSet(FilteredCollection.PinState.PINNED)
                || _collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
        // A new pin counts as pinning from the moment its operation exists, before the operation marks the collection.
        final boolean running = operation != null && !operation.isDone()
                && !_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
        // A PIN_IN_PROGRESS flag with no local running operation still counts as pinning, which
        // gives full alpha but no ring.
        final boolean pinning = running || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS);

        if (running) {
            final OperationProgress progress = operation.getProgress();
            // A missing progress reads as 0, so the ring is shown but empty.
            final double fraction = progress == null ? 0 : progress.getProgressPercent();
            // NaN or infinite fractions become 0 and other values are clamped to 0 to 1; e.g. 1.3
            // draws a full ring and -0.2 an empty one.
            _progress = Double.isNaN(fraction) || Double.isInfinite(fraction) ? 0 : (float) Math.max(0, Math.min(1, fraction));
        }
        else {
            _progress = -1;
        }

        // Only the unpinned, idle state is dimmed.
        setImageAlpha(pinned || pinning ? _iconAlpha : _iconAlpha / 2);
        // Selection reflects only the pinned flags, not pinning.
        setSelected(pinned);
        invalidate();
    }

    /**
     * Moves the state and progress handlers to the given operation.
     */
    private void setOperation(PinCollectionOperationList operation) {
        // The same operation, including null to null, keeps the handlers as they are, so repeated
        // refreshes never add duplicates.
        if (_operation == operation) {
            return;
        }
        if (_operation != null) {
            // Removed from both signals before the field changes, because the handler is shared
            // between them.
            _operation.getStateChangeSignal().remove(_operationChangedHandler);
            _operation.getProgressSignal().remove(_operationChangedHandler);
        }
        _operation = operation;
        if (_operation != null) {
            _operation.getStateChangeSignal().add(_operationChangedHandler);
            _operation.getProgressSignal().add(_operationChangedHandler);
        }
    }

    /**
     * The activity this view was inflated for (the dialog needs its fragment manager).
     */
    private Activity getActivity() {
        Context context = getContext();
        // Unwraps context wrappers until it finds an Activity; it returns null once the chain
        // reaches a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
