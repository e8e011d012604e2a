/*
 * Applies a fixed face-shaping pass to a native image in place: it derives face key points once,
 * enlarges the eyes, then slims the face, both at strength 0.5 and mode 0, and logs how long the
 * pass took.
 */
package com.renvozo.core.processor;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class FaceShapeBeautyProcessor extends NativeBaseClass {
    
    public static boolean faceShapeBeauty(NativeBitmap inputBitmap, FaceData faceData) {
        if (inputBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore faceShapeBeauty bitmap is null.");
            return false;
        }
        long start = System.currentTimeMillis();
        boolean isOK = false;
        // With a null faceData or zero faces, no effect runs and the method returns false.
        if (inputBitmap != null && faceData != null && faceData.getFaceCount() > 0) {
            InterPoint interPoint = new InterPoint();
            interPoint.run(inputBitmap, faceData);
            
            EyeZoomProcessor.autoZoomEye(inputBitmap, interPoint, 0.5f, 0);
            // Only the slimming result decides the return value; the eye-zoom result is not
            // checked.
            isOK = FaceSlimProcessor.autoSlimFace(inputBitmap, interPoint, 0.5f, 0);
        }
        long end = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore faceShapeBeauty(" + inputBitmap.getWidth() + "*" 
                    + inputBitmap.getHeight() + ") use" + (end - start) + " ms");
        return isOK;
    }
}
