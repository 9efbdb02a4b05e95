/*
 * Declares the one Dagger module from which MainApplication builds the app-wide object graph, and
 * the few bindings that come straight from the application object. The injects list names every
 * class that may be passed to ObjectGraph.inject or fetched with get; a class left off it fails
 * when injected at run time, so a new injected class must be added here. The staticInjections list
 * names the classes whose static @Inject fields are filled when MainApplication calls
 * injectStatics() just after creating the graph. complete = false lets the bindings depend on
 * types this module does not provide, such as EntitlementService, and library = true lets
 * @Provides methods go unused by the listed classes.
 */
package com.gt.gtint.free;

import android.content.Context;
import android.content.res.Resources;

import com.gt.gtint.free.analytics.metrics.ReferralMetrics;
import com.gt.gtint.free.auth.AuthenticationProvider;
import com.gt.gtint.free.entitlement.EntitlementService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

/**
 * The application's Dagger module: the framework objects, and every class handed to inject() or
 * with static injections.
 */
@Module(
		injects = {
				com.gt.gtint.free.InAppBrowserActivity.class,
				com.gt.gtint.free.analytics.AnalyticsTracker.class,
				com.gt.gtint.free.analytics.ArticleEvents.class,
				com.gt.gtint.free.analytics.BannerEvents.class,
				com.gt.gtint.free.analytics.CollectionEvents.class,
				com.gt.gtint.free.analytics.OverlayTracker.class,
				com.gt.gtint.free.analytics.SearchEvents.class,
				com.gt.gtint.free.analytics.VideoOverlayTracker.class,
				com.gt.gtint.free.auth.NativeAuthenticationFragment.class,
				com.gt.gtint.free.auth.WebViewAuthenticationFragment.class,
				com.gt.gtint.free.browseview.view.BrowseView.class,
				com.gt.gtint.free.browseview.view.HtmlCardView.class,
				com.gt.gtint.free.browseview.view.HtmlCardWebView.class,
				com.gt.gtint.free.browseview.view.ImageCardView.class,
				com.gt.gtint.free.browseview.view.UpdatePill.class,
				com.gt.gtint.free.chrome.ChromeCustomization.class,
				com.gt.gtint.free.collectionview.CollectionActivity.class,
				com.gt.gtint.free.collectionview.CollectionFragment.class,
				com.gt.gtint.free.collectionview.controller.AbstractEntityViewController.class,
				com.gt.gtint.free.collectionview.controller.ArticleViewController.class,
				com.gt.gtint.free.collectionview.controller.ArticleViewUtils.class,
				com.gt.gtint.free.collectionview.controller.BrowseViewController.class,
				com.gt.gtint.free.collectionview.controller.CollectionViewController.class,
				com.gt.gtint.free.collectionview.controller.FixedLayoutArticleContentViewController.class,
				com.gt.gtint.free.collectionview.controller.HtmlArticleContentViewController.class,
				com.gt.gtint.free.collectionview.controller.PdfFitWidthArticleContentViewController.class,
				com.gt.gtint.free.collectionview.controller.ViewControllerFactory.class,
				com.gt.gtint.free.collectionview.drawer.DrawerItemHolder.class,
				com.gt.gtint.free.collectionview.drawer.DrawerView.class,
				com.gt.gtint.free.collectionview.gesture.DpsGestureDetector.class,
				com.gt.gtint.free.collectionview.model.AbstractContentViewModel.class,
				com.gt.gtint.free.collectionview.model.VideoOverlayViewModel.class,
				com.gt.gtint.free.collectionview.paywall.MeteringDwellManager.class,
				com.gt.gtint.free.collectionview.paywall.PaywallDialogFragment.class,
				com.gt.gtint.free.collectionview.pinning.PinCollectionDialogFragment.class,
				com.gt.gtint.free.collectionview.pinning.PinManager.class,
				com.gt.gtint.free.collectionview.pinning.PinNotificationService.class,
				com.gt.gtint.free.collectionview.pinning.PinUtils.class,
				com.gt.gtint.free.collectionview.view.OperationProgressBar.class,
				com.gt.gtint.free.collectionview.view.OperationProgressWheel.class,
				com.gt.gtint.free.collectionview.view.SplashScreenView.class,
				com.gt.gtint.free.configuration.SettingsService.class,
				com.gt.gtint.free.content.AssetView.class,
				com.gt.gtint.free.content.ContentFactory.class,
				com.gt.gtint.free.content.HtmlAssetView.class,
				com.gt.gtint.free.content.MediaPlaybackManager.class,
				com.gt.gtint.free.content.PdfAssetView.class,
				com.gt.gtint.free.content.RendererFactory.class,
				com.gt.gtint.free.content.ScrollView2D.class,
				com.gt.gtint.free.content.overlays.AudioOverlayView.class,
				com.gt.gtint.free.content.overlays.ImageOverlayView.class,
				com.gt.gtint.free.content.overlays.ImagePanOverlayView.class,
				com.gt.gtint.free.content.overlays.ImageSequenceOverlayView.class,
				com.gt.gtint.free.content.overlays.OverlayFactory.class,
				com.gt.gtint.free.content.overlays.ScrollableFrameOverlayView.class,
				com.gt.gtint.free.content.overlays.VideoOverlayView.class,
				com.gt.gtint.free.content.overlays.binding.BindingsFactory.class,
				com.gt.gtint.free.content.overlays.binding.OverlayActionTasks.class,
				com.gt.gtint.free.content.overlays.binding.OverlayActionTasks.OpenLinkActionTask.class,
				com.gt.gtint.free.content.overlays.binding.OverlayActionTasks.ParallelActionTask.class,
				com.gt.gtint.free.content.overlays.web.WebOverlayView.class,
				com.gt.gtint.free.entitlement.DirectEntitlementService.class,
				com.gt.gtint.free.entitlement.Entitlement.class,
				com.gt.gtint.free.extensibility.user.CQMUser.class,
				com.gt.gtint.free.glide.DpsContentElementFetcher.class,
				com.gt.gtint.free.glide.DpsOkHttpFetcher.class,
				com.gt.gtint.free.image.BitmapFactory.class,
				com.gt.gtint.free.library.settings.AcknowledgementActivity.class,
				com.gt.gtint.free.library.settings.SettingsActivity.class,
				com.gt.gtint.free.library.settings.SettingsFragment.class,
				com.gt.gtint.free.library.settings.StorageSelectorFragment.class,
				com.gt.gtint.free.model.Article.class,
				com.gt.gtint.free.model.ArticleScrollPosition.class,
				com.gt.gtint.free.model.Banner.class,
				com.gt.gtint.free.model.Card.class,
				com.gt.gtint.free.model.CardMatrix.class,
				com.gt.gtint.free.model.CardTemplate.class,
				com.gt.gtint.free.model.ChunkElementsAddedData.class,
				com.gt.gtint.free.model.Collection.class,
				com.gt.gtint.free.model.CollectionChunks.class,
				com.gt.gtint.free.model.CollectionScrollPosition.class,
				com.gt.gtint.free.model.ContentElement.class,
				com.gt.gtint.free.model.DistilledCardTemplate.class,
				com.gt.gtint.free.model.DynamicBanner.class,
				com.gt.gtint.free.model.DynamicContent.class,
				com.gt.gtint.free.model.DynamicSizedImageHref.class,
				com.gt.gtint.free.model.Entity.class,
				com.gt.gtint.free.model.FilteredCollection.class,
				com.gt.gtint.free.model.FilteredCollectionChunks.class,
				com.gt.gtint.free.model.FilteredCollectionData.class,
				com.gt.gtint.free.model.FilteredPagedChunk.class,
				com.gt.gtint.free.model.Layout.class,
				com.gt.gtint.free.model.PagedChunk.class,
				com.gt.gtint.free.model.PagedChunkUpdater.class,
				com.gt.gtint.free.model.Publication.class,
				com.gt.gtint.free.model.SharedResource.class,
				com.gt.gtint.free.model.Tile.class,
				com.gt.gtint.free.model.factory.EntityFactory.class,
				com.gt.gtint.free.model.joins.ArticleSharedResource.class,
				com.gt.gtint.free.model.joins.CollectionElement.class,
				com.gt.gtint.free.model.joins.DynamicBannerSharedResource.class,
				com.gt.gtint.free.model.joins.DynamicContentSharedResource.class,
				com.gt.gtint.free.model.joins.LayoutCardTemplate.class,
				com.gt.gtint.free.model.joins.UnversionedReference.class,
				com.gt.gtint.free.model.preflight.MasterAccount.class,
				com.gt.gtint.free.model.preflight.PreflightPublication.class,
				com.gt.gtint.free.operation.FileListDownloadOperation.class,
				com.gt.gtint.free.operation.FileListDownloadProgress.class,
				com.gt.gtint.free.operation.OperationFactory.class,
				com.gt.gtint.free.operation.OperationManager.class,
				com.gt.gtint.free.operation.OperationOwnerDelegate.class,
				com.gt.gtint.free.operation.PersistenceUtils.class,
				com.gt.gtint.free.operation.PurchaseOperation.class,
				com.gt.gtint.free.operation.RefreshEntitlementsOperation.class,
				com.gt.gtint.free.operation.RefreshOffersOperation.class,
				com.gt.gtint.free.operation.SignInOperation.class,
				com.gt.gtint.free.operation.SignOutOperation.class,
				com.gt.gtint.free.operation.VersionedEntityMimeTypes.class,
				com.gt.gtint.free.operation.collection.CollectionElementsDownloadOperationBucket.class,
				com.gt.gtint.free.operation.collection.CollectionLoadElementsOperation.class,
				com.gt.gtint.free.operation.collection.CollectionLoadMoreElementsOperation.class,
				com.gt.gtint.free.operation.download.AbstractDynamicContentDownloadOperation.class,
				com.gt.gtint.free.operation.download.ApplicationDownloadManager.class,
				com.gt.gtint.free.operation.download.ArticleDownloadFutureTask.class,
				com.gt.gtint.free.operation.download.CollectionDownloadManager.class,
				com.gt.gtint.free.operation.download.DynamicBannerDownloadOperationCreator.class,
				com.gt.gtint.free.operation.download.DynamicContentDownloadAndParseOperation.class,
				com.gt.gtint.free.operation.download.DynamicContentDownloadAndParseOperationBucket.class,
				com.gt.gtint.free.operation.download.DynamicContentDownloadAndParseOperationList.class,
				com.gt.gtint.free.operation.download.DynamicContentUpdateAndDownloadOperationList.class,
				com.gt.gtint.free.operation.download.DynamicContentUpdateOperationList.class,
				com.gt.gtint.free.operation.download.ManifestJsonDownloadOperation.class,
				com.gt.gtint.free.operation.download.ManifestJsonParseOperation.class,
				com.gt.gtint.free.operation.download.ManifestXmlDownloadOperation.class,
				com.gt.gtint.free.operation.download.ManifestXmlParseOperation.class,
				com.gt.gtint.free.operation.download.RefreshProductIdsOperation.class,
				com.gt.gtint.free.operation.download.SetSharedResourcesOperation.class,
				com.gt.gtint.free.operation.download.SharedResourceDownloadOperation.class,
				com.gt.gtint.free.operation.download.SharedResourceDownloadOperationList.class,
				com.gt.gtint.free.operation.download.SharedResourceJsonDownloadOperation.class,
				com.gt.gtint.free.operation.download.SharedResourceJsonParseOperation.class,
				com.gt.gtint.free.operation.download.SharedResourcesDownloadOperationBucket.class,
				com.gt.gtint.free.operation.download.SharedResourcesDownloadOperationList.class,
				com.gt.gtint.free.operation.exceptions.DistributionException.class,
				com.gt.gtint.free.operation.exceptions.ModelObjectException.class,
				com.gt.gtint.free.operation.exceptions.OperationException.class,
				com.gt.gtint.free.operation.helpers.CollectionDependencyHelper.class,
				com.gt.gtint.free.operation.pinning.ClearPinFlagsOperation.class,
				com.gt.gtint.free.operation.pinning.PinCollectionArticlesOperation.class,
				com.gt.gtint.free.operation.pinning.PinCollectionBrowsePageOperation.class,
				com.gt.gtint.free.operation.pinning.PinCollectionDynamicBannersOperationList.class,
				com.gt.gtint.free.operation.pinning.PinCollectionOperationList.class,
				com.gt.gtint.free.operation.pinning.PinCollectionPagedChunksOperation.class,
				com.gt.gtint.free.operation.pinning.PinOperationProgress.class,
				com.gt.gtint.free.operation.pinning.SetPinInProgressOperation.class,
				com.gt.gtint.free.operation.pinning.SetPinnedOperation.class,
				com.gt.gtint.free.operation.pinning.SetPinnedWithErrorOperation.class,
				com.gt.gtint.free.operation.pinning.UnpinCollectionOperation.class,
				com.gt.gtint.free.operation.prefetch.PrefetchCardOperationList.class,
				com.gt.gtint.free.operation.prefetch.PrefetchOperationCreator.class,
				com.gt.gtint.free.operation.purge.CollectionPurgeOperation.class,
				com.gt.gtint.free.operation.purge.DynamicContentPurgeOperation.class,
				com.gt.gtint.free.operation.purge.PurgeManager.class,
				com.gt.gtint.free.operation.purge.SharedResourcePurgeOperation.class,
				com.gt.gtint.free.operation.purge.UpdateAccessedTimeOperation.class,
				com.gt.gtint.free.operation.refresh.CollectionRefreshOperation.class,
				com.gt.gtint.free.operation.refresh.EntityRefreshOperation.class,
				com.gt.gtint.free.operation.refresh.LayoutRefreshOperation.class,
				com.gt.gtint.free.operation.refresh.SearchRefreshOperation.class,
				com.gt.gtint.free.operation.update.CollectionSharedResourceUpdateCheckOperation.class,
				com.gt.gtint.free.operation.update.CollectionSharedResourceUpdateCheckOperationBucket.class,
				com.gt.gtint.free.operation.update.CollectionSharedResourceUpdateCheckOperationCreator.class,
				com.gt.gtint.free.operation.update.CollectionUpdateCheckOperation.class,
				com.gt.gtint.free.operation.update.CollectionVisibilityCheckOperation.class,
				com.gt.gtint.free.operation.update.EntityUpdateCheckOperation.class,
				com.gt.gtint.free.operation.update.PublicationUpdateCheckOperation.class,
				com.gt.gtint.free.operation.update.SharedResourceUpdateCheckOperation.class,
				com.gt.gtint.free.operation.update.SharedResourceUpdateCheckOperationCreator.class,
				com.gt.gtint.free.pdf.MuPdfLibrary.class,
				com.gt.gtint.free.pdf.PdfManager.class,
				com.gt.gtint.free.persistence.ApplicationOpenHelper.class,
				com.gt.gtint.free.persistence.ModelObjectCache.class,
				com.gt.gtint.free.persistence.PersistenceManager.class,
				com.gt.gtint.free.persistence.UpgradeHelper.class,
				com.gt.gtint.free.placeholder.TestDpsDownloadTaskFragment.class,
				com.gt.gtint.free.placeholder.TestSettingsFragment.class,
				com.gt.gtint.free.placeholder.peekaboo.PeekabooManager.class,
				com.gt.gtint.free.preflightview.PreflightDrawerActivity.class,
				com.gt.gtint.free.preflightview.PreflightModel.class,
				com.gt.gtint.free.preflightview.PreflightProfileActivity.class,
				com.gt.gtint.free.preflightview.PreflightProjectsAdapter.class,
				com.gt.gtint.free.preflightview.PreflightProjectsFragment.class,
				com.gt.gtint.free.proofing.ProofingActivity.class,
				com.gt.gtint.free.proofing.ProofingService.class,
				com.gt.gtint.free.proofing.ProofingUtils.class,
				com.gt.gtint.free.push.DpsGcmListenerService.class,
				com.gt.gtint.free.push.PushService.class,
				com.gt.gtint.free.push.RegistrationIntentService.class,
				com.gt.gtint.free.signal.SignalFactory.class,
				com.gt.gtint.free.signal.collection.SignalingArrayList.class,
				com.gt.gtint.free.signal.collection.SignalingHashMap.class,
				com.gt.gtint.free.socialshare.SocialShareService.class,
				com.gt.gtint.free.utils.ActivityLifecycleService.class,
				com.gt.gtint.free.utils.AlertUtils.class,
				com.gt.gtint.free.utils.AmasParser.class,
				com.gt.gtint.free.utils.DeviceUtils.class,
				com.gt.gtint.free.utils.DownloadAndParseArticlesJsonOperation.class,
				com.gt.gtint.free.utils.DpsActivity.class,
				com.gt.gtint.free.utils.ExceptionUtils.class,
				com.gt.gtint.free.utils.ExtensibilityUtils.class,
				com.gt.gtint.free.utils.ExternalIntentHandler.class,
				com.gt.gtint.free.utils.SharedResourceUtils.class,
				com.gt.gtint.free.utils.StorageLocation.class,
				com.gt.gtint.free.utils.StorageLocationFactory.class,
				com.gt.gtint.free.utils.UriUtils.class,
				com.gt.gtint.free.utils.ViewUtils.class,
				com.gt.gtint.free.utils.concurrent.BackgroundExecutor.class,
				com.gt.gtint.free.utils.concurrent.NetworkExecutor.class,
				com.gt.gtint.free.utils.concurrent.ThreadUtils.class,
				com.gt.gtint.free.utils.factories.ScrollerFactory.class,
				com.gt.gtint.free.utils.factories.StreamFactory.class,
				com.gt.gtint.free.utils.factories.ViewFactory.class,
				com.gt.gtint.free.web.WebViewUtils.class,
				com.gt.gtint.free.webview.DpsAbstractWebView.class,
				com.gt.gtint.free.webview.DpsCordovaWebViewFactory.class,
				com.gt.gtint.free.webview.DpsPluginJSInterceptor.class,
				com.gt.gtint.free.webview.DpsSystemWebView.class,
				com.gt.gtint.free.webview.DpsSystemWebViewClient.class,
				com.gt.gtint.free.webview.DpsWebViewJavascriptInterface.class,
				com.gt.gtint.free.webview.InAppBrowserClient.class,
				com.gt.gtint.free.webview.InAppBrowserFragment.class,
				com.gt.gtint.free.webview.JavascriptEventToViewerGesture.class,
				com.gt.gtint.free.webview.JupiterHtmlContract.class,
				com.gt.gtint.free.webview.WebViewClientFactory.class,
		},
		staticInjections = {
				com.gt.gtint.free.collectionview.pinning.PinNotificationService.class,
				com.gt.gtint.free.entitlement.Entitlement.class,
				com.gt.gtint.free.model.Article.class,
				com.gt.gtint.free.model.Banner.class,
				com.gt.gtint.free.model.CardTemplate.class,
				com.gt.gtint.free.model.Collection.class,
				com.gt.gtint.free.model.DistilledCardTemplate.class,
				com.gt.gtint.free.model.DynamicBanner.class,
				com.gt.gtint.free.model.FilteredCollectionData.class,
				com.gt.gtint.free.model.Layout.class,
				com.gt.gtint.free.model.PagedChunk.class,
				com.gt.gtint.free.model.Publication.class,
				com.gt.gtint.free.model.SharedResource.class,
				com.gt.gtint.free.model.joins.ArticleSharedResource.class,
				com.gt.gtint.free.model.joins.CollectionElement.class,
				com.gt.gtint.free.model.joins.DynamicBannerSharedResource.class,
				com.gt.gtint.free.model.joins.LayoutCardTemplate.class,
				com.gt.gtint.free.model.joins.UnversionedReference.class,
				com.gt.gtint.free.model.preflight.MasterAccount.class,
				com.gt.gtint.free.model.preflight.PreflightPublication.class,
				com.gt.gtint.free.pdf.MuPdfLibrary.class,
				com.gt.gtint.free.preflightview.PreflightModel.class,
				com.gt.gtint.free.proofing.ProofingService.class,
				com.gt.gtint.free.signal.collection.SignalingArrayList.class,
				com.gt.gtint.free.signal.collection.SignalingHashMap.class,
				com.gt.gtint.free.utils.UriUtils.class,
		},
		library = true,
		complete = false
)
public class AppModule {

