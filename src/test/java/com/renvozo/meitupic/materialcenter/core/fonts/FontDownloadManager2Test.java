package com.renvozo.meitupic.materialcenter.core.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.renvozo.library.util.storage.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The font list built from the cached online list and the files in the font folder. */
@RunWith(RobolectricTestRunner.class)
public class FontDownloadManager2Test {
    private static final String ROUND = "{\"minversion\":\"0\",\"maxversion\":\"1000\",\"lang\":\"zh\",\"fontName\":\"Round\","
            + "\"fontId\":7,\"order\":1,\"size\":2048,\"url\":\"https://fonts.example/f/round.zip\"}";
    private static final String BOLD = "{\"minversion\":\"0\",\"maxversion\":\"1000\",\"lang\":\"zh\",\"fontName\":\"Bold\","
            + "\"fontId\":8,\"order\":2,\"size\":2048,\"url\":\"https://fonts.example/f/bold.zip\"}";

    @Before
    public void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        new File(FontDownloadManager.FONT_DIR).mkdirs();
    }

    @After
    public void clear() {
        for (File file : new File(FontDownloadManager.FONT_DIR).listFiles()) {
            file.delete();
        }
    }

    private static List<FontInfo> fontsOf(String json) {
        SharedPreferencesUtils.putString("setting", "sp_key_online_list", json);
        return FontDownloadManager2.getFontList(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aFontDownloadedOnlyInPartIsPausedAndNotReady() throws Exception {
        assertTrue(new File(FontDownloadManager.FONT_DIR + "round_temp.zip").createNewFile());
        List<FontInfo> fonts = fontsOf("[" + ROUND + "]");
        assertEquals(3, fonts.get(0).getDownloadState());
        assertFalse(FontDownloadManager2.isFontReady(fonts, "Round"));
    }

    @Test
    public void anEntryWithoutAUrlLeavesTheOtherFontsListed() {
        List<FontInfo> fonts = fontsOf("[" + ROUND.replace(",\"url\":\"https://fonts.example/f/round.zip\"", "") + "," + BOLD + "]");
        assertEquals(2, fonts.size());
        assertEquals("Bold", fonts.get(1).getFontName());
        assertFalse(FontDownloadManager2.isFontAvailable("Round"));
    }

    @Test
    public void aDownloadedFontListedAfterOneWithoutPreviewIsReady() throws Exception {
        assertTrue(new File(FontDownloadManager.FONT_DIR + "bold.ttf").createNewFile());
        List<FontInfo> fonts = fontsOf("[" + ROUND + "," + BOLD + "]");
        assertTrue(FontDownloadManager2.isFontReady(fonts, "Bold"));
        assertTrue(FontDownloadManager2.isFontAvailable("Bold"));
    }
}
