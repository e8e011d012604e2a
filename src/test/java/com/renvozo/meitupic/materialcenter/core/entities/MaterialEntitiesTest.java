package com.renvozo.meitupic.materialcenter.core.entities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Material entities: filter ordering. */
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
}
