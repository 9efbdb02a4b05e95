/*
 * Tracks which cells of a fixed-width browse grid are taken and the cards placed in them, in the
 * order they were added. A layout pass asks canFit for a spot, calls add to occupy the card's
 * footprint, moves the shared paging index forward and ends with notifyApplyDone, which tells
 * listeners how far the card list now reaches. Card footprints come from each card's template
 * through getCardWidth and getCardHeight.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The occupancy grid of a browse page, filled by the LayoutAlgorithm. Cards are kept in placement order, which is
 * the adapter order. Stored with the Collection, so the signal is transient and rebuilt on demand.
 */
public class CardMatrix implements Serializable {
	private static final long serialVersionUID = 1L;

	/** A cell position; mutable, so the layout pass can move its start point. */
	public static class MatrixIndex implements Serializable {
		private static final long serialVersionUID = 1L;

		public int row;
		public int column;

		public MatrixIndex() {
		}

		public MatrixIndex(int row, int column) {
			this.row = row;
			this.column = column;
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	private final int _width;
	private final List<Card> _cards = new ArrayList<Card>();
	/**
	 * Holds one array of _width flags per row; add appends rows only as deep as a card reaches.
	 */
	private final List<boolean[]> _rows = new ArrayList<boolean[]>();
	private final MatrixIndex _nextPagingIndex = new MatrixIndex();
	/**
	 * The card count at the last dispatch, so notifyApplyDone stays quiet when a pass added
	 * nothing.
	 */
	private int _notifiedCount = 0;
	private transient SignalFactory.SignalImpl<Integer> _cardsAddedSignal;

	public CardMatrix(int width) {
		_width = width;
	}

	public int getWidth() {
		return _width;
	}

	/** The number of rows that hold at least one card. */
	public synchronized int getHeight() {
		// Scans from the last row upward and stops at the first occupied cell.
		for (int row = _rows.size() - 1; row >= 0; row--) {
			for (boolean used : _rows.get(row)) {
				if (used) {
					return row + 1;
				}
			}
		}
		return 0;
	}

	public synchronized int getCount() {
		return _cards.size();
	}

	public synchronized Card get(int index) {
		return _cards.get(index);
	}

	/**
	 * True when the card's whole footprint (template width x height) is inside the matrix and free at (row, col).
	 */
	public synchronized boolean canFit(int row, int col, Card card) {
		final int cardWidth = getCardWidth(card);
		final int cardHeight = getCardHeight(card);
		// Rejects a footprint that runs past the right edge: in a matrix of width 4, a 2-wide card
		// at column 3 fails since 3 + 2 > 4.
		if (row < 0 || col < 0 || col + cardWidth > _width) {
			return false;
		}
		for (int r = row; r < row + cardHeight; r++) {
			// Rows not yet created count as empty, so a card may reach below the current bottom.
			if (r >= _rows.size()) {
				break;
			}
			final boolean[] cells = _rows.get(r);
			for (int c = col; c < col + cardWidth; c++) {
				if (cells[c]) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Places the card at (row, col), occupying its footprint, and appends it to the card list.
	 */
	public synchronized void add(int row, int col, Card card) {
		final int cardWidth = getCardWidth(card);
		final int cardHeight = getCardHeight(card);
		// Does not check canFit; callers must, or cells already taken are simply marked again.
		for (int r = row; r < row + cardHeight; r++) {
			while (_rows.size() <= r) {
				_rows.add(new boolean[_width]);
			}
			final boolean[] cells = _rows.get(r);
			for (int c = col; c < col + cardWidth && c < _width; c++) {
				cells[c] = true;
			}
		}
		card.setLocation(new MatrixIndex(row, col));
		_cards.add(card);
	}

	public synchronized void clear() {
		_cards.clear();
		_rows.clear();
		_nextPagingIndex.row = 0;
		_nextPagingIndex.column = 0;
		_notifiedCount = 0;
	}

	/** The live start point of the next layout pass. */
	public MatrixIndex getNextPagingIndex() {
		return _nextPagingIndex;
	}

	/**
	 * Ends a layout pass: when cards were added, dispatches the index of the last card.
	 */
	public void notifyApplyDone() {
		final int count;
		synchronized (this) {
			count = _cards.size();
			if (count == _notifiedCount) {
				return;
			}
			_notifiedCount = count;
		}
		// Creates the signal if it is missing, as it is after deserialisation, and dispatches
		// outside the lock; with 5 cards and 3 already notified, listeners get index 4.
		getCardsAddedSignal();
		_cardsAddedSignal.dispatch(count - 1);
	}

	public synchronized Signal<Integer> getCardsAddedSignal() {
		if (_cardsAddedSignal == null) {
			_cardsAddedSignal = new SignalFactory().createSignal();
		}
		return _cardsAddedSignal;
	}

	private int getCardWidth(Card card) {
		final CardTemplate template = card.getTemplate();
		if (template == null || template.getWidth() == -1) {
			// No template gives a single cell, and width -1 spans the whole matrix.
			return template == null ? 1 : _width;
		}
		return Math.max(1, template.getWidth());
	}

	private int getCardHeight(Card card) {
		final CardTemplate template = card.getTemplate();
		return template == null ? 1 : Math.max(1, template.getHeight());
	}
}
