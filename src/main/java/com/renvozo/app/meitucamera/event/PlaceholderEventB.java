/*
 * Declares an empty class, with no fields or methods.
 */
package com.renvozo.app.meitucamera.event;

public class PlaceholderEventB {

}
