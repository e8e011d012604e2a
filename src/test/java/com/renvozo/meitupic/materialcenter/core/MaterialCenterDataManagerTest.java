/*
 * Runs MaterialCenterDataManager and MaterialDownloadManager against a MaterialServer that serves
 * a copy of stubs/materials from a temporary folder. Each test starts from a fresh database and
 * server, fetches the materials of category 113, fills in entities of sub category 1010 by id, and
 * downloads them. It then checks the entity's download status, the files under getMaterialDir and
 * the rows queryMaterialsByCategory returns. Served files are changed on disk between fetches to
 * make the missing-package and expiry cases.
 */
package com.renvozo.meitupic.materialcenter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import android.support.v4.util.LongSparseArray;

import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.db.MaterialDbHelper;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.meitupic.materialcenter.server.MaterialServer;
import com.renvozo.mtxx.global.config.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

/** Fetching, downloading, deleting and expiring filter materials against the local material server. */
@RunWith(RobolectricTestRunner.class)
public class MaterialCenterDataManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started before and stopped after each test; its request log is what the tests match against.
     */
    private MaterialServer server;
    /**
     * The folder the server serves; tests edit or delete files in it to change what the server
     * answers.
     */
    private File served;

    @Before
    public void start() throws Exception {
        served = tmp.newFolder("materials");
        server = startServer(served);
    }

    /** A fresh material database, the test API host on Wi-Fi, and the material server on a copy of stubs/materials. */
    public static MaterialServer startServer(File served) throws Exception {
        // Setting the static INSTANCE field to null drops any helper left by an earlier test.
        Field db = MaterialDbHelper.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        db.set(null, null);
        AppSettings.setEnvironment(String.valueOf(AppSettings.ENV_TEST));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a known region fetched just now: no region lookup goes out
        SharedPreferencesUtils.setValue("PUSH", "key_current_region", "CN");
        SharedPreferencesUtils.setValue("MaterialCenterTable", "RegionLastFetchDataTime", System.currentTimeMillis());
        // The stub folder path is relative, so it is resolved against the working directory the
        // tests run in.
        java.nio.file.Path from = new File("stubs/materials").toPath();
        // Files.walk lists each directory before its contents, and Files.copy on a directory
        // creates an empty one, so every folder exists before its files are copied. The root maps
        // to served itself, which already exists and is skipped.
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(from)) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path to = served.toPath().resolve(from.relativize(file).toString());
                if (!Files.isDirectory(to)) {
                    Files.copy(file, to);
                }
            }
        }
        // The server listens on port 18080 and answers from the copied files.
        return new MaterialServer(18080, served);
    }

    @After
    public void stop() {
        server.stop();
    }

    private MaterialEntity fetchAndDownload(long materialId) throws Exception {
        // Zero is the expected success result of the fetch for category 113.
        assertEquals(0, MaterialCenterDataManager.requestMaterials(113, true));
        LongSparseArray<MaterialEntity> entities = new LongSparseArray<>();
        // The id is put with a null entity, and fillMaterialsById replaces it with the entity for
        // that id.
        entities.put(materialId, null);
        assertTrue(MaterialCenterDataManager.fillMaterialsById(1010, entities));
        MaterialEntity entity = entities.get(materialId);
        MaterialDownloadManager.getInstance().download(Collections.singletonList(entity));
        // Status 1 is polled every 50 ms for at most 200 rounds, about 10 seconds. The entity is
        // returned with whatever status it has then, so the callers' assertions catch a timeout.
        for (int i = 0; i < 200 && entity.getDownloadStatus() == 1; i++) {
            Thread.sleep(50);
        }
        return entity;
    }

    private static boolean isDownloaded(long materialId) {
        // A material counts as downloaded when it is among the rows queryMaterialsByCategory
        // returns for 1010.
        for (MaterialEntity entity : MaterialCenterDataManager.queryMaterialsByCategory(1010)) {
            if (entity.getMaterialId() == materialId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aDownloadedMaterialIsUnpackedAndItsRowTurnsDownloaded() throws Exception {
        MaterialEntity entity = fetchAndDownload(10101001);

        assertEquals(2, entity.getDownloadStatus());
        // The first request must be the detail query, and the word boundaries keep an id such as
        // 1130 from matching.
        assertTrue(server.getRequests().get(0).matches("/tool/material/detail.json\\?.*\\bid=113\\b.*"));
        assertTrue(server.getRequests().contains("/packages/10101001.zip"));
        assertTrue(new File(MaterialCenterDataManager.getMaterialDir(1010, 10101001), "readme.txt").isFile());
        assertTrue(isDownloaded(10101001));
    }

    @Test
    public void aMissingPackageFailsTheDownloadAndLeavesNoFiles() throws Exception {
        // The package folder's files go first because File.delete does not remove a folder that
        // still has contents.
        for (File file : new File(served, "packages/10101002").listFiles()) {
            file.delete();
        }
        new File(served, "packages/10101002").delete();

        MaterialEntity entity = fetchAndDownload(10101002);

        // Status 3 is expected once the package request finds nothing, and no material folder is
        // left behind.
        assertEquals(3, entity.getDownloadStatus());
        assertFalse(new File(MaterialCenterDataManager.getMaterialDir(1010, 10101002)).exists());
        assertFalse(isDownloaded(10101002));
    }

    @Test
    public void deletingADownloadedMaterialRemovesItsFilesAndItsDownloadedRow() throws Exception {
        MaterialEntity entity = fetchAndDownload(10101002);
        final String[] deleted = new String[1];

        assertTrue(MaterialCenterDataManager.deleteMaterials(Collections.singletonList(entity), true,
                (categoryId, materialId) -> deleted[0] = materialId));

        assertEquals("10101002", deleted[0]);
        assertEquals(-1, entity.getDownloadStatus());
        assertFalse(new File(MaterialCenterDataManager.getMaterialDir(1010, 10101002)).exists());
        assertFalse(isDownloaded(10101002));
        // An empty list deletes nothing and returns false.
        assertFalse(MaterialCenterDataManager.deleteMaterials(Collections.<MaterialEntity>emptyList(), true, null));
    }

    @Test
    public void theStatusOfASubCategoryOfTwoMaterialsIsRefreshed() throws Exception {
        assertEquals(0, MaterialCenterDataManager.requestMaterials(113, true));
        LongSparseArray<Integer> status = new LongSparseArray<>();
        // The refresh writes the current status into the same map, replacing the 2 put here.
        status.put(1010201, 2);

        assertTrue(MaterialCenterDataManager.refreshDownloadStatus(status));
        assertEquals(0, (int) status.get(1010201));
    }

    @Test
    public void materialsOutsideTheirTimeOrVersionWindowAreDeletedOnTheNextFetch() throws Exception {
        fetchAndDownload(10101001);
        fetchAndDownload(10101002);
        File detail = new File(served, "detail-113.json");
        // Each replace depends on the exact spacing of the stub JSON; if a pattern is absent,
        // String.replace leaves the text unchanged and the final assertions fail. The first
        // material gets an end_time of 1, the second a min_version of Integer.MAX_VALUE, and the
        // Film entry's type goes from 1 to 2.
        String json = new String(Files.readAllBytes(detail.toPath()), "UTF-8")
                .replace("\"id\": 10101001,", "\"id\": 10101001, \"end_time\": 1,")
                .replace("\"id\": 10101002,", "\"id\": 10101002, \"min_version\": 2147483647,")
                .replace("\"name\": \"Film\", \"type\": 1,", "\"name\": \"Film\", \"type\": 2,");
        Files.write(detail.toPath(), json.getBytes("UTF-8"));

        // The next fetch reads the edited detail file, and the assertions below expect both
        // materials gone.
        assertEquals(0, MaterialCenterDataManager.requestMaterials(113, true));

        assertFalse(isDownloaded(10101001));
        assertFalse(isDownloaded(10101002));
        assertFalse(new File(MaterialCenterDataManager.getMaterialDir(1010, 10101001)).exists());
    }
}
