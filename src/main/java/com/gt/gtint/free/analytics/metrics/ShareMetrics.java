/*
 * Records the share channel under dps.share.channel after dropping any earlier value; a null or
 * empty channel leaves the metrics empty.
 */
package com.gt.gtint.free.analytics.metrics;

public class ShareMetrics extends AnalyticsMetrics {

    public void setMetrics(String channel) {
        clearMetrics();
        if (channel != null && !channel.isEmpty()) {
            setData("channel", channel);
        }
    }

    @Override
    public String getPrefix() {
        return "dps.share.";
    }

}
