/*
 * Serializable description of one filter: its ID, its shader type, and a list that maps filter
 * input indexes to resource files.
 */
package com.renvozo.library.media.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜配置信息
 */

public class FilterInfo implements Serializable {

    public static final int FILTER_ID_WITHOUT_EFFECT = -1;//预览界面不应用滤镜的时候的滤镜ID

    private int mShaderType;//默认为0
    private int mFilterId;

    /**
     * The list is final and is built once, so it is always present, and it starts empty for each
     * instance.
     */
    private final ArrayList<FilterInputSourceInfo> mFilterInputSourceInfos = new ArrayList<>();

    public FilterInfo() {

    }

    public FilterInfo(int filterId, int shaderType) {
        mFilterId = filterId;
        mShaderType = shaderType;
    }

    /**
     * A null entry is dropped without error, so the list never holds null from this overload.
     */
    public void addFilterInputSource(FilterInputSourceInfo filterInputSourceInfo) {
        if (filterInputSourceInfo == null) {
            return;
        }
        mFilterInputSourceInfos.add(filterInputSourceInfo);
    }

    public void addFilterInputSource(String filterInputSource, int index) {
        addFilterInputSource(filterInputSource, index, false);
    }

    /**
     * Unlike the overload above, this one always adds an entry, even when the path is null.
     */
    public void addFilterInputSource(String filterInputSource, int index, boolean isEncrypt) {
        mFilterInputSourceInfos.add(new FilterInputSourceInfo(filterInputSource, index, isEncrypt));
    }


    public int getFilterId() {
        return mFilterId;
    }

    /**
     * Returns the internal list itself, so a caller that edits it changes this filter's inputs.
     */
    public List<FilterInputSourceInfo> getFilterInputSource() {
        return mFilterInputSourceInfos;
    }


    public int getShaderType() {
        return mShaderType;
    }

    public void setFilterId(int filterId) {
        mFilterId = filterId;
    }



    /**
     * The shader type starts at 0 when the no-argument constructor is used.
     */
    public void setShaderType(int shaderType) {
        mShaderType = shaderType;
    }
}
