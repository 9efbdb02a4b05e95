/*
 * Links DownloadAndParseArticlesJsonOperation into the Dagger 1 graph. attach resolves bindings
 * for the HTTP helper, the JSON parser and the background executor, and getDependencies lists them
 * as field dependencies. get constructs an instance and assigns the three package-private fields.
 * Those fields can only be filled after attach has run.
 */
package com.gt.gtint.free.utils;

import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DownloadAndParseArticlesJsonOperation$$InjectAdapter extends Binding<DownloadAndParseArticlesJsonOperation> implements MembersInjector<DownloadAndParseArticlesJsonOperation>, Provider<DownloadAndParseArticlesJsonOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<ArticlesJsonParser> _articlesJsonParser;
  private Binding<BackgroundExecutor> _executor;

  public DownloadAndParseArticlesJsonOperation$$InjectAdapter() {
    // false makes the binding unscoped, so each get() returns a new operation with its own result
    // field rather than a shared instance.
    super("com.gt.gtint.free.utils.DownloadAndParseArticlesJsonOperation", "members/com.gt.gtint.free.utils.DownloadAndParseArticlesJsonOperation", false, DownloadAndParseArticlesJsonOperation.class);
  }

  @Override public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gt.gtint.free.utils.HttpUtils", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
    _articlesJsonParser = (Binding<ArticlesJsonParser>) linker.requestBinding("com.gt.gtint.free.utils.ArticlesJsonParser", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
    // Keys are fully qualified class names, resolved with this class's loader, and each request
    // passes the operation class as the requester.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_articlesJsonParser);
    injectMembersBindings.add(_executor);
  }

  @Override public DownloadAndParseArticlesJsonOperation get() {
    DownloadAndParseArticlesJsonOperation result = new DownloadAndParseArticlesJsonOperation();
    injectMembers(result);
    return result;
  }

  /**
   * Each field receives whatever its binding's get() returns at this moment, after the constructor
   * has already run.
   */
  @Override public void injectMembers(DownloadAndParseArticlesJsonOperation object) {
    object._httpUtils = _httpUtils.get();
    object._articlesJsonParser = _articlesJsonParser.get();
    object._executor = _executor.get();
  }
}
