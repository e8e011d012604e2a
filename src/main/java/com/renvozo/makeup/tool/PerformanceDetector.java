package com.renvozo.makeup.tool;

import com.renvozo.makeup.MteMakeup3XNativeBaseClass;

public class PerformanceDetector extends MteMakeup3XNativeBaseClass 
{
	static {
		loadMakeup3XLibrary();
	}
	
	/**
	  * Native method 
	  */
	private static native int nativeDetectOpenGLPerformance(int textureSize);
	
	/**
	  * Detects OpenGL performance in native code.
	  *
	  * @param  textureSize  size used for the test; must be positive.
	  * @return      the native result, or 0 if textureSize is not positive.
	  */
	public int DetectOpenGLPerformance(int textureSize) 
	{
		// Non-positive sizes skip the native call entirely and report 0.
		if (textureSize > 0) 
		{
			return nativeDetectOpenGLPerformance(textureSize);
		}
		
		return 0;
	}
}
