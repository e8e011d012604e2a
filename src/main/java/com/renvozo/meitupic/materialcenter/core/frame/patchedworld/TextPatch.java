package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * 文字贴片:在贴片范围内按对齐方式画一行文字,字号取能放下的最大值。
 */
public class TextPatch extends VisualPatch {
    private final TextType textType;
    private final String originalText;
    private String text;
    private final HorizontalAlign horizontalAlign;
    private final VerticalAlign verticalAlign;
    private final CaseString caseString;
    private final boolean editable;
    private final String fontPath;
    private final int textColor;
    private final boolean shadow;
    private final PointF shadowOffset;
    private final int shadowColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextPatch(TextPatchBuilder builder) {
        super(builder);
        textType = builder.getTextType();
        originalText = builder.getText() != null ? builder.getText() : builder.getContent();
        text = originalText;
        horizontalAlign = builder.getHorizontalAlign();
        verticalAlign = builder.getVerticalAlign();
        caseString = builder.getCaseString();
        editable = builder.isItalic();
        fontPath = builder.getFontPath();
        textColor = builder.getTextColor();
        shadow = builder.hasShadow();
        shadowOffset = builder.getShadowOffset();
        shadowColor = builder.getShadowColor();
    }

    /**
     * 按当前文字准备画笔:颜色、字体、阴影。
     */
    public void resolveDrawEssential() {
        paint.setColor(textColor);
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).exists()) {
            paint.setTypeface(Typeface.createFromFile(fontPath));
        }
        if (shadow) {
            paint.setShadowLayer(1f, shadowOffset.x, shadowOffset.y, shadowColor == 0 ? Color.GRAY : shadowColor);
        } else {
            paint.clearShadowLayer();
        }
    }

    /**
     * 套用大小写规则后的显示文字。
     */
    public String getDisplayText() {
        if (text == null) {
            return "";
        }
        switch (caseString) {
            case CAPS:
                return text.toUpperCase(Locale.getDefault());
            case LOWER:
                return text.toLowerCase(Locale.getDefault());
            case FIRST_CAP:
                return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
            default:
                return text;
        }
    }

    public void setText(String text) {
        this.text = text;
        resolveDrawEssential();
    }

    public String getText() {
        return text;
    }

    public String getOriginalText() {
        return originalText;
    }

    public TextType getTextType() {
        return textType;
    }

    public HorizontalAlign getHorizontalAlign() {
        return horizontalAlign;
    }

    public VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }

    public boolean isEditable() {
        return editable;
    }

    public Paint getPaint() {
        return paint;
    }
}
