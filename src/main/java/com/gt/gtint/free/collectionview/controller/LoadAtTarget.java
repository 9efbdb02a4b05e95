/*
 * Pairs a LoadAt load type with a LoadAt target; both references are final and set once in the
 * constructor.
 */
package com.gt.gtint.free.collectionview.controller;

public class LoadAtTarget {
    public final LoadAt.Type type;
    public final LoadAt.Target target;

    public LoadAtTarget(LoadAt.Type type, LoadAt.Target target) {
        this.type = type;
        this.target = target;
    }
}
