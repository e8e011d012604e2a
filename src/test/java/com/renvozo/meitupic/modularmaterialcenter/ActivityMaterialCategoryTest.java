package com.renvozo.meitupic.modularmaterialcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.core.JNIConfig;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.mtxx.img.IMGMainActivity;

import com.renvozo.meitupic.framework.web.router.WebActionRouter;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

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

    /** The material center as the home screen's button opens it, its home page loaded. */
    static ActivityMaterialCategory openFromHome() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home.findViewById(R.id.home_material_center));
        ActivityMaterialCategory category = Robolectric.buildActivity(ActivityMaterialCategory.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        awaitText(category, R.id.tv_item_title, "Filters");
        return category;
    }

    /** Runs the main looper until a shown view with the id shows the text; returns it. */
    static View awaitText(Activity activity, int id, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            layout(activity.getWindow().getDecorView());
            View found = find(activity.getWindow().getDecorView(),
                    v -> v.getId() == id && v.isShown() && text.equals(((TextView) v).getText().toString()));
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + text + " shown");
    }

    /** Waits for the screen the category page starts on its worker: the stickers' materials view. */
    private static void assertOpensStickers(ActivityMaterialCategory category) throws Exception {
        Intent stickers = null;
        for (int i = 0; i < 200 && stickers == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            stickers = shadowOf(category).getNextStartedActivity();
        }
        assertEquals(ActivityMaterialsView.class.getName(), stickers.getComponent().getClassName());
        assertEquals(111L, stickers.getLongExtra("intent_extra_sub_module_id", 0));
    }

    /** The home page: the served banner opens the stickers it links to, and the packs tab lists the member pack, which opens its page. */
    @Test
    public void theHomePageShowsTheBannerAndRecommendationAndThePacksTab() throws Exception {
        ActivityMaterialCategory category = openFromHome();
        assertTrue(category.findViewById(R.id.rv_material_center_recommend_materials).isShown());
        assertEquals(1, ((RecyclerView) category.findViewById(R.id.rv_material_center_recommend_materials)).getAdapter().getItemCount());
        ((android.support.v4.view.ViewPager) category.findViewById(R.id.view_pager)).setCurrentItem(0);
        layout(category.getWindow().getDecorView());
        tap(((ViewGroup) category.findViewById(R.id.view_pager)).getChildAt(0)); // the banner
        assertOpensStickers(category);

        tap(((ViewGroup) ((ViewGroup) category.findViewById(R.id.tl_tab)).getChildAt(0)).getChildAt(1)); // the packs tab
        tap((View) awaitText(category, R.id.material_package_name, "Member filters").getParent());
        Intent pack = shadowOf(category).getNextStartedActivity();
        assertEquals(1010301L, pack.getLongExtra("intent_extra_sub_category_id", 0));
        assertTrue(pack.getBooleanExtra("intent_extra_is_vip_special_topic", false));
    }

    /** Taps a shown view past the shared click throttle. */
    public static void tap(View view) {
        assertTrue(view.isShown());
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 5000);
    }

    /** The first shown view under root with the given id, of the material with the id (any material for 0). */
    public static View findShown(View root, int id, long materialId) {
        return find(root, v -> v.getId() == id && v.isShown() && (materialId == 0
                || v.getTag(R.id.tag_material_show_material) instanceof MaterialEntity
                && ((MaterialEntity) v.getTag(R.id.tag_material_show_material)).getMaterialId() == materialId));
    }

    /** The first view under root, itself included, that matches. */
    private static View find(View root, java.util.function.Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The home screen's material center, its sub-module named name tapped: the screen that opens. */
    private static Intent openSubModule(String name) throws Exception {
        ActivityMaterialCategory category = openFromHome();
        tap((View) awaitText(category, R.id.tv_item_title, name).getParent());
        return shadowOf(category).getNextStartedActivity();
    }

    /** Taps the first material's download control, waits for the download, then taps its shown view with the id to use it. */
    private static void downloadAndUse(FragmentActivity page, int downloadId, int useId) throws Exception {
        RecyclerView list = awaitList(page, null);
        layout(page.getWindow().getDecorView());
        View control = findShown(list, downloadId, 0);
        final MaterialEntity entity = (MaterialEntity) control.getTag(R.id.tag_material_show_material);
        tap(control); // download
        for (int i = 0; i < 200 && entity.getDownloadStatus() != 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, entity.getDownloadStatus());
        layout(page.getWindow().getDecorView());
        tap(findShown(list, useId, entity.getMaterialId()));
    }

    /** The album the "use" opened, a picture picked in it, and the editor the hub opens on it with the material selected. */
    private void pickAPictureAndAwaitTheEditor(Activity from, long materialId) throws Exception {
        JNIConfig.instance().ndkInit(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath());
        File picture = tmp.newFile();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        album.onAddToPuzzle(null, new ImageInfo(1, "photos", 1, "picked.png", picture.getPath(), Uri.fromFile(picture), 0), 0);
        IMGMainActivity hub = Robolectric.buildActivity(IMGMainActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        Intent toEditor = shadowOf(hub).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<? extends FragmentActivity> type = (Class<? extends FragmentActivity>) Class.forName(toEditor.getComponent().getClassName());
        FragmentActivity editor = Robolectric.buildActivity(type, toEditor).setup().get();
        for (int i = 0; i < 400 && selectedIn(editor) != materialId; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(materialId, selectedIn(editor));
    }

    private static long selectedIn(FragmentActivity editor) {
        for (android.support.v4.app.Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MaterialBaseFragment && ((MaterialBaseFragment) fragment).getPresenter().getSelectedMaterial() != null) {
                return ((MaterialBaseFragment) fragment).getPresenter().getSelectedMaterial().getMaterialId();
            }
        }
        return 0;
    }

    @Test
    public void aFilterAndAStickerDownloadedFromHomeAreUsedOnAPickedPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ActivityFilterMaterialCenter> filters = Robolectric.buildActivity(ActivityFilterMaterialCenter.class,
                openSubModule("Filters")).setup();
        RecyclerView packs = awaitList(filters.get(), null);
        layout(filters.get().getWindow().getDecorView());
        tap(packs.getChildAt(0)); // the first filter pack's card
        ActivityController<ActivityMaterialsView> pack = Robolectric.buildActivity(ActivityMaterialsView.class,
                shadowOf(filters.get()).getNextStartedActivityForResult().intent).setup();
        downloadAndUse(pack.get(), R.id.gridItem_btn, R.id.img_material_manage_gridItem_pic);
        pickAPictureAndAwaitTheEditor(pack.get(), 10101001L);
        pack.destroy(); // unregisters its download events
        filters.destroy();

        ActivityController<ActivityMaterialsView> stickers = Robolectric.buildActivity(ActivityMaterialsView.class,
                openSubModule("Stickers")).setup();
        downloadAndUse(stickers.get(), R.id.gridItem_bar, R.id.gridItem_bar);
        pickAPictureAndAwaitTheEditor(stickers.get(), 1012001001L);
        stickers.destroy();
    }

    @Test
    public void aMaterialCenterLinkOpensTheCategoriesAndThenTheLinkedStickers() throws Exception {
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        // the router drops a script run again within a second, in any test
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(WebActionRouter.class, "recentCalls")).clear();
        assertTrue(WebActionRouter.executeUrlNoView(web, RedirectMaterialCenterScript.buildMaterialCenterUri("111"), false));
        Intent started = shadowOf(web).getNextStartedActivity();
        ActivityMaterialCategory category = Robolectric.buildActivity(ActivityMaterialCategory.class, started).setup().get();
        assertOpensStickers(category);
    }
}
