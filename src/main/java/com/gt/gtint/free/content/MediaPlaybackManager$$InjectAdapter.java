/*
 * Dagger binding that both constructs MediaPlaybackManager instances and injects the MediaUtils
 * field into existing ones.
 */
package com.gt.gtint.free.content;

import com.gt.gtint.free.utils.MediaUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link MediaPlaybackManager}.
 */
public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager> implements Provider<MediaPlaybackManager>, MembersInjector<MediaPlaybackManager> {
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // true marks the binding as a singleton, matching the class's @Singleton annotation.
    super("com.gt.gtint.free.content.MediaPlaybackManager", "members/com.gt.gtint.free.content.MediaPlaybackManager", true, MediaPlaybackManager.class);
  }

  /**
   * Used internally.
   */
  @Override 
  public void attach(Linker linker) {
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.gt.gtint.free.utils.MediaUtils", MediaPlaybackManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally.
   */
  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only a members dependency is reported, since the constructor takes no arguments.
    injectMembersBindings.add(_mediaUtils);
  }

  @Override 
  public MediaPlaybackManager get() {
    // Uses the no-arg constructor and then assigns the field here, so the field is set even when
    // the constructor skipped its own graph injection.
    MediaPlaybackManager result = new MediaPlaybackManager();
    injectMembers(result);
    return result;
  }

  @Override 
  public void injectMembers(MediaPlaybackManager object) {
    object._mediaUtils = _mediaUtils.get();
  }

}
