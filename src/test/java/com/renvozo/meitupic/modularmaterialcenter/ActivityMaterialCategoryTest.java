/*
 * End-to-end tests for the material center, driven from the home screen and from app links against
 * a local material server started fresh for each test. Static helpers simulate a user under
 * Robolectric. tap sends touches through the window past the click throttle, layout forces a
 * 720x5000 measure, find and findShown search the view tree, and the await methods alternate
 * main-looper idling with 50 ms sleeps while worker threads load data. Each started Intent is
 * rebuilt by hand into the next activity, so flows chain from one screen to the next: home,
 * categories, pack, download, album, hub and editor.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.account.MemberCenterActivity;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.core.JNIConfig;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.mtxx.img.IMGMainActivity;

import com.renvozo.meitupic.framework.web.router.WebActionRouter;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.manager.ActivityMaterialManager;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Browsing the material center from the home screen against the local material server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMaterialCategoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The server is started in start() and stopped in stop() for every test; some tests also stop
     * it themselves to simulate going offline.
     */
    private MaterialServer server;

    @Before
    public void start() throws Exception {
        // Each test serves from its own new materials folder under the rule's temporary root.
        server = MaterialCenterDataManagerTest.startServer(tmp.newFolder("materials"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the list shows rows (the load runs on a worker). */
    static RecyclerView awaitList(FragmentActivity activity, String tag) throws Exception {
        // The loop makes up to 200 passes with 50 ms sleeps, roughly ten seconds before it gives
        // up.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // With a null tag, the first fragment in the manager is used, or none if the list is
            // empty.
            android.support.v4.app.Fragment page = tag != null
                    ? activity.getSupportFragmentManager().findFragmentByTag(tag)
                    : activity.getSupportFragmentManager().getFragments().isEmpty() ? null
                    : activity.getSupportFragmentManager().getFragments().get(0);
            // The fragment's list must have the id android.R.id.list; a null view or missing list
            // counts as not yet loaded.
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
            // The decor view is laid out on every pass, because the match below requires a height
            // above 0.
            layout(activity.getWindow().getDecorView());
            View found = find(activity.getWindow().getDecorView(),
                    v -> v.getId() == id && v.isShown() && v.getHeight() > 0 && text.equals(((TextView) v).getText().toString()));
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + text + " shown");
    }

    /** Waits for the screen the category page starts on its worker. */
    private static Intent awaitStarted(ActivityMaterialCategory category) throws Exception {
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            // The sleep comes before each idle so that the worker has time to post its start.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(category).getNextStartedActivity();
        }
        // Returns null if nothing was started within the 200 tries.
        return started;
    }

    /** Waits for the stickers' materials view, started by the category page. */
    private static void assertOpensStickers(ActivityMaterialCategory category) throws Exception {
        Intent stickers = awaitStarted(category);
        assertEquals(ActivityMaterialsView.class.getName(), stickers.getComponent().getClassName());
        // 111 is the sub-module id that the stickers link also uses, in the link test below.
        assertEquals(111L, stickers.getLongExtra("intent_extra_sub_module_id", 0));
    }

    /** The home page: the served banner opens the stickers it links to, and the packs tab lists the member pack, which opens its page. */
    @Test
    public void theHomePageShowsTheBannerAndRecommendationAndThePacksTab() throws Exception {
        ActivityMaterialCategory category = openFromHome();
        assertTrue(category.findViewById(R.id.rv_material_center_recommend_materials).isShown());
        // The served data is expected to give exactly one recommendation.
        assertEquals(1, ((RecyclerView) category.findViewById(R.id.rv_material_center_recommend_materials)).getAdapter().getItemCount());
        ((android.support.v4.view.ViewPager) category.findViewById(R.id.view_pager)).setCurrentItem(0);
        // The pager is reset to page 0 and laid out, so that its first child, the banner, is shown
        // and can be tapped.
        layout(category.getWindow().getDecorView());
        tap(((ViewGroup) category.findViewById(R.id.view_pager)).getChildAt(0)); // the banner
        assertOpensStickers(category);

        tap(((ViewGroup) ((ViewGroup) category.findViewById(R.id.tl_tab)).getChildAt(0)).getChildAt(1)); // the packs tab
        // awaitText needs views that are shown with real heights, which the packs page has only
        // once the pager's scroll has finished.
        settle(category.findViewById(R.id.vp_content));
        tap((View) awaitText(category, R.id.material_package_name, "Member filters").getParent());
        // The pack's page is started during the tap itself, so it is read without waiting.
        Intent pack = shadowOf(category).getNextStartedActivity();
        assertEquals(1010301L, pack.getLongExtra("intent_extra_sub_category_id", 0));
        assertTrue(pack.getBooleanExtra("intent_extra_is_vip_special_topic", false));
    }

    /** Runs frames on the main looper's clock until the pager has come to rest on its current page. */
    static void settle(android.support.v4.view.ViewPager pager) {
        // The pager is at rest when scrollX equals current item times width. For example, page 1
        // at width 720 ends at 720.
        for (int i = 0; i < 200 && pager.getScrollX() != pager.getCurrentItem() * pager.getWidth(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            pager.computeScroll(); // what drawing a frame does
        }
        // If 200 frames pass without the pager coming to rest, this assertion fails.
        assertEquals(pager.getCurrentItem() * pager.getWidth(), pager.getScrollX());
    }

    /** Taps a shown view past the shared click throttle: a touch at its centre sent through its window. */
    public static void tap(View view) {
        // A tap on a hidden or unmeasured view would not reach it, so the helper asserts first.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        // Clearing the throttle's time lets taps made close together in a test all count.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP keeps the DOWN's time and comes 50 ms later, well inside a click rather than a
        // long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // View posts its click handler when the UP arrives, so idling the main looper runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void layout(View view) {
        // An exact 720x5000 measure gives lists room to lay out many rows, so findShown can see
        // rows that a phone screen would leave off.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 5000);
    }

    /** The first shown view under root with the given id, of the material with the id (any material for 0). */
    public static View findShown(View root, int id, long materialId) {
        // Matches by id, visibility and, unless materialId is 0, the material stored in the view's
        // tag.
        return find(root, v -> v.getId() == id && v.isShown() && (materialId == 0
                || v.getTag(R.id.tag_material_show_material) instanceof MaterialEntity
                && ((MaterialEntity) v.getTag(R.id.tag_material_show_material)).getMaterialId() == materialId));
    }

    /** The first view under root, itself included, that matches. */
    public static View find(View root, java.util.function.Predicate<View> match) {
        // The search is depth-first in child order, so the first match in that order wins.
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
        // The tap goes to the title's parent, the whole item, and the screen it starts is returned
        // without a wait.
        return shadowOf(category).getNextStartedActivity();
    }

    /** Taps the first material's download control, waits for the download, then taps its shown view with the id to use it. */
    private static void downloadAndUse(FragmentActivity page, int downloadId, int useId) throws Exception {
        RecyclerView list = awaitList(page, null);
        layout(page.getWindow().getDecorView());
        // Passing 0 picks the first shown download control, whatever material it belongs to.
        MaterialEntity entity = download(findShown(list, downloadId, 0));
        // A finished download changes the row, so the layout is redone before the use view is
        // found.
        layout(page.getWindow().getDecorView());
        // The use view must belong to the same material that was just downloaded.
        tap(findShown(list, useId, entity.getMaterialId()));
    }

    /** Taps a material's download control and waits for the download; returns the material. */
    private static MaterialEntity download(View control) throws Exception {
        final MaterialEntity entity = (MaterialEntity) control.getTag(R.id.tag_material_show_material);
        tap(control);
        // Polls for up to about ten seconds until the entity's status reaches 2, with the
        // assertion below failing otherwise.
        for (int i = 0; i < 200 && entity.getDownloadStatus() != 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, entity.getDownloadStatus());
        return entity;
    }

    /** The album the "use" opened, a picture picked in it, and the editor the hub opens on it with the material selected. */
    private void pickAPictureAndAwaitTheEditor(Activity from, long materialId) throws Exception {
        // The native configuration is initialised on the temporary root before the hub and editor
        // are built.
        JNIConfig.instance().ndkInit(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath());
        File picture = tmp.newFile();
        // A blank 40x30 PNG is written as the picked picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        album.onAddToPuzzle(null, new ImageInfo(1, "photos", 1, "picked.png", picture.getPath(), Uri.fromFile(picture), 0), 0);
        // Picking in the album starts the hub, and the hub in turn starts the editor for a result.
        IMGMainActivity hub = Robolectric.buildActivity(IMGMainActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        Intent toEditor = shadowOf(hub).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<? extends FragmentActivity> type = (Class<? extends FragmentActivity>) Class.forName(toEditor.getComponent().getClassName());
        FragmentActivity editor = Robolectric.buildActivity(type, toEditor).setup().get();
        // The editor selects the material asynchronously, so the test polls for up to about 20
        // seconds.
        for (int i = 0; i < 400 && selectedIn(editor) != materialId; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(materialId, selectedIn(editor));
    }

    private static long selectedIn(FragmentActivity editor) {
        for (android.support.v4.app.Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            // Returns the first MaterialBaseFragment whose presenter has a selection.
            if (fragment instanceof MaterialBaseFragment && ((MaterialBaseFragment) fragment).getPresenter().getSelectedMaterial() != null) {
                return ((MaterialBaseFragment) fragment).getPresenter().getSelectedMaterial().getMaterialId();
            }
        }
        // 0 means no fragment has a selection yet.
        return 0;
    }

    @Test
    public void aFilterAndAStickerDownloadedFromHomeAreUsedOnAPickedPicture() throws Exception {
        // The permission is granted up front so that downloading and the album are not stopped by
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ActivityFilterMaterialCenter> filters = Robolectric.buildActivity(ActivityFilterMaterialCenter.class,
                openSubModule("Filters")).setup();
        RecyclerView packs = awaitList(filters.get(), null);
        layout(filters.get().getWindow().getDecorView());
        tap(packs.getChildAt(0)); // the first filter pack's card, Film
        ActivityController<ActivityMaterialsView> pack = Robolectric.buildActivity(ActivityMaterialsView.class,
                shadowOf(filters.get()).getNextStartedActivityForResult().intent).setup();
        RecyclerView film = awaitList(pack.get(), null);
        layout(pack.get().getWindow().getDecorView());
        assertTrue(findShown(film, R.id.gridItem_btn, 10101001L) != null);
        // The Film pack's page must not list the Mono pack's filter.
        assertTrue(findShown(film, R.id.gridItem_btn, 10101003L) == null); // the Mono pack's filter
        // Filters download with gridItem_btn and are used through their picture.
        downloadAndUse(pack.get(), R.id.gridItem_btn, R.id.img_material_manage_gridItem_pic);
        pickAPictureAndAwaitTheEditor(pack.get(), 10101001L);
        pack.destroy(); // unregisters its download events
        filters.destroy();

        ActivityController<ActivityMaterialsView> stickers = Robolectric.buildActivity(ActivityMaterialsView.class,
                openSubModule("Stickers")).setup();
        // Stickers use the same bar view both to download and to use.
        downloadAndUse(stickers.get(), R.id.gridItem_bar, R.id.gridItem_bar);
        pickAPictureAndAwaitTheEditor(stickers.get(), 1012001001L);
        stickers.destroy();
    }

    /** Back from a filter pack's page whose filters were downloaded there, the pack's card reads as downloaded. */
    @Test
    public void aFilterPackCardReadsDownloadedOnReturnFromItsPage() throws Exception {
        ActivityFilterMaterialCenter filters = Robolectric.buildActivity(ActivityFilterMaterialCenter.class,
                openSubModule("Filters")).setup().get();
        RecyclerView packs = awaitList(filters, null);
        layout(filters.getWindow().getDecorView());
        // Before any download, the Film card's downloaded tip is hidden.
        assertFalse(packs.getChildAt(0).findViewById(R.id.downloaded_tip).isShown());
        tap(packs.getChildAt(0)); // Film, two filters
        Intent toPack = shadowOf(filters).getNextStartedActivityForResult().intent;
        ActivityController<ActivityMaterialsView> pack = Robolectric.buildActivity(ActivityMaterialsView.class, toPack).setup();
        RecyclerView film = awaitList(pack.get(), null);
        for (long filter : new long[]{10101001L, 10101002L}) {
            layout(pack.get().getWindow().getDecorView());
            download(findShown(film, R.id.gridItem_btn, filter));
        }
        // Closing the pack page finishes it, and the test then hands its result back by hand.
        tap(pack.get().findViewById(R.id.btn_close));
        assertTrue(pack.get().isFinishing());
        // The pack's result code and intent are delivered to the filters screen as the system
        // would deliver them.
        shadowOf(filters).receiveResult(toPack, shadowOf(pack.get()).getResultCode(), shadowOf(pack.get()).getResultIntent());
        layout(filters.getWindow().getDecorView());
        assertTrue(packs.getChildAt(0).findViewById(R.id.downloaded_tip).isShown());
        pack.destroy(); // unregisters its download events
    }

    @Test
    public void aMaterialCenterLinkOpensTheCategoriesAndThenTheLinkedStickers() throws Exception {
        // A plain Activity stands in for the page that runs the link.
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        // "111" is the stickers' classify id, which assertOpensStickers checks on the started
        // intent.
        assertTrue(runLink(web, "111"));
        Intent started = shadowOf(web).getNextStartedActivity();
        ActivityMaterialCategory category = Robolectric.buildActivity(ActivityMaterialCategory.class, started).setup().get();
        assertOpensStickers(category);
    }

    /** Runs a link of the app's scheme to the material center as a page in the activity does. */
    private static boolean runLink(Activity activity, String classifyId) {
        // the router drops a script run again within a second, in any test
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(WebActionRouter.class, "recentCalls")).clear();
        // The final false argument is passed through to the router as is.
        return WebActionRouter.executeUrlNoView(activity, RedirectMaterialCenterScript.buildMaterialCenterUri(classifyId), false);
    }

    /** The Filters link opens the filter material center: from the home screen through the category page, and inside the center. */
    @Test
    public void theFiltersLinkOpensTheFilterMaterialCenter() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "113" is the filter classify id. From the home screen the link goes through the category
        // page, which then starts the filter center.
        assertTrue(runLink(home, "113"));
        ActivityMaterialCategory category = Robolectric.buildActivity(ActivityMaterialCategory.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(ActivityFilterMaterialCenter.class.getName(), awaitStarted(category).getComponent().getClassName());

        awaitText(category, R.id.tv_item_title, "Filters");
        // Run again from inside the category page, the link starts the filter center straight
        // away.
        assertTrue(runLink(category, "113"));
        assertEquals(ActivityFilterMaterialCenter.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());
    }

    /** The category page asked to show the filter sub-module, recreated as on rotation, does not open the filter material center again. */
    @Test
    public void theFilterSubModuleOpensOnceAcrossARotation() throws Exception {
        ActivityController<ActivityMaterialCategory> category = Robolectric.buildActivity(ActivityMaterialCategory.class,
                new Intent().putExtra("REDIRECT_SUB_MODULE", 113L)).setup();
        assertEquals(ActivityFilterMaterialCenter.class.getName(), awaitStarted(category.get()).getComponent().getClassName());
        // After the recreation, the reload dialog is awaited, and nothing new may have been
        // started.
        category.recreate();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) { // its reload
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(category.get()).getNextStartedActivity());
    }

    /** Offline, the filter material center lists the filter packs an earlier load stored. */
    @Test
    public void offlineTheFilterMaterialCenterListsTheStoredPacks() throws Exception {
        // A first request, with the server still up, is expected to return 0 and store the packs.
        assertEquals(0, MaterialCenterDataManager.requestMaterials(113, true));
        RuntimeEnvironment.getApplication().getSharedPreferences("MaterialCenterTable", 0).edit().remove("113LastFetchDataTime").commit(); // stored long ago
        // With the server stopped after the stored time is cleared, any fresh load fails, so the
        // listed packs can only come from storage.
        server.stop();
        awaitList(Robolectric.buildActivity(ActivityFilterMaterialCenter.class).setup().get(), null);
    }

    /** The Frames and Text pages show their categories' tab titles. */
    @Test
    public void theFramesAndTextPagesShowTheirTabTitles() throws Exception {
        ActivityController<ActivityMaterialsView> frames = Robolectric.buildActivity(ActivityMaterialsView.class, openSubModule("Frames")).setup();
        // The frames page must show all three tab titles: poster, simple and colour.
        for (int title : new int[]{R.string.poster_frame, R.string.simple_frame, R.string.color_frame}) {
            awaitText(frames.get(), android.R.id.text1, frames.get().getString(title));
        }
        frames.destroy(); // unregisters its download events
        ActivityController<ActivityMaterialsView> text = Robolectric.buildActivity(ActivityMaterialsView.class, openSubModule("Text")).setup();
        for (int title : new int[]{R.string.watermark, R.string.bubble_words}) {
            awaitText(text.get(), android.R.id.text1, text.get().getString(title));
        }
        text.destroy();
    }

    /** The toolbar shows back and manage; with the new toolbar, member center and manage. */
    @Test
    public void theToolbarsShownButtonsOpenTheManagerAndTheMemberCenter() throws Exception {
        ActivityMaterialCategory category = openFromHome();
        assertFalse(category.findViewById(R.id.btn_toolbar_right_navi_1).isShown());
        // By default both new-toolbar buttons are hidden.
        assertFalse(category.findViewById(R.id.btn_toolbar_right_navi_2).isShown());
        tap(category.findViewById(R.id.btn_toolbar_right_navi));
        assertEquals(ActivityMaterialManager.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());
        tap(category.findViewById(R.id.btn_back));
        assertTrue(category.isFinishing());

        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // next openFromHome already sees the new toolbar.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit().putBoolean("new_toolbar_enabled", true).apply();
        category = openFromHome();
        assertFalse(category.findViewById(R.id.btn_toolbar_right_navi).isShown());
        tap(category.findViewById(R.id.btn_toolbar_right_navi_1));
        assertEquals(MemberCenterActivity.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());
        tap(category.findViewById(R.id.btn_toolbar_right_navi_2));
        assertEquals(ActivityMaterialManager.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());
    }

    /** Without the network the material center says so. */
    @Test
    public void offlineTheMaterialCenterShowsTheNoNetworkWords() throws Exception {
        server.stop();
        // A null active network makes the app see itself as offline, on top of the stopped server.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home.findViewById(R.id.home_material_center));
        ActivityMaterialCategory category = Robolectric.buildActivity(ActivityMaterialCategory.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The no-network view must show the network_alert text.
        awaitText(category, R.id.unnetwork, category.getString(R.string.network_alert));
    }
}
