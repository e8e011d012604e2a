/*
 * Applies a camera filter to the full-size original image held by the shared original
 * ImageProcedure, with an optional dark-corner pass placed before or after it. The filter comes
 * either from a downloaded online config or from a built-in index, and its percent alpha is scaled
 * to 0..1. Returns false for a null filter or when any step throws.
 */
package com.renvozo.app.meitucamera.controller.procedure;

import com.renvozo.core.face.InterPoint;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.realtimefilter.parse.FilterConfigEntry;

public class CameraFilterApplier {

    private static final String TAG = CameraFilterApplier.class.getSimpleName();

    // 应用滤镜
    public static boolean applyFilter(CameraFilter filter) {

        if (filter == null) {
            return false;
        }

        try {

            ImageProcedure procedure = ImageProcedure.getOriginalProcedure().setCurrent("tag_image_original__processed");

            // Dark corners are enabled only when the switch type is 1. darkAfter then decides
            // whether they are drawn before or after the filter, so at most one of the two
            // darkCorner calls takes effect.
            boolean needDarkBefore = filter.getFilterDarkSwitchType(false) == 1;
            boolean darkAfter = filter.darkAfter;
            int darkType = filter.darkType;
            float downSca = filter.darkTypeAlpha;

            int innerIndex = filter.getCurrentInnerFilterIndex(false);

            //是否检测到人脸
            boolean needShape = ((CameraSession.getInstance().faceData.value != null) && (CameraSession.getInstance().faceData.value.getFaceCount() > 0));

            // Landmarks are computed only when faces exist; otherwise a null detector is passed to
            // the online filter.
            InterPoint detector = needShape ? new InterPoint() : null;
            if (detector != null) {
                detector.run(procedure.getBitmap("tag_image_original"), CameraSession.getInstance().faceData.value);
            }

            // 黑边切图
            procedure.darkCorner(darkType, downSca * 1f, needDarkBefore && !darkAfter);

            // 数据中心滤镜
            if (filter.isOnline() && (filter.getDownloadStatus() == 2)) {
                // Taken only for an online filter with download status 2. It reads the first
                // config entry's path, and an alpha of 80 becomes 0.8.
                procedure.renderOnlineFilter(CameraSession.getInstance().faceData.value, detector,
                        filter.mtOnlineConfig.getEntries().get(0).getConfigPath(),
                        filter.getFilterAlpha() / 100f, true);
            } else {  // 普通滤镜
                procedure.renderFilter(CameraSession.getInstance().faceData.value,
                        filter.getFilterIndex(), filter.getFilterAlpha() / 100f,
                        innerIndex, true);
            }

            // 黑边切图，在滤镜之后部分
            procedure.darkCorner(darkType, downSca * 1f, needDarkBefore && darkAfter);

        } catch (Exception e) {
            Debug.printException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
