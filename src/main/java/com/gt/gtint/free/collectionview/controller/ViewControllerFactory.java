/*
 * Builds the view controllers, contexts and managers of the collection view, passing each one the
 * subset of injected services it needs so callers supply only runtime arguments. The injection
 * graph creates one shared factory and fills its fields after the empty constructor runs, so the
 * create methods work only after injection. createEntityViewController and
 * createArticleContentViewController pick a controller class from the content's runtime type and
 * flags, while the other methods each wrap a single constructor. createCollectionContext hands the
 * factory itself to the new context.
 */
package com.gt.gtint.free.collectionview.controller;

import android.support.v7.app.AppCompatActivity;

import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.analytics.BannerEvents;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.analytics.SearchEvents;
import com.gt.gtint.free.analytics.metrics.ReferralMetrics;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.CollectionFragment;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.paywall.MeteringDwellManager;
import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.content.overlays.binding.OverlayBindingActionService;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.operation.download.ApplicationDownloadManager;
import com.gt.gtint.free.operation.download.CollectionDownloadManager;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory to manage creation of ViewControllers to alleviate instance management and injection/dependency logic.
 */
@Singleton
public class ViewControllerFactory {

	/**
	 * The constructor stays empty because every dependency arrives through field injection after
	 * construction, so any use of the fields here would see null.
	 */
	@Inject
	public ViewControllerFactory() {
		// no-op
	}

	/**
	 * The fields are package-private rather than private so the injection adapter in this package
	 * can assign them directly. Each is set once during injection and then read by the create
	 * methods below.
	 */
	@Inject
	SignalFactory _signalFactory;
	@Inject
	ArticleViewUtils _articleViewUtils;
	@Inject
	SettingsService _settingsService;
	@Inject
	ThreadUtils _threadUtils;
	@Inject
	BackgroundExecutor _executor;
	@Inject
	DeviceUtils _deviceUtils;
	@Inject
	ViewFactory _viewFactory;
	@Inject
	NetworkUtils _networkUtils;
	@Inject
	CollectionEvents _collectionEvents;
	@Inject
	ArticleEvents _articleEvents;
	@Inject
	BannerEvents _bannerEvents;
	@Inject
	ReferralMetrics _referralMetrics;
	@Inject
	EntitlementService _entitlementService;
	@Inject
	AuthenticationModel _authenticationModel;
	@Inject
	PreferencesService _preferencesService;
	@Inject
	PurgeManager _purgeManager;
	@Inject
	SearchEvents _searchEvents;
	@Inject
	PinManager _pinManager;
	@Inject
	FontUtils _fontUtils;
	@Inject
	ChromeCustomization _chromeCustomization;

	/**
	 * Chooses the controller from the runtime type of the element's content: an Article yields an
	 * ArticleViewController, and a Collection yields a BrowseViewController. Any other type throws
	 * IllegalArgumentException naming that type. Only the article branch uses activelyViewed; for
	 * example, Collection content gets a BrowseViewController built without that flag.
	 */
	public AbstractEntityViewController createEntityViewController(CollectionContext parentContext, CollectionElement collectionElement,
	                                                               int distanceFromCollectionCenter, int viewIndex, boolean activelyViewed,
	                                                               boolean preventNewDownloads) {
		ContentElement<?> contentElement = collectionElement.getContentElement();
		if (contentElement instanceof Article) {
			return new ArticleViewController(parentContext, collectionElement, (Article) contentElement, distanceFromCollectionCenter,
					viewIndex, activelyViewed, preventNewDownloads, _viewFactory, _executor, _threadUtils, _deviceUtils, _signalFactory, _articleViewUtils);
		} else if (contentElement instanceof Collection) {
			return new BrowseViewController(parentContext, collectionElement, distanceFromCollectionCenter, viewIndex,
					preventNewDownloads, _threadUtils, _executor, _settingsService, _deviceUtils, _viewFactory,
					_networkUtils, _collectionEvents, _articleEvents, _bannerEvents, _signalFactory, _purgeManager,
					_authenticationModel, _searchEvents, _pinManager, _chromeCustomization);
		} else {
			// The exception message carries only the simple class name of the unhandled content.
			throw new IllegalArgumentException("Unhandled collection element type: " + contentElement.getClass().getSimpleName());
		}
	}

