/*
 * Runs face detection through one shared, lazily created instance, off the caller's thread via
 * TaskExecutor. detectFaces stores the bitmap and the detection result in instance fields and runs
 * InterPoint on them when at least one face is found. It then reports the face count, or no face,
 * to the listener. getFaceData and hasFace read the result of whichever detection last wrote the
 * field.
 */
package com.renvozo.library.uxkit.util.bitmapUtil;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.FaceDetectBridge;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;

/*
 *
 *  @Description: 人脸检测及处理
 *
 */

public class FaceBitmapProcessor {


    public static interface FaceListener {
        public void onFaceDetected(int faceCount);

        public void onNoFace();
    }

    private static volatile FaceBitmapProcessor instance;


    private volatile NativeBitmap bitmap; //需要检测的图片
    private volatile FaceData faceData; //人脸相关
    private InterPoint interPoint;

    public static FaceBitmapProcessor getInstance() {
        // This is double-checked locking, and because instance is volatile a thread that sees it
        // non-null also sees it fully constructed.
        if (instance == null) {

            synchronized (FaceBitmapProcessor.class) {

                if (instance == null) {
                    instance = new FaceBitmapProcessor();
                }

            }
        }

        return instance;
    }

    public void detectFaces(final NativeBitmap nativeBitmap, final FaceListener listener) {

        // The lock only covers handing the task to the executor. The field writes and listener
        // calls happen later on the executor's thread, so listeners must not assume they run on
        // the caller's thread.
        synchronized (this) {
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    bitmap = nativeBitmap;
                    faceData =  FaceDetectBridge.detectFaces(bitmap);
                    if (faceData != null && faceData.getFaceCount() > 0) {
                        interPoint = new InterPoint();
                        interPoint.run(bitmap, faceData);
                        if (listener != null) {
                            listener.onFaceDetected(faceData.getFaceCount());
                        }
                    } else if (listener != null) {
                        listener.onNoFace();
                    }
                }
            });
        }


    }

    public FaceData getFaceData(){

        synchronized (this) {
            return faceData;
        }
    }

    /**
     * @return 原图片是否检测到人脸
     */
    public boolean hasFace() {

        synchronized (this) {

            if (faceData != null && faceData.getFaceCount() > 0) {
                return true;
            }

            return false;
        }
    }

}
