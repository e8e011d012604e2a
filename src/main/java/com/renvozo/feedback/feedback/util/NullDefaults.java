/*
 * Unboxes nullable Float, Integer and Boolean values, giving a fixed default (0 or false) or the
 * caller's default when the value is null.
 */
package com.renvozo.feedback.feedback.util;

/**
 * 参数null判断帮忙类
 */
public class NullDefaults {

	/**
	 * The non-null value is auto-unboxed on return; floatOrDefault(null, 0) gives 0 and
	 * floatOrDefault(2.5f, 0) gives 2.5.
	 */
	public static float floatOrDefault(Float orign, float defaultValue){
		if(null == orign) 
			return defaultValue;
		else 
			return orign;
	}
	
	public static int intOrZero(Integer orign){
		if(null == orign) 
			return 0;
		else 
			return orign;
	}
	
	public static int intOrDefault(Integer orign, int defaultValue){
		if(null == orign) 
			return defaultValue;
		else 
			return orign;
	}
	
	public static boolean boolOrFalse(Boolean orign){
		if(null == orign) 
			return false;
		else 
			return orign;
	}
	
	public static boolean boolOrDefault(Boolean orign, boolean defaultValue){
		if(null == orign) 
			return defaultValue;
		else 
			return orign;
	}
}
