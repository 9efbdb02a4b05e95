/*
 * Describes how and where to load content, as a Type plus whichever fields that load path needs.
 * Each constructor fills one group of fields and sets the others to null. The constructors that
 * take sideload directories, a phonegap server or a search string fix the collection element id at
 * -1. Only the collection element id can change after construction. The class and its Target types
 * are Serializable, so a LoadAt can be stored as a whole. Targets name either a view, optionally
 * with an OpenTo setting, or an article, optionally with a fragment.
 */
package com.gt.gtint.free.collectionview.controller;

import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.vo.ArticleDescriptor;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadAt implements Serializable {
    private final Type _type;
    /**
     * This is the one non-final field, so setCollectionElementId can replace it later.
     * Constructors that have no element use -1.
     */
    private Integer _collectionElementId;
    private final Target _parentTarget;
    private final Target _childTarget;
    private final String _publicationId;
    private final String _topLevelCollectionId;
    private final Integer _topLevelCollectionElementId;
    private final ArrayList<String> _sideloadDirs;
    private final String _searchString;
    private final String _phonegapServer;
    private final ArrayList<ArticleDescriptor> _articleDescriptors;

    public LoadAt(Type type, Integer collectionElementId) {
        _type = type;
        _collectionElementId = collectionElementId;
        _parentTarget = null;
        _childTarget = null;
        _publicationId = null;
        _topLevelCollectionId = null;
        _topLevelCollectionElementId = null;
        _sideloadDirs = null;
        _searchString = null;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    /**
     * Used for sideloading: only the directories are kept, and the element id is -1.
     */
    public LoadAt(Type type, ArrayList<String> sideloadDirs) {
        _type = type;
        _collectionElementId = -1;
        _parentTarget = null;
        _childTarget = null;
        _publicationId = null;
        _topLevelCollectionId = null;
        _topLevelCollectionElementId = null;
        _sideloadDirs = sideloadDirs;
        _searchString = null;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    /**
     * Keeps the phonegap server and its article descriptors; every other optional field is null.
     */
    public LoadAt(Type type, String phonegapServer, ArrayList<ArticleDescriptor> articleDescriptors) {
        _type = type;
        _collectionElementId = -1;
        _parentTarget = null;
        _childTarget = null;
        _publicationId = null;
        _topLevelCollectionId = null;
        _topLevelCollectionElementId = null;
        _sideloadDirs = null;
        _searchString = null;
        _phonegapServer = phonegapServer;
        _articleDescriptors = articleDescriptors;
    }

    /**
     * Keeps the search string and the child target, without a parent target or any context ids.
     */
    public LoadAt(Type type, String search, Target childTarget) {
        _type = type;
        _collectionElementId = -1;
        _parentTarget = null;
        _childTarget = childTarget;
        _publicationId = null;
        _topLevelCollectionId = null;
        _topLevelCollectionElementId = null;
        _sideloadDirs = null;
        _searchString = search;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    /**
     * This is the only constructor that reads a CollectionContext. When the context is non-null,
     * it captures the current publication id and the drawer's collection and collection element
     * ids at construction time. A null context leaves all three null.
     */
    public LoadAt(final Type type, Integer collectionElementId, Target parentTarget, Target childTarget, CollectionContext collectionContext, ArrayList<String> sideloadDirs) {
        _type = type;
        _collectionElementId = collectionElementId;
        _parentTarget = parentTarget;
        _childTarget = childTarget;
        _publicationId = collectionContext != null ? ((Publication) collectionContext.getPublication().getCurrent()).getId() : null;
        _topLevelCollectionElementId = collectionContext != null ? collectionContext.getDrawerCollectionElement().getId() : null;
        _topLevelCollectionId = collectionContext != null ? collectionContext.getDrawerCollection().getId() : null;
        _sideloadDirs = sideloadDirs;
        _searchString = null;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    public Type getType() {
        return _type;
    }

    public Integer getCollectionElementId() {
        return _collectionElementId;
    }

    public Target getParentTarget() {
        return _parentTarget;
    }

    public Target getChildTarget() {
        return _childTarget;
    }

    public String getPublicationId() {
        return _publicationId;
    }

    public Integer getTopLevelCollectionElementId() {
        return _topLevelCollectionElementId;
    }

    public ArrayList<String> getSideloadDirs() {
        return _sideloadDirs;
    }

    public String getPhonegapServer() {
        return _phonegapServer;
    }

    public ArrayList<ArticleDescriptor> getArticleDescriptors() {
        return _articleDescriptors;
    }

    public String getSearchString() {
        return _searchString;
    }

    /**
     * The only setter on the class, and it changes just the element id.
     */
    public void setCollectionElementId(Integer newCollectionElementId) {
        _collectionElementId = newCollectionElementId;
    }

    @Override
    public String toString() {
        // The output includes hashCode to tell instances apart. It leaves out the sideload dirs,
        // search string, phonegap server and article descriptors.
        return "[ " + getClass().getSimpleName() + ":" + hashCode() + ", type=" + _type + ", collectionElementId=" + _collectionElementId + ", parentTarget=" + _parentTarget + ", childTarget=" + _childTarget + ", publicationId=" + _publicationId + ", topLevelCollectionId=" + _topLevelCollectionId + ", topLevelCollectionElementId=" + _topLevelCollectionElementId + " ]";
    }

    public enum Type {
        LOAD_VIA_TOP_LEVEL_CONTENT,
        LOAD_VIA_ELEMENT_ID_INDIRECT,
        LOAD_VIA_ELEMENT_ID_DIRECT,
        LOAD_VIA_FIND_ELEMENT,
        LOAD_VIA_GET_ENTITY,
        LOAD_VIA_LOCAL_CACHE,
        LOAD_VIA_SIDELOADING,
        LOAD_VIA_PHONEGAP_SERVER,
        LOAD_VIA_SEARCH,
        LOAD_VIA_SEARCH_RESULT
    }

    /**
     * Each constant carries a lowercase string name of its own.
     */
    public enum TargetType {
        VIEW("view"),
        ARTICLE("article");

        public final String name;

        TargetType(String name) {
            this.name = name;
        }
    }

    /**
     * The type and name are public and mutable. Target is Serializable so that a LoadAt holding a
     * Target can be serialized.
     */
    public static class Target implements Serializable {
        public TargetType type;
        public String name;

        public Target(TargetType type, String name) {
            this.type = type;
            this.name = name;
        }

        @Override
        public String toString() {
            return "[ " + getClass().getSimpleName() + ":" + hashCode() + " type=" + type + ", name=" + name + " ]";
        }
    }

    /**
     * The type is always VIEW, and the target carries the OpenTo setting for the collection.
     */
    public static class CollectionTarget extends Target {
        public Collection.OpenTo openTo;

        public CollectionTarget(String name, Collection.OpenTo openTo) {
            super(TargetType.VIEW, name);
            this.openTo = openTo;
        }
    }

    /**
     * The type is always ARTICLE, and the target carries a fragment string next to the name.
     */
    public static class ArticleTarget extends Target {
        public String fragment;

        public ArticleTarget(String name, String fragment) {
            super(TargetType.ARTICLE, name);
            this.fragment = fragment;
        }
    }
}
