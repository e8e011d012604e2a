/*
 * Hands out the sign-in object: getOauthBean ignores its context and returns a new, empty
 * OauthBean on every call.
 */
package com.renvozo.pushagent.getui.oauth;

import android.content.Context;

/**
 * Gives the push service's API requests their sign-in.
 */
public class AuthManager {

    public static OauthBean getOauthBean(Context context) {
        return new OauthBean();
    }
}
