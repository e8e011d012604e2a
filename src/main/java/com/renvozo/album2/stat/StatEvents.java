/*
 * Defines four statistics event constants, each pairing an event key string with the integer 1.
 * Every constant is one shared static SimpleEntry, read through getKey and getValue.
 */
package com.renvozo.album2.stat;

import java.util.AbstractMap;

public class StatEvents {

	public static final AbstractMap.SimpleEntry<String, Integer>	ADD_PICTURE			= new AbstractMap.SimpleEntry<String, Integer>("pt_addpicture", 1);

	public static final AbstractMap.SimpleEntry<String, Integer>	ALBUM_PICENTER		= new AbstractMap.SimpleEntry<String, Integer>("album_picenter", 1);

	public static final AbstractMap.SimpleEntry<String, Integer>	CAMERA_ALBUM_CLICK	= new AbstractMap.SimpleEntry<String, Integer>("camera_albumclick", 1);

	public static final AbstractMap.SimpleEntry<String, Integer>	ALBUM_ENTER_FUNCTION= new AbstractMap.SimpleEntry<String, Integer>("album_enterfunction", 1);
}
