/*
 * Lets Dagger construct the singleton DpsGestureDetector through its @Inject constructor. attach
 * resolves a Context and a DpsGestureListener, and get passes them to that constructor.
 */
package com.gt.gtint.free.collectionview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DpsGestureDetector$$InjectAdapter extends Binding<DpsGestureDetector> implements Provider<DpsGestureDetector> {
  private Binding<Context> context;
  private Binding<DpsGestureListener> listener;

  public DpsGestureDetector$$InjectAdapter() {
    // Both a provide key and a members key are given, and true marks the binding singleton,
    // matching the @Singleton class.
    super("com.gt.gtint.free.collectionview.gesture.DpsGestureDetector", "members/com.gt.gtint.free.collectionview.gesture.DpsGestureDetector", true, com.gt.gtint.free.collectionview.gesture.DpsGestureDetector.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", com.gt.gtint.free.collectionview.gesture.DpsGestureDetector.class, getClass().getClassLoader());
    listener = (Binding<DpsGestureListener>) linker.requestBinding("com.gt.gtint.free.collectionview.gesture.DpsGestureListener", com.gt.gtint.free.collectionview.gesture.DpsGestureDetector.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the get set because they are constructor arguments; no fields are
    // member-injected.
    getBindings.add(context);
    getBindings.add(listener);
  }

  @Override
  public DpsGestureDetector get() {
    // Each call builds a new detector, and a null listener from the graph makes the constructor
    // throw IllegalArgumentException.
    com.gt.gtint.free.collectionview.gesture.DpsGestureDetector result = new DpsGestureDetector(context.get(), listener.get());
    return result;
  }
}