	/**
	 * The checks run in a fixed order. HTML content is detected first, so it gets the HTML
	 * controller even when it is an Article flagged fit-to-screen. Next, an Article with
	 * isFitToScreen true gets the fixed-layout controller. Everything else, including content that
	 * is not an Article, falls through to the PDF fit-width controller. Only the fixed-layout
	 * branch receives activelyViewed.
	 */
	public AbstractArticleContentViewController createArticleContentViewController(CollectionContext parentContext, DynamicContentContext contentContext,
	                                                                               int viewIndex, boolean activelyViewed) {
		DynamicContent content = contentContext.getDynamicContent();
		if (_articleViewUtils.isHtmlArticle(content)) {
			return new HtmlArticleContentViewController(parentContext, contentContext, viewIndex, _signalFactory, _collectionEvents, _articleEvents);
		} else if (content instanceof Article && ((Article) content).isFitToScreen()) {
			return new FixedLayoutArticleContentViewController(parentContext, contentContext, viewIndex, activelyViewed, _signalFactory, _collectionEvents, _articleEvents);
		} else {
			return new PdfFitWidthArticleContentViewController(parentContext, contentContext, viewIndex, _signalFactory, _collectionEvents, _articleEvents);
		}
	}

	/**
	 * Takes everything it needs from the caller and passes on none of the injected services.
	 */
	public CollectionViewController createCollectionViewController(CollectionActivity parent, HudViewController hudViewController, CollectionFragment collectionFragment, LoadAt loadAtPosition) {
		return new CollectionViewController(parent, hudViewController, collectionFragment, loadAtPosition);
	}

	/**
	 * Each call builds a new HUD controller, so the same parent gets no cached instance, and the
	 * HUD receives the widest set of injected services of any method here.
	 */
	public HudViewController createHudViewController(AppCompatActivity parent) {
		return new HudViewController(parent, _threadUtils, _referralMetrics, _executor, _networkUtils, _entitlementService, _authenticationModel, _viewFactory, _preferencesService, _deviceUtils, _searchEvents, _fontUtils, _chromeCustomization);
	}

	public CollectionContext createCollectionContext(CollectionActivity activity, HudViewController hudViewController, CollectionElement collectionElement, UnversionedReference<Publication> rootLibraryReference, CollectionElement initialDrawerCollectionContext, CollectionFragment parentFragment, ApplicationDownloadManager applicationDownloadManager, boolean isDirectOpenToMode) {
		// Passes this factory into the new context, so the context holds the same shared factory
		// instance and can call its create methods.
		return new CollectionContext(activity, hudViewController, collectionElement, rootLibraryReference, initialDrawerCollectionContext, parentFragment, applicationDownloadManager, this, isDirectOpenToMode);
	}

	public OverlayBindingActionService createOverlayBindingActionService(CollectionFragment collectionFragment) {
		// Only the background executor is injected; the fragment comes from the caller.
		return new OverlayBindingActionService(_executor, collectionFragment);
	}

	public CollectionDownloadManager createCollectionDownloadManager(CollectionElement rootCollectionElement, CollectionScrollPositionManager collectionScrollPositionManager) {
		// The second constructor argument is fixed to true for every manager this method builds,
		// and the injected signal factory is shared with it.
		return new CollectionDownloadManager(rootCollectionElement, true, collectionScrollPositionManager, _signalFactory);
	}

	public MeteringDwellManager createMeteringDwellManager(CollectionContext activeCollectionContext, CollectionScrollPositionManager collectionScrollPositionManager) {
		// Built from caller arguments alone; no injected service is passed.
		return new MeteringDwellManager(activeCollectionContext, collectionScrollPositionManager);
	}

	public CollectionScrollPositionManager createCollectionScrollPositionManager(CollectionElement readingStartElement, Collection rootCollection, CollectionScrollPositionManager.ScrollPositionManagerMode scrollPositionManagerMode, boolean isDirectOpenToMode) {
		// Shares the injected signal factory with the scroll position manager and passes
		// isDirectOpenToMode through unchanged, as createCollectionContext also does.
		return new CollectionScrollPositionManager(readingStartElement, rootCollection, scrollPositionManagerMode, _signalFactory, isDirectOpenToMode);
	}

}
