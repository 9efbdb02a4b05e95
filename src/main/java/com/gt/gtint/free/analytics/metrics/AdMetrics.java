package com.gt.gtint.free.analytics.metrics;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ContentElement;

/**
 * Holds ad fields under the "dps.ad." prefix.
 */
public class AdMetrics extends AnalyticsMetrics {

    public void setMetrics(ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    /**
     * initialize _metrics with the FieldValues from the ContentElement.
     * If the ContentElement is not an Article then _metrics is left unchanged.
     * @param element    ContentElement describing the Ad
     */
    private void initializeWithContentElement(ContentElement element) {
        if (element instanceof Article) {
            Article ad = (Article)element;

            // Old values are cleared only for an Article, so any other element leaves the earlier
            // ad data in place.
            clearMetrics();
            setData("name", ad.getName());
            setData("title", ad.getTitle());
            setData("type", ad.getType());
            setData("advertiser", ad.getAdvertiser());
            setData("category", ad.getCategory());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.ad.";
    }

}
