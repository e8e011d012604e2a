package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 眼睛放大效果
 * 强度值xzoom
 * eyesMax
 * fdegree
 * waiweicanshu
 */

public class EyeZoomProcessor extends NativeBaseClass {
	
	// 默认的fdegree值
	public final static float DEFAULT_DEGREE = 0.2f;
	// 默认的eyesMax值
	public final static float DEFAULT_EYEMAX = 0.90f;
	// 默认的waiweicanshu值
	public final static float DEFAULT_WAIWEI = 1.0f;
    
    //============================================ 自动放大眼睛 ============================================//

    /**
     * 放大局部图像的处理，该图像应为某个部位的截图，其他地方的alpha值应该设为255
     * @param inBitmap 输入的位图，该位图应为人脸局部图像（RGBA），处理结果直接写入到此位图中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param xzoom    强度值xzoom （0~1，数字越大，眼睛增强的效果越明显）
     * @return 		   是否成功
     */
    public static boolean autoZoomEye(Bitmap inBitmap, InterPoint interp, float xzoom) {
        // Uses mode 0 and the default eyesMax, fdegree and waiweicanshu through the four-argument
        // overload.
        return autoZoomEye(inBitmap, interp, xzoom, 0);
    }
    
    /**
     * 放大局部图像的处理，该图像应为某个部位的截图，其他地方的alpha值应该设为255
     * @param inBitmap 输入的位图，该位图应为人脸局部图像（RGBA），处理结果直接写入到此位图中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param xzoom    强度值xzoom （0~1，数字越大，眼睛增强的效果越明显）
     * @param eyesmax  放大所限制的最大倍数 范围（0.5~1.0）,默认0.9
     * @param fdegree 	镜面放大的范围，从内部到外部，以角度为单位 范围（0.0~1.0）　默认0.2
     * @param waiweicanshu 镜面放大的控制，从中心到外部，数字越小越放大倍数变化越快 范围（0.5~1.5）　默认1.0
     * @return         是否成功
     */
    public static boolean autoZoomEye(Bitmap inBitmap, InterPoint interp, float xzoom, float eyesmax, float fdegree, float waiweicanshu) {
        // Explicit-parameter form with mode fixed to 0.
        return autoZoomEye(inBitmap, interp, xzoom, eyesmax, fdegree, waiweicanshu, 0);
    }
    
    /**
     * 放大局部图像的处理，该图像应为某个部位的截图，其他地方的alpha值应该设为255
     * @param inBitmap 输入的位图，该位图应为人脸局部图像（RGBA），处理结果直接写入到此位图中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param xzoom    强度值xzoom （0~1，数字越大，眼睛增强的效果越明显）
     * @param eyesmax  放大所限制的最大倍数 范围（0.5~1.0）,默认0.9
     * @param fdegree 	镜面放大的范围，从内部到外部，以角度为单位 范围（0.0~1.0）　默认0.2
     * @param waiweicanshu 镜面放大的控制，从中心到外部，数字越小越放大倍数变化越快 范围（0.5~1.5）　默认1.0
     * @param mode	          = 0使用低版本的代码处理
     * 						  = 1使用高版本的代码处理
     * @return         是否成功
     */
    public static boolean autoZoomEye(Bitmap inBitmap, InterPoint interp, float xzoom, float eyesmax, float fdegree, float waiweicanshu,
    		int mode) {
    	// A null bitmap is logged at info level and returns false.
    	if (inBitmap == null) {
    		NDebug.i(NDebug.TAG, "effectcore autoZoomEye bitmap is null.");
    		return false;
    	}
        // A null interp returns false silently, with no log, because interp is not recomputed on
        // this path. The inBitmap test is always true here.
        if (inBitmap != null && interp != null) {
        	long start = System.currentTimeMillis();
    		// eyesmax, fdegree and waiweicanshu reach native code unchecked. The javadoc ranges
    		// are 0.5 to 1.0, 0.0 to 1.0 and 0.5 to 1.5.
    		boolean isOK =nativeAutoZoomEye_bitmap(inBitmap, interp.nativeInstance(), xzoom, eyesmax, fdegree, waiweicanshu, mode);
    		long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoZoomEye(" + inBitmap.getWidth() + "*" 
            			+ inBitmap.getHeight() + ") use" + (end - start) + " ms");
            return isOK;
        }
        return false;
    }
    
    
    
