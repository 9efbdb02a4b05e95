/*
 * Marker interface for signaling collections; it declares nothing beyond Iterable.
 */
package com.gt.gtint.free.signal.collection;

public interface SignalingList<E> extends Iterable<E> {
}
