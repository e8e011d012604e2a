/*
 * Carries the custom DSP's ad position, page id and UI type (Custom.buildRequest sets 1 for
 * interstitial and 0 otherwise), and names Custom as its handling class. It is built through its
 * builder, and copy() rebuilds it from those three values only.
 */
package com.renvozo.business.ads.core.cpm.custom;

import com.renvozo.business.ads.core.AbsRequest;

public class CustomRequest extends AbsRequest {
    private int position;
    private int uiType;

    public int getUiType() {
        return uiType;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String getDspName() {
        // The same constant for every instance, whatever the position or page.
        return "custom_";
    }

    @Override
    public int getAdType() {
        return position;
    }

    @Override
    public String getClassPathName() {
        return "com.renvozo.business.ads.core.cpm.custom.Custom";
    }

    @Override
    public AbsRequest copy() {
        return new CustomRequestBuilder().withPosition(getAdType()).withPageId(getPageId()).withUiType(getUiType()).build();
    }

    /**
     * Builder of {@link CustomRequest}
     */
    public static final class CustomRequestBuilder {
        /**
         * Each builder holds one request: build() returns the same object every time, so further
         * with-calls change requests already built.
         */
        private CustomRequest request = new CustomRequest();

        public CustomRequestBuilder withPosition(int position) {
            request.setPosition(position);
            return this;
        }

        public CustomRequestBuilder withPageId(String pageId) {
            request.setPageId(pageId);
            return this;
        }

        public CustomRequest build() {
            return request;
        }

        public CustomRequestBuilder withUiType(int uiType) {
            request.setUiType(uiType);
            return this;
        }
    }
}
