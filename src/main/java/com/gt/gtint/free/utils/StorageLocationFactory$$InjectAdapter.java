package com.gt.gtint.free.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider} implementation created by Dagger-Compiler based on the
 * {@code @Inject} entry points and shared by the related JIT bindings.
 * <p>
 * It also provides a dependency-less constructor, so it can be used with manually
 * created {@code Binding} mappings.
 *
 * @see com.gt.gtint.free.utils.StorageLocationFactory
 */
public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {
  public StorageLocationFactory$$InjectAdapter() {
    // The singleton flag is true to match the @Singleton annotation on the factory.
    super("com.gt.gtint.free.utils.StorageLocationFactory", "members/com.gt.gtint.free.utils.StorageLocationFactory", true, StorageLocationFactory.class);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public StorageLocationFactory get() {
    // The factory has no dependencies, so it is built directly without attaching any bindings.
    StorageLocationFactory result = new StorageLocationFactory();
    return result;
  }

}
