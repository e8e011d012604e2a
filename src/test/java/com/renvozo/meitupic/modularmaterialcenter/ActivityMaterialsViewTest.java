package com.renvozo.meitupic.modularmaterialcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.camera.MTCameraTest;
import com.renvozo.meitupic.bridge.MaterialLauncher;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManagerTest;
import com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.meitupic.materialcenter.server.MaterialServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

/** A VIP package's materials page against the local material server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMaterialsViewTest {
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

    @Test
    public void aVipPackageStaysLockedForAUserWhoIsNotVip() throws Exception {
        // the intent the manager's member packages page builds for a VIP package
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMaterialsView.class)
                .putExtra("extra_title", "Member filters")
                .putExtra("intent_extra_sub_module_id", 1010301L)
                .putExtra("intent_extra_sub_category_id", 1010301L)
                .putExtra("key_enter_from_value_for_show_type", 2)
                .putExtra("intent_extra_is_vip_special_topic", true);
        ActivityController<ActivityMaterialsView> controller = Robolectric.buildActivity(ActivityMaterialsView.class, intent).setup();
        ActivityMaterialsView page = controller.get();
        RecyclerView list = ActivityMaterialCategoryTest.awaitList(page, null);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        View download = null;
        for (int i = 0; i < list.getChildCount() && download == null; i++) {
            download = list.getChildAt(i).findViewById(R.id.gridItem_btn);
        }
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(page.getString(R.string.meitu_material_center__vip_only),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        for (String request : server.getRequests()) {
            assertFalse(request, request.endsWith(".zip"));
        }
        controller.destroy(); // unregisters its download events
    }

    @Test
    public void aRecreatedPageShowsItsNewFragments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMaterialsView.class)
                .putExtra("extra_title", "Member filters")
                .putExtra("intent_extra_sub_module_id", 1010301L);
        ActivityController<ActivityMaterialsView> controller = Robolectric.buildActivity(ActivityMaterialsView.class, intent).setup();
        controller.recreate(); // as on turning the device
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = controller.get().findViewById(R.id.vp_content);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).isAdded());
        controller.pause().stop().destroy();
    }

    @Test
    public void anEditorsMoreMaterialsButtonsOpenTheMaterialsViewAndTheManager() {
        FragmentActivity editor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment picker = new Fragment();
        editor.getSupportFragmentManager().beginTransaction().add(picker, "picker").commitNow();

        assertTrue(MaterialLauncher.startMaterialsViewForResult(picker, new Intent().putExtra("typeId", 1012L), 238));
        assertEquals(ActivityMaterialsView.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MaterialLauncher.startMaterialManagerForResult(picker, new Intent().putExtra("typeId", 1012L), 237));
        assertEquals(ActivityMaterialManager.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /** The stickers page as the material center's Stickers entry opens it, its list loaded. */
    private static ActivityController<ActivityMaterialsView> openStickers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMaterialsView.class)
                .putExtra("extra_title", "Stickers")
                .putExtra("intent_extra_sub_module_id", 111L);
        ActivityController<ActivityMaterialsView> controller = Robolectric.buildActivity(ActivityMaterialsView.class, intent).setup();
        ActivityMaterialCategoryTest.awaitList(controller.get(), null);
        return controller;
    }

    /** Waits for a zip to be asked for, then for the download threads to end and their events to arrive. */
    private void awaitAZipRequest() throws Exception {
        MTCameraTest.waitFor(() -> server.getRequests().stream().anyMatch(request -> request.endsWith(".zip")));
        ThreadPoolExecutor downloads = ReflectionHelpers.getField(MaterialDownloadManager.getInstance(), "executor");
        MTCameraTest.waitFor(() -> downloads.getActiveCount() == 0 && downloads.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theToolbarsRightButtonDownloadsThePage() throws Exception {
        ActivityController<ActivityMaterialsView> controller = openStickers();
        View page = controller.get().getWindow().getDecorView();
        ActivityMaterialCategoryTest.layout(page);
        ActivityMaterialCategoryTest.tap(page.findViewById(R.id.btn_toolbar_right_navi));
        awaitAZipRequest();
        controller.pause().stop().destroy();
    }

    @Test
    public void onMobileDataTheNonWifiPromptsOkDownloadsTheMaterial() throws Exception {
        ActivityController<ActivityMaterialsView> controller = openStickers();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        View page = controller.get().getWindow().getDecorView();
        ActivityMaterialCategoryTest.layout(page);
        ActivityMaterialCategoryTest.tap(ActivityMaterialCategoryTest.findShown(page, R.id.gridItem_bar, 0));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.non_wifi_alert),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        ActivityMaterialCategoryTest.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        awaitAZipRequest();
        controller.pause().stop().destroy();
    }

    @Test
    public void aSearchKeepsThePendingUpdateOfAnEarlierMaterial() {
        MaterialCenterFragment page = new MaterialCenterFragment();
        FilteredEntitySearchCallback search = new FilteredEntitySearchCallback(page);
        MaterialEntity downloaded = new MaterialEntity();
        downloaded.setDownloadStatus(1);
        search.reset();
        assertFalse(search.matches(new MaterialEntity()));
        assertTrue(search.matches(downloaded));
        assertTrue(page.isResumeNeeded());
    }
}
