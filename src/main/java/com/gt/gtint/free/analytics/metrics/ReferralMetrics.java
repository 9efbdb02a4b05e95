/*
 * Holds the referral section of analytics under dps.ref.: which collection or article the user
 * came from and the gesture used to leave it. setMetrics removes the four referral keys, then
 * fills type, name, title and gesture from the parent element. A parent inside a search collection
 * is instead named from the last term passed to setSerchTerm and gets no type. Unlike the base
 * clear, clearMetrics here removes only those four keys.
 */
package com.gt.gtint.free.analytics.metrics;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.joins.CollectionElement;

import javax.inject.Singleton;

/**
 * A class representing the state of the referral metric section of the analytics metrics.
 */
@Singleton
public class ReferralMetrics extends AnalyticsMetrics {

    //the last search term, used to name a referring search collection
    private String _cachedSearchTerm = null;

    /**
     * Each gesture is stored as the enum and reported through toString, e.g. SWIPE as swipe.
     */
    public enum GestureType {
        CLICK("click"),
        SWIPE("swipe"),
        UP("up"),
        BACK("back"),
        NAVTO("navto"),
        SCROLL("scroll"),
        SEARCH("search");

        private final String _value;

        GestureType(String value) {
            _value = value;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    public enum EntityType {
        COLLECTION("collection"),
        ARTICLE("article");

        private final String _value;

        EntityType(String value) {
            _value = value;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    /**
     * Populate the referral metrics with the current selections
     * @param parent the referring CollectionElement
     * @param type the gesture that led away from it
     */
    public void setMetrics(CollectionElement parent, ReferralMetrics.GestureType type) {
        // A null parent therefore leaves all four referral keys removed.
        clearMetrics();

        if (parent != null) {
            ContentElement<?> contentElement = parent.getContentElement();

            if (contentElement instanceof Collection) {
                // The search check looks at the collection holding the parent, not at its content
                // element.
                Collection collection = parent.getCollection();
                //if we're viewing a search page
                if (collection != null && collection.isSearch()) {
                    // Example: after setSerchTerm("cats") both name and title become Search
                    // Collection for cats.
                    String searchTitle = "Search Collection for " + _cachedSearchTerm;
                    setData("name", searchTitle);
                    setData("title", searchTitle);
                    setData("gesture", type);
                    return;
                }
                setData("type", ReferralMetrics.EntityType.COLLECTION);
            } else if (contentElement instanceof Article) {
                setData("type", ReferralMetrics.EntityType.ARTICLE);
            }

            // Content that is neither a Collection nor an Article still gets name, title and
            // gesture, but no type.
            setData("name", contentElement.getName());
            setData("title", contentElement.getTitle());
            setData("gesture", type);
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Referral Metrics created due to missing CollectionElement");
        }
    }

    public void setSerchTerm(String searchTerm) {
        _cachedSearchTerm = searchTerm;
    }

    @Override
    protected void clearMetrics() {
        // Passing null makes setData remove each key.
        setData("type", null);
        setData("name", null);
        setData("title", null);
        setData("gesture", null);
    }

    @Override
    public String getPrefix() {
        return "dps.ref.";
    }

}
