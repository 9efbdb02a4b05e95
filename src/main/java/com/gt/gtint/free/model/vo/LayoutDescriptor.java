/*
 * Entity subclass holding a layout's grid settings as public fields, mostly boxed so each may be
 * null.
 */
package com.gt.gtint.free.model.vo;

import java.util.List;

/**
 * The grid of a browse page: cells per line, margins, gutter, cell aspect ratio and its card templates.
 */
public class LayoutDescriptor extends EntityDescriptor {
	public String layoutType;
	public String lateralMargin;
	public String topMargin;
	public String gutter;
	public Integer cellsPerLine;
	public Integer backgroundColor;
	public Float cellAspectRatio;
	public Boolean useBackgroundImage;
	/**
	 * No initializer, so it is null, not empty, until assigned.
	 */
	public List<CardTemplateDescriptor> cardTemplates;

	public LayoutDescriptor() {
	}
}
