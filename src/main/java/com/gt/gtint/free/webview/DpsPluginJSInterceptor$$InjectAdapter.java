package com.gt.gtint.free.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for the {@link javax.inject.Inject @Inject} annotated no-arguments constructor of DpsPluginJSInterceptor.
 */
public final class DpsPluginJSInterceptor$$InjectAdapter
        extends Binding<DpsPluginJSInterceptor> implements  Provider<DpsPluginJSInterceptor>
{
    /**
     * InjectAdapter, constructor.
     */
    public DpsPluginJSInterceptor$$InjectAdapter ()
    {
        super( "com.gt.gtint.free.webview.DpsPluginJSInterceptor",
                "members/com.gt.gtint.free.webview.DpsPluginJSInterceptor", true,
                DpsPluginJSInterceptor.class
        );
    }

    /**
     * Create an object instance.
     */
    @Override
    public DpsPluginJSInterceptor get ()
    {
        // There are no injected fields, so this binding does no members injection.
        DpsPluginJSInterceptor target = new DpsPluginJSInterceptor();
        return target;
    }
}
