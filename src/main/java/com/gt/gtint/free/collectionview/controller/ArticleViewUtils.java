package com.gt.gtint.free.collectionview.controller;

import android.graphics.Rect;
import android.net.Uri;

import com.gt.gtint.free.articlemodel.HtmlAsset;
import com.gt.gtint.free.articlemodel.LayoutType;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ArticleScrollPosition;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.Tile;
import com.gt.gtint.free.model.enums.AccessState;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.vo.DynamicContentManifestDescriptor;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helper methods for operating on Articles
 */
@Singleton
public class ArticleViewUtils {
    /**
     * Left package-visible so the generated Dagger adapter can assign it; it is null until
     * injection has run.
     */
    @Inject
    BackgroundExecutor _executor;

    @Inject
    public ArticleViewUtils() {
    }

    public enum DirectoryType {
        ARTICLE_COLLECTION, //manifest.xml in a subdir, or Folio.xml in both root dir and a subdir
        FOLIO_ARTICLE, //Folio.xml in root dir (and none in any subdir)
        JUPITER_ARTICLE, //manifest.xml in root dir
        NONE
    }

    /**
     * True for both the manifest-driven (Jupiter) form and the single-HTML-tile legacy form.
     */
    public boolean isHtmlArticle(ContentElement<?> contentElement) {
        return isJupiterHtmlArticle(contentElement) || isLegacyHtmlArticle(contentElement);
    }

    // Jupiter "dynamic" html article
    public boolean isJupiterHtmlArticle(ContentElement<?> contentElement) {
        if (contentElement instanceof Article) {
            final Article article = (Article) contentElement;
            // A PhoneGap-served article counts as HTML even without a manifest.
            if (article.isServedFromPhoneGap()) {
                return true;
            }

            final DynamicContentManifestDescriptor manifest = article.getManifest();
            if (manifest != null && manifest.isHtmlIndexType()) {
                return true;
            }
        }

        return false;
    }

    // Legacy html article
    public boolean isLegacyHtmlArticle(ContentElement<?> contentElement) {
        if (contentElement instanceof Article) {
            List<Tile> tiles = ((Article) contentElement).getTiles();
            // Legacy HTML means exactly one tile whose content is an HtmlAsset. Multi-tile
            // articles never qualify, even if some tiles are HTML. getTiles() is assumed non-null.
            if (tiles.size() == 1 && tiles.get(0).content instanceof HtmlAsset) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a remote URI for PhoneGap content, else a file URI under getRoot(). Checks run in
     * the same order as isJupiterHtmlArticle, then isLegacyHtmlArticle. Returns null when none
     * applies.
     */
    public Uri getDynamicContentHtmlUri(DynamicContent dynamicContent) {
        if (dynamicContent instanceof Article && ((Article) dynamicContent).isServedFromPhoneGap()) {
            return Uri.parse(dynamicContent.getContentHref());
        }

        final DynamicContentManifestDescriptor manifest = dynamicContent.getManifest();
        // Compares indexType directly against "text/html" rather than calling isHtmlIndexType().
        if (manifest != null && "text/html".equals(manifest.indexType)) {
            final File indexFile = new File(dynamicContent.getRoot(), manifest.indexHRef);
            return Uri.fromFile(indexFile);
        }
        if (dynamicContent instanceof Article) {
            List<Tile> tiles = ((Article) dynamicContent).getTiles();
            if (tiles.size() == 1 && tiles.get(0).content instanceof HtmlAsset) {
                final File indexFile = new File(dynamicContent.getRoot(), tiles.get(0).content.source);
                return Uri.fromFile(indexFile);
            }
        }

        //unexpected asset type
        return null;
    }

    /**
     * Determine whether the passed directory contains a Jupiter/Folio article or article collection.
     * Basic rules:
     * - if "manifest.xml" exists -> Jupiter article. If not ->
     * - if "Folio.xml" exists and no subdirectory contains "Folio.xml" -> Folio article. If not ->
     * - if a subdirectory contains "manifest.xml", or "Folio.xml" exists both in the directory
     *   and in a subdirectory -> collection. If not
     * - return DirectoryType.NONE.
     */
    public DirectoryType getSideloadedDirectoryType(final File directory) {
        boolean hasJupXml = false;
        boolean hasFolioXml = false;
        boolean subJupXml = false;
        boolean subFolioXml = false;

        // listFiles() returns null when the path is not a directory or cannot be read. The result
        // is then NONE.
        final File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file == null) {
                    continue;
                }

                // Names are matched case-insensitively, so "MANIFEST.XML" also counts.
                if ("manifest.xml".compareToIgnoreCase(file.getName()) == 0) {
                    hasJupXml = true;
                } else if ("Folio.xml".compareToIgnoreCase(file.getName()) == 0) {
                    hasFolioXml = true;
                } else if (file.isDirectory()) {
                    File[] subFiles = file.listFiles();
                    if (subFiles != null) {
                        for (File subFile : subFiles) {
                            if (subFile == null) {
                                continue;
                            }

                            // The flags only latch to true, so later subdirectories cannot reset
                            // them.
                            if (!subFolioXml && "Folio.xml".compareToIgnoreCase(subFile.getName()) == 0) {
                                subFolioXml = true;
                            } else if (!subJupXml && "manifest.xml".compareToIgnoreCase(subFile.getName()) == 0) {
                                subJupXml = true;
                            }
                        }
                    }
                }
            }
        }

