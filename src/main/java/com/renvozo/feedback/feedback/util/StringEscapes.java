/*
 * Converts text to and from backslash-u escape sequences: escapeUnicode escapes every char,
 * escapeInvalidChars escapes only the chars isValidXmlChar rejects, and unescapeUnicode turns each
 * six-char sequence back into one char.
 */
package com.renvozo.feedback.feedback.util;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

/**
 * 特殊字符与Unicode转义字符串之间的转换工具类
 */
public class StringEscapes {

	/**
	 * 把字符串的每个字符转换为Unicode转义形式
	 */
	public static String escapeUnicode(String content) {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < content.length(); i++) {
			String hex = Integer.toHexString(content.charAt(i));
			buff.append("\\u");
			// 补齐为4位十六进制
			for (int j = hex.length(); j < 4; j++) {
				buff.append('0');
			}
			buff.append(hex);
		}
		return buff.toString();
	}

	/**
	 * 判断是否是合法的XML字符
	 * 
	 * @param c
	 *            待检查的字符
	 * @return true如果是合法的，否则 false是非法的
	 */
	public static boolean isValidXmlChar(char c) {
		// Accepts the char 0, tab, line feed, carriage return and the ranges 0x20–0xD7FF and
		// 0xE000–0xFFFD; other control chars, surrogate halves, 0xFFFE and 0xFFFF are rejected.
		return (c == 0x0 || c == 0x9 || c == 0xA || c == 0xD) || (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10ffff);
	}

	/**
	 * 将Unicode编码的字符串转换为对应的普通形式字符串
	 */
	public static String unescapeUnicode(String str){
		// Null or empty input gives an empty string; input without any escape comes back
		// unchanged.
		if(TextUtils.isEmpty(str)){
			return "";
		}else{
			StringBuffer result = new StringBuffer();
			int lastPos = 0;
			int pos = str.indexOf("\\u",0);
			if (pos == -1) {
				return str;
			}
			try {
				while(pos != -1){
					result.append(str.substring(lastPos, pos));
					// Reads exactly the four chars after each backslash-u; a short tail or non-hex
					// digits throw, and the catch logs and returns whatever was decoded so far.
					String code = str.substring(pos + 2, pos + 6);
					char ch = (char)Integer.parseInt(code, 16);//将16进制转换为字符
					result.append(ch);
					lastPos = pos + 6;
					pos = str.indexOf("\\u", lastPos);
				}
				if(lastPos < str.length()){
					pos = str.lastIndexOf("\\u") + 6;
					if(pos < str.length()){
						result.append(str.substring(pos, str.length()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Debug.error("StringEscapeUtils","反解析Unicode编码字符串时出现异常");
			}
			return result.toString();
		}
	}

	/**
	 * 对字符串的非法XML格式字符进行转义，变为Unicode字符串
	 * 
	 * @param str
	 *            待转义的字符串
	 */
	public static String escapeInvalidChars(String str) {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (isValidXmlChar(c)) {
				buff.append(c);
			} else {
				String s = c + "";
				buff.append(escapeUnicode(s));
			}
		}
		return buff.toString();
	}
}
