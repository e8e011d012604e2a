/*
 * Being a compile-time constant, the id is copied into each class that uses it.
 */
package com.renvozo.meitupic.framework.sign;

/**
 * The app id requests are signed with. The real id is not part of this tree; the placeholder is
 * the one the account module uses.
 */
public class SignConfig {
    public static final String signParam = "YOUR_SIG_APP_ID";
}
