/*
 * Dagger binding that creates SocialShareService and fills its two injected fields. The linker
 * first calls attach, which looks up the DeviceUtils and ArticleEvents bindings by key.
 * getDependencies then reports both as members-injection dependencies. get builds the service with
 * its no-argument constructor and passes it to injectMembers, which copies each binding's instance
 * into the matching package-visible field.
 */
package com.gt.gtint.free.socialshare;

import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation which injects members into {@code com.gt.gtint.free.socialshare.SocialShareService}
 */
public final class SocialShareService$$InjectAdapter extends Binding<SocialShareService> implements MembersInjector<SocialShareService>, Provider<SocialShareService> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ArticleEvents> _articleEvents;

  public SocialShareService$$InjectAdapter() {
    // The arguments are the provide key, the members key, the singleton flag and the class that
    // requires the binding; the flag is true, which matches the @Singleton annotation on
    // SocialShareService.
    super("com.gt.gtint.free.socialshare.SocialShareService", "members/com.gt.gtint.free.socialshare.SocialShareService", true, SocialShareService.class);
  }

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gt.gtint.free.utils.DeviceUtils", SocialShareService.class, getClass().getClassLoader());
    _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.gt.gtint.free.analytics.ArticleEvents", SocialShareService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into the members set, not the get set, because they are assigned to fields
    // after construction rather than passed to the constructor.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_articleEvents);
  }

  @Override
  public SocialShareService get() {
    SocialShareService result = new SocialShareService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SocialShareService object) {
    // attach must have run before this, or the binding fields are still null.
    object._deviceUtils = _deviceUtils.get();
    object._articleEvents = _articleEvents.get();
  }
}
