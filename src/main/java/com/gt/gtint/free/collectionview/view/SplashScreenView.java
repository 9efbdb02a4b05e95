/*
 * Covers an entity with a loading placeholder and later fades it away. postConstruct injects the
 * services and binds child views found anywhere in the inflated layout, creating defaults for any
 * that are missing; every other method relies on it having run. setOperation passes the operation
 * to the progress view and listens to its state changes, which are moved to the UI thread and
 * become status text or an error in updateStatusText. setImageViewUrl builds the thumbnail URL on
 * the background executor and loads it with Glide on the UI thread. animate fades the view out,
 * then resets the alphas and drops the operation listener once it is hidden.
 */
package com.gt.gtint.free.collectionview.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.ViewerException;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.DynamicSizedImageHref;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Placeholder shown over an entity while it downloads or loads: a thumbnail, the title, a progress
 * wheel bound to the running operation with a status text, or an error text.
 */
public class SplashScreenView extends FrameLayout {

    /**
     * How the splash screen goes away; both fade out and end GONE.
     */
    public enum AnimationType {
        FADE_AND_HIDE,
        TWO_STAGE_FADE_AND_HIDE
    }

    /**
     * Full fade length; the two-stage variant first fades the progress and status over half of it.
     */
    private static final long FADE_DURATION_MS = 300L;

    /**
     * Filled from the application graph in postConstruct and null until then, like the other
     * injected fields.
     */
    @Inject
    SettingsService _settingsService;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    BackgroundExecutor _executor;

    private ImageView _imageView = null;
    private TextView _titleView = null;
    private TextView _statusView = null;
    private View _progressView = null;

    /**
     * The bound operation; only its state changes update the status text.
     */
    private Operation<OperationProgress> _operation = null;
    /**
     * Status text for each operation state, as given to setOperation; it may be null.
     */
    private Map<OperationState, String> _stateText = null;

