/*
 * Holds only a task name and, when run, hands it to the static TopMenuFragment.runNamedTask
 * without any fragment instance.
 */
package com.renvozo.app.meitucamera;

final class StringTaskRunnable implements Runnable {
    private final String name;

    private StringTaskRunnable(String name) {
        this.name = name;
    }

    public static Runnable create(String name) {
        return new StringTaskRunnable(name);
    }

    @Override
    public void run() {
        TopMenuFragment.runNamedTask(name);
    }
}
