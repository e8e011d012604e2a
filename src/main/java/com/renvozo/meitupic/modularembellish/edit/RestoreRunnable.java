/*
 * Background task queued by reset. It wraps the fragment's original bitmap in a new NativeBitmap,
 * hands it to the image procedure and asks the procedure to process. If the weak reference is
 * missing or cleared, it does nothing.
 */
package com.renvozo.meitupic.modularembellish.edit;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessProcedure;

final class RestoreRunnable implements Runnable {
    private final ImageCorrectFragment fragment;
    private RestoreRunnable(ImageCorrectFragment fragment){
        this.fragment = fragment;
    }

    public static Runnable create(ImageCorrectFragment fragment){
        return new RestoreRunnable(fragment);
    }

    @Override
    public void run() {
        ImageProcessProcedure procedure = fragment.procedureRef != null
                ? fragment.procedureRef.get()
                : null;
        if (procedure != null) {
            NativeBitmap tmpNativeBitmap = NativeBitmap.createBitmap();
            tmpNativeBitmap.setImage(fragment.originalBitmap);
            procedure.accept(tmpNativeBitmap);
            procedure.ensureProcess();
        }
    }
}
