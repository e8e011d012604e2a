/*
 * Pairs a native makeup-effect object with Java fields that mirror it. Each setter first passes
 * its value to the native instance through the handle from nativeCreate and then stores it in the
 * Java field, and the getters read only the Java copy. Face parts and effect parts are linked to
 * the native side by handing over each part's own native handle. setFacePartAlpha copies this
 * effect's min and max alpha ranges onto each face part, choosing the range by the part's type.
 * setWeight turns a render-type value into its position in a fixed order table. The native object
 * is released when the Java object is finalized.
 */
package com.renvozo.makeup.core;

import java.util.ArrayList;

public class MakingUpeffect{
	private static final String                 TAG                    = "MakingUpeffect";
	/**
	 * Handle returned by nativeCreate; every native call takes it, and finalize releases it
	 * through finalizer.
	 */
	protected final int                         nativeInstance;
	/** 粉底效果Min Alpha */
	private int                                 MinDefauleAlpha        = 0;
	/**眉毛效果Min Alpha*/
	private int                                 MinEyeBowAlpha         = 0;
	/** 眼影，眼线，眼妆效果Min Alpha */
	private int                                 MinEyeAlpha            = 0;
	/** 唇，唇彩，唇妆效果 Min Alpha */
	private int                                 MinMouthAlpha          = 0;
	/** 磨皮美白效果Min Alpha */
	private int                                 MinBeautiAlpha         = 0;
	/** 眼洞效果Min Alpha*/
	private int                                 MinEyeHoleAlpha		   = 0;

	/** 粉底效果Max Alpha */
	private int                                 MaxDefauleAlpha        = 100;
	/** 眉毛效果Max Alpha */
	private int                                 MaxEyeBowAlpha         = 100;
	/** 眼影，眼线，眼妆效果Max Alpha */
	private int                                 MaxEyeAlpha            = 100;
	/** 唇，唇彩，唇妆效果Max Alpha */
	private int                                 MaxMouthAlpha          = 100;
	/** 磨皮美白效果Max Alpha */
	private int                                 MaxBeautiAlpha         = 100;
	/** 眼洞效果Max Alpha*/
	private int                                 MaxEyeHoleAlpha		   = 100;
	/** 磨皮美白效果 当前Alpha */
	private int                                 mCurrentBeautyAlpha;
	/** 美妆总效果 当前Alpha */
	private int                                 mCurrentMuAlpha;
	/**
	 * These LUT names, eyebrow points, name, flags and ID hold what the setters last passed to the
	 * native side; the getters return these Java copies.
	 */
	private String                              FrontLut               = null;
	private String                              GlobalLut              = null;
	private int[]                               EyeBowPoints           = null;
	private String                              Name;
	private boolean                             HaveFrontLut;
	private boolean                             HaveGlobalLut;
	private boolean                             HaveEyeBowPoint        = false;
	private int                                 ID                     = 0;
	/**
	 * Public lists, so adding to them directly skips nativeAddFacePart and nativeAddEffectPart.
	 * setFacePart and setEffectPart are the paths that also reach the native object.
	 */
	public ArrayList<FacePart>                  facePart               = new ArrayList<FacePart>();
	public ArrayList<EffectPart>                effectPart             = new ArrayList<EffectPart>();
	/**
	 * Blusher and global-LUT ranges have no initializer and the constructor does not set them, so
	 * they read 0 until their setters run.
	 */
	private int MaxBlusherAlpha;
	private int MaxGlobalLutAlpha;
	private int MinBlusherAlpha;
	private int MinGlobalLutAlpha;

	/**
	 * Holds the index into MK_Order found by setWeight, not the value passed in.
	 */
	private int Weight;


	/** 渲染类型的顺序，下标即为权重 */
	private int MK_Order[] = new int[]{
			4, 5, 7, 15, 16, 18, 19, 21, 3, 20, 32, 33, 34, 35, 36, 37, 6, 9, 13, 14, 29, 31, 38, 39,
			40
	};

