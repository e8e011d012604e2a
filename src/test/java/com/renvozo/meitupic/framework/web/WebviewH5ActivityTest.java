package com.renvozo.meitupic.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renvozo.account.MemberCenterActivity;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.feedback.feedback.FeedbackActivity;
import com.renvozo.framework.R;
import com.renvozo.meitupic.framework.web.router.WebActionRouter;
import com.renvozo.meitupic.modularbeautify.BeautyEditors;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategory;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategoryTest;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.utils.MTCommandWebH5Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A local H5 page in the web screen, the page's album command, its links of the app's own schemes, and the titles the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class WebviewH5ActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File index;

    private WebviewH5Activity openLocalPage() throws Exception {
        index = new File(MTCommandWebH5Utils.getH5ModularPath("help"), "index.html");
        index.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(index)) {
            out.write("<html><body>help</body></html>".getBytes("UTF-8"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewH5Activity.class)
                .putExtra("EXTRA_LOCAL_MODULAR", "help").putExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH", "index.html");
        return Robolectric.buildActivity(WebviewH5Activity.class, intent).setup().get();
    }

    /** A touch at the view's centre, sent through its window. */
    private static void tap(View view) {
        ActivityMaterialCategoryTest.tap(view);
    }

    /** The screen shows the text in its own views. */
    private static void assertShows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, found.stream().anyMatch(View::isShown));
    }

    @Test
    public void openedPageShowsTheTitleItsOpenerAndThePageGive() throws Exception {
        WebviewH5Activity page = openLocalPage();
        MTCommonWebView web = page.findViewById(R.id.common_web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mtcommand://openwebview?url=" + Uri.encode(Uri.fromFile(index).toString()) + "&title=Print%20help"));
        WebviewH5Activity opened = Robolectric.buildActivity(WebviewH5Activity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertShows(opened, "Print help");

        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(WebActionRouter.class, "recentCalls")).clear();
        web = opened.findViewById(R.id.common_web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mtcommand://setWebviewHeader?title=Pickup%20codes"));
        assertShows(opened, "Pickup codes");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEditorsHelpPageShowsItsTitle() throws Exception {
        Activity editor = BeautyEditors.openEditor(BeautyEditors.startHub(folder.getRoot()), com.renvozo.meitupic.modularbeautify.R.id.beauty_main_wrinkle);
        tap(editor.findViewById(com.renvozo.meitupic.modularbeautify.R.id.btn_help));
        Activity help = Robolectric.buildActivity(WebviewH5Activity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        assertShows(help, help.getString(R.string.edit_beauty_tips_title));
    }

    @Test
    public void pageComesBackAfterTheScreenIsRecreated() throws Exception {
        WebviewH5Activity page = Robolectric.buildActivity(WebviewH5Activity.class, openLocalPage().getIntent()).setup().recreate().get();
        assertTrue(page.findViewById(R.id.common_web_view).isShown());
    }

    @Test
    public void localPageLoadsAndItsAlbumCommandOpensTheAlbum() throws Exception {
        WebviewH5Activity page = openLocalPage();
        MTCommonWebView web = page.findViewById(R.id.common_web_view);
        assertEquals(Uri.fromFile(index).toString(), shadowOf(web).getLastLoadedUrl());

        WebviewH5Fragment fragment = (WebviewH5Fragment) page.getSupportFragmentManager().findFragmentByTag(WebviewH5Fragment.TAG);
        assertTrue(fragment.onInterruptExecuteScript(web, Uri.parse("mtcommand://openPhotoLibrary?handler=2")));
        Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(6, album.getIntExtra("FromTo", 0));
    }

    @Test
    public void pageLinkOfTheAppsOwnSchemeOpensItsScreen() throws Exception {
        WebviewH5Activity page = openLocalPage();
        MTCommonWebView web = page.findViewById(R.id.common_web_view);
        // the router drops a script run again within a second, in any test
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(WebActionRouter.class, "recentCalls")).clear();

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "meituxiuxiu://materialcenter"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityMaterialCategory.class.getName(), next.getComponent().getClassName());
        // A host the router does not know is left unhandled.
        assertFalse(WebActionRouter.executeUri(page, web, Uri.parse("mtxx://nothing"), false));
    }

    @Test
    public void pageCommandsOpenTheMemberCenterAndFeedbackAndCloseThePage() throws Exception {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(WebActionRouter.class, "recentCalls")).clear();
        String[][] links = {{"meituxiuxiu://memberCenter", MemberCenterActivity.class.getName()},
                {"meituxiuxiu://feedBack", FeedbackActivity.class.getName()}};
        for (String[] link : links) {
            WebviewH5Activity page = openLocalPage();
            MTCommonWebView web = page.findViewById(R.id.common_web_view);
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link[0]));
            assertEquals(link[1], shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            // the page that opened another screen closes
            assertTrue(page.isFinishing());
        }
        // a command of the page itself goes on to the router when the web layer does not run it
        WebviewH5Activity page = openLocalPage();
        MTCommonWebView web = page.findViewById(R.id.common_web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mtcommand://close"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void modularLinksOpenTheModuleTheirIdOrHostNames() throws Exception {
        WebviewH5Activity page = openLocalPage();
        String[] links = {"meituxiuxiu://redirectModular?modularId=11", "meituxiuxiu://meirong"};
        for (int i = 0; i < links.length; i++) {
            ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(WebActionRouter.class, "recentCalls")).clear();
            assertTrue(WebActionRouter.executeUri(page, null, Uri.parse(links[i]), false));
            // the album, for the embellish (1) or the beauty (2) editors
            assertEquals(i + 1, shadowOf(page).getNextStartedActivityForResult().intent.getIntExtra("FromTo", 0));
        }
        // the puzzle module is not in the build
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(WebActionRouter.class, "recentCalls")).clear();
        assertFalse(WebActionRouter.executeUri(page, null, Uri.parse("meituxiuxiu://redirectModular?modularId=13"), false));
    }

    @Test
    public void pageDownloadOutsideTheWebFolderIsRefused() throws Exception {
        WebviewH5Activity page = openLocalPage();
        File outside = new File(page.getFilesDir(), "outside.txt");
        ArrayList<String> results = new ArrayList<>();
        page.onDownloadFile(page, "http://127.0.0.1:1/file", MTCommandWebH5Utils.getH5ModularPath("..") + "/outside.txt",
                new MTCommandScriptListener.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        results.add("success");
                    }

                    @Override
                    public void onError() {
                        results.add("error");
                    }
                });
        assertEquals("[error]", results.toString());
        assertFalse(outside.exists());
    }
}
