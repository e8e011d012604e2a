package com.renvozo.meitupic.materialcenter.core.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.uxkit.util.weather.Weather;
import com.renvozo.meitupic.materialcenter.core.utils.WeatherInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Material entities: filter ordering, one-time sticker config parsing and sticker place texts. */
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

    /** A sticker's place text, while no place is known, shows its default text instead of failing. */
    @Test
    public void aPlaceTextWithNoKnownPlaceShowsItsDefault() {
        WeatherInfo.getInstance().setWeather(new Weather());
        StickerEntity.InnerPiece piece = new StickerEntity.InnerPiece(20);
        piece.contentType = 2;
        piece.defaultText = StickerEntity.InnerPiece.DEFAULT_LOCATION;
        piece.format = "c4";
        piece.language = "en_US";

        assertEquals(StickerEntity.InnerPiece.DEFAULT_LOCATION, piece.getDefaultShowText());
    }
}
