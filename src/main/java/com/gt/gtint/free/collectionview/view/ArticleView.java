/*
 * Adds nothing to EntityView except a context-only constructor, giving article pages their own
 * type.
 */
package com.gt.gtint.free.collectionview.view;

import android.content.Context;

/**
 * The page of one article; the article content controller's view is added beneath the overlays.
 */
public class ArticleView extends EntityView {

    public ArticleView(Context context) {
        super(context);
    }
}
