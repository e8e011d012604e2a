/*
 * Text kinds with integer codes 0 to 6; enumOf returns the kind whose code matches and COMMON for
 * any unmatched code, e.g. enumOf(7).
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

/**
 * 文字类型
 */
public enum TextType {
    COMMON(0),
    DATE(1),
    QTH(2),
    WEATHER(3),
    TEMPERATURE(4),
    TRANSLATE_ORI(5),
    TRANSLATED_TEXT(6);

    final int typeInt;

    TextType(int typeInt) {
        this.typeInt = typeInt;
    }

    public static TextType enumOf(int typeInt) {
        for (TextType textType : TextType.values()) {
            if (textType.typeInt == typeInt) {
                return textType;
            }
        }
        return TextType.COMMON;
    }
}
