package com.renvozo.meiyin;

/**
 * Stands in for the print-shop SDK's start-up settings, absent from the tree.
 */
public interface MeiYinInitializer {
}