	/**
	 * Resets the Java defaults: minimums 0, maximums 100, current alphas -1, flags false, ID 0. No
	 * native setter is called for these values. The native instance is created last and assigned
	 * to the final handle.
	 */
	public MakingUpeffect() {
		MinDefauleAlpha = 0;
		MinEyeBowAlpha = 0;
		MinEyeAlpha = 0;
		MinMouthAlpha = 0;
		MinBeautiAlpha = 0;
		MinEyeHoleAlpha = 0;
		MaxDefauleAlpha = 100;
		MaxEyeBowAlpha = 100;
		MaxEyeAlpha = 100;
		MaxMouthAlpha = 100;
		MaxBeautiAlpha = 100;
		MaxEyeHoleAlpha = 100;
		// -1 means no current alpha has been set yet; only the two setters change these fields,
		// and neither tells the native side.
		mCurrentBeautyAlpha = -1;
		mCurrentMuAlpha = -1;
		HaveEyeBowPoint = false;
		HaveGlobalLut = false;
		ID = 0;
		nativeInstance = nativeCreate();
	}
	private static native void nativeAddEffectPart(int instance,int partInstance);
	private static native void nativeAddFacePart(int instance,int partInstance);
	private static native int nativeCreate();
	private static native void nishaveFrontLuts(int instance,boolean have);
	private static native void nishaveGlobalLuts(int instance,boolean have);
	private static native void nishaveyebowpoint(int instance,boolean have);
	private static native void nseteyebowpoint(int instance,int[] points);
	private static native void nsetfacepartalpha(int instance);
	private static native void nsetfrontlut(int instance,String lut);
	private static native void nsetglobalut(int instance,String lut);
	private static native void nsetid(int instance,int id);
	private static native void nsetmaxbeautialpha(int instance,int alpha);
	private static native void nsetmaxblusheralpha(int instance,int alpha);
	private static native void nsetmaxdefaulalpha(int instance,int alpha);
	private static native void nsetmaxeyealpha(int instance,int alpha);
	private static native void nsetmaxeyebowalpha(int instance,int alpha);
	private static native void nsetmaxeyeholealpha(int instance,int alpha);
	private static native void nsetmaxglobalLutalpha(int instance,int alpha);
	private static native void nsetmaxmouthalpha(int instance,int alpha);
	private static native void nsetminbeautialpha(int instance,int alpha);
	private static native void nsetminblusheralpha(int instance,int alpha);
	private static native void nsetmindefaulalpha(int instance,int alpha);
	private static native void nsetmineyealpha(int instance,int alpha);
	private static native void nsetmineyebowalpha(int instance,int alpha);
	private static native void nsetmineyeholealpha(int instance,int alpha);
	private static native void nsetminglobalLutalpha(int instance,int alpha);
	private static native void nsetminmouthalpha(int instance,int alpha);
	private static native void nsetname(int instance,String name);
	private static native void nsetweight(int instance,int weight);
	private static native void finalizer(int instance);
	@Override
	protected void finalize() throws Throwable {
		try {
			finalizer(nativeInstance);
		} finally {
			super.finalize();
		}
	}

	/**
	 * Reads the Java copy set by setCurrentBeautyAlpha, or -1 if it was never set.
	 */
	public int getCurrentBeautyAlpha() {
		return mCurrentBeautyAlpha;
	}

	public int getCurrentMuAlpha() {
		return mCurrentMuAlpha;
	}

	public ArrayList<EffectPart> getEffectPart() {
		return effectPart;
	}

	public int[] getEyeBowPoints() {
		return EyeBowPoints;
	}

	public ArrayList<FacePart> getFacePart() {
		return facePart;
	}

	public String getFrontlLut() {
		return FrontLut;
	}

	public String getGlobalLut() {
		return GlobalLut;
	}

	public int getID() {
		return ID;
	}
	public int getMaxBeautiAlpha() {
		return MaxBeautiAlpha;
	}
	public int getMaxBlusherAlpha() {
		return MaxBlusherAlpha;
	}


	public int getMaxDefauleAlpha() {
		return MaxDefauleAlpha;
	}

	public int getMaxEyeAlpha() {
		return MaxEyeAlpha;
	}

	public int getMaxEyeBowAlpha() {
		return MaxEyeBowAlpha;
	}

	public int getMaxEyeHoleAlpha() {
		return MaxEyeHoleAlpha;
	}
	public int getMaxGlobalLutAlpha() {
		return MaxGlobalLutAlpha;
	}

	public int getMaxMouthAlpha() {
		return MaxMouthAlpha;
	}

	public int getMinBeautiAlpha() {
		return MinBeautiAlpha;
	}
	public int getMinBlusherAlpha() {
		return MinBlusherAlpha;
	}
	public int getMinDefauleAlpha() {
		return MinDefauleAlpha;
	}

	public int getMinEyeAlpha() {
		return MinEyeAlpha;
	}

	public int getMinEyeBowAlpha() {
		return MinEyeBowAlpha;
	}

	public int getMinEyeHoleAlpha() {
		return MinEyeHoleAlpha;
	}
	public int getMinGlobalLutAlpha() {
		return MinGlobalLutAlpha;
	}

