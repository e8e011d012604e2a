// Stand-in for the Baidu Mobads SDK's request parameters (not served by any registry): the
// download confirmation policy the app sets is accepted and has no effect.
package com.baidu.mobad.feeds;

public final class RequestParameters {

    private RequestParameters() {
    }

    public static final class Builder {

        /**
         * The policy is dropped in this stub, while the Baidu SDK applies it to app download ads.
         */
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
