/*
 * Turns navigation links and back presses into moves within one collection context. handleNavToUri
 * and handleGoToUri both feed navigate, which first handles relative moves by focus index.
 * Otherwise it builds a collection or article target and looks it up among the elements already
 * paged in. A match is scrolled to through the context's scroll position manager; anything else
 * becomes a LoadAt request passed to the activity. navTo pushes the element left behind, with its
 * scroll position, onto the shared BackStackManager, and handleBackNavigation pops it again.
 * postConstruct must run before any navigation; until then navigate returns without doing
 * anything.
 */
package com.gt.gtint.free.collectionview.controller;

import android.net.Uri;
import android.view.View;

import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.ArticleScrollPosition;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.CollectionScrollPosition;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.utils.UriUtils;

import java.util.List;

/**
 * Resolves navto:// and goto:// links for one collection context. A target among the elements
 * already paged in this context is scrolled to (remembering where the reader was, for back); any
 * other target opens a new collection fragment through CollectionActivity.navigateTo.
 *
 * Grammar: navto://collection/NAME[?openTo=browsePage|contentView], navto://article/NAME[#PAGE],
 * navto://NAME[#PAGE] (an article), navto://relative/current#PAGE, navto://relative/next and
 * navto://relative/previous. goto:// takes the same forms but clears the back stack.
 */
public class NavigationController {

    /**
     * The end of an article the reader arrives at when paging into it.
     */
    public enum ArticleBoundary {
        FIRST,
        LAST
    }

    /**
     * Describes who changed a scroll position, so listeners can ignore their own changes.
     */
    public static class ScrollDescriptor {
        /**
         * Listeners compare this by identity with themselves to recognise and skip the changes
         * they made.
         */
        public final Object caller;
        /**
         * Whether the listener should animate to the new position rather than jump there.
         */
        public final boolean animated;

        public ScrollDescriptor(Object caller, boolean animated) {
            this.caller = caller;
            this.animated = animated;
        }
    }

    private final BackStackManager _backStackManager;
    /**
     * Supplied by postConstruct, after construction.
     */
    private CollectionContext _collectionContext = null;

    public NavigationController(BackStackManager backStackManager) {
        _backStackManager = backStackManager;
    }

    public void postConstruct(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
    }

    public void handleNavToUri(Uri uri) {
        handleNavToUri(uri, null);
    }

