/*
 * Blends a beauty-shape result into the full-size original image, with blend strength given by the
 * caller. It works on the shared original ImageProcedure, makes the processed slot current, and
 * returns false after logging if any step throws.
 */
package com.renvozo.app.meitucamera.controller.procedure;

import com.renvozo.core.face.InterPoint;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.camera.CameraSession;

public class BeautyShapeApplier {

    private static final String TAG = BeautyShapeApplier.class.getSimpleName();

    // 应用美型
    public static boolean applyBeautyShape(float percentValue) {
        try {
            // Makes the processed slot the target; if nothing is stored under that key, the later
            // mix does nothing.
            ImageProcedure procedure = ImageProcedure.getOriginalProcedure().setCurrent("tag_image_original__processed");

            //是否检测到人脸
            boolean needShape = ((CameraSession.getInstance().faceData.value != null) && (CameraSession.getInstance().faceData.value.getFaceCount() > 0));

            // Landmark detection runs only when face data exists and reports at least one face.
            InterPoint detector = needShape ? new InterPoint() : null;
            if (detector != null) {
                detector.run(procedure.getBitmap("tag_image_original"), CameraSession.getInstance().faceData.value);
            }

            //应用美型
            procedure.mixWith(procedure.getBitmap("tag_image_original__beauty_shape_processed"),
                    percentValue, true);
        } catch (Exception e) {
            Debug.printException(e);
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
