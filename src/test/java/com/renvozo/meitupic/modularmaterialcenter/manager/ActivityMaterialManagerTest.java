package com.renvozo.meitupic.modularmaterialcenter.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;

import com.renvozo.meitupic.bridge.MaterialLauncher;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManagerTest;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.meitupic.materialcenter.server.MaterialServer;
import com.renvozo.meitupic.modularmaterialcenter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

/** Managing downloaded materials, opened the way an editor's "manage" button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMaterialManagerTest {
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

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    @Test
    public void aDownloadedMaterialIsListedAndDeletingItRemovesItsFilesAndRow() throws Exception {
        assertEquals(0, MaterialCenterDataManager.requestMaterials(113, true));
        LongSparseArray<MaterialEntity> entities = new LongSparseArray<>();
        entities.put(10101001L, null);
        assertTrue(MaterialCenterDataManager.fillMaterialsById(1010, entities));
        final MaterialEntity entity = entities.get(10101001L);
        MaterialDownloadManager.getInstance().download(Collections.singletonList(entity));
        idleUntil(() -> entity.getDownloadStatus() == 2);

        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(MaterialLauncher.startMaterialManagerForResult(editor,
                new Intent().putExtra("fromMaterialCenter", false).putExtra("typeId", 1010L), 237));
        Intent started = shadowOf(editor).getNextStartedActivity();
        ActivityController<ActivityMaterialManager> controller = Robolectric.buildActivity(ActivityMaterialManager.class, started).setup();
        final ActivityMaterialManager manager = controller.get();
        idleUntil(() -> manager.findViewById(R.id.btn_material_manage_select).isShown());

        manager.findViewById(R.id.btn_material_manage_select).performClick();
        manager.findViewById(R.id.btn_material_manage_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.renvozo.res.R.id.btn_positive).performClick();
        // the page shows its empty tip once the delete task finished
        idleUntil(() -> manager.findViewById(R.id.v_material_manage_no_material_tip).isShown());
        assertTrue(MaterialCenterDataManager.queryMaterialsByCategory(1010).isEmpty());

        assertFalse(new File(MaterialCenterDataManager.getMaterialDir(1010, 10101001)).exists());
        manager.finish();
        assertEquals(Collections.singletonList("10101001"), shadowOf(manager).getResultIntent()
                .getStringArrayListExtra(ActivityMaterialManager.INTENT_EXTRA_DELETED_MATERIAL_IDS));
        controller.destroy(); // unregisters its download events
    }
}
