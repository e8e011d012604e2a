package com.huawei.hms.support.api.entity.push;

/**
 * Stands in for the Huawei HMS token answer.
 */
public class TokenResp {
    private String token;

    public String getToken() {
        return token;
    }
}
