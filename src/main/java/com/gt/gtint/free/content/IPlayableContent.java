/*
 * Content that exposes a delegate for controlling its media playback.
 */
package com.gt.gtint.free.content;

import com.gt.gtint.free.content.delegates.IPlayable;

public interface IPlayableContent {
    IPlayable getPlayDelegate();
}
