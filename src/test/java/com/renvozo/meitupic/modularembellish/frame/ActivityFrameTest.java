/*
 * Tests for the frame editor, covering poster and colour frames. Each scenario writes a frame
 * description into a temporary folder. pick registers it as a built-in material, feeds it to the
 * picker fragment as loaded data, switches to the right tab, and taps the frame's row, then waits
 * for the preview controller to finish applying that exact entity. The assertions check pixel
 * colours and sizes of the framed result, undo and redo through the hub, and how a photo patch
 * responds to a tap.
 */
package com.renvozo.meitupic.modularembellish.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.renvozo.app.meitucamera.ActivityCameraTest;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.ColorFrameEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PosterEntity;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchView;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorldView;
import com.renvozo.meitupic.modularembellish.EmbellishTesting;
import com.renvozo.meitupic.modularembellish.R;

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
import java.util.Collections;

/** Frame: a poster or colour frame picked in the list frames the hub's picture on OK; cancel, or OK before a pick, leaves it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityFrameTest {
    /**
     * Opaque green in ARGB, the same value the poster's #00FF00 background is expected to produce.
     */
    private static final int GREEN = 0xff00ff00;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedPosterFramesThePicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityFrame editor = openWithPoster(hub);
        editor.findViewById(R.id.btn_ok).performClick();
        // The frame is applied to the hub asynchronously after OK, so the test waits for the
        // editor to finish.
        EmbellishTesting.waitFor(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(hub.canUndo());
        Bitmap result = hub.getProcessedImage().getImage();
        // (2, 2) lies outside the photo square, which spans x 10 to 30 and y 5 to 25, so it shows
        // the green page background.
        assertEquals(GREEN, result.getPixel(2, 2));
        // (12, 15) and (27, 15) lie in the square's left and right parts, where the hub picture's
        // red and blue halves are expected.
        assertEquals(EmbellishTesting.RED, result.getPixel(12, 15));
        assertEquals(EmbellishTesting.BLUE, result.getPixel(27, 15));
        // The hub's undo gives back the picture as it was, and redo the framed one.
        assertTrue(hub.undo());
        assertEquals(EmbellishTesting.RED, hub.getProcessedImage().getImage().getPixel(2, 2));
        assertTrue(hub.redo());
        assertEquals(GREEN, hub.getProcessedImage().getImage().getPixel(2, 2));
    }

    @Test
    public void cancelLeavesHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityFrame editor = openWithPoster(hub);
        editor.findViewById(R.id.btn_cancel).performClick();

        assertTrue(editor.isFinishing());
        assertFalse(hub.canUndo());
        // (2, 2) is still red, because without a frame that point belongs to the hub picture
        // itself.
        assertEquals(EmbellishTesting.RED, hub.getProcessedImage().getImage().getPixel(2, 2));
    }

    @Test
    public void okWithoutFrameLeavesHubPicture() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityFrame editor = EmbellishTesting.open(ActivityFrame.class, hub).get();
        // OK is tapped only after the picture is ready, and before any frame is picked.
        EmbellishTesting.waitFor(editor::isBitmapReady);
        editor.findViewById(R.id.btn_ok).performClick();

        assertTrue(editor.isFinishing());
        assertFalse(hub.canUndo());
    }

    /** A colour frame is rendered once into its image patch; the result takes the frame's size. */
    @Test
    public void colourFrameIsRenderedAtItsSize() throws Exception {
        ImageProcessProcedure hub = EmbellishTesting.hubProcedure(folder.getRoot());
        ActivityFrame editor = EmbellishTesting.open(ActivityFrame.class, hub).get();
        EmbellishTesting.waitFor(editor::isBitmapReady);
        ColorFrameEntity frame = new ColorFrameEntity();
        // A fresh ColorFrameEntity goes through the colour-frame tab. Its description gives only
        // an 80x60 size.
        pick(editor, R.id.rb_colorful_frame, frame, Category.FRAME_COLOR, "ColorFrameInfo.xml", "<frame><width>80</width><height>60</height></frame>");
        editor.findViewById(R.id.btn_ok).performClick();
        EmbellishTesting.waitFor(editor::isFinishing);

        assertTrue(hub.canUndo());
        Bitmap result = hub.getProcessedImage().getImage();
        // The width comes from the description's 80, not from the hub picture.
        assertEquals(80, result.getWidth());
        assertEquals(EmbellishTesting.RED, result.getPixel(10, 30));
        // At the mid-height row, x 10 and x 70 are expected in the red and blue halves of the
        // picture stretched to the frame.
        assertEquals(EmbellishTesting.BLUE, result.getPixel(70, 30));
    }

    /** A plain image piece before the photo gets no view of its own; a tap on the photo still checks it. */
    @Test
    public void photoAfterAPlainImagePieceTakesATap() throws Exception {
        ActivityFrame editor = EmbellishTesting.open(ActivityFrame.class, EmbellishTesting.hubProcedure(folder.getRoot())).get();
        EmbellishTesting.waitFor(editor::isBitmapReady);
        pick(editor, R.id.rb_poster_frame, new PosterEntity(), Category.FRAME_POSTER, "PuzzleInfo.xml", "<puzzle><width>40</width><height>30</height><puzzlePieces>"
                + "<imagePuzzle><frameRectArray><frameRect>{{0, 0}, {5, 5}}</frameRect></frameRectArray></imagePuzzle><photoPuzzle><frameRectArray>"
                + "<frameRect>{{10, 5}, {20, 20}}</frameRect></frameRectArray></photoPuzzle></puzzlePieces></puzzle>");
        // The frame view is reached through the private frameController field.
        PatchedWorldView world = ((FramePreviewController) ReflectionHelpers.getField(editor, "frameController")).frameView;
        // Index 0 is the photo only because the image piece before it gets no patch view.
        PatchView photo = world.getPatchViewAt(0);
        ActivityCameraTest.tap(photo);

        // A tap that reaches the photo patch makes it the checked one in the world view.
        assertEquals(photo.getId(), world.getCheckedId());
    }

    /** The editor with a built-in poster tapped: a green 40x30 page with the photo in a 20x20 square at (10, 5). */
    private ActivityFrame openWithPoster(ImageProcessProcedure hub) throws Exception {
        ActivityFrame editor = EmbellishTesting.open(ActivityFrame.class, hub).get();
        EmbellishTesting.waitFor(editor::isBitmapReady);
        pick(editor, R.id.rb_poster_frame, new PosterEntity(), Category.FRAME_POSTER, "PuzzleInfo.xml", "<puzzle><width>40</width><height>30</height>"
                + "<backgroundColor>#00FF00</backgroundColor><puzzlePieces><photoPuzzle><frameRectArray>"
                + "<frameRect>{{10, 5}, {20, 20}}</frameRect></frameRectArray></photoPuzzle></puzzlePieces></puzzle>");
        return editor;
    }

    /** Lists a built-in frame with the given description as the material data reports it, then taps its tab and it. */
    private void pick(ActivityFrame editor, int tab, PatchedWorldEntity frame, Category category, String file, String config) throws Exception {
        // TemporaryFolder.newFolder throws if the name already exists, so pick can run only once
        // per test.
        File dir = folder.newFolder("frame");
        Files.write(new File(dir, file).toPath(), config.getBytes(StandardCharsets.UTF_8));
        // The id is the category id times 1000 plus 1; for example, a category id of 1013 gives
        // 1013001.
        frame.setMaterialId(category.getCategoryId() * 1000 + 1);
        frame.setCategoryId(category.getCategoryId());
        frame.setSubCategoryId(category.getDefaultSubCategoryId());
        frame.setOnline(false);
        // The content directory is given with a trailing separator.
        frame.setContentDir(dir.getPath() + File.separator);
        frame.initExtraFieldsIfNeed();
        SubCategoryEntity frames = new SubCategoryEntity();
        frames.setCategoryId(category.getCategoryId());
        frames.setSubCategoryId(category.getDefaultSubCategoryId());
        frames.addSourceMaterial(frame);
        // The sub-category gets its one frame and processes its material data from index 0 before
        // being handed to the picker.
        frames.reprocessMaterialData(0);

        FrameSelectorFragment picker = (FrameSelectorFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(FrameSelectorFragment.class.getSimpleName());
        // The picker is handed the sub-category as if the material data had just loaded, with
        // false as the first argument.
        picker.onMaterialsLoaded(false, category.getCategoryId(), Collections.singletonList(frames));
        editor.findViewById(tab).performClick();
        RecyclerView list = editor.findViewById(R.id.frame_list_view);
        // The frame is expected at adapter position 1, not 0, so the test waits for that holder.
        EmbellishTesting.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        FramePreviewController preview = ReflectionHelpers.getField(editor, "frameController");
        // The comparison uses ==, so the wait ends only when the controller holds this very entity
        // and is no longer applying it.
        EmbellishTesting.waitFor(() -> preview.getCurrentEntity() == frame && !preview.isApplying());
    }
}
