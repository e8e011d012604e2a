package com.renvozo.library.account.city.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Stateless shared converter; each call builds its own output format.
 */
public class PinyinConverter {

    private static PinyinConverter instance = new PinyinConverter();

    public static PinyinConverter getInstance() {
        return instance;
    }

    /**
     * Characters above 128 are replaced by their first pinyin reading. A character with no reading
     * is kept as it is. A format error skips the character and logs
     * it. A null str throws.
     */
    public String toPinyin(String str) {
        StringBuffer sb = new StringBuffer();
        char[] strChar = str.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < strChar.length; i++) {
            // 非 ASCII 字符转换为拼音，其余字符原样保留
            if (strChar[i] > 128) {
                try {
                    String[] pinyinStr = PinyinHelper.toHanyuPinyinStringArray(strChar[i], format);
                    if (pinyinStr != null && pinyinStr.length > 0) {
                        sb.append(pinyinStr[0]);
                    } else {
                        sb.append(strChar[i]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(strChar[i]);
            }
        }
        return sb.toString();
    }

}
