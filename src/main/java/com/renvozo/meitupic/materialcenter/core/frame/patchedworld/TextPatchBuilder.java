/*
 * Adds text settings on top of the shared patch options, such as kind, alignment, letter case,
 * font, padding, shadow and color, and turns them into a TextPatch. Text setters return
 * TextPatchBuilder, but inherited setters return VisualPatchBuilder, so a chain must set text
 * options before base ones or cast back. create builds the patch from this builder and then calls
 * resolveDrawEssential on it. build routes to create, so code holding the base type still gets a
 * TextPatch.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Color;
import android.graphics.PointF;

public class TextPatchBuilder extends VisualPatchBuilder {
    /**
     * Defaults when a setter is never called: COMMON kind, left and center alignment, no bold or
     * italic, case kept, zero padding, shadow off and black text.
     */
    private TextType textType = TextType.COMMON;
    private String content;
    private String text;
    private String translation;
    private HorizontalAlign horizontalAlign = HorizontalAlign.LEFT;
    private VerticalAlign verticalAlign = VerticalAlign.CENTER;
    private boolean bold = false;
    private boolean italic = false;
    private CaseString caseString = CaseString.KEEP;
    private String fontPath;
    /**
     * These float paddings are separate from the base class's private int paddings set through
     * setPadding; the text setters touch only these.
     */
    private float paddingLeft = 0;
    private float paddingTop = 0;
    private float paddingRight = 0;
    private float paddingBottom = 0;
    private boolean shadow = false;
    /**
     * setShadowOffset keeps the caller's PointF itself and getShadowOffset returns it, so later
     * changes to that object show through the builder.
     */
    private PointF shadowOffset = new PointF(0, 0);
    private int shadowRadius = 0;

    private int textColor = Color.BLACK;

    private int maxWidth = 10000;

    /**
     * width and height go to the base as the world size, which also serves as the patch size until
     * setWidth or setHeight is called.
     */
    public TextPatchBuilder(int width, int height) {
        super(width, height);
    }

    /**
     * x and y become the base offsets.
     */
    public TextPatchBuilder(int width, int height, int x, int y) {
        super(width, height, x, y);
    }

    public TextPatchBuilder() {
        super();
    }

    public float getPaddingTop() {
        return paddingBottom;
    }

    public TextPatchBuilder setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
        return this;
    }

    public TextPatchBuilder setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public TextPatchBuilder setShadowOffset(PointF shadowOffset) {
        this.shadowOffset = shadowOffset;
        return this;
    }

    public TextPatchBuilder setCaseString(CaseString caseString) {
        this.caseString = caseString;
        return this;
    }

    public TextPatchBuilder setHorizontalAlign(HorizontalAlign horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
        return this;
    }

    public TextPatchBuilder setTextType(TextType textType) {
        this.textType = textType;
        return this;
    }

    public TextPatchBuilder setVerticalAlign(VerticalAlign verticalAlign) {
        this.verticalAlign = verticalAlign;
        return this;
    }

    public TextPatchBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public TextPatchBuilder setShadow(boolean isOpen) {
        this.shadow = isOpen;
        return this;
    }

    public TextPatchBuilder setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    public TextPatchBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public TextPatchBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public TextPatchBuilder setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public TextPatchBuilder setPaddingRight(float paddingRight) {
        this.paddingRight = paddingRight;
        return this;
    }

    public TextPatchBuilder setTranslation(String translation) {
        this.translation = translation;
        return this;
    }

    public TextPatchBuilder setItalic(boolean italic) {
        this.italic = italic;
        return this;
    }

    public boolean isBold() {
        return bold;
    }

    public TextPatchBuilder setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
        return this;
    }

    public TextPatchBuilder setFontPath(String fontPath) {
        this.fontPath = fontPath;
        return this;
    }

    @Override
    public VisualPatch build() {
        return create();
    }

    /**
     * resolveDrawEssential is called only after the constructor has taken this builder, and each
     * call makes a new TextPatch from the current settings.
     */
    public TextPatch create() {
        TextPatch patch = new TextPatch(this);
        patch.resolveDrawEssential();
        return patch;
    }


    /**
     * The getters below are package-private, so only code in this package can read these settings.
     */
    TextType getTextType() {
        return textType;
    }

    String getContent() {
        return content;
    }

    String getText() {
        return text;
    }

    String getTranslation() {
        return translation;
    }

    HorizontalAlign getHorizontalAlign() {
        return horizontalAlign;
    }

    VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }

    boolean isItalic() {
        return italic;
    }

    CaseString getCaseString() {
        return caseString;
    }

    String getFontPath() {
        return fontPath;
    }

    boolean hasShadow() {
        return shadow;
    }

    PointF getShadowOffset() {
        return shadowOffset;
    }

    int getShadowColor() {
        return shadowRadius;
    }

    int getTextColor() {
        return textColor;
    }
}
