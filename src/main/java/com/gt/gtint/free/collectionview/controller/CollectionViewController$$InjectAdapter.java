/*
 * Injects the dependencies of an existing CollectionViewController by filling its fields, using
 * Dagger's Binding and MembersInjector contracts. The linker calls attach first, which looks up
 * one binding for each dependency key. getDependencies then reports those bindings as
 * members-injection dependencies, so the graph can check and link them before use. injectMembers
 * reads each binding's value into the matching controller field. attach must run before the other
 * two methods, because until then every binding field is null and both would fail with a
 * NullPointerException.
 */
package com.gt.gtint.free.collectionview.controller;

import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.content.MediaPlaybackManager;
import com.gt.gtint.free.content.MemoryManager;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationManager;
import com.gt.gtint.free.operation.download.ApplicationDownloadManager;
import com.gt.gtint.free.placeholder.peekaboo.PeekabooManager;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;
import com.gt.gtint.free.webview.DpsCordovaWebViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dependency injection access to {@link CollectionViewController}.
 */
@SuppressWarnings("unchecked")
public final class CollectionViewController$$InjectAdapter
        extends Binding<CollectionViewController>
        implements MembersInjector<CollectionViewController> {
    /**
     * Each field holds the binding for one controller field of the same name; only attach assigns
     * them, and injectMembers reads them.
     */
    private Binding<BackgroundExecutor> _executor;
    private Binding<EntityFactory> _entityFactory;
    private Binding<ViewFactory> _viewFactory;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<MemoryManager> _memoryManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<PeekabooManager> _peekabooManager;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<EntitlementService> _entitlementService;
    private Binding<CollectionViewUtils> _collectionViewUtils;
    private Binding<ApplicationDownloadManager> _applicationDownloadManager;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<DpsCordovaWebViewFactory> _webViewFactory;
    private Binding<PinManager> _pinManager;
    private Binding<OperationManager> _operationManager;
    private Binding<OperationFactory> _operationFactory;
    private Binding<DatabaseUtils> _databaseUtils;

    /**
     * Builds the binding that injects the controller's members.
     */
    public CollectionViewController$$InjectAdapter() {
        // No provide key is passed, so this binding only injects fields into a controller created
        // elsewhere and never constructs one; the members key names the controller class, the
        // false flag marks it as not a singleton, and the class object is recorded as the
        // requester.
        super(null, "members/com.gt.gtint.free.collectionview.controller.CollectionViewController", false, CollectionViewController.class);
    }

    /**
     * Called by the linker to resolve every dependency before any injection happens.
     */
    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified name of the field's type, and the unchecked cast relies
        // on that match; if a controller field changes type, its key string and cast here must
        // change with it, or the lookup and the assignment in injectMembers will disagree. The
        // controller class is passed as the requester so that a missing binding can be traced back
        // to it, and this adapter's class loader is used to load the requested types.
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", CollectionViewController.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.gt.gtint.free.model.factory.EntityFactory", CollectionViewController.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.gt.gtint.free.utils.factories.ViewFactory", CollectionViewController.class, getClass().getClassLoader());
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.ViewControllerFactory", CollectionViewController.class, getClass().getClassLoader());
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.gt.gtint.free.content.MemoryManager", CollectionViewController.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", CollectionViewController.class, getClass().getClassLoader());
        _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.gt.gtint.free.content.MediaPlaybackManager", CollectionViewController.class, getClass().getClassLoader());
        _peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("com.gt.gtint.free.placeholder.peekaboo.PeekabooManager", CollectionViewController.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", CollectionViewController.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", CollectionViewController.class, getClass().getClassLoader());
        _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.CollectionViewUtils", CollectionViewController.class, getClass().getClassLoader());
        _applicationDownloadManager = (Binding<ApplicationDownloadManager>) linker.requestBinding("com.gt.gtint.free.operation.download.ApplicationDownloadManager", CollectionViewController.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.gt.gtint.free.auth.AuthenticationModel", CollectionViewController.class, getClass().getClassLoader());
        _webViewFactory = (Binding<DpsCordovaWebViewFactory>) linker.requestBinding("com.gt.gtint.free.webview.DpsCordovaWebViewFactory", CollectionViewController.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.gt.gtint.free.collectionview.pinning.PinManager", CollectionViewController.class, getClass().getClassLoader());
        _operationManager = (Binding<OperationManager>) linker.requestBinding("com.gt.gtint.free.operation.OperationManager", CollectionViewController.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.gt.gtint.free.operation.OperationFactory", CollectionViewController.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.gt.gtint.free.utils.DatabaseUtils", CollectionViewController.class, getClass().getClassLoader());
    }

    /**
     * Tells the graph which bindings this adapter needs so they are linked before injection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eighteen bindings go into the members-injection set and none into the set for
        // bindings used by get, because this adapter only fills fields and never provides a
        // controller.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_peekabooManager);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_collectionViewUtils);
        injectMembersBindings.add(_applicationDownloadManager);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_webViewFactory);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_operationManager);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_databaseUtils);
    }

    /**
     * Assigns every dependency onto the given controller; the controller's fields must be visible
     * from this package, since they are set directly.
     */
    @Override
    public void injectMembers(CollectionViewController object) {
        // Each get call asks its binding for a value at the moment of injection, so the values the
        // controller receives depend on how each dependency is bound in the graph.
        object._executor = _executor.get();
        object._entityFactory = _entityFactory.get();
        object._viewFactory = _viewFactory.get();
        object._controllerFactory = _controllerFactory.get();
        object._memoryManager = _memoryManager.get();
        object._threadUtils = _threadUtils.get();
        object._mediaManager = _mediaManager.get();
        object._peekabooManager = _peekabooManager.get();
        object._networkUtils = _networkUtils.get();
        object._entitlementService = _entitlementService.get();
        object._collectionViewUtils = _collectionViewUtils.get();
        object._applicationDownloadManager = _applicationDownloadManager.get();
        object._authenticationModel = _authenticationModel.get();
        object._webViewFactory = _webViewFactory.get();
        object._pinManager = _pinManager.get();
        object._operationManager = _operationManager.get();
        object._operationFactory = _operationFactory.get();
        object._databaseUtils = _databaseUtils.get();
    }
}