    /**
     * 放大局部图像的处理，该图像应为某个部位的截图，其他地方的alpha值应该设为255
     * @param inBitmap 输入的位图，该位图应为人脸局部图像（RGBA），处理结果直接写入到此位图中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param xzoom    强度值xzoom （0~1，数字越大，眼睛增强的效果越明显）
     * @param mode	          = 0使用低版本的代码处理
     * 						  = 1使用高版本的代码处理
     * @return         是否成功
     */
    public static boolean autoZoomEye(Bitmap inBitmap, InterPoint interp, float xzoom, int mode) {
        // Defaults are eyesMax 0.90, fdegree 0.2 and waiweicanshu 1.0. Note that the argument
        // order here is eyesmax, then degree, then waiwei.
        return autoZoomEye(inBitmap, interp, xzoom, DEFAULT_EYEMAX, DEFAULT_DEGREE, DEFAULT_WAIWEI, mode);
    }

    /**
     * 放大局部图像的处理，参数从字典中读取
     * @param inBitmap 输入的位图，该位图应为人脸局部图像（RGBA），处理结果直接写入到此位图中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param params   参数字典，包含eyesMax、fdegree、waiweicanshu
     * @param xzoom    强度值xzoom
     * @return         是否成功
     */
    public static boolean autoZoomEye(Bitmap inBitmap, InterPoint interp, MteDict params, float xzoom) {
        // Dictionary form with mode fixed to 0.
        return autoZoomEye(inBitmap, interp, params, xzoom, 0);
    }

    /**
     * 放大局部图像的处理，参数从字典中读取
     * @param inBitmap 输入的位图，该位图应为人脸局部图像（RGBA），处理结果直接写入到此位图中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param params   参数字典，包含eyesMax、fdegree、waiweicanshu
     * @param xzoom    强度值xzoom
     * @param mode	          = 0使用低版本的代码处理
     * 						  = 1使用高版本的代码处理
     * @return         是否成功
     */
    public static boolean autoZoomEye(Bitmap inBitmap, InterPoint interp, MteDict params, float xzoom, int mode) {
    	// A null dictionary returns false without logging.
    	if (params == null) {
    		return false;
    	}
    	// The keys are case-sensitive: "eyesMax" with a capital M, while the method parameter is
    	// spelled eyesmax. xzoom is not read from the dictionary.
    	float eyesMax = params.floatValueForKey("eyesMax");
    	float fdegree = params.floatValueForKey("fdegree");
    	float waiweicanshu = params.floatValueForKey("waiweicanshu");
    	NDebug.i("info: autoZoomEye params: eyesMax = " + eyesMax + "; fdegree = " + fdegree
    			+ "; waiweicanshu = " + waiweicanshu);
    	// Null checks on the bitmap and interp happen in the delegate.
    	return autoZoomEye(inBitmap, interp, xzoom, eyesMax, fdegree, waiweicanshu, mode);
    }

    /**
     * 同autoZoomEye方法，只是传入的图像是把数据放到一个native对象中的
     * @param inBitmap 输入的图像，处理结果直接写入到此图像中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param xzoom    强度值xzoom
     * @return         是否成功
     */
    public static boolean autoZoomEye(NativeBitmap inBitmap, InterPoint interp, float xzoom) {
        // NativeBitmap form using mode 0 and the default zoom parameters.
        return autoZoomEye(inBitmap, interp, xzoom, 0);
    }

    /**
     * 同autoZoomEye方法，只是传入的图像是把数据放到一个native对象中的
     * @param inBitmap 输入的图像，处理结果直接写入到此图像中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param xzoom    强度值xzoom
     * @param eyesmax  放大所限制的最大倍数
     * @param fdegree 	镜面放大的范围
     * @param waiweicanshu 镜面放大的控制
     * @return         是否成功
     */
    public static boolean autoZoomEye(NativeBitmap inBitmap, InterPoint interp, float xzoom, float eyesmax, float fdegree, float waiweicanshu) {
        // Explicit-parameter NativeBitmap form with mode fixed to 0.
        return autoZoomEye(inBitmap, interp, xzoom, eyesmax, fdegree, waiweicanshu, 0);
    }

    /**
     * 同autoZoomEye方法，只是传入的图像是把数据放到一个native对象中的
     * @param inBitmap 输入的图像，处理结果直接写入到此图像中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param xzoom    强度值xzoom
     * @param eyesmax  放大所限制的最大倍数
     * @param fdegree 	镜面放大的范围
     * @param waiweicanshu 镜面放大的控制
     * @param mode	          = 0使用低版本的代码处理
     * 						  = 1使用高版本的代码处理
     * @return         是否成功
     */
    public static boolean autoZoomEye(NativeBitmap inBitmap, InterPoint interp, float xzoom, float eyesmax, float fdegree, float waiweicanshu,
    		int mode) {
    	// A null image is logged and refused.
    	if (inBitmap == null) {
    		NDebug.i(NDebug.TAG, "effectcore autoZoomEye bitmap is null.");
    		return false;
    	}
        // A null interp returns false with no log. The image test is always true at this point.
        if (inBitmap != null && interp != null) {
        	long start = System.currentTimeMillis();
    		boolean isOK =nativeAutoZoomEye(inBitmap.nativeInstance(), interp.nativeInstance(), xzoom, eyesmax, fdegree, waiweicanshu, mode);
    		long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoZoomEye(" + inBitmap.getWidth() + "*" 
            			+ inBitmap.getHeight() + ") use" + (end - start) + " ms");
            return isOK;
        }
        return false;
    }

