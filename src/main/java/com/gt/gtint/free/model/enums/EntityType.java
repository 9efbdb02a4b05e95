/*
 * Maps each persistable content type to three string forms and to entity classes. The lowercase
 * key in _value is used only by parse(String). toString gives a capitalized class-style name.
 * toEdsIdString gives the type name used in EDS ids. parse(Entity) picks the type with instanceof
 * checks.
 */
package com.gt.gtint.free.model.enums;

import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Banner;
import com.gt.gtint.free.model.CardTemplate;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.Layout;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.SharedResource;

/**
 * Enumeration of all persist-able types of content
 */
public enum EntityType {
    /**
     * The key is "view", but toString returns "Collection" for this constant.
     */
    VIEW("view"),
    CARD_TEMPLATE("cardTemplate"),
    LAYOUT("layout"),
    ARTICLE("article"),
    BANNER("banner"),
    DYNAMIC_BANNER("dynamicBanner"),
    PUBLICATION("publication"),
    SHARED_RESOURCE("sharedResource"),
    FILTERED_COLLECTION("filteredCollection");

    private String _value;

    EntityType(String value) {
        _value = value;
    }

    @Override
    public String toString() {
        switch (this) {
            case VIEW:
                return "Collection";
            case CARD_TEMPLATE:
                return "CardTemplate";
            case LAYOUT:
                return "Layout";
            case ARTICLE:
                return "Article";
            case BANNER:
                return "Banner";
            case DYNAMIC_BANNER:
                return "DynamicBanner";
            case PUBLICATION:
                return "Publication";
            case SHARED_RESOURCE:
                return "SharedResource";
            case FILTERED_COLLECTION:
                return "FilteredCollection";
        }
        return null;
    }

    /**
     * Type name used in EDS ids; both kinds of collection map to "view".
     */
    public String toEdsIdString() {
        // FILTERED_COLLECTION gives "view" here but "FilteredCollection" from toString; every
        // other constant falls through to toString, so BANNER gives "Banner".
        switch (this) {
            case VIEW:
            case FILTERED_COLLECTION:
                return "view";
        }
        return toString();
    }

    /**
     * Matching is exact and case-sensitive, so "article" returns ARTICLE but "Article" returns
     * null, and a null value returns null.
     */
    public static EntityType parse(String value) {
        for (EntityType item : EntityType.values())
            if (item._value.equals(value)) return item;
        // "collection" is an extra alias for VIEW that is checked after the loop finds no key.
        if ("collection".equals(value)) return EntityType.VIEW;
        return null;
    }

    public static EntityType parse(Entity entity) {
        // FilteredCollection is tested before Collection, so an entity that passes both checks
        // maps to FILTERED_COLLECTION, not VIEW; a null entity fails every check and yields null.
        return entity instanceof Article ? ARTICLE :
               entity instanceof FilteredCollection ? FILTERED_COLLECTION :
               entity instanceof Collection ? VIEW :
               entity instanceof CardTemplate ? CARD_TEMPLATE :
               entity instanceof Layout ? LAYOUT :
               entity instanceof Banner ? BANNER :
               entity instanceof DynamicBanner ? DYNAMIC_BANNER :
               entity instanceof Publication ? PUBLICATION :
               entity instanceof SharedResource ? SHARED_RESOURCE : null;
    }
}
