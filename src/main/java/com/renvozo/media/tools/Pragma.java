/*
 * Empty class with no members or behaviour.
 */
package com.renvozo.media.tools;

public class Pragma {
}
