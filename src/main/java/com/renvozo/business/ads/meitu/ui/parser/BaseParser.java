/*
 * Keeps the raw spec string that each subclass parses.
 */
package com.renvozo.business.ads.meitu.ui.parser;

/**
 * 解析类的基类
 */
public abstract class BaseParser {

    protected String spec;           // 待解析的字符串

    protected BaseParser(String spec) {
        this.spec = spec;
    }

}