    /**
     * 同autoZoomEye方法，只是传入的图像是把数据放到一个native对象中的
     * @param inBitmap 输入的图像，处理结果直接写入到此图像中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param xzoom    强度值xzoom
     * @param mode	          = 0使用低版本的代码处理
     * 						  = 1使用高版本的代码处理
     * @return         是否成功
     */
    public static boolean autoZoomEye(NativeBitmap inBitmap, InterPoint interp, float xzoom, int mode) {
        // Uses the same defaults as the Bitmap overload: 0.90, 0.2 and 1.0.
        return autoZoomEye(inBitmap, interp, xzoom, DEFAULT_EYEMAX, DEFAULT_DEGREE, DEFAULT_WAIWEI, mode);
    }

    /**
     * 同autoZoomEye方法，参数从字典中读取
     * @param inBitmap 输入的图像，处理结果直接写入到此图像中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param params   参数字典，包含eyesMax、fdegree、waiweicanshu
     * @param xzoom    强度值xzoom
     * @return         是否成功
     */
    public static boolean autoZoomEye(NativeBitmap inBitmap, InterPoint interp, MteDict params, float xzoom) {
        // Dictionary form with mode fixed to 0.
        return autoZoomEye(inBitmap, interp, params, xzoom, 0);
    }

    /**
     * 同autoZoomEye方法，参数从字典中读取
     * @param inBitmap 输入的图像，处理结果直接写入到此图像中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param params   参数字典，包含eyesMax、fdegree、waiweicanshu
     * @param xzoom    强度值xzoom
     * @param mode	          = 0使用低版本的代码处理
     * 						  = 1使用高版本的代码处理
     * @return         是否成功
     */
    public static boolean autoZoomEye(NativeBitmap inBitmap, InterPoint interp, MteDict params, float xzoom, int mode) {
    	// A null dictionary returns false without logging.
    	if (params == null) {
    		return false;
    	}
    	float eyesMax = params.floatValueForKey("eyesMax");
    	float fdegree = params.floatValueForKey("fdegree");
    	float waiweicanshu = params.floatValueForKey("waiweicanshu");
    	NDebug.i("info: autoZoomEye params: eyesMax = " + eyesMax + "; fdegree = " + fdegree
    			+ "; waiweicanshu = " + waiweicanshu);
    	return autoZoomEye(inBitmap, interp, xzoom, eyesMax, fdegree, waiweicanshu, mode);
    }
    
    /**
     * 放大处理
     * @param 	pkImage	RGBA输入的图像
	 * @param 	point    缩放的中心点
	 * @param 	xzoom    放大强度
     * @param 	mode	 使用什么规则进行运算
     *          = 0使用低版本的代码
     *          = 1使用高版本的代码
     */
    public static boolean renderProc(Bitmap pkImage, PointF point, float xzoom, int mode) {
    	// A null image is logged and refused. A null point also returns false, but without a log.
    	if (pkImage == null) {
    		NDebug.i(NDebug.TAG, "effectcore renderProc bitmap is null.");
    		return false;
    	}
    	// Timing starts before the point check, but it is logged only when native code runs.
    	long start = System.currentTimeMillis();
    	if (pkImage != null && point != null) {
    		// point.x and point.y are passed straight through as the zoom centre. No conversion is
    		// done here.
    		boolean isOK =nativeZoomEye_bitmap(pkImage, point.x, point.y, xzoom, mode);
    		long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore ZoomEye(" + pkImage.getWidth() + "*" 
            		+ pkImage.getHeight() + ") use" + (end - start) + " ms");
            return isOK;
    	} else {
    		return false;
    	}
    }
    
    
    /**
     * 同renderProc方法，只是传入的图像是把数据放到一个native对象中的
     * @param 	pkImage	RGBA输入的图像
	 * @param 	point    缩放的中心点
	 * @param 	xzoom    放大强度
     * @param 	mode	 使用什么规则进行运算
     *          = 0使用低版本的代码
     *          = 1使用高版本的代码
     */
    public static boolean renderProc(NativeBitmap pkImage, PointF point, float xzoom, int mode) {
    	// The same null handling as the Bitmap renderProc: a null image logs, a null point returns
    	// false silently.
    	if (pkImage == null) {
    		NDebug.i(NDebug.TAG, "effectcore renderProc bitmap is null.");
    		return false;
    	}
    	long start = System.currentTimeMillis();
    	if (pkImage != null && point != null) {
    		// The centre coordinates are passed as given, with no conversion.
    		boolean isOK =nativeZoomEye(pkImage.nativeInstance(), point.x, point.y, xzoom, mode);
    		long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore ZoomEye(" + pkImage.getWidth() + "*" 
            		+ pkImage.getHeight() + ") use" + (end - start) + " ms");
            return isOK;
    	} else {
    		return false;
    	}
    }
    
