/*
 * Used by BaseDialog.executeAsync to run execute2 on TaskExecutor with no dialog. Exceptions are
 * logged, while Errors are not caught.
 */
package com.renvozo.library.uxkit.widget;

import com.renvozo.library.util.Debug.Debug;

final class ExecuteTask implements Runnable {

    private final BaseDialog owner;

    private ExecuteTask(BaseDialog owner) {
        this.owner = owner;
    }

    public static Runnable create(BaseDialog owner) {
        return new ExecuteTask(owner);
    }

    @Override
    public void run() {
        try {
            owner.execute2();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

}
