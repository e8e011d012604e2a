package com.renvozo.common;

/**
 * Resource ids used through this holder: aliases of the generated R constants, grouped the way
 * the callers name them. Each part adds the names its own code uses.
 */
public final class AppResources {

    public static final class MaterialCenterStrings {
    }

    public static final class Strings {
    }
}
