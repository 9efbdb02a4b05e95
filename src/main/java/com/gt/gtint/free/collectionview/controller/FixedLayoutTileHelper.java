package com.gt.gtint.free.collectionview.controller;

import com.gt.gtint.free.model.Tile;

/**
 * View controller helper class that represents a tile and its load state.
 */
public class FixedLayoutTileHelper {

    /**
     * Represents the different loading states of a {@link FixedLayoutTileHelper}.
     */
    public enum TileLoadState {
        NONE,
        TILE_ASSETS_AND_OVERLAYS
    }

    /**
     * Every new helper starts in NONE until a caller records that assets and overlays were loaded.
     */
    private TileLoadState _loadState = TileLoadState.NONE;

    /**
     * The tile described by this helper.
     */
    public final Tile tile;

    /**
     * Creates a new helper for the given tile.
     * @param tile  The tile described by this helper.
     */
    public FixedLayoutTileHelper(Tile tile) {
        this.tile = tile;
    }

    /**
     * Gets the load state of the tile.
     */
    public TileLoadState getLoadState() {
        return _loadState;
    }

    /**
     * Sets the load state of the tile.
     * @param loadState   The new load state of the tile.
     */
    public void setLoadState(TileLoadState loadState) {
        _loadState = loadState;
    }
}
