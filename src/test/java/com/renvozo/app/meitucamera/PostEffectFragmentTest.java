package com.renvozo.app.meitucamera;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvozo.app.meitucamera.controller.preview.PictureControllerBase;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostEffectFragmentTest {

    /** A picture controller that keeps the filter it is handed. */
    static class Preview extends PictureControllerBase {
        CameraFilter filter;

        Preview(Activity activity) {
            super(activity);
        }

        @Override public void setFilter(CameraFilter filter) { this.filter = filter; }
        @Override public CameraFilter getFilter() { return filter; }
        @Override public void setRecording(boolean recording) { }
        @Override public boolean isTakingPicture() { return false; }
        @Override public void setPendingFilter(CameraFilter filter) { }
        @Override public void setTextEnabled(boolean enabled) { }
        @Override public boolean isBusy() { return false; }
        @Override public boolean isCapturing() { return false; }
        @Override public void startPreview() { }
        @Override public boolean canTakePicture() { return true; }
        @Override public void stopPreview() { }
        @Override public float getZoomLevel() { return 1; }
        @Override public void setFilterIndex(int index) { }
        @Override public void setPreviewBitmap(Bitmap bitmap) { }
    }

    @Test
    public void restoredPanelHandsItsFiltersToTheNewControllerAndTakesTheNewSeekBar() {
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        first.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PostEffectFragment.newInstance(false, 0, false, false, false, false, 0), "effect").commitNow();
        Bundle state = new Bundle();
        first.saveInstanceState(state).pause().stop().destroy();
        // the screen is made again: its controller reaches the restored panel before the panel's views are made
        ActivityController<FragmentActivity> second = Robolectric.buildActivity(FragmentActivity.class).create(state);
        PostEffectFragment restored = (PostEffectFragment) second.get().getSupportFragmentManager().findFragmentByTag("effect");
        Preview preview = new Preview(second.get());
        restored.setListener(preview);
        second.start().postCreate(state).resume().visible();
        // a filter chosen in the restored list goes to that controller, and the list has the panel's seek bar
        CameraFilter filter = new CameraFilter();
        filter.setOnline(false);
        assertTrue(restored.getFilterSelector().createMaterialDelegate().isDownloaded(filter));
        assertSame(filter, preview.filter);
        assertSame(restored.getView().findViewById(R.id.seekbar), ReflectionHelpers.getField(restored.getFilterSelector(), "seekBar"));
        second.pause().stop().destroy();
    }
}
