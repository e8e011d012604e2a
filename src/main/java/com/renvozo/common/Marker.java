/*
 * Empty class with no fields or methods; it carries no state.
 */
package com.renvozo.common;

public class Marker {
}
