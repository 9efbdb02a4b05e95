/*
 * Builds the app's views and the collection fragment. Most views are made by inflating an XML
 * layout with the activity's LayoutInflater and casting the root to the expected class. Views that
 * need services beyond a Context receive the injected collaborators through a postConstruct or
 * registration call made right after inflation. The collection drawer layout also gets margins
 * sized to the status bar and soft navigation bar. createCollectionFragment reuses a fragment
 * recorded in the saved instance state before falling back to adding a new one.
 */
package com.gt.gtint.free.utils.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.browseview.view.BrowseView;
import com.gt.gtint.free.browseview.view.HtmlCardView;
import com.gt.gtint.free.browseview.view.ImageCardView;
import com.gt.gtint.free.browseview.view.UpdatePill;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.collectionview.CollectionFragment;
import com.gt.gtint.free.collectionview.paywall.PaywallView;
import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.collectionview.pinning.PinView;
import com.gt.gtint.free.collectionview.view.ArticleView;
import com.gt.gtint.free.collectionview.view.CollectionDrawerLayout;
import com.gt.gtint.free.collectionview.view.CollectionView;
import com.gt.gtint.free.collectionview.view.EntityView;
import com.gt.gtint.free.collectionview.view.SplashScreenView;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.content.ScrollView2D;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.enums.Orientation;
import com.gt.gtint.free.purchasing.PurchasingService;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class used to create other objects needed.
 */
@Singleton
public class ViewFactory
{
    /**
     * These fields are filled by the injection adapter after construction, so none may be used
     * from the constructor. Most are only passed on to views. _deviceUtils and
     * _chromeCustomization are also consulted directly in this class.
     */
    @Inject
    EntitlementService _entitlementService;
    @Inject
    AuthenticationModel _authModel;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    SettingsService _settingsService;
    @Inject
    PinManager _pinManager;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    PurchasingService _purchasingService;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    ChromeCustomization _chromeCustomization;

    @Inject
    public ViewFactory()
    { }

