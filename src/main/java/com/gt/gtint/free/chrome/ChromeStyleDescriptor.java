/*
 * Plain holder for one theme style as filled by ChromeParser, with boxed types so null can mean
 * "not set" for every value.
 */
package com.gt.gtint.free.chrome;

/**
 * One named style of the app theme. A null field means "not set"; ChromeCustomization fills it from
 * the parent styles.
 */
public class ChromeStyleDescriptor
{
    public Integer backgroundColor;
    public Integer primaryColor;
    public Integer secondaryColor;
    public Integer fontColor;
    public Integer fontColorHighlighted;
    public Integer hyperlinkFontColor;
    public Integer selectionColor;

    /**
     * ChromeTextView and ChromeToast multiply these by 255 to get an alpha, so the range 0 to 1
     * maps to fully clear through fully opaque.
     */
    public Float backgroundOpacity;
    public Float primaryOpacity;
    public Float secondaryOpacity;
    public Float fontOpacityHighlighted;
    public Float hyperlinkFontOpacity;

    public Float fontSize;

    public String fontFace;
    public String fontFaceHighlighted;
    public String hyperlinkFontFace;

    /**
     * The integer part of the theme's number.
     */
    public Integer barStyle;

    /**
     * Set once the style has been merged with its parents; not part of the theme file.
     */
    public boolean isResolved = false;
}
