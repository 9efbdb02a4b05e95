/*
 * Builds the paywall overlay from an inflated layout and keeps its parts in step with the offers,
 * the sign-in state and a fade-out. postConstruct stores the services and views;
 * onAttachedToWindow creates the offers adapter only once _offersView has been found and listens
 * for authentication only once the model is set. Offers come from a refresh operation on the
 * content element: when it ends, or has already ended, the adapter gets the entitlement service's
 * existing offers on the UI thread. The image URL is built on the background executor and the
 * Glide load runs back on the UI thread. hidePaywall and setVisibility share the _hiding flag, so
 * showing the view again cancels a fade.
 */
package com.gt.gtint.free.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.base.Strings;
import com.gt.gtint.free.R;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.auth.NativeAuthenticationFragment;
import com.gt.gtint.free.auth.WebViewAuthenticationFragment;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicSizedImageHref;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.RefreshOffersOperation;
import com.gt.gtint.free.purchasing.PurchasingService;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.util.List;

/**
 * The paywall over protected content (R.layout.view_paywall): background image, title, author, the
 * offers to buy, and a sign-in button while the project offers sign-in and the reader is signed out.
 */
public class PaywallView extends FrameLayout
{
    /**
     * Length of the fade in hidePaywall.
     */
    private static final long HIDE_DURATION_MS = 500L;

    private ContentElement<?> _contentElement = null;
    private EntitlementService _entitlementService = null;
    private AuthenticationModel _authenticationModel = null;
    private ThreadUtils _threadUtils = null;
    private BackgroundExecutor _executor = null;
    private SettingsService _settingsService = null;
    private DeviceUtils _deviceUtils = null;
    private ChromeCustomization _chromeCustomization = null;

    private ImageView _backgroundView = null;
    private TextView _titleView = null;
    private TextView _authorView = null;
    private OffersRecyclerView _offersView = null;
    private TextView _signInView = null;
    private OffersAdapter _offersAdapter = null;
    /**
     * The operation whose end fires _offersRefreshedHandler.
     */
    private RefreshOffersOperation _offersOperation = null;
    /** True while the hide animation runs. */
    private boolean _hiding = false;

