/*
 * Hosts the collection view: a drawer layout with a toolbar and HUD, and a stack of
 * CollectionFragment instances that are swapped as the user navigates. onCreate builds the layout,
 * drawer toggle and share receiver, unless it is a stray launcher instance, was started only to
 * finish, or sits in the wrong orientation. onStart and onConfigurationChanged then decide whether
 * to recreate. Navigation arrives as deep-link URIs (parked in the static _navToUri until a
 * collection context exists and the activity is started), as LoadAt targets that become back-stack
 * fragments or a cleared new task, and as drawer picks. The fragment in front reports its context
 * through setCollectionContext.
 */
package com.gt.gtint.free.collectionview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.analytics.SearchEvents;
import com.gt.gtint.free.analytics.metrics.ReferralMetrics;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.auth.NativeAuthenticationFragment;
import com.gt.gtint.free.auth.WebViewAuthenticationFragment;
import com.gt.gtint.free.browseview.view.ImageCardView;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.collectionview.controller.CollectionScrollPositionManager;
import com.gt.gtint.free.collectionview.controller.CollectionViewUtils;
import com.gt.gtint.free.collectionview.controller.HudViewController;
import com.gt.gtint.free.collectionview.controller.LoadAt;
import com.gt.gtint.free.collectionview.controller.NavigationController;
import com.gt.gtint.free.collectionview.controller.ViewControllerFactory;
import com.gt.gtint.free.collectionview.drawer.DrawerMenuItem;
import com.gt.gtint.free.collectionview.drawer.DrawerView;
import com.gt.gtint.free.collectionview.gesture.DpsGestureDetector;
import com.gt.gtint.free.collectionview.gesture.DpsGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.collectionview.paywall.PaywallDialogFragment;
import com.gt.gtint.free.collectionview.view.CollectionDrawerLayout;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.content.RendererFactory;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.image.BitmapFactory;
import com.gt.gtint.free.library.settings.SettingsActivity;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.CollectionScrollPosition;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.enums.Orientation;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.preflight.MasterAccount;
import com.gt.gtint.free.placeholder.TestActivity;
import com.gt.gtint.free.preflightview.PreflightModel;
import com.gt.gtint.free.preflightview.PreflightNavigator;
import com.gt.gtint.free.push.DpsGcmListenerService;
import com.gt.gtint.free.push.PushService;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.socialshare.SocialShareService;
import com.gt.gtint.free.transition.SimpleTransitionListener;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.DpsActivity;
import com.gt.gtint.free.utils.GenerateCoverageReport;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PerformanceLogger;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Activity class for the collection view.
 */
public class CollectionActivity extends DpsActivity {

    /**
     * Every injected field is filled by the constructor's call into the application graph, so all
     * of them are set before onCreate or any other lifecycle callback runs.
     */
    @Inject
    SocialShareService _socialShareService;

    @Inject
    ViewControllerFactory _controllerFactory;
    @Inject
    RendererFactory _rendererFactory;
    @Inject
    BitmapFactory _bitmapFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    DpsGestureDetector _gestureDetector;
    @Inject
    DpsGestureListener _gestureListener;
    @Inject
    ViewFactory _viewFactory;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    ReferralMetrics _referralMetrics;
    @Inject
    CollectionViewUtils _collectionViewUtils;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    AuthenticationModel _authenticationModel;
    @Inject
    PreflightModel _preflightModel;
    @Inject
    AnalyticsTracker _analyticsTracker;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    PushService _pushService;
    @Inject
    SearchEvents _searchEvents;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    ChromeCustomization _chromeCustomization;

    private ActionBarDrawerToggle _drawerToggle = null;
    private CollectionDrawerLayout _drawerLayout = null;
    private CollectionFragment _fragment = null;
    private HudViewController _hudController;
    private Menu _menu;
    /**
     * Static, so a pending deep link outlives this instance and is consumed by whichever
     * CollectionActivity next has a context while started. It is set from intents and
     * navigateTo(Uri), and cleared once handed to a navigation controller in onResume or
     * setCollectionContext.
     */
    private static Uri _navToUri = null;
    private BroadcastReceiver _socialShareReceiver;
    /**
     * Random per instance and appended to the broadcast action. It is also passed into every share
     * intent, so share results come back only to the instance that started the share.
     */
    private String _socialShareReceiverId;

    private DrawerView _drawerView;
    private TextView _previewModeLabel;
    private View _preflightMyProjectsButton;
    /**
     * Set by the gesture onDown when that touch hid the HUD, so the single tap that follows does
     * not toggle the HUD straight back on.
     */
    private boolean _hudAlreadyHidden = false;

    /**
     * Only maintained below API 21, in the support action mode callbacks.
     */
    private boolean _isSupportActionModeActive = false;

    /**
     * Context of the fragment in front, as last reported through setCollectionContext. It is null
     * until the first fragment reports one.
     */
    private CollectionContext _collectionContext;

    private boolean _isDrawerDisabled = false;

    /**
     * Kept below API 21 so that a change of scroll focus can finish the open action mode.
     */
    private ActionMode _actionMode = null;

    /**
     * Null until activityInWrongOrientationFromApp first runs, then cached for the life of the
     * instance. _activityDimension and _activityOrientation are snapshots taken in onCreate and
     * used as the reference for later change checks.
     */
    private Boolean _activityInWrongOrientation = null;
    private Dimension _activityDimension = null;
    private Orientation _activityOrientation = null;
    /**
     * Once set true by shouldRecreate or resetAndRecreateActivity it stays true, except in
     * onConfigurationChanged when the orientation is correct and the multi-window size unchanged.
     * recreate() refuses to run unless this is true.
     */
    private boolean _shouldRecreate = false;
    /**
     * Guards recreate so that only the first recreate posted on this instance goes through; the
     * new instance starts with both flags false.
     */
    private boolean _calledRecreate = false;

