package com.gt.gtint.free.analytics.metrics;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.Entitlement;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.joins.CollectionElement;

/**
 * Holds collection fields under "dps.col.", and also writes subscriber keys outside that prefix.
 */
public class CollectionMetrics extends AnalyticsMetrics {

    public enum CollectionType {
        STATIC("static"),
        DYNAMIC("dynamic"),
        MENU("menu"),
        HOME("home"),
        SEARCH("search");

        private final String _value;

        CollectionType(String value) {
            _value = value;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    public CollectionMetrics() {}

    /**
     * constructor from a CollectionElement. If element does not hold
     * a Collection then the CollectionMetrics will be empty.
     * @param element CollectionElement
     */
    public CollectionMetrics(CollectionElement element) {
        setMetrics(element);
    }

    public void setMetrics(CollectionElement element) {
        ContentElement<?> contentElement = element != null ? element.getContentElement() : null;

        if (contentElement instanceof Collection) {
            // an element without a parent collection is the home collection
            CollectionType type = (element.getCollection() == null) ? CollectionType.HOME : CollectionType.STATIC;
            setMetrics((Collection) contentElement, type);
        } else {
            // Unlike the other metrics classes, a missing collection clears the old values here.
            clearMetrics();
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Collection Metrics created due to missing CollectionElement");
        }
    }

    public void setMetrics(Collection collection, CollectionType type) {
        clearMetrics();

        setData("name", collection.getName());
        setData("title", collection.getTitle());

        // The enum is stored as an object, and its toString gives the lowercase value.
        setData("type", type);


        Entitlement entitlement = collection.getEntitlement();
        if (entitlement != null) {
            if (entitlement.getSubscriberId() != null) {
                // Subscriber keys are written directly to the map, without the "dps.col." prefix,
                // and only when they are non-null.
                _metrics.put("dps.subscriber.id", entitlement.getSubscriberId());
            }
            if (entitlement.getSubscriberType() != null) {
                _metrics.put("dps.subscriber.type", entitlement.getSubscriberType() );
            }
        }

        // if the Collection Item has a grid layout
        if (collection.getLayout() != null) {

            // set layout object attributes
            setData("layoutName", collection.getLayout().getName());

        } else {
            // if the Collection Item does not have a grid layout
            // set layout name to null
            setData("layoutName", null);
        }
    }

    /**
     *
     * @param searchTerm the term that was searched for
     */
    public void setSearchCollectionMetrics(String searchTerm) {
        clearMetrics();
        // The search term is added as is, so a null term reads "Search Collection for null".
        setData("name", "Search Collection for " + searchTerm);
        setData("title", "Search Collection for " + searchTerm);
        setData("type", CollectionType.SEARCH);
    }

    @Override
    public void clearMetrics() {
        super.clearMetrics();
    }

    public String getCollectionName() {
        String ret = null;
        try {
            // The key is the prefix "dps.col." plus "name". A missing name raises the
            // NullPointerException, which is caught so that null is returned.
            ret = _metrics.get("dps.col.name").toString();
        } catch (NullPointerException e){}
        return ret;
    }

    /**
     * if a collection does not have a valid count use -1.
     *
     * @param collectionOpenCount a negative value removes the count
     */
    @SuppressWarnings("unused")
    public void setCollectionOpenCount (int collectionOpenCount) {
        // A negative count removes the key, and zero is stored as a real count.
        if (collectionOpenCount < 0) {
            _metrics.remove("dps.col.count");
        } else {
            _metrics.put("dps.col.count", collectionOpenCount);
        }
    }

    @Override
    public String getPrefix() {
        return "dps.col.";
    }
}
