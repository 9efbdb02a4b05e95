/*
 * Fills banner analytics under the dps.ban. prefix from a plain Banner or a DynamicBanner, given
 * directly or found as a collection element's content. Both typed overloads clear old values
 * first, then write name and title through the private ContentElement overload and add flags as
 * the strings "true" or "false". A plain banner also records its tap action and web link and marks
 * autoplay off, while a dynamic banner is marked as HTML.
 */
package com.gt.gtint.free.analytics.metrics;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Banner;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.joins.CollectionElement;

public class BannerMetrics extends AnalyticsMetrics {

    /**
     * A null column, or content of any other type, logs and leaves the current values untouched,
     * because only the typed overloads clear them.
     */
    public void setMetrics(CollectionElement column) {
        ContentElement<?> contentElement = column != null ? column.getContentElement() : null;

        // check if the Collection Element instanceof Banner || dynamicBanner
        if (contentElement instanceof Banner) {
            // The casts pick the typed overloads; without them the private ContentElement overload
            // would be chosen and no clear or flags would happen.
            setMetrics((Banner) contentElement);
        } else if (contentElement instanceof DynamicBanner) {
            setMetrics((DynamicBanner) contentElement);
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing CollectionElement");
        }
    }

    public void setMetrics(Banner banner) {
        clearMetrics();
        if (null != banner) {
            // set ContentElement information
            setMetrics((ContentElement) banner);
            // A null or blank tap action or link is dropped by setData rather than stored.
            setData("tapAction", banner.getTapAction());
            setData("webLinkUrl", banner.getWebLinkUrl());
            setData("isVideo", "false");
            setData("isHTML", "false");
            setData("autoplay", "false");
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing Banner");
        }
    }

    // specific function to handle Dynamic Banner collection items
    public void setMetrics(DynamicBanner dynamicBanner) {
        clearMetrics();
        if (null != dynamicBanner) {
            // set ContentElement information
            setMetrics((ContentElement) dynamicBanner);
            setData("isHTML", "true");
            setData("isVideo", "false");
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing Banner");
        }
    }

    /**
     * Expects a non-null element; both callers check for null first.
     */
    private void setMetrics(ContentElement contentElement) {
        setData("name", contentElement.getName());
        setData("title", contentElement.getTitle());
    }

    @Override
    public String getPrefix() {
        return "dps.ban.";
    }

}
