/*
 * Three ordered levels with ordinals NONE 0, LOW 1, HIGH 2.
 */
package com.renvozo.library.optimus.log.core;

public enum SecurityLevel {
    NONE,
    LOW,
    HIGH
}
