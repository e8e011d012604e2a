/*
 * Lets an object built from a database row react once, after every one of its columns has been
 * filled.
 */
package com.renvozo.meitupic.database.callback;

/**
 * Implemented by table objects that want to know when all their columns were filled from a row.
 */
public interface DataFillListener {
    void onDataFillFinished();
}
