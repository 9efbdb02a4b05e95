/*
 * Lets the Dagger runtime build and fill a WebViewAuthenticationFragment by string keys. The
 * linker must call attach first, which resolves one binding for each of the eight injected fields.
 * getDependencies then reports those bindings so the graph can check them. get and injectMembers
 * afterwards read each binding and write the value into the fragment's package-visible fields.
 */
package com.gt.gtint.free.auth;

import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger injection adapter for WebViewAuthenticationFragment.
 */
public final class WebViewAuthenticationFragment$$InjectAdapter extends Binding<WebViewAuthenticationFragment> implements MembersInjector<WebViewAuthenticationFragment>, Provider<WebViewAuthenticationFragment>
{
    private Binding<EntitlementService> _entitlementService;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<WebViewUtils> _webViewUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<HttpUtils> _httpUtils;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<FontUtils> _fontUtils;

    public WebViewAuthenticationFragment$$InjectAdapter()
    {
        // Passes the provide key, the members-injection key prefixed with "members/", false so
        // each request gets a fresh instance rather than a singleton, and the class that requires
        // the binding.
        super(
                "com.gt.gtint.free.auth.WebViewAuthenticationFragment",
                "members/com.gt.gtint.free.auth.WebViewAuthenticationFragment",
                false,
                WebViewAuthenticationFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        // Each dependency is looked up by its fully qualified type name. The fragment class is
        // passed as the requester, and this adapter's class loader is used to find the type.
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
                "com.gt.gtint.free.entitlement.EntitlementService", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
                "com.gt.gtint.free.utils.DeviceUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding(
                "com.gt.gtint.free.analytics.AnalyticsTracker", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding(
                "com.gt.gtint.free.web.WebViewUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "com.gt.gtint.free.utils.concurrent.BackgroundExecutor", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding(
                "com.gt.gtint.free.utils.HttpUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding(
                "com.gt.gtint.free.chrome.ChromeCustomization", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding(
                "com.gt.gtint.free.utils.FontUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Every binding goes into injectMembersBindings and none into getBindings, because the
        // fragment is built with a no-argument constructor and takes all its dependencies through
        // fields.
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_webViewUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_fontUtils);
    }

    @Override
    public WebViewAuthenticationFragment get()
    {
        // The fragment is built with its public no-argument constructor, and every injected field
        // is then assigned before the instance is returned.
        WebViewAuthenticationFragment result = new WebViewAuthenticationFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(WebViewAuthenticationFragment object)
    {
        // get is called on every binding each time injectMembers runs. Whether a field receives a
        // shared or a new object depends on how that binding was set up.
        object._entitlementService = _entitlementService.get();
        object._deviceUtils = _deviceUtils.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._webViewUtils = _webViewUtils.get();
        object._executor = _executor.get();
        object._httpUtils = _httpUtils.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._fontUtils = _fontUtils.get();
    }
}
