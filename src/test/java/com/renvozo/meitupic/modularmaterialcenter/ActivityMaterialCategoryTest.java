package com.renvozo.meitupic.modularmaterialcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.meitupic.framework.web.router.WebActionRouter;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.manager.MaterialCenterAdapter;
import com.renvozo.meitupic.modularmaterialcenter.script.RedirectMaterialCenterScript;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManagerTest;
import com.renvozo.meitupic.materialcenter.server.MaterialServer;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Browsing the material center from the home screen against the local material server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMaterialCategoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MaterialServer server;

    @Before
    public void start() throws Exception {
        server = MaterialCenterDataManagerTest.startServer(tmp.newFolder("materials"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the list shows rows (the load runs on a worker). */
    static RecyclerView awaitList(FragmentActivity activity, String tag) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            android.support.v4.app.Fragment page = tag != null
                    ? activity.getSupportFragmentManager().findFragmentByTag(tag)
                    : activity.getSupportFragmentManager().getFragments().isEmpty() ? null
                    : activity.getSupportFragmentManager().getFragments().get(0);
            RecyclerView list = page == null || page.getView() == null ? null
                    : (RecyclerView) page.getView().findViewById(android.R.id.list);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                return list;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the list stayed empty");
    }

    @Test
    public void homeButtonOpensTheCategoriesAndTheFilterCategoryListsItsMaterials() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_material_center).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityMaterialCategory.class.getName(), started.getComponent().getClassName());

        ActivityMaterialCategory category = Robolectric.buildActivity(ActivityMaterialCategory.class, started).setup().get();
        RecyclerView modules = awaitList(category, "fragment_tag_module_list");
        modules.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        modules.layout(0, 0, 720, 20000);
        // the sub-modules the server lists are shown; the filters one opens the filter material center
        Intent filters = null;
        for (int i = 0; i < modules.getChildCount() && filters == null; i++) {
            if (modules.getChildViewHolder(modules.getChildAt(i)) instanceof MaterialCenterAdapter.SubModuleViewHolder) {
                modules.getChildAt(i).performClick();
                Intent next = shadowOf(category).getNextStartedActivity();
                if (next != null && ActivityFilterMaterialCenter.class.getName().equals(next.getComponent().getClassName())) {
                    filters = next;
                }
            }
        }
        assertNotNull(filters);
        ActivityFilterMaterialCenter filterCenter = Robolectric.buildActivity(ActivityFilterMaterialCenter.class, filters).setup().get();
        RecyclerView materials = awaitList(filterCenter, null);
        assertTrue(materials.getAdapter().getItemCount() >= 2);
        assertTrue(server.getRequests().get(0).startsWith("/tool/material/center.json"));
    }

    @Test
    public void aFilterDownloadedInTheFilterCenterIsUsedInTheFilterEditor() throws Exception {
        ActivityController<ActivityFilterMaterialCenter> controller = Robolectric.buildActivity(ActivityFilterMaterialCenter.class).setup();
        RecyclerView list = awaitList(controller.get(), null);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        View button = null;
        for (int i = 0; i < list.getChildCount() && button == null; i++) {
            button = list.getChildAt(i).findViewById(R.id.gridItem_btn);
        }
        MaterialEntity entity = (MaterialEntity) button.getTag(R.id.tag_material_show_material);
        button.performClick(); // download
        for (int i = 0; i < 200 && entity.getDownloadStatus() != 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new File(MaterialCenterDataManager.getMaterialDir(1010, entity.getMaterialId()), "readme.txt").isFile());

        button.performClick(); // use
        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.renvozo.meitupic.modularembellish.filter.ActivityFilter", editor.getComponent().getClassName());
        assertArrayEquals(new long[]{entity.getMaterialId()}, editor.getLongArrayExtra("extra_function_material_ids"));
        controller.destroy(); // unregisters its download events
    }

    @Test
    public void aMaterialCenterLinkOpensTheCategoriesAndThenTheLinkedStickers() throws Exception {
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        // the router drops a script run again within a second, in any test
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(WebActionRouter.class, "recentCalls")).clear();
        assertTrue(WebActionRouter.executeUrlNoView(web, RedirectMaterialCenterScript.buildMaterialCenterUri("111"), false));
        Intent started = shadowOf(web).getNextStartedActivity();
        ActivityMaterialCategory category = Robolectric.buildActivity(ActivityMaterialCategory.class, started).setup().get();
        Intent stickers = null;
        for (int i = 0; i < 200 && stickers == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            stickers = shadowOf(category).getNextStartedActivity();
        }
        assertEquals(ActivityMaterialsView.class.getName(), stickers.getComponent().getClassName());
        assertEquals(111L, stickers.getLongExtra("intent_extra_sub_module_id", 0));
    }
}
