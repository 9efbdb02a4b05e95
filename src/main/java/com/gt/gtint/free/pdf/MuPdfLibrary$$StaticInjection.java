/*
 * Dagger static injection for MuPdfLibrary: attach resolves the BitmapPool binding and inject
 * stores its instance in the static field that MuPdfLibrary passes to each document it creates, so
 * inject must run before the first document is made.
 */
package com.gt.gtint.free.pdf;

import com.gt.gtint.free.image.BitmapPool;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class MuPdfLibrary$$StaticInjection extends StaticInjection {
  private Binding<BitmapPool> _bitmapPool;

  @Override
  public void attach(Linker linker) {
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.gt.gtint.free.image.BitmapPool", MuPdfLibrary.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    MuPdfLibrary._bitmapPool = _bitmapPool.get();
  }
}
