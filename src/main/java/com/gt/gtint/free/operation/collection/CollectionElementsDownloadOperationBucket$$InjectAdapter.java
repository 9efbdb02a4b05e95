package com.gt.gtint.free.operation.collection;

import com.gt.gtint.free.operation.OperationBucket;
import com.gt.gtint.free.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<CollectionElementsDownloadOperationBucket>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the binding's members directly with {@link #injectMembers}.
 * <li>Reporting on all injectable dependencies for construction and
 *     {@code injectMembers()}, via {@link #getDependencies}.
 * </ul>
 */
public final class CollectionElementsDownloadOperationBucket$$InjectAdapter extends Binding<CollectionElementsDownloadOperationBucket> implements MembersInjector<CollectionElementsDownloadOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public CollectionElementsDownloadOperationBucket$$InjectAdapter() {
    // The provide key is null because the constructor needs a collection element and a collection,
    // so Dagger cannot construct the bucket. Callers create it and this adapter injects its
    // fields.
    super(null, "members/com.gt.gtint.free.operation.collection.CollectionElementsDownloadOperationBucket", NOT_SINGLETON, CollectionElementsDownloadOperationBucket.class);
  }

  /**
   * Used internally to link bindings/providers together at run
   * time according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.gt.gtint.free.operation.OperationFactory", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader());
    // Requests OperationBucket's members binding so superclass fields are injected too. The false
    // flag allows OperationBucket to have no @Inject fields.
    supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.gt.gtint.free.operation.OperationBucket", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings needed to inject this binding's members to
   * the injectMembersBindings param.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	  // getBindings stays empty because construction never happens through this adapter.
	  injectMembersBindings.add(_operationFactory);
	  injectMembersBindings.add(supertype);
  }

  /**
   * Injects any member fields annotated with Dagger's {@link javax.inject.Inject}
   * annotation.
   */
  @Override public void injectMembers(CollectionElementsDownloadOperationBucket object) {
	  // _operationFactory is set before the superclass members. It must be set before getItems
	  // runs.
	  object._operationFactory = _operationFactory.get();
	  supertype.injectMembers(object);
  }
}
