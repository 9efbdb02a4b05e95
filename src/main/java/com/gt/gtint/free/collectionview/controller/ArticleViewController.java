/*
 * Drives one article slot of a collection view. On the main thread, updateArticleDisplay chooses
 * one of four paths: run an update operation, show a paywall, download and parse the content, or
 * build a content controller and add its view to the ArticleView. Results come back through signal
 * handlers on operations and on article, authentication, entitlement and preview changes. Most
 * handlers post _updateArticleContentRunnable, so the decision is re-evaluated on the UI thread.
 * The operation fields and _sharedResources are read and cleared under the controller's own
 * monitor. Purge blockers and listeners added in the constructor and during download are released
 * in unloadController.
 */
package com.gt.gtint.free.collectionview.controller;

import android.content.res.Resources;
import android.view.View;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.LayoutType;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.view.ArticleView;
import com.gt.gtint.free.collectionview.view.EntityView;
import com.gt.gtint.free.collectionview.view.SplashScreenView;
import com.gt.gtint.free.content.MemoryManager;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.DynamicSizedImageHref;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.enums.AccessState;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.vo.ManifestJsonDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationBucket;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.download.DynamicContentDownloadAndParseOperationBucket;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.placeholder.peekaboo.PeekabooManager;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PerformanceLogger;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.CalledFromWrongThreadException;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Instances of this class are responsible for setting up the DynamicContent View for an article.
 */
public class ArticleViewController extends AbstractEntityViewController {
  /**
   * Maps operation states to splash-screen text: ACTIVE and COMPLETED share the downloading text,
   * PAUSED has its own, and other states have no entry.
   */
  private static final HashMap<OperationState, String> _splashScreenDownloadingTextMap =
      new HashMap<>();

  static {
    // The application context must already be available when this class is first loaded, since the
    // static block reads string resources then.
    final Resources res = MainApplication.getAppContext().getResources();
    final String downloadingString = res.getString(R.string.downloading);
    _splashScreenDownloadingTextMap.put(OperationState.ACTIVE, downloadingString);
    _splashScreenDownloadingTextMap.put(OperationState.COMPLETED, downloadingString);
    _splashScreenDownloadingTextMap.put(OperationState.PAUSED, res.getString(
                                                                 R.string.download_paused));
  }

  @Inject
  ViewControllerFactory _controllerFactory;
  @Inject
  MemoryManager _memoryManager;
  @Inject
  PurgeManager _purgeManager;
  @Inject
  PeekabooManager _peekabooManager;
  @Inject
  OperationFactory _operationFactory;
  @Inject
  NetworkUtils _networkUtils;
  @Inject
  EntitlementService _entitlementService;
  @Inject
  CollectionEvents _collectionEvents;
  @Inject
  SharedResourceUtils _sharedResourceUtils;

  private final Article _article;
  private List<SharedResource> _sharedResources = null;
  private final ArticleView _articleView;
  /**
   * Stays null until updateArticleDisplay succeeds; most delegating methods below do nothing
   * without it, and hasFinishedDownloading reports whether it exists.
   */
  private AbstractArticleContentViewController _contentController = null;
  private int _distanceFromFocusElement = Integer.MAX_VALUE;
  private boolean _visibleToUser = false;
  private OperationList _articleUpdateOperation = null;
  private OperationBucket _downloadAndParseOperation = null;
  /**
   * Written by signal handlers and read in updateArticleDisplay on the main thread; when true and
   * online, the next display pass starts an update operation instead of loading content.
   */
  private volatile boolean _needsArticleUpdate = true;

  /**
   * updateArticleDisplay returns true only when it has just created a content controller, and only
   * then are the memory manager's lifecycle windows invalidated.
   */
  private final Runnable _updateArticleContentRunnable = new Runnable()  {
    @Override
    public void run() {
      if (updateArticleDisplay()) {
        _memoryManager.onLifecycleWindowsInvalidated();
      }
    }
  };

