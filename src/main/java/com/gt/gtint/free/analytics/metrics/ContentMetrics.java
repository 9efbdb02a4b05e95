package com.gt.gtint.free.analytics.metrics;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.joins.CollectionElement;

/**
 * Holds article content fields under "dps.cont.".
 */
public class ContentMetrics extends AnalyticsMetrics {

    /**
     * create an empty ContentMetrics.
     */
    public ContentMetrics() {}

    public void setMetrics(CollectionElement element) {
        // A null element is passed on as null, which only logs a message and keeps the earlier
        // values.
        initializeWithContentElement(element != null ? element.getContentElement() : null);
    }

    public void setMetrics(ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    /**
     * initialize this object with the values from contentElement.
     * If contentElement is not an Article then ContentMetrics is left unchanged.
     * @param contentElement    ContentElement
     */
    private void initializeWithContentElement(ContentElement contentElement) {
        if (contentElement instanceof Article) {
            Article column = (Article)contentElement;

            // Clearing happens only for an Article, so other content leaves the previous values in
            // place.
            clearMetrics();
            // set department attribute
            setData("department", column.getDepartment());
            setData("access", column.getAccessState());
            // The hidden flag is stored as returned, so a Boolean value is kept as a Boolean.
            setData("hidden", column.hideFromBrowsePage());
            setData("shortTitle", column.getShortTitle());
            // set importance attribute
            setData("importance", column.getImportance());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Content Metrics created due to missing ContentElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.cont.";
    }

}
