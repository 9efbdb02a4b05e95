/*
 * Holds one immutable reading position in an article, built either from a pixel offset with its
 * scale, or from a tile index with a fraction or percentage, in which case the pixel offset is
 * left at 0 and the scale at NaN. Consumers read the options to decide whether the pixel offset
 * can be used or must be worked out again from the tile fields. Equality covers every field, while
 * interval-window equality looks only at the tile index.
 */
package com.gt.gtint.free.model;

/**
 * The reading position inside an article: an HTML scroll offset in pixels with its scale factor, or a tile index
 * with a fraction (or a percentage of the whole article) from which the pixel offset is recalculated.
 */
public class ArticleScrollPosition extends ScrollPosition {
	private static final long serialVersionUID = 1L;

	public enum ScrollPositionOptions {
		/** The pixel offset is used as it is. */
		DEFAULT,
		/** The pixel offset must be recalculated from focus index and fraction (or percentage). */
		FORCE_RECALCULATE_PIXELOFFSET
	}

	private final int _pixelOffset;
	private final float _scaleFactor;
	private final int _focusIndex;
	private final double _fractionOffset;
	private final boolean _isPercentage;
	private final ScrollPositionOptions _options;

	public ArticleScrollPosition(int pixelOffset, float scaleFactor) {
		_pixelOffset = pixelOffset;
		_scaleFactor = scaleFactor;
		_focusIndex = 0;
		_fractionOffset = 0;
		_isPercentage = false;
		_options = ScrollPositionOptions.DEFAULT;
	}

	/** A position at a tile (-1 the last) and a fraction within it, or a percentage of the whole article. */
	public ArticleScrollPosition(int focusIndex, double fractionOffset, boolean isPercentage, ScrollPositionOptions options) {
		_pixelOffset = 0;
		// NaN marks the scale as unknown; equals still treats two such positions as equal, because
		// Float.compare orders NaN equal to itself.
		_scaleFactor = Float.NaN;
		_focusIndex = focusIndex;
		_fractionOffset = fractionOffset;
		_isPercentage = isPercentage;
		_options = options;
	}

	public int getPixelOffset() {
		return _pixelOffset;
	}

	/** May be NaN when unknown. */
	public float getScaleFactor() {
		return _scaleFactor;
	}

	/** The tile index; -1 means the last tile. */
	public int getFocusIndex() {
		return _focusIndex;
	}

	/** The fraction within the focused tile, or 0-100 of the whole article when isPercentage. */
	public double getFractionOffset() {
		return _fractionOffset;
	}

	public boolean isPercentage() {
		return _isPercentage;
	}

	public ScrollPositionOptions getOptions() {
		return _options;
	}

	@Override
	public boolean equalsIntervalIndexWindow(ScrollPosition other) {
		// Only the tile index counts here, so two positions in the same tile match whatever their
		// fraction, pixel offset or options.
		return other instanceof ArticleScrollPosition && ((ArticleScrollPosition) other)._focusIndex == _focusIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ArticleScrollPosition)) {
			return false;
		}
		final ArticleScrollPosition other = (ArticleScrollPosition) o;
		return _pixelOffset == other._pixelOffset
				&& Float.compare(_scaleFactor, other._scaleFactor) == 0
				&& _focusIndex == other._focusIndex
				&& Double.compare(_fractionOffset, other._fractionOffset) == 0
				&& _isPercentage == other._isPercentage
				&& _options == other._options;
	}

	@Override
	public int hashCode() {
		// Hashes a subset of the fields that equals compares, which keeps equal positions at equal
		// hashes; positions that differ only in fraction or options share a hash.
		int result = _pixelOffset;
		result = 31 * result + Float.floatToIntBits(_scaleFactor);
		result = 31 * result + _focusIndex;
		result = 31 * result + (_isPercentage ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "[ArticleScrollPosition pixelOffset=" + _pixelOffset + " scale=" + _scaleFactor + "]";
	}
}
