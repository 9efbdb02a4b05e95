/*
 * Values are plain Objects keyed by overlay id, so what is read back is whatever was last stored
 * under that id.
 */
package com.gt.gtint.free.content.overlays;

/**
 * Keeps per-overlay state (such as the current state of a slideshow) while an article is open, so
 * it survives the re-creation of overlay views. Implemented by the article's content controller.
 */
public interface IOverlayDataStore {
    /**
     * @return the value stored for the overlay id, or null
     */
    Object getOverlayData(String overlayId);

    void setOverlayData(String overlayId, Object data);
}
