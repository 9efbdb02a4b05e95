package com.gt.gtint.free.analytics.metrics;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.joins.CollectionElement;

/**
 * Holds nested collection name and title under "dps.nest.".
 */
public class NestedMetrics extends AnalyticsMetrics {

    /**
     * fill this object from a CollectionElement. If column does not
     * contain a Collection, then NestedMetrics will be empty.
     * @param column    CollectionElement
     */
    public void setMetrics(CollectionElement column) {
        // The clear runs first, so a null column or one without a Collection always leaves the
        // metrics empty.
        clearMetrics();

        ContentElement<?> contentElement = column != null ? column.getContentElement() : null;

        // check if the Collection Element instanceof Collection
        if (contentElement instanceof Collection) {
            Collection collection = (Collection)contentElement;

            setData("name", collection.getName());
            setData("title", collection.getTitle());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing CollectionElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.nest.";
    }

}
