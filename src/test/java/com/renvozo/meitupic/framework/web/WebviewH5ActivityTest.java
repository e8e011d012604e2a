package com.renvozo.meitupic.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.framework.R;
import com.renvozo.webview.utils.MTCommandWebH5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A local H5 page in the web screen, and the page's album command. */
@RunWith(RobolectricTestRunner.class)
public class WebviewH5ActivityTest {

    @Test
    public void localPageLoadsAndItsAlbumCommandOpensTheAlbum() throws Exception {
        File index = new File(MTCommandWebH5Utils.getH5ModularPath("help"), "index.html");
        index.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(index)) {
            out.write("<html><body>help</body></html>".getBytes("UTF-8"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewH5Activity.class)
                .putExtra("EXTRA_LOCAL_MODULAR", "help").putExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH", "index.html");
        WebviewH5Activity page = Robolectric.buildActivity(WebviewH5Activity.class, intent).setup().get();

        MTCommonWebView web = page.findViewById(R.id.common_web_view);
        assertEquals(Uri.fromFile(index).toString(), shadowOf(web).getLastLoadedUrl());

        WebviewH5Fragment fragment = (WebviewH5Fragment) page.getSupportFragmentManager().findFragmentByTag(WebviewH5Fragment.TAG);
        assertTrue(fragment.onInterruptExecuteScript(web, Uri.parse("mtcommand://openPhotoLibrary?handler=2")));
        Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(6, album.getIntExtra("FromTo", 0));
    }
}
