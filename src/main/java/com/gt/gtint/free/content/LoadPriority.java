/*
 * Orders content loads by content type, lifecycle state and an integer sub-priority. compareTo
 * checks background tiles first, then lifecycle state ordinals, then sub-priority, and falls back
 * to content type ordinals.
 */
package com.gt.gtint.free.content;

import com.gt.gtint.free.content.delegates.IContentLifecycle;

public class LoadPriority implements Comparable<LoadPriority> {

    /**
     * Declaration order matters because compareTo breaks ties by ordinal, so reordering these
     * constants changes the order of equal-priority loads.
     */
    public enum ContentType {
        OVERLAY_VIEWPORT,
        TILE_VIEWPORT,
        OVERLAY,
        TILE_FOREGROUND,
        OVERLAY_BACKGROUND,
        TILE_BACKGROUND
    }

    private final ContentType _contentType;
    private final IContentLifecycle.LifecycleState _lifecycleState;
    private final int _subPriority;

    public LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState lifecycleState, int subPriority) {
        _contentType = contentType;
        _lifecycleState = lifecycleState;
        _subPriority = subPriority;
    }

    @Override
    public int compareTo(LoadPriority another) {
        int comparison = -1;

        // A null argument is not rejected and yields -1. Both lifecycle states must be non-null,
        // or ordinal() throws.
        if (another != null) {
            // Background tiles always last
            if (_contentType == ContentType.TILE_BACKGROUND && another._contentType != ContentType.TILE_BACKGROUND) {
                return comparison;
            } else if (_contentType != ContentType.TILE_BACKGROUND && another._contentType == ContentType.TILE_BACKGROUND) {
                return 1;
            }

            // When this state's ordinal is larger than the other's, comparison stays at -1. For
            // example, ordinals 2 against 1 give -1, and 1 against 2 give 1.
            if (_lifecycleState.ordinal() <= another._lifecycleState.ordinal()) {
                if (another._lifecycleState.ordinal() > _lifecycleState.ordinal()) {
                    // other higher priority
                    comparison = 1;
                } else {
                    // For example, sub-priorities 3 and 5 give -2 and so -1, while 5 and 3 give 1.
                    // On equal sub-priority, this OVERLAY (ordinal 2) against TILE_VIEWPORT
                    // (ordinal 1) gives 1 - 2 = -1.
                    int subDiff = _subPriority - another._subPriority;
                    if (subDiff > 0) {
                        // other higher sub priority
                        comparison = 1;
                    } else if (subDiff < 0) {
                        // this higher priority
                        comparison = -1;
                    } else {
                        // same priority
                        comparison = another._contentType.ordinal() - _contentType.ordinal();
                    }
                }
            }
        }

        return comparison;
    }

    public ContentType getContentType() {
        return _contentType;
    }

    public IContentLifecycle.LifecycleState getLifecycleState() {
        return _lifecycleState;
    }

    public int getSubPriority() {
        return _subPriority;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("content type:").append(_contentType).append(", lifecycle state:").append(_lifecycleState).append(", sub priority:").append(_subPriority);
        return builder.toString();
    }
}
