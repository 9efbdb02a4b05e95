package com.gt.gtint.free.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.common.base.Strings;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.chrome.ChromeAlertDialog;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeTextView;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.web.WebViewUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class WebViewAuthenticationFragment extends DialogFragment
{
    @Inject AnalyticsTracker _analyticsTracker;
    @Inject BackgroundExecutor _executor;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject DeviceUtils _deviceUtils;
    @Inject EntitlementService _entitlementService;
    @Inject HttpUtils _httpUtils;
    @Inject WebViewUtils _webViewUtils;
    @Inject FontUtils _fontUtils;

    /**
     * Set in onCreateView. The WebViewClient callbacks and finishAuthentication rely on it being
     * non-null.
     */
    protected WebView _webViewAuth = null;
    private ChromeTextView _closeButton = null;
    private LinearLayout _view = null;
    /**
     * Navigation-bar style taken once in the constructor. It may be null, and it is reused for the
     * dialog background and the error alert.
     */
    private ChromeStyleDescriptor _ccsd = null;

    public WebViewAuthenticationFragment()
    {
        super();
        // Injection must come before the style lookup below, because _chromeCustomization is null
        // until the application graph fills it.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        setStyle(STYLE_NO_TITLE, R.style.WebAuthenticationDialog);

        _ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _view = (LinearLayout)inflater.inflate(R.layout.view_authentication_web_view, container);
        setStyle(STYLE_NO_TITLE, R.style.WebAuthenticationDialog);

        // Both style properties are optional, so each one is applied only when it is set.
        if (_ccsd != null)
        {
            if (_ccsd.backgroundColor != null)
                _view.setBackgroundColor(_ccsd.backgroundColor);

            if (_ccsd.backgroundOpacity != null)
                _view.setAlpha(_ccsd.backgroundOpacity);
        }

        _webViewAuth = (WebView)_view.findViewById(R.id.authentication_view);
        _webViewUtils.applyViewerConfig(_webViewAuth, true);
        _webViewAuth.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Navigation to any other URL is loaded by this same WebView, so the whole flow
                // stays inside the dialog.
                boolean result = true;

                // This is a substring match, so a query or path that contains the marker also
                // triggers completion. The redirect URL from buildAuthenticationUrl begins with
                // this marker.
                if (url.contains("aemm://auth"))
                {
                    result = false;
                    finishAuthentication(url);
                }
                else
                {
                    view.loadUrl(url);
                }

                return result;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        // The start URL is built from live service values each time the view is created.
        _webViewAuth.loadUrl(buildAuthenticationUrl());

        _closeButton = (ChromeTextView)_view.findViewById(R.id.auth_close);
        _closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // dismissAllowingStateLoss keeps the close button from throwing if it is tapped
                // after the host activity's state has been saved.
                WebViewAuthenticationFragment.this.dismissAllowingStateLoss();
            }
        });

        // Registers the close button so ChromeCustomization can style it as part of the navigation
        // bar.
        _chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, _closeButton);

        return _view;
    }

    private void finishAuthentication(String callbackUrl)
    {
        // Hides the page right away so the callback URL is never visible while the dialog closes.
        _webViewAuth.setVisibility(View.INVISIBLE);

        Uri uri = Uri.parse(callbackUrl);
        String errorCode = uri.getQueryParameter("errorCode");
        String requestId = uri.getQueryParameter("requestId");

        if (!Strings.isNullOrEmpty(errorCode))
        {
            String errorMessage = uri.getQueryParameter("errorMessage");

            // A user cancel is logged only, with no alert. Any other non-empty code shows the
            // alert.
            if ("user_cancelled".equals(errorCode))
            {
                DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth cancelled by user. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
            }
            else
            {
                // Uses the host activity, so the alert has a window of its own and does not
                // depend on this dialog, which is dismissed just below. getActivity() must still
                // be non-null at this point.
                new ChromeAlertDialog(getActivity(), _ccsd, _fontUtils)
                        .setMessage(R.string.authenticationWebError)
                        .setPositiveButton(R.string.alert_ok, null)
                        .create().show();

                // "error" is logged as a known error. Any other code, such as "timeout", is logged
                // as unknown.
                if ("error".equals(errorCode))
                {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                }
                else
                {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Unknown web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                }
            }
        }
        else
        {
            DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth success. RequestId: %s)", requestId);
        }


        // Runs on every path, so the dialog closes whether the sign-in succeeded, was cancelled or
        // failed.
        dismissAllowingStateLoss();

        // Reload entitlement state in the background once the web flow is done.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Clears non-entitlements before refreshing, so the project info fetched next
                // decides the new state. A failed refresh leaves them cleared.
                _entitlementService.clearNonEntitlements();

                try
                {
                    _entitlementService.refreshProjectInfo();
                }
                catch (IOException ioe)
                {
                    // An IOException is logged and swallowed, so a network failure ends the task
                    // quietly without retrying.
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, ioe, "Integrators refresh failed");
                }
            }
        });
    }

    protected String buildAuthenticationUrl()
    {
        // Template variables: the device id, the app's marketing version, the bundle id and the
        // callback URL. The callback is itself a template with query placeholders for the three
        // parameters that finishAuthentication reads.
        Map<String, String> vars = new HashMap<>();
        vars.put("uuid", _analyticsTracker.getDeviceId());
        vars.put("bundleVersion", _deviceUtils.getMarketingVersion());
        vars.put("bundleId", _entitlementService.getBundleId());
        vars.put("redirectUrl", "aemm://auth{?errorCode,errorMessage,requestId}");

        // The base URL comes from the entitlement service, and _httpUtils.expandTemplates fills
        // the variables into it.
        return _httpUtils.expandTemplates(_entitlementService.getWebAuthenticationBaseURL(), vars);
    }

    public static void showAuthenticationDialog(Activity hostActivity)
    {
        // A null activity gives a null manager, which makes the whole method a no-op.
        FragmentManager fm = hostActivity == null ? null : hostActivity.getFragmentManager();
        // The tag lookup stops a second dialog while one is already attached.
        if ((fm != null) && (fm.findFragmentByTag("WebViewAuthenticationFragment") == null))
        {
            (new WebViewAuthenticationFragment()).show(fm, "WebViewAuthenticationFragment");
            // Commits the show transaction at once, so the tag check in an immediately following
            // call already finds this fragment.
            fm.executePendingTransactions();
        }
    }
}
