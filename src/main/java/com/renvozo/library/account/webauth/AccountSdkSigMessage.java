/*
 * Write-only holder of a signed request: the path, the parameter string, the signature and the
 * signature's time, each filled by its setter.
 */
package com.renvozo.library.account.webauth;

/**
 * A request signature with what it was computed over: the path and the joined parameter values.
 */
public class AccountSdkSigMessage {
    private String path;
    private String param_str;
    private String sig;
    private String sigTime;

    public void setPath(String path) {
        this.path = path;
    }

    public void setParam_str(String param_str) {
        this.param_str = param_str;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public void setSigTime(String sigTime) {
        this.sigTime = sigTime;
    }
}
