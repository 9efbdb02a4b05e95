package com.gt.gtint.free.analytics.metrics;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ContentElement;

/**
 * Holds article name, title and author under "dps.article.".
 */
public class ArticleMetrics extends AnalyticsMetrics {

    public ArticleMetrics() {}

    /**
     * constructor from an Article. If element is null the
     * ArticleMetrics will be empty
     * @param element    Article
     */
    public ArticleMetrics(Article element) {
        // A null or non-Article element leaves the metrics empty, because the map starts empty.
        setMetrics(element);
    }

    public void setMetrics(ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    /**
     * initialize _metrics with the FieldValues from the ContentElement.
     * If this ContentElement is not an Article then _metrics is left unchanged.
     * @param content    ContentElement
     */
    private void initializeWithContentElement(ContentElement content) {
        if (content instanceof Article) {
            Article pub = (Article)content;

            // Clearing happens only for an Article, so passing another element keeps the previous
            // article values.
            clearMetrics();
            setData("name", pub.getName());
            setData("title", pub.getTitle());
            setData("author", pub.getAuthor());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.article.";
    }

}