	// The one application instance every provider here reads; it is set only by the constructor
	// and never replaced, so every binding below answers from the same Application for the life of
	// the graph.
	private final MainApplication _application;

	// Called by MainApplication.onCreate with itself, before ObjectGraph.create returns; the graph
	// does not exist yet at this point, which is why provideApplicationGraph asks the application
	// for it at injection time instead of taking it as an argument here.
	public AppModule(MainApplication application) {
		_application = application;
	}

	// Unscoped, so Dagger calls it at every injection, but it always returns the same stored
	// object, so all injected MainApplication fields see one instance.
	@Provides
	MainApplication provideApplication() {
		return _application;
	}

	// Hands out the application context rather than an activity, so injected objects get a context
	// that lasts as long as the process and is not tied to any activity's lifecycle.
	@Provides
	Context provideContext() {
		return _application.getApplicationContext();
	}

	// Unscoped: each injection calls getResources() on the application again rather than caching
	// one Resources object in the graph.
	@Provides
	Resources provideResources() {
		return _application.getResources();
	}

	/**
	 * The graph itself, for the factories that inject the objects they create; read when they are
	 * created, after the graph exists.
	 */
	@Provides
	ObjectGraph provideApplicationGraph() {
		// Unscoped, so the value is read at each injection. In MainApplication.onCreate the graph
		// field is assigned before injectStatics() runs, which is what lets static fields of this
		// type receive the graph rather than null; moving injectStatics() above that assignment
		// would break them.
		return _application.getApplicationGraph();
	}

	/**
	 * The entitlement service signs readers in and out.
	 */
	@Provides
	AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
		// Binds the interface to whatever instance the graph supplies for EntitlementService, so
		// both types share that binding's scope; the return compiles only because
		// EntitlementService is itself an AuthenticationProvider. Classes that inject
		// AuthenticationProvider depend only on this method, so changing the sign-in
		// implementation means changing the binding here, not them.
		return entitlementService;
	}

	// @Singleton makes the graph call this once and reuse the result, so every class asking for
	// ReferralMetrics shares the same instance and whatever state it holds for the life of the
	// graph; without the annotation each injection would get a new one.
	@Provides
	@Singleton
	ReferralMetrics provideReferralMetrics() {
		// Built with its no-argument constructor; this provider passes it nothing from the graph.
		return new ReferralMetrics();
	}
}
