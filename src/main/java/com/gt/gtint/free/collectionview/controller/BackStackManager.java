package com.gt.gtint.free.collectionview.controller;

import com.gt.gtint.free.model.ScrollPosition;
import com.gt.gtint.free.model.joins.CollectionElement;

import java.util.Stack;

/**
 * Stack to keep track of back navigation
 */
public class BackStackManager {
    /**
     * Access goes only through the synchronized methods; Stack's own locking is not relied on.
     */
    private Stack<BackStackEntry> _backStacks = new Stack<>();

    /**
     * Adds a scroll position to the back stack
     *
     * @param element         element containing the article
     * @param articlePosition article's scroll position
     */
    public synchronized void pushToBackStack(final CollectionElement element, final ScrollPosition articlePosition) {
        // This check runs before the push, so the stack holds at most 27 entries. At 27, the
        // bottom (oldest) entry is dropped first.
        if (_backStacks.size() > 26) {
            // discard the oldest entry
            _backStacks.remove(0);
        }
        final BackStackEntry entry = new BackStackEntry(element, articlePosition);
        _backStacks.push(entry);
    }

    public synchronized BackStackEntry popFromBackStack() {
        // An empty stack yields null instead of EmptyStackException.
        return !_backStacks.empty() ? _backStacks.pop() : null;
    }

    public synchronized void clear() {
        _backStacks.clear();
    }


    /**
     * An immutable pair of the collection element and the scroll position to restore; either may
     * be null.
     */
    public static class BackStackEntry {
        private final CollectionElement _element;
        private final ScrollPosition _articlePosition;

        public BackStackEntry(CollectionElement element, ScrollPosition articlePosition) {
            _element = element;
            _articlePosition = articlePosition;
        }

        public CollectionElement getElement() {
            return _element;
        }

        public ScrollPosition getArticlePosition() {
            return _articlePosition;
        }
    }
}