    /**
     * State changes are moved to the UI thread, and updateStatusText ignores them if another
     * operation has been bound in the meantime.
     */
    private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler =
            new Signal.Handler<Operation<OperationProgress>>() {
                @Override
                public void onDispatch(final Operation<OperationProgress> operation) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateStatusText(operation);
                        }
                    });
                }
            };

    public SplashScreenView(Context context) {
        super(context);
    }

    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called right after inflation: injects the services and finds (or creates) the child views.
     */
    public void postConstruct() {
        // Must run before any other method, because they all use the injected services or the
        // bound child views.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        final List<View> descendants = new ArrayList<>();
        // Walks the whole tree depth-first in child order, so the first matches in layout order
        // are the ones bound.
        collect(this, descendants);
        final List<TextView> textViews = new ArrayList<>();
        for (View view : descendants) {
            // The first progress wheel or progress bar found becomes the progress view.
            if (_progressView == null && (view instanceof OperationProgressWheel || view instanceof OperationProgressBar)) {
                _progressView = view;
            } else if (_imageView == null && view instanceof ImageView) {
                // The first ImageView that is not the progress view becomes the thumbnail.
                _imageView = (ImageView) view;
            } else if (view instanceof TextView) {
                textViews.add((TextView) view);
            }
        }
        if (textViews.size() > 0) {
            // The first TextView becomes the title and the second the status; any further ones are
            // left alone.
            _titleView = textViews.get(0);
        }
        if (textViews.size() > 1) {
            _statusView = textViews.get(1);
        }

        // A layout without the parts gets plain ones, so the splash screen always works.
        if (_imageView == null) {
            _imageView = new ImageView(getContext());
            _imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Index 0 places the created image beneath every other child in the frame.
            addView(_imageView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (_titleView == null) {
            _titleView = new TextView(getContext());
            _titleView.setGravity(Gravity.CENTER);
            addView(_titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (_statusView == null) {
            _statusView = new TextView(getContext());
            _statusView.setGravity(Gravity.CENTER);
            addView(_statusView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        if (_progressView == null) {
            // 48 dp in pixels, e.g. 144 at density 3.
            final int size = (int) (48 * getResources().getDisplayMetrics().density);
            _progressView = new OperationProgressWheel(getContext(), null);
            addView(_progressView, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        }
        // The status line starts hidden and is shown only once there is text.
        _statusView.setVisibility(View.GONE);
    }

    private static void collect(ViewGroup group, List<View> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            out.add(child);
            // The inside of an OperationProgressBar is not searched, so its own children are never
            // taken as title, status or image.
            if (child instanceof ViewGroup && !(child instanceof OperationProgressBar)) {
                collect((ViewGroup) child, out);
            }
        }
    }

    public void setTitle(String title) {
        _titleView.setText(title);
    }

    /**
     * Loads the thumbnail sized for this view; the URL is resolved against the entity's self href.
     */
    public void setImageViewUrl(final String selfHref, final DynamicSizedImageHref thumbnail) {
        // Without a default href nothing is loaded, and the image view keeps what it already
        // shows.
        if (thumbnail == null || thumbnail.getDefaultHref() == null) {
            return;
        }
        // Before layout the size is 0, so the screen size is used instead.
        final int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        final int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // createDeliveryUrl can throw IOException, and it runs off the UI thread on the background
        // executor.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = _settingsService.createDeliveryUrl(selfHref,
                            thumbnail.getHrefForSize(width, height, _deviceUtils.getImageSizePercent()));
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Context context = getContext();
                            // Glide refuses a destroyed activity, so the load is dropped if the
                            // activity went away while the URL was being built.
                            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                                return;
                            }
                            // SOURCE keeps the downloaded original in the disk cache.
                            Glide.with(context)
                                    .load(url)
                                    .centerCrop()
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(_imageView);
                        }
                    });
                } catch (IOException e) {
                    // A failed URL leaves the thumbnail empty; the error is only logged.
                    DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Failed to build the splash screen image url");
                }
            }
        });
    }

    /**
     * Shows an error in place of the progress.
     */
    public void setThrowable(Throwable throwable) {
        String message = null;
        if (throwable instanceof ViewerException) {
            // The user-facing message comes first; the localized message is used when that is null
            // or when the throwable is of another type.
            message = ((ViewerException) throwable).getUserFacingErrorMessage();
        }
        if (message == null && throwable != null) {
            message = throwable.getLocalizedMessage();
        }
        // The progress view is hidden even when there is no message, e.g. for a null throwable,
        // which leaves only the title and the image.
        _progressView.setVisibility(View.GONE);
        if (message != null) {
            _statusView.setText(message);
            _statusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the progress view to the operation; the status text follows the operation's state
     * through the given map (no text when the map or its entry is null).
     */
    public void setOperation(Operation<OperationProgress> operation, Map<OperationState, String> stateText) {
        // Only the state handler is detached from the old operation here; the progress view is
        // rebound below.
        if (_operation != null) {
            _operation.getStateChangeSignal().remove(_stateChangeHandler);
        }
        _operation = operation;
        _stateText = stateText;

        // Showing the progress view again undoes a hide done by setThrowable.
        _progressView.setVisibility(View.VISIBLE);
        if (_progressView instanceof OperationProgressWheel) {
            ((OperationProgressWheel) _progressView).setOperation(operation);
        } else if (_progressView instanceof OperationProgressBar) {
            ((OperationProgressBar) _progressView).setOperation(operation);
        }

        if (operation != null) {
            operation.getStateChangeSignal().add(_stateChangeHandler);
        }
        // Sets the status for the operation's current state at once, instead of waiting for a
        // change.
        updateStatusText(operation);
    }

    private void updateStatusText(Operation<OperationProgress> operation) {
        // Drops dispatches from an earlier operation that were queued before setOperation
        // switched.
        if (operation != _operation) {
            return;
        }
        // A null map, or a state missing from it, gives null and falls through to the checks
        // below.
        final String text = (operation == null || _stateText == null) ? null : _stateText.get(operation.getState());
        if (text != null) {
            _statusView.setText(text);
            _statusView.setVisibility(View.VISIBLE);
        } else if (operation != null && operation.getState() == OperationState.FAILED) {
            setThrowable(operation.getThrowable());
        } else {
            // Any other state without text hides the status line.
            _statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the splash screen out and then sets it GONE. The two-stage variant first fades the
     * progress and status, then the rest.
     */
    public void animate(final AnimationType animationType) {
        // Runs when the fade ends: it hides the view, resets the alphas so the view is opaque when
        // shown again, and removes the operation listener.
        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                setAlpha(1f);
                _progressView.setAlpha(1f);
                _statusView.setAlpha(1f);
                if (_operation != null) {
                    _operation.getStateChangeSignal().remove(_stateChangeHandler);
                    _operation = null;
                }
            }
        };
        if (animationType == AnimationType.TWO_STAGE_FADE_AND_HIDE) {
            // First stage: progress and status fade over 150 ms while the view waits 150 ms and
            // then fades over 300 ms, so it is hidden 450 ms after the call.
            _progressView.animate().alpha(0f).setDuration(FADE_DURATION_MS / 2);
            _statusView.animate().alpha(0f).setDuration(FADE_DURATION_MS / 2);
            animate().alpha(0f).setStartDelay(FADE_DURATION_MS / 2).setDuration(FADE_DURATION_MS).withEndAction(hide);
        } else {
            // Single stage: a 300 ms fade, then the hide.
            animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction(hide);
        }
    }
}