	public int getMinMouthAlpha() {
		return MinMouthAlpha;
	}

	public String getName() {
		return Name;
	}

	public int getWeight() {
		return Weight;
	}
	public boolean isHavFrontLut() {
		return HaveFrontLut;
	}

	public boolean isHaveEyeBowPoint() {
		return HaveEyeBowPoint;
	}

	public boolean isHaveGlobalLut() {
		return HaveGlobalLut;
	}

	public void setCurrentBeautyAlpha(int currentBeautyAlpha) {
		mCurrentBeautyAlpha = currentBeautyAlpha;
	}

	public void setCurrentMuAlpha(int currentMuAlpha) {
		mCurrentMuAlpha = currentMuAlpha;
	}

	public void setEffectPart(ArrayList<EffectPart> effectPart) {
		// A null list leaves both sides untouched. Otherwise every element's native handle is
		// passed on in list order, and then the caller's list object itself replaces the Java
		// list.
		if (effectPart != null) {
			for (EffectPart effectPart2 : effectPart) {
				nativeAddEffectPart(nativeInstance, effectPart2.nativeInstance);
			}
			this.effectPart = effectPart;
		}
	}

	public void setEyeBowPoints(int[] eyeBowPoints) {
		// The native call comes before the assignment, so if it throws, the Java field keeps its
		// old value; every setter below follows this order.
		nseteyebowpoint(nativeInstance, eyeBowPoints);
		EyeBowPoints = eyeBowPoints;
	}

	public void setFacePart(ArrayList<FacePart> facePart) {
		// Same rule as setEffectPart: null is ignored, each part's handle goes to
		// nativeAddFacePart, and the caller's list is kept by reference.
		if (facePart != null) {
			for (FacePart facePart2 : facePart) {
				nativeAddFacePart(nativeInstance, facePart2.nativeInstance);
			}
			this.facePart = facePart;
		}
	}


	/**
	 * Reads the current Java min and max fields, so the range setters must run before this.
	 * Example: a part with MUType 5 or 12 gets MinMouthAlpha to MaxMouthAlpha, which is 0 to 100
	 * by default; type 4 gets the blusher range, which is 0 to 0 unless set.
	 */
	public void setFacePartAlpha(){
		for(int i = 0; i< facePart.size(); i++){
			switch (facePart.get(i).getMUType()) {
			case 3:
				facePart.get(i).setMinAlpha(getMinDefauleAlpha());
				facePart.get(i).setMaxAlpah(getMaxDefauleAlpha());
				break;
			case 8:
				facePart.get(i).setMinAlpha(getMinEyeAlpha());
				facePart.get(i).setMaxAlpah(getMaxEyeAlpha());
				break;
			case 5:
			case 12:
				facePart.get(i).setMinAlpha(getMinMouthAlpha());
				facePart.get(i).setMaxAlpah(getMaxMouthAlpha());
				break;
			case 4:
				facePart.get(i).setMinAlpha(getMinBlusherAlpha());
				facePart.get(i).setMaxAlpah(getMaxBlusherAlpha());
				break;
			case 10:
				facePart.get(i).setMinAlpha(getMinEyeBowAlpha());
				facePart.get(i).setMaxAlpah(getMaxEyeBowAlpha());
				break;
			case 11:
				facePart.get(i).setMinAlpha(getMinEyeHoleAlpha());
				facePart.get(i).setMaxAlpah(getMaxEyeHoleAlpha());
				break;
			// Parts of these types keep whatever range they already had.
			case 0:
			case 1:
			case 2:
			case 6:
			case 7:
			case 9:
				break;
			// Any type not listed, for example 13, falls back to the default range, the same as
			// type 3.
			default:
				facePart.get(i).setMinAlpha(getMinDefauleAlpha());
				facePart.get(i).setMaxAlpah(getMaxDefauleAlpha());
				break;
			}
		}

		// Called once, after every part has been updated on the Java side.
		nsetfacepartalpha(nativeInstance);
	}	

	public void setFrontLut(String frontLut) {
		nsetfrontlut(nativeInstance, frontLut);
		FrontLut = frontLut;
	}
	public void setGlobalLut(String globalLut) {
		nsetglobalut(nativeInstance, globalLut);
		GlobalLut = globalLut;
	}
	public void setHaveEyeBowPoint(boolean haveEyeBowPoint) {
		nishaveyebowpoint(nativeInstance, haveEyeBowPoint);
		HaveEyeBowPoint = haveEyeBowPoint;
	}


	public void setHaveFrontLut(boolean haveFrontLut) {
		nishaveFrontLuts(nativeInstance, haveFrontLut);
		HaveFrontLut = haveFrontLut;
	}


