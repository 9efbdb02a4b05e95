/*
 * Holds a card template's layout as concrete numbers in public mutable fields: sizes, margins,
 * padding, four borders, an image area and a group of up to three text fields. Each instance
 * creates its own distillationComplete signal in the constructor from the statically injected
 * SignalFactory. Static injection therefore has to run before the first instance is built. The
 * initialized flag starts false and nothing in this class changes it.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.signal.SignalFactory;

import javax.inject.Inject;

public class DistilledCardTemplate {
    public boolean initialized = false;

    /**
     * A signal with no payload, created separately for each instance by the constructor.
     */
    public SignalFactory.SignalImpl<Void> distillationComplete;

    public CardTemplate.CardBlueprint blueprint;
    public int backgroundColor;
    public int width;
    public int height;
    public int internalWidth;
    public int internalHeight;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    public int marginLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int paddingLeft;

    public DistilledTemplateImage image;
    public DistilledMetadataGroup metadataGroup;
    public DistilledBorder borderTop;
    public DistilledBorder borderRight;
    public DistilledBorder borderBottom;
    public DistilledBorder borderLeft;


    public static class DistilledBorder {
        public int color;
        public int stroke;
    }

    public static class DistilledTemplateImage {
        public int backgroundColor = 0;
        public int top;
        public int right;
        public int bottom;
        public int left;
        public int height;
        public int width;
        public int overlayColor;
        public boolean isVisible;
    }

    /**
     * The text block area; field1 to field3 are separate slots that start null and are not filled
     * by anything in this class.
     */
    public static class DistilledMetadataGroup {
        public int backgroundColor = 0;
        public int top;
        public int right;
        public int bottom;
        public int left;
        public int height;
        public int width;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public int paddingLeft;
        public CardTemplate.GroupAlignment align;
        public DistilledTextField field1;
        public DistilledTextField field2;
        public DistilledTextField field3;
    }

    public static class DistilledTextField {
        public int backgroundColor = 0;
        public int fontSize;
        public int fontColor;
        public String fontFace;
        public float letterSpacing;
        public int addedLineHeight;
        public int marginTop;
        public int marginRight;
        public int marginBottom;
        public int marginLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public int paddingLeft;
        public int width;
        public CardTemplate.TextAlignment align;
    }

    /**
     * Throws NullPointerException if _signalFactory has not been injected yet, because
     * createSignal is called on the static field.
     */
    public DistilledCardTemplate() {
        distillationComplete = _signalFactory.createSignal();
    }

    /**
     * Static, so it is set once for the whole class by static injection rather than per instance.
     */
    @Inject
    static SignalFactory _signalFactory;
}
