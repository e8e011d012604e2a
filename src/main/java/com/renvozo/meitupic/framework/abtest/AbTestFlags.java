/*
 * Holds one global mutable switch, enabled, which starts false.
 */
package com.renvozo.meitupic.framework.abtest;

public class AbTestFlags {
    public static boolean enabled = false;
}
