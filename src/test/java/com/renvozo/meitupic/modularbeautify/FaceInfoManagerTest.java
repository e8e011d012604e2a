package com.renvozo.meitupic.modularbeautify;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import com.renvozo.core.types.FaceData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;

/** The shared face holder: regions and landmarks of the face data it is given. */
@RunWith(RobolectricTestRunner.class)
public class FaceInfoManagerTest {

    /** One face of a 100x100 picture whose 118 landmarks lie at (i / 200, i / 200), normalised. */
    public static FaceData faceWithLandmarks() {
        FaceData faces = new FaceData();
        ReflectionHelpers.callStaticMethod(FaceData.class, "supplyFaces",
                ClassParameter.from(long.class, faces.nativeInstance()), ClassParameter.from(long.class, 0L),
                ClassParameter.from(int.class, 100), ClassParameter.from(int.class, 100),
                ClassParameter.from(float[].class, new float[]{10, 10, 90, 90}));
        ArrayList<PointF> points = new ArrayList<>();
        for (int i = 0; i < 118; i++) {
            points.add(new PointF(i / 200f, i / 200f));
        }
        faces.setFaceLandmark(points, 0, 2, 1, 1);
        return faces;
    }

    @After
    public void release() {
        FaceInfoManager.getInstance().release();
    }

    /** The mouth is read from the face's landmarks before anything cached them. */
    @Test
    public void mouthRectBeforeLandmarksAreCached() {
        FaceInfoManager.getInstance().setFaceData(faceWithLandmarks());
        assertEquals(new RectF(51 / 200f, 53 / 200f, 65 / 200f, 57 / 200f), FaceInfoManager.getInstance().getMouthRect(0));
    }

    /** Points adjusted after a release reach the face data set since. */
    @Test
    public void landmarksSetAfterReleaseReachTheFaceData() {
        FaceInfoManager manager = FaceInfoManager.getInstance();
        manager.release();
        manager.setFaceData(faceWithLandmarks());
        HashMap<String, LandmarkPoint> landmarks = new HashMap<>();
        for (int i = 0; i < 118; i++) {
            landmarks.put(i + "", new LandmarkPoint(i / 200f, i / 200f));
        }
        landmarks.get("51").setPosition(0.5f, 0.5f);
        manager.setLandmarks(landmarks, 0);
        assertEquals(new PointF(0.5f, 0.5f), manager.getFaceData().getFaceLandmark(0, 2, 1, 1).get(51));
    }
}