    public void handleNavToUri(Uri uri, View sharedElement) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleNavToUri: %s", uri);
        // Navigation keeps the back stack, so back returns to where the reader was.
        navigate(uri, sharedElement, false);
    }

    public void handleGoToUri(Uri uri) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleGoToUri: %s", uri);
        // A goto link clears the back stack and never uses a shared element for the transition.
        navigate(uri, null, true);
    }

    /**
     * Opens a non-navigation link (http, file, ...) in the in-app browser or an external app.
     */
    public void handleUri(DynamicContentContext contentContext, Uri uri, boolean openInApp) {
        // Without a content context, the link is handled with null content and null shared
        // resources.
        if (contentContext != null) {
            UriUtils.handleUri(contentContext.getDynamicContent(), contentContext.getSharedResources(), uri, openInApp);
        } else {
            UriUtils.handleUri(null, null, uri, openInApp);
        }
    }

    /**
     * Returns to the element and position saved by the last in-context navigation.
     *
     * @return true if the back press was consumed
     */
    public boolean handleBackNavigation() {
        // Returning false for an empty stack or an entry without an element lets the back press
        // fall through to the caller.
        final BackStackManager.BackStackEntry entry = _backStackManager.popFromBackStack();
        if (entry == null || entry.getElement() == null) {
            return false;
        }
        final CollectionElement element = entry.getElement();
        // The saved article position is put back on the element before the element is scrolled
        // into view; it carries this controller as caller, so the article's view restores it.
        if (entry.getArticlePosition() != null) {
            element.setScrollPosition(entry.getArticlePosition(), new ScrollDescriptor(this, false), true);
        }
        scrollTo(element, false);
        return true;
    }

    /**
     * Pages this context to the given element, remembering the current one for back.
     */
    public void navTo(CollectionElement element, boolean animate) {
        // The current element is pushed only when it differs from the target, so navigating to the
        // focused element adds no back entry.
        final CollectionElement current = _collectionContext.getCollectionElementInFocus();
        if (current != null && current != element) {
            _backStackManager.pushToBackStack(current, current.getScrollPosition());
        }
        scrollTo(element, animate);
    }

    public void clearBackStack() {
        _backStackManager.clear();
    }

    /**
     * Puts the reader at the first or last page of an article that is being paged into.
     */
    public void setArticlePosition(CollectionElement element, ArticleBoundary boundary) {
        // The content clamps the offset, so the largest offset lands on the last page.
        final int offset = boundary == ArticleBoundary.FIRST ? 0 : Integer.MAX_VALUE;
        element.setScrollPosition(new ArticleScrollPosition(offset, Float.NaN), new ScrollDescriptor(this, false), true);
    }

    private void scrollTo(CollectionElement element, boolean animate) {
        // The whole collection is paged to the element through the context's scroll position
        // manager.
        _collectionContext.getScrollPositionManager().setScrollPosition(element, new ScrollDescriptor(this, animate), true);
    }

    private void navigate(Uri uri, View sharedElement, boolean flushBackStack) {
        if (_collectionContext == null || uri == null) {
            return;
        }
        final String host = uri.getHost();
        final List<String> segments = uri.getPathSegments();
        final String fragment = uri.getFragment();

        if ("relative".equalsIgnoreCase(host)) {
            navigateRelative(segments.isEmpty() ? "current" : segments.get(0), fragment);
            return;
        }

        final LoadAt.Target target;
        if ("collection".equalsIgnoreCase(host) && !segments.isEmpty()) {
            // openTo is parsed only when present; a collection link without it carries a null
            // openTo.
            final String openTo = uri.getQueryParameter("openTo");
            target = new LoadAt.CollectionTarget(segments.get(0),
                    openTo == null ? null : Collection.OpenTo.parse(openTo));
        } else if ("article".equalsIgnoreCase(host) && !segments.isEmpty()) {
            target = new LoadAt.ArticleTarget(segments.get(0), fragment);
        } else if (host != null && !host.isEmpty()) {
            target = new LoadAt.ArticleTarget(host, fragment);
        } else {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "Unhandled navigation uri: %s", uri);
            return;
        }

        // A target paged in this context is simply scrolled to.
        final CollectionElement sibling = findViewableElement(target.name);
        // A collection asked to open to its content view is always loaded anew, even when it is
        // already paged in here.
        final boolean wantsOwnContentView = target instanceof LoadAt.CollectionTarget
                && ((LoadAt.CollectionTarget) target).openTo == Collection.OpenTo.CONTENT_VIEW;
        if (sibling != null && !wantsOwnContentView) {
            // A goto clears the stack and scrolls without pushing, so the stack ends empty.
            if (flushBackStack) {
                clearBackStack();
                scrollTo(sibling, false);
            } else {
                navTo(sibling, false);
            }
            // Only article targets apply a page fragment; collection links ignore theirs.
            if (target instanceof LoadAt.ArticleTarget && ((LoadAt.ArticleTarget) target).fragment != null) {
                goToPage(sibling, ((LoadAt.ArticleTarget) target).fragment);
            }
            return;
        }

        final LoadAt loadAt;
        if (target instanceof LoadAt.CollectionTarget) {
            // A collection target is requested as an entity load, with no element id from this
            // context.
            loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_GET_ENTITY, -1, target, null, _collectionContext, null);
        } else {
            // An article outside the pages loaded so far is looked up in this collection.
            loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_FIND_ELEMENT, _collectionContext.getCollectionElement().getId(),
                    null, target, _collectionContext, null);
        }
        // The activity opens the new fragment, using the shared element for the transition and
        // clearing the stack for goto links.
        _collectionContext.getActivity().navigateTo(loadAt, sharedElement, flushBackStack);
    }

    /**
     * Moves by focus index: with focus 3, next gives 4 and previous gives 2, and prev is accepted
     * as well. current or any unknown word keeps the index. An index outside the viewable
     * elements, for example 4 in a list of four, is only logged.
     */
    private void navigateRelative(String where, String fragment) {
        final CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        final List<CollectionElement> elements = position.getViewableElements();
        int index = position.getFocusIndex();
        if ("next".equalsIgnoreCase(where)) {
            index++;
        } else if ("previous".equalsIgnoreCase(where) || "prev".equalsIgnoreCase(where)) {
            index--;
        }
        if (elements == null || index < 0 || index >= elements.size()) {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "Relative navigation to %s is outside the collection", where);
            return;
        }
        final CollectionElement element = elements.get(index);
        // Paging happens only when the index changed, so current#PAGE pushes nothing onto the back
        // stack and only moves the page.
        if (index != position.getFocusIndex()) {
            navTo(element, true);
        }
        if (fragment != null) {
            goToPage(element, fragment);
        }
    }

    /**
     * A page fragment (navto://NAME#PAGE) names a page (0-based) inside the article; the article's
     * view scrolls to the page from the element's scroll position.
     */
    private void goToPage(CollectionElement element, String fragment) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "Navigated to %s, page fragment %s",
                element.getContentElement().getName(), fragment);
        try {
            // The page number goes through FORCE_RECALCULATE_PIXELOFFSET, so the article's view
            // computes the pixel offset itself: #3 asks for page 3, while #intro is logged and
            // leaves the position unchanged.
            element.setScrollPosition(new ArticleScrollPosition(Integer.parseInt(fragment), 0, false,
                    ArticleScrollPosition.ScrollPositionOptions.FORCE_RECALCULATE_PIXELOFFSET), new ScrollDescriptor(this, false), true);
        } catch (NumberFormatException e) {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "Page fragment %s is not a page number", fragment);
        }
    }

    /**
     * Returns the first viewable element whose content name matches exactly, case included; null
     * when there is no name, no scroll position or no match.
     */
    private CollectionElement findViewableElement(String name) {
        if (name == null) {
            return null;
        }
        final CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        if (position == null || position.getViewableElements() == null) {
            return null;
        }
        for (CollectionElement element : position.getViewableElements()) {
            if (element.getContentElement() != null && name.equals(element.getContentElement().getName())) {
                return element;
            }
        }
        return null;
    }
}
