/*
 * Fills the two static fields that UriUtils.handleUri depends on. attach asks the linker for one
 * binding per type, with UriUtils as the requester. inject then copies each binding's value into
 * the matching static field.
 */
package com.gt.gtint.free.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class UriUtils$$StaticInjection extends StaticInjection {
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  @Override public void attach(Linker linker) {
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.gt.gtint.free.utils.ExternalIntentHandler", UriUtils.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.gt.gtint.free.utils.SharedResourceUtils", UriUtils.class, getClass().getClassLoader());
  }

  /**
   * attach must run first; until it does, both bindings are null, and this throws
   * NullPointerException.
   */
  @Override public void inject() {
    UriUtils._externalIntentHandler = _externalIntentHandler.get();
    UriUtils._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
