/*
 * Base controller for one entity page inside a collection view. It tracks the page's focus
 * distance, visibility and horizontal layout slot, and tells the HUD controller when the page
 * becomes the focused content. It also layers up to three overlay views into the entity's view: a
 * splash screen, a paywall and an update pill. Subclasses supply the view, the lifecycle handling
 * and the download and load state, and call onFinishedDownloading and onFinishedLoading to fire
 * the two signals. Version changes arrive through the two property-change handlers, which call
 * updateUpdatePill; that either applies the update at once or toggles the pill on the UI thread,
 * and applying an update restarts CollectionActivity at the top-level content.
 */
package com.gt.gtint.free.collectionview.controller;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.browseview.view.UpdatePill;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.paywall.PaywallView;
import com.gt.gtint.free.collectionview.view.EntityView;
import com.gt.gtint.free.collectionview.view.SplashScreenView;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicSizedImageHref;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

public abstract class AbstractEntityViewController {

    /**
     * Changed only through setContentElement, which also tells the HUD when this page is focused;
     * the constructor may leave it null.
     */
    private ContentElement _contentElement = null;
    private WindowSize _windowSize = new WindowSize();
    protected Dimension _maxDimension = null;

    private boolean _isVisible = false;
    /**
     * volatile so that a write made on one thread is seen by readers on other threads without
     * locking.
     */
    protected volatile boolean _isDestroyed = false;

    protected boolean _isFragmentAdded = true;
    /**
     * Integer.MAX_VALUE means far from focus and 0 means this page is the focus element;
     * unloadController sets it back to MAX_VALUE so a destroyed controller never counts as
     * focused.
     */
    private int _distanceFromFocusElement = Integer.MAX_VALUE;
    /**
     * -1 until a layout slot is assigned; setMaxDimensions multiplies it by the width to get the
     * view's left offset.
     */
    private int _viewableElementIndex = -1;

    private final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedDownloadingSignal;
    private final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedLoadingSignal;

    private SplashScreenView _splashScreenView = null;
    private boolean _splashScreenMetadataShown = false;
    private PaywallView _paywallView = null;

    protected UpdatePill _updatePill = null;
    protected boolean _isUpdatePillShown = false;

    /**
     * volatile for the same cross-thread visibility as _isDestroyed.
     */
    protected volatile boolean _preventContentLoading = false;

    protected final ViewFactory _viewFactory;
    protected final BackgroundExecutor _backgroundExecutor;
    protected final ThreadUtils _threadUtils;
    protected final DeviceUtils _deviceUtils;
    protected final CollectionContext _collectionContext;
    protected final CollectionElement _collectionElement;
    /**
     * Set by Dagger members injection after the constructor returns, so both fields are null until
     * injection runs; updateUpdatePill reads _preferencesService and needs injection to have
     * happened first.
     */
    @Inject AuthenticationModel _authenticationModel;
    @Inject PreferencesService _preferencesService;

    public AbstractEntityViewController(final CollectionContext collectionContext,
                                        final CollectionElement collectionElement,
                                        final ContentElement contentElement, final int distanceFromFocusElement,
                                        final int viewableElementIndex, final boolean preventContentLoading,
                                        final ViewFactory viewFactory, final BackgroundExecutor backgroundExecutor,
                                        final ThreadUtils threadUtils, final DeviceUtils deviceUtils,
                                        final SignalFactory signalFactory) {
        // Fails fast, because focus reporting and every overlay method go through the context.
        if (collectionContext == null) throw new IllegalArgumentException("Context must not be null");
        _collectionContext = collectionContext;
        _distanceFromFocusElement = distanceFromFocusElement;
        _viewableElementIndex = viewableElementIndex;
        _preventContentLoading = preventContentLoading;
        _viewFactory = viewFactory;
        _backgroundExecutor = backgroundExecutor;
        _threadUtils = threadUtils;
        _deviceUtils = deviceUtils;
        _collectionElement = collectionElement;
        _finishedDownloadingSignal = signalFactory.createSignal();
        _finishedLoadingSignal = signalFactory.createSignal();
        // Runs last so that the context, the collection element and the distance it reads are
        // already set; a non-null element at distance 0 in the focused fragment is reported to the
        // HUD at once, while a null element changes nothing.
        setContentElement(contentElement);
    }

