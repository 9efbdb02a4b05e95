/*
 * Builds the ordered list of refresh steps for one piece of dynamic content and its collection,
 * where each step decides for itself, through the injected ArticleViewUtils, whether it needs to
 * run. Every content gets a metadata refresh, and only an Article also gets its collection
 * entitlements, product ids and own entitlements refreshed. The content and collection are fixed
 * at construction, while _articleViewUtils is filled in afterwards by members injection, so the
 * items' checks rely on injection having happened first.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * This operation list is responsible for updating:
 *  1. The metadata for the dynamic content passed into the constructor
 *  2. The collection entitlements, only if the content is an Article
 *  3. The product ids and entitlements, only if the content is an Article
 */
public class DynamicContentUpdateOperationList extends OperationList {

    /**
     * Injected field that the constructor does not set; it stays null until members injection
     * runs, and every needsToPerformOperation check below dereferences it.
     */
    @Inject
    ArticleViewUtils _articleViewUtils;
    private final Collection _collection;
    private final DynamicContent _dynamicContent;

    public DynamicContentUpdateOperationList(DynamicContent dynamicContent,
                                             Collection collection) {
        _collection = collection;
        _dynamicContent = dynamicContent;
    }

    /**
     * Creates new anonymous items on each call, and they read the final fields, so they always act
     * on the content and collection given to the constructor. A non-Article gets a one-item array,
     * while an Article gets four items in the order metadata, collection entitlements, product
     * ids, article entitlements.
     */
    @Override
    protected OperationListItem[] getItems() {

        // Refreshes the metadata of the content
        OperationListItem refresh = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _articleViewUtils.needsRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException,
                    FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Updating article metadata for %s", _dynamicContent.getId());
                return _dynamicContent.refresh();
            }
        };

        // Only articles get their entitlements and product ids refreshed
        if (!(_dynamicContent instanceof Article)) {
            // This early return means the (Article) casts in the items below never see a
            // non-Article.
            return new OperationListItem[]{
                    refresh
            };
        }

        // Refreshes the collection entitlements when a synchronous refresh is needed
        OperationListItem refreshCollectionEntitlements = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _articleViewUtils.needsSynchronousEntitlementRefresh(_collection, (Article) _dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException,
                    FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating collection entitlements for %s", _collection.getId());
                return _collection.refreshEntitlements();
            }
        };

        // Refreshes the product ids of the article
        OperationListItem refreshArticleProductIds = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Both checks must be true. If the collection needs no entitlement refresh, the
                // short-circuit && means the content is not asked at all. The article entitlement
                // item below uses the same condition.
                return _articleViewUtils.needsEntitlementRefresh(_collection) &&
                        _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
            }

            // Returning false marks a product-id failure as non-terminal for the list, while the
            // other items keep the inherited behaviour.
            @Override
            public boolean isFailureTerminal() {
                // The list continues even if the product ids refresh fails
                return false;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article product ids for %s", _dynamicContent.getId());
                return ((Article) _dynamicContent).refreshProductIds();
            }
        };

        // Finally we refresh the article entitlements
        OperationListItem refreshArticleEntitlements = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _articleViewUtils.needsEntitlementRefresh(_collection) &&
                        _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException,
                    FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article entitlements for %s", _dynamicContent.getId());
                return _dynamicContent.refreshEntitlements();
            }
        };

        return new OperationListItem[]{
                refresh,
                refreshCollectionEntitlements,
                refreshArticleProductIds,
                refreshArticleEntitlements
        };
    }

    /**
     * Uses the content id as the description, so threads running this list can be told apart by
     * the content they update.
     */
    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
