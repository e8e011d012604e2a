package com.renvozo.library.uxkit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A barrier asked for while the previous one is still fading out is shown. */
@RunWith(RobolectricTestRunner.class)
public class WaitingBarrierTest {
    private ActivityController<Activity> controller;
    private WaitingBarrier barrier;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        barrier = new WaitingBarrier(controller.get());
        barrier.show();
        barrier.dismiss();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void assertShownAfter(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        assertTrue(barrier.isAdded());
        assertEquals(1, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void showDuringFadeOut() {
        barrier.show();
        assertShownAfter(300);
    }

    @Test
    public void delayedShowDuringFadeOut() {
        barrier.dismissDelayed(200);
        assertShownAfter(300);
    }
}
