/*
 * Dagger members-injection adapter for ManifestJsonDownloadOperation. attach asks the linker for
 * the three service bindings and the superclass members binding, and getDependencies reports all
 * four as members-injection dependencies. injectMembers then copies each resolved service into the
 * object's fields before handing the object to the superclass binding. attach has to run before
 * injectMembers, because the binding fields are null until then.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ManifestJsonDownloadOperation}
 */
public final class ManifestJsonDownloadOperation$$InjectAdapter extends Binding<ManifestJsonDownloadOperation>
    implements
    MembersInjector<ManifestJsonDownloadOperation> {

  /**
   * Binding for the field '_chromeCustomization'
   */
  private Binding<ChromeCustomization> _chromeCustomization;
  /**
   * Binding for the field '_entitlementService'
   */
  private Binding<EntitlementService> _entitlementService;
  /**
   * Binding for the field '_loggingService'
   */
  private Binding<LoggingService> _loggingService;
  /**
   * Bindings for any superclass fields
   */
  private Binding<AbstractDynamicContentDownloadOperation> supertype;

  /**
   * Public constructor for the bindings
   */
  public ManifestJsonDownloadOperation$$InjectAdapter() {
    // No provide key is passed, so this binding only injects members into an instance built
    // elsewhere with new and never constructs one itself.
    super(null, "members/com.gt.gtint.free.operation.download.ManifestJsonDownloadOperation",
        false, ManifestJsonDownloadOperation.class);
  }

  /**
   * Attaches the bindings required by the framework
   */
  @Override
  public void attach(Linker linker) {
    _loggingService =
        (Binding<LoggingService>) linker.requestBinding("com.gt.gtint.free.logging.LoggingService", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    _entitlementService =
        (Binding<EntitlementService>) linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    _chromeCustomization =
        (Binding<ChromeCustomization>) linker.requestBinding("com.gt.gtint.free.chrome.ChromeCustomization", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    // The members/ key requests the superclass's field-injection binding rather than a provider of
    // that type.
    supertype =
        (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding("members/com.gt.gtint.free.operation.download.AbstractDynamicContentDownloadOperation", ManifestJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Add the bindings to required list of dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing is added to getBindings because the adapter never provides instances; it only fills
    // fields.
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  /**
   * Inject the dependencies for this binding
   */
  @Override
  public void injectMembers(ManifestJsonDownloadOperation object) {
    object._loggingService = _loggingService.get();
    object._entitlementService = _entitlementService.get();
    object._chromeCustomization = _chromeCustomization.get();
    // Superclass fields are injected after this class's own fields, on the same object.
    supertype.injectMembers(object);
  }

}
