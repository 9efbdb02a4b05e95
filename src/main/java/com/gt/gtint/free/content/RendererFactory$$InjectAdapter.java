/*
 * Lets the object graph both create and inject a RendererFactory. attach looks up the
 * BackgroundExecutor constructor argument and the four field dependencies. getDependencies reports
 * the executor under getBindings and the fields under injectMembersBindings. get builds the
 * factory with the executor and then fills the fields through injectMembers, so those fields are
 * still null while the constructor runs.
 */
package com.gt.gtint.free.content;

import com.gt.gtint.free.image.BitmapFactory;
import com.gt.gtint.free.pdf.PdfManager;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<RendererFactory>} implementation which satisfies
 * JIT bindings for {@link javax.inject.Inject @Inject}-annotated classes.
 */
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory> implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
  private Binding<BitmapFactory> field__bitmapFactory;
  private Binding<FileUtils> field__fileUtils;
  private Binding<PdfManager> field__pdfManager;
  private Binding<ThreadUtils> field__threadUtils;
  private Binding<BackgroundExecutor> parameter_executor;

  public RendererFactory$$InjectAdapter() {
    // Both a provide key and a members key are given, so this binding can construct instances as
    // well as inject them; the singleton flag is true, matching @Singleton on RendererFactory.
    super("com.gt.gtint.free.content.RendererFactory", "members/com.gt.gtint.free.content.RendererFactory", true, RendererFactory.class);
  }

  /**
   * Used internally to link bindings/injections together.
   */
  @Override public void attach(Linker linker) {
    parameter_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", RendererFactory.class, getClass().getClassLoader());
    field__pdfManager = (Binding<PdfManager>) linker.requestBinding("com.gt.gtint.free.pdf.PdfManager", RendererFactory.class, getClass().getClassLoader());
    field__bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.gt.gtint.free.image.BitmapFactory", RendererFactory.class, getClass().getClassLoader());
    field__threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", RendererFactory.class, getClass().getClassLoader());
    field__fileUtils = (Binding<FileUtils>) linker.requestBinding("com.gt.gtint.free.utils.FileUtils", RendererFactory.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor is needed to construct the object, while the other four are needed only to
    // inject fields of an existing one.
    getBindings.add(parameter_executor);
    injectMembersBindings.add(field__pdfManager);
    injectMembersBindings.add(field__bitmapFactory);
    injectMembersBindings.add(field__threadUtils);
    injectMembersBindings.add(field__fileUtils);
  }

  @Override public RendererFactory get() {
    // The constructor runs first and the fields are set afterwards; the factory methods depend on
    // those fields, so an object from get is complete only once injectMembers returns.
    RendererFactory result = new RendererFactory(parameter_executor.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(RendererFactory object) {
    // Each field binding's get supplies the instance to assign; the order of assignment does not
    // matter, since no field here depends on another.
    object._pdfManager = field__pdfManager.get();
    object._bitmapFactory = field__bitmapFactory.get();
    object._threadUtils = field__threadUtils.get();
    object._fileUtils = field__fileUtils.get();
  }
}