    /**
     * bitmap接口
     * @param 	inBitmap	RGBA输入的图像
	 * @param 	centerXPercent 缩放中心点x
	 * @param 	centerYPercent 缩放中心点y
     * @param 	zoomScale 放大强度
     * @param 	mode	 使用什么规则进行运算
     */
    private static native boolean nativeZoomEye_bitmap(Bitmap inBitmap, float centerXPercent, float centerYPercent,float zoomScale, int mode);
    /**
     * NativeBitmap接口
     * @param 	inNativeBitmap	RGBA输入的图像
	 * @param 	centerXPercent 缩放中心点x
	 * @param 	centerYPercent 缩放中心点y
     * @param 	zoomScale 放大强度
     * @param 	mode	 使用什么规则进行运算
     */
    private static native boolean nativeZoomEye(long inNativeBitmap, float centerXPercent, float centerYPercent, float zoomScale, int mode);
    
    //============================================ 美大眼（多匹配版本） ============================================//
    
    /**
     * 美大眼处理
     * @param image 输入的位图，该位图应为人脸局部图像（RGBA），处理结果直接写入到此位图中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param xzoom    强度值xzoom （0~1，增强 数字越大，眼睛增强的效果越明显）
     * @return         是否成功
     */
    public static boolean autoZoomEyeMultiple(NativeBitmap image, InterPoint interp, float xzoom) {
        // Uses the same DEFAULT_* zoom values as autoZoomEye. This variant takes no mode argument.
        return autoZoomEyeMultiple(image, interp, xzoom, DEFAULT_EYEMAX, DEFAULT_DEGREE, DEFAULT_WAIWEI );
    }
    
    /**
     * 美大眼处理
     * @param image 输入的位图，该位图应为人脸局部图像（RGBA），处理结果直接写入到此位图中
     * @param interp   根据人脸数据后处理得出的一些变量，包含关键点等
     * @param xzoom    强度值xzoom （0~1，增强 数字越大，眼睛增强的效果越明显）
     * @param eyesmax  放大所限制的最大倍数 范围（0.5~1.0）
     * @param degree   镜面放大的范围，从内部到外部，以角度为单位 范围（0.0~1.0）
     * @param waiwei   镜面放大的控制，从中心到外部，数字越小越放大倍数变化越快 范围（0.5~1.5）
     * @return         是否成功
     */
    public static boolean autoZoomEyeMultiple(NativeBitmap image, InterPoint interp, float xzoom, float eyesmax, float degree, float waiwei) {
    	// A null image logs and returns false. A null interp returns false silently.
    	if (image == null) {
    		NDebug.i(NDebug.TAG, "effectcore autoZoomEyeMultiple bitmap is null.");
    		return false;
    	}
        if (image != null && interp != null) {
        	long start = System.currentTimeMillis();
    		// There is no mode parameter, so the native multiple-match routine chooses its own
    		// processing rule.
    		boolean isOK =nativeAutoZoomEyeMultiple(image.nativeInstance(), interp.nativeInstance(), xzoom, eyesmax, degree, waiwei);
    		long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoZoomEyeMultiple(" + image.getWidth() + "*" 
            			+ image.getHeight() + ") use" + (end - start) + " ms");
            return isOK;
        }
        return false;
    }  
    
    // ============================ 美大眼 ============================ //
    /**
     * NativeBitmap接口
     */
    private static native boolean nativeAutoZoomEye(long inNativeBitmap, long inNativeInterp, float xzoom, float eyesmax, float degree, float waiwei, int mode);
    
    // ============================ 美大眼一键自动处理（多匹配版本） ============================ //
    /**
     * NativeBitmap接口
     */
    private static native boolean nativeAutoZoomEyeMultiple(long inNativeBitmap, long inNativeInterp, float xzoom, float eyesmax, float degree, float waiwei);

    private static native boolean nativeAutoZoomEye_bitmap(Bitmap inBitmap, long inNativeInterp, float xzoom, float eyesmax, float degree, float waiwei,
    		int mode);
}
