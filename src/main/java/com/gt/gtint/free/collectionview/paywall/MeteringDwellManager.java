package com.gt.gtint.free.collectionview.paywall;

import android.app.Activity;
import android.widget.Toast;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeToast;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.controller.CollectionScrollPositionManager;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ArticleScrollPosition;
import com.gt.gtint.free.model.CollectionScrollPosition;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.ScrollPosition;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.DpsActivity;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Runs one metering dwell timer at a time for the focused collection element. A dwell counts only
 * when the element is registered as dwellable and the fragment is not stopped. If the timer runs
 * its full length without being released, the article is registered as viewed.
 */
public class MeteringDwellManager {
    private final CollectionContext _context;
    private final int _dwellTime;

    @Inject BackgroundExecutor _executor;
    @Inject EntitlementService _entitlementService;
    @Inject DeviceUtils _deviceUtils;
    @Inject SettingsService _settingsService;
    @Inject ThreadUtils _threadUtils;
    @Inject ArticleEvents _articleEvents;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;

    private final CollectionScrollPositionManager _scrollPositionManager;
    private CollectionScrollPosition _scrollPosition;
    private CollectionElement _focusElement = null;
    private final Set<CollectionElement> _dwellableElements = new HashSet<>();

    private CountDownLatch _dwellLatch = null;

    // Set when starting the actual dwell timer for analytics purposes. Is used as the timestamp to calculate dwell
    // duration.
    private long _analyticsDwellTimestamp = 0L;
    // Cache the article for usage in analytics. It is needed in the runnable instead of the current focus element,
    // since the time since the dwell started is used for the analytics event, not the time since last focus change.
    private ContentElement _analyticsCachedContent = null;

    private final AtomicBoolean _dwellRequested = new AtomicBoolean(false);
    private boolean _isFragmentStopped = false;

    public MeteringDwellManager(CollectionContext collectionContext, CollectionScrollPositionManager
            scrollPositionManager) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        final boolean isTabletCandidate = MainApplication.isTablet();
        final String key = isTabletCandidate ? "MeteringDwell/Tablet" : "MeteringDwell/Phone";
        final Integer dwellTime = _settingsService.getInteger(key);
        // Falls back to 25 seconds on tablets and 15 on phones when the setting is absent. A
        // configured value, including 0, is used as it is.
        _dwellTime = dwellTime == null ? isTabletCandidate ? 25 : 15 : dwellTime;

        _scrollPositionManager = scrollPositionManager;
        _scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
        // Subscribes before taking the first snapshot, so a position change in between is not
        // lost.
        _scrollPosition = _scrollPositionManager.getScrollPosition();

        _context = collectionContext;
        // The stopped state is read from the activity only when it is a DpsActivity. Otherwise the
        // fragment is assumed to be running.
        _isFragmentStopped = _context.getActivity() instanceof DpsActivity && _context.getActivity()
                .isActivityStopped();

