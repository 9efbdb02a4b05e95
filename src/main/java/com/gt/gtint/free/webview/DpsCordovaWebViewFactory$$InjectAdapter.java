/*
 * Builds DpsCordovaWebViewFactory through Dagger 1 by resolving two bindings: a BackgroundExecutor
 * passed to the constructor and an ExtensibilityUtils written into a field. attach asks the Linker
 * for both bindings, getDependencies reports them, and get constructs the object and then injects
 * its field. attach must run before get or injectMembers, because both binding fields are null
 * until it does.
 */
package com.gt.gtint.free.webview;

import com.gt.gtint.free.utils.ExtensibilityUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for the {@link javax.inject.Inject @Inject} annotated constructor and fields of DpsCordovaWebViewFactory.
 */
public final class DpsCordovaWebViewFactory$$InjectAdapter
        extends Binding<DpsCordovaWebViewFactory> implements MembersInjector<DpsCordovaWebViewFactory>, Provider<DpsCordovaWebViewFactory>
{
    private Binding<BackgroundExecutor> executorBinding;
    private Binding<ExtensibilityUtils> extensibilityUtilsBinding;

    /**
     * InjectAdapter, constructor.
     */
    public DpsCordovaWebViewFactory$$InjectAdapter ()
    {
        // The arguments are the provide key, the members key, the singleton flag (true, matching
        // the class's @Singleton) and the class that needs the binding.
        super( "com.gt.gtint.free.webview.DpsCordovaWebViewFactory",
                "members/com.gt.gtint.free.webview.DpsCordovaWebViewFactory", true,
                DpsCordovaWebViewFactory.class
        );
    }

    /**
     * InjectAdapter, attach.
     *
     * @param linker
     *         Linker, a Linker
     */
    @Override
    @SuppressWarnings( "unchecked" )
    public void attach( Linker linker ) {
        // The requested keys are the fully qualified type names, so they must match the keys under
        // which those types are bound.
        executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding( "com.gt.gtint.free.utils.concurrent.BackgroundExecutor", DpsCordovaWebViewFactory.class, getClass()
                .getClassLoader() );
        extensibilityUtilsBinding = (Binding<ExtensibilityUtils>) linker.requestBinding( "com.gt.gtint.free.utils.ExtensibilityUtils", DpsCordovaWebViewFactory.class, getClass()
                .getClassLoader() );
    }
    /**
     * InjectAdapter, getDependencies: the constructor and member bindings.
     *
     * @param getBindings Set
     */
    @Override
    public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
    {
        // The executor is a constructor argument, so it goes in the get set.
        getBindings.add( executorBinding );
        // The extensibility utils are a field injection, so they go in the members set.
        injectMembersBindings.add( extensibilityUtilsBinding );
    }

    /**
     * Create an object instance.
     */
    @Override
    public DpsCordovaWebViewFactory get ()
    {
        DpsCordovaWebViewFactory target = new DpsCordovaWebViewFactory( executorBinding.get() );
        // The field has to be set before the factory is returned, because createDpsCordovaWebView
        // reads _extensibilityUtils on every call.
        injectMembers( target );
        return target;
    }

    /**
     * Inject the members if any.
     */
    @Override
    public void injectMembers ( DpsCordovaWebViewFactory  target )
    {
        target._extensibilityUtils = extensibilityUtilsBinding.get();
    }
}
