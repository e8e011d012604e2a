/*
 * Receives the stored code string when an A/B request completes.
 */
package com.renvozo.library.abtesting;

public interface StringCallback {
    void onResult(String result);
}
