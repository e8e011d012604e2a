/*
 * Tests the material manager reached through MaterialLauncher, as an editor's "manage" or "more"
 * button reaches it, against a local MaterialServer. Each test first downloads a real material
 * through MaterialCenterDataManager and MaterialDownloadManager. It then builds the manager from
 * the intent the editor started and uses selectAndDelete to tap the cell, delete and confirm.
 * Finally it checks the files, the database rows and the result handed back. idleUntil is the
 * shared wait, because downloads and page loads finish on other threads and report back through
 * the main looper.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.bridge.MaterialLauncher;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManagerTest;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.meitupic.materialcenter.fragment.MaterialListAdapter;
import com.renvozo.meitupic.materialcenter.server.MaterialServer;
import com.renvozo.meitupic.modularembellish.EmbellishTesting;
import com.renvozo.meitupic.modularembellish.IMGStickerActivity;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategoryTest;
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

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds in all, idling the main looper
     * each round so posted callbacks run. The final assert fails the test if the condition never
     * became true.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** Fetches the module's list from the server and downloads the material. */
    private static void download(long subModuleId, long categoryId, long materialId) throws Exception {
        // The module's list is fetched first, and its return value is asserted, so that the lookup
        // below finds the material's entity.
        assertEquals(0, MaterialCenterDataManager.requestMaterials(subModuleId, true));
        // The key goes in with a null value; fillMaterialsById replaces it with the entity for
        // that id, and get() below reads it back.
        LongSparseArray<MaterialEntity> entities = new LongSparseArray<>();
        entities.put(materialId, null);
        assertTrue(MaterialCenterDataManager.fillMaterialsById(categoryId, entities));
        final MaterialEntity entity = entities.get(materialId);
        MaterialDownloadManager.getInstance().download(Collections.singletonList(entity));
        // The lambda polls the same entity object that was handed to download, so it sees that
        // object's status change.
        idleUntil(() -> entity.getDownloadStatus() == 2);
    }

    /** Taps the shown material's cell, then delete and the dialog's confirm; waits for the page's empty tip. */
    private static void selectAndDelete(ActivityMaterialManager manager) throws Exception {
        idleUntil(() -> {
            // Lays the window out again each round, because the grid cell shows only after the
            // data loads and Robolectric does not lay it out by itself.
            ActivityMaterialCategoryTest.layout(manager.getWindow().getDecorView());
            return ActivityMaterialCategoryTest.findShown(manager.getWindow().getDecorView(), R.id.img_material_manage_gridItem_pic, 0) != null;
        });
        // The tap goes to the picture's parent, the whole grid cell, which selects it.
        ActivityMaterialCategoryTest.tap((View) ActivityMaterialCategoryTest.findShown(manager.getWindow().getDecorView(),
                R.id.img_material_manage_gridItem_pic, 0).getParent());
        ActivityMaterialCategoryTest.tap(manager.findViewById(R.id.btn_material_manage_del));
        // The confirm button comes from the shared resource module's R, not this module's, and
        // sits in whichever dialog the delete tap opened last.
        ActivityMaterialCategoryTest.tap(ShadowDialog.getLatestDialog().findViewById(com.renvozo.res.R.id.btn_positive));
        idleUntil(() -> ActivityMaterialCategoryTest.findShown(manager.getWindow().getDecorView(), R.id.v_material_manage_no_material_tip, 0) != null);
    }

    /** An editor's "manage" button: the category's downloaded filter is listed, deleted by a tap, and its id handed back. */
    @Test
    public void aDownloadedFilterIsListedAndDeletingItRemovesItsFilesAndRow() throws Exception {
        download(113, 1010, 10101001L);
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // The typeId matches the downloaded material's category, 1010, so the manager lists
        // exactly that filter.
        assertTrue(MaterialLauncher.startMaterialManagerForResult(editor,
                new Intent().putExtra("fromMaterialCenter", false).putExtra("typeId", 1010L), 237));
        // Robolectric only records the started intent, so the manager is built from it by hand.
        Intent started = shadowOf(editor).getNextStartedActivity();
        ActivityController<ActivityMaterialManager> controller = Robolectric.buildActivity(ActivityMaterialManager.class, started).setup();
        ActivityMaterialManager manager = controller.get();

        selectAndDelete(manager);
        // Both the category's rows and the material's directory must be gone, not just the cell.
        assertTrue(MaterialCenterDataManager.queryMaterialsByCategory(1010).isEmpty());
        assertFalse(new File(MaterialCenterDataManager.getMaterialDir(1010, 10101001)).exists());
        manager.finish();
        // The deleted ids come back as strings in a list extra, read once finish() has set the
        // result.
        assertEquals(Collections.singletonList("10101001"), shadowOf(manager).getResultIntent()
                .getStringArrayListExtra(ActivityMaterialManager.INTENT_EXTRA_DELETED_MATERIAL_IDS));
        controller.destroy(); // unregisters its download events
    }

    /** The sticker editor's "more": the manager lists its downloaded sticker, a tap deletes it, and back in the editor it is no longer listed. */
    @Test
    public void aStickerDeletedFromTheStickerEditorsMoreLeavesTheEditorsList() throws Exception {
        // Downloaded before the editor opens so that its sticker list already contains the
        // material.
        download(111, 1012, 1012001001L);
        // held for as long as the editor lives, as the hub screen holds it (the cache keeps it only weakly)
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(tmp.newFolder());
        IMGStickerActivity editor = EmbellishTesting.open(IMGStickerActivity.class, hub).get();
        RecyclerView stickers = editor.findViewById(R.id.thumb_horizontal_listview);
        // Position 0 is the "more" button, so a holder at position 1 means at least one sticker is
        // shown.
        idleUntil(() -> {
            ActivityMaterialCategoryTest.layout(editor.getWindow().getDecorView());
            return stickers.findViewHolderForAdapterPosition(1) != null && editor.isBitmapReady(); // its picture too, so no load ends after the test
        });
        assertTrue(lists(stickers, 1012001001L));
        ActivityMaterialCategoryTest.tap(stickers.findViewHolderForAdapterPosition(0).itemView); // "more"
        // The editor started the manager for a result, so the intent is taken from the for-result
        // queue.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        ActivityController<ActivityMaterialManager> controller = Robolectric.buildActivity(ActivityMaterialManager.class, started).setup();
        ActivityMaterialManager manager = controller.get();

        selectAndDelete(manager);
        assertFalse(new File(MaterialCenterDataManager.getMaterialDir(1012, 1012001001L)).exists());
        manager.finish(); // back (Robolectric's onBackPressed does not reach the manager's finish)
        // The manager's result is handed to the editor by hand, because the two activities are
        // driven separately and nothing delivers it.
        shadowOf(editor).receiveResult(started, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        // The editor refreshes its list asynchronously after the result, so the test waits instead
        // of checking at once.
        idleUntil(() -> !lists(stickers, 1012001001L));
        controller.destroy();
        assertFalse(hub.canUndo()); // the editor, left without OK, changed nothing in the hub's picture
    }

    /** Whether the editor's sticker list holds the material. */
    private static boolean lists(RecyclerView stickers, long materialId) {
        // Walks the adapter's materials and compares ids, returning false when the list is empty
        // or no id matches.
        for (MaterialEntity material : ((MaterialListAdapter<?>) stickers.getAdapter()).getMaterials()) {
            if (material.getMaterialId() == materialId) {
                return true;
            }
        }
        return false;
    }
}
