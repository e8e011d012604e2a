/*
 * Tests for the text editor: a watermark with typed text changes the hub's picture on OK, while
 * cancel, or OK on untyped text, leaves the hub with nothing to undo. openWithWatermark writes a
 * one-piece watermark description, prepares the material the way the watermark menu does, hands it
 * to the editor, and then sets the typed text directly on the entity held by the control view. The
 * shared setup resets the OK button's click time so that an earlier test's tap cannot swallow this
 * one.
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
import com.renvozo.meitupic.materialcenter.core.sticker.StickerTextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Text: a watermark with typed text is drawn into the hub's picture on OK; cancel, or no text typed, leaves it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGTextActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** OK ignores a tap within 400 ms of the last one, which another test may have made. */
    @Before
    public void forgetLastClick() {
        // The field is set by name through reflection, so it must match the static field declared
        // on IMGTextActivity.
        ReflectionHelpers.setStaticField(IMGTextActivity.class, "lastClickTime", 0L);
    }

    @Test
    public void typedTextIsDrawnIntoThePicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGTextActivity editor = openWithWatermark(hub, "TEXT");
        editor.findViewById(R.id.btn_ok).performClick();
        // Drawing on OK is asynchronous, so the test polls until the editor finishes.
        EmbellishTesting.waitFor(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(hub.canUndo());
        // Bitmap.sameAs compares pixels. Any difference from the original passes, because the test
        // does not pin down which pixels the text covers.
        assertFalse(hub.getProcessedImage().getImage().sameAs(hub.getOriginalImage().getImage()));
    }

    @Test
    public void cancelLeavesHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        IMGTextActivity editor = openWithWatermark(hub, "TEXT");
        // The test calls the confirmed-exit step directly rather than tapping a cancel button.
        editor.onExitConfirmed();

        assertTrue(editor.isFinishing());
        assertFalse(hub.canUndo());
        // Unchanged means pixel-equal to the hub's original image, as well as leaving no undo
        // step.
        assertTrue(hub.getProcessedImage().getImage().sameAs(hub.getOriginalImage().getImage()));
    }

    /** OK on a watermark of one piece in which nothing was typed closes the editor without drawing it. */
    @Test
    public void untypedWatermarkIsNotDrawn() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        // Null text stands for a piece in which nothing was typed.
        IMGTextActivity editor = openWithWatermark(hub, null);
        editor.findViewById(R.id.btn_ok).performClick();

        assertTrue(editor.isFinishing());
        assertFalse(hub.canUndo());
    }

    /** The editor with a downloaded watermark of one black text piece (drawn multiplied), with the given text typed in it. */
    private IMGTextActivity openWithWatermark(ImageProcessProcedure hub, String text) throws Exception {
        IMGTextActivity editor = EmbellishTesting.open(IMGTextActivity.class, hub).get();
        EmbellishTesting.waitFor(editor::isBitmapReady);
        File dir = folder.newFolder("watermark");
        // The single piece is editable and its frame fills the whole 30x20 bubble, so index 0 of
        // the editable pieces always exists in openWithWatermark.
        Files.write(new File(dir, "TextBubbleInfo.xml").toPath(), ("<textBubble><width>30</width><height>20</height>"
                + "<textPieceArray><textPiece><editable>true</editable><color>#000000FF</color><frameRect>{{0, 0}, {30, 20}}</frameRect>"
                + "</textPiece></textPieceArray></textBubble>").getBytes(StandardCharsets.UTF_8));
        TextEntity watermark = new TextEntity();
        watermark.setMaterialId(1013001);
        watermark.setCategoryId(1013);
        watermark.setOnline(true);
        watermark.setDownloadStatus(2);
        watermark.setContentDir(dir.getPath());
        // Read and reset as the watermark menu hands a picked material over.
        watermark.initExtraFieldsIfNeed();
        watermark.resetUserOptTempParams();
        // The first argument is null, as in the sticker test.
        editor.onTextEntitySelected(null, watermark);
        StickerTextView view = editor.findViewById(R.id.img_text_control_view);
        EmbellishTesting.waitFor(() -> view.getCurrentTextEntity() != null);
        // The text is written straight onto the entity the view holds after the wait; writing to
        // the local watermark object would not be seen if the view holds a different instance.
        view.getCurrentTextEntity().userOptEditableTextPieces.get(0).text = text;
        return editor;
    }
}
