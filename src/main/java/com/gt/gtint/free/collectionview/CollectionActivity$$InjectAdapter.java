/*
 * Supplies CollectionActivity instances and fills their injected fields through Dagger 1's runtime
 * binding model. The linker first calls attach, which requests one binding per injected field by
 * its type-name key, plus a members-only binding for the superclass DpsActivity. getDependencies
 * then reports all of these bindings so the graph can link and check them. After that, get builds
 * a new activity and hands it to injectMembers. injectMembers copies each binding's value into the
 * matching field and finally lets the DpsActivity binding fill the superclass fields. Both read
 * the fields that attach sets, so attach must run before either is called.
 */
package com.gt.gtint.free.collectionview;

import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.analytics.SearchEvents;
import com.gt.gtint.free.analytics.metrics.ReferralMetrics;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.collectionview.controller.CollectionViewUtils;
import com.gt.gtint.free.collectionview.controller.ViewControllerFactory;
import com.gt.gtint.free.collectionview.gesture.DpsGestureDetector;
import com.gt.gtint.free.collectionview.gesture.DpsGestureListener;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.content.RendererFactory;
import com.gt.gtint.free.image.BitmapFactory;
import com.gt.gtint.free.preflightview.PreflightModel;
import com.gt.gtint.free.push.PushService;
import com.gt.gtint.free.socialshare.SocialShareService;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.DpsActivity;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<CollectionActivity>} implementation which satisfies
 * Dagger's infrastructure requirements including: Injecting annotated members
 * and acting as an unscoped provider for {@code CollectionActivity} instances.
 *
 * @see dagger.internal.ProvidesBinding
 */
public final class CollectionActivity$$InjectAdapter extends Binding<CollectionActivity>
        implements MembersInjector<CollectionActivity>, Provider<CollectionActivity> {
  /**
   * Each binding matches the CollectionActivity field of the same name and is resolved in attach.
   * All of them stay null until attach runs, so calling get or injectMembers earlier fails on the
   * first get call.
   */
  private Binding<SocialShareService> _socialShareService;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<RendererFactory> _rendererFactory;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DpsGestureDetector> _gestureDetector;
  private Binding<DpsGestureListener> _gestureListener;
  private Binding<ViewFactory> _viewFactory;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<PreferencesService> _preferencesService;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<CollectionViewUtils> _collectionViewUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<PreflightModel> _preflightModel;
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<PushService> _pushService;
  private Binding<SearchEvents> _searchEvents;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ChromeCustomization> _chromeCustomization;
  /**
   * Members binding for the superclass, used only to fill the fields DpsActivity declares. It runs
   * after this class's own fields have been set.
   */
  private Binding<DpsActivity> supertype;

  public CollectionActivity$$InjectAdapter() {
    // The plain class name is the provide key and the "members/"-prefixed name is the
    // members-injection key. The false flag makes the binding unscoped, so every get call builds a
    // new activity. The class object is recorded as what requires the binding.
    super("com.gt.gtint.free.collectionview.CollectionActivity", "members/com.gt.gtint.free.collectionview.CollectionActivity", false, CollectionActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Every field request follows the same pattern: the fully qualified type name as the key,
    // CollectionActivity as the requester, and this adapter's class loader. A dependency added to
    // the activity needs a matching field here, a request in this method, an entry in
    // getDependencies and an assignment in injectMembers.
    _socialShareService = (Binding<SocialShareService>) linker.requestBinding("com.gt.gtint.free.socialshare.SocialShareService", CollectionActivity.class, getClass().getClassLoader());
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.ViewControllerFactory", CollectionActivity.class, getClass().getClassLoader());
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.gt.gtint.free.content.RendererFactory", CollectionActivity.class, getClass().getClassLoader());
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.gt.gtint.free.image.BitmapFactory", CollectionActivity.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", CollectionActivity.class, getClass().getClassLoader());
    _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.gt.gtint.free.collectionview.gesture.DpsGestureDetector", CollectionActivity.class, getClass().getClassLoader());
    _gestureListener = (Binding<DpsGestureListener>) linker.requestBinding("com.gt.gtint.free.collectionview.gesture.DpsGestureListener", CollectionActivity.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.gt.gtint.free.utils.factories.ViewFactory", CollectionActivity.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils", CollectionActivity.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gt.gtint.free.configuration.SettingsService", CollectionActivity.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.gt.gtint.free.utils.PreferencesService", CollectionActivity.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.gt.gtint.free.analytics.metrics.ReferralMetrics", CollectionActivity.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.gt.gtint.free.collectionview.controller.CollectionViewUtils", CollectionActivity.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", CollectionActivity.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.gt.gtint.free.auth.AuthenticationModel", CollectionActivity.class, getClass().getClassLoader());
    _preflightModel = (Binding<PreflightModel>) linker.requestBinding("com.gt.gtint.free.preflightview.PreflightModel", CollectionActivity.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.gt.gtint.free.analytics.AnalyticsTracker", CollectionActivity.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gt.gtint.free.utils.NetworkUtils", CollectionActivity.class, getClass().getClassLoader());
    _pushService = (Binding<PushService>) linker.requestBinding("com.gt.gtint.free.push.PushService", CollectionActivity.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.gt.gtint.free.analytics.SearchEvents", CollectionActivity.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.gt.gtint.free.analytics.CollectionEvents", CollectionActivity.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.gt.gtint.free.chrome.ChromeCustomization", CollectionActivity.class, getClass().getClassLoader());
    // The superclass is requested by its "members/" key, so the linker returns a binding that
    // injects DpsActivity's fields into an existing object rather than constructing one. The two
    // trailing flags set this request apart from the field requests above.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.gt.gtint.free.utils.DpsActivity", CollectionActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect and return the transitive dependencies of
   * {@code CollectionActivity}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and none into the get set, because the
    // activity is built by a constructor that takes no injected arguments. Leaving a binding out
    // here would keep the graph from linking and checking that dependency.
    injectMembersBindings.add(_socialShareService);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_gestureListener);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_preflightModel);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_pushService);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_chromeCustomization);
    // The superclass binding is reported as well, so dependencies that DpsActivity needs are
    // validated along with this class's own.
    injectMembersBindings.add(supertype);
  }

  /**
   * Unscoped provider: each call returns a fresh activity whose fields are filled before it is
   * returned.
   */
  @Override
  public CollectionActivity get() {
    CollectionActivity result = new CollectionActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CollectionActivity object) {
    // Fields are assigned in declaration order from the bindings resolved in attach. Each get call
    // returns whatever instance that binding yields, shared or new depending on how the dependency
    // is bound elsewhere.
    object._socialShareService = _socialShareService.get();
    object._controllerFactory = _controllerFactory.get();
    object._rendererFactory = _rendererFactory.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._executor = _executor.get();
    object._gestureDetector = _gestureDetector.get();
    object._gestureListener = _gestureListener.get();
    object._viewFactory = _viewFactory.get();
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._preferencesService = _preferencesService.get();
    object._referralMetrics = _referralMetrics.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._threadUtils = _threadUtils.get();
    object._authenticationModel = _authenticationModel.get();
    object._preflightModel = _preflightModel.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._networkUtils = _networkUtils.get();
    object._pushService = _pushService.get();
    object._searchEvents = _searchEvents.get();
    object._collectionEvents = _collectionEvents.get();
    object._chromeCustomization = _chromeCustomization.get();
    // The superclass injection runs last, after every CollectionActivity field is set, and fills
    // the fields declared by DpsActivity.
    supertype.injectMembers(object);
  }

}
