package com.renvozo.meitupic.modularembellish.blur;

import android.app.Activity;

import com.renvozo.cpeffect.widget.CompoundEffectPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A blur pass over an effect with no renderer attached is skipped. */
@RunWith(RobolectricTestRunner.class)
public class BlurTaskDialogTest {
    @Test
    public void passWithoutRendererIsSkipped() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        MaskEffect effect = new MaskEffect(activity, new CompoundEffectPreview(activity), null, new EffectAlphaMap(), false, true);
        try {
            new BlurTaskDialog(effect, activity, false, true, false, null).execute2();
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
