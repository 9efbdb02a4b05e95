/*
 * Dagger binding that provides WebViewUtils by calling its no-argument constructor. The true flag
 * passed to Binding marks it singleton, and it attaches no dependencies.
 */
package com.gt.gtint.free.web;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A <code>{@link Binding}</code> implementation which injects dependencies into <code>WebViewUtils</code>'s constructor.
 */
public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {

  public WebViewUtils$$InjectAdapter() {
    super("com.gt.gtint.free.web.WebViewUtils", "members/com.gt.gtint.free.web.WebViewUtils", true, WebViewUtils.class);
  }

  @Override public WebViewUtils get() {
    WebViewUtils result = new WebViewUtils();
    return result;
  }

}
