package com.gt.gtint.free.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ApplicationOpenHelper} that constructs instances
 * using {@link ApplicationOpenHelper#ApplicationOpenHelper(android.content.Context)
 * ApplicationOpenHelper(android.content.Context)} and injects members using
 * {@link ApplicationOpenHelper#_upgradeHelper}
 * and {@link OrmLiteSqliteOpenHelper}.
 */
public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
  private Binding<Context> parameter_context;
  private Binding<UpgradeHelper> field__upgradeHelper;
  private Binding<OrmLiteSqliteOpenHelper> supertype;

  public ApplicationOpenHelper$$InjectAdapter() {
    super("com.gt.gtint.free.persistence.ApplicationOpenHelper", "members/com.gt.gtint.free.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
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
    // Context is the only constructor parameter; the other two requests serve member injection.
    parameter_context = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class, getClass().getClassLoader());
    field__upgradeHelper = (Binding<UpgradeHelper>) linker.requestBinding("com.gt.gtint.free.persistence.UpgradeHelper", ApplicationOpenHelper.class, getClass().getClassLoader());
    // This requests the members-only binding of the ORMLite superclass, so its injectable fields
    // are filled without constructing one.
    supertype = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, getClass().getClassLoader(), false, true);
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
    // Constructor dependencies go in getBindings, and field and supertype dependencies go in the
    // members set.
    getBindings.add(parameter_context);
    injectMembersBindings.add(field__upgradeHelper);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new instance of the object passed to the constructor.
   */
  @Override
  public ApplicationOpenHelper get() {
    // Every call constructs a new helper. A second call would throw from the instance counter, so
    // this binding must stay a singleton.
    ApplicationOpenHelper result = new ApplicationOpenHelper(parameter_context.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields on the supplied object.
   *
   * @param object to have any members injected onto.
   */
  @Override
  public void injectMembers(ApplicationOpenHelper object) {
    object._upgradeHelper = field__upgradeHelper.get();
    // The subclass field is assigned first, then the superclass members are injected.
    supertype.injectMembers(object);
  }
}
