/*
 * Wraps the native makeup surface for editing a still picture. The constructor initializes the
 * native config with a license file, then creates the surface and a setting with auto contrast
 * turned on. applyMakeup loads the picture and mask, reads makeup effects from a plist, assigns
 * them to faces, and asks the surface to render, passing each finished frame to the caller.
 * autoSkinBeauty and applyHairMask use the same surface. GL errors pass through a shared listener
 * to the callback stored by the last successful applyMakeup, and release destroys the surface.
 */
package com.renvozo.meitupic.modularcloudfilter.engine;

import android.content.Context;
import android.util.Log;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.MixingUtil;
import com.renvozo.makeup.core.MakeupJNIConfig;
import com.renvozo.makeup.core.MakeupRender;
import com.renvozo.makeup.core.MakeupSetting;
import com.renvozo.makeup.core.MakeupSurface;
import com.renvozo.makeup.core.MakingUpeffect;
import com.renvozo.makeup.plist.PListParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Android端美妆拍后编辑接口类
 * 接口提供美妆、自动美肤、染发效果。
 */

public class MakeupProcessor {


	//美妆
	private MakeupSurface surface = null;
	private Context context = null;
	//美妆及自动美肤参数
	private MakeupSetting setting = null;
	private MakeupCallback callback = null;

	/**
	 * Sends GL errors to whichever callback applyMakeup stored last; before any applyMakeup call
	 * they go nowhere.
	 */
	private MakeupRender.OnGLRunListener glRunListener = new MakeupRender.OnGLRunListener() {
		@Override
		public void onError(int errorCode) {
			if (callback != null){
				callback.onError4(errorCode);
			}
		}

		@Override
		public void onSurfaceCreated() {

		}
	};

	/**
	 * 美妆拍后edit处理接口回调协议
	 */
	public interface MakeupCallback{

		/***
		 *  每完成一帧美妆用此回调处理
		 */
		void onComplete(NativeBitmap retouchedImage);

		/**
		 * 美妆处理错误
		 * error_code 为 4 时表示plist中的效果为空
		 */

		void onError4(int errorCode);
	}

	/**
	 * Android美妆拍后接口类，提供美妆、自动美肤、染发功能。
	 * @param context
	 * @param licenseFilePath
	 */
	public MakeupProcessor(Context context, String licenseFilePath)  {

		this.context = context;
		MakeupJNIConfig.instance().ndkInit(context, licenseFilePath);
		//美妆
		surface = new MakeupSurface();
		//美妆及自动美肤参数
		setting= new MakeupSetting();
		setting.setAutoContrast(true);

	}

	/**
	 * Tries the plist as a file first and falls back to an asset at the same path. It returns null
	 * when neither opens, when parsing throws one of the caught exceptions, or when the list is
	 * empty, so callers get either a non-empty list or null.
	 */
	protected ArrayList<MakingUpeffect> parseEffects(String plistPath, Context context){
		InputStream source = null;

		File file = new File(plistPath);
		if (file.exists())
			try {
				source = new FileInputStream(plistPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		else
			try {
				source =  context.getAssets().open(plistPath);
			} catch (IOException e) {
				e.printStackTrace();
			}

		if(source == null){
			Log.e("MakeupProcessor", "failed to parse plist, could not find file: " + plistPath);
			return null;
		}

		ArrayList<MakingUpeffect> effect = null;
		try {
			effect= PListParser.Parser(source, plistPath,"");
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			if(source != null) {
				try {
					source.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return effect!= null && effect.size()>0?effect:null;
	}

	/**
	 * SDK使用完成后资源的释放。
	 */
	public void release(){
		if(surface != null)
			surface.onDestroy();
	}


	/**
	 * 染发接口
	 * @param mask 头发/身体/皮肤蒙版
	 */
	public void applyHairMask(NativeBitmap mask) {
		if(surface != null && mask != null){
			// The mask is set before requestRender so that the requested frame uses it.
			surface.setHairBodySkinMask(mask);
			surface.requestRender();
		}
	}

	/**
	 * 自动美肤接口
	 * @param image 美肤处理图片
	 * @param faceData 需要美肤的图片人脸位置信息
	 */
	public void autoSkinBeauty(NativeBitmap image,FaceData faceData) {
		if(surface != null && image != null && faceData != null) {
			// The listener is attached here too, so errors during skin processing reach the stored
			// callback.
			surface.setOnGLRunListener(glRunListener);
			surface.initFaceData(image, faceData);
			//美肤结果按0.68的比例混合回原图
			NativeBitmap retouchedImage = surface.autoSkinBeautyProcessor(image,setting);
			try {
				MixingUtil.alphaMix(image, retouchedImage, 0.68f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The retouched copy is recycled once the mix is done; an exception during mixing is
			// only printed.
			if (retouchedImage != null) {
				retouchedImage.recycle();
			}
		}
	}

	public void setMaterialDir2(String assetsPath)
	{
		MakeupJNIConfig.instance().setMaterialDir(assetsPath);
	}


	/**
	 *美妆处理接口
	 * @param src 待美妆处理图片
	 * @param mask  美妆蒙版图片
	 * @param faceData 需要美妆的图片人脸位置信息
	 * @param makeupeffectPlist 美妆Plist参数配置
	 * @param callback 美妆处理每帧回调接口
	 * @return 是否已提交美妆处理
	 */
	public boolean applyMakeup( NativeBitmap src, NativeBitmap mask, FaceData faceData, String makeupeffectPlist,MakeupCallback callback){

		if(surface != null && faceData != null && src != null && mask!= null && setting != null && makeupeffectPlist != null) {
			surface.setOnGLRunListener(glRunListener);
			surface.loadImage(src, mask, setting, null);

			// Parsing happens after loadImage, so a missing or empty plist returns false with the
			// image already loaded into the surface.
			ArrayList<MakingUpeffect> effects = parseEffects(makeupeffectPlist, context);
			if(effects == null)
				return false;

			int mod_count = effects.size();
			int mod_index = 0;
			// 人脸数多于效果数时循环使用效果
			for(int index = 0; index < faceData.getFaceCount(); index++, mod_index++){
				// Effects are reused in order when there are more faces than effects: 3 faces with
				// 2 effects get effects 0, 1, 0.
				if(mod_index >= mod_count) mod_index=0;
				MakingUpeffect effect = effects.get(mod_index);
				if(effect != null) {
					surface.setMuEffect(effect,index);
					// A stored alpha of -1 is replaced by 80.
					surface.setMuEffectAlpha(effect.getCurrentMuAlpha() == -1?80:effect.getCurrentMuAlpha(),index);
				}else if (callback != null){
					callback.onError4(4);
					return false;
				}
			}

			surface.updateMuEffect(new MakeupRender.RenderComplete() {
				@Override
				public void complete(NativeBitmap retouchedImage, long rgb) {
					if ( callback!=null) {
						callback.onComplete(retouchedImage);
					}
				}
			});
			// Stored after the render request, so GL errors reach this callback only from this
			// point on.
			this.callback = callback;
		}else{

			// return error
			return false;
		}
		return true;
	}
}