  /**
   * Runs when the update operation is removed. On COMPLETED it clears _needsArticleUpdate before
   * re-posting, so the next pass goes to the paywall or content branch instead of starting another
   * update. On FAILED it hands the error to the splash screen.
   */
  private final Signal.Handler<Operation<OperationProgress>> _articleUpdateRemovedHandler
      = new Signal.Handler<Operation<OperationProgress>>() {
    @Override
    public void onDispatch(final Operation<OperationProgress> operation) {
      OperationState operationState = operation.getState();
      if(operationState == OperationState.COMPLETED) {
        DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Article (%s) is updated.", _article.getId());
        _needsArticleUpdate = false;
        _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
      } else if(operationState == OperationState.FAILED) {
        _threadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (getSplashScreenView() != null) {
              getSplashScreenView().setThrowable(operation.getThrowable());
            }
          }
        });
      }

      synchronized (ArticleViewController.this) {
        // The field is cleared only once the operation is done; updateArticleDisplay starts a new
        // update only while this field is null.
        if (_articleUpdateOperation != null && _articleUpdateOperation.isDone()) {
          _articleUpdateOperation.getRemovedSignal().remove(_articleUpdateRemovedHandler);
          _articleUpdateOperation = null;
        }
      }
    }
  };


  /**
   * Also invoked directly by downloadAndParseArticle right after registration, so an operation
   * that is already finished is handled at once.
   */
  private final Signal.Handler<Operation<OperationProgress>> _downloadAndParseRemovedHandler
      = new Signal.Handler<Operation<OperationProgress>>() {
    @Override
    public void onDispatch(final Operation<OperationProgress> operation) {
      boolean isDone = false;
      OperationState operationState = operation.getState();
      if(operationState == OperationState.COMPLETED) {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download completed: %s", DpsLog.getName(_article));
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Article (%s) is parsed and installed.",
            _article.getId());
        if (MainApplication.isPerformance()) {
          PerformanceLogger.endTimeStamp("ARTICLE_DOWNLOAD", "Article download for " +
              DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
        }
        // Skipped after destruction, so a late completion neither collects shared resources nor
        // touches the display.
        if (!_isDestroyed) {
          synchronized (ArticleViewController.this) {
            // Shared resources are collected only once. Each one gets a purge blocker owned by
            // this controller, which unloadController releases again.
            if (_sharedResources == null) {
              _sharedResources = new ArrayList<>();
              Map<String, SharedResource> sharedResources =
                  ((DynamicContentDownloadAndParseOperationBucket) operation).getSharedResources();
              for (SharedResource sharedResource : sharedResources.values()) {
                _sharedResources.add(sharedResource);
                _purgeManager.registerPurgeBlocker(sharedResource, ArticleViewController.this, false);
              }
            } else {
              DpsLog.d(DpsLogCategory.ARTICLE_CONTROLLER, "Shared resources were not null for article \"%s\"", _article.getId());
            }
          }
          _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
        }
      } else if(operationState == OperationState.FAILED) {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download failed: %s", DpsLog.getName(_article));
        if (MainApplication.isPerformance()) {
          PerformanceLogger.endTimeStamp("ARTICLE_DOWNLOAD", "Article download for " +
              DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
        }
        _threadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (getSplashScreenView() != null) {
              getSplashScreenView().setThrowable(operation.getThrowable());
            }
          }
        });
      }
      // onFinishedDownloading runs outside the lock, and only in the dispatch that detaches a
      // finished operation.
      synchronized (ArticleViewController.this) {
        if (_downloadAndParseOperation != null && _downloadAndParseOperation.isDone()) {
          _downloadAndParseOperation.getRemovedSignal().remove(_downloadAndParseRemovedHandler);
          _downloadAndParseOperation = null;
          isDone = true;
        }
      }
      if (isDone) {
        onFinishedDownloading();
      }
    }
  };

  /**
   * Dispatched both by the content controller's signal and directly from updateArticleDisplay. If
   * content is not ready and a splash screen exists, nothing happens until a later dispatch with
   * true. Otherwise it marks the element ready, hides the splash, registers dwell metering,
   * detaches itself and reports loading finished.
   */
  private final Signal.Handler<Boolean> _articleContentReadyToDisplayHandler
      = new Signal.Handler<Boolean>() {
    @Override
    public void onDispatch(final Boolean isReadyToBeDisplayed) {
      _threadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (isReadyToBeDisplayed || getSplashScreenView() == null) {
            getCollectionElement().setReady(true);
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Article Rendered: %s", _article.getTitle());
            if (MainApplication.isPerformance()) {
              PerformanceLogger.timeStamp("ARTICLE_RENDER", "Render of " + DpsLog.getName
                  (_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
            }
            hideSplashScreen(SplashScreenView.AnimationType.TWO_STAGE_FADE_AND_HIDE);
            _collectionContext.getMeteringDwellManager().registerDisplayedElement(_collectionElement);
            _contentController
                .removeReadyToDisplayHandler(_articleContentReadyToDisplayHandler);
            onFinishedLoading();
          }
        }
      });
    }
  };

  private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler =
      new Signal.Handler<List<PropertyChange<Article>>>()  {
        @Override
        public void onDispatch(final List<PropertyChange<Article>> propertyChange) {
          for (PropertyChange<Article> change: propertyChange) {
            // Only an "accessState" change triggers a re-evaluation; other property changes in the
            // batch are ignored.
            if ("accessState".equals(change.getPropertyName())) {
              _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
            }
          }
        }
  };

  private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler
      = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
    @Override
    public void onDispatch(final List<PropertyChange<AuthenticationModel>> data) {
      for (PropertyChange<AuthenticationModel> propertyChange : data) {
        // Metrics are refreshed on every sign-in change, but a forced update happens only when the
        // user is now signed in and the article is not FREE.
        if ("isSignedIn".equals(propertyChange.getPropertyName())) {
          _collectionEvents.updateMetrics(_collectionContext.getCollection());
          if (_authenticationModel.isSignedIn() && _article.getAccessState() != AccessState.FREE) {
              _needsArticleUpdate = true;
              _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
          }
        } else if ("hasAuthentication".equals(propertyChange.getPropertyName())) {
          _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
        }
      }
    }
  };

  private final Signal.Handler<List<String>> _entitlementsChangedHandler =
      new Signal.Handler<List<String>>()  {
        @Override
        public void onDispatch(final List<String> productIds) {
          // Combines the article's and the collection's product ids. For example, if changed ids
          // are ["a"], the article has ["b"] and the collection has ["a"], the lists are not
          // disjoint, so the article is marked for update.
          List<String> articleProductIds = new ArrayList<>(_article.getProductIds());
          articleProductIds.addAll(_collectionElement.getCollection().getProductIds());
          if (!Collections.disjoint(productIds, articleProductIds)) {
              _needsArticleUpdate = true;
              _collectionEvents.updateMetrics(_collectionContext.getCollection());
              _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
          }
        }
      };

  private final Signal.Handler<Boolean> _previewsDepletedHandler
      = new Signal.Handler<Boolean>()  {

    @Override
    public void onDispatch(final Boolean previewsDepleted) {
      _threadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Applies only when previews are depleted and this article cannot be previewed; the
          // content controller is then torn down and nulled, so a later display pass can decide
          // again.
          if (previewsDepleted && !_article.canPreview()) {
            //download should not be made available for this article.
            cancelDownloadAndParse();
            if (_contentController != null) {
              View articleView = _contentController.getView();
              _articleView.removeView(articleView);
              _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
              _contentController.unloadController();
              _contentController = null;
              _memoryManager.onLifecycleWindowsInvalidated();
            }
          }
        }
      });
    }
  };

  ArticleViewController(final CollectionContext collectionContext,
                        final CollectionElement collectionElement,
                        final Article article,
                        final int distanceFromFocusCollectionElement,
                        int oldStateViewableElementIndex,
                        boolean visibleToUser,
                        boolean preventContentLoading,
                        ViewFactory viewFactory,
                        BackgroundExecutor backgroundExecutor,
                        ThreadUtils threadUtils,
                        DeviceUtils deviceUtils,
                        SignalFactory signalFactory,
                        ArticleViewUtils articleViewUtils) {
    super(collectionContext, collectionElement, article, distanceFromFocusCollectionElement,
        oldStateViewableElementIndex, preventContentLoading, viewFactory, backgroundExecutor,
        threadUtils, deviceUtils, signalFactory);

    // A null collectionElement is rejected before injection, because the steps below dereference
    // it.
    if (collectionElement == null) {
      throw new IllegalArgumentException("Article must not be null");
    }

    // Injection must happen before the next lines, which use _purgeManager, _entitlementService
    // and other injected fields.
    MainApplication.getApplication().getApplicationGraph().inject(this);

    _article = article;
    _distanceFromFocusElement = distanceFromFocusCollectionElement;
    _visibleToUser = visibleToUser;
    _articleView = _viewFactory.createArticleView(_collectionContext.getActivity());

    // This purge blocker on the article is released in unloadController.
    _purgeManager.registerPurgeBlocker(_article, this, false);
    _article.getChangedSignal().add(_articleChangeHandler);
    _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);

    _needsArticleUpdate = articleViewUtils.needsUpdateOperation(_article, _collectionElement.getCollection());
    _entitlementService.getPreviewsDepletedSignal().add(_previewsDepletedHandler);
    _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);

    // The first display decision is made in the constructor, so the controller must be constructed
    // on the main thread, or updateArticleDisplay throws.
    updateArticleDisplay();
  }

  @Override
  public void setMaxDimensions(final Dimension maxDimension, final int visibleQueuePosition) {
    super.setMaxDimensions(maxDimension, visibleQueuePosition);
    if (_contentController != null) {
      _contentController.setMaxDimensions(_maxDimension, visibleQueuePosition);
    }
  }

  /**
   * Returns true only when this call created the content controller. It does nothing once a
   * controller exists or after destruction, and it must run on the main thread.
   */
  boolean updateArticleDisplay() {
    boolean retVal = false;
    if (!_threadUtils.isMainThread()) {
      throw new CalledFromWrongThreadException("Must update display on main thread");
    }
    if (_contentController == null && !_isDestroyed) {
      final boolean isOnline = _networkUtils.isOnline();
      // The && binds tighter than ||, so a shell article starts an update even offline, while a
      // non-shell article needs both the update flag and a connection.
      if (_article.isShell() || _needsArticleUpdate && isOnline) {
        // At most one update operation exists at a time; calls made while it runs change nothing.
        if (_articleUpdateOperation == null) {
          showSplashScreen(true);
          _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
          _articleUpdateOperation = _operationFactory.createDynamicContentUpdateOperationList(
              _article, _collectionElement.getCollection());
          if (getSplashScreenView() != null) {
            getSplashScreenView().setOperation(_articleUpdateOperation, null);
          }
          _articleUpdateOperation.getRemovedSignal().add(_articleUpdateRemovedHandler);
          // The operation was just created here, so a double start is only logged and not
          // rethrown.
          try {
            _articleUpdateOperation.start(_backgroundExecutor);
          } catch (Operation.DoubleStartException e) {
            DpsLog.wtf(DpsLogCategory.ARTICLE_UPDATE, e,
                "We just created this Operation, it should not be possible to double start it.");
          }
        }
      } else {
        final AccessState articleAccessState = _article.getAccessState();
        // Both entitlement checks receive true when offline. The paywall shows only if neither the
        // collection nor the article is entitled and the article is PROTECTED, or METERED without
        // a preview.
        if (!_collectionElement.getCollection().isEntitled(!_networkUtils.isOnline())
            && !_article.isEntitled(!_networkUtils.isOnline())
            && (articleAccessState == AccessState.PROTECTED
            || articleAccessState == AccessState.METERED && !_article.canPreview())) {
          showPaywall();
          _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
        } else {
          hidePaywall();
          boolean readyToShowController;
          ManifestJsonDescriptor manifestJson = _article.getManifestJson();
          // Content can be shown only when the article is installed, its shared-resource objects
          // are downloaded, a manifest exists or it was sideloaded, and it is parsed.
          boolean isBaseArticleInstalled = _article.isInstalled()
          && _article.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
          readyToShowController = isBaseArticleInstalled
                  && (manifestJson != null || _article.isSideloaded())
                  && _article.isParsed();

          if (readyToShowController && !_preventContentLoading) {
            synchronized (this) {
              // A null result means the shared resources could not be obtained, so the article is
              // treated as not installed: the splash is shown and a download starts.
              if (_sharedResources == null){
                _sharedResources = _sharedResourceUtils.getInstalledSharedResources(manifestJson, ArticleViewController.this, isOnline, _purgeManager);
                if (_sharedResources == null) {
                  readyToShowController = false;
                  isBaseArticleInstalled = false;
                }
              }
            }
            if (readyToShowController) {
              DynamicContentContext dynamicContentContext =
                  new DynamicContentContext(_collectionElement, _article, _sharedResources);
              _contentController = _controllerFactory.createArticleContentViewController(_collectionContext, dynamicContentContext, _distanceFromFocusElement, _visibleToUser);
              if (_contentController instanceof HtmlArticleContentViewController) {
                showSplashScreen(false);
              }

              _contentController
                  .addReadyToDisplayHandler(_articleContentReadyToDisplayHandler);
              // Dispatching the current readiness at once lets already-ready content replace the
              // splash without waiting for a signal.
              _articleContentReadyToDisplayHandler
                  .onDispatch(_contentController.isReadyToDisplay());
              _contentController.setMaxDimensions(_maxDimension, getViewableElementIndex());
              // Index 0 puts the content view first in the child order, so views added earlier,
              // such as the splash, stay drawn over it.
              _articleView.addView(_contentController.getView(), 0);
              retVal = true;
            }
          }
          if (!readyToShowController) {
            // The splash is shown only when base content is missing; otherwise the download runs
            // behind whatever is already on screen.
            if (!isBaseArticleInstalled) {
              showSplashScreen(true);
            }
            downloadAndParseArticle();
          }
        }
      }
    }
    return retVal;
  }

  /**
   * Does nothing while content loading is prevented. Only one download request is made while
   * _downloadAndParseOperation is set, and the handler is run immediately on the returned
   * operation.
   */
  private void downloadAndParseArticle() {
    if (!_preventContentLoading) {
      DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download started: %s", DpsLog.getName(_article));
      if (MainApplication.isPerformance()) {
        PerformanceLogger.startTimeStamp("ARTICLE_DOWNLOAD", "Article download for " + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
      }
      synchronized (this) {
        if (_downloadAndParseOperation == null) {
          _downloadAndParseOperation = (OperationBucket) _collectionContext.getCollectionDownloadManager().requestArticleDownload(_collectionContext.getCollection(), _collectionElement, _article, getViewableElementIndex(), false);
          _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
          if (getSplashScreenView() != null) {
            getSplashScreenView().setOperation(_downloadAndParseOperation, _splashScreenDownloadingTextMap);
          }
          _downloadAndParseOperation.getRemovedSignal().add(_downloadAndParseRemovedHandler);
          _downloadAndParseRemovedHandler.onDispatch(_downloadAndParseOperation);
        }
      }
    }
  }

  private void cancelDownloadAndParse() {
    synchronized (this) {
      if (_downloadAndParseOperation != null) {
        // The handler is detached first, so the completion logic never runs for an operation this
        // controller abandons; a running request is also cancelled in the download manager.
        _downloadAndParseOperation.getRemovedSignal().remove(_downloadAndParseRemovedHandler);
        if (!_downloadAndParseOperation.isDone()) {
          _collectionContext.getCollectionDownloadManager().cancelDownloadRequest(_collectionElement);
        }
        _downloadAndParseOperation = null;
      }
    }
  }


  /**
   * Detaches every listener this class added, cancels work, and releases all purge blockers,
   * including the one for each shared resource.
   */
  @Override
  public void unloadController() {
    // The superclass is unloaded first, then listeners are detached, the download is cancelled and
    // the content controller is unloaded, before the purge blockers are released.
    super.unloadController();
    final CollectionElement collectionElement = getCollectionElement();
    if (collectionElement != null) {
      collectionElement.setReady(false);
    }
    _article.getChangedSignal().remove(_articleChangeHandler);
    _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
    _entitlementService.getPreviewsDepletedSignal().remove(_previewsDepletedHandler);
    _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
    _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
    cancelDownloadAndParse();
    if (_contentController != null) {
      _contentController.unloadController();
    }
    _purgeManager.unregisterPurgeBlocker(_article, ArticleViewController.this, false, true);

    // Releases the blocker added for each shared resource, whether it came from the download
    // handler or from getInstalledSharedResources, then clears the list.
    synchronized (this) {
      if (_sharedResources != null) {
        for (SharedResource resource : _sharedResources) {
          _purgeManager.unregisterPurgeBlocker(resource, this, false, true);
        }
        _sharedResources = null;
      }
    }
  }

  @Override
  void setDistanceFromFocusCollectionElement(final int distanceFromCurrent,
                                                    final boolean visibleToUser) {
    super.setDistanceFromFocusCollectionElement(distanceFromCurrent, visibleToUser);
    // The values are stored so that a content controller created later starts with them; without a
    // controller, a display pass is posted instead.
    _distanceFromFocusElement = distanceFromCurrent;
    _visibleToUser = visibleToUser;
    if (_contentController != null) {
      _contentController.setDistanceFromFocusArticle(distanceFromCurrent, visibleToUser);
    } else {
      // Content for this article is not created yet; retry on the UI thread.
      _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
    }
  }


  @Override
  public void setFragmentAdded(final boolean fragmentAdded) {
    super.setFragmentAdded(fragmentAdded);
    if (_contentController != null) {
      _contentController.setFragmentAdded(fragmentAdded);
    }
  }

  @Override
  void updateFlattenedArticlePosition(int offset) {

    // Only horizontal layouts react. A negative offset positions the article at its LAST boundary
    // and a positive one at FIRST; for example, an offset of -1 gives LAST, and 0 leaves the
    // position unchanged.
    if (offset != 0 && _article.getLayoutPolicy() == LayoutType.HORIZONTAL) {
      NavigationController navController = _collectionContext.getNavigationController();

      NavigationController.ArticleBoundary articleBoundary =
          offset < 0 ? NavigationController.ArticleBoundary.LAST : NavigationController.ArticleBoundary.FIRST;

      navController.setArticlePosition(_collectionElement, articleBoundary);
    }
  }


  @Override
  void setImmediateVisibility(final boolean visible) {
    super.setImmediateVisibility(visible);
    // Forwarded only on an actual change, so repeated calls with the same value are ignored.
    if (_visibleToUser != visible) {
       _visibleToUser = visible;
      if (_contentController != null) {
        _contentController.setImmediateVisibility(visible);
      }
    }
  }

  @Override
  void onLifecycleUpdateStarting() {
    if (_contentController != null) {
      _contentController.onLifecycleUpdateStarting();
    }
  }


  @Override
  void updateWindowSize(final WindowSize windowSize) {
    // Without content, the article still takes one vertical slice of the window, so the positions
    // of later elements do not shift.
    if (_contentController == null) {
      windowSize.consumeVerticalSlice();
    } else {
      _contentController.updateWindowSize(windowSize);
    }
  }

  @Override
  boolean addMemoryEstimate(final WindowLocation windowLocation) {
    // Reports true when no content controller exists, since there is no content memory to
    // estimate.
    return _contentController == null || _contentController.addMemoryEstimate(windowLocation);
  }

  @Override
  void setContentLifecycle(final WindowLocation windowLocation, final IContentLifecycle.LifecycleState state) {
    if (_contentController != null) {
      _contentController.setContentLifecycle(windowLocation, state);
    }
  }

  @Override
  boolean hasFinishedDownloading() {
    // Downloading counts as finished only once a content controller exists, which requires
    // installed, parsed content and its shared resources.
    return _contentController != null;
  }

  @Override
  boolean hasFinishedLoading() {
    return _collectionElement != null && _collectionElement.isReady();
  }

  @Override
  void setPreventContentLoading(boolean preventContentLoading) {
    boolean oldValue = _preventContentLoading;

    super.setPreventContentLoading(preventContentLoading);

    // Only a change from prevented to allowed triggers a new display pass; other transitions just
    // update the superclass flag.
    if (oldValue && !preventContentLoading) {
      _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
    }
  }

  @Override
  protected String getSplashScreenTitle() {
    return _article.getTitle();
  }

  @Override
  protected String getPaywallTitle() {
    return _article.getTitle();
  }

  @Override
  protected String getAuthor() {
    return _article.getAuthor();
  }

  @Override
  protected DynamicSizedImageHref getThumbnailUrl() {
    return _article.getDynamicThumbnailHref();
  }

  @Override
  public void setArticleScaleToDefault() {
    if (_contentController != null) {
      _contentController.setContentScaleToDefault();
    }
  }

  /**
   * Returns the same ArticleView created in the constructor; the content view is added to it as
   * its first child.
   */
  @Override
  public EntityView getView() {
    return _articleView;
  }

}
