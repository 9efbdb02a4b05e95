package com.gt.gtint.free.pdf;

import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link PdfManager} that constructs instances
 * using {@link PdfManager#PdfManager()
 * PdfManager()} and injects members using
 * {@link PdfManager#_backgroundExecutor}.
 */
public final class PdfManager$$InjectAdapter extends Binding<PdfManager> implements MembersInjector<PdfManager>, Provider<PdfManager> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public PdfManager$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on
    // PdfManager.
    super("com.gt.gtint.free.pdf.PdfManager", "members/com.gt.gtint.free.pdf.PdfManager", true, PdfManager.class);
  }

  /**
   * Links the bindings provided by this adapter to other adapters and then
   * requests the adapters for members and parameters that are injectable.
   *
   * @param linker To request bindings from.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", PdfManager.class, getClass().getClassLoader());
  }

  /**
   * Adds this adapter's dependent bindings to the supplied sets. This is used
   * to collect all of the bindings for a given object graph.
   *
   * @param getBindings         To append this adapter's bindings to.
   * @param injectMembersBindings To append this adapter's members bindings to.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor is a field, not a constructor parameter, so it goes only into the members set
    // and getBindings stays untouched.
    injectMembersBindings.add(_backgroundExecutor);
  }

  /**
   * Returns a new instance of the object passed to the constructor.
   */
  @Override
  public PdfManager get() {
    // The constructor runs before injectMembers, so _backgroundExecutor is not yet assigned while
    // the constructor body executes.
    PdfManager result = new PdfManager();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields on the supplied object.
   *
   * @param object to have any members injected onto.
   */
  @Override
  public void injectMembers(PdfManager object) {
    // Each call replaces the field with whatever the executor binding provides.
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
