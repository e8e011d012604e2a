/*
 * Pairs an enabled flag, fixed at construction, with response metadata set later.
 */
package com.renvozo.library.cloudbeautify;

import com.renvozo.library.cloudbeautify.bean.ResponseMeta;

public class ProcessOption {

    private boolean enabled;
    private ResponseMeta info;

    public ProcessOption(boolean enabled) {
        this.enabled = enabled;
    }

    public void setInfo(ResponseMeta info) {
        this.info = info;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
