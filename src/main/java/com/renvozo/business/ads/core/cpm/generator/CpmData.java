/*
 * Holds a CPM ad's page type, page id, sale type and uuid. clone() copies fields shallowly, and
 * every field is an immutable String. isValid() requires a non-empty page id and page type; sale
 * type and uuid are not checked.
 */
package com.renvozo.business.ads.core.cpm.generator;

import android.text.TextUtils;

public class CpmData implements Cloneable {
    private String pageType;
    private String pageId;
    private String saleType;
    public String uuid;

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getSaleType() {
        return saleType;
    }

    public void setSaleType(String saleType) {
        this.saleType = saleType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isValid() {
        if (!TextUtils.isEmpty(this.pageId) && !TextUtils.isEmpty(this.pageType)) {
            return true;
        }
        return false;
    }

    public String getUuid() {
        return uuid;
    }
}
