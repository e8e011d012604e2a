/*
 * Immutable holder of one package name, readable only inside the sso package.
 */
package com.renvozo.library.account.sso;

/**
 * Where a single sign-on login can be read: the preferences file of a package.
 */
public class AccountSSOQuery {
    final String packageName;

    public AccountSSOQuery(String packageName) {
        this.packageName = packageName;
    }
}
