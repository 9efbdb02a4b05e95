/*
 * Wires OverlayFactory into a Dagger 1 object graph. The constructor registers the provider and
 * members keys, attach asks the Linker for one binding per dependency, and getDependencies reports
 * those bindings so the graph can link them. get then builds a new OverlayFactory and fills its
 * nine fields through injectMembers. attach must run before get or injectMembers, because every
 * binding field stays null until then.
 */
package com.gt.gtint.free.content.overlays;

import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.content.MediaPlaybackManager;
import com.gt.gtint.free.content.RendererFactory;
import com.gt.gtint.free.image.BitmapFactory;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.BitmapUtils;
import com.gt.gtint.free.utils.MediaUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for the OverlayFactory class, which is used to create overlay views.
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory> implements MembersInjector<OverlayFactory>, Provider<OverlayFactory> {
    /**
     * Each field holds the linker's handle for one dependency. It is turned into an instance only
     * when injectMembers calls get on it.
     */
    private Binding<RendererFactory> _rendererFactory;
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<BitmapUtils> _bitmapUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<MediaUtils> _mediaUtils;

    public OverlayFactory$$InjectAdapter() {
        // The true argument marks this binding as a singleton, matching the @Singleton on
        // OverlayFactory. The key with the members/ prefix identifies injection into an existing
        // instance.
        super("com.gt.gtint.free.content.overlays.OverlayFactory", "members/com.gt.gtint.free.content.overlays.OverlayFactory", true, OverlayFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        // Every request names OverlayFactory.class as the requiring type and uses this class's
        // loader to find the dependency's binding. The nine requests follow the same pattern.
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.gt.gtint.free.content.RendererFactory", OverlayFactory.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.ArticleViewUtils", OverlayFactory.class, getClass().getClassLoader());
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.gt.gtint.free.image.BitmapFactory", OverlayFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", OverlayFactory.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", OverlayFactory.class, getClass().getClassLoader());
        _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.gt.gtint.free.utils.BitmapUtils", OverlayFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", OverlayFactory.class, getClass().getClassLoader());
        _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.gt.gtint.free.content.MediaPlaybackManager", OverlayFactory.class, getClass().getClassLoader());
        _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.gt.gtint.free.utils.MediaUtils", OverlayFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All nine bindings go into injectMembersBindings, because OverlayFactory receives them
        // through field injection rather than a constructor. getBindings is left untouched.
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_bitmapUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_mediaUtils);
    }

    @Override
    public OverlayFactory get() {
        // The no-argument constructor leaves every injected field null, so the object is usable
        // only after injectMembers returns.
        OverlayFactory result = new OverlayFactory();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(OverlayFactory object) {
        // Each assignment calls get on its linked binding at injection time. The field names match
        // those of OverlayFactory, so a renamed field there must be renamed here too.
        object._rendererFactory = _rendererFactory.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._threadUtils = _threadUtils.get();
        object._signalFactory = _signalFactory.get();
        object._bitmapUtils = _bitmapUtils.get();
        object._executor = _executor.get();
        object._mediaManager = _mediaManager.get();
        object._mediaUtils = _mediaUtils.get();
    }
}
