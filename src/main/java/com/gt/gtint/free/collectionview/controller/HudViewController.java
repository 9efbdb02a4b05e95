/*
 * Runs the app bar of a collection screen. It applies the navigation-bar chrome style once at
 * construction and slides the bar in or out with a 200 ms vertical translation. It also rebuilds
 * the title and the menu items' visibility from the focused collection and content element. Hide
 * requests are ignored while a lock count or the open left drawer holds the bar shown. The menu
 * arrives later through setActionBarMenu, which adds the search and pin items once and then runs
 * the same visibility pass that every focus change repeats on the UI thread. After onDestroy every
 * entry point does nothing.
 */
package com.gt.gtint.free.collectionview.controller;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.analytics.SearchEvents;
import com.gt.gtint.free.analytics.metrics.ReferralMetrics;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.pinning.PinView;
import com.gt.gtint.free.collectionview.view.CollectionDrawerLayout;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.search.DpsSearchView;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;

/**
 * Controls the "HUD": the app bar with the toolbar and its menu. It slides the bar in and out,
 * keeps it shown while locked (drawer open, action mode), titles it after the content in focus and
 * shows the share, refresh and search items that apply to it.
 */
public class HudViewController {

    /** Menu id of the search item added when the publication has search. */
    static final int SEARCH_ITEM_ID = 100;
    /** Menu id of the pin (offline download) item, whose action view is the PinView. */
    static final int PIN_ITEM_ID = 101;
    private static final long ANIMATION_DURATION_MS = 200L;

    private final AppCompatActivity _parent;
    private final ThreadUtils _threadUtils;
    private final ReferralMetrics _referralMetrics;
    private final BackgroundExecutor _executor;
    private final NetworkUtils _networkUtils;
    private final EntitlementService _entitlementService;
    private final AuthenticationModel _authenticationModel;
    private final ViewFactory _viewFactory;
    private final PreferencesService _preferencesService;
    private final DeviceUtils _deviceUtils;
    private final SearchEvents _searchEvents;
    private final FontUtils _fontUtils;
    private final ChromeCustomization _chromeCustomization;

    private final View _appBar;
    private final Toolbar _toolbar;
    /**
     * Set after construction by setCollectionDrawerLayout; while it is null, only the lock count
     * can keep the bar shown.
     */
    private CollectionDrawerLayout _drawerLayout = null;
    private Menu _menu = null;
    /**
     * Created by addPinItem as the pin item's action view; updateMenu hands it the focused
     * element, or null when the focus cannot be pinned.
     */
    private PinView _pinView = null;

    /**
     * The requested state, changed as soon as show or hide starts its animation rather than when
     * the animation ends; toggle decides from it.
     */
    private boolean _isVisible = true;
    /**
     * Number of lockShown calls not yet matched by unlock; it never goes below zero.
     */
    private int _lockCount = 0;
    private boolean _isDestroyed = false;

    private CollectionElement _focusCollectionElement = null;
    private ContentElement _focusContentElement = null;

    public HudViewController(AppCompatActivity parent, ThreadUtils threadUtils, ReferralMetrics referralMetrics,
                             BackgroundExecutor executor, NetworkUtils networkUtils, EntitlementService entitlementService,
                             AuthenticationModel authenticationModel, ViewFactory viewFactory,
                             PreferencesService preferencesService, DeviceUtils deviceUtils, SearchEvents searchEvents,
                             FontUtils fontUtils, ChromeCustomization chromeCustomization) {
        _parent = parent;
        _threadUtils = threadUtils;
        _referralMetrics = referralMetrics;
        _executor = executor;
        _networkUtils = networkUtils;
        _entitlementService = entitlementService;
        _authenticationModel = authenticationModel;
        _viewFactory = viewFactory;
        _preferencesService = preferencesService;
        _deviceUtils = deviceUtils;
        _searchEvents = searchEvents;
        _fontUtils = fontUtils;
        _chromeCustomization = chromeCustomization;

        // Either view may be absent from the layout, so styling, show and hide all check for null
        // before touching them.
        _appBar = parent.findViewById(R.id.app_bar_layout);
        _toolbar = (Toolbar) parent.findViewById(R.id.toolbar);
        styleToolbar();
    }

