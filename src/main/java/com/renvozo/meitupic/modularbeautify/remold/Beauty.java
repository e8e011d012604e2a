/*
 * Groups intent keys for the beauty screens; only the procedure key is defined.
 */
package com.renvozo.meitupic.modularbeautify.remold;

/** Keys of the beauty screens. */
final class Beauty {
    static final class Constants {
        /** The procedure a screen works on, passed whole in the intent. */
        static final String EXTRA_PROCEDURE = "extra_procedure";
    }
}
