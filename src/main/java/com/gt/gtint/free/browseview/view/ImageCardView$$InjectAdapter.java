/*
 * Fills the dependencies of an ImageCardView through Dagger's runtime graph. attach asks the
 * Linker for one binding per injected service, plus the members binding of CardView.
 * getDependencies reports those same thirteen bindings back to the graph. injectMembers takes an
 * instance from each service binding and stores it in the matching ImageCardView field, then hands
 * the object to the CardView binding. attach must run before either of the other methods, because
 * every binding field is null until it does.
 */
package com.gt.gtint.free.browseview.view;

import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.analytics.BannerEvents;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationManager;
import com.gt.gtint.free.operation.download.ApplicationDownloadManager;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of ImageCardView. Injects the local members
 * and then delegates to the superclass binding.
 */
public final class ImageCardView$$InjectAdapter extends Binding<ImageCardView> implements MembersInjector<ImageCardView> {
    private Binding<SettingsService> _settingsService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ArticleEvents> _articleEvents;
    private Binding<BannerEvents> _bannerEvents;
    private Binding<FontUtils> _fontUtils;
    private Binding<OperationManager> _operationManager;
    private Binding<ApplicationDownloadManager> _downloadManager;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<OperationFactory> _operationFactory;
    /**
     * Binding that injects the members CardView declares. It is used last in injectMembers, so
     * inherited fields are filled after this class's own.
     */
    private Binding<CardView> supertype;

    public ImageCardView$$InjectAdapter() {
        // The provide key is null, so this binding can only inject members and never constructs an
        // ImageCardView. The "members/" prefix keys it for member injection, and false marks it as
        // not a singleton.
        super(null, "members/com.gt.gtint.free.browseview.view.ImageCardView", false, ImageCardView.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Every request names ImageCardView.class as the class requiring the binding and uses this
        // adapter's class loader to resolve the bound type.
        _settingsService = (Binding<SettingsService>)linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", ImageCardView.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", ImageCardView.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", ImageCardView.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", ImageCardView.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("com.gt.gtint.free.analytics.CollectionEvents", ImageCardView.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>)linker.requestBinding("com.gt.gtint.free.analytics.ArticleEvents", ImageCardView.class, getClass().getClassLoader());
        _bannerEvents = (Binding<BannerEvents>)linker.requestBinding("com.gt.gtint.free.analytics.BannerEvents", ImageCardView.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>)linker.requestBinding("com.gt.gtint.free.utils.FontUtils", ImageCardView.class, getClass().getClassLoader());
        _operationManager = (Binding<OperationManager>)linker.requestBinding("com.gt.gtint.free.operation.OperationManager", ImageCardView.class, getClass().getClassLoader());
        _downloadManager = (Binding<ApplicationDownloadManager>)linker.requestBinding("com.gt.gtint.free.operation.download.ApplicationDownloadManager", ImageCardView.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils", ImageCardView.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.gt.gtint.free.operation.OperationFactory", ImageCardView.class, getClass().getClassLoader());
        // The trailing false and true are Linker.requestBinding's mustHaveInjections and library
        // flags. They let the CardView members binding link even if CardView itself declares no
        // injected fields.
        supertype = (Binding<CardView>)linker.requestBinding("members/com.gt.gtint.free.browseview.view.CardView", ImageCardView.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Collects the bindings this binding depends on.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All thirteen bindings go into injectMembersBindings and none into getBindings, because
        // this adapter only assigns fields and never calls a constructor.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_articleEvents);
        injectMembersBindings.add(_bannerEvents);
        injectMembersBindings.add(_fontUtils);
        injectMembersBindings.add(_operationManager);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects this binding's local members.
     */
    @Override
    public void injectMembers(ImageCardView object) {
        // Each get() returns whatever its binding provides. The assignments need ImageCardView's
        // injected fields to be visible within this package, which is why those fields are not
        // private.
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._executor = _executor.get();
        object._threadUtils = _threadUtils.get();
        object._collectionEvents = _collectionEvents.get();
        object._articleEvents = _articleEvents.get();
        object._bannerEvents = _bannerEvents.get();
        object._fontUtils = _fontUtils.get();
        object._operationManager = _operationManager.get();
        object._downloadManager = _downloadManager.get();
        object._deviceUtils = _deviceUtils.get();
        object._operationFactory = _operationFactory.get();
        // Runs after the local assignments, so CardView's injected members are filled on the same
        // object in the same call.
        supertype.injectMembers(object);
    }
}
