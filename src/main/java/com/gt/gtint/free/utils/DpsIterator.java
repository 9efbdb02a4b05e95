package com.gt.gtint.free.utils;

import java.util.Iterator;
import java.util.List;

/**
 * A generic iterator over a list that can traverse in varying in/out from start/end of list patterns, and not
 * necessary from the start/end.
 * <p/>
 * 
 * @param <T>
 *            The object type of the items in the list.
 */
public class DpsIterator<T> implements Iterator<T> {
    
    public enum TraversalType {
        OUTWARD_HIGH_INDEX_FIRST,
        OUTWARD_LOW_INDEX_FIRST
    }
    /**
     * The iterator returns _currentIndex next. A value outside the list bounds means the iterator
     * is exhausted.
     */
    private int _currentIndex = 0;
    /**
     * These counters mark the lowest and highest indices reached so far while moving outward from
     * the initial range.
     */
    private int _backwardCounter = 0;
    private int _forwardCounter = 0;
    /**
     * Counts the outward steps. Even and odd values alternate between the two directions.
     */
    private int _numIterations = 0;
    final private int _firstInitialIndex;
    final private int _lastInitialIndex;
    final private List<T> _list;
    final private TraversalType _traversalType;
    final private boolean _wrapsAround;
    
    
    /**
     * Creates the iterator from the object for all items in the list.
     * 
     * @param list
     *            The list to traverse, must not be null
     * @param firstInitialIndex
     *            While iterating, this is index will always be traversed first
     * @param lastInitialIndex
     *            While iterating, this is index will only be traversed after the firstInitialIndex is exhausted
     * @param traversalType
     *            Order to traverse items in the list while iterating.
     * @param wrapsAround
     *            When traversing and exceeding the list bounds, wrap around to the opposite side to continue traversal
     */
    private DpsIterator(List<T> list, int firstInitialIndex, int lastInitialIndex, TraversalType traversalType, boolean wrapsAround) {
        if (list == null) {
            throw new IllegalArgumentException("List must not be null");
        }
        // An empty list skips the index checks. hasNext is then false for any index, so next is
        // never reached by well-behaved callers.
        if (!list.isEmpty()) {
            if (firstInitialIndex < 0 || firstInitialIndex >= list.size()) {
                throw new IllegalArgumentException("First index " + firstInitialIndex + " is not contained within the list size " + list.size());
            }
            if (lastInitialIndex < 0 || lastInitialIndex >= list.size()) {
                throw new IllegalArgumentException("Last index " + lastInitialIndex + " is not contained within the list size " + list.size());
            }
            if (lastInitialIndex < firstInitialIndex) {
                throw new IllegalArgumentException("Last index " + lastInitialIndex + " must be greater than or equal to first index " + firstInitialIndex);
            }
        }
        _firstInitialIndex = firstInitialIndex;
        _lastInitialIndex = lastInitialIndex;
        _list = list;
        // Iteration starts at the low end of the initial range. The backward counter starts there
        // and the forward counter starts at the high end.
        _currentIndex = _backwardCounter = _firstInitialIndex;
        _forwardCounter = _lastInitialIndex;
        _traversalType = traversalType;
        _wrapsAround = wrapsAround;
    }
    
    /**
     * Creates the iterator from the object for all items in the list.
     * 
     * @param list
     *            The list to traverse, must not be null
     * @param initialIndex
     *            While iterating, this is index will always be traversed first
     * @param traversalType
     *            Order to traverse items in the list while iterating.
     * @param wrapsAround
     *            When traversing and exceeding the list bounds, wrap around to the opposite side to continue traversal
     */
    public DpsIterator(List<T> list, int initialIndex, TraversalType traversalType, boolean wrapsAround) {
        this(list, initialIndex, initialIndex, traversalType, wrapsAround);
    }
    
    @Override
    public boolean hasNext() {
        // A negative index is the exhausted marker set in next.
        return _currentIndex >= 0 && _currentIndex < _list.size();
    }
    
    @Override
    public T next() {
        T next = _list.get(_currentIndex);
        // The initial range is returned in ascending order before any outward step is taken.
        if (_currentIndex >= _firstInitialIndex && _currentIndex < _lastInitialIndex) {
            // still iterating over leading indices
            ++_currentIndex;
        } else {
            // recalculate
            switch (_traversalType) {
            case OUTWARD_LOW_INDEX_FIRST:
            case OUTWARD_HIGH_INDEX_FIRST:
                // This cap ends the iteration once the outward steps have covered every index
                // outside the initial range. Without it, a wrapping traversal would keep cycling through the list.
                if (_numIterations >= _list.size() - (_lastInitialIndex - _firstInitialIndex + 1)) {
                    _currentIndex = -1;
                } else {
                    _currentIndex = getNextIndex();
                }
                break;
            default:
                throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
            }
        }
        return next;
    }
    
    /**
     * Example: size 5, initial index 2, OUTWARD_LOW_INDEX_FIRST, no wrap. This yields 2, 1, 3, 0,
     * 4. After 4 the cap in next ends the iteration.
     */
    private int getNextIndex() {
        int nextIndex;
        switch (_traversalType) {
        case OUTWARD_LOW_INDEX_FIRST:
            // The post-increment means the first outward step for LOW_INDEX_FIRST goes backward.
            if ((_numIterations++ % 2) == 0) {
                nextIndex = --_backwardCounter;
            } else {
                nextIndex = ++_forwardCounter;
            }
            break;
        case OUTWARD_HIGH_INDEX_FIRST:
            if ((_numIterations++ % 2) == 0) {
                nextIndex = ++_forwardCounter;
            } else {
                nextIndex = --_backwardCounter;
            }
            break;
        default:
            throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
        }
        
        if (nextIndex < 0) {
            // With wrapping, -1 in a list of size 5 becomes 4.
            if (_wrapsAround) {
                nextIndex += _list.size();
            } else {
                // Without wrapping, a step past one end is redirected to the other side.
                nextIndex = ++_forwardCounter;
            }
        } else if (nextIndex >= _list.size()) {
            if (_wrapsAround) {
                nextIndex %= _list.size();
            } else {
                nextIndex = --_backwardCounter;
            }
        }
        return nextIndex;
    }
    
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove is not implemented.");
    }
    
    public int getIndexOfNextItem() {
        return(hasNext() ? _currentIndex : -1);
    }
}