    /**
     * Runs once, from the constructor; a style change made later is not picked up by this
     * controller.
     */
    private void styleToolbar() {
        final ChromeStyleDescriptor style = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        if (style == null || _toolbar == null) {
            return;
        }
        // The colour goes on the whole app bar when it exists, otherwise on the toolbar alone.
        if (style.backgroundColor != null) {
            final ColorDrawable background = new ColorDrawable(style.backgroundColor);
            if (style.backgroundOpacity != null) {
                // The opacity is a fraction scaled to the 0 to 255 alpha range, and the cast
                // truncates: 0.5 gives 127.
                background.setAlpha((int) (style.backgroundOpacity * 255));
            }
            (_appBar != null ? _appBar : _toolbar).setBackground(background);
        }
        if (style.fontColor != null) {
            _toolbar.setTitleTextColor(style.fontColor);
        }
        // Only a navigation icon already on the toolbar at construction is tinted; SRC_IN replaces
        // the icon's colours with the primary colour and keeps its shape.
        if (style.primaryColor != null && _toolbar.getNavigationIcon() != null) {
            _toolbar.getNavigationIcon().setColorFilter(style.primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    public void setCollectionDrawerLayout(CollectionDrawerLayout drawerLayout) {
        _drawerLayout = drawerLayout;
    }

    /**
     * Shows the HUD and keeps it shown until the matching unlock.
     */
    public void lockShown() {
        _lockCount++;
        show();
    }

    /**
     * An unmatched unlock is ignored. Unlocking does not hide the bar; it only lets the next hide
     * call take effect.
     */
    public void unlock() {
        if (_lockCount > 0) {
            _lockCount--;
        }
    }

    private boolean isLocked() {
        // An open left drawer counts as a lock even when the count is zero, so the bar cannot
        // slide away from under the drawer.
        return _lockCount > 0 || (_drawerLayout != null && _drawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    public boolean isVisible() {
        return _isVisible;
    }

    /**
     * Ignores locks and runs even when already visible, restarting the slide back to translation
     * 0.
     */
    public void show() {
        if (_isDestroyed || _appBar == null) {
            return;
        }
        _isVisible = true;
        _appBar.setVisibility(View.VISIBLE);
        _appBar.animate().translationY(0).setDuration(ANIMATION_DURATION_MS);
    }

    public void hide() {
        if (_isDestroyed || _appBar == null || isLocked()) {
            return;
        }
        _isVisible = false;
        // Moves the bar up by its height plus its top offset, so it ends fully above the screen:
        // height 56 and top 24 give translationY -80.
        _appBar.animate().translationY(-_appBar.getHeight() - _appBar.getTop()).setDuration(ANIMATION_DURATION_MS);
    }

    public void toggle() {
        if (_isVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Drops the menu and focus references and cancels a running slide, so nothing touches the
     * views after the activity is gone.
     */
    public void onDestroy() {
        _isDestroyed = true;
        _menu = null;
        _focusCollectionElement = null;
        _focusContentElement = null;
        if (_appBar != null) {
            _appBar.animate().cancel();
        }
    }

    /**
     * The items are added before updateMenu runs, so their first visibility is set at once; both
     * add methods skip items that already exist, so a repeated call adds no duplicates.
     */
    public void setActionBarMenu(Menu menu) {
        _menu = menu;
        addSearchItem();
        addPinItem();
        updateMenu();
    }

    /**
     * Called when the element in focus changes: retitles the bar and updates the menu items.
     */
    public void setFocusContent(CollectionElement collectionElement, ContentElement contentElement) {
        // The fields are stored at once on the calling thread; only the title and menu work is
        // posted to the UI thread, which owns the views.
        _focusCollectionElement = collectionElement;
        _focusContentElement = contentElement;
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, because onDestroy may happen between posting and
                // running.
                if (_isDestroyed) {
                    return;
                }
                updateTitle();
                updateMenu();
            }
        });
    }

    /**
     * Title fallback: a focused Collection's own title, else the title of the focused element's
     * collection, else the application label, else an empty string.
     */
    private void updateTitle() {
        final ActionBar actionBar = _parent.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        String title = null;
        if (_focusContentElement instanceof Collection) {
            title = _focusContentElement.getTitle();
        } else if (_focusCollectionElement != null && _focusCollectionElement.getCollection() != null) {
            title = _focusCollectionElement.getCollection().getTitle();
        }
        if (title == null) {
            title = _deviceUtils.getApplicationLabel();
        }
        actionBar.setTitle(title == null ? "" : title);
    }

    private void updateMenu() {
        if (_menu == null) {
            return;
        }
        // Share shows only when the publication enables social sharing and the focused content has
        // a sharing URL.
        final MenuItem share = _menu.findItem(R.id.social_share_button);
        if (share != null) {
            final Publication publication = currentPublication();
            share.setVisible(publication != null && publication.isSocialSharingEnabled()
                    && _focusContentElement != null && _focusContentElement.getSocialSharingUrl() != null);
        }
        final MenuItem refresh = _menu.findItem(R.id.refresh_button);
        if (refresh != null) {
            // Refresh applies only to a focused Collection; articles and other content hide it.
            refresh.setVisible(_focusContentElement instanceof Collection);
        }
        final MenuItem pin = _menu.findItem(PIN_ITEM_ID);
        if (pin != null) {
            // The browse page of a collection that allows download offers the pin button.
            final boolean pinnable = _focusContentElement instanceof FilteredCollection
                    && ((FilteredCollection) _focusContentElement).isPinnable();
            // A focus that cannot be pinned passes null, so the view lets go of the element it
            // held before.
            _pinView.setCollectionElement(pinnable ? _focusCollectionElement : null);
            pin.setVisible(pinnable);
        }
        final MenuItem search = _menu.findItem(SEARCH_ITEM_ID);
        if (search != null) {
            final Publication publication = currentPublication();
            // Visibility is checked on every update, but the item exists only if search was
            // enabled when the menu was set.
            search.setVisible(publication != null && publication.isSearchEnabled());
        }
    }

    private void addSearchItem() {
        final Publication publication = currentPublication();
        // Adds the item at most once, and only when the current publication enables search at that
        // moment.
        if (_menu == null || _menu.findItem(SEARCH_ITEM_ID) != null || publication == null || !publication.isSearchEnabled()) {
            return;
        }
        final DpsSearchView searchView = new DpsSearchView(_parent);
        final ChromeStyleDescriptor style = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SEARCH);
        if (style != null && style.backgroundColor != null) {
            searchView.setBackgroundColor(style.backgroundColor);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                DpsLog.d(DpsLogCategory.HUD, "Search submitted: %s", query);
                searchView.clearFocus();
                final Intent intent = new Intent(_parent, CollectionActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, query);
                // SINGLE_TOP delivers the search to the CollectionActivity already on top of the
                // task instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                _parent.startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; a search
                // starts only on submit.
                return false;
            }
        });
        final MenuItem item = _menu.add(Menu.NONE, SEARCH_ITEM_ID, Menu.NONE, android.R.string.search_go);
        item.setIcon(android.R.drawable.ic_menu_search);
        // The search item shows as an icon when there is room and expands into the search field
        // when tapped, collapsing again afterwards.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, searchView);
    }

    private void addPinItem() {
        // Added for every publication and kept hidden by updateMenu until the focused content can
        // be pinned.
        if (_menu == null || _menu.findItem(PIN_ITEM_ID) != null) {
            return;
        }
        _pinView = _viewFactory.createPinView(_parent, _toolbar);
        final MenuItem item = _menu.add(Menu.NONE, PIN_ITEM_ID, Menu.NONE, R.string.pin_collection);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setActionView(item, _pinView);
    }

    private static Publication currentPublication() {
        // Null when the application has no publication loaded, which hides share and search and
        // skips adding the search item.
        return MainApplication.getPublication() != null ? MainApplication.getPublication().getCurrent() : null;
    }
}