    /** Handlers are held here because signals keep them weakly. */
    private final Signal.Handler<Operation<OperationProgress>> _offersRefreshedHandler = new Signal.Handler<Operation<OperationProgress>>()
    {
        @Override
        public void onDispatch(Operation<OperationProgress> operation)
        {
            // The adapter is only changed on the UI thread, so the update is posted there.
            _threadUtils.runOnUiThread(_updateOffersRunnable);
        }
    };

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> changes)
        {
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Also posted to the UI thread, since it changes a view's visibility.
                    updateAuthenticationState();
                }
            });
        }
    };

    private final Runnable _updateOffersRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The adapter exists only after attachment, so this runnable applies nothing to offers
            // that arrive earlier.
            if (_offersAdapter != null)
            {
                // The list is read from the entitlement service, not from the finished operation.
                _offersAdapter.setOffers(_entitlementService.getExistingOffers(_contentElement));
            }
        }
    };

    public PaywallView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Called right after inflation (inflated views get no injection): keeps the services, finds the
     * views, styles them and starts fetching the offers of the content element.
     */
    public void postConstruct(Collection collection, ContentElement contentElement, EntitlementService entitlementService,
                              AuthenticationModel authenticationModel, ThreadUtils threadUtils, BackgroundExecutor executor,
                              SettingsService settingsService, PurchasingService purchasingService, DeviceUtils deviceUtils,
                              ChromeCustomization chromeCustomization)
    {
        _contentElement = contentElement;
        _entitlementService = entitlementService;
        _authenticationModel = authenticationModel;
        _threadUtils = threadUtils;
        _executor = executor;
        _settingsService = settingsService;
        _deviceUtils = deviceUtils;
        _chromeCustomization = chromeCustomization;

        _backgroundView = (ImageView) findViewById(R.id.paywall_background);
        _titleView = (TextView) findViewById(R.id.paywall_title);
        _authorView = (TextView) findViewById(R.id.paywall_author);
        _offersView = (OffersRecyclerView) findViewById(R.id.paywall_offers);
        _signInView = (TextView) findViewById(R.id.paywall_sign_in);

        _signInView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSignIn();
            }
        });
        // Styling uses the views found above, so it runs after the lookups.
        applyStyle();

        // refreshOffers may return null; then no handler is added and this method never posts the
        // offers update.
        _offersOperation = _contentElement.refreshOffers();
        if (_offersOperation != null)
        {
            _offersOperation.getRemovedSignal().add(_offersRefreshedHandler);
            // An operation already done when the handler is added is handled here directly, so its
            // offers are not missed.
            if (_offersOperation.isDone())
            {
                _threadUtils.runOnUiThread(_updateOffersRunnable);
            }
        }
    }

    public void setTitle(String title)
    {
        _titleView.setText(title);
    }

    public void setAuthor(String author)
    {
        _authorView.setText(author);
        // A null or empty author hides the line with GONE, so it takes no space.
        _authorView.setVisibility(Strings.isNullOrEmpty(author) ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the background image sized for this view; the URL is resolved against the entity's
     * self href.
     */
    public void setImageViewUrl(final String selfHref, final DynamicSizedImageHref image)
    {
        if (image == null || image.getDefaultHref() == null)
        {
            return;
        }
        // Before layout the view is 0 by 0 and the display size is used instead; an unlaid view on
        // a 1080 by 1920 display asks for a 1080 by 1920 image.
        final int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        final int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // The URL is built on the background executor; on IOException only a log entry is written
        // and the background image stays as it was.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final String url = _settingsService.createDeliveryUrl(selfHref,
                            image.getHrefForSize(width, height, _deviceUtils.getImageSizePercent()));
                    _threadUtils.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final Context context = getContext();
                            // Glide refuses to start a load for a destroyed activity, so a URL
                            // that arrives after the activity is gone is dropped.
                            if (context instanceof Activity && ((Activity) context).isDestroyed())
                            {
                                return;
                            }
                            // The image is cropped to fill the view and its source is kept in
                            // Glide's disk cache.
                            Glide.with(context)
                                    .load(url)
                                    .centerCrop()
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(_backgroundView);
                        }
                    });
                }
                catch (IOException e)
                {
                    DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Failed to build the paywall image url");
                }
            }
        });
    }

    /**
     * Shows the sign-in button only while the project offers sign-in and the reader is signed out.
     */
    public void updateAuthenticationState()
    {
        // Readers already signed in, and projects without authentication, both see no button.
        final boolean showSignIn = _authenticationModel.hasAuthentication() && !_authenticationModel.isSignedIn();
        _signInView.setVisibility(showSignIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Fades the paywall out, ending GONE.
     */
    public void hidePaywall()
    {
        // Set before the animation starts so onAnimationEnd can tell whether
        // setVisibility(VISIBLE) cancelled the hide meanwhile.
        _hiding = true;
        final Animation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(HIDE_DURATION_MS);
        hideAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // False when the paywall was shown again during the fade; the view then stays
                // visible.
                if (_hiding)
                {
                    _hiding = false;
                    // The finished fade is cleared before the view goes GONE; that setVisibility
                    // call passes through the override below with _hiding already false.
                    clearAnimation();
                    setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        startAnimation(hideAnimation);
    }

    /**
     * Showing the paywall again stops a hide in progress.
     */
    @Override
    public void setVisibility(int visibility)
    {
        // Only a request for VISIBLE during a fade cancels it; GONE or INVISIBLE leave the fade
        // running to its end.
        if (visibility == View.VISIBLE && _hiding)
        {
            _hiding = false;
            // Clearing the animation drops the fade's alpha, so the view shows fully again at
            // once.
            clearAnimation();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The adapter is made once, on the first attachment after postConstruct; later attachments
        // reuse it.
        if (_offersAdapter == null && _offersView != null)
        {
            // Inside the activity's own window taps reach the offers through the collection's
            // gesture dispatch; in a dialog's window they arrive as plain touches.
            final Context context = getContext();
            // True only when the view's root is the activity's decor view; in any other window,
            // such as a dialog's, it is false.
            final boolean customGesturesEnabled = context instanceof Activity
                    && getRootView() == ((Activity) context).getWindow().getDecorView();
            _offersAdapter = new OffersAdapter(_contentElement, customGesturesEnabled, _entitlementService, _executor,
                    _chromeCustomization);
            _offersView.setAdapter(_offersAdapter);
        }
        if (_authenticationModel != null)
        {
            // Listened to only while attached; the state is refreshed at once because changes made
            // while detached were not heard.
            _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
            updateAuthenticationState();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (_authenticationModel != null)
        {
            // Paired with the add in onAttachedToWindow, so a detached paywall stops reacting to
            // sign-in changes.
            _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
        }
        super.onDetachedFromWindow();
    }

    private void showSignIn()
    {
        final Context context = getContext();
        // A context that is not an Activity gives null, which is passed to the dialog helper as
        // is.
        final Activity activity = context instanceof Activity ? (Activity) context : null;
        // The authentication model picks the web view dialog or the native one.
        if (_authenticationModel.isAuthenticationUsingWebView())
        {
            WebViewAuthenticationFragment.showAuthenticationDialog(activity);
        }
        else
        {
            NativeAuthenticationFragment.showAuthenticationDialog(activity);
        }
    }

    private void applyStyle()
    {
        // Without a paywall style the layout's own colours stay.
        final ChromeStyleDescriptor style = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.PAYWALL_STYLE);
        if (style == null)
        {
            return;
        }
        // The background colour goes on the title's parent panel, not on the whole paywall.
        final View panel = (View) _titleView.getParent();
        // Each colour is optional; only those set are applied.
        if (style.backgroundColor != null)
        {
            panel.setBackgroundColor(style.backgroundColor);
        }
        if (style.fontColor != null)
        {
            _titleView.setTextColor(style.fontColor);
            _authorView.setTextColor(style.fontColor);
        }
        if (style.hyperlinkFontColor != null)
        {
            _signInView.setTextColor(style.hyperlinkFontColor);
        }
    }
}
