/*
 * Metered-content analytics under dps.metered.: each instance starts with consumed set to 1, and a
 * dwell time can be added.
 */
package com.gt.gtint.free.analytics.metrics;

public class MeteredMetrics extends AnalyticsMetrics {

    public MeteredMetrics() {
        setData("consumed", 1);
    }

    public void setDwellTime(double dwellTime) {
        setData("dwellTime", Double.valueOf(dwellTime));
    }

    @Override
    public String getPrefix() {
        return "dps.metered.";
    }
}
