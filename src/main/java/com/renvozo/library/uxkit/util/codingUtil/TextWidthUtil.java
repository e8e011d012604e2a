package com.renvozo.library.uxkit.util.codingUtil;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字相关工具类
 */

public class TextWidthUtil {

    /**
     * Matches emoji-range characters by UTF-16 surrogate pairs plus the U+2600–U+27FF symbol
     * block; each surrogate-pair match later takes one character width off the total so it is not
     * counted as two full characters.
     */
    private static Pattern emojiPattern = Pattern.compile(
            "[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");

    /**
     * 返回四舍五入后的文字
     * @param number 需要四舍五入的数字
     */
    public static String formatRounded(float number) {
        BigDecimal bigDecimal = new BigDecimal(number);
        // BigDecimal(float) holds the float's exact binary value, so a value printed as 2.5 may
        // sit slightly off the half and round either way.
        return String.valueOf(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP));
    }

    /**
     * 返回按照1000分位四舍五入的文字
     * @param number 需要四舍五入的数字
     */
    public static String formatScaled(long number) {
        // Divides in float, so 1500 gives 1.5 and rounds to "2"; large longs lose precision when
        // converted to float.
        return formatRounded(number/1000.0f);
    }

    public static float measureText(String text, boolean canBreak) {
        float textWidth = 0;
        for (char c : text.toCharArray()) {
            if (c != '\n') {
                // Narrow characters (ASCII and half-width katakana) count as half the width of all
                // other characters.
                if (isNarrowChar(c) && !isCjkChar(c)) {
                    textWidth += canBreak ? 0.5 : 1;
                } else {
                    textWidth += canBreak ? 1 : 2;
                }
            }
        }
        Matcher matcher = emojiPattern.matcher(text);
        while (matcher.find()){
            // Each surrogate-pair match subtracts one character width, so an emoji counts as one
            // full character.
            textWidth -= (matcher.group().length() - 1) * (canBreak ? 1 : 2);
        }
        return textWidth;
    }

    public static int measureTextCeil(String text, boolean canBreak) {
        float textWidth = 0;
        for (char c : text.toCharArray()) {
            if (c != '\n') {
                if (isNarrowChar(c) && !isCjkChar(c)) {
                    textWidth += canBreak ? 0.5 : 1;
                } else {
                    textWidth += canBreak ? 1 : 2;
                }
            }
        }
        Matcher matcher = emojiPattern.matcher(text);
        while (matcher.find()){
            textWidth -= (matcher.group().length() - 1) * (canBreak ? 1 : 2);
        }
        // Rounds a fractional total up, so three narrow characters with canBreak true give 1.5 and
        // return 2.
        return (int)Math.ceil(textWidth);
    }


    /**
     * 是否包含英文/数字/特殊符号
     * @param c 字符
     * @return 是返回true
     */
    private static boolean isNarrowChar(int c) {
        return c >= 0x0020 && c <= 0x007F || c >= 0xFF61 && c <= 0xFF9F;
    }

    /**
     * 是否包含中文 日文 韩文字符
     */
    private static boolean isCjkChar(int c) {
        return c >= 0x4E00 && c <= 0x9FBB;
    }

    /**
     * @param s 需要检测的字符串
     * @return 是否是由数字构成的字符串
     */
    public static boolean isNumeric(String s) {
        if(s.isEmpty()){
            return false;
        }
        // The pattern allows zero digits, so the empty string is rejected explicitly above; signs
        // and decimal points do not count as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(s);
        return isNum.matches();
    }

    public static boolean isPlainToken(String text) {
        // Rejects both the ASCII colon and the full-width colon.
        return !text.contains(" ") && !text.contains("@") &&
                !text.contains("#") && !text.contains(":") && !text.contains("：");
    }
}
