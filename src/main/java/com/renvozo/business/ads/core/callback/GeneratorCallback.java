/*
 * Callback reporting whether a generation step succeeded or failed, without details.
 */
package com.renvozo.business.ads.core.callback;

public interface GeneratorCallback {
    void onGeneratorSuccess();
    void onGeneratorFail();
}
