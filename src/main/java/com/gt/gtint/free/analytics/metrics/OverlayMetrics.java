/*
 * Describes an overlay for analytics under the dps.rich. prefix, either as a bare engagement type
 * or as an overlay's id plus its kind. setMetrics clears old values, records the id, then adds a
 * type for video, button and webview overlays, with video also carrying its source URL; other
 * kinds keep only the id. The page name is taken from the id rather than a name entry.
 */
package com.gt.gtint.free.analytics.metrics;

import com.gt.gtint.free.articlemodel.ButtonOverlay;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.articlemodel.VideoOverlay;
import com.gt.gtint.free.articlemodel.WebviewOverlay;
import com.gt.gtint.free.articlemodel.parser.OverlayType;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

public class OverlayMetrics extends AnalyticsMetrics {

    /**
     * Shared instances holding only the engagement entry, one for each engagement type.
     */
    public static final OverlayMetrics ENGAGEMENT_AUTO_PLAY = new OverlayMetrics(EngagementType.AUTO_PLAY);
    public static final OverlayMetrics ENGAGEMENT_USER_INITIATED = new OverlayMetrics(EngagementType.USER_INITIATED);

    public enum EngagementType {
        USER_INITIATED("userInitiated"),
        AUTO_PLAY("autoPlay");

        private final String _value;

        EngagementType(String value) {
            _value = value;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    /** Metrics holding only the engagement type
     */
    public OverlayMetrics(EngagementType engagementType) {
        super();
        // The enum is stored as is; its toString gives the reported text, such as autoPlay.
        setData("engagement", engagementType);
    }


    /**
     * constructor from an Overlay. If Overlay is not a supported type then
     * only its id is set. Previous data will be overwritten.
     * @param overlay
     */
    public OverlayMetrics(Overlay overlay) {
        setMetrics(overlay);
    }

    public void setMetrics(Overlay overlay) {
        clearMetrics();

        // A null overlay leaves the metrics empty, because the clear above has already run.
        if (overlay == null) {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty overlay metrics created due to missing overlay");
            return;
        }

        setData("id", overlay.id);

        if (overlay instanceof VideoOverlay) {
            setData("type", OverlayType.VIDEO);
            setData("url", ((VideoOverlay) overlay).source);
        } else if (overlay instanceof ButtonOverlay) {
            // A ButtonOverlay is reported as a hyperlink.
            setData("type", OverlayType.HYPERLINK);
        } else if (overlay instanceof WebviewOverlay) {
            setData("type", OverlayType.WEBVIEW);
        } else {
            DpsLog.w(DpsLogCategory.ANALYTICS, "Unrecognized overlay type");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.rich.";
    }

    @Override
    public String getPageName() {
        // A non-string id yields null rather than a string form.
        Object name = getData("id");
        return (name instanceof String) ? (String) name : null;
    }

}
