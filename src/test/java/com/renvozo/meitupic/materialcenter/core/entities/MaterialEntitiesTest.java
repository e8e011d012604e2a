package com.renvozo.meitupic.materialcenter.core.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Material entities: filter ordering and one-time sticker config parsing. */
@RunWith(RobolectricTestRunner.class)
public class MaterialEntitiesTest {

    /** Two filters of the default weight compare as equal, so a sort keeps them where they were. */
    @Test
    public void filtersOfEqualWeightCompareEqual() {
        FilterEntity first = new FilterEntity();
        FilterEntity second = new FilterEntity();
        first.weight = FilterEntity.DEFAULT_WEIGHT;
        second.weight = FilterEntity.DEFAULT_WEIGHT;

        assertEquals(0, first.compareTo(second));
    }

    /** A downloaded sticker parsed once stays initialized when its config is asked for again. */
    @Test
    public void aStickerInitializedTwiceStaysInitialized() {
        StickerEntity sticker = new StickerEntity();
        sticker.setCategoryId(1012);
        sticker.setOnline(true);
        sticker.setDownloadStatus(2);
        sticker.setContentDir(new File("stubs/materials/packages/1012001001").getAbsolutePath());

        assertTrue(sticker.initExtraParamsIfNeed());
        assertTrue(sticker.initExtraParamsIfNeed());
        assertTrue(sticker.isFullyInitialized());
    }
}