    /**
     * Re-runs the preflight access check whenever the account list is refreshed. It is added in
     * onStart and removed in onStop.
     */
    private Signal.Handler<List<MasterAccount>> _accountListRefreshedHandler = new Signal
            .Handler<List<MasterAccount>>() {

        @Override
        public void onDispatch(final List<MasterAccount> data) {
            checkAndRevokePreflightAccess();
        }
    };

    /**
     * Injection runs here rather than in onCreate, so the injected fields are ready before any
     * lifecycle callback uses them.
     */
    public CollectionActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Registered on the scroll manager's signal only while a support action mode is active below
     * API 21.
     */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>>
            _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {

        @Override
        public void onDispatch(final PropertyChange<CollectionScrollPositionManager> change) {
            // Changes to any other property of the scroll manager are ignored.
            if ("scrollPosition".equals(change.getPropertyName())) {

                //If the scroll position changed while ActionMode was active, we need to close ActionMode
                final int newFocusIndex = ((CollectionScrollPosition) change.getNewValue()).getFocusIndex();
                final int oldFocusIndex = ((CollectionScrollPosition) change.getOldValue()).getFocusIndex();
                // Example: focus moving from index 2 to 3 finishes the action mode, while a change
                // that keeps index 2 leaves it open. With no action mode held, nothing happens.
                if (newFocusIndex != oldFocusIndex && _actionMode != null) {
                    _actionMode.finish();
                }
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Android only accepts window features before the content is set, so this request comes
        // ahead of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        // Styles are initialized before customizeChrome and shouldHideDrawer read them.
        _chromeCustomization.initStyles();

        customizeChrome();

        _isDrawerDisabled = _chromeCustomization.shouldHideDrawer();

        // Only an instance that is not the task root is checked. A launcher MAIN intent landing on
        // an existing task, or an intent carrying the custom finish action sent by
        // navigateTo(Uri), closes the instance before any view is built.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                DpsLog.w(DpsLogCategory.ACTIVITY, "Main activity is not the task root. Finishing.");
                finish();
                return;
            } else if ("dps.action.finish".equals(intentAction)) {
                DpsLog.d(DpsLogCategory.ACTIVITY, "Started activity with ACTION_FINISH. Finishing activity.");
                finish();
                return;
            }
        }

        // Screen size and orientation are captured here as the reference for the later orientation
        // and multi-window checks.
        _activityDimension = _deviceUtils.getUsableScreenDimensions(this);
        _activityOrientation = _deviceUtils.getCurrentOrientation();

        // In the wrong orientation onCreate stops here. The layout, HUD, drawer toggle and share
        // receiver stay null, and onStart's shouldRecreate check schedules the recreate.
        if (activityInWrongOrientation()) {
            DpsLog.d(DpsLogCategory.ACTIVITY, "Not creating activity due to being in the wrong orientation");
            return;
        }

        // Previews served from a PhoneGap server skip the preflight access check here, just as
        // they do in onStart, onResume and onBackPressed.
        if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
            checkAndRevokePreflightAccess();
        }


        _gestureDetector.reset();

        _drawerLayout = _viewFactory.createCollectionDrawerLayout(this);
        setContentView(_drawerLayout);

        final Toolbar toolbar = (Toolbar) _drawerLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The HUD controller is created only after the toolbar has become the support action bar.
        _hudController = _controllerFactory.createHudViewController(this);

        // Bind the volume controls to the media stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        _hudController.setCollectionDrawerLayout(_drawerLayout);

