/*
 * Wraps a CpmData payload and a position as a CPM request. The dsp name is the payload's uuid, and
 * the class path is whatever is stored in the inherited field. copy() carries over the class path,
 * page id, position and a clone of the payload.
 */
package com.renvozo.business.ads.core.cpm.generator;

import com.renvozo.business.ads.core.AbsRequest;

public class CpmRequest<T extends CpmData & Cloneable> extends AbsRequest {
    private T data;
    private int position;

    public CpmRequest() {
    }

    public T getData() {
        return data;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String getDspName() {
        // Precondition: data must be set, because the uuid is read from it directly.
        return data.getUuid();
    }

    @Override
    public void setPageId(String mPageId) {
        super.setPageId(mPageId);
    }

    @Override
    public int getAdType() {
        return position;
    }

    @Override
    public String getClassPathName() {
        return mClassPathName;
    }

    @Override
    @SuppressWarnings("unchecked")
    public AbsRequest copy() {
        CpmRequest param = new CpmRequest();
        param.setClassPathName(getClassPathName());
        param.setPageId(getPageId());
        param.setPosition(position);
        if (getData() != null) {
            try {
                T data = (T) getData().clone();
                param.setData(data);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                // If cloning fails, the copy is returned without data.
                return param;
            }
        }
        return param;
    }
}
