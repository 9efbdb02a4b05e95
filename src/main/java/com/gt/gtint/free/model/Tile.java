/*
 * Holds one tile: its position index, content asset, dimensions, bounds rectangle and two
 * thumbnail assets, each set once by the constructor. The overlays field is final, but the list
 * itself can change; it starts empty and the constructor adds nothing to it. The bounds Rect is
 * kept as passed in, so changes to that object show through here.
 */
package com.gt.gtint.free.model;

import android.graphics.Rect;

import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.Overlay;

import java.util.ArrayList;
import java.util.List;

public class Tile {
    public final int index;
    public final Asset content;
    public final Dimension dimensions;
    public final List<Overlay> overlays = new ArrayList<Overlay>();
    public final Rect bounds;
    public final Asset browseThumbnail;
    public final Asset scrubberThumbnail;

    public Tile(final int _index, final Asset _content, final Dimension _dimensions, final Rect _bounds, final Asset _browseThumbnail, final Asset _scrubberThumbnail) {
        index = _index;
        content = _content;
        dimensions = _dimensions;
        bounds = _bounds;
        browseThumbnail = _browseThumbnail;
        scrubberThumbnail = _scrubberThumbnail;
    }
}
