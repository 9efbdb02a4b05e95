/*
 * Dagger member-injection binding for ManifestXmlDownloadOperation. attach asks the linker for the
 * three service bindings plus the members binding of AbstractDynamicContentDownloadOperation.
 * getDependencies reports all four as members-injection dependencies. injectMembers copies each
 * service into the object's package-visible fields, then hands the object to the supertype
 * binding. attach must run before injectMembers, because the binding fields stay null until then.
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
 * A {@code Binding<ManifestXmlDownloadOperation>} which supports member injections
 * of that type and its supertypes.
 */
public final class ManifestXmlDownloadOperation$$InjectAdapter extends Binding<ManifestXmlDownloadOperation> implements MembersInjector<ManifestXmlDownloadOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<LoggingService> _loggingService;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<AbstractDynamicContentDownloadOperation> supertype;

  /** Creates a binding for {@code ManifestXmlDownloadOperation} injections. */
  public ManifestXmlDownloadOperation$$InjectAdapter() {
    // The null provide key leaves this binding with only a members key, so it fills the fields of
    // instances built elsewhere rather than constructing them; false marks it as not a singleton.
    super(null, "members/com.gt.gtint.free.operation.download.ManifestXmlDownloadOperation", false, ManifestXmlDownloadOperation.class);
  }

  /** Links requested bindings to the Dagger configuration. */
  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.gt.gtint.free.entitlement.EntitlementService", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.gt.gtint.free.logging.LoggingService", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.gt.gtint.free.chrome.ChromeCustomization", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    // The supertype is requested by its members key, so it injects the fields declared in
    // AbstractDynamicContentDownloadOperation and its ancestors.
    supertype = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding("members/com.gt.gtint.free.operation.download.AbstractDynamicContentDownloadOperation", ManifestXmlDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  /** Adds this binding's dependencies to {@code injectMembersBindings}. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  /** Injects any {@code @Inject} annotated fields in the given instance. */
  @Override
  public void injectMembers(ManifestXmlDownloadOperation object) {
    object._entitlementService = _entitlementService.get();
    object._loggingService = _loggingService.get();
    object._chromeCustomization = _chromeCustomization.get();
    // This object's own fields are set first, and inherited fields follow through the supertype
    // binding.
    supertype.injectMembers(object);
  }
}
