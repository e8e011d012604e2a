/*
 * A no-argument, no-result callback: implementers learn only that the refresh ended, not whether
 * it worked or what it returned.
 */
package com.renvozo.account;

/**
 * Told when an account refresh has ended.
 */
public interface MemberCallback {
    void onResult();
}