        // A root manifest.xml takes precedence over every Folio.xml found, root or nested.
        if (hasJupXml) {
            return DirectoryType.JUPITER_ARTICLE;
        } else if (hasFolioXml && !subFolioXml) {
            return DirectoryType.FOLIO_ARTICLE;
        } else if (subJupXml || (hasFolioXml && subFolioXml)) {
            return DirectoryType.ARTICLE_COLLECTION;
        }

        return DirectoryType.NONE;
    }

    /**
     * Checks whether the article needs an update operation.
     */
    public boolean needsUpdateOperation(final Article article, final Collection collection) {
        // && binds tighter than ||. The entitlement checks run only when needsRefresh is false.
        // needsSynchronousEntitlementRefresh may start a background refresh as a side effect.
        return needsRefresh(article)
                || needsSynchronousEntitlementRefresh(collection, article) && needsEntitlementRefresh(article);
    }

    /**
     * Checks whether the ContentElement is a shell that was not sideloaded.
     */
    public boolean needsRefresh(final ContentElement contentElement) {
        // A shell is a placeholder. Sideloaded shells are never refreshed because they have no
        // server copy.
        return contentElement.isShell() && !contentElement.isSideloaded();
    }

    /**
     * Checks whether the ContentElement requires an entitlement refresh/update.
     */
    public boolean needsEntitlementRefresh(final ContentElement element) {
        if (element instanceof Collection) {
            return !element.hasEntitlement();
        } else if (element instanceof Article) {
            // Sideloaded, free or already entitled articles need no refresh
            return !element.isSideloaded() && (((Article) element).getAccessState() != AccessState.FREE)
                    && !element.hasEntitlement();
        } else {
            // Only Collection and Article are supported; any other ContentElement fails fast.
            throw new IllegalArgumentException("Unexpected ContentElement " + element);
        }
    }

    /**
     * Determine whether to hit the server or not to get entitlement info
     *
     * @param collection article parent collection
     * @param article    article candidate
     * @return true if the collection needs an entitlement refresh and the article is not free; false otherwise
     */
    public boolean needsSynchronousEntitlementRefresh(final Collection collection, final Article article) {
        // Returns true only when the caller must block for entitlements. Free articles trigger a
        // fire-and-forget refresh instead and return false.
        if (needsEntitlementRefresh(collection)) {

            // A free article is accessible anyway, so the collection entitlements are refreshed in the background
            if (article.getAccessState() == AccessState.FREE) {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Asynchronously updating collection entitlements for %s", collection.getId());

                // The refresh runs on the injected executor; this method does not wait for it.
                _executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        collection.refreshEntitlements();
                    }
                });
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the scroll offset in pixels along the article's layout axis. Returns 0 for a null
     * element or article, a missing position, or an article with no tiles.
     */
    public int calculateArticleOffset(final CollectionElement collectionElement, final Article article, final int unscaledPageGap) {
        if ((collectionElement == null) || (article == null)) {
            return 0;
        }

        // Assumes the element's scroll position is an ArticleScrollPosition; any other type throws
        // ClassCastException.
        final ArticleScrollPosition position = (ArticleScrollPosition) collectionElement.getScrollPosition();
        final List<Tile> tiles = article.getTiles();

        if ((position == null) || tiles.isEmpty()) {
            return 0;
        }

        int pixelsOffset = 0;

        boolean isHorizontal = article.getLayoutPolicy() == LayoutType.HORIZONTAL;

        // Without this option, the stored pixel offset is returned unchanged.
        if (position.getOptions() == ArticleScrollPosition.ScrollPositionOptions.FORCE_RECALCULATE_PIXELOFFSET) {
            int articleTileIndex = 0;

            double articleTileViewFractionOffset = position.getFractionOffset();
            if (position.isPercentage()) {
                // convert the percentage of the whole article into a pixel offset
                int articleTileViewDimension = 0;
                for (Tile tile : tiles) {
                    articleTileViewDimension += isHorizontal ? tile.bounds.width() : tile.bounds.height();
                }
                // getFractionOffset() is treated as a 0–100 percentage of the summed tile lengths.
                // Example: two tiles of height 1000 at 75% give 1500 px.
                double pixelOffset = position.getFractionOffset() / 100.0 * articleTileViewDimension;

                // find the tile containing the offset and the fraction within it
                for (Tile tile : tiles) {
                    int tileDimension = isHorizontal ? tile.bounds.width() : tile.bounds.height();
                    double delta = pixelOffset - tileDimension;
                    // Continuing the example, 1500 − 1000 = 500 > 0 moves on to tile 1 with 500 px
                    // left. There 500 − 1000 < 0, so the fraction is 0.5. A delta of exactly 0
                    // stays in the current tile with fraction 1.0.
                    if (delta > 0) {
                        pixelOffset = delta;
                        ++articleTileIndex;
                        continue;
                    }

                    articleTileViewFractionOffset = pixelOffset / tileDimension;
                    break;
                }
            } else {
                articleTileIndex = position.getFocusIndex();
            }

            // -1 means "last tile". An index past the end, including a percentage over 100 that
            // exhausts the loop, also lands at the start of the last tile.
            if (articleTileIndex == -1 || articleTileIndex >= tiles.size()) {
                articleTileIndex = tiles.size() - 1;
                articleTileViewFractionOffset = 0.0;
            } else if (articleTileIndex < 0) {
                articleTileIndex = 0;
                articleTileViewFractionOffset = 0.0;
            }

            final Tile tile = tiles.get(articleTileIndex);
            final Rect bounds = tile.bounds;

            if (isHorizontal) {
                // Tile bounds are absolute within the article, so left/top already include the
                // preceding tiles.
                pixelsOffset = bounds.left + (int) Math.round(bounds.width() * articleTileViewFractionOffset);
            } else {
                pixelsOffset = bounds.top + (int) Math.round(bounds.height() * articleTileViewFractionOffset);
                // if vertical layout, add a gap between pages.
                pixelsOffset += articleTileIndex * unscaledPageGap;
            }
        } else {
            pixelsOffset = position.getPixelOffset();
        }

        return pixelsOffset;
    }

}
