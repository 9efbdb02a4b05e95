package com.gt.gtint.free.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<VersionedEntityMimeTypes>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Creating new instances of the bound type via {@link #get}.
 * </ul>
 */
public final class VersionedEntityMimeTypes$$InjectAdapter extends Binding<VersionedEntityMimeTypes> implements Provider<VersionedEntityMimeTypes> {
  public VersionedEntityMimeTypes$$InjectAdapter() {
    // true marks the binding as a singleton, matching @Singleton on the class, so Dagger keeps one
    // instance.
    super("com.gt.gtint.free.operation.VersionedEntityMimeTypes", "members/com.gt.gtint.free.operation.VersionedEntityMimeTypes", true, VersionedEntityMimeTypes.class);
  }

  @Override public VersionedEntityMimeTypes get() {
    // There are no @Inject fields, so construction alone completes the instance.
    VersionedEntityMimeTypes result = new VersionedEntityMimeTypes();
    return result;
  }
}
