/*
 * Keeps a text patch's text, alignment, case rule, type and paint; TextPatchDrawable reads
 * getDisplayText, the alignments and getPaint to draw it. The paint is set up by
 * resolveDrawEssential, which setText runs again on every change. For place, weather and
 * temperature text, parseLocationInfoToText builds text from a Weather object, and PatchedWorld
 * applies it only while hasEdit is false.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.renvozo.library.uxkit.util.weather.Weather;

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
    /**
     * Set from outside through setHasEdit; once true, PatchedWorld stops replacing this patch's
     * location text.
     */
    private boolean hasEdit;
    private final boolean vertical;

    public TextPatch(TextPatchBuilder builder) {
        super(builder);
        textType = builder.getTextType();
        // The builder's text is used when present, its content otherwise; this starting value
        // stays in originalText while text changes.
        originalText = builder.getText() != null ? builder.getText() : builder.getContent();
        text = originalText;
        horizontalAlign = builder.getHorizontalAlign();
        verticalAlign = builder.getVerticalAlign();
        caseString = builder.getCaseString();
        editable = builder.isItalic();
        vertical = builder.isBold();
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
        // The typeface is loaded only from an existing file; otherwise the paint keeps whatever
        // typeface it had. Each call creates a new Typeface from the file.
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).exists()) {
            paint.setTypeface(Typeface.createFromFile(fontPath));
        }
        if (shadow) {
            // The blur radius is fixed at 1; a shadow colour of 0 falls back to gray.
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
        return getCaseStringIfNeed(text);
    }

    public String getCaseStringIfNeed(String text) {
        // Uses the default locale, so the result follows the device language.
        switch (caseString) {
            case CAPS:
                return text.toUpperCase(Locale.getDefault());
            case LOWER:
                return text.toLowerCase(Locale.getDefault());
            case FIRST_CAP:
                // Only the first character is raised: "hello world" becomes "Hello world". The
                // empty check keeps substring(0, 1) from running on an empty string.
                return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
            default:
                return text;
        }
    }

    /**
     * 日期以外的地点、天气、温度文字可以由当地信息填入。
     */
    public boolean isTextMayContainsLocationInfo() {
        return textType == TextType.QTH || textType == TextType.WEATHER || textType == TextType.TEMPERATURE;
    }

    /**
     * 按文字类型从天气信息取出地点、天气或温度;没有时为 null。
     */
    public String parseLocationInfoToText(Context context, Weather weather) {
        if (weather == null) {
            return null;
        }
        // Only the language code is compared, so every Chinese locale gets the Chinese names,
        // whatever its region.
        boolean chinese = Locale.CHINESE.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage());
        switch (textType) {
            case QTH:
                return chinese ? weather.getCity() : weather.getCity_en();
            case WEATHER:
                return chinese ? weather.getWeather() : weather.getWeather_en();
            case TEMPERATURE:
                // The degree sign is added in every language: "25" gives "25°"; an empty value
                // gives null, so callers keep the old text.
                return TextUtils.isEmpty(weather.getTemp()) ? null : weather.getTemp() + "°";
            default:
                return null;
        }
    }

    public void setHasEdit(boolean hasEdit) {
        this.hasEdit = hasEdit;
    }

    public boolean hasEdit() {
        return hasEdit;
    }

    /**
     * Runs resolveDrawEssential on every change, so the paint is ready for the next draw.
     */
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

    /**
     * 竖排文字(配置 isVertical)。
     */
    public boolean isVertical() {
        return vertical;
    }

    /**
     * 配置不限制可输入的字数。
     */
    public int getTextMaxCount() {
        // TextEditorDialog treats a count of 0 as no length limit.
        return 0;
    }

    public boolean isEditable() {
        return editable;
    }

    public Paint getPaint() {
        return paint;
    }
}
