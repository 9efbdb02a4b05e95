/*
 * Dagger members-injection binding for WebOverlayView. attach looks up two bindings through the
 * Linker, getDependencies reports both as members-injection dependencies, and injectMembers uses
 * them to fill an instance. attach has to run before injectMembers, because both binding fields
 * stay null until then.
 */
package com.gt.gtint.free.content.overlays.web;

import com.gt.gtint.free.content.delegates.ContentLifecycleDelegateFactory;
import com.gt.gtint.free.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for @Inject annotated members on {@link com.gt.gtint.free.content.overlays.web.WebOverlayView}
 */
public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView> implements MembersInjector<WebOverlayView> {
    private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
    private Binding<DpsAbstractWebView> supertype;

    public WebOverlayView$$InjectAdapter() {
        // The null provide key means this binding only injects members into existing objects and
        // never creates instances. The false flag marks it as not a singleton.
        super(null, "members/com.gt.gtint.free.content.overlays.web.WebOverlayView", false, WebOverlayView.class);
    }

    /**
     * Links the dependencies.
     */
    @Override
    public void attach(Linker linker) {
        _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.gt.gtint.free.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class, getClass().getClassLoader());
        // The extra flags let the superclass have no @Inject members of its own and mark this as a
        // library lookup.
        supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.gt.gtint.free.webview.DpsAbstractWebView", WebOverlayView.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Gets the set of dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_contentLifecycleDelegateFactory);
        injectMembersBindings.add(supertype);
    }

    /**
     * Inject.
     */
    @Override
    public void injectMembers(WebOverlayView object) {
        // The subclass field is set first, and then the superclass binding fills the inherited
        // @Inject members on the same object.
        object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
        supertype.injectMembers(object);
    }
}
