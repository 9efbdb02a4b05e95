/*
 * Builds and fills an OperationFactory for the Dagger object graph by plain field assignment
 * rather than reflection. The linker calls attach first, which looks up one binding for each
 * dependency by its type's key. getDependencies then reports those bindings so the graph can link
 * and check them. After that, get makes a new instance and hands it to injectMembers, which copies
 * each binding's current value into the matching field. The bindings stay null until attach has
 * run, so get and injectMembers work only after linking.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.analytics.SearchEvents;
import com.gt.gtint.free.articlemodel.parser.ArticleXmlReader;
import com.gt.gtint.free.articlemodel.parser.DynamicContentManifestXmlReader;
import com.gt.gtint.free.articlemodel.parser.FolioXmlReader;
import com.gt.gtint.free.articlemodel.parser.ManifestJsonReader;
import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.downloadmanager.DpsDownloadManager;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects the members of {@link OperationFactory} without reflection.
 */
public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory> implements MembersInjector<OperationFactory>, Provider<OperationFactory> {
  /**
   * One binding per injected field of OperationFactory, all set together in attach and read in
   * injectMembers; each is null before attach runs.
   */
  private Binding<ObjectGraph> _applicationGraph;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ArticleXmlReader> _articleXmlReader;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<DynamicContentManifestXmlReader> _manifestXmlReader;
  private Binding<DpsDownloadManager> _downloadManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<StreamFactory> _streamFactory;
  private Binding<ManifestJsonReader> _manifestJsonReader;
  private Binding<SettingsService> _settingsService;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<SearchEvents> _searchEvents;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public OperationFactory$$InjectAdapter() {
    // The first key is used when OperationFactory itself is requested and the second when only its
    // members are injected. The true flag marks the binding as singleton, matching the @Singleton
    // annotation on OperationFactory.
    super("com.gt.gtint.free.operation.OperationFactory", "members/com.gt.gtint.free.operation.OperationFactory", true, OperationFactory.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each lookup uses the dependency's fully qualified type name as its key and names
    // OperationFactory as the class that needs it. The cast is unchecked, so a binding of the
    // wrong type shows up only when its value is later assigned to a field.
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", OperationFactory.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.gt.gtint.free.utils.DatabaseUtils", OperationFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils", OperationFactory.class, getClass().getClassLoader());
    _articleXmlReader = (Binding<ArticleXmlReader>) linker.requestBinding("com.gt.gtint.free.articlemodel.parser.ArticleXmlReader", OperationFactory.class, getClass().getClassLoader());
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.gt.gtint.free.articlemodel.parser.FolioXmlReader", OperationFactory.class, getClass().getClassLoader());
    _manifestXmlReader = (Binding<DynamicContentManifestXmlReader>) linker.requestBinding("com.gt.gtint.free.articlemodel.parser.DynamicContentManifestXmlReader", OperationFactory.class, getClass().getClassLoader());
    _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding("com.gt.gtint.free.downloadmanager.DpsDownloadManager", OperationFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", OperationFactory.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.gt.gtint.free.utils.FileUtils", OperationFactory.class, getClass().getClassLoader());
    _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.gt.gtint.free.utils.factories.StreamFactory", OperationFactory.class, getClass().getClassLoader());
    _manifestJsonReader = (Binding<ManifestJsonReader>) linker.requestBinding("com.gt.gtint.free.articlemodel.parser.ManifestJsonReader", OperationFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", OperationFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.ArticleViewUtils", OperationFactory.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gt.gtint.free.signal.SignalFactory", OperationFactory.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.gt.gtint.free.analytics.SearchEvents", OperationFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.gt.gtint.free.analytics.CollectionEvents", OperationFactory.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.gt.gtint.free.utils.SharedResourceUtils", OperationFactory.class, getClass().getClassLoader());
  }

  /**
   * All eighteen bindings go into the members-injection set and none into the get set, because
   * OperationFactory's constructor takes no arguments and every dependency reaches it through a
   * field.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_applicationGraph);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_articleXmlReader);
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_manifestXmlReader);
    injectMembersBindings.add(_downloadManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_streamFactory);
    injectMembersBindings.add(_manifestJsonReader);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  @Override public OperationFactory get() {
    // Each call here creates a new instance and fills every field before returning it, so a caller
    // never receives a half-injected factory.
    OperationFactory result = new OperationFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Fields are assigned directly, which is possible only because they are package-private and this
   * adapter shares their package. Each binding's get decides whether the dependency is new or
   * reused. If attach has not run, the first line throws a NullPointerException.
   */
  @Override public void injectMembers(OperationFactory object) {
    object._applicationGraph = _applicationGraph.get();
    object._executor = _executor.get();
    object._databaseUtils = _databaseUtils.get();
    object._deviceUtils = _deviceUtils.get();
    object._articleXmlReader = _articleXmlReader.get();
    object._folioXmlReader = _folioXmlReader.get();
    object._manifestXmlReader = _manifestXmlReader.get();
    object._downloadManager = _downloadManager.get();
    object._threadUtils = _threadUtils.get();
    object._fileUtils = _fileUtils.get();
    object._streamFactory = _streamFactory.get();
    object._manifestJsonReader = _manifestJsonReader.get();
    object._settingsService = _settingsService.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._signalFactory = _signalFactory.get();
    object._searchEvents = _searchEvents.get();
    object._collectionEvents = _collectionEvents.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
