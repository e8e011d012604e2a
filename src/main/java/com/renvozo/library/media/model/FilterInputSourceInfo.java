/*
 * Serializable pair that maps one filter input index to a resource file path, with a flag for
 * whether that file is encrypted.
 */
package com.renvozo.library.media.model;

import java.io.Serializable;

/**
 * 滤镜的Input映射
 */

public class FilterInputSourceInfo implements Serializable {

    private int mIndex;//对应的滤镜的input的index

    private String mSource;//对应的资源的文件路径
    /**
     * Set only through the three-argument constructor or setEncrypt; it is false otherwise.
     */
    private boolean mEncrypt;

    public FilterInputSourceInfo() {

    }

    /**
     * Marks the source as not encrypted.
     */
    public FilterInputSourceInfo(String source, int index) {
        this(source, index, false);
    }

    public FilterInputSourceInfo(String source, int index, boolean isEncrypt) {
        mSource = source;
        mIndex = index;
        mEncrypt = isEncrypt;
    }


    public int getIndex() {
        return mIndex;
    }

    public String getSource() {
        return mSource;
    }

    public boolean isEncrypt() {
        return mEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        mEncrypt = encrypt;
    }

    public void setIndex(int index) {
        mIndex = index;
    }


    public void setSource(String source) {
        mSource = source;
    }


}