        _context.getFragment().getStoppedSignal().add(_fragmentStoppedHandler);
        _context.getFragment().getStartedSignal().add(_fragmentStartedHandler);
    }

    /**
     * Any running timer is released first, so at most one latch is live. A new runnable is queued
     * only if no earlier request is still waiting for the executor.
     */
    private synchronized void restartDwell() {
        stopDwell();

        // If no article is currently focused, or the focused article is not viewable yet, do nothing.
        if (_isFragmentStopped || !_dwellableElements.contains(_focusElement)) {
            return;
        }

        // If a queued runnable has not consumed the flag yet, it will pick up the current latch
        // and focus when it runs, so a second one is not queued.
        _dwellLatch = new CountDownLatch(1);

        // _focusElement is non-null here because _dwellableElements never holds null.
        ContentElement<?> content = _focusElement.getContentElement();
        if (content instanceof Article && !((Article)content).isSmoothscrolling()) {
            // Restart the dwell whenever the page of a non-smooth-scrolling article changes.
            _focusElement.getChangedSignal().add(_articlePageChangedHandler);
        }

        if (!_dwellRequested.getAndSet(true)) {

            // Start the dwell timer in the background
            _executor.execute(_dwellRunnable);

            // The toast is posted to the UI thread because this method may be called from signal
            // handlers on other threads.
            if (_entitlementService.shouldShowMeteringToast()) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChromeToast.show(MainApplication.getAppContext(), String.format(MainApplication.getAppContext()
                                        .getResources()
                                        .getString(R.string.paywall_metering_toast),
                                _deviceUtils.getApplicationLabel()), Toast.LENGTH_LONG, _chromeCustomization);
                    }
                });
            }
        }
    }

    /**
     * Counting down releases the waiting runnable at once, so the dwell is treated as stopped
     * early and no view is registered.
     */
    private synchronized void stopDwell() {
        if (_dwellLatch != null) {
            DpsLog.v(DpsLogCategory.METERING, "Stopping dwell");
            _dwellLatch.countDown();
            _dwellLatch = null;
        }
    }

    /**
     * The page handler is removed from the old focus before the focus changes, so it is never
     * subscribed to two elements. If focusPage is out of range, the focus stays null and no dwell
     * runs.
     */
    private synchronized void updateFocusIndex(final int focusPage) {
        if (_focusElement != null) {
            _focusElement.getChangedSignal().remove(_articlePageChangedHandler);
            _focusElement = null;
        }

        if (_scrollPosition.getViewableElements() == null || _scrollPosition.getViewableElements().size() <= focusPage) {
            return;
        }

        _focusElement = _scrollPosition.getViewableElements().get(focusPage);
        restartDwell();
    }

    /**
     * Tell the dwell manager that an element viewable by the user was added.
     * A viewable element is eligible for a metering dwell, but only if it is also a display article. If it is the
     * focus article (i.e the user is already reading it), it will start its dwell.
     *
     * @param element Must not be {@code null}
     */
    public synchronized void registerDisplayedElement(CollectionElement element) {
        if (element == null) {
            throw new IllegalArgumentException("Cannot register null element.");
        }

        // Ensure that if we had been stopped, we set the focused article. Otherwise, it was possible that it does not have a focused one.
        if (_focusElement == null) {
            // If the focus is null, for example after an out-of-range index, the focus is
            // recomputed so that a newly registered element can start its dwell.
            updateFocusIndex(_scrollPosition.getFocusIndex());
        }

        ContentElement<?> content = element.getContentElement();
        if (content instanceof Article) {
            Article article = (Article)content;
            // Only previewable articles count as dwellable, and only when neither the collection
            // nor the article is entitled. Adding an element that is already in the set does
            // nothing.
            if (!element.getCollection().isEntitled() && !article.isEntitled() && article.canPreview()) {
                if (_dwellableElements.add(element)) {
                    DpsLog.v(DpsLogCategory.METERING, "Registered dwellable content element %s",
                            article.getId());
                    if (_focusElement == element) {
                        restartDwell();
                    }
                }
            }
        }
    }

    /**
     * Removes the element from the list of elements eligible for dwelling.
     *
     * @param element Must not be {@code null}
     */
    public synchronized void unregisterDisplayedElement(CollectionElement element) {
        if (element == null) {
            throw new IllegalArgumentException("Cannot unregister null element.");
        }

        // Only the focused element's timer is stopped. An element that was never dwellable is
        // ignored.
        if (_dwellableElements.remove(element)) {
            DpsLog.v(DpsLogCategory.METERING, "Unregistered dwellable content element %s",
                    element.getContentElement().getId());

            // Stop the dwell
            if (_focusElement == element) {
                stopDwell();
            }
        }
    }

    /**
     * Takes the request and the latch together under the lock, so it times exactly the latch
     * created by the matching restartDwell. If the flag was already cleared, it does nothing.
     */
    private Runnable _dwellRunnable = new Runnable() {
        @Override
        public void run() {
            final CountDownLatch dwellLatch;

            synchronized (MeteringDwellManager.this) {
                if (_dwellRequested.getAndSet(false) && _focusElement != null) {
                    dwellLatch = _dwellLatch;
                    _analyticsDwellTimestamp = System.currentTimeMillis();
                    _analyticsCachedContent = _focusElement.getContentElement();
                } else {
                    dwellLatch = null;
                }
            }

            if (dwellLatch != null) {
                DpsLog.v(DpsLogCategory.METERING, "Starting new dwell.");
                try {
                    // Block on the CountDownLatch. When the dwell is stopped as a result of a scroll, we countdown to
                    // immediately release the latch.
                    dwellLatch.await(_dwellTime, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    DpsLog.e(DpsLogCategory.METERING, "Dwell timer interrupted. We should decrement the latch instead.");
                    return;
                }

                // A count of zero means stopDwell released the latch before the timeout. A nonzero
                // count means the full _dwellTime passed.
                if (dwellLatch.getCount() == 0) {
                    if (_analyticsCachedContent != null && _analyticsCachedContent instanceof Article) {
                        Article cachedArticle = (Article)_analyticsCachedContent;
                        if (cachedArticle.canPreview()) {
                            // User left the dwell voluntarily. Analytics: "Stopped preview"
                            long milliseconds = System.currentTimeMillis() - _analyticsDwellTimestamp;
                            // The elapsed time is converted to seconds, for example 7500 ms
                            // becomes 7.5.
                            double timeSinceDwellStarted = milliseconds / 1000.0;
                            _articleEvents.trackPreview(_analyticsCachedContent, timeSinceDwellStarted);
                        }
                    }
                    DpsLog.v(DpsLogCategory.METERING, "Stopped dwell");
                } else {
                    Article articleToRegister = null;

                    // The focus may have changed during the wait, so eligibility is checked again
                    // under the lock.
                    synchronized (MeteringDwellManager.this) {
                        // If dwell was not stopped, check again that the current article is still eligible.
                        ContentElement<?> content = _focusElement != null ? _focusElement.getContentElement() : null;
                        if (_dwellableElements.contains(_focusElement) && content instanceof Article) {
                            articleToRegister = (Article)content;
                        }

                    }

                    if (articleToRegister != null && articleToRegister.canPreview()) {
                        DpsLog.d(DpsLogCategory.METERING, "Dwell completed for article %s", articleToRegister.getId());
                        _entitlementService.registerArticleViewed(articleToRegister);
                        // User dwelled voluntarily. Track analytics: "Preview completed".
                        _articleEvents.trackPreview(articleToRegister, _dwellTime);
                    }
                }
            }
        }
    };

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler =
            new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {

                @Override
                public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
                    if ("scrollPosition".equals(change.getPropertyName())) { //NON-NLS
                        final CollectionScrollPosition previousScrollPosition = (CollectionScrollPosition)
                                change.getOldValue();
                        _scrollPosition = (CollectionScrollPosition)change.getNewValue();
                        // The focus is recomputed only when the focus index or the viewable list
                        // instance changes. The list is compared by reference.
                        if (previousScrollPosition.getFocusIndex() != _scrollPosition.getFocusIndex() ||
                                previousScrollPosition.getViewableElements() != _scrollPosition.getViewableElements()) {
                            updateFocusIndex(_scrollPosition.getFocusIndex());
                        }
                    }
                }
            };

    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _articlePageChangedHandler =
            new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
                @Override public void onDispatch(List<PropertyChange<CollectionElement>> changes) {
                    for (PropertyChange<CollectionElement> change : changes) {
                        // Ensure it is a scroll position change
                        if ("scrollPosition".equals(change.getPropertyName())) { //NON-NLS
                            final ScrollPosition previousPosition = (ScrollPosition)change.getOldValue();
                            final ScrollPosition currentPosition = (ScrollPosition)change.getNewValue();
                            // Restart the dwell if the new position is an article position on a different page.
                            if (currentPosition instanceof ArticleScrollPosition &&
                                    (!(previousPosition instanceof ArticleScrollPosition) ||
                                    ((ArticleScrollPosition)previousPosition).getFocusIndex() != ((ArticleScrollPosition)currentPosition).getFocusIndex())) {
                                restartDwell();
                            }
                        }
                    }
                }
            };

    private final Signal.Handler<Void> _fragmentStoppedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            //Filter out activity stops as a result of configuration changes (i.e. rotation)
            final Activity activity = _context.getActivity();
            // Configuration changes such as rotation are ignored, so the dwell survives the
            // activity being recreated.
            if (!activity.isChangingConfigurations()) {
                // Stop only the timer; signals stay subscribed unless the activity is finishing.
                _isFragmentStopped = true;
                stopDwell();

                // Stop subscribing to signals if the activity is finishing
                if (activity.isFinishing()) {
                    _context.getFragment().getStoppedSignal().remove(_fragmentStoppedHandler);
                    _context.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
                    _scrollPositionManager.getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
                    if (_focusElement != null) {
                        _focusElement.getChangedSignal().remove(_articlePageChangedHandler);
                    }
                }
            }
        }
    };

    private final Signal.Handler<Void> _fragmentStartedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            //Filter out activity starts as a result of configuration changes (i.e. rotation)
            final Activity activity = _context.getActivity();
            if (!activity.isChangingConfigurations()) {
                // The flag is cleared before restartDwell, because that method returns early while
                // the flag is set.
                _isFragmentStopped = false;
                restartDwell();
            }
        }
    };
}
