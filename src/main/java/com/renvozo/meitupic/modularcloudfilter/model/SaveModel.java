/*
 * Carries the watermark text from the page's save command; shareResult passes it to the result
 * page under the key waterMark.
 */
package com.renvozo.meitupic.modularcloudfilter.model;

import com.renvozo.webview.utils.UnProguard;

/**
 * The page's save request: the watermark text to print on the saved picture.
 */
public class SaveModel implements UnProguard {
    private String waterMark;

    public String getWaterMark() {
        return waterMark;
    }
}
