/*
 * A thread built from a task and a name; run only delegates to Thread.run.
 */
package com.renvozo.library.uxkit.util.thread;

class NamedThread extends Thread {
    public NamedThread(Runnable target, String name) {
        super(target, name);
    }

    @Override
    public void run() {
        super.run();
    }
}
