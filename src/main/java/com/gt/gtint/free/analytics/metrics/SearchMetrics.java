/*
 * Keeps search analytics under dps.search.: the term, the result count and the selected position,
 * where a negative number removes the count or position instead of storing it.
 */
package com.gt.gtint.free.analytics.metrics;

public class SearchMetrics extends AnalyticsMetrics {

    @SuppressWarnings("unused")
    public void setSearchTerm(String searchTerm) {
        setData("term", searchTerm);
    }

    @SuppressWarnings("unused")
    public String getSearchTerm() {
        Object term = getData("term");
        // Returns null when no term is stored.
        return (null != term) ? term.toString() : null;
    }

    @SuppressWarnings("unused")
    public void setSearchResultCount(int searchResultCount) {
        // Example: -1 removes resultCount, while 0 is stored as a count of zero.
        if (searchResultCount < 0) {
            setData("resultCount", null);
        } else {
            setData("resultCount", searchResultCount);
        }
    }

    @SuppressWarnings("unused")
    public void setSearchPosition(int searchPosition) {
        if (searchPosition < 0) {
            setData("position", null);
        } else {
            setData("position", searchPosition);
        }
    }

    @SuppressWarnings("unused")
    public void resetSearchPosition() {
        setData("position", null);
    }

    @SuppressWarnings("unused")
    public void resetSearchResultCount() {
        setData("resultCount", null);
    }

    @Override
    public void clearMetrics() {
        super.clearMetrics();
    }

    @Override
    public String getPageName() {
        // Example: a stored term of cats gives Search Collection for cats.
        return "Search Collection for " + getSearchTerm();
    }

    @Override
    public String getPrefix() {
        return "dps.search.";
    }

}
