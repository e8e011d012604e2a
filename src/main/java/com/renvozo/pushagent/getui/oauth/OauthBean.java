package com.renvozo.pushagent.getui.oauth;

/**
 * The push service's sign-in that its API requests are made with.
 */
public class OauthBean {
}
