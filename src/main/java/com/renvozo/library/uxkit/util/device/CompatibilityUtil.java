package com.renvozo.library.uxkit.util.device;

import java.util.Collections;
import java.util.Set;

/**
 * Device models with known problems.
 */
public class CompatibilityUtil {

    /** Models whose preview-image cache must not be used; none known. */
    public static final Set<String> NO_CACHE_MODELS = Collections.emptySet();
}
