package com.renvozo.meitupic.modularbeautify.makeup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renvozo.meitupic.modularbeautify.FaceInfoManager;
import com.renvozo.meitupic.modularbeautify.FaceInfoManagerTest;
import com.renvozo.meitupic.modularbeautify.LandmarkPoint;
import com.renvozo.meitupic.modularbeautify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** The landmark adjust screen: a moved point, undone and redone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyAdjustFragmentTest {

    /** Redo brings back the moved point though the undo's update ran before the undo went on. */
    @Test
    public void redoRestoresTheUndoneMove() {
        FaceInfoManager.getInstance().setFaceData(FaceInfoManagerTest.faceWithLandmarks());
        // each update runs at once, as when its worker is done before the click handler goes on
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        BeautyAdjustFragment adjust = BeautyAdjustFragment.newInstance(0, false);
        // shown with an animation, as its onCreateAnimation expects
        controller.get().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(android.R.id.content, adjust).commitNow();
        adjust.setPreviewBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), false);
        // the layer holds the mouth corner moved as the finger lifts
        HashMap<String, LandmarkPoint> moved = new HashMap<>();
        for (Map.Entry<String, LandmarkPoint> e : FaceInfoManager.getInstance().getLandmarks(0).entrySet()) {
            LandmarkPoint point = new LandmarkPoint(e.getValue().getX(), e.getValue().getY());
            point.setTag(e.getKey());
            moved.put(e.getKey(), point);
        }
        moved.get("51").setPosition(0.5f, 0.5f);
        MakeupPointLayer layer = ReflectionHelpers.getField(adjust, "makeupManager");
        layer.setPoints(moved);
        adjust.onPointCleared();
        View view = adjust.getView();
        view.findViewById(R.id.v3_beauty_adjust_operate_back).performClick();
        view.findViewById(R.id.v3_beauty_adjust_operate_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, layer.getNormalizedPoints().get("51").getX(), 1e-4f);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        FaceInfoManager.getInstance().release();
    }
}
