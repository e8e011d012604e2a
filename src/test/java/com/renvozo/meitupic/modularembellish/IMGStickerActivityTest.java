/*
 * Tests for the sticker editor, run under Robolectric with native graphics so that real pixels can
 * be checked. Each test builds a fresh hub procedure in a temporary folder and opens the editor on
 * it through EmbellishTesting. It then checks the hub's undo state and pixels after OK or cancel.
 * openWithSticker writes a sticker's description and a solid green image to disk, hands that
 * material to the editor, and waits until the control view holds it, so that every later tap acts
 * on a loaded sticker.
 */
package com.renvozo.meitupic.modularembellish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Sticker: a picked sticker is drawn into the hub's picture on OK; cancel, or OK without one, leaves it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGStickerActivityTest {
    /**
     * Opaque green in Android's ARGB int form. It is both the colour painted into the sticker
     * image and the pixel expected at the picture's centre after OK.
     */
    private static final int GREEN = 0xff00ff00;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** OK ignores a tap within 400 ms of the last one, which another test may have made. */
    @Before
    public void forgetLastClick() {
        // The static field is written by name through reflection, so renaming it in the activity
        // makes this setup throw instead of quietly doing nothing.
        ReflectionHelpers.setStaticField(IMGStickerActivity.class, "lastClickTime", 0L);
    }

    @Test
    public void pickedStickerIsDrawnIntoThePicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGStickerActivity editor = openWithSticker(hub);
        editor.findViewById(R.id.btn_ok).performClick();
        // OK completes asynchronously, so the result code and the hub are read only after polling
        // shows the editor finishing.
        EmbellishTesting.waitFor(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(hub.canUndo());
        Bitmap result = hub.getProcessedImage().getImage();
        // Expects the sticker to cover the centre pixel, at (width / 2, height / 2) of the result.
        assertEquals(GREEN, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    @Test
    public void cancelLeavesHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGStickerActivity editor = openWithSticker(hub);
        // Cancel finishes at once, so no wait is needed before the assertions.
        editor.findViewById(R.id.btn_cancel).performClick();

        assertTrue(editor.isFinishing());
        assertFalse(hub.canUndo());
        // (19, 15) is expected to keep the hub picture's red, which shows that nothing was drawn
        // into it.
        assertEquals(EmbellishTesting.RED, hub.getProcessedImage().getImage().getPixel(19, 15));
    }

    @Test
    public void okWithoutStickerLeavesHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGStickerActivity editor = EmbellishTesting.open(IMGStickerActivity.class, hub).get();
        // The editor loads its picture on a worker, and OK is tapped only once that picture is
        // ready.
        EmbellishTesting.waitFor(editor::isBitmapReady);
        editor.findViewById(R.id.btn_ok).performClick();

        assertTrue(editor.isFinishing());
        assertFalse(hub.canUndo());
    }

    /** The editor with a downloaded sticker picked: its description and a green picture in its folder. */
    private IMGStickerActivity openWithSticker(ImageProcessProcedure hub) throws Exception {
        IMGStickerActivity editor = EmbellishTesting.open(IMGStickerActivity.class, hub).get();
        // The picture must be ready before a material is handed over, or the sticker has nothing
        // to be placed on.
        EmbellishTesting.waitFor(editor::isBitmapReady);
        File dir = folder.newFolder("sticker");
        // The description names bg.png, which is written next, and its 16x16 size matches that
        // bitmap.
        Files.write(new File(dir, "StickerInfo.xml").toPath(), ("<sticker><width>16</width><height>16</height>"
                + "<backgroundImagePath>bg.png</backgroundImagePath></sticker>").getBytes(StandardCharsets.UTF_8));
        Bitmap green = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        green.eraseColor(GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "bg.png"))) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TextEntity sticker = new TextEntity();
        sticker.setMaterialId(1012001);
        sticker.setCategoryId(1012);
        sticker.setOnline(true);
        // 2 is the same download status that the material-center test's download() waits for, and
        // the content directory points at the files written above.
        sticker.setDownloadStatus(2);
        sticker.setContentDir(dir.getPath());

        // The first argument is null because the test calls the handler directly rather than from
        // a view.
        editor.onMaterialSelected(null, sticker);
        StickerImageView view = editor.findViewById(R.id.img_text_control_view);
        // The sticker is applied asynchronously, so the helper returns only once the control view
        // reports a current entity.
        EmbellishTesting.waitFor(() -> view.getCurrentTextEntity() != null);
        return editor;
    }
}
