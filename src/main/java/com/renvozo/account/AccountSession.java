/*
 * Callback contract for reacting when the account session changes.
 */
package com.renvozo.account;

public interface AccountSession {
    void onSessionChanged();
}
