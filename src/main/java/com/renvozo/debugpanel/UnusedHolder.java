/*
 * Declares an empty public class with no members.
 */
package com.renvozo.debugpanel;

public class UnusedHolder {
}
