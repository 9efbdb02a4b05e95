/*
 * Describes what a web view is configured with: scaling, background transparency, interaction, its
 * contexts, content element, id, a migration flag and the kind of screen it serves.
 */
package com.gt.gtint.free.webview;

import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.model.ContentElement;

public interface IDpsWebViewSetting
{
    boolean scaleContentToFit();

    CollectionContext getCollectionContext();

    DynamicContentContext getContentContext();

    boolean useTransparentBackground();

    ContentElement getContentElement();

    String getWebViewId();

    boolean userInteractionEnabled();

    boolean isMigrated();
    
    enum WebViewType
    {
        ARTICLE, OVERLAY, CARD, DIALOG;
    }

    WebViewType getWebViewType();
}
