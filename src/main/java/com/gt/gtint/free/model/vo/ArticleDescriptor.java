/*
 * Holds an article's descriptive and layout fields on top of the packaged-content fields. Counts
 * and flags are boxed types, so each can stay null when unset.
 */
package com.gt.gtint.free.model.vo;

import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.LayoutType;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.model.Tile;
import com.gt.gtint.free.utils.Version;

import java.util.List;

/**
 * An article, from the delivery service's article JSON or from the article/folio XML of its package.
 */
public class ArticleDescriptor extends DynamicContentDescriptor {
	public Integer pages;
	/**
	 * Transient, so tiles and overlays are skipped by Java serialization and come back null after
	 * deserialization.
	 */
	public transient List<Tile> tiles;
	public transient List<Overlay> overlays;
	public LayoutType layoutPolicy;
	public Boolean isSmoothscrolling;
	public Boolean hideFromBrowsePage;
	public Boolean isLegacyFolioFormat;
	public Boolean isMigrated;
	public Boolean isParsed;
	public Boolean isFitToScreen;
	public Boolean isServedFromPhoneGap;
	public Dimension dimensions;
	public Version formatVersion;
	public String accessState;
	public String articleText;

	public ArticleDescriptor() {
	}
}
