package com.gt.gtint.free.collectionview.paywall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.gt.gtint.free.collectionview.view.DpsRecyclerView;

/**
 * RecyclerView with a linear layout, used to list offers.
 */
public class OffersRecyclerView extends DpsRecyclerView {
    /**
     * Instantiates an OffersRecyclerView.
     */
    public OffersRecyclerView(Context context, AttributeSet attr) {
        // A vertical LinearLayoutManager is set, so users of this view do not need to set one.
        super(context, attr);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
