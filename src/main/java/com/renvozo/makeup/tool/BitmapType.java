/*
 * Three integer codes, 1 to 3, each tagging a kind of bitmap.
 */
package com.renvozo.makeup.tool;

public class BitmapType {
	public static int BITMAP_FUONDATION = 1;
	public static int BITMAP_RESULT = 2;
	public static int BITMAP_MAKEUP = 3;
}