        // While the drawer is even partly open, the HUD stays locked visible: any positive slide
        // offset locks it, and an offset of zero unlocks it.
        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.string.openDrawer,
                R.string.closeDrawer) {

            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (slideOffset > 0) {
                    _hudController.lockShown();
                } else {
                    _hudController.unlock();
                }
            }

            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                _hudController.lockShown();

                // Opening the drawer also dismisses the soft keyboard when some view holds focus.
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
                _hudController.unlock();
            }
        };

        _drawerLayout.setDrawerListener(_drawerToggle);
        // When chrome customization disables the drawer, the drawer indicator is turned off.
        // updateDrawerToggle then shows the action bar's up arrow instead, below the top level.
        _drawerToggle.setDrawerIndicatorEnabled(!_isDrawerDisabled);

        // The data URI of a NAVTO intent is kept. A nav-to string extracted by CollectionViewUtils
        // overrides it when both are present, because it is applied second.
        if (getIntent() != null && "dps.action.NAVTO".equals(getIntent().getAction())) {
            _navToUri = getIntent().getData();
        }

        final String navTo = _collectionViewUtils.getNavToFromIntent(getIntent());
        if (navTo != null) {
            _navToUri = Uri.parse(navTo);
        }

        // The fragment is created or restored under "fragment_tag". onSaveInstanceState,
        // onBackPressed and navigateTo all use the same tag.
        _fragment = _viewFactory.createCollectionFragment(this, savedInstanceState, "fragment_tag");

        // Sync drawer toggle to home indicator
        _drawerToggle.syncState();

        // Retrieve the drawer view from the activity
        _drawerView = (DrawerView) findViewById(R.id.drawer_list_container);

        // Begin receiving updates for the publication
        if (_drawerView != null) {
            // The drawer starts listening here. _collectionContext is normally still null at this
            // point and is pushed later by setCollectionContext, but if it is already set it is
            // handed over now.
            _drawerView.init();
            if (_collectionContext != null) {
                _drawerView.setCollectionContext(_collectionContext);
            }
        }

        _previewModeLabel = (TextView)findViewById(R.id.menu_preview_label);
        if (_previewModeLabel != null) {
            // The preview label is shown only in preview mode outside preflight builds.
            if (_settingsService.isPreview() && !MainApplication.isPreflight()) {
                final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _previewModeLabel.getLayoutParams();
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                _previewModeLabel.setVisibility(View.VISIBLE);
            } else {
                _previewModeLabel.setVisibility(View.GONE);
            }
        }

        _preflightMyProjectsButton = findViewById(R.id.back_to_my_projects);
        if (_preflightMyProjectsButton != null) {
            // In preflight builds the button clears the stored preflight orientation and
            // publication before going back to the project drawer, the same reset onBackPressed
            // performs at the root of the back stack.
            if (MainApplication.isPreflight()) {
                final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _preflightMyProjectsButton.getLayoutParams();
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                _preflightMyProjectsButton.setVisibility(View.VISIBLE);
                _preflightMyProjectsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _preferencesService.setString("PreflightOrientation", null);
                        _preferencesService.setString("PreflightPublication", null);
                        PreflightNavigator.goToDrawerActivity(CollectionActivity.this);
                    }
                });
            } else {
                _preflightMyProjectsButton.setVisibility(View.GONE);
            }
        }

        // Create broadcast receiver to get share statistics
        _socialShareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts addressed to this app's package are counted. The chosen share
                // target from EXTRA_CHOSEN_COMPONENT is paired with whatever element has focus
                // when the broadcast arrives, which may be null.
                if (intent.getPackage().equals(MainApplication.getAppContext().getPackageName())) {
                    final ComponentName cn = (ComponentName)intent.getExtras().getParcelable(Intent.EXTRA_CHOSEN_COMPONENT);
                    final CollectionElement collectionElementInFocus = getCollectionElementInFocus();
                    _socialShareService.sendAnalytics(cn, collectionElementInFocus);
                }
            }
        };
        // Each instance gets its own action, "social.analytics." followed by a random UUID. The
        // receiver is registered on the application context, so onDestroy must unregister it
        // there.
        _socialShareReceiverId = UUID.randomUUID().toString();
        getApplicationContext().registerReceiver(_socialShareReceiver, new IntentFilter("social.analytics." + _socialShareReceiverId));

    }

    private void customizeChrome() {
        // The window background takes the article style's color, and the status bar takes the
        // status-bar style's color, the latter applied only on Lollipop and later. A null
        // descriptor or a null color leaves the default in place.
        final ChromeStyleDescriptor baseStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.ARTICLE);

        if (baseStyleDescriptor != null && baseStyleDescriptor.backgroundColor != null) {
            final Drawable backgroundDrawable = new ColorDrawable(baseStyleDescriptor.backgroundColor);
            getWindow().setBackgroundDrawable(backgroundDrawable);
        }

        final ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);

        if (statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
            }
        }
    }

    /**
     * True when the launching intent carries a phonegapServer extra, whatever its value.
     */
    private boolean isPreviewFromPhoneGapServer() {
        Bundle extras = getIntent().getExtras();

        return extras != null && extras.containsKey("phonegapServer");
    }

    private void checkAndRevokePreflightAccess() {
        // Checks the publication currently loaded in the app by its name. When viewing it is not
        // permitted, the revoke prompt is shown through runOnUiThread, so callers on any thread
        // can use this method.
        final String publicationId = MainApplication.getPublication().getCurrent().getName();

        if (!_preflightModel.isPublicationViewPermitted(publicationId)) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _preflightModel.showRevokeAccessPrompt(CollectionActivity.this);
                }
            });
        }
    }

    /**
     * Update the nav drawer toggle to display an "up" affordance
     * if we are at a non-top level collection.
     *
     * @param collectionElement The CollectionElement we just navigated to
     */
    private void updateDrawerToggle(final CollectionElement collectionElement) {
        if (_drawerToggle != null) {
            // With the drawer disabled, the action bar's up arrow is shown below the top level and
            // hidden at the top level or for a null element.
            if (_isDrawerDisabled) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    if (collectionElement != null && !collectionElement.isTopLevelCollection()) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    } else {
                        actionBar.setDisplayHomeAsUpEnabled(false);
                    }
                }
            } else if (collectionElement != null && !collectionElement.isTopLevelCollection()) {
                _drawerToggle.setDrawerIndicatorEnabled(false);
            } else {
                _drawerToggle.setDrawerIndicatorEnabled(true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment is stored under the same tag the view factory restores from in onCreate.
        // The drawer state is saved only when the drawer is open.
        if (_fragment != null) {
            getSupportFragmentManager().putFragment(outState,
                    "fragment_tag", _fragment);
        }

        if (_drawerLayout != null && _drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            outState.putBoolean("drawerOpen", true);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final boolean drawerOpen = savedInstanceState.getBoolean("drawerOpen", false);
        if (drawerOpen) {
            // Opening the drawer programmatically is followed by an explicit onDrawerOpened call,
            // so the HUD is locked and the keyboard hidden just as for a user swipe.
            _drawerLayout.openDrawer(Gravity.LEFT);
            _drawerToggle.onDrawerOpened(_drawerLayout.findViewById(R.id.drawer));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A pending recreate is posted 1000 ms later when the activity follows the user's
        // orientation and 1 ms later otherwise. The rest of onStart is skipped in that case.
        if (shouldRecreate()) {
            recreateActivity(isDualOrientation() ? 1000L : 1L);
            return;
        }

        if (_analyticsTracker.isOptInDialogRequired()) {
            _analyticsTracker.showEnableUsageTrackerPrompt(this);
        } else {
            _analyticsTracker.setPrivacyStatus(null);
        }

        // The push opt-in is synced from preferences on every start.
        _pushService.setUserPushOptIn(_preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));

        _gestureListener.setRoot(getWindow().getDecorView());
        _gestureListener.setExternalOnGestureListener(new OnGestureListener.SimpleOnGestureListener() {

            @Override
            public boolean onDown(final MotionEvent e) {
                // A touch while the HUD is visible hides it and consumes the down event. The flag
                // records this for the tap handler below.
                boolean consumed = false;
                _hudAlreadyHidden = false;
                if (_hudController != null) {
                    if (_hudController.isVisible()) {
                        _hudController.hide();
                        consumed = true;
                        _hudAlreadyHidden = true;
                    }
                }
                return consumed;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                // Example: with the HUD visible, a tap is handled by onDown, which hides the HUD
                // and sets the flag, so the confirmed tap does nothing more. With the HUD hidden,
                // onDown leaves the flag false, and the confirmed tap toggles the HUD on.
                boolean consumed = false;
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                final View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    focus.clearFocus();
                }

                if (_hudController != null) {
                    if (!_hudAlreadyHidden) {
                        toggleHud();
                        consumed = true;
                    }
                }
                return consumed;
            }
        });

        // The same preflight and PhoneGap condition guards this registration and the access check
        // in onResume.
        if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
            _preflightModel.getAccountListRefreshedSignal().add(_accountListRefreshedHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
            checkAndRevokePreflightAccess();
        }

        // If _navToUri was set in intent, but the fragment does not yet
        // have a valid collection context, we will have stored the URI until
        // we are interactive again.
        if (_navToUri != null && _collectionContext != null) {
            _collectionContext.getNavigationController().handleNavToUri(_navToUri);
            // Cleared after it is handed over, so each deep link is handled once.
            _navToUri = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removal runs for every preflight build, whether or not onStart added the handler.
        if (MainApplication.isPreflight()) {
            _preflightModel.getAccountListRefreshedSignal().remove(_accountListRefreshedHandler);
        }
    }

    public void onDrawerItemSelected(final DrawerMenuItem item) {
        // A drawer element is navigated to 155 ms later on the UI thread rather than at once. Each
        // handled type ends by closing the drawer, while an unknown type returns with the drawer
        // left as it was.
        switch (item.type) {
            case COLLECTION_ELEMENT:
                final CollectionElement navTo = (CollectionElement) item.extra;
                _threadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navigateToTlcElement(navTo);
                    }
                }, 155, false);
                break;
            case SETTINGS:
                final Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case SIGN_IN: {
                // Sign-in acts as a toggle. A signed-in user is signed out. Otherwise, web-view
                // authentication requires a network and shows an alert when offline, while native
                // authentication opens without that check.
                if(_authenticationModel.isSignedIn())
                    _authenticationModel.signOut();
                else {
                    if (_authenticationModel.isAuthenticationUsingWebView()) {
                        if (_networkUtils.isOnline()) {
                            WebViewAuthenticationFragment.showAuthenticationDialog(this);
                        } else {
                            final AlertDialog dialog = new AlertDialog.Builder(this)
                                    .setMessage(R.string.authenticationNoNetwork)
                                    .setPositiveButton(R.string.alert_ok, null)
                                    .create();
                            dialog.show();
                        }
                    } else {
                        NativeAuthenticationFragment.showAuthenticationDialog(this);
                    }
                }
                break;
            }

            case TEST_ACTIVITY:
                // The intent is built from the application's current activity rather than from
                // this one.
                final Intent testIntent = new Intent(MainApplication.getCurrentActivity(), TestActivity.class);
                startActivity(testIntent);
                break;

            default:
                return;
        }

        _drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // All touches reaching the activity go through the shared gesture detector, which feeds
        // the listener set up in onStart.
        return _gestureDetector.onTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Renderer and bitmap resources are released only when the activity is truly finishing,
        // not when the system destroys it for a configuration change.
        if (isFinishing()) {
            _rendererFactory.logResourceInformation();
            _bitmapFactory.releaseResources();
        }
        if (_hudController != null) {
            _hudController.onDestroy();
        }
        // The receiver is null when onCreate returned before creating it.
        if (_socialShareReceiver != null) {
            getApplicationContext().unregisterReceiver(_socialShareReceiver);
        }
        if (_drawerView != null) {
            _drawerView.getDrawerAdapter().onDestroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean handled = false;
        // In the wrong orientation, onCreate stopped before the HUD controller existed, so no menu
        // is built.
        if (!activityInWrongOrientation()) {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.activity_article, menu);
            _menu = menu;
            _hudController.setActionBarMenu(menu);

            // Performance builds add items with ids 1 to 6 in group 1. onOptionsItemSelected
            // matches those ids.
            if (MainApplication.isPerformance()) {
                menu.add(1, 1, 0, "Enable Performance Log");
                menu.add(1, 2, 1, "Disable Performance Log");
                menu.add(1, 3, 2, "Write Performance Log");
                menu.add(1, 4, 3, "Delete Performance Log");
                menu.add(1, 5, 4, "Write Network Log");
                menu.add(1, 6, 5, "Write Code Coverage Data");
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        // The fragment gets first claim on the item, then the drawer toggle, which handles the
        // home button while its drawer indicator is enabled. Only after that does this activity
        // look at the item.
        if (_fragment != null && _fragment.onOptionsItemSelected(item)) {
            handled = true;
        } else if (_drawerToggle.onOptionsItemSelected(item)) {
            handled = true;
        } else {
            final int itemId = item.getItemId();
            // Home at the root of the back stack jumps to the first viewable element of the drawer
            // collection's leading chunk. A shell collection, a missing chunk or an empty list
            // does nothing. With a back stack, home behaves like back.
            if (itemId == android.R.id.home) {
                final CollectionContext context = _fragment.getCollectionContext();

                if (context != null) {
                    _referralMetrics.setMetrics(context.getCollectionElementInFocus(), ReferralMetrics.GestureType.UP);
                }

                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    if (context != null) {
                        final Collection collection = _collectionContext.getDrawerCollection();
                        if (!collection.isShell()) {
                            final ISignalingPagedChunk elements = collection.getLeadingChunk();
                            if (elements != null) {
                                // The viewable elements are copied into a list before the first
                                // one is read.
                                final List<CollectionElement> viewableElements = new ArrayList<CollectionElement>(elements.getViewableElements());
                                if (!viewableElements.isEmpty()) {
                                    navigateToTlcElement(viewableElements.get(0));
                                }
                            }
                        }
                    }
                } else {
                    onBackPressed();
                }
            } else if (itemId == R.id.social_share_button) {
                actionSocialShare();
            } else if (itemId == R.id.refresh_button) {
                refreshCollection();
            } else if (itemId == 1) {
                PerformanceLogger.isPerformanceLogEnabled = true;
            } else if (itemId == 2) {
                PerformanceLogger.isPerformanceLogEnabled = false;
            } else if (itemId == 3) {
                PerformanceLogger.writePerformanceMetricToFile();
            } else if (itemId == 4) {
                PerformanceLogger.deletePerformanceMetricFile();
            } else if (itemId == 5) {
                PerformanceLogger.writeNetworkLog();
            } else if (itemId == 6) {
                GenerateCoverageReport.write();
            } else {
                // Unknown ids return the superclass result directly. Every other branch of this
                // else marks the item handled.
                return super.onOptionsItemSelected(item);
            }
            handled = true;
        }
        return handled;
    }

    private void actionSocialShare() {
        // Nothing is shared when no element has focus. The share intent carries this instance's
        // receiver id, so the result broadcast reaches _socialShareReceiver.
        final CollectionElement ce = this.getCollectionElementInFocus();
        if (ce != null) {
            startActivity(_socialShareService.getShareIntent(getApplicationContext(), ce, _socialShareReceiverId));
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));

        // The nav-to target is only stored here. onResume, which follows onNewIntent, or a later
        // setCollectionContext performs the navigation.
        final String navTo = _collectionViewUtils.getNavToFromIntent(intent);
        if (navTo != null) {
            _navToUri = Uri.parse(navTo);
        }

        // Search intents are acted on only when the current publication enables search. The next
        // collection view event is marked to be ignored, the term and the focused element are
        // tracked, and the results are loaded without flushing the back stack.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) &&
                MainApplication.getPublication().getCurrent().isSearchEnabled()) {
            _collectionEvents.ignoreNextView();
            _searchEvents.setSearchTerm(intent.getStringExtra(SearchManager.QUERY));
            // A page that failed to load (e.g. "No results found.") has no collection context.
            final CollectionContext context = _fragment.getCollectionContext();
            _searchEvents.trackSearchExecution(context != null ? context.getCollectionElement() : null);
            final LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
            navigateTo(loadAt, null, false);
        } else if (MainApplication.isPreflight() && intent.hasExtra("PreflightPublication")) {
            // The project named in the intent is compared with the name of the publication in the
            // current context. Example: target "A" with current "B" recreates, and target "A" with
            // no context (current null) also recreates. A null target leaves current null, and
            // since both are null nothing happens.
            String targetProjectId = intent.getExtras().getString("PreflightPublication");
            String currentProjectId = null;

            if (targetProjectId != null && _collectionContext != null){
                UnversionedReference<Publication> publicationRef = _collectionContext.getPublication();

                if (publicationRef != null) {
                    Publication publication = publicationRef.getCurrent();

                    if (publication != null) {
                        currentProjectId = publication.getName();
                    }
                }
            }

            if (!Objects.equals(currentProjectId, targetProjectId)) {
                resetAndRecreateActivity();
            }

        } else if(intent.hasExtra(DpsGcmListenerService.INTENT_SOURCE) && intent.getStringExtra(DpsGcmListenerService.INTENT_SOURCE).equals(DpsGcmListenerService.PUSH)){
            // Reset the activity's intent to this push notification intent with data
            setIntent(intent);
        } else {
            // Any other intent navigates only when it carries a sideloading LoadAt.
            final LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
            if (loadAt != null && loadAt.getType() == LoadAt.Type.LOAD_VIA_SIDELOADING) {
                navigateTo(loadAt, null, false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Once a recreate is pending, a configuration change that restores the right orientation
        // and keeps the multi-window size cancels it by clearing the flag. Otherwise a fresh
        // recreate is posted.
        if (shouldRecreate()) {
            if (activityInWrongOrientation() || isActivityDimensionChangedInMultiWindow()) {
                recreateActivity(1L);
                return;
            }
            _shouldRecreate = false;
        }
        // The toggle is null when onCreate returned early.
        if (_drawerToggle != null) {
            _drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    public boolean shouldRecreate() {
        // Once set, the flag is returned without checking again. Otherwise it becomes true only if
        // the activity is not stopped, the screen is interactive (isInteractive from API 20,
        // isScreenOn before that), and the orientation is wrong or the multi-window size changed.
        if (!_shouldRecreate) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            boolean isScreenOn = Build.VERSION.SDK_INT >= 20
                    ? powerManager.isInteractive()
                    : powerManager.isScreenOn();

            _shouldRecreate = !isActivityStopped() && isScreenOn
                    && (activityInWrongOrientation() || isActivityDimensionChangedInMultiWindow());
        }
        return _shouldRecreate;
    }

    private boolean isActivityDimensionChangedInMultiWindow() {
        boolean dimensionChanged = false;
        // Only on API 24 and later, in multi-window mode, are the usable dimensions compared with
        // the onCreate snapshot field by field. Example: 1080x960 becoming 1080x1200 counts as
        // changed, while outside multi-window the result is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            Dimension currentActivityDimension = _deviceUtils.getUsableScreenDimensions(this);
            DpsLog.v(DpsLogCategory.ACTIVITY, "Dimension changed:%s", !_activityDimension.equals(currentActivityDimension));
            dimensionChanged = _activityDimension.width != currentActivityDimension.width
                    || _activityDimension.height != currentActivityDimension.height;
        } else {
            DpsLog.v(DpsLogCategory.ACTIVITY, "Dimension changed:false");
        }
        return dimensionChanged;
    }

    private boolean activityInWrongOrientation() {
        return activityInWrongOrientationFromApp() || activityInWrongOrientationFromDevice();
    }

    private boolean activityInWrongOrientationFromApp() {
        if (_activityInWrongOrientation == null) {
            // DeviceUtils.setOrientation reports the mismatch and is called only once per
            // instance. On API 24 and later, a reported mismatch is cleared while in multi-window
            // mode.
            _activityInWrongOrientation = _deviceUtils.setOrientation(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && _activityInWrongOrientation) {
                _activityInWrongOrientation = !isInMultiWindowMode();
            }
        }

        DpsLog.v(DpsLogCategory.ACTIVITY, "Wrong orientation from app:%s",_activityInWrongOrientation);
        return _activityInWrongOrientation;
    }

    private boolean activityInWrongOrientationFromDevice() {
        boolean wrongOrientation = false;
        // Only checked when the activity follows the user's orientation. Example: created in
        // portrait and now landscape means the orientation is wrong. Under a fixed requested
        // orientation the result is always false.
        if (isDualOrientation()) {
            if (_activityOrientation != _deviceUtils.getCurrentOrientation())
                wrongOrientation = true;
            else
                wrongOrientation = false;

        }
        DpsLog.v(DpsLogCategory.ACTIVITY, "Wrong orientation from device:%s", wrongOrientation);
        return wrongOrientation;
    }

    private boolean isDualOrientation() {
        // SCREEN_ORIENTATION_USER is the only requested value treated as following the device.
        int requestedOrientation = getRequestedOrientation();
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER;
    }

    private void recreateActivity(long delayMilliseconds) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - recreateActivity()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
        // The recreate is posted to the UI thread after the delay and still passes through the
        // guard in recreate, so it does nothing unless _shouldRecreate is set.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                recreate();
            }
        }, delayMilliseconds, false);
    }

    private void resetAndRecreateActivity() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - resetAndRecreateActivity()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
        // One millisecond later on the UI thread, every non-null fragment is removed in one
        // transaction. _fragment is then dropped, and _shouldRecreate is forced true so the
        // recreate guard lets the call through. A null fragment list skips the transaction.
        _threadUtils.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                List<Fragment> fragments = fragmentManager.getFragments();

                if (fragments != null){
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    for(Fragment fragment : fragments) {
                        if (fragment != null) {
                            fragmentTransaction.remove(fragment);
                        }
                    }

                    fragmentTransaction.commit();
                }

                _fragment = null;
                _shouldRecreate = true;
                recreate();
            }
        },1, false);
    }

    @Override
    public void recreate() {
        // resetAndRecreateActivity sets _shouldRecreate before calling this. Each instance
        // recreates at most once.
        if (!_calledRecreate && _shouldRecreate) {
            // Set before super.recreate so that any further posted recreate on this instance
            // returns immediately.
            _calledRecreate = true;
            DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - CALLING RECREATE", "CollectionActivity", Integer.toHexString(hashCode()));
            super.recreate();
        }
    }

    @Override
    public void onBackPressed() {
        // The back press is timed between these start and end stamps in performance builds.
        if (MainApplication.isPerformance()) {
            PerformanceLogger.startTimeStamp("backButton", "back button pressed");
        }

        // The current fragment's transition view is made visible again before it is popped.
        if (_fragment != null && _fragment.getTransitionView() != null) {
            _fragment.getTransitionView().setVisibility(View.VISIBLE);
        }
        _drawerLayout.closeDrawers();
        if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
            // In preflight builds, back at the root clears the stored preflight state and returns
            // to the project drawer instead of leaving the activity.
            if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                _preferencesService.setString("PreflightOrientation", null);
                _preferencesService.setString("PreflightPublication", null);
                PreflightNavigator.goToDrawerActivity(this);
            } else {
                super.onBackPressed();
                // The support back press pops the fragment back stack immediately, so looking up
                // the shared tag now returns the fragment that is showing. Its context, if
                // present, is pushed back through setCollectionContext.
                _fragment = (CollectionFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag");
                if (_fragment != null && _fragment.getCollectionContext() != null) {
                    setCollectionContext(_fragment.getCollectionContext());
                } else if (_fragment != null) {
                    _hudController.setFocusContent(null, null);
                }
            }
        } else {
            super.onBackPressed();
            _fragment = (CollectionFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag");
            if (_fragment != null && _fragment.getCollectionContext() != null) {
                setCollectionContext(_fragment.getCollectionContext());
            } else if (_fragment != null) {
                // A page without content (e.g. "No results found.") shows none of the covering page's title or items.
                _hudController.setFocusContent(null, null);
            }
        }

        if (MainApplication.isPerformance()) {
            PerformanceLogger.endTimeStamp("backButton", "back button pressed");
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key is offered to the navigation controller first. When the controller consumes
        // it, onBackPressed never runs. The referral metrics are recorded either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final CollectionContext context = _fragment.getCollectionContext();

            if (context != null) {
                _referralMetrics.setMetrics(context.getCollectionElementInFocus(), ReferralMetrics.GestureType.BACK);

                if (context.getNavigationController() != null &&
                        context.getNavigationController().handleBackNavigation()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        boolean dispatched;
        // Only the first activity launch populates the event; later ones are consumed
        if (MainApplication.getIsFirstActivityLaunch()) {
            MainApplication.setIsFirstActivityLaunch(false);
            // Only this first call passes the event to the superclass.
            dispatched = super.dispatchPopulateAccessibilityEvent(event);
        } else {
            dispatched = true;
        }
        return dispatched;
    }

    private void refreshCollection() {
        final CollectionElement element = getCollectionElementInFocus();

        // Only a collection element can be refreshed. The update check runs on the background
        // executor and is skipped for a shell collection.
        if (element != null && element.getContentElement() instanceof Collection) {
            _executor.execute(new Runnable() {
                public void run() {
                    if (!element.getContentElement().isShell()) {
                        element.getUnversionedReference().checkForUpdate();
                    }
                }
            });
        }
    }

    private CollectionElement getCollectionElementInFocus() {
        // Returns the viewable element at the focus index, or null when there is no context or the
        // index falls outside the list. Example: focus index 3 with three elements returns null.
        if (_fragment.getCollectionContext() != null) {
            final CollectionScrollPosition position = _fragment.getCollectionContext()
                    .getScrollPositionManager().getScrollPosition();

            final List<CollectionElement> collectionElements = position
                    .getViewableElements();

            if (position.getFocusIndex() >= 0 &&
                position.getFocusIndex() < collectionElements.size()) {
                return collectionElements.get(position.getFocusIndex());
            }
        }
        return null;
    }

    public HudViewController getHudViewController() {
        return _hudController;
    }

    public void setCollectionContext(final CollectionContext context) {
        // The context is also passed to the drawer so the drawer follows the fragment in front.
        _collectionContext = context;
        if (_drawerView != null) {
            _drawerView.setCollectionContext(context);
        }
        // context must not be null here, because its element is read unconditionally. The
        // top-level collection's browse page counts as the top-level collection.
        updateDrawerToggle(context.isTopLevelElement() ? context.getDrawerCollectionElement() : context.getCollectionElement());

        //If _navToUri was set in intent, the activity will have stored
        //the URI until we had a valid collection context and the
        //now visible to the user.
        if (_navToUri != null && !isActivityStopped()) {
            _collectionContext.getNavigationController().handleNavToUri(_navToUri);
            _navToUri = null;
        }
    }

    /**
     * Navigate to another collection/article via a Uri
     * This method is only used for deeplinks
     * @param uri the Uri to navigate to
     */
    public void navigateTo(final Uri uri) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: %s", uri);

        //If our collection context is not valid,
        //this means we can't currently be interacted with,
        //so we should store the Uri until we can
        //be interacted with.
        if (!isActivityStopped() && _collectionContext != null) {
            _collectionContext.getNavigationController().handleNavToUri(uri);
        } else {
            _navToUri = uri;
        }
        // This is a bit of a hack.
        if (isActivityStopped()) {
            // When stopped, a CollectionActivity is also started in a new task with the finish
            // action. As onCreate shows, that instance finishes at once if it is not the task
            // root.
            final Intent intent = new Intent(MainApplication.getAppContext(), CollectionActivity.class);
            intent.setAction("dps.action.finish");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getAppContext().startActivity(intent);
        }
        // If we are currently showing the paywall, we should dismiss
        // the paywall when a navto fires.
        PaywallDialogFragment.dismissDialog(this);
    }

    /**
     * Navigate to another collection/article via LoadAt, without flushing the back stack.
     * @param loadAt The definition of the loadable object we are navigating to
     */
    public void navigateTo(final LoadAt loadAt, final View sharedElement) {
        navigateTo(loadAt, sharedElement, false);
    }

    /**
     * Navigate to another collection/article via LoadAt
     * @param loadAt The definition of the loadable object we are navigating to
     * @param flushBackstack If true, launch a new CollectionActivity in a cleared task with the given LoadAt
     */
    @SuppressLint("NewApi")
    public void navigateTo(final LoadAt loadAt, final View sharedElement, final boolean flushBackstack) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: loadAt=%s, flushBackStack=%b", loadAt, flushBackstack);
        // The LoadAt travels as the "load_at" extra, the same key the fragment arguments use. The
        // new task is cleared, and animation is suppressed both by flag and by
        // overridePendingTransition.
        if (flushBackstack) {
            // Launch a new CollectionActivity in a fresh task
            final Intent intent = new Intent(this, CollectionActivity.class);
            intent.putExtra("load_at", loadAt);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            this.overridePendingTransition(0, 0);
            return;
        }

        /*
         * It is possible that people are clicking on navigation
         * affordances so quickly that the fragment transaction to
         * addToBackStack is not completing fast enough, so wait
         * until the current fragment is resumed.
         */
        if (_fragment != null && !_fragment.isResumed()) {
            // The handler is one-shot and calls navigateTo again with the same arguments, so the
            // resumed check runs again before any transaction is made.
            _fragment.getResumedSignal().addOnce(new Signal.Handler<Void>() {
                public void onDispatch(final Void data) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            navigateTo(loadAt, sharedElement, flushBackstack);
                        }
                    });
                }
            });
            return;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        final TransitionInflater inflator = TransitionInflater.from(this);

        // On API 21 and later with a current fragment, a move transition is inflated. The outgoing
        // fragment fades out after the move's duration and fades back in on reenter. trans stays
        // null without a current fragment or below API 21.
        Transition trans = null;
        if (_fragment != null) {
            if (inflator != null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    trans = inflator.inflateTransition(android.R.transition.move);

                    final Fade exit = new Fade();
                    exit.setStartDelay(trans.getDuration());
                    _fragment.setExitTransition(exit);

                    final Fade reenter = new Fade();
                    _fragment.setReenterTransition(reenter);
                }
            }
        }

        // _fragment is repointed to the new fragment before the transaction commits, so later
        // calls see the incoming fragment.
        _fragment = new CollectionFragment();
        if (inflator != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                // A shared ImageCardView shows its transition view during the move, and hides it
                // on the UI thread when the shared-element return transition ends.
                if (sharedElement != null) {
                    if (sharedElement instanceof ImageCardView) {
                        ImageCardView imageCardView = (ImageCardView) sharedElement;
                        imageCardView.showTransitionView();
                    }
                    _fragment.setSharedElementEnterTransition(trans);
                    final Transition sharedReturn = inflator.inflateTransition(android.R.transition.move);
                    _fragment.setSharedElementReturnTransition(sharedReturn);
                    sharedReturn.addListener(new SimpleTransitionListener() {
                        @Override
                        public void onTransitionEnd(final Transition transition) {
                            _threadUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    ((ImageCardView) sharedElement).hideTransitionView();
                                }
                            });
                        }
                    });
                }
                if (trans != null) {
                    // When the enter move ends, the fragment held in _fragment at that moment
                    // hides its transition view.
                    trans.addListener(new SimpleTransitionListener() {
                        @Override
                        public void onTransitionEnd(final Transition transition) {
                            _threadUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    _fragment.hideTransitionView();
                                }
                            });
                        }
                    });
                }
            }
        }

        if (loadAt != null) {
            final Bundle arguments = new Bundle();
            // The LoadAt is passed as a serializable fragment argument under "load_at".
            arguments.putSerializable("load_at", loadAt);
            _fragment.setArguments(arguments);
        }

        if (sharedElement != null && Build.VERSION.SDK_INT >= 21) {
            final View transitionView = ((ImageCardView)sharedElement).getTransitionView();
            // The new fragment takes the shared view's transition name, so the transaction can
            // pair the two views.
            _fragment.setTransitionName(transitionView.getTransitionName());
            fragmentTransaction.addSharedElement(transitionView, transitionView.getTransitionName());
        }

        // Add the new fragment to the view hierarchy within our CollectionActivity
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.collection_container, _fragment, "fragment_tag");

        // Perform the swap of fragments
        fragmentTransaction.commit();
    }

    private void navigateToTlcElement(final CollectionElement element) {
        final CollectionContext collectionContext = _fragment.getCollectionContext();
        // If we are currently in a collection view that matches the drawer's collection
        // (the naive way of determining that we are at the top), then we don't need to
        // create a new fragment, we can simply navigateTo via a controller.
        if (collectionContext != null && collectionContext.getCollection().equals(collectionContext.getDrawerCollection())) {
            final NavigationController navController = collectionContext.getNavigationController();
            // The move animates only when the top-level collection enables horizontal navigation.
            // The controller's own back stack is cleared after the move.
            final boolean animate = (((Collection)MainApplication.getPublication().getCurrent().getTopLevelContent().getContentElement()).isHorizontalNavigationEnabled());
            navController.navTo(element, animate);
            navController.clearBackStack();
        } else {
            // Otherwise the top-level element is given a scroll position that names the target
            // element and is persisted in the background. The activity is then relaunched in a
            // cleared task with top-level content, so that content carries the stored position.
            final CollectionElement topLevelElement = MainApplication.getPublication().getCurrent().getTopLevelContent();

            topLevelElement.setScrollPosition(new CollectionScrollPosition(element.getContentElement().getName()),
                    new NavigationController.ScrollDescriptor(this, false), false);
            topLevelElement.backgroundPersist();
            // Kill the back stack and launch our new top level CollectionElement with an empty back stack
            final LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, topLevelElement.getId(), null, null, collectionContext, null);
            navigateTo(loadAt, null, true);
        }
    }

    public void navigateToParent() {
        // The runnable captures the current element and compares it with what shows after each
        // pop.
        _threadUtils.postOnUiThread(new NavToParentRunnable(_fragment.getCollectionContext().getCollectionElement()),
                0, false);
    }

    /**
     * If the HUD is currently visible when this method is called, it will be hidden
     */
    public void toggleHud() {
        if (_hudController != null) {
            _hudController.toggle();
        }
    }

    public CollectionFragment getFocusCollectionFragment() {
        return _fragment;
    }

    public boolean isSupportActionModeActive() {
        return _isSupportActionModeActive;
    }

    @Override
    public void onSupportActionModeStarted(final ActionMode mode) {
        // If android 5 or newer, there is a new callback invoked when any ActionMode starts/finishes
        if (Build.VERSION.SDK_INT < 21) {
            if (_fragment != null) {
                final CollectionContext context = _fragment.getCollectionContext();
                if (context != null) {
                    context.getScrollPositionManager().getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
                }

                //Store a reference to the ActionMode so we can close it when we scroll
                _actionMode = mode;
                _isSupportActionModeActive = true;
            }
        }

        // Keep the HUD showing while the action mode is active
        _hudController.lockShown();

        super.onSupportActionModeStarted(mode);
    }

    @Override
    public void onSupportActionModeFinished(final ActionMode mode) {
        // If android 5 or newer, there is a new callback invoked when any ActionMode starts/finishes
        if (Build.VERSION.SDK_INT < 21) {
            if (_fragment != null) {
                final CollectionContext context = _fragment.getCollectionContext();
                if (context != null) {
                    context.getScrollPositionManager().getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
                }

                // The stored _actionMode is not cleared here; the handler that uses it has already
                // been removed.
                _isSupportActionModeActive = false;
            }
        }

        // Now that the action mode has been finished, in the absence of explicit show/hide calls,
        // the Hud should begin behaving as usual
        _hudController.unlock();

        super.onSupportActionModeFinished(mode);
    }

    private class NavToParentRunnable implements Runnable {

        /**
         * Compared by identity with the element shown after each pop.
         */
        private final CollectionElement _currentCollectionElement;

        NavToParentRunnable(final CollectionElement collectionElement) {
            _currentCollectionElement = collectionElement;
        }

        public void run() {
            // Pops one back-stack entry. If the fragment now showing still has the very same
            // element object, the runnable posts itself again. Back is pressed repeatedly until
            // the element changes or the stack is empty. Example: two stacked fragments for one
            // element take two posted passes.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                onBackPressed();
                if (_fragment.getCollectionContext().getCollectionElement() == _currentCollectionElement) {
                    _threadUtils.postOnUiThread(
                            new NavToParentRunnable(_currentCollectionElement), 0, false);
                }
            }
        }
    }

}