    /**
     * Lays the view out only when a non-null dimension differs from the stored one or the slot
     * index has changed; a null dimension just records the new index without any relayout.
     */
    void setMaxDimensions(final Dimension maxDimensions, final int viewableElementIndex) {

        if (maxDimensions != null
                && (!maxDimensions.equals(_maxDimension) || _viewableElementIndex != viewableElementIndex)) {
            _maxDimension = maxDimensions;
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(_maxDimension.width,
                    _maxDimension.height);
            // Pages sit side by side, one width apart: a width of 768 at index 2 gives a left
            // margin of 1536.
            layoutParams.leftMargin = _maxDimension.width * viewableElementIndex;
            final View view = getView();
            view.setLayoutParams(layoutParams);
        }
        // Stored after the layout step so that the comparison above still sees the old index.
        if (_viewableElementIndex != viewableElementIndex) {
            _viewableElementIndex = viewableElementIndex;
        }
    }

    void setDistanceFromFocusCollectionElement(final int distance, final boolean visibleToUser) {
        // Visibility is recorded on every call, while the HUD is told only when the distance
        // actually changes to 0 and the fragment is added.
        _isVisible = visibleToUser;
        if (distance != _distanceFromFocusElement) {
            _distanceFromFocusElement = distance;
            if (_distanceFromFocusElement == 0 && _isFragmentAdded) {
                _collectionContext.getHudViewController().setFocusContent(_collectionElement, _contentElement);
            }
        }
    }

    public void setFragmentAdded(final boolean _isFragmentAdded) {
        // The old value is kept so that only a false-to-true change can notify the HUD.
        final boolean wasAdded = this._isFragmentAdded;
        this._isFragmentAdded = _isFragmentAdded;
        // A page uncovered by a back-stack pop keeps its distance, so the HUD learns its focus here.
        if (_isFragmentAdded && !wasAdded && _distanceFromFocusElement == 0) {
            _collectionContext.getHudViewController().setFocusContent(_collectionElement, _contentElement);
        }
    }

    protected void setContentElement(final ContentElement element) {
        // Compares references, so an equal but distinct element instance still counts as a change.
        if (_contentElement != element) {
            _contentElement = element;
            if (isFocused()) {
                _collectionContext.getHudViewController().setFocusContent(_collectionElement, _contentElement);
            }
        }
    }

    /**
     * No-op default.
     */
    void setArticleScaleToDefault() {
    }

    /**
     * No-op default.
     */
    void updateFlattenedArticlePosition(final int distanceFromCurrentEntity) {
    }

    void setImmediateVisibility(final boolean visibleToUser) {
        _isVisible = visibleToUser;
    }

    public void unloadController() {
        // Unloading is allowed once; after it, isFocused and isVisible return false, so the
        // overlay hide methods skip their animations.
        if (_isDestroyed) throw new IllegalStateException(
                "Controller is already destroyed. Should not be destroyed twice.");
        _isDestroyed = true;
        _distanceFromFocusElement = Integer.MAX_VALUE;
        _isVisible = false;
    }

    WindowSize getWindowSize() {
        return _windowSize;
    }

    int getViewableElementIndex() {
        return _viewableElementIndex;
    }

    protected boolean isVisible() {
        return _isVisible;
    }

    protected boolean isFocused() {
        // Both tests are needed: a page at distance 0 inside a fragment that is not the activity's
        // focus fragment is not focused.
        return _distanceFromFocusElement == 0
                && _collectionContext.getFragment() == _collectionContext.getActivity().getFocusCollectionFragment();
    }

    /**
     * Base implementation that assumes the vertical slice of the window for this controller has been consumed.
     */
    void updateWindowSize(final WindowSize maxSize) {
        maxSize.consumeVerticalSlice();
    }

