/*
 * Produces random identifiers from UUID.randomUUID by stripping the four hyphens of its
 * 36-character form.
 */
package com.renvozo.library.analytics.device;

import java.util.UUID;

public class IdGenerator {
    /**
     * A new random id as 32 hex digits.
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
