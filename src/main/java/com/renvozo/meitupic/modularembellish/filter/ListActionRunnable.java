/*
 * Captures a list in a Runnable that, when run, hands it to the static
 * FilterSelectorFragment.applyFilterList; it is built only through create.
 */
package com.renvozo.meitupic.modularembellish.filter;

import java.util.ArrayList;

final class ListActionRunnable implements Runnable {

    private final ArrayList list;

    private ListActionRunnable(ArrayList list) {
        this.list = list;
    }

    public static Runnable create(ArrayList list) {
        return new ListActionRunnable(list);
    }

    @Override
    public void run() {
        FilterSelectorFragment.applyFilterList(list);
    }
}
