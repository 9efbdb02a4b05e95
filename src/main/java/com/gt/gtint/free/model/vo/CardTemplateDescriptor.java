/*
 * Plain data object with public boxed fields, so any unset style value stays null. The nested
 * Border, Image, MetadataGroup and TextField classes group the card's parts. They are Serializable
 * so a template's whole object graph can go through Java serialization, which would fail on any
 * non-serializable member.
 */
package com.gt.gtint.free.model.vo;

import java.io.Serializable;

/**
 * The visual recipe of a browse-page card: its size in grid cells, its styling and its tokenised text fields.
 * Lengths are dimension strings ("10px", "5%", "8dp"); colours are ARGB integers.
 */
public class CardTemplateDescriptor extends EntityDescriptor {
	/** Width and height in grid cells; a width of -1 spans the whole row. */
	public Integer width;
	public Integer height;
	public Integer backgroundColor;
	public String marginTop;
	public String marginRight;
	public String marginBottom;
	public String marginLeft;
	public String paddingTop;
	public String paddingRight;
	public String paddingBottom;
	public String paddingLeft;
	/**
	 * Each side has its own Border object, so colour and stroke can differ per side.
	 */
	public Border borderTop;
	public Border borderRight;
	public Border borderBottom;
	public Border borderLeft;
	public Image image;
	public MetadataGroup metadataGroup;

	public CardTemplateDescriptor() {
	}

	/** One side of the card's border. */
	public static class Border implements Serializable {
		public Integer color;
		public String stroke;
	}

	/** The thumbnail area; its height is a dimension string relative to the card's inner height. */
	public static class Image implements Serializable {
		public Boolean isVisible;
		public String height;
		public Integer backgroundColor;
		public Integer overlayColor;
	}

	/** The text block below the image: up to three tokenised text fields. */
	public static class MetadataGroup implements Serializable {
		public Integer backgroundColor;
		public String align;
		public String paddingTop;
		public String paddingRight;
		public String paddingBottom;
		public String paddingLeft;
		/**
		 * Three fixed slots rather than a list, so a template holds at most three text fields.
		 */
		public TextField field1;
		public TextField field2;
		public TextField field3;
	}

	/** One text field; text holds tokens such as "{{title}}". */
	public static class TextField implements Serializable {
		public String text;
		public Integer backgroundColor;
		public String fontSize;
		public Integer fontColor;
		public String fontFace;
		/**
		 * The only length kept as a number; the other sizes and spacings are dimension strings.
		 */
		public Float letterSpacing;
		public String lineHeight;
		public String align;
		public String marginTop;
		public String marginRight;
		public String marginBottom;
		public String marginLeft;
		public String paddingTop;
		public String paddingRight;
		public String paddingBottom;
		public String paddingLeft;
	}
}