    /**
     * The layout is inflated with a null parent, so the XML root's layout_ attributes produce no
     * LayoutParams. The caller receives a detached view and must add it with params of its own.
     */
    public ScrollView2D createScrollView(Activity activity)
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ScrollView2D)inflater.inflate(R.layout.view_scrollview2d, null);
    }

    /**
     * Inflating with a non-null root and no attachToRoot argument adds the inflated content to
     * viewToAddTo, so nothing is returned.
     */
    public void inflateVideoOverlayView(Context context, ViewGroup viewToAddTo)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_overlay, viewToAddTo);
    }

    /**
     * The controls are added to viewToAddTo on inflation, the same way as in
     * inflateVideoOverlayView.
     */
    public void inflateVideoControls(Context context, ViewGroup viewToAddTo)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_controls, viewToAddTo);
    }

    /**
     * The layout is inflated without a parent, so the caller must attach it and supply its
     * LayoutParams.
     */
    public ViewGroup createFullscreenVideoView(Activity activity)
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ViewGroup)inflater.inflate(R.layout.activity_fullscreen_video, null);
    }

    /**
     * The view is built directly through its constructor with the activity as context; no layout
     * resource is involved.
     */
    public ArticleView createArticleView(Activity activity)
    {
        return new ArticleView(activity);
    }

    /**
     * The cast assumes the root of view_browse_view_container is an EntityView, and the result is
     * returned unattached.
     */
    public EntityView createBrowseView(Activity activity)
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (EntityView)inflater.inflate(R.layout.view_browse_view_container, null);
    }

    /**
     * With attachToRoot false, the parent is used only to generate LayoutParams from the XML, and
     * the caller adds the view. postConstruct runs before the view is returned.
     */
    public SplashScreenView createSplashScreenView(Activity activity, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SplashScreenView view = (SplashScreenView)inflater.inflate(R.layout.view_splash_screen, parent, false);
        view.postConstruct();
        return view;
    }

    public PaywallView createPaywallView(Activity activity,
                                         ViewGroup parent,
                                         Collection collection,
                                         ContentElement contentElement)
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PaywallView view = (PaywallView)inflater.inflate(R.layout.view_paywall, parent, false);
        // After inflation the view receives the collection, the content element and eight of the
        // injected services; _pinManager and _collectionEvents are not among them.
        view.postConstruct(collection,
                           contentElement,
                           _entitlementService,
                           _authModel,
                           _threadUtils,
                           _executor,
                           _settingsService,
                           _purchasingService,
                           _deviceUtils,
                           _chromeCustomization);
        return view;
    }

    public UpdatePill createUpdatePill(Activity activity, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UpdatePill view = (UpdatePill)inflater.inflate(R.layout.view_update_pill, parent, false);
        // The new pill is registered under UPDATE_PILL_STYLE with the chrome customization; no
        // style is applied in this method itself.
        _chromeCustomization.registerViews(ChromeViewType.UPDATE_PILL_STYLE, view);
        return view;
    }

    public PinView createPinView(Activity activity, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PinView view = (PinView)inflater.inflate(R.layout.view_pin_button, parent, false);
        // The pin button takes the navigation bar's style descriptor, not an UPDATE_PILL or
        // pin-specific one. It is passed with the pin manager, thread utils and collection events.
        ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        view.postConstruct(_pinManager, _threadUtils, _collectionEvents, ccsd);
        return view;
    }

    /**
     * The inflater comes from the parent's context, so no activity argument is needed.
     * attachToRoot false leaves adding the card to the caller.
     */
    public ImageCardView createImageCardView(ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ImageCardView)inflater.inflate(R.layout.image_card_view, parent, false);
    }

    /**
     * The card is created directly with the BrowseView as its constructor argument; no layout
     * resource is used.
     */
    public HtmlCardView createHtmlCardView(BrowseView parent)
    {
        return new HtmlCardView(parent);
    }

    /**
     * LayoutInflater.from performs the same LAYOUT_INFLATER_SERVICE lookup used elsewhere. The
     * spinner comes back as a plain View not yet added to parent.
     */
    public View createSpinningWheelCardView(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.spinning_wheel, parent, false);
    }

    /**
     * The layout is inflated without a parent like the other activity-level layouts, so the caller
     * attaches it.
     */
    public CollectionView createCollectionFragmentLayout(Activity activity)
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CollectionView layout = (CollectionView)inflater.inflate(R.layout.fragment_collection, null);
        return layout;
    }

    /**
     * Inflates the collection activity layout and shifts its drawer and toolbar down by the status
     * bar height. It then keeps content clear of the soft navigation bar. On a non-tablet in
     * landscape, the app bar gets a right margin equal to the bar's width; otherwise the drawer
     * gets a bottom margin equal to the bar's height. Example in portrait: a 24 px status bar and
     * 48 px navigation bar give the drawer and toolbar topMargin 24, and the drawer bottomMargin
     * 48.
     */
    public CollectionDrawerLayout createCollectionDrawerLayout(Activity activity)
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CollectionDrawerLayout layout = (CollectionDrawerLayout)inflater.inflate(R.layout.activity_collection, null);

        // The status bar height is read once and applied to both the drawer's and the toolbar's
        // top margin.
        int statusBarHeight = _deviceUtils.getStatusBarHeight();
        // Drawer
        View drawer = layout.findViewById(R.id.drawer);
        // The cast holds only while the drawer's parent in activity_collection is a DrawerLayout;
        // otherwise it throws ClassCastException.
        DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
        drawerParams.topMargin = statusBarHeight;
        // Toolbar
        View toolbar = layout.findViewById(R.id.toolbar);
        // The toolbar must sit directly inside an AppBarLayout for this cast to succeed.
        AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarParams.topMargin = statusBarHeight;
        // Soft navigation bar
        if (Orientation.LANDSCAPE == _deviceUtils.getCurrentOrientation() &&
                !MainApplication.isTablet())
        {
            View appBar = layout.findViewById(R.id.app_bar_layout);
            // The cast requires the app bar's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams lpAppBar = (FrameLayout.LayoutParams)appBar.getLayoutParams();
            int navBarWidth = _deviceUtils.getSoftNavigationBarWidthInActivity(activity);
            // In this branch only the app bar moves; the drawer's bottom margin stays as inflated.
            lpAppBar.rightMargin = navBarWidth;
        }
        else
        {
            // Tablets in landscape also take this branch, so they get a bottom drawer margin
            // rather than a right app-bar margin.
            int navBarHeight = _deviceUtils.getSoftNavigationBarHeightInActivity(activity);
            // drawerParams is the drawer's params object, which is changed in place. Changes made
            // before the first layout pass take effect without calling setLayoutParams.
            drawerParams.bottomMargin = navBarHeight;
        }

        return layout;
    }

    /**
     * Returns the fragment for the collection container. On a fresh start, a new one is added
     * under tag. On recreation, the fragment recorded in savedInstanceState under the same tag is
     * looked up, and a new one is added only if that lookup returns null.
     */
    public CollectionFragment createCollectionFragment(FragmentActivity activity, Bundle savedInstanceState, final String tag)
    {
        CollectionFragment fragment;

        if (savedInstanceState == null)
        {
            // Create the one-time occurrence of the CollectionFragment
            fragment = addFragment(activity, tag);
        }
        else
        {
            // Tries to use the same CollectionFragment that is still in memory
            FragmentManager fm = activity.getSupportFragmentManager();
            // The lookup expects the fragment to have been stored in the bundle under tag with
            // putFragment. The cast throws if a fragment of another type was stored there.
            fragment = (CollectionFragment) fm.getFragment(savedInstanceState, tag);

            if (fragment == null)
            {
                fragment = addFragment(activity, tag);
            }
        }

        return fragment;
    }

    /**
     * commit() schedules the transaction, so the fragment is returned before it is attached and
     * before its views exist. commit() also throws IllegalStateException if the activity has
     * already saved its state.
     */
    private CollectionFragment addFragment(FragmentActivity activity, final String tag)
    {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction  = fm.beginTransaction();
        CollectionFragment fragment = new CollectionFragment();
        // The tag used here is the key later read by getFragment. R.id.collection_container must
        // exist in the activity's layout when the transaction runs.
        transaction.add(R.id.collection_container, fragment, tag);
        transaction.commit();
        return fragment;
    }
}
