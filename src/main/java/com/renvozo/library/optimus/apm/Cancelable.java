/*
 * Contract for work that can be stopped and asked whether it was.
 */
package com.renvozo.library.optimus.apm;

public interface Cancelable {
    boolean isCanceled();

    void cancel();
}
