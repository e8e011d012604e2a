package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 眼睛增亮效果
 */
public class EyeBrightProcessor extends NativeBaseClass {

    /**
     * Default radius for brightProc. Its javadoc gives a usable range of 12 to 32.
     */
    public final static int DEFAULT_BRIGHT_RADIUS = 16;
    /**
     * Default intensity for brightProc. Its javadoc gives a usable range of 2 to 8.
     */
    public final static int DEFAULT_BRIGHT_INTENSITY = 5;
    
    /**
     * Both pupil-darkening defaults are zero, so the default Ostu overloads pass zero for the
     * darken-pupil size and value.
     */
    public final static float DEFAULT_DARKENPUPIL_SIZE	= 0.0f;
    public final static float DEFAULT_DARKENPUPIL_VALUE	= 0.0f;
	
    /**
     * These defaults feed only the autoBrightEyeOstu overloads that take a mode but no explicit
     * tuning values.
     */
    public final static float DEFAULT_WHITEEYES	= 30;
    public final static float DEFAULT_WHITECLEAN = 60;
    public final static float DEFAULT_WHITEAREA	= 73;
    public final static float DEFAULT_IRISBRIGHT = 34;

    /**
     * Detail defaults are passed through to native code as they are. They are not scaled or
     * clamped here.
     */
    public final static float DEFAULT_DETAILALPHA = 1.2f;
    public final static float DEFAULT_DETAILEMPHASIS = 3.0f;
    public final static float DEFAULT_DETAILSMOOTH	= 0.5f;
	
    
    