    void onLifecycleUpdateStarting() {
    }

    boolean addMemoryEstimate(final WindowLocation windowLocation) {
        // By default no estimate is added and success is reported.
        return true;
    }

    void setPreventContentLoading(final boolean preventContentLoading) {
        _preventContentLoading = preventContentLoading;
    }

    abstract void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState);

    abstract public EntityView getView();

    abstract boolean hasFinishedDownloading();

    abstract boolean hasFinishedLoading();

    /**
     * final, so a subclass cannot skip the log line or the dispatch; listeners receive this
     * controller.
     */
    protected final void onFinishedDownloading() {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Finished downloading: %s",
                _contentElement == null ? null : _contentElement.getName());
        _finishedDownloadingSignal.dispatch(this);
    }

    protected final void onFinishedLoading() {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Finished loading: %s",
                _contentElement == null ? null : _contentElement.getName());
        _finishedLoadingSignal.dispatch(this);
    }

    Signal<AbstractEntityViewController> getFinishedLoadingSignal() {
        return _finishedLoadingSignal;
    }

    /*******************************************************************************************************************
     * Splash screen related methods
     ******************************************************************************************************************/

    protected String getSplashScreenTitle() {
        // These metadata hooks return null by default, so the splash screen and the paywall show
        // no title, author or image unless a subclass overrides them.
        return null;
    }

    protected String getPaywallTitle() {
        return null;
    }

    protected String getAuthor() {
        return null;
    }

    protected DynamicSizedImageHref getThumbnailUrl() {
        return null;
    }

    protected DynamicSizedImageHref getBackgroundUrl() {
        // The background image falls back to the thumbnail unless a subclass overrides this
        // method.
        return getThumbnailUrl();
    }

    /**
     * Shows the splash screen (inflating it on first call). If called with <code>showMetadata = true</code> the splash
     * screen title & thumbnail will be set, else not. This is used to show a splash screen only for a small amount of
     * time before there's metadata for any content present.
     */
    protected void showSplashScreen(final boolean showMetadata) {
        // The splash view is created once and only toggled afterwards. If a paywall already
        // exists, the splash view is inserted at the paywall's child index so it sits beneath it;
        // otherwise MATCH_PARENT (-1) is passed as the index, which addView(View, int) treats as
        // appending at the end.
        if (_splashScreenView == null) {
            // showing the splash screen for the first time
            _splashScreenView = _viewFactory.createSplashScreenView(_collectionContext.getActivity(), getView());
            getView().addView(_splashScreenView, (_paywallView == null) ? ViewGroup.LayoutParams.MATCH_PARENT
                    : getView().indexOfChild(_paywallView));
        } else {
            // showing the splash screen which was hidden in turn
            _splashScreenView.setVisibility(View.VISIBLE);
        }
        // Metadata is applied at most once: a first call without metadata can be followed by one
        // with it, but repeated calls never set the title and image again.
        if (showMetadata && !_splashScreenMetadataShown) {
            // setting title & thumbnail for the splash screen
            _splashScreenMetadataShown = true;
            _splashScreenView.setTitle(getSplashScreenTitle());
            _splashScreenView.setImageViewUrl(_contentElement.getSelfHref(), getThumbnailUrl());
        }
    }

    protected void hideSplashScreen(final SplashScreenView.AnimationType animationType) {
        // Acts only on a splash screen that is currently visible; the animation runs only for a
        // visible page whose splash view is attached, and otherwise the view goes straight to
        // GONE.
        if (_splashScreenView != null && _splashScreenView.getVisibility() == View.VISIBLE) {

            // Animate only while visible and attached; otherwise hide immediately
            if (_isVisible && _splashScreenView.isAttachedToWindow()) {
                _splashScreenView.animate(animationType);
            } else {
                _splashScreenView.setVisibility(View.GONE);
            }
        }
    }

    protected SplashScreenView getSplashScreenView() {
        return _splashScreenView;
    }

    /*******************************************************************************************************************
     * Paywall Screen related methods
     ******************************************************************************************************************/

    protected void showPaywall() {
        // The paywall is built once with its title, author and background, then appended on top of
        // the other children; later calls only make it visible again.
        if (_paywallView == null) {
            // showing the paywall for the first time
            _paywallView = _viewFactory.createPaywallView(_collectionContext.getActivity(), getView(),
                    _collectionElement.getCollection(), _collectionElement.getContentElement());
            _paywallView.setTitle(getPaywallTitle());
            _paywallView.setAuthor(getAuthor());
            _paywallView.setImageViewUrl(_contentElement.getSelfHref(), getBackgroundUrl());
            getView().addView(_paywallView, ViewGroup.LayoutParams.MATCH_PARENT);

            // Animate only while visible; otherwise hide the splash screen immediately
            if (_isVisible) {
                // Creating, configuring & starting the show animation for the paywall
                final Animation showAnimation = new AlphaAnimation(0.0f, 1.0f);
                // A 500 ms fade from transparent to opaque; setFillAfter keeps the paywall opaque
                // after the fade ends.
                showAnimation.setDuration(500L);
                showAnimation.setFillAfter(true);
                showAnimation.setRepeatCount(0);
                showAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                showAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    // The splash screen fades out only once the paywall is fully shown, so the
                    // page content is never exposed between the two overlays.
                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // Clean-up after animation has finished.
                        _paywallView.clearAnimation();

                        // Enqueuing a hide of the splash screen
                        if (_splashScreenView != null) {
                            hideSplashScreen(SplashScreenView.AnimationType.FADE_AND_HIDE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                _paywallView.setAnimation(showAnimation);
            } else if (_splashScreenView != null) {
                _splashScreenView.setVisibility(View.GONE);
            }

        } else {
            // showing the paywall which was hidden in turn
            _paywallView.setVisibility(View.VISIBLE);
        }

        // Runs on every call, whether the paywall is new or reused, so its authentication state is
        // refreshed each time it is shown; the collection element records that the paywall is
        // showing.
        _paywallView.updateAuthenticationState();
        _collectionElement.setPaywallShown(true);
    }

    protected void hidePaywall() {
        if (_paywallView != null && _paywallView.getVisibility() == View.VISIBLE) {

            // Animate only while visible and attached; otherwise hide immediately
            if (_isVisible && _paywallView.isAttachedToWindow()) {
                _paywallView.hidePaywall();
            } else {
                _paywallView.setVisibility(View.GONE);
            }

        }
        // Recorded as not shown even when no paywall view was ever created.
        _collectionElement.setPaywallShown(false);
    }

    /**
     * Resets the top-level element's scroll position, persists it in the background, then starts
     * CollectionActivity at that element with NEW_TASK and CLEAR_TASK so the current activity
     * stack is replaced; applyUpdate posts it to the UI thread.
     */
    private final Runnable _resetWorld = new Runnable() {
        @Override
        public void run() {
            // Restart the collection activity at the top level content
            final CollectionElement topCollectionElement = ((Publication) MainApplication.getPublication().getCurrent())
                    .getTopLevelContent();

            topCollectionElement.setScrollPosition(null, new NavigationController.ScrollDescriptor(this, false), false);
            topCollectionElement.backgroundPersist();

            final LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT,
                    Integer.valueOf(topCollectionElement.getId()));
            final Intent intent = new Intent(_collectionContext.getActivity(), CollectionActivity.class);
            intent.putExtra("load_at", loadAt);
            // Clear the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            _collectionContext.getActivity().startActivity(intent);
        }
    };

    /*******************************************************************************************************************
     * Update Pill Support.
     ******************************************************************************************************************/

    private void showUpdatePill() {
        // The pill is created once and pushed below the action bar and status bar by adding their
        // heights to its top margin; for example, a top margin of 0 with heights of 56 and 24
        // gives 80.
        if (_updatePill == null) {
            _updatePill = _viewFactory.createUpdatePill(_collectionContext.getActivity(), getView());
            _updatePill.setViewController(this);
            getView().addView(_updatePill, ViewGroup.LayoutParams.MATCH_PARENT);
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) _updatePill.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin + _deviceUtils.getActionBarHeight(_collectionContext
                    .getActivity()) + _deviceUtils.getStatusBarHeight(), lp.rightMargin, lp.bottomMargin);
            _updatePill.setVisibility(View.VISIBLE);
        } else {
            _updatePill.setVisibility(View.VISIBLE);
        }
    }

    private void hideUpdatePill() {
        if (_updatePill != null) {
            _updatePill.setVisibility(View.GONE);
        }
    }

    protected boolean needsUpdatePill() {
        // Defaults to hasAppliableUpdate; an override changes whether the pill shows, but
        // applyUpdate keeps its own check.
        return hasAppliableUpdate();
    }

    protected boolean hasAppliableUpdate() {
        // True only for the top-level element, and only when the publication or the drawer
        // collection element can update.
        return _collectionContext.isTopLevelElement()
                && (_collectionContext.getPublication().canUpdate() || _collectionContext.getDrawerCollectionElement()
                        .canUpdate());
    }

    /**
     * synchronized so that concurrent handler calls read and flip _isUpdatePillShown one at a
     * time. The flag changes immediately while the view change is posted to the UI thread, so a
     * second call before the post runs does not post again. When the AutoApplyUpdate preference is
     * true, the update is applied instead and the pill is left as it is.
     */
    protected synchronized void updateUpdatePill() {
        final boolean needsPill = needsUpdatePill();
        if (needsPill && _preferencesService.getBoolean("AutoApplyUpdate", false)) {
            applyUpdate();
        } else if (needsPill && !_isUpdatePillShown) {
            _isUpdatePillShown = true;
            // Views are changed on the UI thread
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUpdatePill();
                }
            });
        } else if (!needsPill && _isUpdatePillShown) {
            _isUpdatePillShown = false;
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideUpdatePill();
                }
            });
        }
    }

    public void onUpdatePillTapped(final UpdatePill updatePill) {
        // Only taps on the pill this controller created trigger an update.
        if (updatePill == _updatePill) {
            applyUpdate();
        }
    }

    private void applyUpdate() {
        // Repeats the hasAppliableUpdate test directly, so a tap that arrives after the update
        // became unavailable does nothing; otherwise both references update before the app
        // restarts.
        if (_collectionContext.isTopLevelElement()
                && (_collectionContext.getPublication().canUpdate() || _collectionContext
                        .getDrawerCollectionElement().canUpdate())) {
            _collectionContext.getPublication().update(true);
            _collectionContext.getDrawerCollectionElement().getUnversionedReference().update(true);
            _threadUtils.runOnUiThread(_resetWorld);
        }
    }

    /*******************************************************************************************************************
     * Push notification support.
     ******************************************************************************************************************/

    /**
     * Fields that we are interested in listening to for the TLC.
     */
    protected final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>> _tlcCanUpdateChangeHandler = new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>() {
        @Override
        public void onDispatch(List<PropertyChange<UnversionedReference<ContentElement>>> changes) {
            // updateUpdatePill runs once for each entry naming latestVersion or currentVersion, so
            // a list that holds both calls it twice.
            for (final PropertyChange<UnversionedReference<ContentElement>> change : changes) {
                if ("latestVersion".equals(change.getPropertyName())
                        || "currentVersion".equals(change.getPropertyName())) {
                    updateUpdatePill();
                }
            }
        };
    };

    /**
     * Fields that we are interested in listening to for the Pub.
     */
    protected final Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>> _publicationCanUpdateChangeHandler = new Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>>() {
        @Override
        public void onDispatch(List<PropertyChange<UnversionedReference<Publication>>> changes) {
            // Same rule as the top-level content handler, applied to changes in the publication's
            // versions.
            for (final PropertyChange<UnversionedReference<Publication>> change : changes) {
                if ("latestVersion".equals(change.getPropertyName())
                        || "currentVersion".equals(change.getPropertyName())) {
                    updateUpdatePill();
                }
            }
        };
    };

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }
}
