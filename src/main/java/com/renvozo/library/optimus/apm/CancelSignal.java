/*
 * Shared cancel flag for one upload. It forwards cancel() to whichever step is registered at that
 * moment and collects UploadFailure items across steps.
 */
package com.renvozo.library.optimus.apm;

import com.renvozo.library.optimus.apm.log.ApmLog;

import java.util.ArrayList;
import java.util.List;

public class CancelSignal implements Cancelable {
    private volatile boolean canceled = false;
    private Cancelable cancelable;
    private List<UploadFailure> items = new ArrayList<UploadFailure>();

    public void setCancelable(Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void cancel() {
        if (canceled) {
            return;
        }
        canceled = true;
        // Reads the field once, so a concurrent detach() cannot null it between the check and the
        // call.
        Cancelable current = cancelable;
        if (current != null) {
            current.cancel();
        }
        ApmLog.log("Apm", "canceled!");
    }

    /**
     * Called when a step finishes, so a later cancel does not reach finished work.
     */
    public void detach() {
        cancelable = null;
    }

    public List<UploadFailure> getItems() {
        return items;
    }
}
