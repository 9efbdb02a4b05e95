/*
 * Dagger binding that creates TestDpsDownloadTaskFragment instances and fills their _threadUtils
 * and _downloadManager fields. The linker first calls attach to resolve the two dependency
 * bindings by class-name key, and getDependencies then reports them. Only after that can get or
 * injectMembers run, since both read the attached bindings, which are null before attach.
 */
package com.gt.gtint.free.placeholder;

import com.gt.gtint.free.downloadmanager.DpsDownloadManager;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing injections for fields "_threadUtils" and "_downloadManager" in class "com.gt.gtint.free.placeholder.TestDpsDownloadTaskFragment".
 * Injections of this type will inject the fields as defined in the target class.
 */
public final class TestDpsDownloadTaskFragment$$InjectAdapter extends Binding<TestDpsDownloadTaskFragment> implements Provider<TestDpsDownloadTaskFragment>, MembersInjector<TestDpsDownloadTaskFragment> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsDownloadManager> _downloadManager;

  public TestDpsDownloadTaskFragment$$InjectAdapter() {
    // Arguments are the provide key, the members key, false so the binding is not a singleton and
    // each get builds a new fragment, and the class that requires the binding.
    super("com.gt.gtint.free.placeholder.TestDpsDownloadTaskFragment", "members/com.gt.gtint.free.placeholder.TestDpsDownloadTaskFragment", false, TestDpsDownloadTaskFragment.class);
  }
  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.ThreadUtils", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
    _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding("com.gt.gtint.free.downloadmanager.DpsDownloadManager", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_downloadManager);
  }
  @Override
  public TestDpsDownloadTaskFragment get() {
    // A new fragment on each call, with its fields filled by injectMembers before it is returned.
    TestDpsDownloadTaskFragment result = new TestDpsDownloadTaskFragment();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(TestDpsDownloadTaskFragment object) {
    object._threadUtils = _threadUtils.get();
    object._downloadManager = _downloadManager.get();
  }
}
