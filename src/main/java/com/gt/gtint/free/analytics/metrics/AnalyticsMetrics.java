package com.gt.gtint.free.analytics.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for a set of metrics whose keys are all stored with the subclass prefix added, for
 * example "name" becomes "dps.ad.name".
 */
abstract class AnalyticsMetrics {

    protected Map<String, Object> _metrics = new ConcurrentHashMap<>();

    /**
     * retrieve a metric.
     * @param key    String key with which the value is mapped
     * @return       Object value mapped to key, or null if no mapping exists
     */
    @SuppressWarnings("unused")
    public Object getData(String key) {
        return _metrics.get(getPrefix() + key);
    }

    /**
     * set a metric. If object is null or is a blank string, the mapping with
     * key is removed
     * @param key    String the key for the analytics object mapping
     * @param val    Object the value in the mapping. Can be null or empty string
     */
    public void setData(String key, Object val) {
        // A null value or a whitespace-only string removes the key, so blank values are never
        // reported.
        if (val == null || ((val instanceof String) && ((String)val).trim().isEmpty())) {
            _metrics.remove(getPrefix() + key);
        } else {
            _metrics.put(getPrefix() + key, val);
        }
    }

    protected void clearMetrics() {
        _metrics.clear();
    }

    /**
     * return the metrics sub-map built up from the collected data.
     * @return Map<String, Object> the metrics contained in this object
     */
    public Map<String, Object> getMapForObject() {
        // This returns the live map itself, so later changes through setData show up in the
        // returned map.
        return _metrics;
    }

    public String getPageName() {
        Object name = getData("name");
        // Only a String name is returned, and any other type gives null.
        return (name instanceof String) ? (String) name : null;
    }

    public abstract String getPrefix();

}
