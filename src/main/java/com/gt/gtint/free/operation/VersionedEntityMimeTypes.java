/*
 * Maps a model entity to its versioned JSON media type string, chosen by the entity's runtime
 * class, with collections split by whether they are searches. Dagger creates it through the
 * injectable constructor and keeps a single instance.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Banner;
import com.gt.gtint.free.model.CardTemplate;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.model.Layout;
import com.gt.gtint.free.model.Publication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VersionedEntityMimeTypes
{
    /**
     * These fields are public, static and non-final, and getMimeType reads them on each call, so
     * reassigning one changes every later lookup.
     */
    public static String PUBLICATION        = "application/vnd.adobe.publication+json; version=1";
    public static String VIEW               = "application/vnd.adobe.view+json; version=2";
    public static String VIEW_ELEMENTS      = "application/vnd.adobe.viewelements+json; version=2";
    public static String LAYOUT             = "application/vnd.adobe.layout+json; version=1";
    public static String ARTICLE            = "application/vnd.adobe.article+json; version=2";
    public static String PRODUCT_IDS        = "application/vnd.adobe.productids+json; version=1";
    public static String BANNER             = "application/vnd.adobe.banner+json; version=1";
    public static String DYNAMIC_BANNER     = "application/vnd.adobe.dynamicbanner+json; version=1";
    public static String CARD_TEMPLATE      = "application/vnd.adobe.cardtemplate+json; version=1";
    public static String SEARCH             = "application/vnd.adobe.search+json; version=2";
    public static String SEARCH_ELEMENTS    = "application/vnd.adobe.searchelements+json; version=2";
    
    @Inject
    public VersionedEntityMimeTypes()
    {
    }
    
    /**
     * Branches are tested in the order shown and the first match wins, so for a class matching two
     * branches the earlier one decides; for example, a Collection whose isSearch is true yields
     * SEARCH, version 2.
     */
    public String getMimeType(Entity entity)
    {
        String mimeType = null;
        if(entity instanceof Publication)
        {
            mimeType = PUBLICATION;
        }
        else if(entity instanceof Collection)
        {
            // A search Collection gets SEARCH; any other Collection gets VIEW.
            if(((Collection)entity).isSearch())
            {
                mimeType = SEARCH;
            }
            else
            {
                mimeType = VIEW;
            }
        }
        else if(entity instanceof Layout)
        {
            mimeType = LAYOUT;
        }
        else if(entity instanceof Article)
        {
            mimeType = ARTICLE;
        }
        else if(entity instanceof Banner)
        {
            mimeType = BANNER;
        }
        else if(entity instanceof DynamicBanner)
        {
            mimeType = DYNAMIC_BANNER;
        }
        else if(entity instanceof CardTemplate)
        {
            mimeType = CARD_TEMPLATE;
        }
        else
        {
            // Unmatched entities, including null since instanceof is false for null, are logged as
            // an error and yield null, so callers must handle a null result.
            DpsLog.e(DpsLogCategory.MODEL, "Entity mimetype not found");
        }
        
        return mimeType;
    }
}
