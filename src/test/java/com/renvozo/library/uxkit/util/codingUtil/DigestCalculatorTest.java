package com.renvozo.library.uxkit.util.codingUtil;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The digest of an object follows its essence fields. */
@RunWith(RobolectricTestRunner.class)
public class DigestCalculatorTest {

    static class Base {
        @EssencePart(dimensions = {"edit"})
        int alpha;
    }

    @EssenceEvaluable(supportDimensions = {"edit"})
    static class Sticker extends Base {
        @EssencePart(dimensions = {"edit"})
        String name = "star";
    }

    @Test
    public void anInheritedEssenceFieldChangesTheDigest() {
        Sticker sticker = new Sticker();
        DigestCalculator calculator = DigestCalculator.getInstance(Sticker.class, "edit");
        int before = calculator.digestOf(sticker);
        sticker.alpha = 80;
        assertNotEquals(before, calculator.digestOf(sticker));
    }
}