    //============================================ 自动增亮 ============================================//
    
    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param inBitmap 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等，如果为null，则系统会重新计算
     * @param kval	单位保留
     * @return 是否成功
     */
    public static boolean autoBrightEye(Bitmap inBitmap, FaceData facedata, InterPoint interp, float kval) {
        // Timing starts before the null check, but it is logged only when the native call actually
        // runs.
        long start = System.currentTimeMillis();
        if (inBitmap != null) {
            // A null facedata or interp is sent as handle 0 rather than rejected. The javadoc says
            // native code recomputes interp when it is missing.
            boolean result = nativeAutoBrightEye_bitmap(inBitmap, facedata != null ? facedata.nativeInstance() : 0,
                        interp != null ?interp.nativeInstance() : 0, kval);
            long end = System.currentTimeMillis();
            // Logs the elapsed time for every successful or failed native run. Only a null bitmap
            // skips this log.
            NDebug.i(NDebug.TAG, "effectcore autoBrightEye(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + (end - start) + " ms");
            return result;
        } else {
            // A null bitmap is the only input this overload rejects. It logs and returns false
            // without calling native code.
            NDebug.e(NDebug.TAG, "ERROR:EyeBrightProcessor autoBrightEye,input bitmap is null");
        }
        return false;
    }

    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等
     * @return 是否成功
     */
    public static boolean autoBrightEye(NativeBitmap image, FaceData facedata, InterPoint interp,float kval)  {
        long start = System.currentTimeMillis();
        if (image != null) {
            // Same null handling as the Bitmap overload: a missing facedata or interp becomes
            // handle 0, and only a null image is refused.
            boolean result=nativeAutoBrightEye(image.nativeInstance(), facedata != null ? facedata.nativeInstance() : 0, interp!=null?interp.nativeInstance():0,kval);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoBrightEye(" + image.getWidth() + "*" + image.getHeight() + ") use" + (end - start) + " ms");
            return result;
        } else {
            NDebug.e(NDebug.TAG, "ERROR:EyeBrightProcessor autoBrightEye,input bitmap is null");
        }
        return false;
    }

    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等
     * @param pointCount 瞳孔的关键点个数
     * @param radius
     * @param kval
     * @return 是否成功
     */
    public static boolean autoBrightEye(NativeBitmap image, FaceData facedata, InterPoint interp, 
    		int pointCount, float radius, float kval) {
        long start = System.currentTimeMillis();
        if (image != null) {
            // pointCount and radius go to native code unchecked. Callers must keep them in
            // whatever range the native side accepts.
            boolean result = nativeAutoBrightEyeWithRadiusAndPointCount(image.nativeInstance(), facedata != null ? facedata.nativeInstance() : 0,
                        interp != null ?interp.nativeInstance() : 0 , pointCount, radius, kval );
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoBrightEye(" + image.getWidth() + "*" + image.getHeight() + ") use" + (end - start) + " ms");
            return result;
        } else {
            NDebug.e(NDebug.TAG, "ERROR:EyeBrightProcessor autoBrightEye,input bitmap is null");
        }
        return false;
    }

    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等
     * @param params  参数字典，包含瞳孔关键点个数pointCount和半径radius等信息
     * @return 是否成功
     */
    public static boolean autoBrightEye(NativeBitmap image, FaceData facedata, InterPoint interp, 
    		MteDict params, float kval) {
    	// A null dictionary returns false without logging, unlike a null image, which logs an
    	// error further down.
    	if (params == null) {
    		return false;
    	}
    	// Only pointCount and radius are read. Any other keys in params are ignored by this
    	// overload.
    	int pointCount = params.intValueForKey("pointCount");
    	float radius =  params.floatValueForKey("radius");
    	NDebug.i("info: autoBrightEye params: pointCount = " + pointCount + "; radius = " + radius);
    	// kval comes from the argument, not from the dictionary.
    	return autoBrightEye(image, facedata, interp, pointCount, radius, kval);
    }
    
    //============================================ 自动Ostu增亮 ============================================//
    
    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等，如果为null，则系统会重新计算
     * @param kval 集成自动增亮产品使用
     * @return 是否成功
     */
    public static boolean autoBrightEyeOstu(Bitmap image, FaceData facedata, InterPoint interp, float kval) {
        // Delegates with mode 0, which the javadoc describes as the colour-preserving mode.
        return autoBrightEyeOstu(image, facedata, interp, kval, 0);
    }

    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等，如果为null，则系统会重新计算
     * @param kval 集成自动增亮产品使用
     * @param darkenPupilSize		瞳孔变黑范围大小
     * @param darkenPupilValue		瞳孔变黑明暗程度
     * @param whiteEyes				眼白亮度
     * @param whiteClean			眼白干净度
     * @param whiteArea				眼白范围
     * @param irisBright			虹膜亮度
     * @param detailAlpha			原图保留度
     * @param detailEmphasis		细节锐度
     * @param detailSmooth			细节柔和度
     *
     * @return
     */
    public static boolean autoBrightEyeOstu(Bitmap image, FaceData facedata, InterPoint interp, float kval,
    		float darkenPupilSize, float darkenPupilValue, float whiteEyes, float whiteClean, float whiteArea, 
    		float irisBright, float detailAlpha, float detailEmphasis, float detailSmooth) {
        // The explicit-parameter form without mode also fixes mode to 0.
        return autoBrightEyeOstu(image, facedata, interp, kval, darkenPupilSize, darkenPupilValue
        		,whiteEyes, whiteClean ,whiteArea,irisBright,detailAlpha,detailEmphasis,detailSmooth,0);
    }
    
    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等，如果为null，则系统会重新计算
     * @param kval 集成自动增亮产品使用
     * @param darkenPupilSize		瞳孔变黑范围大小
     * @param darkenPupilValue		瞳孔变黑明暗程度
     * @param whiteEyes				眼白亮度
     * @param whiteClean			眼白干净度
     * @param whiteArea				眼白范围
     * @param irisBright			虹膜亮度
     * @param detailAlpha			原图保留度
     * @param detailEmphasis		细节锐度
     * @param detailSmooth			细节柔和度
     * @param mode					是否保色(0可以保色，1不可以保色)
     *
     * @return
     */
    public static boolean autoBrightEyeOstu(Bitmap image, FaceData facedata, InterPoint interp, float kval,
    		float darkenPupilSize,float darkenPupilValue ,float whiteEyes,float whiteClean,
    		float whiteArea, float irisBright, float detailAlpha, float detailEmphasis, float detailSmooth, int mode){
    	long start = System.currentTimeMillis();
        boolean result = false;
        // Unlike autoBrightEye, the Ostu path needs facedata and interp as well as the image. If
        // either is null it logs and returns false, and it never passes handle 0.
        if (image != null && facedata != null && interp != null) {
        	result = nativeAutoBrightEyeOstu_bitmap(image, facedata.nativeInstance(), interp.nativeInstance(),kval,darkenPupilSize, darkenPupilValue
            		,whiteEyes, whiteClean ,whiteArea,irisBright,detailAlpha,detailEmphasis,detailSmooth,mode);
        } else {
        	// This one message covers a null image, facedata or interp, so the text names only the
        	// bitmap even when another argument is missing.
        	NDebug.e(NDebug.TAG, "ERROR:autoBrightEyeOstu autoBrightEye,input bitmap is null");
        }
        return result;
    }
    
    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等，如果为null，则系统会重新计算
     * @param kval 集成自动增亮产品使用

     * @param mode					是否保色(0可以保色，1不可以保色)
     *
     * @return
     */
    public static boolean autoBrightEyeOstu(Bitmap image, FaceData facedata, InterPoint interp, float kval, int mode){
    	// Fills every tuning value from the DEFAULT_* constants and keeps only the caller's kval
    	// and mode.
    	return autoBrightEyeOstu(image, facedata, interp, kval,
    			DEFAULT_DARKENPUPIL_SIZE, DEFAULT_DARKENPUPIL_VALUE, 
    			DEFAULT_WHITEEYES, DEFAULT_WHITECLEAN ,DEFAULT_WHITEAREA,DEFAULT_IRISBRIGHT,
        		DEFAULT_DETAILALPHA,DEFAULT_DETAILEMPHASIS, DEFAULT_DETAILSMOOTH,mode);
    }
    
    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等，如果为null，则系统会重新计算
     * @param params 参数字典，包含下面的参数
     * 						darkenPupilSize		瞳孔变黑范围大小
     * 						darkenPupilValue	瞳孔变黑明暗程度
     * 						whiteEyes			眼白亮度
     * 						whiteClean			眼白干净度
     * 						whiteArea			眼白范围
     * 						irisBright			虹膜亮度
     * 						detailAlpha			图像细节混合度(alpha)
     * 						detailEmphasis		图像细节增强
     * 						detailSmooth		图像细节磨皮
     * @return 
     */
    public static boolean autoBrightEyeOstu(Bitmap image, FaceData facedata, InterPoint interp, 
    		MteDict params,float kval) {
        // Dictionary form with mode fixed to 0.
        return autoBrightEyeOstu(image, facedata, interp, params, kval, 0);
    }

    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等，如果为null，则系统会重新计算
     * @param params 参数字典，包含darkenPupilSize、darkenPupilValue、whiteEyes等参数
     * @param kval 集成自动增亮产品使用
     * @param mode					是否保色(0可以保色，1不可以保色)
     * @return 是否成功
     */
    public static boolean autoBrightEyeOstu(Bitmap image, FaceData facedata, InterPoint interp, 
    		MteDict params,float kval ,int mode) {
    	// A null dictionary returns false before any null check on image, facedata or interp.
    	if (params == null) {
    		return false;
    	}
    	// Each of the nine tuning values is read by key name. The keys must match these spellings
    	// exactly, because the DEFAULT_* constants are not used as a fallback here.
    	float darkenPupilSize = params.floatValueForKey("darkenPupilSize");
    	float darkenPupilValue = params.floatValueForKey("darkenPupilValue");
    	float whiteEyes = params.floatValueForKey("whiteEyes");
    	float whiteClean = params.floatValueForKey("whiteClean");
    	float whiteArea = params.floatValueForKey("whiteArea");
    	float irisBright = params.floatValueForKey("irisBright");
    	float detailAlpha = params.floatValueForKey("detailAlpha");
    	float detailEmphasis = params.floatValueForKey("detailEmphasis");
    	float detailSmooth = params.floatValueForKey("detailSmooth");
    	
    	// Hands off to the full overload, which does the null checks on image, facedata and
    	// interp.
    	return autoBrightEyeOstu(image, facedata, interp, kval,darkenPupilSize, darkenPupilValue
        		,whiteEyes, whiteClean ,whiteArea,irisBright,detailAlpha,detailEmphasis,detailSmooth,mode);
    }

    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等
     * @param kval 集成自动增亮产品使用
     * @return 是否成功
     */
    public static boolean autoBrightEyeOstu(NativeBitmap image, FaceData facedata, InterPoint interp, float kval) {
        // NativeBitmap form with mode fixed to 0.
        return autoBrightEyeOstu(image, facedata, interp, kval, 0);
    }

    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等
     * @param kval 集成自动增亮产品使用
     * @param darkenPupilSize		瞳孔变黑范围大小
     * @param darkenPupilValue		瞳孔变黑明暗程度
     * @param whiteEyes				眼白亮度
     * @param whiteClean			眼白干净度
     * @param whiteArea				眼白范围
     * @param irisBright			虹膜亮度
     * @param detailAlpha			原图保留度
     * @param detailEmphasis		细节锐度
     * @param detailSmooth			细节柔和度
     * @return 是否成功
     */
    public static boolean autoBrightEyeOstu(NativeBitmap image, FaceData facedata, InterPoint interp, float kval, 
    		float darkenPupilSize,float darkenPupilValue ,float whiteEyes, float whiteClean,float whiteArea,
    		float irisBright, float detailAlpha, float detailEmphasis, float detailSmooth){
        // Explicit-parameter NativeBitmap form with mode fixed to 0.
        return autoBrightEyeOstu(image, facedata, interp, kval, darkenPupilSize, darkenPupilValue
        		,whiteEyes, whiteClean ,whiteArea,irisBright,detailAlpha,detailEmphasis,detailSmooth,0);
    }
    
    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等
     * @param kval 集成自动增亮产品使用;
     * @param darkenPupilSize		瞳孔变黑范围大小
     * @param darkenPupilValue		瞳孔变黑明暗程度
     * @param whiteEyes				眼白亮度
     * @param whiteClean			眼白干净度
     * @param whiteArea				眼白范围
     * @param irisBright			虹膜亮度
     * @param detailAlpha			原图保留度
     * @param detailEmphasis		细节锐度
     * @param detailSmooth			细节柔和度
     * @param mode					是否保色(0可以保色，1不可以保色)
     * @return 是否成功
     */

    public static boolean autoBrightEyeOstu(NativeBitmap image, FaceData facedata, InterPoint interp, float kval, 
    		float darkenPupilSize,float darkenPupilValue ,float whiteEyes, float whiteClean,float whiteArea,
    		float irisBright, float detailAlpha, float detailEmphasis, float detailSmooth, int mode) {
        long start = System.currentTimeMillis();
        boolean result = false;
        // The same three-way requirement as the Bitmap Ostu path: image, facedata and interp must
        // all be non-null.
        if (image != null && facedata != null && interp != null) {
        	result = nativeAutoBrightEyeOstu(image.nativeInstance(), facedata.nativeInstance(), interp.nativeInstance(), kval,
            		darkenPupilSize, darkenPupilValue
            		,whiteEyes, whiteClean ,whiteArea,irisBright,detailAlpha,detailEmphasis,detailSmooth,mode);
            
        } else {
        	// One shared error message for any of the three missing inputs.
        	NDebug.e(NDebug.TAG, "ERROR:autoBrightEyeOstu_bitmap autoBrightEye,input bitmap is null");
        }
        return result;
    }
    
    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等
     * @param kval 集成自动增亮产品使用
     * @param mode					是否保色(0可以保色，1不可以保色)
     * @return 是否成功
     */

    public static boolean autoBrightEyeOstu(NativeBitmap image, FaceData facedata, InterPoint interp, float kval, int mode) {
    // Uses the DEFAULT_* tuning constants, with the caller's kval and mode.
    return autoBrightEyeOstu(image, facedata, interp, kval,
    		DEFAULT_DARKENPUPIL_SIZE, DEFAULT_DARKENPUPIL_VALUE, 
    		DEFAULT_WHITEEYES, DEFAULT_WHITECLEAN ,DEFAULT_WHITEAREA,DEFAULT_IRISBRIGHT,
    		DEFAULT_DETAILALPHA,DEFAULT_DETAILEMPHASIS, DEFAULT_DETAILSMOOTH,mode);
    }
    /**
     * 对图像进行自动增亮处理，注意，facedata中可能需加上fname
     * 
     * @param image 输入的位图，可以是GPUImage导入的一张RGB图像，增亮处理将在此图像上直接进行
     * @param facedata 人脸数据
     * @param interp 根据人脸数据后处理得出的一些变量，包含关键点等
     * @param params 参数字典，包含darkenPupilSize、darkenPupilValue、whiteEyes等参数
     * @param kval 集成自动增亮产品使用 
     * @param mode					是否保色(0可以保色，1不可以保色)
     * @return 是否成功
     */
    public static boolean autoBrightEyeOstu(NativeBitmap image, FaceData facedata, InterPoint interp, 
    		MteDict params,float kval ,int mode) {
    	// A null dictionary returns false without logging.
    	if (params == null) {
    		return false;
    	}
    	// Key names must match exactly. There is no fallback to the DEFAULT_* constants.
    	float darkenPupilSize = params.floatValueForKey("darkenPupilSize");
    	float darkenPupilValue = params.floatValueForKey("darkenPupilValue");
    	float whiteEyes = params.floatValueForKey("whiteEyes");
    	float whiteClean = params.floatValueForKey("whiteClean");
    	float whiteArea = params.floatValueForKey("whiteArea");
    	float irisBright = params.floatValueForKey("irisBright");
    	float detailAlpha = params.floatValueForKey("detailAlpha");
    	float detailEmphasis = params.floatValueForKey("detailEmphasis");
    	float detailSmooth = params.floatValueForKey("detailSmooth");
    	
    	return autoBrightEyeOstu(image, facedata, interp, kval,darkenPupilSize, darkenPupilValue
        		,whiteEyes, whiteClean ,whiteArea,irisBright,detailAlpha,detailEmphasis,detailSmooth,mode);
    }

    /**
     * Dictionary form without mode. It delegates with mode 0.
     */
    public static boolean autoBrightEyeOstu(NativeBitmap image, FaceData facedata, InterPoint interp, 
    		MteDict params,float kval ) {
    	return autoBrightEyeOstu (image, facedata, interp, params, kval , 0);
    }
    
    //============================================ 手动增亮 ============================================//
    
    /**
     * 对一块图像进行手动处理增亮调整，注意，该图像应为某个部位的截图，其他地方的alpha值应该设为255（未增益数据）
     * @param inBitmap 	输入的位图，该位图应为人脸局部图像，处理结果直接写入到此位图中
     * @param radius 	算法半径（range:[12-32]）， 默认值为16，数值越大，处理的范围越大，对效果产生积极影响，但处理时间增加
     * @param intensity 增亮强度	（range:[2-8]），默认值为5 
     * @return 是否成功
     */
    public static boolean brightProc(Bitmap inBitmap, int radius, int intensity) {
        // Timing starts before the null check but is logged only after the native call.
        long start = System.currentTimeMillis();
        if (inBitmap != null) {
            // radius and intensity are passed unchecked. The documented ranges are 12 to 32 and 2
            // to 8.
            boolean result = nativeBrightEye_bitmap(inBitmap, radius, intensity);
            final long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore brightProc(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + (end - start) + " ms");

            return result;
        } else {
            NDebug.e(NDebug.TAG, "ERROR:EyeBrightProcessor brightProc,input bitmap is null");
        }

        return false;
    }
    
    /**
     * 对一块图像进行手动处理增亮调整，注意，该图像应为某个部位的截图，其他地方的alpha值应该设为255（未增益数据）
     * @param inBitmap 	输入的位图，该位图应为人脸局部图像，处理结果直接写入到此位图中
     * @param params 	参数字典，包含radius、intensity等信息
     * @return 			是否成功
     */
    public static boolean brightProc(Bitmap inBitmap, MteDict params) {
    	// A null dictionary returns false. A null bitmap is caught by the delegate, which logs it.
    	if (params != null) {
    		// radius and intensity are read as ints, so the dictionary must hold them under these
    		// exact keys.
    		int radius = params.intValueForKey("radius");
        	int intensity = params.intValueForKey("intensity");
        	return brightProc(inBitmap, radius, intensity);
    	}
    	return false;
    }
    
    /**
     * 对一块图像进行手动处理增亮调整，注意，该图像应为某个部位的截图，其他地方的alpha值应该设为255（未增益数据）
     * @param inBitmap 	输入的位图，该位图应为人脸局部图像，处理结果直接写入到此位图中
     * @param radius 	算法半径（range:[12-32]）， 默认值为16，数值越大，处理的范围越大，对效果产生积极影响，但处理时间增加
     * @param intensity 增亮强度	（range:[2-8]），默认值为5 
     * @return 是否成功
     */
    public static boolean brightProc(NativeBitmap inBitmap, int radius, int intensity) {
        // NativeBitmap counterpart of the Bitmap brightProc, with the same null handling and
        // timing.
        long start = System.currentTimeMillis();
        if (inBitmap != null) {
            // Passes the native handle of the image rather than the Java object.
            boolean result = nativeBrightEye(inBitmap.nativeInstance(), radius,intensity);
            final long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore brightProc(" + inBitmap.getWidth() + "*" + 
            						inBitmap.getHeight() + ") use" + (end - start) + " ms");

            return result;
        } else {
            NDebug.e(NDebug.TAG, "ERROR:EyeBrightProcessor brightProc,input bitmap is null");
        }

        return false;
    }
    
    /**
     * 对一块图像进行手动处理增亮调整，注意，该图像应为某个部位的截图，其他地方的alpha值应该设为255（未增益数据）
     * @param inBitmap 输入的位图，该位图应为人脸局部图像，处理结果直接写入到此位图中	
     * @param params 	参数字典，包含radius、intensity等信息
     * @return  是否成功
     */
    public static boolean brightProc(NativeBitmap inBitmap, MteDict params) {
    	// A null dictionary returns false before the image is checked.
    	if (params != null) {
    		final int radius = params.intValueForKey("radius");
        	final int intensity = params.intValueForKey("intensity");
        	return brightProc(inBitmap, radius, intensity);
    	}
    	return false;
    }
    
    // ============================ 增亮 ============================ //
    /**
     * bitmap接口
     * @param inBitmap
     * @param radius
     * @param intensity
     * @return
     */
    private static native boolean nativeBrightEye_bitmap(Bitmap inBitmap, int radius, int intensity);
    
    /**
     * NativeBitmap接口
     */
    private static native boolean nativeBrightEye(long inNativeBitmap, int radius, int intensity);
    
    // ============================ 增亮一键自动处理 ============================ //
    /**
     * bitmap接口
     */
    private static native boolean nativeAutoBrightEye_bitmap(Bitmap inBitmap, long inNativeFaceData, long inNativeInterp, float kval);
    
    /**
     * NativeBitmap接口
     */
    private static native boolean nativeAutoBrightEye(long inNativeBitmap, long inNativeFaceData, long inNativeInterp, float kval);

    /**
     * NativeBitmap接口，可以设置bright采样的半径和瞳孔点
     */
    private static native boolean nativeAutoBrightEyeWithRadiusAndPointCount(long inNativeBitmap, long inNativeFaceData, long inNativeInterp,
            int pointCount,float radius, float kval);

    // ============================ 增效一键自动处理 ============================ //
    /**
     * bitmap接口
     */
    private static native boolean nativeAutoBrightEyeOstu_bitmap(Bitmap inBitmap, long inNativeFaceData, long inNativeInterp, float kval,
    		float darkenPupilSize,float darkenPupilValue ,float whiteEyes, float whiteClean,float whiteArea,
    		float irisBright, float detailAlpha, float detailEmphasis, float detailSmooth, int mode);
    
    /**
     * NativeBitmap接口
     */
    private static native boolean nativeAutoBrightEyeOstu(long inNativeBitmap, long inNativeFaceData, long inNativeInterp, float kval,
    		float darkenPupilSize,float darkenPupilValue ,float whiteEyes, float whiteClean,float whiteArea,
    		float irisBright, float detailAlpha, float detailEmphasis, float detailSmooth, int mode);
    
}
