package com.renvozo.meitupic.framework.pager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Tabs over a pager of fragments, as the material center pages use them. */
@RunWith(RobolectricTestRunner.class)
public class TabPagerControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aFragmentPutInPlaceOfAnotherIsTheOneShown() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        LinearLayout root = new LinearLayout(activity);
        TabLayout tabs = new TabLayout(activity);
        tabs.setId(1);
        ViewPager pager = new ViewPager(activity);
        pager.setId(2);
        root.addView(tabs);
        root.addView(pager);
        activity.setContentView(root);
        TabPagerController tabController = new TabPagerController(activity, activity.getSupportFragmentManager(), 1, 2);
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        Fragment replacement = new Fragment();

        tabController.setData(Arrays.asList("a", "b"), Arrays.asList(first, second));
        ShadowLooper.idleMainLooper();
        assertTrue(second.isAdded());
        tabController.setData(Arrays.asList("a", "b"), Arrays.asList(first, replacement));
        ShadowLooper.idleMainLooper();
        assertTrue(replacement.isAdded());
        assertFalse(second.isAdded());
        controller.pause().stop().destroy();
    }
}