	public void setHaveGlobalLut(boolean haveGlobalLut) {
		nishaveGlobalLuts(nativeInstance, haveGlobalLut);
		HaveGlobalLut = haveGlobalLut;

	}

	public void setID(int iD) {
		nsetid(nativeInstance, iD);
		ID = iD;
	}

	public void setMaxBeautiAlpha(int maxBeautiAlpha) {
		nsetmaxbeautialpha(nativeInstance, maxBeautiAlpha);
		MaxBeautiAlpha = maxBeautiAlpha;
	}

	public void setMaxBlusherAlpha(int maxBlusherAlpha) {
		nsetmaxblusheralpha(nativeInstance, maxBlusherAlpha);
		MaxBlusherAlpha = maxBlusherAlpha;
	}

	public void setMaxDefauleAlpha(int maxDefauleAlpha) {
		nsetmaxdefaulalpha(nativeInstance, maxDefauleAlpha);
		MaxDefauleAlpha = maxDefauleAlpha;
	}
	public void setMaxEyeAlpha(int maxEyeAlpha) {
		nsetmaxeyealpha(nativeInstance, maxEyeAlpha);
		MaxEyeAlpha = maxEyeAlpha;
	}

	public void setMaxEyeBowAlpha(int maxEyeBowAlpha) {
		nsetmaxeyebowalpha(nativeInstance, maxEyeBowAlpha);
		MaxEyeBowAlpha = maxEyeBowAlpha;
	}

	public void setMaxEyeHoleAlpha(int maxEyeHoleAlpha) {
		nsetmaxeyeholealpha(nativeInstance, maxEyeHoleAlpha);
		MaxEyeHoleAlpha = maxEyeHoleAlpha;
	}

	public void setMaxGlobalLutAlpha(int maxGlobalLutAlpha) {
		nsetmaxglobalLutalpha(nativeInstance, maxGlobalLutAlpha);
		MaxGlobalLutAlpha = maxGlobalLutAlpha;
	}

	public void setMaxMouthAlpha(int maxMouthAlpha) {
		nsetmaxmouthalpha(nativeInstance, maxMouthAlpha);
		MaxMouthAlpha = maxMouthAlpha;
	}

	public void setMinBeautiAlpha(int minBeautiAlpha) {
		nsetminbeautialpha(nativeInstance, minBeautiAlpha);
		MinBeautiAlpha = minBeautiAlpha;
	}

	public void setMinBlusherAlpha(int minBlusherAlpha) {
		nsetminblusheralpha(nativeInstance, minBlusherAlpha);
		MinBlusherAlpha = minBlusherAlpha;
	}

	public void setMinDefauleAlpha(int minDefauleAlpha) {
		nsetmindefaulalpha(nativeInstance, minDefauleAlpha);
		MinDefauleAlpha = minDefauleAlpha;
	}
	public void setMinEyeAlpha(int minEyeAlpha) {
		nsetmineyealpha(nativeInstance, minEyeAlpha);
		MinEyeAlpha = minEyeAlpha;
	}

	public void setMinEyeBowAlpha(int minEyeBowAlpha) {
		nsetmineyebowalpha(nativeInstance, minEyeBowAlpha);
		MinEyeBowAlpha = minEyeBowAlpha;
	}

	public void setMinEyeHoleAlpha(int minEyeHoleAlpha) {
		nsetmineyeholealpha(nativeInstance, minEyeHoleAlpha);
		MinEyeHoleAlpha = minEyeHoleAlpha;
	}

	public void setMinGlobalLutAlpha(int minGlobalLutAlpha) {
		nsetminglobalLutalpha(nativeInstance, minGlobalLutAlpha);
		MinGlobalLutAlpha = minGlobalLutAlpha;
	}

	public void setMinMouthAlpha(int minMouthAlpha) {
		nsetminmouthalpha(nativeInstance, minMouthAlpha);
		MinMouthAlpha = minMouthAlpha;
	}

	public void setName(String name) {
		nsetname(nativeInstance, name);
		Name = name;
	}

	public void setWeight(int weight) {
		// Stores the first index where MK_Order holds the given value and passes that index to
		// native. Example: setWeight(3) finds 3 at index 8, so Weight becomes 8; setWeight(40)
		// gives 24. A value not in the table, such as 1, leaves Weight unchanged and makes no
		// native call.
		for(int i=0;i<MK_Order.length;i++){
			if(MK_Order[i]==weight){
				Weight=i;
				nsetweight(nativeInstance, i);
				return;
			}

		}	}
}
